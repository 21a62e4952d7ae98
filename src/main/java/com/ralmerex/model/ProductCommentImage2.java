/*
 * Holds one imageFile string, the element type of ProductComment2's commentImageList.
 */
package com.ralmerex.model;

public class ProductCommentImage2 {

	private String imageFile;

	public String getImageFile() {
		return imageFile;
	}
}
