/*
 * Groups one entry's data: xspace, order and order-item ids, a default photo, text content, a vote
 * count with an isVote value, a mobile number, a creation time string, and lists of PhotoXpace and
 * Goods. Every member is a plain getter and setter pair with no logic or shared state.
 */
package com.ralmerex.model;

import java.util.List;

public class Xspace {
	private int orderId;
	private String photoDefault;
	private String content;
	private int voteCount;
	private String mobile;
	/**
	 * The setter keeps the list reference it is given and the getter returns that same reference,
	 * so changes made through either side show on both. If never set, it is null, not empty.
	 */
	private List<PhotoXpace> modelphotoList;
	private List<Goods> goodsList;
	private int xspaceId;
	/**
	 * An int rather than a boolean, and this class gives its values no meaning.
	 */
	private int isVote;
	/**
	 * Kept as a String, and no parsing or format check happens here.
	 */
	private String createTime;
	private int oitemId;

	public int getXspaceId() {
		return xspaceId;
	}

	public void setXspaceId(int xspaceId) {
		this.xspaceId = xspaceId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getOitemId() {
		return oitemId;
	}

	public void setOitemId(int oitemId) {
		this.oitemId = oitemId;
	}

	public String getPhotoDefault() {
		return photoDefault;
	}

	public void setPhotoDefault(String photoDefault) {
		this.photoDefault = photoDefault;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public List<PhotoXpace> getModelphotoList() {
		return modelphotoList;
	}

	public void setModelphotoList(List<PhotoXpace> modelphotoList) {
		this.modelphotoList = modelphotoList;
	}

	public List<Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}

	public int getIsVote() {
		return isVote;
	}

	public void setIsVote(int isVote) {
		this.isVote = isVote;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
