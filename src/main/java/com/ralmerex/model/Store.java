/*
 * Read-only pair of an int store_id and a store_name string.
 */
package com.ralmerex.model;

public class Store {

	private int store_id;
	private String store_name;

	public int getStore_id() {
		return store_id;
	}

	public String getStore_name() {
		return store_name;
	}
}
