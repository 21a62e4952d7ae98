/*
 * Category tree node: categoryId, categoryName, parentId, an int isAgented and a list of child
 * Subscribe nodes. isAgented is the only field with a setter.
 */
package com.ralmerex.model;

import java.util.List;

public class Subscribe {

	private int categoryId;
	private String categoryName;
	private int parentId;
	private int isAgented;
	private List<Subscribe> children;

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getParentId() {
		return parentId;
	}

	public int getIsAgented() {
		return isAgented;
	}

	public void setIsAgented(int isAgented) {
		this.isAgented = isAgented;
	}

	public List<Subscribe> getChildren() {
		return children;
	}
}
