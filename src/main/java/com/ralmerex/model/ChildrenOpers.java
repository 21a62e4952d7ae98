/*
 * Holds two Category lists, banner and webview, for an operations module; because the class is
 * Serializable, Java serialization of an instance succeeds only if both lists and their Category
 * elements can be serialized too.
 */
package com.ralmerex.model;

import java.io.Serializable;
import java.util.List;

/**
 * 童颜运营模块
 */
public class ChildrenOpers implements Serializable{

    private List<Category> banner;
    private List<Category> webview;

    public List<Category> getBanner() {
        return banner;
    }

    public void setBanner(List<Category> banner) {
        this.banner = banner;
    }

    public List<Category> getWebview() {
        return webview;
    }

    public void setWebview(List<Category> webview) {
        this.webview = webview;
    }

    @Override
    public String toString() {
        return "ChildrenOpers{" +
                "banner=" + banner +
                ", webview=" + webview +
                '}';
    }
}
