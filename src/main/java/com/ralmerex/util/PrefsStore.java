/*
 * Persists user session values, profile strings, a shipping address and a bank card as key–value
 * pairs in one private SharedPreferences file, through static helpers that need no instance. Every
 * method reopens that file through getContext(), and every write commits synchronously, so each
 * call is a full round trip and two separate setters mean two separate disk writes. The generic
 * save/load methods take any key, while the named getters and setters fix the key to a constant.
 * Both styles land in the same file, so they can read each other's values. The address and bank
 * helpers spread one object over several keys, use a zero id to mean nothing is stored, and have
 * clear methods that remove those keys again.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmerex.model.Address;
import com.ralmerex.model.Bank;
import com.example.online.MyApplication;

/**
 * SharedPreferences存取
 *
 */
public class PrefsStore {
    /**
     * Name of the single preferences file every method here reads and writes; changing it makes
     * all previously stored values unreachable rather than moving them.
     */
    private static final String PREFS_NAME = "CZY";
    /**
     * These strings are the literal entry names in the file, so generic calls with the same text
     * hit the same entry; for example saveString("access_token", t) does the same thing as
     * setAccessToken(t).
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * Identity values are stored as strings, so their getters return "" rather than null when
     * nothing was saved, and a stored empty string looks the same as an absent one.
     */
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PARENT_ID = "parentId";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_MEMBER_ID = "memberId";
    private static final String KEY_MEMBER_NAME = "memberName";

    /**
     * The login and update-remind flags are booleans whose getters default to false, so a fresh
     * install reads as logged out.
     */
    private static final String KEY_LOGIN = "login";
    private static final String KEY_REAL_NAME = "realName";
    private static final String KEY_SHOP_NAME = "shopName";

    /**
     * KEY_REGION holds a plain string, stored apart from the int "regionid" entry that saveAddress
     * writes.
     */
    private static final String KEY_REGION = "region";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_UPDATE_REMIND = "update_remind";

    /**
     * Source of the Context for every preferences access; all methods depend on
     * MyApplication.getInstance() returning a usable instance at call time.
     */
    public static Context getContext(){
        return MyApplication.getInstance();
    }
    /**
     * 保存 int 值
     *
     * @param key   键
     * @param value 值
     */
    public static void saveInt(String key, int value) {
        // MODE_PRIVATE limits the file to this app, and every method uses the same name and mode,
        // so all of them share one file.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit() writes to storage before returning and blocks the calling thread; its boolean
        // result is ignored, so a failed write goes unnoticed here.
        editor.commit();
    }

    /**
     * 获得int 值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public static int loadInt(String key, int defaultValue) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default is returned only when the key is absent; if the key holds a value of another
        // type, such as a string from saveString, getInt throws ClassCastException.
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * 保存 String 值
     *
     * @param key   键
     * @param value 值
     */
    public static void saveString(String key, String value) {
        // Under the SharedPreferences contract, putting a null string is the same as removing the
        // key, so saveString(key, null) followed by loadString(key) yields "".
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获得 String 值
     *
     * @param key 键
     * @return 值
     */
    public static String loadString(String key) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Unlike loadInt and loadBoolean there is no caller-supplied default: a missing key always
        // yields "".
        return sharedPreferences.getString(key, "");
    }

    /**
     * 保存 Boolean 值
     *
     * @param key   键
     * @param value 值
     */
    public static void saveBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获得Boolean值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public static boolean loadBoolean(String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * The token, id and name accessors below share one pattern: a fixed key, a synchronous commit
     * on write and a "" default on read.
     */
    public static void setAccessToken(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ACCESS_TOKEN, value);
        editor.commit();
    }

