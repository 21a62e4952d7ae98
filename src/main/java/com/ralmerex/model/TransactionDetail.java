/*
 * One ledger entry: int mlog_id and ctype, three double amounts (money, import_money,
 * explode_money), an intro text and a create_time kept as a string. Nothing here relates the three
 * amounts to each other.
 */
package com.ralmerex.model;

public class TransactionDetail {

	private int mlog_id;
	private int ctype;
	private double money;
	private double import_money;
	private double explode_money;
	private String intro;
	private String create_time;

	public int getMlog_id() {
		return mlog_id;
	}

	public int getCtype() {
		return ctype;
	}

	public double getMoney() {
		return money;
	}

	public double getImport_money() {
		return import_money;
	}

	public double getExplode_money() {
		return explode_money;
	}

	public String getIntro() {
		return intro;
	}

	public String getCreate_time() {
		return create_time;
	}
}
