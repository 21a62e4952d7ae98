/*
 * Attribute with an input type, a cmin and cmax pair and a list of AttributeValue entries.
 * attributeId has only a getter, so it cannot be changed after loading. The name, type, bounds and
 * list all have setters, and no check ties cmin to cmax.
 */
package com.ralmerex.model;

import java.util.List;

public class Attribute {

	private int attributeId;
	private String attributeName;
	private int inputtype;
	private int cmin;
	private int cmax;
	private List<AttributeValue> attributevalueEntitys;

	public int getAttributeId() {
		return attributeId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public int getInputtype() {
		return inputtype;
	}

	public void setInputtype(int inputtype) {
		this.inputtype = inputtype;
	}

	public int getCmin() {
		return cmin;
	}

	public void setCmin(int cmin) {
		this.cmin = cmin;
	}

	public int getCmax() {
		return cmax;
	}

	public void setCmax(int cmax) {
		this.cmax = cmax;
	}

	public List<AttributeValue> getAttributevalueEntitys() {
		return attributevalueEntitys;
	}

	public void setAttributevalueEntitys(List<AttributeValue> attributevalueEntitys) {
		this.attributevalueEntitys = attributevalueEntitys;
	}
}
