/*
 * Mutable attribute definition: its id, name and alias, the numeric codes attr_type, ctype and
 * input_type, an intro, an is_delete flag, a last_modify string, a sort order and a list of
 * AttrValue entries. Each setter stores its value as is and each getter returns it unchanged, with
 * no checks. Ids, codes and flags therefore keep whatever int the caller or reader supplies.
 */
package com.ralmerex.model;

import java.util.List;

public class Attr {

	private int attr_id;
	private String attr_name;
	private String alias;
	private int attr_type;
	private int ctype;
	private int input_type;
	private String intro;
	private int is_delete;
	private String last_modify;
	private int sort_order;
	/**
	 * The list is stored by reference, so getAttrValues hands back the same list and changes made
	 * through it show in this Attr. The list is null until it is set.
	 */
	private List<AttrValue> attrValues;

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

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getAttr_type() {
		return attr_type;
	}

	public void setAttr_type(int attr_type) {
		this.attr_type = attr_type;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getInput_type() {
		return input_type;
	}

	public void setInput_type(int input_type) {
		this.input_type = input_type;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(int is_delete) {
		this.is_delete = is_delete;
	}

	public String getLast_modify() {
		return last_modify;
	}

	public void setLast_modify(String last_modify) {
		this.last_modify = last_modify;
	}

	public int getSort_order() {
		return sort_order;
	}

	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
	}

	public List<AttrValue> getAttrValues() {
		return attrValues;
	}

	public void setAttrValues(List<AttrValue> attrValues) {
		this.attrValues = attrValues;
	}
}
