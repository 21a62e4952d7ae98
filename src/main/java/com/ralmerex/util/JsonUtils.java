/*
 * Turns server JSON text, or values already parsed into generic maps and lists, into the app's
 * model objects and login data, and answers login error replies with toasts or by opening
 * AuthenticationActivity. Most members share one pattern: a fresh Gson reads the input against a
 * List type captured by a TypeToken, and any exception becomes a null result. The parse methods
 * take JSON text, while the convert methods first pass their input through toJson so that Gson can
 * read it back as the target type. The login helpers use org.json instead and read named keys one
 * at a time. No state is kept between calls.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralmerex.model.ActivityLimitTime;
import com.ralmerex.model.Address;
import com.ralmerex.model.Advertisement1;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.model.Attr;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.Bank;
import com.ralmerex.model.Banner;
import com.ralmerex.model.BuyCoupon;
import com.ralmerex.model.Cart;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.model.Collection;
import com.ralmerex.model.Commission;
import com.ralmerex.model.Complaint;
import com.ralmerex.model.ConfigParams;
import com.ralmerex.model.Coupon;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.Custom;
import com.ralmerex.model.Department;
import com.ralmerex.model.Distro;
import com.ralmerex.model.Employee;
import com.ralmerex.model.EmployeeAchivement;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.model.FlashSale;
import com.ralmerex.model.InviteCode;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.LoginInfo2;
import com.ralmerex.model.MessageEntity;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.model.OrderTip;
import com.ralmerex.model.PricePackages;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductComment2;
import com.ralmerex.model.ProfitsOrder;
import com.ralmerex.model.PromotionUser;
import com.ralmerex.model.Region;
import com.ralmerex.model.Ship;
import com.ralmerex.model.Shop;
import com.ralmerex.model.Starlev;
import com.ralmerex.model.Store;
import com.ralmerex.model.Subscribe;
import com.ralmerex.model.WaitNum;
import com.ralmerex.model.Xspace;
import com.example.online.AuthenticationActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Every public method is static synchronized, so all of them lock the JsonUtils class object, and
 * calls from different threads run one at a time even when they handle unrelated types.
 */
public class JsonUtils {

