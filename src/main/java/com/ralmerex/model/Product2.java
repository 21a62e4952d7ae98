/*
 * Holds one product's data as a mutable bean: private fields with public getter and setter pairs,
 * and no other logic. Each setter stores its argument as given and each getter hands the same
 * value back, so nothing is validated, converted or derived inside the class; a caller that fills
 * a field is also responsible for any related field, such as a raw value and its Desc text. The
 * list fields nest other model objects and are shared by reference with whoever set them. Calls
 * may happen in any order, and a field never set reads as 0, 0.0, false or null.
 */
package com.ralmerex.model;

import java.util.List;

public class Product2 {
	
	private int productId;
	
	/**
	 * Held separately from pdtTypeId further down, which differs only in letter case; each has its
	 * own accessor pair, and writing one leaves the other unchanged.
	 */
	private int pdttypeId;
	
	private String productName;
	
	/**
	 * cprice and mktprice are two independent doubles; no relation between them, such as one being
	 * lower than the other, is checked here.
	 */
	private double cprice;
	
	private double mktprice;
	
	private String productsn;
	
	private int stocknum;
	
	/**
	 * Kept as a double while saleNum is an int; the two are separate fields and neither is
	 * computed from the other.
	 */
	private double saleAmount;

	/**
	 * productskus and skuList hold different element types and are independent; setting one does
	 * not fill or clear the other, and either is null if never set.
	 */
	private List<ProductSku2> productskus;
	
	private List<Sku> skuList;

	private List<ProductAttr> productattrs;
	
	private List<ProductImage> productImages;
	
	/**
	 * Stored as text with no parsing; startTimeDesc beside it is a separate string the caller must
	 * set, so changing startTime does not update it.
	 */
	private String startTime;
	
	private String startTimeDesc;
	
	/**
	 * An int code whose text form lives in saleStateDesc; the class does not map one to the other,
	 * so both must be set together to stay consistent.
	 */
	private int saleState;
	
	private int categoryid;
	
	private String productintro;
	
	private String videoPath;
	
	private int activeType;
	
	private int productBelong;
	
	private int shopid;
	
	private String shopName;
	
	private int isSupportVerify;
	
	private int isGold;
	
	/**
	 * The only boolean field in the class; because its accessors are isSelect() and setSelect(),
	 * JavaBeans introspection reports the property as select rather than isSelect.
	 */
	private boolean isSelect;
	
	private String shareUrl;
	
	private String kfMemberName;
	
	private String contactsphone;
	
	private List<ProductComment> productcomments;
	
	/**
	 * Int flags like this one read 0 when never set, so a reader cannot tell an unset flag from an
	 * explicit 0.
	 */
	private int isPool;//是否拼团
	
	private String poolSelfDesc;
	
	private int activeId;//活动id
	
	private int pdtTypeId;
	
	/**
	 * The base, second and third prices pair by name with baseNum, secondNum and thirdNum; all six
	 * are independent and no ordering among the tiers is checked, so a thirdNum below baseNum is
	 * stored as given.
	 */
	private double basePrice;
	
	private double secondPrice;
	
	private double thirdPrice;
	
	private int baseNum;
	
	private int secondNum;
	
	private int thirdNum;
	
	private int saleNum;
	
	private String saleStateDesc;
	
	private int skuId;
	
	private String logo;
	
	private int productNum;
	
	private int orderNum;//订单数
	
	private int afterSaleNum;//售后数
	
	private String imgdefault;
	
	private List<ComplaintType> complainttypeList;
	
	private int canReceiveShopAcoupon;
	
	private int canJoinCouponKill;
	
	private int commentTotalNum;//评论总数
	
	/**
	 * The four rest fields are separate ints with no carrying between them; restHour set to 30
	 * stays 30 and does not add a day to restDay.
	 */
	private int restDay;
	
	private int restHour;
	
	private int restMinute;
	
	private int restSecond;
	
	private int isFavorited;
	
	private int isShowShopLink;//是否显示店铺引流
	
	/**店铺链接*/
	private String shopIndexUrl;
	
	/**商品列表链接*/
	private String shopProductListUrl;
	
	private int poolSelf;//是否是拼团自动成团
	
	/**
	 * activePrice and oldPrice are plain doubles beside cprice and mktprice; the class never
	 * chooses which price applies.
	 */
	private double activePrice;//活动售价
	
	private String rule;
	
	private String deliverydate;
	
	private int canAgent;
	
	private String buySend;
	
	private double oldPrice;//老价格
	
	private String disCountDesc;//平台折扣
	
	private int isShowKf;
	
	private String deliverydateDesc;
	
	private int isActivePreview;
	
