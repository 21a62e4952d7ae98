/*
 * Read-only holder pairing an int pack_id with a pack_name string; nothing here sets either field.
 */
package com.ralmerex.model;

public class PricePackages {

	private int pack_id;
	private String pack_name;

	public int getPack_id() {
		return pack_id;
	}

	public String getPack_name() {
		return pack_name;
	}
}
