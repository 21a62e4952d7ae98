/*
 * Holds one invite code record: the owning user id, the code string, an added price, a used flag
 * with its time, a second user id and a QR code string. All values are stored as given, with no
 * checks between them.
 */
package com.ralmerex.model;

public class InviteCode {
	
	private int invite_id;
	private int user_id;
	private String invite_code;
	private double addprice;
	/**
	 * Stored as an int, so callers compare it to numbers rather than to true or false.
	 */
	private int is_used;
	/**
	 * Kept as the string received; no date parsing happens here.
	 */
	private String used_time;
	private int invite_uid;
	/**
	 * Kept as a plain string; nothing here renders or decodes it.
	 */
	private String qrcode;
	
	public int getInvite_id() {
		return invite_id;
	}
	public void setInvite_id(int invite_id) {
		this.invite_id = invite_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getInvite_code() {
		return invite_code;
	}
	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}
	public double getAddprice() {
		return addprice;
	}
	public void setAddprice(double addprice) {
		this.addprice = addprice;
	}
	public int getIs_used() {
		return is_used;
	}
	public void setIs_used(int is_used) {
		this.is_used = is_used;
	}
	public String getUsed_time() {
		return used_time;
	}
	public void setUsed_time(String used_time) {
		this.used_time = used_time;
	}
	public int getInvite_uid() {
		return invite_uid;
	}
	public void setInvite_uid(int invite_uid) {
		this.invite_uid = invite_uid;
	}
	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	
	
}
