/*
 * Holds one delivery company entry: a numeric id, a code, a display name, a sort position, a
 * website and a disabled marker. The field names keep the snake_case form given in the field
 * comment, and each accessor returns exactly what was set.
 */
package com.ralmerex.model;

public class Ship {
    /**
     * "delycorp_id": "物流公司编号",
     * "delycorp_code": "物流公司代码",
     * "delycorp_name": "物流公司名称",
     * "sort_order": 排序,
     * "website": "物流官网",
     * "is_disabled": 是否禁用
     */
    private int delycorp_id;
    private String delycorp_code;
    private String delycorp_name;
    /**
     * sort_order is only stored here; no sorting happens in this class.
     */
    private int sort_order;
    private String website;
    /**
     * is_disabled is an int, not a boolean, so callers test it as a number; this class attaches no
     * meaning to any particular value.
     */
    private int is_disabled;

    public int getDelycorp_id() {
        return delycorp_id;
    }

    public void setDelycorp_id(int delycorp_id) {
        this.delycorp_id = delycorp_id;
    }

    public String getDelycorp_code() {
        return delycorp_code;
    }

    public void setDelycorp_code(String delycorp_code) {
        this.delycorp_code = delycorp_code;
    }

    public String getDelycorp_name() {
        return delycorp_name;
    }

    public void setDelycorp_name(String delycorp_name) {
        this.delycorp_name = delycorp_name;
    }

    public int getSort_order() {
        return sort_order;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getIs_disabled() {
        return is_disabled;
    }

    public void setIs_disabled(int is_disabled) {
        this.is_disabled = is_disabled;
    }
}
