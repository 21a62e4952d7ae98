/*
 * Holds one product's catalogue, pricing, stock and activity data as an Android Parcelable, so it
 * can be flattened into a Parcel and rebuilt from one. writeToParcel writes fields in one fixed
 * sequence, and the protected Parcel constructor reads them back in the same sequence. CREATOR
 * calls that constructor when the framework unparcels. Of the four lists, only skuList is
 * parceled, and isplatSelf and isUnion are not written either. After a round trip, productskus,
 * productAttrs and productImages are therefore null, and isplatSelf and isUnion are 0.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Product implements Parcelable {

	/**
	 * createFromParcel delegates to the Parcel constructor, which must consume exactly what
	 * writeToParcel wrote. newArray returns an array of the requested size whose slots are all
	 * null.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
	/**
	 * Declaration order does not match parcel order; the parcel sequence is defined only by
	 * writeToParcel and the Parcel constructor.
	 */
	private int productId;
	private int pdttypeId;
	private String productName;
	private double cprice;
	private double mktprice;
	private String imgDefault;
	private String productSn;
	private int stocknum;
	private int saleState;
	private int categoryid;
	private String categoryName;
	private int materialid;
	private String materialName;
	private int brandid;
	private String brandName;
	private int hassku;
	private String productintro;
	private String videoPath;
	private String urlPreFix;
	private int productBelong;
	private String shopName;
	private int isSupportVerify;

	/**
	 * Stored as a raw int; nothing here checks it against the activity codes listed below, and it
	 * is parceled like any other int.
	 */
	private int activityType;
	//特定商品 ：1，普通商品
	//开户有礼 ：4,
	//折扣中心 ：5,
	//限时抢购 ：6,
	//预售商品 ：8，
	//限购商品 ：9,
	//团购商品 ：10；
	private int isGold;
	/**
	 * Parceled as a single byte, 1 for true and 0 for false, and read back as true for any nonzero
	 * byte.
	 */
	private boolean isSelect;
	private int skuId;
	private double oldPrice;
	private String disCountDesc;
	private double deposit;//定金
	private int isplatSelf;

	public int getIsplatSelf() {
		return isplatSelf;
	}

	public void setIsplatSelf(int isplatSelf) {
		this.isplatSelf = isplatSelf;
	}

	public int getIsUnion() {
		return isUnion;
	}

	public void setIsUnion(int isUnion) {
		this.isUnion = isUnion;
	}

	private int isUnion;
	private int buyNum;

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	/**
	 * The getters return the stored list itself, not a copy, so changes made through a returned
	 * list are seen by this product.
	 */
	private List<ProductSku> productskus;
	private List<Sku> skuList;
	private List<ProductAttr> productAttrs;
	private List<ProductImage> productImages;

	/**
	 * As the only constructor, it means every instance must be built from a Parcel. Reads are
	 * positional, so any field added to writeToParcel must be read here at the same position, or
	 * every later value shifts.
	 */
	protected Product(Parcel in) {
		productId = in.readInt();
		pdttypeId = in.readInt();
		productName = in.readString();
		cprice = in.readDouble();
		mktprice = in.readDouble();
		imgDefault = in.readString();
		productSn = in.readString();
		stocknum = in.readInt();
		// Read between stocknum and saleState because writeToParcel writes skuList there.
		// createTypedArrayList uses Sku.CREATOR, so Sku must itself be Parcelable.
		skuList = in.createTypedArrayList(Sku.CREATOR);
		saleState = in.readInt();
		categoryid = in.readInt();
		categoryName = in.readString();
		materialid = in.readInt();
		materialName = in.readString();
		brandid = in.readInt();
		brandName = in.readString();
		hassku = in.readInt();
		productintro = in.readString();
		videoPath = in.readString();
		urlPreFix = in.readString();
		activityType = in.readInt();
		productBelong = in.readInt();
		shopName = in.readString();
		isSupportVerify = in.readInt();
		isGold = in.readInt();
		isSelect = in.readByte() != 0;
		buyNum = in.readInt();
		skuId = in.readInt();
		oldPrice = in.readDouble();
		disCountDesc = in.readString();
		deposit = in.readDouble();
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getPdttypeId() {
		return pdttypeId;
	}

	public void setPdttypeId(int pdttypeId) {
		this.pdttypeId = pdttypeId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getMktprice() {
		return mktprice;
	}

	public void setMktprice(double mktprice) {
		this.mktprice = mktprice;
	}

	public String getImgDefault() {
		return imgDefault;
	}

	public void setImgDefault(String imgDefault) {
		this.imgDefault = imgDefault;
	}

	public String getProductSn() {
		return productSn;
	}

	public void setProductSn(String productSn) {
		this.productSn = productSn;
	}

	public List<ProductSku> getProductskus() {
		return productskus;
	}

	public void setProductskus(List<ProductSku> productskus) {
		this.productskus = productskus;
	}

	public List<Sku> getSkuList() {
		return skuList;
	}

	public void setSkuList(List<Sku> skuList) {
		this.skuList = skuList;
	}

	public List<ProductAttr> getProductAttrs() {
		return productAttrs;
	}

	public void setProductAttrs(List<ProductAttr> productAttrs) {
		this.productAttrs = productAttrs;
	}

	public List<ProductImage> getProductImages() {
		return productImages;
	}

	public void setProductImages(List<ProductImage> productImages) {
		this.productImages = productImages;
	}

	public int getStocknum() {
		return stocknum;
	}

	public void setStocknum(int stocknum) {
		this.stocknum = stocknum;
	}

	public int getSaleState() {
		return saleState;
	}

	public void setSaleState(int saleState) {
		this.saleState = saleState;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getMaterialid() {
		return materialid;
	}

	public void setMaterialid(int materialid) {
		this.materialid = materialid;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public int getHassku() {
		return hassku;
	}

	public void setHassku(int hassku) {
		this.hassku = hassku;
	}

	public String getProductintro() {
		return productintro;
	}

	public void setProductintro(String productintro) {
		this.productintro = productintro;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getUrlPreFix() {
		return urlPreFix;
	}

	public void setUrlPreFix(String urlPreFix) {
		this.urlPreFix = urlPreFix;
	}

	public double getCprice() {
		return cprice;
	}

	public void setCprice(double cprice) {
		this.cprice = cprice;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public int getProductBelong() {
		return productBelong;
	}

	public void setProductBelong(int productBelong) {
		this.productBelong = productBelong;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getIsSupportVerify() {
		return isSupportVerify;
	}

	public void setIsSupportVerify(int isSupportVerify) {
		this.isSupportVerify = isSupportVerify;
	}

	public int getIsGold() {
		return isGold;
	}

	public void setIsGold(int isGold) {
		this.isGold = isGold;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getDisCountDesc() {
		return disCountDesc;
	}

	public void setDisCountDesc(String disCountDesc) {
		this.disCountDesc = disCountDesc;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	/**
	 * Returns 0, declaring that the flattened form carries no file descriptors that need special
	 * handling.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(productId);
		dest.writeInt(pdttypeId);
		dest.writeString(productName);
		dest.writeDouble(cprice);
		dest.writeDouble(mktprice);
		dest.writeString(imgDefault);
		dest.writeString(productSn);
		dest.writeInt(stocknum);
		// Written as a typed list of Sku elements, each through its own writeToParcel. This must
		// stay paired with createTypedArrayList in the constructor.
		dest.writeTypedList(skuList);
		dest.writeInt(saleState);
		dest.writeInt(categoryid);
		dest.writeString(categoryName);
		dest.writeInt(materialid);
		dest.writeString(materialName);
		dest.writeInt(brandid);
		dest.writeString(brandName);
		dest.writeInt(hassku);
		dest.writeString(productintro);
		dest.writeString(videoPath);
		dest.writeString(urlPreFix);
		dest.writeInt(activityType);
		dest.writeInt(productBelong);
		dest.writeString(shopName);
		dest.writeInt(isSupportVerify);
		dest.writeInt(isGold);
		dest.writeByte((byte) (isSelect ? 1 : 0));
		dest.writeInt(buyNum);
		dest.writeInt(skuId);
		dest.writeDouble(oldPrice);
		dest.writeString(disCountDesc);
		// deposit is the last value written and the last value read; a new field appended here
		// must also be appended at the end of the constructor.
		dest.writeDouble(deposit);
	}
}
