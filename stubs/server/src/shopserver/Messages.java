package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message paths, for the member the bearer token was issued to (401 without one): the messages by type
 * ("messages" {messageId, memberId, messageType, subject, content, imgDefault, sendTime, isRead}; isRead -1 lists all,
 * 0 the unread, 1 the read; the list of all marks the rows it returns read, as the message list is where they are
 * read), the private messages' read marks ("pms" {pmId, memberId, content, isRead}), and the store location sent by
 * SMS (signed as the app's MobileVerifyDialog signs it; the stores are the Goods API's "warehouses").
 */
class Messages {

    static void register(ShopServer server) {
        server.on("GET", "/api/Message/GetList", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            int isRead = Integer.parseInt(call.param("isRead"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement element : Orders.list(server, "messages")) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("memberId").equals(member.get("memberId"))
                        && Orders.text(message, "messageType").equals(call.param("messageType"))
                        && (isRead == -1 || message.get("isRead").getAsInt() == isRead)) {
                    rows.add(message);
                }
            }
            rows.sort((a, b) -> Orders.text(b, "sendTime").compareTo(Orders.text(a, "sendTime")));
            int size = Integer.parseInt(call.param("pageSize"));
            int from = Math.min((Integer.parseInt(call.param("pageIndex")) - 1) * size, rows.size());
            JsonArray page = new JsonArray();
            for (JsonObject message : rows.subList(from, Math.min(from + size, rows.size()))) {
                page.add(message.deepCopy());
                if (isRead == -1) {
                    message.addProperty("isRead", 1);
                }
            }
            JsonObject data = new JsonObject();
            data.add("rows", page);
            data.addProperty("total", rows.size());
            return ShopServer.ok(data);
        });

        server.on("POST", "/api/Pms/Update", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            for (JsonElement element : Orders.list(server, "pms")) {
                JsonObject pm = element.getAsJsonObject();
                if (Orders.text(pm, "pmId").equals(call.param("pm_id")) && pm.get("memberId").equals(member.get("memberId"))) {
                    pm.addProperty("isRead", 1);
                    return ShopServer.ok(null);
                }
            }
            return ShopServer.fail("消息不存在");
        });

        server.on("POST", "/api/Goods/sendstoreloc", call -> {
            if (Account.member(server, call) == null) {
                return ShopServer.unauthorized();
            }
            String mobile = String.valueOf(call.param("mobile"));
            String sign = Account.md5("appkey" + call.param("appkey") + "moblie" + mobile + "storeId" + call.param("storeId")
                    + "timestamp" + call.param("timestamp")).toUpperCase();
            if (!Account.APP_KEY.equals(call.param("appkey")) || !sign.equals(call.param("sign"))) {
                return ShopServer.fail("签名错误");
            }
            for (JsonElement element : Orders.list(server, "warehouses")) {
                JsonObject store = element.getAsJsonObject();
                if (Orders.text(store, "store_id").equals(call.param("storeId"))) {
                    return ShopServer.message(ShopServer.ok(null), Orders.text(store, "store_name") + "的地址已发送至" + mobile);
                }
            }
            return ShopServer.fail("门店不存在");
        });
    }
}
