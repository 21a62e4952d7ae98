/*
 * Plain holder for one full-reduction activity result, a display name and the discount amount,
 * read and written through getters and setters with no logic.
 */
package com.ralmerex.model;

/*
 * 满减活动返回数据
 */
public class ActivityFullCutModel {

	private String activityName;// "活动名称",
	private double cutMoney;// "实际可优惠金额"

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public double getCutMoney() {
		return cutMoney;
	}

	public void setCutMoney(double cutMoney) {
		this.cutMoney = cutMoney;
	}
}
