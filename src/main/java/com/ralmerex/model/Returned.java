/*
 * Read-only holder of one return record: the order (order_id, ordersn, ordercreatetime), the
 * return itself (return_bn, ctitle, ccontent, comment, money), three int fields ctype, cstate and
 * progress, and receive_name, receive_mobile and receive_addr. Only money and the three int fields
 * are numeric; the rest stay strings. Nothing here maps the int fields to meanings.
 */
package com.ralmerex.model;

public class Returned {

	private String order_id;
	private String ordersn;
	private String ordercreatetime;
	private String return_bn;
	private int ctype;
	private int cstate;
	private int progress;
	private String ctitle;
	private String ccontent;
	private String comment;
	private double money;
	private String receive_name;
	private String receive_mobile;
	private String receive_addr;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public String getOrdercreatetime() {
		return ordercreatetime;
	}

	public String getReturn_bn() {
		return return_bn;
	}

	public int getCtype() {
		return ctype;
	}

	public int getCstate() {
		return cstate;
	}

	public int getProgress() {
		return progress;
	}

	public String getCtitle() {
		return ctitle;
	}

	public String getCcontent() {
		return ccontent;
	}

	public String getComment() {
		return comment;
	}

	public double getMoney() {
		return money;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public String getReceive_mobile() {
		return receive_mobile;
	}

	public String getReceive_addr() {
		return receive_addr;
	}
}
