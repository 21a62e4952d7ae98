package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

/**
 * The personal-centre paths, for the member the bearer token was issued to (401 without one; the wallet of a staff
 * account, with employerId, is its employer's): the profile from the data's "users" (with their "balance" and
 * "payPassword"), order counts from "orders", adding, editing and deleting shipping addresses ("addresses"; Orders
 * answers their list), the region tree ("regions"), favourites ("favorites", as Products keeps them), bank cards
 * ("banks"), withdrawal and the money log ("transactions", newest last, "money" being the balance after it), login
 * and pay password changes with an SMS code (Account's "smsCodes"), and the app versions ("versions", each with its
 * package, base64 in "apk", served at the path of its "filepath").
 */
class Personal {

    /** Where the OSS stand-in serves the uploaded objects (bucket czyimage). */
    static final String OSS_URL = "https://czyimage.oss-cn-hangzhou.aliyuncs.com/";

    static void register(ShopServer server) {
        server.on("GET", "/api/member/getmemberinfo", call -> {
            JsonObject user = Account.member(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject member = Orders.withoutPasswords(user);
            member.addProperty("regionFull", regionFull(server, Orders.intOf(user, "regionId")));
            member.addProperty("shopLogo", Orders.ossUrl(Orders.text(user, "shopLogo")));
            member.add("avatar", member.get("shopLogo"));
            return ShopServer.ok(member);
        });
        server.on("POST", "/api/member/updatememberinfo", call -> {
            JsonObject user = Account.member(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            for (String key : new String[]{"regionId", "address", "shopName", "kfMobile", "realName", "birthday", "sex", "mobile",
                    "shopLogo"}) {
                if (body.has(key)) {
                    user.add(key, body.get(key));
                }
            }
            return ShopServer.message(ShopServer.ok(null), "保存成功");
        });
        // Badge counts: orderType 1 the member's purchases, 2 the orders of the member's shop.
        server.on("GET", "/api/order/GetOrderAccount", call -> {
            JsonObject user = Account.member(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonArray counts = new JsonArray();
            counts.add(waitNum(server, 1, "memberId", user.get("memberId")));
            counts.add(waitNum(server, 2, "shopId", user.get("shopId")));
            return ShopServer.ok(counts);
        });

        server.on("GET", "/api/config/getregionslist", call -> ShopServer.ok(server.data.get("regions")));

        // Adds an address, or edits the one named by shipaddressId; a default one makes the others plain.
        server.on("POST", "/api/member/addshippingaddress", call -> {
            JsonObject user = Account.member(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            JsonObject[] names = regionPath(server, Orders.intOf(body, "regionId"));
            if (names == null) {
                return ShopServer.fail("请选择所在地区");
            }
            JsonObject address = body.has("shipaddressId")
                    ? find(server, "addresses", "shipaddressId", Orders.text(body, "shipaddressId"), user) : null;
            if (body.has("shipaddressId") && address == null) {
                return ShopServer.fail("收货地址不存在");
            }
            if (address == null) {
                address = new JsonObject();
                address.addProperty("shipaddressId", Orders.nextId(Orders.list(server, "addresses"), "shipaddressId"));
                address.add("memberId", user.get("memberId"));
                Orders.list(server, "addresses").add(address);
            }
            for (String key : new String[]{"shipName", "mobile", "address", "zipcode"}) {
                address.addProperty(key, Orders.text(body, key));
            }
            address.addProperty("provinceName", Orders.text(names[0], "regionName"));
            address.addProperty("cityName", Orders.text(names[1], "regionName"));
            address.addProperty("regionName", Orders.text(names[2], "regionName"));
            address.addProperty("regionId", Orders.intOf(body, "regionId"));
            setDefault(server, "addresses", address, user, Orders.intOf(body, "isDefault"));
            return ShopServer.message(ShopServer.ok(null), "保存成功");
        });
        server.on("POST", "/api/member/delshippingaddress", call -> {
            JsonObject user = Account.member(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject address = find(server, "addresses", "shipaddressId", call.param("shipaddressId"), user);
            if (address == null) {
                return ShopServer.fail("收货地址不存在");
            }
            Orders.list(server, "addresses").remove(address);
            return ShopServer.message(ShopServer.ok(null), "删除成功");
        });

        // The favourites as Product rows, paged by pageIndex / pageSize.
        server.on("GET", "/api/product/getfavoriteslist", call -> {
            JsonObject user = Account.member(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonArray rows = new JsonArray();
            for (JsonElement element : mine(server, "favorites", user)) {
                JsonObject product = Products.product(server, Orders.text(element.getAsJsonObject(), "productId"));
                if (product != null) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"productId", "productName", "cprice", "mktprice", "stocknum", "shopName"}) {
                        row.add(key, product.get(key));
                    }
                    row.add("productSn", product.get("productsn"));
                    JsonArray images = product.getAsJsonArray("productImages");
                    row.addProperty("imgDefault", images == null || images.size() == 0 ? ""
                            : Orders.text(images.get(0).getAsJsonObject(), "imagePath"));
                    rows.add(row);
                }
            }
            JsonObject page = new JsonObject();
            page.addProperty("total", rows.size());
            page.add("rows", page(rows, call.param("pageIndex"), call.param("pageSize")));
            return ShopServer.ok(page);
        });
        server.on("GET", "/api/product/deletefavorite", call -> {
            JsonObject user = Account.member(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject favorite = find(server, "favorites", "productId", call.param("productId"), user);
            if (favorite == null) {
                return ShopServer.fail("该商品未收藏");
            }
            Orders.list(server, "favorites").remove(favorite);
            return ShopServer.message(ShopServer.ok(null), "已取消收藏");
        });

        server.on("GET", "/api/member/getmoney", call -> {
            JsonObject user = wallet(server, call);
            return user == null ? ShopServer.unauthorized() : ShopServer.ok(balance(user));
        });

        server.on("GET", "/api/member/getbanklist", call -> {
            JsonObject user = wallet(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonArray banks = mine(server, "banks", user);
            for (JsonElement element : banks) {
                JsonObject bank = element.getAsJsonObject();
                JsonObject[] names = regionPath(server, Orders.intOf(bank, "regionId"));
                bank.addProperty("provinceName", names == null ? "" : Orders.text(names[0], "regionName"));
                bank.addProperty("cityName", names == null ? "" : Orders.text(names[1], "regionName"));
                bank.addProperty("regionName", names == null ? "" : Orders.text(names[2], "regionName"));
            }
            return ShopServer.ok(banks);
        });
        // Adds a card, or edits the one named by bankId.
        server.on("POST", "/api/member/addbank", call -> {
            JsonObject user = wallet(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            if (Orders.text(body, "bankname").isEmpty()) {
                return ShopServer.fail("请选择开户银行");
            }
            JsonObject bank = body.has("bankId") ? find(server, "banks", "bankId", Orders.text(body, "bankId"), user) : null;
            if (body.has("bankId") && bank == null) {
                return ShopServer.fail("银行卡不存在");
            }
            if (bank == null) {
                bank = new JsonObject();
                bank.addProperty("bankId", Orders.nextId(Orders.list(server, "banks"), "bankId"));
                bank.add("memberId", user.get("memberId"));
                Orders.list(server, "banks").add(bank);
            }
            bank.addProperty("bankName", Orders.text(body, "bankname"));
            bank.addProperty("bankAccount", Orders.text(body, "bankaccount"));
            bank.addProperty("accountName", Orders.text(body, "accountname"));
            bank.addProperty("regionId", Orders.intOf(body, "regionid"));
            setDefault(server, "banks", bank, user, Orders.intOf(body, "isDefault"));
            return ShopServer.message(ShopServer.ok(null), "保存成功");
        });
        server.on("POST", "/api/member/delbank", call -> {
            JsonObject user = wallet(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject bank = find(server, "banks", "bankId", call.param("bankId"), user);
            if (bank == null) {
                return Orders.resultMessage("Error", "银行卡不存在");
            }
            Orders.list(server, "banks").remove(bank);
            return Orders.resultMessage("Success", "删除成功");
        });

        // A withdrawal to one of the member's cards: the pay password and the balance are checked, the balance
        // goes down and the money log gets the entry.
        server.on("POST", "/api/Profitcash/Add", call -> {
            JsonObject user = wallet(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject bank = find(server, "banks", "bankId", call.param("bank_id"), user);
            if (bank == null) {
                return Orders.resultMessage("Error", "请选择银行卡");
            }
            if (!user.has("payPassword")) {
                return Orders.resultMessage("Error", "请先设置支付密码");
            }
            if (!payPasswordMatches(user, call.param("cashpwd"))) {
                return Orders.resultMessage("Error", "支付密码错误");
            }
            BigDecimal money;
            try {
                money = new BigDecimal(call.param("money"));
            } catch (RuntimeException e) {
                return Orders.resultMessage("Error", "提现金额有误");
            }
            if (money.signum() <= 0) {
                return Orders.resultMessage("Error", "提现金额有误");
            }
            BigDecimal left = balance(user).subtract(money);
            if (left.signum() < 0) {
                return Orders.resultMessage("Error", "余额不足");
            }
            user.addProperty("balance", left);
            String account = Orders.text(bank, "bankAccount");
            log(server, user, 5, BigDecimal.ZERO, money, "提现到" + Orders.text(bank, "bankName") + "(尾号"
                    + account.substring(Math.max(0, account.length() - 4)) + ")");
            return Orders.resultMessage("Success", "提现申请已提交");
        });
        // The money log, newest first, paged by page_index / page_size.
        server.on("GET", "/api/Money/GetList", call -> {
            JsonObject user = wallet(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonArray logs = new JsonArray();
            JsonArray all = mine(server, "transactions", user);
            for (int i = all.size() - 1; i >= 0; i--) {
                logs.add(all.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.add("data", page(logs, call.param("page_index"), call.param("page_size")));
            return reply;
        });
        // One entry of the member's money log, or null.
        server.on("GET", "/api/Money/GetEntity", call -> {
            JsonObject user = wallet(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject entry = find(server, "transactions", "mlog_id", call.param("mlog_id"), user);
            return entry == null ? "null" : entry;
        });

        server.on("POST", "/api/member/updateloginpassword", call -> {
            JsonObject user = Account.member(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            if (!Account.takeCode(server, Orders.text(user, "mobile"), Orders.text(body, "verifyCode"))) {
                return ShopServer.fail("验证码错误");
            }
            user.addProperty("password", Orders.text(body, "password"));
            return ShopServer.message(ShopServer.ok(null), "密码修改成功");
        });
        server.on("POST", "/api/member/resetpaypwd", call -> {
            JsonObject user = Account.member(server, call);
            if (user == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            if (!Account.takeCode(server, Orders.text(user, "mobile"), Orders.text(body, "verifyCode"))) {
                return ShopServer.fail("验证码错误");
            }
            user.addProperty("payPassword", Orders.text(body, "paypwd"));
            return ShopServer.message(ShopServer.ok(null), "支付密码设置成功");
        });

        // The newest version for the client type (ctype 0: Android).
        server.on("GET", "/api/other/getmaxversion", call -> {
            JsonObject newest = null;
            for (JsonElement element : Orders.list(server, "versions")) {
                JsonObject version = element.getAsJsonObject();
                if (Orders.text(version, "ctype").equals(call.param("ctype"))
                        && (newest == null || Orders.intOf(version, "verno") > Orders.intOf(newest, "verno"))) {
                    newest = version;
                }
            }
            if (newest == null) {
                return ShopServer.fail("暂无版本信息");
            }
            JsonObject reply = newest.deepCopy();
            reply.remove("apk");
            return ShopServer.ok(reply);
        });
        // Each version's package (base64 in "apk"), at the path of its filepath, in the byte ranges a download asks for.
        for (JsonElement element : Orders.list(server, "versions")) {
            JsonObject version = element.getAsJsonObject();
            server.on("GET", URI.create(Orders.text(version, "filepath")).getPath(),
                    call -> ranged(call, Base64.getDecoder().decode(Orders.text(version, "apk"))));
        }
    }

    /** The member whose wallet a request works on: a staff account's employer (employerId), else the member; or null. */
    static JsonObject wallet(ShopServer server, ShopServer.Call call) {
        JsonObject member = Account.member(server, call);
        return member == null ? null : Seller.owner(server, member);
    }

    /** True when the pay password sent (plain or MD5, as the app sends it) is the member's, kept plain or MD5. */
    static boolean payPasswordMatches(JsonObject user, String sent) throws Exception {
        String stored = Orders.text(user, "payPassword");
        return sent != null && !stored.isEmpty()
                && (sent.equals(stored) || Account.md5(sent).equals(stored) || sent.equals(Account.md5(stored)));
    }

    static BigDecimal balance(JsonObject user) {
        return user.has("balance") ? user.get("balance").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP)
                : new BigDecimal("0.00");
    }

    /** Adds an entry to the member's money log; the balance must already be the one after it. */
    static void log(ShopServer server, JsonObject user, int ctype, BigDecimal in, BigDecimal out, String intro) {
        JsonObject entry = new JsonObject();
        entry.addProperty("mlog_id", Orders.nextId(Orders.list(server, "transactions"), "mlog_id"));
        entry.add("memberId", user.get("memberId"));
        entry.addProperty("ctype", ctype);
        entry.addProperty("import_money", in);
        entry.addProperty("explode_money", out);
        entry.addProperty("money", balance(user));
        entry.addProperty("intro", intro);
        entry.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Orders.list(server, "transactions").add(entry);
    }

    private static JsonObject waitNum(ShopServer server, int orderType, String key, JsonElement id) {
        int[] states = new int[5];
        if (id != null) {
            for (JsonElement element : Orders.list(server, "orders")) {
                JsonObject order = element.getAsJsonObject();
                int state = Orders.intOf(order, "orderState");
                if (id.equals(order.get(key)) && state >= 0 && state < states.length) {
                    states[state]++;
                }
            }
        }
        JsonObject waitNum = new JsonObject();
        waitNum.addProperty("orderType", orderType);
        waitNum.addProperty("waitPayNum", states[0]);
        waitNum.addProperty("waitSendNum", states[1]);
        waitNum.addProperty("waitReceiveNum", states[2]);
        waitNum.addProperty("endNum", states[4]);
        return waitNum;
    }

    /** The province, city and district of a district id, or null. */
    private static JsonObject[] regionPath(ShopServer server, int regionId) {
        for (JsonElement province : Orders.list(server, "regions")) {
            for (JsonElement city : children(province)) {
                for (JsonElement district : children(city)) {
                    if (Orders.intOf(district.getAsJsonObject(), "regionId") == regionId) {
                        return new JsonObject[]{province.getAsJsonObject(), city.getAsJsonObject(), district.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    private static String regionFull(ShopServer server, int regionId) {
        JsonObject[] path = regionPath(server, regionId);
        return path == null ? "" : Orders.text(path[0], "regionName") + Orders.text(path[1], "regionName") + Orders.text(path[2], "regionName");
    }

    private static JsonArray children(JsonElement region) {
        JsonElement children = region.getAsJsonObject().get("children");
        return children == null ? new JsonArray() : children.getAsJsonArray();
    }

    /** The member's entries of a list (copies). */
    private static JsonArray mine(ShopServer server, String name, JsonObject user) {
        JsonArray mine = new JsonArray();
        for (JsonElement element : Orders.list(server, name)) {
            if (user.get("memberId").equals(element.getAsJsonObject().get("memberId"))) {
                mine.add(element.deepCopy());
            }
        }
        return mine;
    }

    /** The member's entry of a list whose key has the value given, or null. */
    private static JsonObject find(ShopServer server, String name, String key, String value, JsonObject user) {
        for (JsonElement element : Orders.list(server, name)) {
            JsonObject entry = element.getAsJsonObject();
            if (user.get("memberId").equals(entry.get("memberId")) && Orders.text(entry, key).equals(value)) {
                return entry;
            }
        }
        return null;
    }

    /** Marks an entry as the member's default (1), and every other one of theirs as not. */
    private static void setDefault(ShopServer server, String name, JsonObject entry, JsonObject user, int isDefault) {
        if (isDefault == 1) {
            for (JsonElement element : Orders.list(server, name)) {
                if (user.get("memberId").equals(element.getAsJsonObject().get("memberId"))) {
                    element.getAsJsonObject().addProperty("isDefault", 0);
                }
            }
        }
        entry.addProperty("isDefault", isDefault);
    }

    /** Page pageIndex (from 1) of pageSize entries. */
    private static JsonArray page(JsonArray rows, String pageIndex, String pageSize) {
        int index = pageIndex == null ? 1 : Integer.parseInt(pageIndex);
        int size = pageSize == null ? rows.size() : Integer.parseInt(pageSize);
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i >= 0 && i < rows.size() && i < index * size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** A file's bytes, or the range a Range header asks for (206 with its Content-Range), as a download resumes. */
    private static Object ranged(ShopServer.Call call, byte[] bytes) {
        String range = call.headers.getFirst("Range");
        call.replyHeaders.put("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            return bytes;
        }
        String[] ends = range.substring(6).split("-", -1);
        int from = Integer.parseInt(ends[0]);
        int to = ends[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1]), bytes.length - 1);
        if (from > to) {
            call.replyHeaders.put("Content-Range", "bytes */" + bytes.length);
            return new ShopServer.Status(416, new byte[0]);
        }
        call.replyHeaders.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        return new ShopServer.Status(206, Arrays.copyOfRange(bytes, from, to + 1));
    }
}
