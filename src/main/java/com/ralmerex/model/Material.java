/*
 * Read-only material id and name pair, with getters only.
 */
package com.ralmerex.model;

public class Material {

	private int materialId;
	private String materialName;

	public int getMaterialId() {
		return materialId;
	}

	public String getMaterialName() {
		return materialName;
	}
}
