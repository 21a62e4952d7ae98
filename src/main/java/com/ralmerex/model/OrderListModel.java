/*
 * Holds one row of an order list as a flat record that mixes order-level data (ids, states,
 * totals, shipping address) with item-level data (goods, product, item state, delivery, refund and
 * repair references). Every field is private and is reached only through a getter and setter pair
 * that reads or writes it unchanged. There is no validation, conversion or derived value, so
 * callers can fill and read fields in any order. Until set, int and double fields read as 0 and
 * String fields read as null. Accessor names keep the underscored field names, as in getOrder_id.
 */
package com.ralmerex.model;

//订单列表实体
public class OrderListModel {

	/**
	 * Stored as given; nothing here assigns row numbers, so numbering across a list depends
	 * entirely on what callers pass to set_row_number.
	 */
	private int _row_number;//序号
	private int supplier_id;
	private int order_id; // 订单id
	private String order_sn; // 订单编号
	private String create_time; // 订单创建时间
	private int order_state; // 订单状态
	private int is_pushed; //订单同步状态
	private int is_noreceivable; //是否不可接单
	private int follow_state; //跟进状态
	private int check_state; //审核状态
	/**
	 * Kept as an int rather than a boolean, so any value passes through unchanged; the class does
	 * not restrict it to 0 or 1.
	 */
	private int is_checking; // 是否有申请取消（发货前退款）//行锁 OR是否申请售前退款
	private String activity_typename; //活动类型名称

	private int refund_state; //售前退款单（售后）状态
	private int goods_id; // 商品id
	private String goods_name; // 商品名称
	private int product_id; // 货品id
	private int is_promote; // 是否促销商品 //1是 0否
	private String img_default;
	private String product_name;
	private String product_sn;
	/**
	 * gcprice, cprice, nums, gttlprice and ttlprice are independent fields. No total is computed
	 * from price times quantity here, so a caller that changes nums must also update the totals
	 * itself.
	 */
	private double gcprice; // 商品价格
	private double cprice; // 商品单价（赠品则为0）//原价
	private int nums; // 商品购买的数量
	private String ship_name; // 收货人的姓名
	/**
	 * Time values such as this one are plain Strings with no parsing or format check, so their
	 * format is whatever the producer stored. Comparing them as text orders them correctly only if
	 * that format sorts lexically.
	 */
	private String applyship_time; // 申请打包时间
	private double gttlprice; // 商品总计价格
	private double ttlprice; // 原费用合计
	private double pmt_amount; // 促销优化的金额
	private double prepay_amount; // 预存款支付的金额
	private String ship_area; // 收货地区
	private String ship_addr; // 收货地址
	private String ship_zip; // 邮编
	private String ship_mobile; // 手机
	/**
	 * The three advance_* amounts are separate doubles; nothing here adds them into ttlprice or
	 * any other total.
	 */
	private double advance_shipcost; // 预选运费值（折运费）
	private double advance_packingcost; // 预选包装费值（折包装费）
	private double advance_repair; // 预选维修费值（折维修费）
	private String last_modify; // 更新时间
	private int repair_id; //维修单id
	private String msg; //评论信息
	
	/**
	 * Because item_id sits alongside order_id, one row identifies both the order and one of its
	 * line items.
	 */
	private int item_id; //订单详情id
	private int oitem_state; //订单详情状态
	private int delivery_id;
	private int delytype_id; //配送方式ID
	private String delytype_name; //配送方式名称
	private String delivery_time; //订单发货时间
	private double cost_price; //成本价
	private int pay_type;//支付方式
	private String ipay_time; //子单支付时间

	/**
	 * Any String is accepted here, including values outside the listed codes. The field is null
	 * when never set, so readers must handle null as well as the listed states.
	 */
	private String rcstate;//退款状态:nothing：无退款记录，agree:申请通过; no:退款拒绝; ing:退款中; pass:退款成功
	private int refund_id; //售后退款单ID，用于查看详情
	
	private String iship_time; //发货时间
	private String ireceived_time; //收货时间
	/**
	 * Not reconciled with refund_state, rcstate or the price fields; it is a separately stored
	 * amount.
	 */
	private double refund_amount;//已退款额

	/**
	 * An int flag like the others. Nothing links it to applyship_time, so the two can disagree
	 * unless the caller sets both.
	 */
	private int is_applyship;//是否申请打包 1申请,0否
	
	private int is_sm;
	
