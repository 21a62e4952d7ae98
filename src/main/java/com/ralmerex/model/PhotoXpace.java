/*
 * Read-only photoSrc, photoZoom and photoMobile strings, with getters only.
 */
package com.ralmerex.model;

public class PhotoXpace {

	private String photoSrc;
	private String photoZoom;
	private String photoMobile;

	public String getPhotoSrc() {
		return photoSrc;
	}

	public String getPhotoZoom() {
		return photoZoom;
	}

	public String getPhotoMobile() {
		return photoMobile;
	}
}
