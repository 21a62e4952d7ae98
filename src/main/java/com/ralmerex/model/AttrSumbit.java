/*
 * Mutable record of an attribute id and name, an attrval_id, an input_value and a numeric type,
 * all stored without checks. attrval_id is a String here but an int in AttrValue, so copying a
 * value between the two classes needs a conversion.
 */
package com.ralmerex.model;

public class AttrSumbit {

	private int attr_id;
	private String attr_name;
	private String attrval_id;
	private String input_value;
	private int type;

	public int getAttr_id() {
		return attr_id;
	}

	public void setAttr_id(int attr_id) {
		this.attr_id = attr_id;
	}

	public String getAttr_name() {
		return attr_name;
	}

	public void setAttr_name(String attr_name) {
		this.attr_name = attr_name;
	}

	public String getAttrval_id() {
		return attrval_id;
	}

	public void setAttrval_id(String attrval_id) {
		this.attrval_id = attrval_id;
	}

	public String getInput_value() {
		return input_value;
	}

	public void setInput_value(String input_value) {
		this.input_value = input_value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
