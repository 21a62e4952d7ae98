/*
 * Carries the data a member receives after logging in: integer id, role and state codes, plus
 * String fields for identity-card number, image URLs, a refusal reason, a company name and a URL
 * prefix. Each value sits in its own private field behind a get/set pair, and no method checks,
 * converts or combines values, so a getter returns exactly what its setter last received.
 */
package com.ralmerex.model;

//会员登录后返回信息
public class LoginInfo2 {

    /**
     * Int fields start at 0 and String fields at null, so calling a getter before its setter
     * returns those defaults.
     */
    private int memberid;
    private int mrole;
    private String licenceurl;
    private int mbmstate;
    private String idcardfanurl;
    private String idcardno;
    private String idcardzhenurl;
    private String refusereason;
    private String companyname;
    /**
     * urlprefix is stored apart from the URL fields, and nothing in this class joins it to them,
     * so any joining happens in the caller.
     */
    private String urlprefix;

    public int getMbmstate() {
        return mbmstate;
    }

    public void setMbmstate(int mbmstate) {
        this.mbmstate = mbmstate;
    }

    public int getMrole() {
        return mrole;
    }

    public void setMrole(int mrole) {
        this.mrole = mrole;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public String getIdcardno() {
        return idcardno;
    }

    public void setIdcardno(String idcardno) {
        this.idcardno = idcardno;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getRefusereason() {
        return refusereason;
    }

    public void setRefusereason(String refusereason) {
        this.refusereason = refusereason;
    }

    public String getIdcardzhenurl() {
        return idcardzhenurl;
    }

    public void setIdcardzhenurl(String idcardzhenurl) {
        this.idcardzhenurl = idcardzhenurl;
    }

    public String getIdcardfanurl() {
        return idcardfanurl;
    }

    public void setIdcardfanurl(String idcardfanurl) {
        this.idcardfanurl = idcardfanurl;
    }

    public String getLicenceurl() {
        return licenceurl;
    }

    public void setLicenceurl(String licenceurl) {
        this.licenceurl = licenceurl;
    }

    public String getUrlprefix() {
        return urlprefix;
    }

    public void setUrlprefix(String urlprefix) {
        this.urlprefix = urlprefix;
    }
}
