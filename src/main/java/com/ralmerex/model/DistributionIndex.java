/*
 * Groups the data for a distribution page: a VshopModel, a banner list, a list of ModuleCategory
 * entries and a list of recommended Product items. Each accessor returns exactly the reference
 * last set, with no copying, null checks or defaults. A list that was never set therefore reads as
 * null rather than empty.
 */
package com.ralmerex.model;

import java.util.List;

/**
 * 分销 数据模型
 */
public class DistributionIndex {
	private VshopModel vshopModel; //微店
	private List<Banner> vslideadsModelList; // 轮播图模块
	private List<ModuleCategory> moduleCategoryList;
	private List<Product> recommendProductList;
	

	public VshopModel getVshopModel() {
		return vshopModel;
	}


	public void setVshopModel(VshopModel vshopModel) {
		this.vshopModel = vshopModel;
	}
	
	
	public List<Banner> getVslideadsModelList() {
		return vslideadsModelList;
	}

	
	public void setVslideadsModelList(List<Banner> vslideadsModelList) {
		this.vslideadsModelList = vslideadsModelList;
	}


	public List<ModuleCategory> getModuleCategoryList() {
		return moduleCategoryList;
	}



	public void setModuleCategoryList(List<ModuleCategory> moduleCategoryList) {
		this.moduleCategoryList = moduleCategoryList;
	}



	public List<Product> getRecommendProductList() {
		return recommendProductList;
	}



	public void setRecommendProductList(List<Product> recommendProductList) {
		this.recommendProductList = recommendProductList;
	}
}
