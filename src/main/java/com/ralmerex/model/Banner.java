/*
 * Holds a banner: an image file string, a target URL and an int target type, with getters and
 * setters and no logic.
 */
package com.ralmerex.model;

public class Banner {

	private String imageFile;
	private String targetUrl;
	/**
	 * Any int is accepted. This class defines no meaning for the codes.
	 */
	private int targetType;

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}
}
