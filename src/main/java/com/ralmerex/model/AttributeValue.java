/*
 * Holds one attribute value with its id and its text, plus a selection flag.
 */
package com.ralmerex.model;

/*
 * 属性详情
 */
public class AttributeValue {
	
	private int attrvalueId;		//"属性值id"
	private String attrvalue;		// "属性值",
	/**
	 * Defaults to false and changes only through setSelect, so it can track whether this value is
	 * currently chosen.
	 */
	private boolean select;
	
	public int getAttrvalueId() {
		return attrvalueId;
	}
	public void setAttrvalueId(int attrvalueId) {
		this.attrvalueId = attrvalueId;
	}
	public String getAttrvalue() {
		return attrvalue;
	}
	public void setAttrvalue(String attrvalue) {
		this.attrvalue = attrvalue;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}

}
