/*
 * Describes one stock-keeping unit of a product: its id, two prices, stock count, colour, size and
 * version texts, flags telling which of those three apply, a default image and a list of
 * specification values. It is a plain holder with paired getters and setters and no checks, so any
 * value, including a null list or negative stock, is stored as given.
 */
package com.ralmerex.model;

import java.util.List;

public class ProductSku {
	private int skuId;
	private double cprice;
	private double mktprice;
	private int stocknum;
	private String specColor;
	private String specSize;
	private String specVersion;
	/**
	 * The flag fields keep the is prefix, but their setters drop it: isColor is read by isColor()
	 * and written by setColor(boolean), and size and version work the same way.
	 */
	private boolean isColor;
	private boolean isSize;
	private boolean isVersion;
	private String imgDefault;

	private List<Specification> specValueList;

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public double getCprice() {
		return cprice;
	}

	public void setCprice(double cprice) {
		this.cprice = cprice;
	}

	public double getMktprice() {
		return mktprice;
	}
	public void setMktprice(double mktprice) {
		this.mktprice = mktprice;
	}

	public int getStocknum() {
		return stocknum;
	}

	public void setStocknum(int stocknum) {
		this.stocknum = stocknum;
	}

	public String getSpecColor() {
		return specColor;
	}

	public void setSpecColor(String specColor) {
		this.specColor = specColor;
	}

	public String getSpecSize() {
		return specSize;
	}

	public void setSpecSize(String specSize) {
		this.specSize = specSize;
	}

	public String getSpecVersion() {
		return specVersion;
	}

	public void setSpecVersion(String specVersion) {
		this.specVersion = specVersion;
	}

    public boolean isColor() {
        return isColor;
    }

    public void setColor(boolean color) {
        isColor = color;
    }

    public boolean isSize() {
        return isSize;
    }

    public void setSize(boolean size) {
        isSize = size;
    }

    public boolean isVersion() {
        return isVersion;
    }

    public void setVersion(boolean version) {
        isVersion = version;
    }

    public String getImgDefault() {
        return imgDefault;
    }

    public void setImgDefault(String imgDefault) {
        this.imgDefault = imgDefault;
    }

    public List<Specification> getSpecValueList() {
        return specValueList;
    }

    public void setSpecValueList(List<Specification> specValueList) {
        this.specValueList = specValueList;
    }
}
