/*
 * Read-only holder of a type, a content and a data string, with no checks on any of them.
 */
package com.ralmerex.model;

public class ResultMessage {

	private String type;
	private String content;
	private String data;

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getData() {
		return data;
	}
}
