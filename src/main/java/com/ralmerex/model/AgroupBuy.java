/*
 * Groups the data for one activity page: banner images, two lists of ActivityProduct, a url
 * string, and a list of the type parameter T. product has only a getter. Nothing in this class
 * assigns it, so it stays null unless something sets the field directly.
 */
package com.ralmerex.model;

import java.util.List;

public class AgroupBuy<T> {

	private List<Banner> adList;// "广告图片"
	/**
	 * This list has a getter and setter of its own and is kept separate from processProduct.
	 */
	private List<ActivityProduct> trailProduct;
	private List<ActivityProduct> processProduct;// "进行中商品",
	private String url;
	private List<T> product;

	public List<Banner> getAdList() {
		return adList;
	}

	public void setAdList(List<Banner> adList) {
		this.adList = adList;
	}

	public List<ActivityProduct> getProcessProduct() {
		return processProduct;
	}

	public void setProcessProduct(List<ActivityProduct> processProduct) {
		this.processProduct = processProduct;
	}

	public List<ActivityProduct> getTrailProduct() {
		return trailProduct;
	}

	public void setTrailProduct(List<ActivityProduct> trailProduct) {
		this.trailProduct = trailProduct;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<T> getProduct() {
		return product;
	}
}
