/*
 * Mutable attribute value. It holds its own attrval_id, the attr_id and attr_name it belongs to,
 * value, alias and image strings, two sort positions and a select flag. Plain accessors store and
 * return each field unchanged.
 */
package com.ralmerex.model;

public class AttrValue {

	private int attrval_id;
	private int attr_id;
	private String attr_name;
	private String attr_value;
	private String attr_alias;
	private String attr_image;
	private String alias;
	private int sort_order;
	/**
	 * attrSortOrder is a separate field from sort_order. Nothing here links them, so each must be
	 * set on its own.
	 */
	private int attrSortOrder;
	/**
	 * select defaults to false and changes only through setSelect.
	 */
	private boolean select;

	public int getAttrval_id() {
		return attrval_id;
	}

	public void setAttrval_id(int attrval_id) {
		this.attrval_id = attrval_id;
	}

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

	public String getAttr_value() {
		return attr_value;
	}

	public void setAttr_value(String attr_value) {
		this.attr_value = attr_value;
	}

	public String getAttr_alias() {
		return attr_alias;
	}

	public void setAttr_alias(String attr_alias) {
		this.attr_alias = attr_alias;
	}

	public String getAttr_image() {
		return attr_image;
	}

	public void setAttr_image(String attr_image) {
		this.attr_image = attr_image;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getSort_order() {
		return sort_order;
	}

	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
	}

	public int getAttrSortOrder() {
		return attrSortOrder;
	}

	public void setAttrSortOrder(int attrSortOrder) {
		this.attrSortOrder = attrSortOrder;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
