/*
 * Describes one home-screen category entry by type, resource id and display name, all three set by
 * the only constructor.
 */
package com.ralmerex.model;

public class HomeCate {
	
	private int cateId;//分类id
	private String cateName;
	private int type;
	private int rourceId;

	/**
	 * cateId is not a constructor argument, so it stays 0 until setCateId is called.
	 */
	public HomeCate(int type,int rourceId,String cateName){
		this.type = type;
		this.rourceId = rourceId;
		this.cateName = cateName;
	}
	
	public int getCateId() {
		return cateId;
	}
	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
	
	public int getRourceId() {
		return rourceId;
	}

	public void setRourceId(int rourceId) {
		this.rourceId = rourceId;
	}

	public String getCateName() {
		return cateName;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
