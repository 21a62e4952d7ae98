/*
 * Read-only complaint count entry: a numeric ctype and its ttlcount string.
 */
package com.ralmerex.model;

public class Complaint {

	private int ctype;
	private String ttlcount;

	public int getCtype() {
		return ctype;
	}

	public String getTtlcount() {
		return ttlcount;
	}
}
