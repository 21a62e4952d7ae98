/*
 * Carries one product attribute entry as a bean of ids, names and values with plain getters and
 * setters and no logic.
 */
package com.ralmerex.model;

/**
 * 商品属性
 */
public class ProductAttr {
    private int attributeId;
    /**商品属性值id*/
    private int attrvalueId;
    
    /**
     * productattrId, attributeId and attrvalueId are three separate ids; nothing here links or
     * checks them against each other.
     */
    private int productattrId;
    
    private int productId;
    
    private String attributeName;
    
    private String attrValue;
    
    /**
     * Kept beside attrValue; neither is chosen by inputType inside the class, so the reader
     * decides which to use.
     */
    private String inputValue;
 // 输入类型(1.选择添加/2.输入添加)
    private int inputType;
	public int getAttributeId() {
		return attributeId;
	}
	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}
	public int getAttrvalueId() {
		return attrvalueId;
	}
	public void setAttrvalueId(int attrvalueId) {
		this.attrvalueId = attrvalueId;
	}
	public int getProductattrId() {
		return productattrId;
	}
	public void setProductattrId(int productattrId) {
		this.productattrId = productattrId;
	}
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	public String getAttrValue() {
		return attrValue;
	}
	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}
	public String getInputValue() {
		return inputValue;
	}
	public void setInputValue(String inputValue) {
		this.inputValue = inputValue;
	}
	/**
	 * Returns the raw int, so values other than 1 or 2 pass through and an unset field reads 0.
	 */
	public int getInputType() {
		return inputType;
	}
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
}
