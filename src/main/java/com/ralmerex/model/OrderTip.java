/*
 * Holds one content string, readable through a getter only.
 */
package com.ralmerex.model;

public class OrderTip {

	private String content;

	public String getContent() {
		return content;
	}
}
