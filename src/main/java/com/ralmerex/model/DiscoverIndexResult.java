/*
 * Holds two Category lists, discoverList and localLevel2List, through plain accessors. The setters
 * keep the given list references without copying, and a list never set reads as null.
 */
package com.ralmerex.model;

import java.util.List;

/**
 * 发现 模块
 */
public class DiscoverIndexResult {
	private List<Category> discoverList;   // 云购宝
	private List<Category> localLevel2List;// 发现同城
	
	
	public List<Category> getLocalLevel2List() {
		return localLevel2List;
	}




	public void setLocalLevel2List(List<Category> localLevel2List) {
		this.localLevel2List = localLevel2List;
	}




	public List<Category> getDiscoverList() {
		return discoverList;
	}




	public void setDiscoverList(List<Category> discoverList) {
		this.discoverList = discoverList;
	}




	@Override
	public String toString() {
		return "DiscoverIndexResult{discoverList=" + discoverList + "}";
	}

	
	
}
