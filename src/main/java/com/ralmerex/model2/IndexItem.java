/*
 * Plain data holder for one index entry: a type, sort order, count, and text, price, image and
 * link strings, each read and written through a getter and setter with no checks.
 */
package com.ralmerex.model2;

public class IndexItem {
	
	/**
	 * Int fields start at 0 and strings at null until their setters run.
	 */
	private int itemType;
	private int sortOrder; 	//排序
	private String subtitle;
	private String imageUrl;
	private String name;
	private String content;
	/**
	 * The price is a string, stored as given with no numeric parsing.
	 */
	private String price;
	private String link;
	private String brief;
	private int count;

	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
