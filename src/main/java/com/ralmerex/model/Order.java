/*
 * Holds one order as a mutable record: ids, state codes, costs and amounts, shipping and tax
 * details, timestamps kept as strings, operator data and a list of OrderInfo line items. Every
 * field is private and reached only through a get/set pair whose name copies the field name,
 * underscores included, so bean-style property names such as order_id keep those underscores. No
 * method validates, computes or links one field to another; for example, setting item_amount or
 * shipping_cost leaves order_amount and final_amount untouched, so totals must arrive already
 * worked out.
 */
package com.ralmerex.model;

import java.util.List;

/**
 * Only the implicit no-argument constructor exists, so an order is built empty and filled field by
 * field through the setters.
 */
public class Order {

	/**
	 * Ids are plain int with default 0, so an order whose id was never set reads back as 0, not
	 * null.
	 */
	private int order_id;
	/**
	 * order_sn is a String held apart from the int order_id; nothing here keeps the two in step.
	 */
	private String order_sn;
	private int user_id;
	private String cpath;
	private int ctype;
	private int agent_id;
	private int buyer_id;
	/**
	 * State and flag fields such as is_prepay and order_state are int, not boolean or enum, so any
	 * int can be stored; their codes come from whoever fills the object.
	 */
	private int is_prepay;
	private int order_state;
	private int pay_state;
	private int ship_state;
	/**
	 * Weight and all money fields are double, so a value like 0.1 is held as the nearest binary
	 * fraction and 0.1 + 0.2 gives 0.30000000000000004; summing or comparing these amounts needs
	 * rounding to the intended precision.
	 */
	private double weight;
	private int item_num;
	private double tax_cost;
	private double protect_cost;
	private double pay_cost;
	private double shipping_cost;
	private double item_amount;
	private double order_amount;
	private double final_amount;
	private double pmt_amount;
	private double prepay_amount;
	/**
	 * payed_amount, prepay_amount and currentpayamount are separate stored values; none is derived
	 * from another or from final_amount.
	 */
	private double payed_amount;
	private String currency;
	/**
	 * curcrate is an int, unlike the double amounts, so it holds whole numbers only.
	 */
	private int curcrate;
	private String intro;
	private int is_delivery;
	private int delytype_id;
	private String delytype_name;
	private int pay_id;
	private String pay_name;
	private String ship_name;
	private String ship_area;
	private String ship_addr;
	private String ship_zip;
	private String ship_mobile;
	private int is_tax;
	private int tax_type;
	private String tax_company;
	private String tax_content;
	private String ipaddr;
	private int is_delete;
	private int used_score;
	private int give_scroe;
	/**
	 * Every timestamp, create_time through received_time plus delivery_time, is a String stored as
	 * given; no format is parsed or checked, so ordering them as times depends on the caller's
	 * format.
	 */
	private String create_time;
	private String last_modify;
	private String prepay_time;
	private String pay_time;
	private String ship_time;
	private String received_time;
	private String trade_no;
	private int source;
	private int operator_type;
	private int operator_id;
	private String operator_name;
	private String user_name;
	private String mobile;
	private int pay_type;
	/**
	 * itemlist starts null, not empty, until setItemlist runs, so code that iterates it must
	 * handle null.
	 */
	private List<OrderInfo> itemlist;
	private String delivery_time;
	private double currentpayamount;
	private int prepay_state;
	private double blancepayamount;
	private int islookaddr;

	private int ordertype;
	private double cod_cost;
	private int activity_type;
	private int canpay;
	/**
	 * canpay and cancancel are int codes stored beside the String messages payendmsg and
	 * nocancelmsg; nothing ties a message to its code, so the caller must set both together.
	 */
	private String payendmsg;
	private int cancancel;
	private String nocancelmsg;
	private String payenddesc;
	private String activitytypename;
	private String shipimage;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getCpath() {
		return cpath;
	}

	public void setCpath(String cpath) {
		this.cpath = cpath;
	}

	public int getAgent_id() {
		return agent_id;
	}

	public void setAgent_id(int agent_id) {
		this.agent_id = agent_id;
	}

	public int getBuyer_id() {
		return buyer_id;
	}

