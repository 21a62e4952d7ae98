/*
 * Holds the result of a login as plain strings: the access and refresh tokens with their type, the
 * success flag and message, and the member's profile, shop, level, fee rate, role, verification
 * state and company data with document image urls. Every field is a String, including flags, ids
 * and rates, so callers compare or parse them themselves and an unset value is null. Token and
 * identity fields sit in the same object as display data, so anything that logs or stores an
 * instance writes them out as they stand.
 */
package com.ralmerex.model;

public class LoginInfo {

    //本平台生成的access_token
    private String access_token;
    //access_token类型
    private String token_type;
    //本平台生成的refresh_token
    private String refresh_token;
    //用户真实姓名
    private String realName;
    //微店名称
    private String vshopName;
    //用户绑定手机号码
    private String mobile;
    //级别id
    private String lev_id;
    //级别名称
    private String lev_name;
    /**
     * String kept as received with no label; nothing here reads its value.
     */
    private String clayer;
    //提现手续费率
    private String feerate;
    //是否允许开通药店合伙人
    private String allow_park;
    //是否允许开通超市合伙人
    private String allow_store;
    /**
     * Kept as a String although it reads as a flag, so compare it with equals, not ==.
     */
    private String is_mustcode;
    /**
     * String flag like is_mustcode; null until set.
     */
    private String is_sm;
    //登录结果
    private String success;
    //登录提示信息
    private String message;
    //用户认证
    private String mbmState;
    //用户ID
    private String memberId;
    //用户身份
    private String mRole;
    //公司名称
    private String companyName;
    //身份证号
    private String idcardNo;
    //身份证正面照
    private String idcardZhenurl;
    //身份证反面照
    private String idcardFanurl;
    //营业执照
    private String licenceUrl;
    //失败原因
    private String refuseReason;
    //公司所在地
    private String companyRegionid;
    //公司地址
    private String companyAddress;
    //公司所在地描述
    private String companyRegionsDesc;
    //图片前缀
    private String urlPreFix;
    /**
     * String id, unlike the int ids in other models, so compare it with equals.
     */
    private String parentId;
    //用户名
    private String memberName;
    /**
     * Separate from lev_id and lev_name; the three are set independently and nothing here keeps
     * them consistent.
     */
    private String level;
    //店铺名称
    private String shopName;
    //是否是合伙人
    private String ispartner;
    //是否员工
    private String staffid;

    /**
     * Returns the token exactly as stored; nothing here checks expiry or emptiness.
     */
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    /**
     * Returned as stored; no refresh logic lives in this class.
     */
    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getVshopName() {
        return vshopName;
    }

    public void setVshopName(String vshopName) {
        this.vshopName = vshopName;
    }

    public String getLev_id() {
        return lev_id;
    }

    public void setLev_id(String lev_id) {
        this.lev_id = lev_id;
    }

    public String getLev_name() {
        return lev_name;
    }

    public void setLev_name(String lev_name) {
        this.lev_name = lev_name;
    }

    public String getClayer() {
        return clayer;
    }

    public void setClayer(String clayer) {
        this.clayer = clayer;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Rate kept as text; Double.parseDouble on it throws for null or non-numeric text, so callers
     * must guard the conversion.
     */
    public String getFeerate() {
        return feerate;
    }

    public void setFeerate(String feerate) {
        this.feerate = feerate;
    }

    public String getAllow_park() {
        return allow_park;
    }

    public void setAllow_park(String allow_park) {
        this.allow_park = allow_park;
    }

    public String getAllow_store() {
        return allow_store;
    }

    public void setAllow_store(String allow_store) {
        this.allow_store = allow_store;
    }

    public String getIs_mustcode() {
        return is_mustcode;
    }

    public void setIs_mustcode(String is_mustcode) {
        this.is_mustcode = is_mustcode;
    }

    public String getIs_sm() {
        return is_sm;
    }

    public void setIs_sm(String is_sm) {
        this.is_sm = is_sm;
    }

    /**
     * Login outcome as a string, not a boolean; compare with equals, since == on strings compares
     * references.
     */
    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Verification state kept as a raw string; its values are not checked here.
     */
    public String getMbmState() {
        return mbmState;
    }

    public void setMbmState(String mbmState) {
        this.mbmState = mbmState;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }



    /**
     * Named getmRole to match the field mRole; a bean introspector derives the property mRole from
     * it, whereas getMRole would yield MRole.
     */
    public String getmRole() {
        return mRole;
    }

    public void setmRole(String mRole) {
        this.mRole = mRole;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Identity number held in plain text beside the rest of the login data.
     */
    public String getIdcardNo() {
        return idcardNo;
    }

    public void setIdcardNo(String idcardNo) {
        this.idcardNo = idcardNo;
    }

    public String getIdcardZhenurl() {
        return idcardZhenurl;
    }

    public void setIdcardZhenurl(String idcardZhenurl) {
        this.idcardZhenurl = idcardZhenurl;
    }

    public String getIdcardFanurl() {
        return idcardFanurl;
    }

    public void setIdcardFanurl(String idcardFanurl) {
        this.idcardFanurl = idcardFanurl;
    }

    public String getLicenceUrl() {
        return licenceUrl;
    }

    public void setLicenceUrl(String licenceUrl) {
        this.licenceUrl = licenceUrl;
    }

    /**
     * Reason text as received; null until set, even when mbmState is set.
     */
    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public String getCompanyRegionid() {
        return companyRegionid;
    }

    public void setCompanyRegionid(String companyRegionid) {
        this.companyRegionid = companyRegionid;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyRegionsDesc() {
        return companyRegionsDesc;
    }

    public void setCompanyRegionsDesc(String companyRegionsDesc) {
        this.companyRegionsDesc = companyRegionsDesc;
    }

    /**
     * Image prefix stored on its own; no getter here prepends it to idcardZhenurl, idcardFanurl or
     * licenceUrl.
     */
    public String getUrlPreFix() {
        return urlPreFix;
    }

    public void setUrlPreFix(String urlPreFix) {
        this.urlPreFix = urlPreFix;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * String flag, null until set, so check for null before comparing.
     */
    public String getIspartner() {
        return ispartner;
    }

    public void setIspartner(String ispartner) {
        this.ispartner = ispartner;
    }

    /**
     * String value, null until set; compare it with equals like the other flags.
     */
    public String getStaffid() {
        return staffid;
    }

    public void setStaffid(String staffid) {
        this.staffid = staffid;
    }
}
