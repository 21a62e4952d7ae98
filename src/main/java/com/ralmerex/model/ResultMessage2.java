/*
 * Read-only holder of an int code with message and data strings; nothing here interprets the code.
 */
package com.ralmerex.model;

public class ResultMessage2 {

	private int code;
	private String message;
	private String data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
