/*
 * Immutable status, title and time, set once by the constructor. time has no getter, so it cannot
 * be read back.
 */
package com.ralmerex.model;

public class MessageXt {

	private int status;
	private String title;
	private String time;

	public MessageXt(int status, String title, String time) {
		this.status = status;
		this.title = title;
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}
}
