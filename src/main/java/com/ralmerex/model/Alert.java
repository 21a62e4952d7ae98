/*
 * Holds two strings, an image URL and a topic URL, read and written through plain getters and
 * setters.
 */
package com.ralmerex.model;

public class Alert {

	private String imgUrl;
	private String topicUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}
}
