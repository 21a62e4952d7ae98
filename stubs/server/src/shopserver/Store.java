package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The store-management paths, for the member the bearer token was issued to (401 without one). The data they use:
 * <ul>
 * <li>"users": the shop's name and logo (shopName, shopLogo: an object key under Personal.OSS_URL, the uploaded bytes
 * kept in "files", key -> base64); shopId, the shop of "products" ("shopid"); staff accounts are users with
 * employerId (the owner's memberId), staffid and allow_product; referred users have parentId; inviteCode is the
 * member's own referral code.</li>
 * <li>"orders" (as Orders keeps them): staff performance is what the staff's own accounts ordered and paid in the
 * dates asked; a referred user's order total; "我要付款" and "我要充值" make an unpaid order there (orderType "pay" or
 * "recharge", no items) that OrderPayActivity then pays.</li>
 * <li>"rewards": {rewardId, memberId (who earns it), kind ("promotion": a referred user's order, "distribution": a
 * distributor's order), orderId, money, settled (0/1), createTime}; the lists and reports read them with the order.</li>
 * <li>"promotionShare": the one-tap promotion texts; the download URL is the newest app of "versions" (ctype 0).</li>
 * <li>"inviteCodes": {invite_id, user_id (the owner), invite_code, addprice (rebate %), is_used, used_time,
 * invite_uid (who used it), qrcode}; a used code makes its user the owner's distributor at that rebate.</li>
 * <li>"flashSales": the platform's flash-sale activities (the app's FlashSale; canput and over_time are worked out
 * from the times when read); "flashSaleGoods": {actitem_id, activity_id, shopId, goods_id, activityprice, deposit
 * (定金, none when a shop adds it)} a shop's products in an activity.</li>
 * <li>"memberCoupons" (as Orders keeps them): the store coupons tabs show the member's coupons (cpnType 2), unused
 * and valid, used, or unused past their endDate.</li>
 * </ul>
 */
class Store {

    /** Where a new invite code's QR code points: the registration page with the code. */
    static final String REGISTER_URL = "https://m.shop.example/Home/Register?inviteCode=";

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ShopServer server) {
        // 1. Shop settings: {user_id, shop_name, logo (base64), logo_type}.
        server.on("POST", "/api/Users/ShopSetting", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            String shopName = Orders.text(body, "shop_name").trim();
            if (shopName.isEmpty()) {
                return Orders.resultMessage("Error", "店铺名称不能为空");
            }
            String logo = Orders.text(body, "logo");
            if (!logo.isEmpty()) {
                byte[] bytes = Base64.getDecoder().decode(logo);
                String key = "shoplogo/" + member.get("memberId").getAsString() + "-" + System.currentTimeMillis() + "."
                        + (Orders.text(body, "logo_type").isEmpty() ? "jpg" : Orders.text(body, "logo_type"));
                Orders.object(server, "files").addProperty(key, Base64.getEncoder().encodeToString(bytes));
                member.addProperty("shopLogo", key);
            }
            member.addProperty("shopName", shopName);
            return Orders.resultMessage("Success", "店铺信息修改成功");
        });
        // MyFragment2's member, read for the shop settings entry.
        server.on("GET", "/api/Users/GetUserInfo", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject reply = Orders.withoutPasswords(member);
            reply.addProperty("shopLogo", Orders.ossUrl(Orders.text(member, "shopLogo")));
            return reply;
        });

        // 2. Staff accounts.
        server.on("GET", "/api/Users/GetEmployees", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonArray employees = new JsonArray();
            for (JsonObject staff : staff(server, member)) {
                JsonObject employee = new JsonObject();
                employee.addProperty("userId", staff.get("memberId").getAsString());
                employee.addProperty("userName", Orders.text(staff, "userName"));
                employee.addProperty("realName", Orders.text(staff, "realName"));
                employee.addProperty("mobile", Orders.text(staff, "mobile"));
                employee.addProperty("allowProduct", Integer.parseInt(Orders.text(staff, "allow_product")));
                employees.add(employee);
            }
            return ShopServer.ok(employees);
        });
        // Form {userName, userPwd (as typed), mobile, realName, allowProduct}; the login keeps its MD5 as /token checks it.
        server.on("POST", "/api/Users/AddEmployee", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            String userName = String.valueOf(call.param("userName"));
            if (Orders.user(server, userName) != null) {
                return ShopServer.fail("该账号已存在");
            }
            JsonObject staff = new JsonObject();
            int memberId = Orders.nextId(Orders.list(server, "users"), "memberId");
            staff.addProperty("memberId", memberId);
            staff.addProperty("userName", userName);
            staff.addProperty("password", Account.md5(String.valueOf(call.param("userPwd"))));
            staff.addProperty("mobile", call.param("mobile"));
            staff.addProperty("realName", call.param("realName"));
            staff.addProperty("memberName", call.param("realName"));
            staff.addProperty("mRole", 1);
            staff.addProperty("mbmState", 1);
            staff.addProperty("staffid", memberId);
            staff.add("employerId", member.get("memberId"));
            staff.addProperty("allow_product", call.param("allowProduct"));
            Orders.list(server, "users").add(staff);
            return ShopServer.message(ShopServer.ok(null), "添加成功");
        });
        server.on("POST", "/api/Users/EditEmployee", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject staff = staff(server, member, call.param("userId"));
            if (staff == null) {
                return ShopServer.fail("员工不存在");
            }
            JsonObject other = Orders.user(server, call.param("userName"));
            if (other != null && other != staff) {
                return ShopServer.fail("该账号已存在");
            }
            staff.addProperty("userName", call.param("userName"));
            staff.addProperty("mobile", call.param("mobile"));
            staff.addProperty("realName", call.param("realName"));
            staff.addProperty("allow_product", call.param("allowProduct"));
            return ShopServer.message(ShopServer.ok(null), "修改成功");
        });
        server.on("POST", "/api/Users/delemployee", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject staff = staff(server, member, call.param("userId"));
            if (staff == null) {
                return ShopServer.fail("员工不存在");
            }
            Orders.list(server, "users").remove(staff);
            return ShopServer.message(ShopServer.ok(null), "删除成功");
        });
        // from and to as the app writes them (2024-5-1), both days included; staff without paid orders in them left out.
        server.on("GET", "/api/Users/getemployeesachieve", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
            Date from = day.parse(call.param("from"));
            Date to = new Date(day.parse(call.param("to")).getTime() + 24 * 3600 * 1000L);
            JsonArray achievements = new JsonArray();
            for (JsonObject staff : staff(server, member)) {
                BigDecimal achieve = BigDecimal.ZERO;
                boolean any = false;
                for (JsonObject order : paidOrders(server, staff.get("memberId").getAsInt())) {
                    Date time = time(Orders.text(order, "createTime"));
                    if (!time.before(from) && time.before(to)) {
                        achieve = achieve.add(BigDecimal.valueOf(order.get("orderAmount").getAsDouble()));
                        any = true;
                    }
                }
                if (any) {
                    JsonObject achievement = new JsonObject();
                    achievement.addProperty("realName", Orders.text(staff, "realName"));
                    achievement.addProperty("mobile", Orders.text(staff, "mobile"));
                    achievement.addProperty("achieve", achieve.doubleValue());
                    achievements.add(achievement);
                }
            }
            return ShopServer.ok(achievements);
        });

        // 3. Promotion.
        server.on("GET", "/api/member/getshare", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject promotion = server.data.getAsJsonObject("promotionShare").deepCopy();
            promotion.addProperty("inviteCode", Orders.text(member, "inviteCode"));
            for (JsonElement version : Orders.list(server, "versions")) {
                if (version.getAsJsonObject().get("ctype").getAsInt() == 0) {
                    promotion.add("appDownLoadUrl", version.getAsJsonObject().get("filepath"));
                }
            }
            return ShopServer.ok(promotion);
        });
        server.on("GET", "/api/users/promotionuserslist", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonArray users = new JsonArray();
            for (JsonObject user : page(referred(server, member), call.param("page_index"), call.param("page_size"))) {
                JsonObject row = new JsonObject();
                row.addProperty("realName", Orders.text(user, "realName"));
                row.addProperty("mobile", Orders.text(user, "mobile"));
                row.addProperty("regTime", Orders.text(user, "regTime"));
                users.add(row);
            }
            return users;
        });
        server.on("GET", "/api/referral/getreferralrecord", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonArray rows = new JsonArray();
            for (JsonObject user : page(referred(server, member), call.param("pageIndex"), call.param("pageSize"))) {
                BigDecimal total = BigDecimal.ZERO;
                for (JsonObject order : paidOrders(server, user.get("memberId").getAsInt())) {
                    total = total.add(BigDecimal.valueOf(order.get("orderAmount").getAsDouble()));
                }
                JsonObject row = new JsonObject();
                row.addProperty("userName", Orders.text(user, "userName"));
                row.addProperty("regtime", Orders.text(user, "regTime"));
                row.addProperty("totalOrderAmount", total.doubleValue());
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("rows", rows);
            return ShopServer.ok(data);
        });
        server.on("GET", "/api/NOrders/promotionorderlist", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonArray commissions = new JsonArray();
            for (JsonObject reward : page(rewards(server, member, "promotion"), call.param("page_index"), call.param("page_size"))) {
                JsonObject commission = rewardRow(server, reward);
                commission.addProperty("rewardId", reward.get("rewardId").getAsInt());
                commission.addProperty("settlementAmount", reward.get("money").getAsDouble());
                commission.add("settlementState", commission.remove("cState"));
                commissions.add(commission);
            }
            return commissions;
        });
        server.on("GET", "/api/NOrders/promotionreport", call -> report(server, call, "promotion"));

        // 4. Team: invite codes, distributors, distribution orders, income.
        server.on("GET", "/api/Invitecode/GetList", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            List<JsonObject> codes = new ArrayList<JsonObject>();
            for (JsonObject code : inviteCodes(server, member)) {
                if (code.get("is_used").getAsString().equals(call.param("is_used"))) {
                    codes.add(code);
                }
            }
            return page(codes, call.param("pageIndex"), call.param("pageSize"));
        });
        server.on("GET", "/api/Invitecode/GetEntity", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            for (JsonObject code : inviteCodes(server, member)) {
                if (code.get("invite_id").getAsString().equals(call.param("invite_id"))) {
                    return code;
                }
            }
            return new ShopServer.Status(404, ShopServer.fail("邀请码不存在"));
        });
        server.on("POST", "/api/Invitecode/Add", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            Double addprice = rate(call.param("addprice"));
            if (addprice == null) {
                return Orders.resultMessage("Error", "请输入0到100之间的返利比例");
            }
            String text;
            do {
                text = "";
                for (int i = 0; i < 6; i++) {
                    text += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32));
                }
            } while (inviteCode(server, text) != null);
            JsonObject code = new JsonObject();
            code.addProperty("invite_id", Orders.nextId(Orders.list(server, "inviteCodes"), "invite_id"));
            code.add("user_id", member.get("memberId"));
            code.addProperty("invite_code", text);
            code.addProperty("addprice", addprice);
            code.addProperty("is_used", 0);
            code.addProperty("used_time", "");
            code.addProperty("invite_uid", 0);
            code.addProperty("qrcode", REGISTER_URL + text);
            Orders.list(server, "inviteCodes").add(code);
            return Orders.resultMessage("Success", "邀请码已生成：" + text);
        });
        server.on("POST", "/api/Invitecode/Edit", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            Double addprice = rate(call.param("addprice"));
            if (addprice == null) {
                return Orders.resultMessage("Error", "请输入0到100之间的返利比例");
            }
            for (JsonObject code : inviteCodes(server, member)) {
                if (code.get("invite_id").getAsString().equals(call.param("invite_id"))) {
                    code.addProperty("addprice", addprice);
                    return Orders.resultMessage("Success", "修改成功");
                }
            }
            return Orders.resultMessage("Error", "邀请码不存在");
        });
        server.on("GET", "/api/Users/GetDistros", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonArray distros = new JsonArray();
            for (JsonObject code : inviteCodes(server, member)) {
                JsonObject user = Orders.user(server, code.get("invite_uid").getAsInt());
                if (code.get("is_used").getAsInt() == 1 && user != null) {
                    JsonObject distro = new JsonObject();
                    distro.addProperty("user_id", user.get("memberId").getAsString());
                    distro.addProperty("user_name", Orders.text(user, "userName"));
                    distro.addProperty("realname", Orders.text(user, "realName"));
                    distro.addProperty("addprice", new BigDecimal(code.get("addprice").getAsString()).stripTrailingZeros().toPlainString());
                    distros.add(distro);
                }
            }
            return distros;
        });
        // Query ?distro_id&user_id&addprice: the rebate of the code the distributor joined with.
        server.on("POST", "/api/Users/EditAddprice", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            Double addprice = rate(call.param("addprice"));
            if (addprice == null) {
                return Orders.resultMessage("Error", "请输入0到100之间的返利比例");
            }
            for (JsonObject code : inviteCodes(server, member)) {
                if (code.get("is_used").getAsInt() == 1 && code.get("invite_uid").getAsString().equals(call.param("distro_id"))) {
                    code.addProperty("addprice", addprice);
                    return Orders.resultMessage("Success", "返利设置成功");
                }
            }
            return Orders.resultMessage("Error", "分销商不存在");
        });
        server.on("GET", "/api/NOrders/profitsorderlist", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonArray orders = new JsonArray();
            for (JsonObject reward : page(rewards(server, member, "distribution"), call.param("page_index"), call.param("page_size"))) {
                orders.add(rewardRow(server, reward));
            }
            return orders;
        });
        server.on("GET", "/api/NOrders/incomereport", call -> report(server, call, "distribution"));

        // 5. Store flash sales.
        server.on("GET", "/api/Activity/GetTimeBuyList", call -> {
            if (Account.member(server, call) == null) {
                return ShopServer.unauthorized();
            }
            JsonArray sales = new JsonArray();
            for (JsonElement element : Orders.list(server, "flashSales")) {
                JsonObject sale = element.getAsJsonObject().deepCopy();
                Date now = new Date();
                sale.addProperty("canput", !now.before(time(Orders.text(sale, "applystart_time")))
                        && now.before(time(Orders.text(sale, "applyend_time"))) ? 1 : 0);
                long left = Math.max(0, (time(Orders.text(sale, "end_time")).getTime() - now.getTime()) / 1000);
                sale.addProperty("over_time", left / 3600 + ":" + left / 60 % 60 + ":" + left % 60);
                sales.add(sale);
            }
            return sales;
        });
        server.on("GET", "/api/Activity/GetTimeBuyGoods", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonArray goods = new JsonArray();
            for (JsonObject item : flashItems(server, member, call.param("activity_id"))) {
                goods.add(flashGoods(server, item));
            }
            return goods;
        });
        // The shop's products not yet in the activity, searched by name or number.
        server.on("GET", "/api/Activity/GetTimeBuyGoodsSel", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            List<JsonObject> products = new ArrayList<JsonObject>();
            String search = call.param("searchContent") == null ? "" : call.param("searchContent");
            for (JsonElement element : Orders.list(server, "products")) {
                JsonObject product = element.getAsJsonObject();
                if (product.get("shopid").getAsString().equals(Orders.text(member, "shopId"))
                        && flashItem(server, member, call.param("activity_id"), product.get("productId").getAsInt()) == null
                        && (Orders.text(product, "productName").contains(search) || Orders.text(product, "productsn").contains(search))) {
                    JsonObject goods = flashGoods(product, null);
                    goods.addProperty("isOk", false);
                    products.add(goods);
                }
            }
            return page(products, call.param("page_index"), call.param("page_size"));
        });
        server.on("POST", "/api/Activity/SaveTimeBuyItems", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject sale = flashSale(server, call.param("activity_id"));
            if (sale == null) {
                return ShopServer.fail("活动不存在");
            }
            Date now = new Date();
            if (now.before(time(Orders.text(sale, "applystart_time"))) || !now.before(time(Orders.text(sale, "applyend_time")))) {
                return ShopServer.fail("当前时间不允许添加商品");
            }
            JsonArray added = new JsonArray();
            for (String goodsId : String.valueOf(call.param("goodIds")).split(",")) {
                JsonObject product = Products.product(server, goodsId);
                if (product == null || !product.get("shopid").getAsString().equals(Orders.text(member, "shopId"))) {
                    return ShopServer.fail("商品不存在");
                }
                if (flashItem(server, member, call.param("activity_id"), product.get("productId").getAsInt()) != null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("actitem_id", Orders.nextId(Orders.list(server, "flashSaleGoods"), "actitem_id"));
                item.add("activity_id", sale.get("activity_id"));
                item.addProperty("shopId", member.get("shopId").getAsInt());
                item.add("goods_id", product.get("productId"));
                item.add("activityprice", product.get("cprice"));
                Orders.list(server, "flashSaleGoods").add(item);
                added.add(flashGoods(server, item));
            }
            return ShopServer.message(ShopServer.ok(added), "添加成功");
        });
        server.on("POST", "/api/Activity/CancelTimeBuyGoods", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            List<String> ids = Arrays.asList(String.valueOf(call.param("actitemIdStr")).split(","));
            int removed = 0;
            for (JsonObject item : flashItems(server, member, null)) {
                if (ids.contains(item.get("actitem_id").getAsString())) {
                    Orders.list(server, "flashSaleGoods").remove(item);
                    removed++;
                }
            }
            return removed == 0 ? ShopServer.fail("活动商品不存在") : ShopServer.message(ShopServer.ok(null), "移除成功");
        });
        server.on("POST", "/api/Activity/EditTimeBuyItemsPrice", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            for (JsonObject item : flashItems(server, member, call.param("activity_id"))) {
                if (item.get("actitem_id").getAsString().equals(call.param("actitem_id"))) {
                    BigDecimal price = new BigDecimal(call.param("activityPrice"));
                    JsonObject product = Products.product(server, item.get("goods_id").getAsString());
                    if (price.signum() <= 0 || price.doubleValue() > product.get("cprice").getAsDouble()) {
                        return ShopServer.fail("活动价须大于0且不高于原价");
                    }
                    item.addProperty("activityprice", price.doubleValue());
                    return ShopServer.message(ShopServer.ok(null), "修改成功");
                }
            }
            return ShopServer.fail("活动商品不存在");
        });

        // 6. Store coupons: acouponState 0 unused, 1 used, 2 expired.
        server.on("GET", "/api/Acoupon/GetAcouponList", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<JsonObject> coupons = new ArrayList<JsonObject>();
            for (JsonElement element : Orders.list(server, "memberCoupons")) {
                JsonObject coupon = element.getAsJsonObject();
                boolean expired = Orders.text(coupon, "endDate").compareTo(today) < 0;
                int state = coupon.get("used").getAsInt() == 1 ? 1 : expired ? 2 : 0;
                if (coupon.get("memberId").getAsInt() == member.get("memberId").getAsInt() && coupon.get("cpnType").getAsInt() == 2
                        && String.valueOf(state).equals(call.param("acouponState"))) {
                    coupons.add(coupon);
                }
            }
            JsonObject data = new JsonObject();
            data.add("rows", Orders.toArray(page(coupons, call.param("pageIndex"), call.param("pageSize"))));
            return ShopServer.ok(data);
        });

        // 7. Recharge (?UserId&Money); "我要付款" comes through Orders' /api/order/save as freeOrder "pay".
        server.on("POST", "/api/NOrders/Recharge", call -> freeOrder(server, call, "recharge"));
    }

    /**
     * An unpaid order of the amount for the member, answered as the app's Order in a ResultMessage: a top-up
     * ("recharge"), or "我要付款" ("pay"), POST /api/order/save?UserId&Money&Intro, handed on by Orders (its JSON form
     * is the checkout's).
     */
    static Object freeOrder(ShopServer server, ShopServer.Call call, String type) throws Exception {
        JsonObject member = Account.member(server, call);
        if (member == null) {
            return ShopServer.unauthorized();
        }
        BigDecimal money;
        try {
            money = new BigDecimal(call.param("Money"));
        } catch (RuntimeException e) {
            money = BigDecimal.ZERO;
        }
        if (money.signum() <= 0) {
            return Orders.resultMessage("Error", "请输入正确的金额");
        }
        JsonArray orders = Orders.list(server, "orders");
        int orderId = Math.max(Orders.nextId(orders, "orderId"), 5001);
        Date now = new Date();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("orderSn", new SimpleDateFormat("yyyyMMdd").format(now) + orderId);
        order.add("memberId", member.get("memberId"));
        order.addProperty("memberRealName", Orders.text(member, "realName"));
        order.addProperty("orderType", type);
        order.addProperty("shopId", 0);
        order.addProperty("shopName", "");
        order.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        for (String key : new String[]{"productAmount", "totalAmount", "orderAmount"}) {
            order.addProperty(key, money.doubleValue());
        }
        order.addProperty("discountAmount", 0.0);
        order.addProperty("paidAmount", 0.0);
        order.addProperty("totalNum", 0);
        order.addProperty("orderRemark", call.param("Intro") == null ? (type.equals("pay") ? "我要付款" : "我要充值") : call.param("Intro"));
        order.addProperty("payModeCode", "");
        order.add("itemList", new JsonArray());
        Orders.state(order, 0);
        orders.add(order);
        // The app's Order (snake case), as JSON text in the ResultMessage's data.
        JsonObject reply = new JsonObject();
        reply.addProperty("order_id", orderId);
        reply.add("order_sn", order.get("orderSn"));
        reply.add("user_id", member.get("memberId"));
        reply.addProperty("order_state", 0);
        reply.addProperty("pay_state", 0);
        reply.addProperty("order_amount", money.doubleValue());
        reply.addProperty("final_amount", money.doubleValue());
        reply.add("intro", order.get("orderRemark"));
        Map<String, Object> result = Orders.resultMessage("Success", "订单已生成");
        result.put("data", reply.toString());
        return result;
    }

    /** An IncomeStatement of the member's rewards of a kind: this and last month, settled, today, yesterday, all. */
    private static Object report(ShopServer server, ShopServer.Call call, String kind) {
        JsonObject member = Account.member(server, call);
        if (member == null) {
            return ShopServer.unauthorized();
        }
        Calendar day = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        String month = today.substring(0, 7);
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, -1);
        String lastMonth = new SimpleDateFormat("yyyy-MM").format(day.getTime());
        BigDecimal[] sums = new BigDecimal[7];
        Arrays.fill(sums, BigDecimal.ZERO);
        for (JsonObject reward : rewards(server, member, kind)) {
            BigDecimal money = BigDecimal.valueOf(reward.get("money").getAsDouble());
            String time = Orders.text(reward, "createTime");
            boolean settled = reward.get("settled").getAsInt() == 1;
            boolean[] in = {time.startsWith(month), time.startsWith(lastMonth), settled && time.startsWith(month),
                    settled && time.startsWith(lastMonth), time.startsWith(today), time.startsWith(yesterday), true};
            for (int i = 0; i < in.length; i++) {
                sums[i] = in[i] ? sums[i].add(money) : sums[i];
            }
        }
        String[] keys = {"cMonthMoney", "lMonthMoney", "cMonthSettlement", "lMonthSettlement", "cDayMoney", "yDayMoney", "tMoney"};
        JsonObject statement = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            statement.addProperty(keys[i], sums[i].doubleValue());
        }
        return ShopServer.ok(statement);
    }

    /** A reward with its order, as the app's ProfitsOrder (Commission reads the same keys but the state's). */
    private static JsonObject rewardRow(ShopServer server, JsonObject reward) {
        JsonObject order = null;
        for (JsonElement element : Orders.list(server, "orders")) {
            if (element.getAsJsonObject().get("orderId").getAsInt() == reward.get("orderId").getAsInt()) {
                order = element.getAsJsonObject();
            }
        }
        JsonObject item = order.getAsJsonArray("itemList").get(0).getAsJsonObject();
        boolean settled = reward.get("settled").getAsInt() == 1;
        JsonObject row = new JsonObject();
        row.add("orderSn", order.get("orderSn"));
        row.add("ttlprice", order.get("orderAmount"));
        row.add("money", reward.get("money"));
        row.add("imgDefault", item.get("imgDefault"));
        row.addProperty("cState", settled ? "已结算" : "未结算");
        row.addProperty("cstateColor", settled ? "4CAF50" : "FF9800");
        row.add("productSn", item.get("productSn"));
        row.add("productName", item.get("productName"));
        row.add("createTime", reward.get("createTime"));
        return row;
    }

    /** A product in an activity (or one that can be added: item null), as the app's FlashGoods. */
    private static JsonObject flashGoods(JsonObject product, JsonObject item) {
        JsonObject goods = new JsonObject();
        goods.add("goods_id", product.get("productId"));
        goods.add("goods_name", product.get("productName"));
        goods.add("goods_sn", product.get("productsn"));
        goods.add("store_num", product.get("stocknum"));
        goods.add("partnerprice", product.get("cprice"));
        goods.add("activityprice", item == null ? product.get("cprice") : item.get("activityprice"));
        goods.addProperty("actitem_id", item == null ? 0 : item.get("actitem_id").getAsInt());
        goods.addProperty("activitycstate", item == null ? "" : "已参加");
        goods.addProperty("stateColor", "4CAF50");
        goods.addProperty("storeAreaDesc", "全国");
        for (JsonElement image : product.getAsJsonArray("productImages")) {
            if (!goods.has("img_default")) {
                goods.add("img_default", image.getAsJsonObject().get("imagePath"));
            }
        }
        return goods;
    }

    private static JsonObject flashGoods(ShopServer server, JsonObject item) {
        return flashGoods(Products.product(server, item.get("goods_id").getAsString()), item);
    }

    /** The shop's items, of one activity or (null) of all. */
    private static List<JsonObject> flashItems(ShopServer server, JsonObject member, String activityId) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement element : Orders.list(server, "flashSaleGoods")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("shopId").getAsString().equals(Orders.text(member, "shopId"))
                    && (activityId == null || item.get("activity_id").getAsString().equals(activityId))) {
                items.add(item);
            }
        }
        return items;
    }

    private static JsonObject flashItem(ShopServer server, JsonObject member, String activityId, int goodsId) {
        for (JsonObject item : flashItems(server, member, activityId)) {
            if (item.get("goods_id").getAsInt() == goodsId) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject flashSale(ShopServer server, String activityId) {
        for (JsonElement element : Orders.list(server, "flashSales")) {
            if (element.getAsJsonObject().get("activity_id").getAsString().equals(activityId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> inviteCodes(ShopServer server, JsonObject member) {
        List<JsonObject> codes = new ArrayList<JsonObject>();
        for (JsonElement element : Orders.list(server, "inviteCodes")) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == member.get("memberId").getAsInt()) {
                codes.add(element.getAsJsonObject());
            }
        }
        return codes;
    }

    private static JsonObject inviteCode(ShopServer server, String text) {
        for (JsonElement element : Orders.list(server, "inviteCodes")) {
            if (Orders.text(element.getAsJsonObject(), "invite_code").equals(text)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A rebate rate in percent, 0 to 100; null when it is not one. */
    private static Double rate(String text) {
        try {
            double rate = Double.parseDouble(text);
            return rate >= 0 && rate <= 100 ? rate : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The member's rewards of a kind, newest first. */
    private static List<JsonObject> rewards(ShopServer server, JsonObject member, String kind) {
        List<JsonObject> rewards = new ArrayList<JsonObject>();
        for (JsonElement element : Orders.list(server, "rewards")) {
            JsonObject reward = element.getAsJsonObject();
            if (reward.get("memberId").getAsInt() == member.get("memberId").getAsInt() && Orders.text(reward, "kind").equals(kind)) {
                rewards.add(0, reward);
            }
        }
        return rewards;
    }

    /** The users the member referred (parentId), newest first. */
    private static List<JsonObject> referred(ShopServer server, JsonObject member) {
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonElement element : Orders.list(server, "users")) {
            if (Orders.text(element.getAsJsonObject(), "parentId").equals(member.get("memberId").getAsString())) {
                users.add(0, element.getAsJsonObject());
            }
        }
        return users;
    }

    /** A member's orders that are paid (not 待付款 and not 已取消). */
    private static List<JsonObject> paidOrders(ShopServer server, int memberId) {
        List<JsonObject> orders = new ArrayList<JsonObject>();
        for (JsonElement element : Orders.list(server, "orders")) {
            JsonObject order = element.getAsJsonObject();
            int state = order.get("orderState").getAsInt();
            if (order.get("memberId").getAsInt() == memberId && state != 0 && state != 5) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** The member's staff accounts. */
    private static List<JsonObject> staff(ShopServer server, JsonObject member) {
        List<JsonObject> staff = new ArrayList<JsonObject>();
        for (JsonElement element : Orders.list(server, "users")) {
            if (Orders.text(element.getAsJsonObject(), "employerId").equals(member.get("memberId").getAsString())) {
                staff.add(element.getAsJsonObject());
            }
        }
        return staff;
    }

    private static JsonObject staff(ShopServer server, JsonObject member, String userId) {
        for (JsonObject staff : staff(server, member)) {
            if (staff.get("memberId").getAsString().equals(userId)) {
                return staff;
            }
        }
        return null;
    }

    private static Date time(String text) throws ParseException {
        return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
    }

    /** One page (1-based) of a list; the whole list without paging parameters. */
    private static List<JsonObject> page(List<JsonObject> list, String index, String size) {
        if (index == null || size == null) {
            return list;
        }
        int from = (Integer.parseInt(index) - 1) * Integer.parseInt(size);
        return list.subList(Math.min(from, list.size()), Math.min(from + Integer.parseInt(size), list.size()));
    }
}
