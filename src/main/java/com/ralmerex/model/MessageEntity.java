/*
 * Read-only message with subject, content, default image and sendTime, all strings, so sendTime is
 * not parsed here.
 */
package com.ralmerex.model;

public class MessageEntity {

	private String subject;
	private String content;
	private String imgDefault;
	private String sendTime;

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getImgDefault() {
		return imgDefault;
	}

	public String getSendTime() {
		return sendTime;
	}
}
