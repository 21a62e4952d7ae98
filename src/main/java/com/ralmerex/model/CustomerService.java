/*
 * Holds customer service data as three Strings, kfId, prekfId and a phone number, stored and
 * returned through plain accessors with no checks. Unset values are null.
 */
package com.ralmerex.model;

/**
 * 客服信息
 */
public class CustomerService {
	private String kfId;
	private String prekfId;
	private String phone;
	
	
	public String getPrekfId() {
		return prekfId;
	}
	public void setPrekfId(String prekfId) {
		this.prekfId = prekfId;
	}
	public String getKfId() {
		return kfId;
	}
	public void setKfId(String kfId) {
		this.kfId = kfId;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	
}
