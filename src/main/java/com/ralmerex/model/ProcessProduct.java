/*
 * Read-only holder of begin and end times kept as strings, a url string and a list of
 * ActivityProduct items; no method here sets or checks any of them.
 */
package com.ralmerex.model;

import java.util.List;

public class ProcessProduct {

	private String beginTime;
	private String endTime;
	private String url;
	private List<ActivityProduct> product;

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getUrl() {
		return url;
	}

	public List<ActivityProduct> getProduct() {
		return product;
	}
}
