/*
 * Read-only holder of promotion text: title, desc and reMind strings, an inviteCode, an
 * appDownLoadUrl, and a separate shareTitle and shareDesc pair. Every field is a plain string,
 * with no checks and no default but null.
 */
package com.ralmerex.model;

public class Promotion {

	private String title;
	private String desc;
	private String reMind;
	private String inviteCode;
	private String appDownLoadUrl;
	private String shareTitle;
	private String shareDesc;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getReMind() {
		return reMind;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public String getAppDownLoadUrl() {
		return appDownLoadUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareDesc() {
		return shareDesc;
	}
}
