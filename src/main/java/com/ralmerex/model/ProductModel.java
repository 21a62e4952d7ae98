/*
 * Holds one product record as plain fields with getters and setters, and lets Android move it
 * between components as a Parcel. writeToParcel flattens all 22 fields in a fixed sequence, and
 * CREATOR.createFromParcel builds a new object by reading them back in that same sequence through
 * the setters. The Parcel carries no field names, so the two sequences are the only contract
 * between writer and reader, and each read takes whatever bytes the matching write put there.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductModel implements Parcelable {

    private int product_id;
    private String product_sn;
    private String product_name;
    private int goods_id;
    private String goods_name;
    private int goods_type;
    private String ctitle;
    private String barcode;
    /**
     * The four price fields, cost_price, lfprice, mktprice and saleprice, are independent doubles;
     * nothing in this class derives one from another or checks how they compare.
     */
    private double cost_price;
    private double lfprice;
    private double mktprice;
    private double saleprice;
    private int pack_id;
    private String unit;
    private double weight;
    private int store_area;
    private String store_place;
    private String pdt_desc;
    private int supplier_id;
    private String img_default;
    private int activityNums;
    private int pcate_id;

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getProduct_sn() {
        return product_sn;
    }

    public void setProduct_sn(String product_sn) {
        this.product_sn = product_sn;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(int goods_type) {
        this.goods_type = goods_type;
    }

    public String getCtitle() {
        return ctitle;
    }

    public void setCtitle(String ctitle) {
        this.ctitle = ctitle;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public double getCost_price() {
        return cost_price;
    }

    public void setCost_price(double cost_price) {
        this.cost_price = cost_price;
    }

    public double getLfprice() {
        return lfprice;
    }

    public void setLfprice(double lfprice) {
        this.lfprice = lfprice;
    }

    public double getMktprice() {
        return mktprice;
    }

    public void setMktprice(double mktprice) {
        this.mktprice = mktprice;
    }

    public int getPack_id() {
        return pack_id;
    }

    public void setPack_id(int pack_id) {
        this.pack_id = pack_id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getStore_area() {
        return store_area;
    }

    public void setStore_area(int store_area) {
        this.store_area = store_area;
    }

    public String getStore_place() {
        return store_place;
    }

    public void setStore_place(String store_place) {
        this.store_place = store_place;
    }

    public String getPdt_desc() {
        return pdt_desc;
    }

    public void setPdt_desc(String pdt_desc) {
        this.pdt_desc = pdt_desc;
    }

    public int getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }

    public double getSaleprice() {
        return saleprice;
    }

    public void setSaleprice(double saleprice) {
        this.saleprice = saleprice;
    }

    public String getImg_default() {
        return img_default;
    }

    public void setImg_default(String img_default) {
        this.img_default = img_default;
    }

    public int getActivityNums() {
        return activityNums;
    }

    public void setActivityNums(int activityNums) {
        this.activityNums = activityNums;
    }

    public int getPcate_id() {
        return pcate_id;
    }

    public void setPcate_id(int pcate_id) {
        this.pcate_id = pcate_id;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened form holds no special contents such as file
        // descriptors, which fits because only ints, doubles and strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror createFromParcel exactly. Inserting, removing or swapping one
        // write without the matching read shifts every later field: for example, writing barcode
        // before ctitle would leave the rebuilt object's ctitle holding the barcode text, and
        // swapping an int with a double would misread that value and everything after it.
        dest.writeInt(this.product_id);
        // A null String is written as a null marker, so readString later returns null for it
        // rather than an empty string.
        dest.writeString(this.product_sn);
        dest.writeString(this.product_name);
        dest.writeInt(this.goods_id);
        dest.writeString(this.goods_name);
        dest.writeInt(this.goods_type);
        dest.writeString(this.ctitle);
        dest.writeString(this.barcode);
        dest.writeDouble(this.cost_price);
        dest.writeDouble(this.lfprice);
        dest.writeDouble(this.mktprice);
        dest.writeDouble(this.saleprice);
        dest.writeInt(this.pack_id);
        dest.writeString(this.unit);
        dest.writeDouble(this.weight);
        dest.writeInt(this.store_area);
        dest.writeString(this.store_place);
        dest.writeString(this.pdt_desc);
        dest.writeInt(this.supplier_id);
        dest.writeString(this.img_default);
        dest.writeInt(this.activityNums);
        dest.writeInt(this.pcate_id);
    }

    /**
     * createFromParcel needs this constructor to build an empty instance before filling it; until
     * set, every int and double is 0 and every String is null.
     */
    public ProductModel() {
    }

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            // The reads follow the writes in writeToParcel one for one, using setters rather than
            // direct field access, so a new field has to be added at the same position in both
            // methods.
            ProductModel productsBean = new ProductModel();
            productsBean.setProduct_id(source.readInt());
            productsBean.setProduct_sn(source.readString());
            productsBean.setProduct_name(source.readString());
            productsBean.setGoods_id(source.readInt());
            productsBean.setGoods_name(source.readString());
            productsBean.setGoods_type(source.readInt());
            productsBean.setCtitle(source.readString());
            productsBean.setBarcode(source.readString());
            productsBean.setCost_price(source.readDouble());
            productsBean.setLfprice(source.readDouble());
            productsBean.setMktprice(source.readDouble());
            productsBean.setSaleprice(source.readDouble());
            productsBean.setPack_id(source.readInt());
            productsBean.setUnit(source.readString());
            productsBean.setWeight(source.readDouble());
            productsBean.setStore_area(source.readInt());
            productsBean.setStore_place(source.readString());
            productsBean.setPdt_desc(source.readString());
            productsBean.setSupplier_id(source.readInt());
            productsBean.setImg_default(source.readString());
            productsBean.setActivityNums(source.readInt());
            productsBean.setPcate_id(source.readInt());
            return productsBean;
        }

        @Override
        public ProductModel[] newArray(int size) {
            // This only allocates the array; each slot starts as null until the caller fills it.
            return new ProductModel[size];
        }
    };
}
