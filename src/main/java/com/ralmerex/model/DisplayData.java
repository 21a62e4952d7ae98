/*
 * A banner string plus a list of Xspace entries, both read-only.
 */
package com.ralmerex.model;

import java.util.List;

public class DisplayData {

	private String banner;
	private List<Xspace> list;

	public String getBanner() {
		return banner;
	}

	public List<Xspace> getList() {
		return list;
	}
}
