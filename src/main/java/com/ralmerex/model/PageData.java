package com.ralmerex.model;

import java.util.List;

/**
 * One page of a list reply, {"rows": [...]}. Each reply type names its row type by extending this
 * class (OrderData, ProductData, ...), so Gson can read it from X.class alone.
 */
public class PageData<T> {

	private List<T> rows;

	public List<T> getRows() {
		return rows;
	}
}