	public void setBuyer_id(int buyer_id) {
		this.buyer_id = buyer_id;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getIs_prepay() {
		return is_prepay;
	}

	public void setIs_prepay(int is_prepay) {
		this.is_prepay = is_prepay;
	}

	public int getOrder_state() {
		return order_state;
	}

	public void setOrder_state(int order_state) {
		this.order_state = order_state;
	}

	public int getPay_state() {
		return pay_state;
	}

	public void setPay_state(int pay_state) {
		this.pay_state = pay_state;
	}

	public int getShip_state() {
		return ship_state;
	}

	public void setShip_state(int ship_state) {
		this.ship_state = ship_state;
	}

	/**
	 * These accessors come before the received_state declaration; Java allows this because field
	 * order inside a class does not affect access from methods.
	 */
	public int getReceived_state() {
		return received_state;
	}

	public void setReceived_state(int received_state) {
		this.received_state = received_state;
	}

	/**
	 * received_state is declared away from the other state fields but, like them, starts at 0.
	 */
	private int received_state;

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getItem_num() {
		return item_num;
	}

	public void setItem_num(int item_num) {
		this.item_num = item_num;
	}

	public double getTax_cost() {
		return tax_cost;
	}

	public void setTax_cost(double tax_cost) {
		this.tax_cost = tax_cost;
	}

	public double getProtect_cost() {
		return protect_cost;
	}

	public void setProtect_cost(double protect_cost) {
		this.protect_cost = protect_cost;
	}

	public double getPay_cost() {
		return pay_cost;
	}

	public void setPay_cost(double pay_cost) {
		this.pay_cost = pay_cost;
	}

	public double getShipping_cost() {
		return shipping_cost;
	}

	public void setShipping_cost(double shipping_cost) {
		this.shipping_cost = shipping_cost;
	}

	public double getItem_amount() {
		return item_amount;
	}

	public void setItem_amount(double item_amount) {
		this.item_amount = item_amount;
	}

	public double getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}

	public double getFinal_amount() {
		return final_amount;
	}

	public void setFinal_amount(double final_amount) {
		this.final_amount = final_amount;
	}

	public double getPmt_amount() {
		return pmt_amount;
	}

	public void setPmt_amount(double pmt_amount) {
		this.pmt_amount = pmt_amount;
	}

	public double getPrepay_amount() {
		return prepay_amount;
	}

	public void setPrepay_amount(double prepay_amount) {
		this.prepay_amount = prepay_amount;
	}

	public double getPayed_amount() {
		return payed_amount;
	}

