/*
 * Wraps one list of TransactionDetail entries, read through getData.
 */
package com.ralmerex.model;

import java.util.List;

public class Transaction {

	private List<TransactionDetail> data;

	public List<TransactionDetail> getData() {
		return data;
	}
}
