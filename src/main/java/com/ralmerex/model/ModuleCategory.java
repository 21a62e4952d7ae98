/*
 * Groups a list of Product objects under one category, together with the category id, product-type
 * id and name, exposed only through plain getters and setters.
 */
package com.ralmerex.model;

import java.util.List;

public class ModuleCategory {
	private int categoryId;
	private int pdtTypeId;
	private String categoryName;
	private List<Product> moduleProductList;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getPdtTypeId() {
		return pdtTypeId;
	}

	public void setPdtTypeId(int pdtTypeId) {
		this.pdtTypeId = pdtTypeId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public List<Product> getModuleProductList() {
		return moduleProductList;
	}

	/**
	 * Keeps the caller's list reference itself, without copying, so later changes to that list
	 * show through getModuleProductList.
	 */
	public void setModuleProductList(List<Product> moduleProductList) {
		this.moduleProductList = moduleProductList;
	}

}
