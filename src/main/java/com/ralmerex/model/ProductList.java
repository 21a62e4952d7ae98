/*
 * Groups two ProcessProduct references, processProduct and trailProduct, behind plain getters and
 * setters.
 */
package com.ralmerex.model;

public class ProductList {
	
	private ProcessProduct processProduct;
	
	private ProcessProduct trailProduct;

	public ProcessProduct getProcessProduct() {
		return processProduct;
	}

	public void setProcessProduct(ProcessProduct processProduct) {
		this.processProduct = processProduct;
	}

	public ProcessProduct getTrailProduct() {
		return trailProduct;
	}

	/**
	 * Stores the given object itself, so both fields may even point to the same instance.
	 */
	public void setTrailProduct(ProcessProduct trailProduct) {
		this.trailProduct = trailProduct;
	}

}
