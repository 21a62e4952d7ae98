/*
 * Holds redpackid, activename and amountArrange with plain accessors; amountArrange stays a
 * String, so no numeric range is parsed or checked here.
 */
package com.ralmerex.model;

public class SignIn {

    private int redpackid;
    private String activename;
    private String amountArrange;

    public int getRedpackid() {
        return redpackid;
    }

    public void setRedpackid(int redpackid) {
        this.redpackid = redpackid;
    }

    public String getActivename() {
        return activename;
    }

    public void setActivename(String activename) {
        this.activename = activename;
    }

    public String getAmountArrange() {
        return amountArrange;
    }

    public void setAmountArrange(String amountArrange) {
        this.amountArrange = amountArrange;
    }
}
