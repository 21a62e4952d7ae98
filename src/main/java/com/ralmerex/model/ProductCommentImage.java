/*
 * Pairs an image id with its file string for a comment image, through plain getters and setters.
 */
package com.ralmerex.model;

public class ProductCommentImage {

	private int cmtimageid;

	private String imagefile;

	public int getCmtimageid() {
		return cmtimageid;
	}

	public void setCmtimageid(int cmtimageid) {
		this.cmtimageid = cmtimageid;
	}

	public String getImagefile() {
		return imagefile;
	}

	public void setImagefile(String imagefile) {
		this.imagefile = imagefile;
	}
}