    /**
     * Returns "" when no token has been stored or after clearAll, so callers must test for
     * emptiness, not null.
     */
    public static String getAccessToken() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_ACCESS_TOKEN, "");
    }

    public static void setRefreshToken(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_REFRESH_TOKEN, value);
        editor.commit();
    }

    public static String getRefreshToken() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_REFRESH_TOKEN, "");
    }

    public static void setUserId(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_USER_ID, value);
        editor.commit();
    }

    public static String getUserId() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USER_ID, "");
    }

    public static void setParentId(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PARENT_ID, value);
        editor.commit();
    }

    public static String getParentId() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PARENT_ID, "");
    }

    public static void setLevel(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LEVEL, value);
        editor.commit();
    }

    public static String getLevel() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_LEVEL, "");
    }

    public static void setMemberId(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_MEMBER_ID, value);
        editor.commit();
    }

    public static String getMemberId() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_MEMBER_ID, "");
    }

    public static void setMemberName(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_MEMBER_NAME, value);
        editor.commit();
    }

    public static String getMemberName() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_MEMBER_NAME, "");
    }

    public static void setLogin(boolean value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_LOGIN, value);
        editor.commit();
    }

    /**
     * The primitive from getBoolean is autoboxed, so the returned Boolean is never null.
     */
    public static Boolean getLogin() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_LOGIN, false);
    }

    /**
     * "realName" differs in case from the "realname" key that clearBank removes, so clearBank
     * leaves this value in place.
     */
    public static void setRealName(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_REAL_NAME, value);
        editor.commit();
    }

    public static String getRealName() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_REAL_NAME, "");
    }

    public static void setShopName(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SHOP_NAME, value);
        editor.commit();
    }

    public static String getShopName() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SHOP_NAME, "");
    }
    /**
     * Removes one entry of any type; removing an absent key changes nothing but still commits.
     */
    public static void removeKey(String key){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }
    /**
     * Removes exactly the ten keys saveAddress writes, in one commit; afterwards "shipaddressId"
     * reads as 0, so getAddress returns null.
     */
    public static void clearAddress(){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("shipaddressId");
        editor.remove("regionid");
        editor.remove("provinceName");
        editor.remove("cityName");
        editor.remove("regionName");
        editor.remove("shipName");
        editor.remove("address");
        editor.remove("shipMobile");
        editor.remove("zipcode");
        editor.remove("isDefault");
        editor.commit();
    }
    /**
     * Writes all ten fields in one commit. The ids and isDefault go in as ints and the rest as
     * strings, and getAddress reads each back with the same type.
     */
    public static void saveAddress(Address address){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("shipaddressId", address.getShipaddressId());
        editor.putString("shipName", address.getShipName());
        editor.putString("provinceName",address.getProvinceName());
        editor.putString("cityName", address.getCityName());
        editor.putString("regionName", address.getRegionName());
        editor.putString("address", address.getAddress());
        editor.putString("zipcode", address.getZipcode());
        // Stored under "shipMobile", not "mobile", so it stays separate from the account number
        // held under KEY_MOBILE.
        editor.putString("shipMobile", address.getMobile());
        editor.putInt("isDefault",address.getIsDefault());
        editor.putInt("regionid",address.getRegionId());
        editor.commit();
    }
    public static Address getAddress(){
        Address address=new Address();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An id of 0 means there is no address: nothing was saved, clearAddress ran, or an Address
        // with id 0 was saved. In each case null is returned and the Address built above is
        // discarded.
        if(sharedPreferences.getInt("shipaddressId", 0)==0) return null;
        address.setShipaddressId(sharedPreferences.getInt("shipaddressId", 0));
        address.setShipName(sharedPreferences.getString("shipName", ""));
        address.setProvinceName(sharedPreferences.getString("provinceName",""));
        address.setCityName(sharedPreferences.getString("cityName", ""));
        // Missing strings come back as "" and missing ints as 0. If only some keys exist, for
        // example set through raw saveString calls, the result is an Address with blank fields
        // rather than nulls.
        address.setAddress(sharedPreferences.getString("address", ""));
        address.setRegionName(sharedPreferences.getString("regionName", ""));
        address.setZipcode(sharedPreferences.getString("zipcode", ""));
        address.setMobile(sharedPreferences.getString("shipMobile", ""));
        address.setIsDefault(sharedPreferences.getInt("isDefault", 0));
        address.setRegionId(sharedPreferences.getInt("regionid",0));
        return address;
    }
    public static void setRegion(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_REGION, value);
        editor.commit();
    }

    public static String getRegion() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_REGION, "");
    }
    /**
     * Removes the four keys saveBank writes, plus "user_id", "bank_deposit", "realname" and
     * "create_time", which saveBank does not write; account keys such as userId and realName stay
     * untouched.
     */
    public static void clearBank(){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("bankId");
        editor.remove("user_id");
        editor.remove("bankName");
        editor.remove("bankAccount");
        editor.remove("bank_deposit");
        editor.remove("realname");
        editor.remove("is_default");
        editor.remove("create_time");
        editor.commit();
    }
    /**
     * Only the id, name, account and is_default are persisted, so a Bank read back by getBank
     * carries just those four values.
     */
    public static void saveBank(Bank bank){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("bankId", bank.getBankId());
        editor.putString("bankName", bank.getBankName());
        editor.putString("bankAccount",bank.getBankAccount());
        editor.putInt("is_default",bank.getIsDefault());
        editor.commit();
    }
    public static Bank getBank(){
        Bank bank=new Bank();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Same rule as getAddress: a bankId of 0, including after clearBank or clearAll, gives
        // null.
        if(sharedPreferences.getInt("bankId", 0)==0) return null;
        bank.setBankId(sharedPreferences.getInt("bankId", 0));
        bank.setBankName(sharedPreferences.getString("bankName", ""));
        bank.setBankAccount(sharedPreferences.getString("bankAccount",""));
        bank.setIsDefault(sharedPreferences.getInt("is_default", 0));
        return bank;
    }
    public static void setMobile(String value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_MOBILE, value);
        editor.commit();
    }

    public static String getMobile() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_MOBILE, "");
    }
    public static void setUpdateRemind(boolean value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_UPDATE_REMIND, value);
        editor.commit();
    }
    /**
     * Defaults to false, so the remind flag reads as off until setUpdateRemind(true) is called.
     */
    public static Boolean getUpdateRemind() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_UPDATE_REMIND, false);
    }
    /**
     * Wipes every entry in the file in one commit, including anything written through the generic
     * save methods. Afterwards string getters give "", boolean getters false, and getAddress and
     * getBank null.
     */
    public static void clearAll(){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

}