	/**
	 * getString throws JSONException when "content" is absent, so a reply without it yields null
	 * rather than an ArticleInfo with empty content.
	 */
	public synchronized static ArticleInfo parseArticleInfo(String json) {
		ArticleInfo info = new ArticleInfo();
		try {
			JSONObject obj = new JSONObject(json);
			info.setContent(obj.getString("content"));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Keys are read in order and each missing one throws, but fields set before the failure stay
	 * on the returned object. For example, if "idcardNo" is missing, the tokens, mobile, success,
	 * message and memberId are filled and the rest keep their defaults. Unlike the other parsers,
	 * this one never returns null on failure: it calls PrefsStore.clearAll, shows a parse-error
	 * toast and still returns info.
	 */
	public synchronized static LoginInfo parseLoginInfo(String json) {
		LoginInfo info = new LoginInfo();
		try {
			JSONObject obj = new JSONObject(json);
			info.setAccess_token(obj.getString("access_token"));
			info.setRefresh_token(obj.getString("refresh_token"));
			
			info.setMobile(obj.getString("mobile"));
			info.setSuccess(obj.getString("success"));
			info.setMessage(obj.getString("message"));
			
			info.setMemberId(obj.getString("memberId"));
			info.setIdcardNo(obj.getString("idcardNo"));
			
			info.setCompanyName(obj.getString("companyName"));
			info.setCompanyRegionid(obj.getString("companyRegionid"));
			info.setCompanyAddress(obj.getString("companyAddress"));
			info.setCompanyRegionsDesc(obj.getString("companyRegionsDesc"));
			info.setRefuseReason(obj.getString("refuseReason"));
			info.setUrlPreFix(obj.getString("urlPreFix"));
			info.setIdcardZhenurl(obj.getString("idcardZhenurl"));
			
			info.setIdcardFanurl(obj.getString("idcardFanurl"));
			info.setLicenceUrl(obj.getString("licenceUrl"));
			info.setParentId(obj.getString("parentId"));
		} catch (Exception e) {
			e.printStackTrace();
			PrefsStore.clearAll();
			AppUtils.showToast("数据解析异常~");
		}
		return info;
	}
	
	/**
	 * Only access_token, refresh_token and success are read and other keys are ignored. If any of
	 * the three is missing, the result is null and no toast is shown.
	 */
	public synchronized static LoginInfo parseLoginInfoSimple(String json) {
		LoginInfo info = new LoginInfo();
		try {
			JSONObject obj = new JSONObject(json);
			info.setAccess_token(obj.getString("access_token"));
			info.setRefresh_token(obj.getString("refresh_token"));
			
			info.setSuccess(obj.getString("success"));
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
	
	public synchronized static List<ConfigParams> parseConfigParams(String json) {
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic List<ConfigParams> type at
			// runtime. With a raw List type, Gson would fill the list with generic maps instead of
			// ConfigParams objects.
			Type type = new TypeToken<List<ConfigParams>>(){}.getType();
			// Null or empty text gives null and "[]" gives an empty list. A JSON object where an
			// array is expected makes Gson throw, and the catch turns that into null.
			List<ConfigParams> configParams = gson.fromJson(json, type);
			return configParams;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * The "error" value is read as text and parsed again as an object whose "message" is shown. A
	 * missing "error" key, error text that is not an object, or an object without "message" all
	 * throw and end in the generic login-failure toast.
	 */
	public synchronized static void showLoginError (String json) {
		try {
			JSONObject object = new JSONObject(json);
			String errorJson = object.getString("error");
			// An empty "error" value skips the second parse and shows the fixed failure text.
			if (!TextUtils.isEmpty(errorJson)) {
				JSONObject error = new JSONObject(errorJson);
				AppUtils.showToast(error.getString("message"));
			} else {
				AppUtils.showToast("登录失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast("登录失败");
		}
	}
	
	/**
	 * Each reply produces one outcome: the server message, a disabled-account notice, a
	 * pending-review notice, or a jump to AuthenticationActivity. Each check returns as soon as it
	 * matches, so the order decides which one wins. For example, a reply with mrole 0 and mbmstate
	 * 2 shows the server message, not the disabled notice.
	 */
	public synchronized static void handleAuthResponse(Context context, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String errorJson = obj.getString("error");
			if (!TextUtils.isEmpty(errorJson)) {
				JSONObject error = new JSONObject(errorJson);
				// error.get throws when "data" is absent, so that case ends in the catch's failure
				// toast rather than the message branch below. JSONObject.NULL marks an explicit
				// JSON null, and that case takes the message branch.
				Object object = error.get("data");
				if (object != null && object != JSONObject.NULL) {
					// fromJson returns null when data does not fit LoginInfo2. The getMrole call
					// then throws NullPointerException, which the catch also turns into the
					// failure toast.
					LoginInfo2 loginInfo2 = fromJson(object.toString(), LoginInfo2.class);
					if (loginInfo2.getMrole() == 0) {
						AppUtils.showToast(error.getString("message"));
						return;
					}
					
					if (loginInfo2.getMbmstate() == 2) {
						AppUtils.showToast("账号被禁用，请联系客服");
						return;
					}
					
					// An mbmstate of 0 with an empty idcardno falls through to
					// AuthenticationActivity, and so does any mbmstate other than 0 or 2. For
					// example, mrole 1 with mbmstate 1 opens it with the LoginInfo2 fields as
					// extras.
					if (loginInfo2.getMbmstate() == 0
							&& !TextUtils.isEmpty(loginInfo2.getIdcardno())) {
						// 状态为审核中的用户不跳到认证界面
						AppUtils.showToast("您的信息已提交，请等待审核通过");
						return;
					}
					
					// The extra keys use mixed case such as "mbmState" and "idcardNo", so the
					// receiving activity has to read them with exactly that spelling.
					Intent intent = new Intent(context, AuthenticationActivity.class);
					intent.putExtra("mbmState", loginInfo2.getMbmstate());
					intent.putExtra("companyName", loginInfo2.getCompanyname());
					intent.putExtra("memberId", loginInfo2.getMemberid());
					intent.putExtra("idcardNo", loginInfo2.getIdcardno());
					intent.putExtra("refuseReason", loginInfo2.getRefusereason());
					intent.putExtra("urlPreFix", loginInfo2.getUrlprefix());
					intent.putExtra("idcardZhenurl", loginInfo2.getIdcardzhenurl());
					intent.putExtra("idcardFanurl", loginInfo2.getIdcardfanurl());
					intent.putExtra("licenceUrl", loginInfo2.getLicenceurl());
					context.startActivity(intent);
				} else {
					AppUtils.showToast(error.getString("message"));
				}
			} else {
				AppUtils.showToast("登录失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast("登录失败");
		}
	}
	
	public synchronized static List<Department> parseDepartments(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Department>>(){}.getType();
			List<Department> departments = gson.fromJson(json, type);
			return departments;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Writes obj to JSON through toJson and reads it back as type, so a generic value such as the
	 * data field of a Gson-parsed reply becomes a typed model. The result is typed Object, and
	 * callers cast it. A null obj is written as the text null, which Gson reads back as null.
	 */
	public synchronized static Object convertObject(Object obj, Class<?> type) {
		try {
			Gson gson = new Gson();
			return gson.fromJson(toJson(gson, obj), type);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns null on malformed JSON, on a shape that does not fit the type, and on null or empty
	 * input; the result has the requested type.
	 */
	public synchronized static <T> T fromJson(String json, Class<T> type) {
		try {
			// A new Gson is built on every call, here and in every list method below; none is kept
			// in a field.
			Gson gson = new Gson();
			return gson.fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}
	
	/** JSON text as it is; anything else, such as maps and lists, written to JSON. */
	private static String toJson(Gson gson, Object obj) {
		// Strings are not written again because gson.toJson on a String produces a quoted JSON
		// string literal, which would then fail to read as an object or a list.
		return obj instanceof String ? (String) obj : gson.toJson(obj);
	}

	/**
	 * The convert methods below apply the convertObject round trip to a list (JSON text is read as
	 * it is), while the parse methods take raw JSON text. Both return null on failure.
	 */
	public synchronized static List<Advertisement1> convertAdvertisements(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Advertisement1>>(){}.getType();
			// A list of maps left by an earlier Gson pass is rebuilt here as Advertisement1
			// objects. A single object where a list is expected makes Gson throw, and the method
			// returns null.
			List<Advertisement1> advertisements = gson.fromJson(toJson(gson, obj), type);
			return advertisements;
		} catch (Exception e) {
			return null;
		}
	}
	
	/*分类*/
	public synchronized static List<Category> parseCategories(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Category>>(){}.getType();
			List<Category> categories = gson.fromJson(json, type);
			return categories;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * This has the same element type as parseCategories but takes a value already taken out of a
	 * reply. A String argument is read as JSON text, and anything else is written to JSON first.
	 */
	public synchronized static List<Category> convertCategories(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Category>>(){}.getType();
			List<Category> categories = gson.fromJson(toJson(gson, obj), type);
			return categories;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Subscribe> convertSubscribes(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Subscribe>>(){}.getType();
			List<Subscribe> subscribes = gson.fromJson(toJson(gson, obj), type);
			return subscribes;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Address> convertAddresses(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Address>>(){}.getType();
			// A null obj becomes the text null and gives a null list, just as a parse failure
			// does.
			List<Address> addresses = gson.fromJson(toJson(gson, obj), type);
			return addresses;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<InviteCode> parseInviteCodes(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<InviteCode>>(){}.getType();
			List<InviteCode> inviteCodes = gson.fromJson(json, type);
			return inviteCodes;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Product> parseProducts(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Product>>(){}.getType();
			// Gson builds each element by reflection on Product's fields. Keys with no matching
			// field are skipped, and fields with no matching key are not set.
			List<Product> products = gson.fromJson(json, type);
			return products;
		} catch (Exception e) {
			return null;
		}
	}
	
	/*购物车*/
	public synchronized static List<Cart> parseCarts(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Cart>>(){}.getType();
			// A JSON null inside the array comes back as a null entry in the list, so loops over
			// the carts can meet null elements.
			List<Cart> carts = gson.fromJson(json, type);
			return carts;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Shop> convertShops(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Shop>>(){}.getType();
			List<Shop> shops = gson.fromJson(toJson(gson, obj), type);
			return shops;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Attr> parseAttrs(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Attr>>(){}.getType();
			List<Attr> attrs = gson.fromJson(json, type);
			return attrs;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Attribute> convertAttributes(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Attribute>>(){}.getType();
			List<Attribute> attributes = gson.fromJson(toJson(gson, obj), type);
			return attributes;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * This reads the same element type as convertAttributes, but only from text. A value that is
	 * not JSON text has to go through convertAttributes instead.
	 */
	public synchronized static List<Attribute> parseAttributes(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Attribute>>(){}.getType();
			List<Attribute> attributes = gson.fromJson(json, type);
			return attributes;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Starlev> parseStarlevs(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Starlev>>(){}.getType();
			List<Starlev> starlevs = gson.fromJson(json, type);
			return starlevs;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<PricePackages> parsePricePackages(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<PricePackages>>(){}.getType();
			List<PricePackages> pricePackages = gson.fromJson(json, type);
			return pricePackages;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<OrderListModel> parseOrderList(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<OrderListModel>>(){}.getType();
			// Gson accepts quoted numbers such as "12" for numeric fields. Text such as "abc" in a
			// numeric field throws, and the whole list becomes null, not just that order.
			List<OrderListModel> orders = gson.fromJson(json, type);
			return orders;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Collection> parseCollections(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Collection>>(){}.getType();
			List<Collection> collections = gson.fromJson(json, type);
			return collections;
		} catch (Exception e) {
			return null;
		}
	}
	
	/*分销*/
	public synchronized static List<Distro> parseDistros(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Distro>>(){}.getType();
			List<Distro> distros = gson.fromJson(json, type);
			return distros;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Bank> convertBanks(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Bank>>(){}.getType();
			List<Bank> banks = gson.fromJson(toJson(gson, obj), type);
			return banks;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Employee> parseEmployees(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Employee>>(){}.getType();
			// The catch takes any Exception without logging it, unlike the org.json parsers above,
			// which print a stack trace.
			List<Employee> employees = gson.fromJson(json, type);
			return employees;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Complaint> parseComplaints(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Complaint>>(){}.getType();
			List<Complaint> complaints = gson.fromJson(json, type);
			return complaints;
		} catch (Exception e) {
			return null;
		}
	}
	
	/*优惠券*/
	public synchronized static List<Coupon> parseCoupons(String json) {
		try {
			Gson gson = new Gson();
			// convertCoupons reads this same element type from a value rather than from text.
			Type type = new TypeToken<List<Coupon>>(){}.getType();
			List<Coupon> coupons = gson.fromJson(json, type);
			return coupons;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<CouponModel> convertCouponModels(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<CouponModel>>(){}.getType();
			List<CouponModel> couponModels = gson.fromJson(toJson(gson, obj), type);
			return couponModels;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<CateModel> parseCateModels(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<CateModel>>(){}.getType();
			List<CateModel> cateModels = gson.fromJson(json, type);
			return cateModels;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Store> parseStores(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Store>>(){}.getType();
			List<Store> stores = gson.fromJson(json, type);
			return stores;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Ship> parseShips(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Ship>>(){}.getType();
			List<Ship> ships = gson.fromJson(json, type);
			return ships;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Custom> parseCustoms(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Custom>>(){}.getType();
			List<Custom> customs = gson.fromJson(json, type);
			return customs;
		} catch (Exception e) {
			return null;
		}
	}
	
	/*限时购*/
	public synchronized static List<FlashSale> parseFlashSales(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<FlashSale>>(){}.getType();
			List<FlashSale> flashSales = gson.fromJson(json, type);
			return flashSales;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<FlashGoods> parseFlashGoods(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<FlashGoods>>(){}.getType();
			List<FlashGoods> flashGoods = gson.fromJson(json, type);
			return flashGoods;
		} catch (Exception e) {
			return null;
		}
	}
	
	/*消息*/
	public synchronized static List<MessageEntity> parseMessageEntities(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<MessageEntity>>(){}.getType();
			// Input such as [{}] yields a one-element list whose fields are all unset, not null.
			List<MessageEntity> messageEntities = gson.fromJson(json, type);
			return messageEntities;
		} catch (Exception e) {
			return null;
		}
	}
	
	/*推广页面*/
	public synchronized static List<PromotionUser> parsePromotionUsers(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<PromotionUser>>(){}.getType();
			List<PromotionUser> promotionUsers = gson.fromJson(json, type);
			return promotionUsers;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Commission> parseCommissions(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Commission>>(){}.getType();
			List<Commission> commissions = gson.fromJson(json, type);
			return commissions;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<ProfitsOrder> parseProfitsOrders(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<ProfitsOrder>>(){}.getType();
			List<ProfitsOrder> profitsOrders = gson.fromJson(json, type);
			return profitsOrders;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<EmployeeAchivement> parseEmployeeAchivements(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<EmployeeAchivement>>(){}.getType();
			List<EmployeeAchivement> employeeAchivements = gson.fromJson(json, type);
			return employeeAchivements;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Xspace> parseXspaces(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Xspace>>(){}.getType();
			List<Xspace> xspaces = gson.fromJson(json, type);
			return xspaces;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<OrderTip> parseOrderTips(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<OrderTip>>(){}.getType();
			List<OrderTip> orderTips = gson.fromJson(json, type);
			return orderTips;
		} catch (Exception e) {
			return null;
		}
	}
	
	/*地区*/
	public synchronized static List<Region> parseRegions(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Region>>(){}.getType();
			// A large region array is read in a single pass while the class lock is held, so every
			// other JsonUtils call waits until it finishes.
			List<Region> regions = gson.fromJson(json, type);
			return regions;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<BuyCoupon> convertBuyCoupons(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<BuyCoupon>>(){}.getType();
			List<BuyCoupon> buyCoupons = gson.fromJson(toJson(gson, obj), type);
			return buyCoupons;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Banner> convertBanners(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Banner>>(){}.getType();
			List<Banner> banners = gson.fromJson(toJson(gson, obj), type);
			return banners;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<WaitNum> convertWaitNums(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<WaitNum>>(){}.getType();
			// MemberImageHelper.loadWaitCounts passes the data field of its reply here. A data
			// value that is not a list gives null, and that null goes straight to the callback.
			List<WaitNum> waitNums = gson.fromJson(toJson(gson, obj), type);
			return waitNums;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<Coupon> convertCoupons(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Coupon>>(){}.getType();
			List<Coupon> coupons = gson.fromJson(toJson(gson, obj), type);
			return coupons;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<ProductComment2> convertProductComments(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<ProductComment2>>(){}.getType();
			List<ProductComment2> productComments = gson.fromJson(toJson(gson, obj), type);
			return productComments;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static List<ActivityLimitTime> convertActivityLimitTimes(Object obj) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<ActivityLimitTime>>(){}.getType();
			List<ActivityLimitTime> activityLimitTimes = gson.fromJson(toJson(gson, obj), type);
			return activityLimitTimes;
		} catch (Exception e) {
			return null;
		}
	}
}
