/*
 * Holds the details of one upgrade request. These are a tip text, company name, region id, address
 * and region description, an ID card number with idcardZhenurl and idcardFanurl, a licence URL, a
 * URL prefix, two refusal reasons and a shop state. Every field is private and is read and written
 * only through a matching getter and setter. None of them checks, converts or links values, so
 * callers can fill fields in any order.
 */
package com.ralmerex.model;

public class UpgradeInfo {

	private String tip;
	private String companyName;
	/**
	 * As an int, this reads 0 until it is set, and nothing here tells that apart from a real
	 * region id of 0.
	 */
	private int companyRegionid;
	private String companyAddress;
	private String companyRegionsDesc;
	private String idcardNo;
	private String idcardZhenurl;
	private String idcardFanurl;
	private String licenceUrl;
	/**
	 * This class never joins the prefix to idcardZhenurl, idcardFanurl or licenceUrl, so any
	 * combining has to happen in the caller.
	 */
	private String urlPreFix;
	private String refuseReason;
	/**
	 * No range is enforced on this int and no values are named here, so callers decide what each
	 * state means.
	 */
	private int shopState;
	private String shopRefuseReason;

	public int getShopState() {
		return shopState;
	}

	public void setShopState(int shopState) {
		this.shopState = shopState;
	}

	public String getShopRefuseReason() {
		return shopRefuseReason;
	}

	public void setShopRefuseReason(String shopRefuseReason) {
		this.shopRefuseReason = shopRefuseReason;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public int getCompanyRegionid() {
		return companyRegionid;
	}

	public void setCompanyRegionid(int companyRegionid) {
		this.companyRegionid = companyRegionid;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyRegionsDesc() {
		return companyRegionsDesc;
	}

	public void setCompanyRegionsDesc(String companyRegionsDesc) {
		this.companyRegionsDesc = companyRegionsDesc;
	}

	public String getIdcardNo() {
		return idcardNo;
	}

	public void setIdcardNo(String idcardNo) {
		this.idcardNo = idcardNo;
	}

	public String getIdcardZhenurl() {
		return idcardZhenurl;
	}

	public void setIdcardZhenurl(String idcardZhenurl) {
		this.idcardZhenurl = idcardZhenurl;
	}

	public String getIdcardFanurl() {
		return idcardFanurl;
	}

	public void setIdcardFanurl(String idcardFanurl) {
		this.idcardFanurl = idcardFanurl;
	}

	public String getLicenceUrl() {
		return licenceUrl;
	}

	public void setLicenceUrl(String licenceUrl) {
		this.licenceUrl = licenceUrl;
	}

	public String getUrlPreFix() {
		return urlPreFix;
	}

	public void setUrlPreFix(String urlPreFix) {
		this.urlPreFix = urlPreFix;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}
}
