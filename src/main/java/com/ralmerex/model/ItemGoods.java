/*
 * Holds one line item of an order: order and item ids, product id, name and serial, an image, a
 * price, a quantity, and refund state with amount. Values are plain fields with no validation, so
 * a quantity or refund amount is whatever the caller set.
 */
package com.ralmerex.model;

public class ItemGoods {
    private int orderId;
    private int oitemId;
    private String imgDefault;
    /**
     * No line total is stored; cprice times nums, e.g. 12.5 × 2 = 25.0, has to be derived by the
     * caller.
     */
    private double cprice;
    private int nums;
    /**
     * Int flag kept as received rather than a boolean.
     */
    private int isReturn;
    /**
     * Refund amount as a double, separate from cprice, so it may differ from price times quantity.
     */
    private double refundMoney;
    /**
     * Display text for the refund state, set independently of isReturn; nothing here keeps the two
     * in step.
     */
    private String refundStateName;
    private int productId;
	private String productName;
	private String productSn;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOitemId() {
        return oitemId;
    }

    public void setOitemId(int oitemId) {
        this.oitemId = oitemId;
    }

    public String getImgDefault() {
        return imgDefault;
    }

    public void setImgDefault(String imgDefault) {
        this.imgDefault = imgDefault;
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

    public int getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(int isReturn) {
        this.isReturn = isReturn;
    }

    public double getRefundMoney() {
        return refundMoney;
    }

    public void setRefundMoney(double refundMoney) {
        this.refundMoney = refundMoney;
    }

    public String getRefundStateName() {
        return refundStateName;
    }

    public void setRefundStateName(String refundStateName) {
        this.refundStateName = refundStateName;
    }

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductSn() {
		return productSn;
	}

	public void setProductSn(String productSn) {
		this.productSn = productSn;
	}
	
	
}