	//维修单售后状态//进度流程
	private String progress; //no:无维修记录; temp:维修返修申请;	ing：进行中（维修受理到未维修）;	agree:已维修（收货确认前）;refuse:维修拒绝; pass:维修成功（收货确认后）
	/**
	 * Unlike refund_id and repair_id, which are ints, this id is a String, so an unset value reads
	 * as null rather than 0.
	 */
	private String return_id; // 售后退换货申请ID，用于查看详情

	
	/**
	 * Accessor names include the leading underscore, which keeps them paired with the field name
	 * instead of the usual getRowNumber form.
	 */
	public int get_row_number() {
		return _row_number;
	}
	public void set_row_number(int _row_number) {
		this._row_number = _row_number;
	}
	public int getItem_id() {
		return item_id;
	}
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public int getProduct_id() {
		return product_id;
	}
	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	public int getOitem_state() {
		return oitem_state;
	}
	public void setOitem_state(int oitem_state) {
		this.oitem_state = oitem_state;
	}
	public int getRefund_state() {
		return refund_state;
	}
	public void setRefund_state(int refund_state) {
		this.refund_state = refund_state;
	}
	public int getCheck_state() {
		return check_state;
	}
	public void setCheck_state(int check_state) {
		this.check_state = check_state;
	}
	public int getFollow_state() {
		return follow_state;
	}
	public void setFollow_state(int follow_state) {
		this.follow_state = follow_state;
	}
	public int getIs_noreceivable() {
		return is_noreceivable;
	}
	public void setIs_noreceivable(int is_noreceivable) {
		this.is_noreceivable = is_noreceivable;
	}
	public int getIs_pushed() {
		return is_pushed;
	}
	public void setIs_pushed(int is_pushed) {
		this.is_pushed = is_pushed;
	}
	public int getSupplier_id() {
		return supplier_id;
	}
	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}
	public String getProduct_sn() {
		return product_sn;
	}
	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public double getCost_price() {
		return cost_price;
	}
	public void setCost_price(double cost_price) {
		this.cost_price = cost_price;
	}
	public double getCprice() {
		return cprice;
	}
	public void setCprice(double cprice) {
		this.cprice = cprice;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public double getTtlprice() {
		return ttlprice;
	}
	public void setTtlprice(double ttlprice) {
		this.ttlprice = ttlprice;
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
	public double getRefund_amount() {
		return refund_amount;
	}
	public void setRefund_amount(double refund_amount) {
		this.refund_amount = refund_amount;
	}
	
	
	public int getRefund_id() {
		return refund_id;
	}
	public void setRefund_id(int refund_id) {
		this.refund_id = refund_id;
	}
	
	public int getDelivery_id() {
		return delivery_id;
	}
	public void setDelivery_id(int delivery_id) {
		this.delivery_id = delivery_id;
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
	
	public String getIpay_time() {
		return ipay_time;
	}
	public void setIpay_time(String ipay_time) {
		this.ipay_time = ipay_time;
	}
	public String getIship_time() {
		return iship_time;
	}
	public void setIship_time(String iship_time) {
		this.iship_time = iship_time;
	}
	public String getIreceived_time() {
		return ireceived_time;
	}
	public void setIreceived_time(String ireceived_time) {
		this.ireceived_time = ireceived_time;
	}
	public double getAdvance_shipcost() {
		return advance_shipcost;
	}
	public void setAdvance_shipcost(double advance_shipcost) {
		this.advance_shipcost = advance_shipcost;
	}
	public double getAdvance_packingcost() {
		return advance_packingcost;
	}
	public void setAdvance_packingcost(double advance_packingcost) {
		this.advance_packingcost = advance_packingcost;
	}
	public double getAdvance_repair() {
		return advance_repair;
	}
	public void setAdvance_repair(double advance_repair) {
		this.advance_repair = advance_repair;
	}
	public int getIs_applyship() {
		return is_applyship;
	}
	public void setIs_applyship(int is_applyship) {
		this.is_applyship = is_applyship;
	}
	public String getApplyship_time() {
		return applyship_time;
	}
	public void setApplyship_time(String applyship_time) {
		this.applyship_time = applyship_time;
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
	public void setShip_mobile(String ship_mobile) {
		this.ship_mobile = ship_mobile;
	}
	public String getLast_modify() {
		return last_modify;
	}
	public void setLast_modify(String last_modify) {
		this.last_modify = last_modify;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getOrder_state() {
		return order_state;
	}
	public void setOrder_state(int order_state) {
		this.order_state = order_state;
	}
	public int getIs_checking() {
		return is_checking;
	}
	public void setIs_checking(int is_checking) {
		this.is_checking = is_checking;
	}
	public int getIs_sm() {
		return is_sm;
	}
	public void setIs_sm(int is_sm) {
		this.is_sm = is_sm;
	}
	public String getDelivery_time() {
		return delivery_time;
	}
	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}
	public int getPay_type() {
		return pay_type;
	}
	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getImg_default() {
		return img_default;
	}
	public void setImg_default(String img_default) {
		this.img_default = img_default;
	}
	public double getGcprice() {
		return gcprice;
	}
	public void setGcprice(double gcprice) {
		this.gcprice = gcprice;
	}
	public double getGttlprice() {
		return gttlprice;
	}
	public void setGttlprice(double gttlprice) {
		this.gttlprice = gttlprice;
	}
	/**
	 * Returns the raw int; setIs_promote accepts any value, not only the 1 and 0 named in the
	 * field comment.
	 */
	public int getIs_promote() {
		return is_promote;
	}
	public void setIs_promote(int is_promote) {
		this.is_promote = is_promote;
	}
	public String getReturn_id() {
		return return_id;
	}
	public void setReturn_id(String return_id) {
		this.return_id = return_id;
	}
	public String getRcstate() {
		return rcstate;
	}
	public void setRcstate(String rcstate) {
		this.rcstate = rcstate;
	}
	/**
	 * A String code like rcstate: null until set, and never checked against the listed stages.
	 */
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public int getRepair_id() {
		return repair_id;
	}
	public void setRepair_id(int repair_id) {
		this.repair_id = repair_id;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * Like every accessor in this class, it returns the stored value directly, so a null
	 * activity_typename reaches the caller unchanged.
	 */
	public String getActivity_typename() {
		return activity_typename;
	}
	public void setActivity_typename(String activity_typename) {
		this.activity_typename = activity_typename;
	}
}
