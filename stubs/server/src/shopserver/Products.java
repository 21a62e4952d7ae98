package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The product detail and favourite paths, answered from the data's "products" (each in the shape of the app's
 * Product2: pictures, SKU types and SKUs, latest reviews, feedback types). A favourite is kept in the data's
 * "favorites" as {memberId, productId} for the member the bearer token was issued to; the detail tells the caller
 * whether the product is one of theirs.
 */
class Products {

    static void register(ShopServer server) {
        server.on("GET", "/api/product/getproductinfo", call -> {
            JsonObject product = product(server, call.param("productId"));
            if (product == null) {
                return ShopServer.fail("商品不存在");
            }
            JsonObject reply = product.deepCopy();
            reply.addProperty("isFavorited", isFavorite(server, userId(server, call), reply.get("productId").getAsString()) ? 1 : 0);
            return ShopServer.ok(reply);
        });
        // Form fields as the app sends them: product_id (and user_id, product_sn, goods_name, cprice).
        server.on("POST", "/api/product/addfavorite", call -> {
            String userId = userId(server, call);
            if (userId == null) {
                return new ShopServer.Status(401, message("Error", "请先登录"));
            }
            JsonObject product = product(server, call.param("product_id"));
            if (product == null) {
                return message("Error", "商品不存在");
            }
            String productId = product.get("productId").getAsString();
            if (isFavorite(server, userId, productId)) {
                return message("Error", "商品已收藏");
            }
            if (!server.data.has("favorites")) {
                server.data.add("favorites", new JsonArray());
            }
            JsonObject favorite = new JsonObject();
            favorite.addProperty("memberId", Integer.parseInt(userId));
            favorite.addProperty("productId", product.get("productId").getAsInt());
            server.data.getAsJsonArray("favorites").add(favorite);
            return message("Success", "收藏成功");
        });
    }

    static JsonObject product(ShopServer server, String productId) {
        if (productId == null || !server.data.has("products")) {
            return null;
        }
        for (JsonElement element : server.data.getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isFavorite(ShopServer server, String userId, String productId) {
        if (userId == null || !server.data.has("favorites")) {
            return false;
        }
        for (JsonElement element : server.data.getAsJsonArray("favorites")) {
            JsonObject favorite = element.getAsJsonObject();
            if (favorite.get("memberId").getAsString().equals(userId) && favorite.get("productId").getAsString().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** The member id the request's bearer token was issued to, or null. */
    private static String userId(ShopServer server, ShopServer.Call call) {
        JsonObject member = Account.member(server, call);
        return member == null ? null : member.get("memberId").getAsString();
    }

    /** The app's other reply envelope, ResultMessage. */
    private static Map<String, Object> message(String type, String content) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("type", type);
        reply.put("content", content);
        reply.put("data", null);
        return reply;
    }
}
