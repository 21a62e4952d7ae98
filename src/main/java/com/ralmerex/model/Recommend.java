/*
 * Gathers the sections of a recommendation page into one object: banner and article lists, several
 * promotion blocks typed as AgroupBuy or Aseckill, shop data, a recommended product list, and more
 * grid and clearance sections. Each section is its own field with a plain getter and setter. Any
 * field that was never set returns null, so callers check each section separately.
 */
package com.ralmerex.model;

import java.util.List;

public class Recommend {

    private List<Banner> bannerList;
    private List<ArticleInfo> articleList;
    /**
     * Each promotion block is its own field, so one missing block leaves the others untouched.
     */
    private AgroupBuy<ActivityProduct> asuperBuy;
    /**
     * acouponSeckill is the only block parameterised with Coupon; the other typed AgroupBuy fields
     * hold ActivityProduct or Product.
     */
    private AgroupBuy<Coupon> acouponSeckill;
    private AgroupBuy<ActivityProduct> apresale;
    /**
     * agroupBuy uses the raw AgroupBuy type, unlike its siblings, so the compiler tracks no
     * element type for it.
     */
    private AgroupBuy agroupBuy;

    private ShopData shop;
    /**
     * Named self but typed AgroupBuy; it holds product data and does not refer to this
     * Recommend object.
     */
    private AgroupBuy<ActivityProduct> self;

    private List<Product> recommendProductList;/*推荐商品*/

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public List<ArticleInfo> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleInfo> articleList) {
        this.articleList = articleList;
    }

    public AgroupBuy<ActivityProduct> getAsuperBuy() {
        return asuperBuy;
    }

    public void setAsuperBuy(AgroupBuy<ActivityProduct> asuperBuy) {
        this.asuperBuy = asuperBuy;
    }

    public AgroupBuy<Coupon> getAcouponSeckill() {
        return acouponSeckill;
    }

    public void setAcouponSeckill(AgroupBuy<Coupon> acouponSeckill) {
        this.acouponSeckill = acouponSeckill;
    }

    public AgroupBuy<ActivityProduct> getApresale() {
        return apresale;
    }

    public void setApresale(AgroupBuy<ActivityProduct> apresale) {
        this.apresale = apresale;
    }

    public AgroupBuy getAgroupBuy() {
        return agroupBuy;
    }

    public void setAgroupBuy(AgroupBuy agroupBuy) {
        this.agroupBuy = agroupBuy;
    }

    public ShopData getShop() {
        return shop;
    }

    public void setShop(ShopData shop) {
        this.shop = shop;
    }

    public AgroupBuy<ActivityProduct> getSelf() {
        return self;
    }

    public void setSelf(AgroupBuy<ActivityProduct> self) {
        this.self = self;
    }

    /**
     * recommendProductList and aclearproducts are both List<Product>, but they are set
     * independently and nothing here copies between them.
     */
    public List<Product> getRecommendProductList() {
        return recommendProductList;
    }

    public void setRecommendProductList(List<Product> recommendProductList) {
        this.recommendProductList = recommendProductList;
    }

    /*上面四宫格*/
    private List<Product> aclearproducts;
    /*清仓底下自定义栏数据*/
    private AgroupBuy<Product> aclear;
    /*限时购*/
    private Aseckill atimedbuy;
    /*秒杀*/
    private Aseckill aseckill;
    /*下面区域图*/
    private List<Banner> nineSquaredList;

    /**
     * aclearproducts is a list of Product, while aclear is a single AgroupBuy block. The names are
     * close but the shapes differ.
     */
    public List<Product> getAclearproducts() {
        return aclearproducts;
    }

    public void setAclearproducts(List<Product> aclearproducts) {
        this.aclearproducts = aclearproducts;
    }

    public AgroupBuy<Product> getAclear() {
        return aclear;
    }

    public void setAclear(AgroupBuy<Product> aclear) {
        this.aclear = aclear;
    }

    /**
     * atimedbuy and aseckill share the Aseckill type but are separate fields, so setting one
     * leaves the other unchanged.
     */
    public Aseckill getAtimedbuy() {
        return atimedbuy;
    }

    public void setAtimedbuy(Aseckill atimedbuy) {
        this.atimedbuy = atimedbuy;
    }

    public Aseckill getAseckill() {
        return aseckill;
    }

    public void setAseckill(Aseckill aseckill) {
        this.aseckill = aseckill;
    }

    /**
     * nineSquaredList uses the same Banner element type as bannerList but is kept as a list of its
     * own.
     */
    public List<Banner> getNineSquaredList() {
        return nineSquaredList;
    }

    public void setNineSquaredList(List<Banner> nineSquaredList) {
        this.nineSquaredList = nineSquaredList;
    }

}
