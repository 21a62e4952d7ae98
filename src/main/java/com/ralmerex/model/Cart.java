/*
 * Holds one cart line as returned for a user: the user, goods, product and supplier ids, the
 * product number and name, the unit and cost prices, the quantity, the selection and reserved
 * flags, time strings, an image, a stock count and category ids. All members are plain fields with
 * getters and setters and no checks; for example, nothing links nums to store_num. Field names use
 * underscores and the accessors keep them, as in getUser_id and setUser_id.
 */
package com.ralmerex.model;

/*
 * 购物车返回数据
 */
public class Cart {
	
	private int user_id;//"用户id",
	private int goods_id;//": "商品ID",
	private int product_id;//商品标识
	private String product_sn;//商品编号
	private String goods_name;//商品名称
	/**
	 * cprice and cost_price are separate values. A line total such as cprice times nums, for
	 * example 12.5 × 3 = 37.5, is not computed in this class.
	 */
	private double cprice;//单价
	private int nums;//购物车中货品数量

	/**
	 * An int rather than a boolean, and the class does not restrict it to 0 or 1.
	 */
	private int isOk;// 是否选择商品
	private int is_reserved;//"是否预订商品 0为正常商品，1为预订商品",
	/**
	 * begin_time, end_time and over_time are kept as strings. No parsing, and no check of their
	 * order, happens here.
	 */
	private String begin_time;
	private String end_time;
	private String over_time;//预售商品失效时间
	private String img_default;//商品图片
	/**
	 * Not compared with nums anywhere in this class.
	 */
	private int store_num;//商品库存数量
	private int supplier_id;//供应商id
	private double cost_price;//进货价
	
	//购物车列表返回数据
	private int pcate_id;// 顶级分类ID
	/**
	 * Has no comment of its own. Like pcate_id, it stays 0 when it is absent from the data.
	 */
	private int cate_id;
	
	public String getOver_time() {
		return over_time;
	}
	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}
	public int getStore_num() {
		return store_num;
	}
	public void setStore_num(int store_num) {
		this.store_num = store_num;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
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
	public String getProduct_sn() {
		return product_sn;
	}
	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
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
	public int getIsOk() {
		return isOk;
	}
	public void setIsOk(int isOk) {
		this.isOk = isOk;
	}
	public int getIs_reserved() {
		return is_reserved;
	}
	public void setIs_reserved(int is_reserved) {
		this.is_reserved = is_reserved;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getImg_default() {
		return img_default;
	}
	public void setImg_default(String img_default) {
		this.img_default = img_default;
	}
	public int getSupplier_id() {
		return supplier_id;
	}
	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}
	public int getCate_id() {
		return cate_id;
	}
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public double getCost_price() {
		return cost_price;
	}
	public void setCost_price(double cost_price) {
		this.cost_price = cost_price;
	}
	public int getPcate_id() {
		return pcate_id;
	}
	public void setPcate_id(int pcate_id) {
		this.pcate_id = pcate_id;
	}
}
