/*
 * Read-only holder of four lists, of Attribute, Brand, Material and Specification entries; the
 * Specification list is read through getSpecType, named after its field.
 */
package com.ralmerex.model;

import java.util.List;

public class ProductExtraData {

	private List<Attribute> attrs;
	private List<Brand> brands;
	private List<Material> materials;
	private List<Specification> specType;

	public List<Attribute> getAttrs() {
		return attrs;
	}

	public List<Brand> getBrands() {
		return brands;
	}

	public List<Material> getMaterials() {
		return materials;
	}

	public List<Specification> getSpecType() {
		return specType;
	}
}
