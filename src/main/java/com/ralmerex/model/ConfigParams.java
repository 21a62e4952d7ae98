/*
 * Carries base configuration values, such as the bead category id, default shipping cost,
 * prepayment day limits and ratio, COD cost ratio and rebate. All are held as text through plain
 * getters and setters, with no parsing or validation.
 */
package com.ralmerex.model;

/**
 * 基础配置
 */
public class ConfigParams {
    /**
     * Every field, numeric ones included, is a String. Callers parse the values themselves and
     * must handle null when a value was never set, as well as text that is not a number.
     */
    private String 	beadscateid;// '珠子类目标题Id',
    private String 	defaultshippingcost;// '默认运费',
    private String 	prepayminday;// '提前最小天数',
    private String 	prepaymaxday;// '提前最大天数',
    private String 	prepayscale;// '预付款比例',
    private String 	codcostscale;// 'COD收取运费的商品总额百分比;取值范围0到1，1为100%;0为不收取COD运费',
    /**
     * Per its note the value is out of 100, so "15" means 15 percent once parsed.
     */
    private String 	rebate;// '关联已返百分比,分母100',



    public String getBeadscateid() {
        return beadscateid;
    }

    public void setBeadscateid(String beadscateid) {
        this.beadscateid = beadscateid;
    }

    public String getDefaultshippingcost() {
        return defaultshippingcost;
    }

    public void setDefaultshippingcost(String defaultshippingcost) {
        this.defaultshippingcost = defaultshippingcost;
    }

    public String getPrepayminday() {
        return prepayminday;
    }

    public void setPrepayminday(String prepayminday) {
        this.prepayminday = prepayminday;
    }

    public String getPrepaymaxday() {
        return prepaymaxday;
    }

    public void setPrepaymaxday(String prepaymaxday) {
        this.prepaymaxday = prepaymaxday;
    }

    public String getPrepayscale() {
        return prepayscale;
    }

    public void setPrepayscale(String prepayscale) {
        this.prepayscale = prepayscale;
    }

    public String getCodcostscale() {
        return codcostscale;
    }

    public void setCodcostscale(String codcostscale) {
        this.codcostscale = codcostscale;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }
}
