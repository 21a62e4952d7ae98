/*
 * Read-only designer profile of six strings: real name, photo, mobile, style, cases and intro.
 * cases is kept as text, not as a number or a list.
 */
package com.ralmerex.model;

public class Designer {

	private String realname;
	private String photo;
	private String mobile;
	private String style;
	private String cases;
	private String intro;

	public String getRealname() {
		return realname;
	}

	public String getPhoto() {
		return photo;
	}

	public String getMobile() {
		return mobile;
	}

	public String getStyle() {
		return style;
	}

	public String getCases() {
		return cases;
	}

	public String getIntro() {
		return intro;
	}
}
