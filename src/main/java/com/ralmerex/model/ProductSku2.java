/*
 * Holds the same kind of SKU data as ProductSku in a flatter form. The id and spec fields use
 * all-lowercase names such as skuid and speccolor, there is no specification list, and a deposit
 * amount is added. Like ProductSku, it only stores and returns values and does no validation or
 * conversion.
 */
package com.ralmerex.model;

public class ProductSku2 {
	private int skuid;
	private double cprice;
	private double mktprice;
	private int stocknum;
	private String speccolor;
	private String specsize;
	private String specversion;
	/**
	 * The setters for these flags drop the is prefix, so setColor writes isColor, setSize writes
	 * isSize and setVersion writes isVersion.
	 */
	private boolean isColor;
	private boolean isSize;
	private boolean isVersion;
	private String imgDefault;
	/**
	 * deposit is a separate double with no link to cprice or mktprice in this class; callers get
	 * back exactly what was set, or 0.0 if nothing was.
	 */
	private double deposit;

	public int getSkuid() {
		return skuid;
	}

	public void setSkuid(int skuid) {
		this.skuid = skuid;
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

	public String getSpeccolor() {
		return speccolor;
	}

	public void setSpeccolor(String speccolor) {
		this.speccolor = speccolor;
	}

	public String getSpecsize() {
		return specsize;
	}

	public void setSpecsize(String specsize) {
		this.specsize = specsize;
	}

	public String getSpecversion() {
		return specversion;
	}

	public void setSpecversion(String specversion) {
		this.specversion = specversion;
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

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }
}
