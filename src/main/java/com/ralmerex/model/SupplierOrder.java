/*
 * Holds one order summary: order id and number, state codes with their display texts, buyer name,
 * creation time, amount, item count, a verification support flag and the item list. Every field is
 * set and returned as is, and no text is derived from its code here.
 */
package com.ralmerex.model;

import java.util.List;

public class SupplierOrder {

    private int orderId;
    private String orderSn;
    /**
     * orderState and orderStateDesc are stored independently, as are verifyState and
     * verifyStateDesc, so changing a code does not update its text and callers must set both.
     */
    private int orderState;
    private String orderStateDesc;
    private String memberRealName;
    private String createTime;
    private double productAmount;
    private int verifyState;
    private String verifyStateDesc;
    /**
     * totalNum is a stored count, not computed from itemList, so it can differ from
     * itemList.size().
     */
    private int totalNum;
    /**
     * isSupportVerify is an int, like Shop's field of the same name, not a boolean.
     */
    private int isSupportVerify;
    /**
     * itemList stays null until set, so callers that iterate it must check for null first.
     */
    private List<ItemGoods> itemList;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getOrderStateDesc() {
        return orderStateDesc;
    }

    public void setOrderStateDesc(String orderStateDesc) {
        this.orderStateDesc = orderStateDesc;
    }

    public List<ItemGoods> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemGoods> itemList) {
        this.itemList = itemList;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getMemberRealName() {
        return memberRealName;
    }

    public void setMemberRealName(String memberRealName) {
        this.memberRealName = memberRealName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public double getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(double productAmount) {
        this.productAmount = productAmount;
    }

    public int getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(int verifyState) {
        this.verifyState = verifyState;
    }

    public String getVerifyStateDesc() {
        return verifyStateDesc;
    }

    public void setVerifyStateDesc(String verifyStateDesc) {
        this.verifyStateDesc = verifyStateDesc;
    }

    public int getIsSupportVerify() {
        return isSupportVerify;
    }

    public void setIsSupportVerify(int isSupportVerify) {
        this.isSupportVerify = isSupportVerify;
    }
}
