/*
 * Groups coupon-related data: a list of coupon records, a full-cut activity, a prepayment amount
 * and rebate text. Fields are only stored and returned, and lists are kept by reference, so
 * changes made through a returned list show up in this object.
 */
package com.ralmerex.model;

import java.util.List;

public class CouponData2 {

    private double prepayAmount;//	预存款比例
    private String rebateInfo;//	返利比例

    private List<CouponModel> acouponRecordList;
    private ActivityFullCutModel activityFullCutModel;
	
	
	public List<CouponModel> getAcouponRecordList() {
		return acouponRecordList;
	}
	public void setAcouponRecordList(List<CouponModel> acouponRecordList) {
		this.acouponRecordList = acouponRecordList;
	}
	public ActivityFullCutModel getActivityFullCutModel() {
		return activityFullCutModel;
	}
	public void setActivityFullCutModel(ActivityFullCutModel activityFullCutModel) {
		this.activityFullCutModel = activityFullCutModel;
	}

    public String getRebateInfo() {
        return rebateInfo;
    }

    public void setRebateInfo(String rebateInfo) {
        this.rebateInfo = rebateInfo;
    }

    public double getPrepayAmount() {
        return prepayAmount;
    }

    public void setPrepayAmount(double prepayAmount) {
        this.prepayAmount = prepayAmount;
    }
}
