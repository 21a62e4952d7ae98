/*
 * Holds income and settlement totals for this month, last month, today, yesterday and overall as
 * plain doubles, with no derived values or checks between them.
 */
package com.ralmerex.model;

public class IncomeStatement {
	
	//本月收入
	private double cMonthMoney;
	//上月收入
	private double lMonthMoney;
	//本月结算
	private double cMonthSettlement;
	//上月结算
	private double lMonthSettlement;
	//今日收入
	private double cDayMoney;
	//昨日收入
	private double yDayMoney;
	//总收入 
	private double tMoney;
	
	/**
	 * Accessor names keep the field's lower-case first letter, so cMonthMoney maps to
	 * getcMonthMoney; renaming it getCMonthMoney would change the bean property name to
	 * CMonthMoney.
	 */
	public double getcMonthMoney() {
		return cMonthMoney;
	}
	public void setcMonthMoney(double cMonthMoney) {
		this.cMonthMoney = cMonthMoney;
	}
	public double getlMonthMoney() {
		return lMonthMoney;
	}
	public void setlMonthMoney(double lMonthMoney) {
		this.lMonthMoney = lMonthMoney;
	}
	public double getcMonthSettlement() {
		return cMonthSettlement;
	}
	public void setcMonthSettlement(double cMonthSettlement) {
		this.cMonthSettlement = cMonthSettlement;
	}
	public double getlMonthSettlement() {
		return lMonthSettlement;
	}
	public void setlMonthSettlement(double lMonthSettlement) {
		this.lMonthSettlement = lMonthSettlement;
	}
	public double getcDayMoney() {
		return cDayMoney;
	}
	public void setcDayMoney(double cDayMoney) {
		this.cDayMoney = cDayMoney;
	}
	public double getyDayMoney() {
		return yDayMoney;
	}
	public void setyDayMoney(double yDayMoney) {
		this.yDayMoney = yDayMoney;
	}
	/**
	 * tMoney is stored on its own and is not computed from the monthly or daily figures.
	 */
	public double gettMoney() {
		return tMoney;
	}
	public void settMoney(double tMoney) {
		this.tMoney = tMoney;
	}
	
}