	private double deposit;// 招商保证金
	
	private String payenddateDesc;
	
	private int isplatSelf;//是否自营
	
	private int isUnion;//是否联盟商品 1联盟商品
	
	

	/**
	 * Reads pdttypeId, not the differently cased pdtTypeId returned by getPdtTypeId.
	 */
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

	public String getProductsn() {
		return productsn;
	}

	public void setProductsn(String productsn) {
		this.productsn = productsn;
	}

	public int getStocknum() {
		return stocknum;
	}

	public void setStocknum(int stocknum) {
		this.stocknum = stocknum;
	}

	public List<ProductSku2> getProductskus() {
		return productskus;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getProductskus; the other list setters in the class behave the same way.
	 */
	public void setProductskus(List<ProductSku2> productskus) {
		this.productskus = productskus;
	}

	public List<Sku> getSkuList() {
		return skuList;
	}

	public void setSkuList(List<Sku> skuList) {
		this.skuList = skuList;
	}

	public List<ProductAttr> getProductattrs() {
		return productattrs;
	}

	public void setProductattrs(List<ProductAttr> productattrs) {
		this.productattrs = productattrs;
	}

	public List<ProductImage> getProductImages() {
		return productImages;
	}

	public void setProductImages(List<ProductImage> productImages) {
		this.productImages = productImages;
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

	public int getActiveType() {
		return activeType;
	}

	public void setActiveType(int activeType) {
		this.activeType = activeType;
	}

	public int getProductBelong() {
		return productBelong;
	}

	public void setProductBelong(int productBelong) {
		this.productBelong = productBelong;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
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

	/**
	 * Returns the boolean field directly; it is false until setSelect is called.
	 */
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getKfMemberName() {
		return kfMemberName;
	}

	public void setKfMemberName(String kfMemberName) {
		this.kfMemberName = kfMemberName;
	}

	public String getContactsphone() {
		return contactsphone;
	}

	public void setContactsphone(String contactsphone) {
		this.contactsphone = contactsphone;
	}

	public List<ProductComment> getProductcomments() {
		return productcomments;
	}

	public void setProductcomments(List<ProductComment> productcomments) {
		this.productcomments = productcomments;
	}

	public int getIsPool() {
		return isPool;
	}

	public void setIsPool(int isPool) {
		this.isPool = isPool;
	}

	public String getPoolSelfDesc() {
		return poolSelfDesc;
	}

	public void setPoolSelfDesc(String poolSelfDesc) {
		this.poolSelfDesc = poolSelfDesc;
	}

	public int getActiveId() {
		return activeId;
	}

	public void setActiveId(int activeId) {
		this.activeId = activeId;
	}

	/**
	 * Returns pdtTypeId, which is written only by setPdtTypeId and is untouched by setPdttypeId.
	 */
	public int getPdtTypeId() {
		return pdtTypeId;
	}

	public void setPdtTypeId(int pdtTypeId) {
		this.pdtTypeId = pdtTypeId;
	}

	public double getSaleAmount() {
		return saleAmount;
	}

	public void setSaleAmount(double saleAmount) {
		this.saleAmount = saleAmount;
	}

	public int getSkuId() {
		return skuId;
	}

	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

	public int getBaseNum() {
		return baseNum;
	}

	public void setBaseNum(int baseNum) {
		this.baseNum = baseNum;
	}

	public int getSecondNum() {
		return secondNum;
	}

	public void setSecondNum(int secondNum) {
		this.secondNum = secondNum;
	}

	public int getThirdNum() {
		return thirdNum;
	}

	public void setThirdNum(int thirdNum) {
		this.thirdNum = thirdNum;
	}

	public double getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(double basePrice) {
		this.basePrice = basePrice;
	}

	public double getSecondPrice() {
		return secondPrice;
	}

	public void setSecondPrice(double secondPrice) {
		this.secondPrice = secondPrice;
	}

	public double getThirdPrice() {
		return thirdPrice;
	}

	public void setThirdPrice(double thirdPrice) {
		this.thirdPrice = thirdPrice;
	}

	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	/**
	 * Returns the stored text as is; it is null until setSaleStateDesc is called, even if
	 * saleState has been set.
	 */
	public String getSaleStateDesc() {
		return saleStateDesc;
	}

	public void setSaleStateDesc(String saleStateDesc) {
		this.saleStateDesc = saleStateDesc;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getProductNum() {
		return productNum;
	}

	public void setProductNum(int productNum) {
		this.productNum = productNum;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getAfterSaleNum() {
		return afterSaleNum;
	}

	public void setAfterSaleNum(int afterSaleNum) {
		this.afterSaleNum = afterSaleNum;
	}

	public String getImgdefault() {
		return imgdefault;
	}

	public void setImgdefault(String imgdefault) {
		this.imgdefault = imgdefault;
	}

	public List<ComplaintType> getComplainttypeList() {
		return complainttypeList;
	}

	public void setComplainttypeList(List<ComplaintType> complainttypeList) {
		this.complainttypeList = complainttypeList;
	}

	public int getCanReceiveShopAcoupon() {
		return canReceiveShopAcoupon;
	}

	public void setCanReceiveShopAcoupon(int canReceiveShopAcoupon) {
		this.canReceiveShopAcoupon = canReceiveShopAcoupon;
	}

	public int getCanJoinCouponKill() {
		return canJoinCouponKill;
	}

	public void setCanJoinCouponKill(int canJoinCouponKill) {
		this.canJoinCouponKill = canJoinCouponKill;
	}

	public int getCommentTotalNum() {
		return commentTotalNum;
	}

	public void setCommentTotalNum(int commentTotalNum) {
		this.commentTotalNum = commentTotalNum;
	}

	public int getRestDay() {
		return restDay;
	}

	public void setRestDay(int restDay) {
		this.restDay = restDay;
	}

	public int getRestHour() {
		return restHour;
	}

	public void setRestHour(int restHour) {
		this.restHour = restHour;
	}

	public int getRestMinute() {
		return restMinute;
	}

	public void setRestMinute(int restMinute) {
		this.restMinute = restMinute;
	}

	public int getRestSecond() {
		return restSecond;
	}

	public void setRestSecond(int restSecond) {
		this.restSecond = restSecond;
	}

	public int getIsFavorited() {
		return isFavorited;
	}

	public void setIsFavorited(int isFavorited) {
		this.isFavorited = isFavorited;
	}

	public String getShopIndexUrl() {
		return shopIndexUrl;
	}

	public void setShopIndexUrl(String shopIndexUrl) {
		this.shopIndexUrl = shopIndexUrl;
	}

	public String getShopProductListUrl() {
		return shopProductListUrl;
	}

	public void setShopProductListUrl(String shopProductListUrl) {
		this.shopProductListUrl = shopProductListUrl;
	}

	public int getPoolSelf() {
		return poolSelf;
	}

	public void setPoolSelf(int poolSelf) {
		this.poolSelf = poolSelf;
	}

	public double getActivePrice() {
		return activePrice;
	}

	/**
	 * Accepts any double, including negative values, since no range is checked.
	 */
	public void setActivePrice(double activePrice) {
		this.activePrice = activePrice;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getDeliverydate() {
		return deliverydate;
	}

	public void setDeliverydate(String deliverydate) {
		this.deliverydate = deliverydate;
	}
	
	public String getBuySend() {
		return buySend;
	}

	public void setBuySend(String buySend) {
		this.buySend = buySend;
	}

	public int getIsShowShopLink() {
		return isShowShopLink;
	}

	public void setIsShowShopLink(int isShowShopLink) {
		this.isShowShopLink = isShowShopLink;
	}

	public int getIsShowKf() {
		return isShowKf;
	}

	public void setIsShowKf(int isShowKf) {
		this.isShowKf = isShowKf;
	}

	public int getCanAgent() {
		return canAgent;
	}

	public void setCanAgent(int canAgent) {
		this.canAgent = canAgent;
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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTimeDesc() {
		return startTimeDesc;
	}

	public void setStartTimeDesc(String startTimeDesc) {
		this.startTimeDesc = startTimeDesc;
	}

	/**
	 * Returns the separately stored text; it is not built from deliverydate.
	 */
	public String getDeliverydateDesc() {
		return deliverydateDesc;
	}

	public void setDeliverydateDesc(String deliverydateDesc) {
		this.deliverydateDesc = deliverydateDesc;
	}

	public int getIsActivePreview() {
		return isActivePreview;
	}

	public void setIsActivePreview(int isActivePreview) {
		this.isActivePreview = isActivePreview;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public String getPayenddateDesc() {
		return payenddateDesc;
	}

	public void setPayenddateDesc(String payenddateDesc) {
		this.payenddateDesc = payenddateDesc;
	}

	public int getIsplatSelf() {
		return isplatSelf;
	}

	public void setIsplatSelf(int isplatSelf) {
		this.isplatSelf = isplatSelf;
	}

	/**
	 * Returns the raw int; per the field's note 1 is the flagged value, and any other value,
	 * including the default 0, is passed back unchanged.
	 */
	public int getIsUnion() {
		return isUnion;
	}

	public void setIsUnion(int isUnion) {
		this.isUnion = isUnion;
	}
	
}
