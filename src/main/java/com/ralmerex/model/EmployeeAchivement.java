/*
 * Read-only real name and mobile, with an achieve amount held as a double.
 */
package com.ralmerex.model;

public class EmployeeAchivement {

	private String realName;
	private String mobile;
	private double achieve;

	public String getRealName() {
		return realName;
	}

	public String getMobile() {
		return mobile;
	}

	public double getAchieve() {
		return achieve;
	}
}
