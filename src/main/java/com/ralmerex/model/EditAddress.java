/*
 * Callback for acting on one Address: edit it, set it as default, or delete it.
 */
package com.ralmerex.model;

/**
 * 收货地址按钮接口 编辑、设为默认和删除
 */
public interface EditAddress {
	void edit(Address address);
	void setDefault(Address address);// 设为默认
	void delete(Address address);
}
