package com.ralmerex.model;

/**
 * The API's reply envelope: success flag, message, and the data as a JSON string.
 */
public class ResultData {

	private boolean success;
	private String message;
	private String data;
	private String type;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

	public String getType() {
		return type;
	}
}
