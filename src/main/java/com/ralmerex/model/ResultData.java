package com.ralmerex.model;

import com.google.gson.JsonElement;

/**
 * The API's reply envelope: success flag, message, and the data, handed on as JSON text (a plain
 * string value as it is).
 */
public class ResultData {

	private boolean success;
	private String message;
	private JsonElement data;
	private String type;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		if (data == null || data.isJsonNull()) {
			return null;
		}
		return data.isJsonPrimitive() ? data.getAsString() : data.toString();
	}

	public String getType() {
		return type;
	}
}
