package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The product detail and favourite paths, answered from the data's "products" (each in the shape of the app's
 * Product2: pictures, SKU types and SKUs, latest reviews, feedback types). A favourite is kept in the data's
 * "favorites" as {memberId, productId} for the member the bearer token was issued to; the detail tells the caller
 * whether the product is one of theirs. Reviews are the products' "productcomments"; complaints and feedback are
 * kept in the data's "complaints" as {complaintId, memberId, productId, shopId, complaintType, intro}.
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
        server.on("GET", "/api/product/getproductcommentlist", call -> comments(server, call));
        // FeedbackActivity: ?productId&Intro&complainttype, a type of the product's complainttypeList.
        server.on("GET", "/api/product/savecomplaint", call -> {
            String userId = userId(server, call);
            if (userId == null) {
                return ShopServer.unauthorized();
            }
            JsonObject product = product(server, call.param("productId"));
            if (product == null) {
                return ShopServer.fail("商品不存在");
            }
            boolean known = false;
            for (JsonElement type : product.getAsJsonArray("complainttypeList")) {
                known |= type.getAsJsonObject().get("value").getAsString().equals(call.param("complainttype"));
            }
            if (!known || call.param("Intro") == null || call.param("Intro").trim().isEmpty()) {
                return ShopServer.fail("请选择反馈类型并填写反馈信息");
            }
            complain(server, userId, product, call.param("complainttype"), call.param("Intro"));
            return ShopServer.message(ShopServer.ok(null), "反馈已提交");
        });
        // PublishedEvaluationActivity: form user_id, supplier_id, goods_id, ctype (0 价格太高, 1 价格太低, 2 描述不符,
        // 3 其他 with its text in intro).
        server.on("POST", "/api/GoodsComplaints/Add", call -> {
            String userId = userId(server, call);
            if (userId == null) {
                return new ShopServer.Status(401, Orders.resultMessage("Error", "请先登录"));
            }
            JsonObject product = product(server, call.param("goods_id"));
            String type = String.valueOf(call.param("ctype"));
            if (product == null || !type.matches("[0-3]") || type.equals("3") && String.valueOf(call.param("intro")).trim().isEmpty()) {
                return Orders.resultMessage("Error", product == null ? "商品不存在" : "请填写投诉内容");
            }
            complain(server, userId, product, type, String.valueOf(call.param("intro")));
            return Orders.resultMessage("Success", "投诉已提交");
        });
        // Form fields as the app sends them: product_id (and user_id, product_sn, goods_name, cprice).
        server.on("POST", "/api/product/addfavorite", call -> {
            String userId = userId(server, call);
            if (userId == null) {
                return new ShopServer.Status(401, Orders.resultMessage("Error", "请先登录"));
            }
            // The carts of the old API send the goods as goods_id and its SKU as product_id.
            JsonObject product = product(server, call.param(call.param("goods_id") != null ? "goods_id" : "product_id"));
            if (product == null) {
                return Orders.resultMessage("Error", "商品不存在");
            }
            String productId = product.get("productId").getAsString();
            if (isFavorite(server, userId, productId)) {
                return Orders.resultMessage("Error", "商品已收藏");
            }
            if (!server.data.has("favorites")) {
                server.data.add("favorites", new JsonArray());
            }
            JsonObject favorite = new JsonObject();
            favorite.addProperty("memberId", Integer.parseInt(userId));
            favorite.addProperty("productId", product.get("productId").getAsInt());
            server.data.getAsJsonArray("favorites").add(favorite);
            return Orders.resultMessage("Success", "收藏成功");
        });
    }

    /** Reviews, newest first as kept, paged by pageIndex (from 1) and pageSize, in the shape of ProductComment2. */
    private static Object comments(ShopServer server, ShopServer.Call call) {
        JsonObject product = product(server, call.param("productId"));
        if (product == null) {
            return ShopServer.fail("商品不存在");
        }
        JsonArray all = product.getAsJsonArray("productcomments");
        int size = Integer.parseInt(call.param("pageSize"));
        int from = (Integer.parseInt(call.param("pageIndex")) - 1) * size;
        JsonArray rows = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            JsonObject comment = all.get(i).getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("avatar", "");
            row.add("memberName", comment.get("membername"));
            row.add("reviewContent", comment.get("reviewcontent"));
            JsonArray images = new JsonArray();
            for (JsonElement image : comment.getAsJsonArray("productcommentimageList")) {
                JsonObject imageFile = new JsonObject();
                imageFile.add("imageFile", image.getAsJsonObject().get("imagefile"));
                images.add(imageFile);
            }
            row.add("commentImageList", images);
            rows.add(row);
        }
        JsonObject page = new JsonObject();
        page.add("rows", rows);
        page.addProperty("total", all.size());
        return ShopServer.ok(page);
    }

    /** Keeps a complaint about a product in the data's "complaints"; the caller checks type and text. */
    private static void complain(ShopServer server, String userId, JsonObject product, String type, String intro) {
        if (!server.data.has("complaints")) {
            server.data.add("complaints", new JsonArray());
        }
        JsonArray complaints = server.data.getAsJsonArray("complaints");
        JsonObject complaint = new JsonObject();
        complaint.addProperty("complaintId", complaints.size() + 1);
        complaint.addProperty("memberId", Integer.parseInt(userId));
        complaint.add("productId", product.get("productId"));
        complaint.add("shopId", product.get("shopid"));
        complaint.addProperty("complaintType", type);
        complaint.addProperty("intro", intro);
        complaints.add(complaint);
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
}
