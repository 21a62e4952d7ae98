/*
 * Read-only record of a user id, a user name, a real name and an addprice. Both addprice and
 * user_id are strings, not numbers.
 */
package com.ralmerex.model;

public class Distro {

	private String user_id;
	private String user_name;
	private String realname;
	private String addprice;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getRealname() {
		return realname;
	}

	public String getAddprice() {
		return addprice;
	}
}
