/*
 * Holds one imgpath string, readable through a getter only.
 */
package com.ralmerex.model;

public class CustomImage {

	private String imgpath;

	public String getImgpath() {
		return imgpath;
	}
}
