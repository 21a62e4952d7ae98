/*
 * Read-only holder of one repair record: order_id, item_id, ordersn and ordercreatetime for the
 * order, product_name and product_sn for the item, and repair_bn and begin_time for the repair.
 * Every field, ids and times included, stays an unparsed string.
 */
package com.ralmerex.model;

public class Repair {

	private String order_id;
	private String item_id;
	private String ordersn;
	private String ordercreatetime;
	private String product_name;
	private String product_sn;
	private String repair_bn;
	private String begin_time;

	public String getOrder_id() {
		return order_id;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public String getOrdercreatetime() {
		return ordercreatetime;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_sn() {
		return product_sn;
	}

	public String getRepair_bn() {
		return repair_bn;
	}

	public String getBegin_time() {
		return begin_time;
	}
}