	public void setPayed_amount(double payed_amount) {
		this.payed_amount = payed_amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getCurcrate() {
		return curcrate;
	}

	public void setCurcrate(int curcrate) {
		this.curcrate = curcrate;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getIs_delivery() {
		return is_delivery;
	}

	public void setIs_delivery(int is_delivery) {
		this.is_delivery = is_delivery;
	}

	public int getDelytype_id() {
		return delytype_id;
	}

	public void setDelytype_id(int delytype_id) {
		this.delytype_id = delytype_id;
	}

	public String getDelytype_name() {
		return delytype_name;
	}

	public void setDelytype_name(String delytype_name) {
		this.delytype_name = delytype_name;
	}

	public int getPay_id() {
		return pay_id;
	}

	public void setPay_id(int pay_id) {
		this.pay_id = pay_id;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public String getShip_name() {
		return ship_name;
	}

	public void setShip_name(String ship_name) {
		this.ship_name = ship_name;
	}

	public String getShip_area() {
		return ship_area;
	}

	public void setShip_area(String ship_area) {
		this.ship_area = ship_area;
	}

	public String getShip_addr() {
		return ship_addr;
	}

	public void setShip_addr(String ship_addr) {
		this.ship_addr = ship_addr;
	}

	public String getShip_zip() {
		return ship_zip;
	}

	public void setShip_zip(String ship_zip) {
		this.ship_zip = ship_zip;
	}

	public String getShip_mobile() {
		return ship_mobile;
	}

	/**
	 * ship_mobile is kept apart from mobile; setting one leaves the other unchanged.
	 */
	public void setShip_mobile(String ship_mobile) {
		this.ship_mobile = ship_mobile;
	}

	public int getIs_tax() {
		return is_tax;
	}

	public void setIs_tax(int is_tax) {
		this.is_tax = is_tax;
	}

	public int getTax_type() {
		return tax_type;
	}

	public void setTax_type(int tax_type) {
		this.tax_type = tax_type;
	}

	public String getTax_company() {
		return tax_company;
	}

	public void setTax_company(String tax_company) {
		this.tax_company = tax_company;
	}

	public String getTax_content() {
		return tax_content;
	}

	public void setTax_content(String tax_content) {
		this.tax_content = tax_content;
	}

	/**
	 * ipaddr is an unchecked String; no address format is enforced.
	 */
	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	/**
	 * Setting is_delete only stores an int; nothing in this class removes or hides the order.
	 */
	public int getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(int is_delete) {
		this.is_delete = is_delete;
	}

	public int getUsed_score() {
		return used_score;
	}

	public void setUsed_score(int used_score) {
		this.used_score = used_score;
	}

	/**
	 * The spelling give_scroe is used in both accessors, so the derived property name keeps that
	 * spelling.
	 */
	public int getGive_scroe() {
		return give_scroe;
	}

	public void setGive_scroe(int give_scroe) {
		this.give_scroe = give_scroe;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getLast_modify() {
		return last_modify;
	}

	public void setLast_modify(String last_modify) {
		this.last_modify = last_modify;
	}

	public String getPrepay_time() {
		return prepay_time;
	}

	public void setPrepay_time(String prepay_time) {
		this.prepay_time = prepay_time;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getShip_time() {
		return ship_time;
	}

	public void setShip_time(String ship_time) {
		this.ship_time = ship_time;
	}

	public String getReceived_time() {
		return received_time;
	}

	public void setReceived_time(String received_time) {
		this.received_time = received_time;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getOperator_type() {
		return operator_type;
	}

	/**
	 * operator_type, operator_id and operator_name are three separate stored values; nothing
	 * checks that they match.
	 */
	public void setOperator_type(int operator_type) {
		this.operator_type = operator_type;
	}

	public int getOperator_id() {
		return operator_id;
	}

	public void setOperator_id(int operator_id) {
		this.operator_id = operator_id;
	}

	public String getOperator_name() {
		return operator_name;
	}

	public void setOperator_name(String operator_name) {
		this.operator_name = operator_name;
	}

	public List<OrderInfo> getItemlist() {
		return itemlist;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list are seen
	 * through getItemlist, and the reverse.
	 */
	public void setItemlist(List<OrderInfo> itemlist) {
		this.itemlist = itemlist;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public String getDelivery_time() {
		return delivery_time;
	}

	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}

	public double getCurrentpayamount() {
		return currentpayamount;
	}

	public void setCurrentpayamount(double currentpayamount) {
		this.currentpayamount = currentpayamount;
	}

	public int getPrepay_state() {
		return prepay_state;
	}

	public void setPrepay_state(int prepay_state) {
		this.prepay_state = prepay_state;
	}

	public double getBlancepayamount() {
		return blancepayamount;
	}

	public void setBlancepayamount(double blancepayamount) {
		this.blancepayamount = blancepayamount;
	}

	public int getIslookaddr() {
		return islookaddr;
	}

	public void setIslookaddr(int islookaddr) {
		this.islookaddr = islookaddr;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public double getCod_cost() {
		return cod_cost;
	}

	/**
	 * cod_cost is another independent double; it is not added into order_amount or final_amount
	 * here.
	 */
	public void setCod_cost(double cod_cost) {
		this.cod_cost = cod_cost;
	}

	public int getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(int activity_type) {
		this.activity_type = activity_type;
	}

	public int getCanpay() {
		return canpay;
	}

	/**
	 * Accepts any int, including negatives, and stores it unchanged, since no range is applied.
	 */
	public void setCanpay(int canpay) {
		this.canpay = canpay;
	}

	public String getPayendmsg() {
		return payendmsg;
	}

	public void setPayendmsg(String payendmsg) {
		this.payendmsg = payendmsg;
	}

	public int getCancancel() {
		return cancancel;
	}

	public void setCancancel(int cancancel) {
		this.cancancel = cancancel;
	}

	public String getNocancelmsg() {
		return nocancelmsg;
	}

	public void setNocancelmsg(String nocancelmsg) {
		this.nocancelmsg = nocancelmsg;
	}

	public String getPayenddesc() {
		return payenddesc;
	}

	public void setPayenddesc(String payenddesc) {
		this.payenddesc = payenddesc;
	}

	public String getActivitytypename() {
		return activitytypename;
	}

	public void setActivitytypename(String activitytypename) {
		this.activitytypename = activitytypename;
	}

	public String getShipimage() {
		return shipimage;
	}

	/**
	 * shipimage is stored as given; nothing here checks that it is a URL or joins it with any
	 * prefix.
	 */
	public void setShipimage(String shipimage) {
		this.shipimage = shipimage;
	}
}
