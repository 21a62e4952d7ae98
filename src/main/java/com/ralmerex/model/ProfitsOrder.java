/*
 * Carries one commission line for an order: order number, total paid, money earned, product
 * identity and image, a commission state with its display colour, and the order time. Values are
 * stored exactly as set, and no field is parsed or derived from another.
 */
package com.ralmerex.model;

public class ProfitsOrder {
    /**
     * "orderSn": "订单号",
     * "ttlprice": 订单总实际支付价格,
     * "money": 实际收益,
     * "imgDefault": "商品默认图",
     * "cstate": 商品名称-提成状态,
     * "cstateColor":商品名称-提成状态颜色,
     * "productSn": 商品sn,
     * "productName": "商品名称",
     * "createTime": "订单下单时间"
     */
    private String orderSn;
    /**
     * ttlprice and money are independent doubles; this class does not compute money from ttlprice.
     */
    private double ttlprice;
    private double money;
    private String imgDefault;
    /**
     * The field is cState, and its accessors are getcState and setcState, with a lowercase c after
     * get and set.
     */
    private String cState;
    private String cstateColor;
    private String productSn;
    private String productName;
    /**
     * createTime stays a String, so any date formatting or comparison has to happen outside this
     * class.
     */
    private String createTime;

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public double getTtlprice() {
        return ttlprice;
    }

    public void setTtlprice(double ttlprice) {
        this.ttlprice = ttlprice;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getImgDefault() {
        return imgDefault;
    }

    public void setImgDefault(String imgDefault) {
        this.imgDefault = imgDefault;
    }

    public String getcState() {
        return cState;
    }

    public void setcState(String cState) {
        this.cState = cState;
    }

    public String getCstateColor() {
        return cstateColor;
    }

    public void setCstateColor(String cstateColor) {
        this.cstateColor = cstateColor;
    }

    public String getProductSn() {
        return productSn;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
