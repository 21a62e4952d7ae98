/*
 * Read-only ad entry: the ad content, a target and its numeric target_type, with getters only.
 */
package com.ralmerex.model;

public class Advertisement {

	private String ad_content;
	private int target_type;
	private String target;

	public String getAd_content() {
		return ad_content;
	}

	public int getTarget_type() {
		return target_type;
	}

	public String getTarget() {
		return target;
	}
}
