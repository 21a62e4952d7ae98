/*
 * Read-only triple of attr_name, attr_value and input_value strings.
 */
package com.ralmerex.model;

public class GoodsAttrs {

	private String attr_name;
	private String attr_value;
	private String input_value;

	public String getAttr_name() {
		return attr_name;
	}

	public String getAttr_value() {
		return attr_value;
	}

	public String getInput_value() {
		return input_value;
	}
}
