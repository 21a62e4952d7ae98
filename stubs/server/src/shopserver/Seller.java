package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The seller's paths, for the member the bearer token was issued to (401 without one; staff, with employerId, work on
 * their employer's shop): the orders of the member's shop (Orders' "orders" with shopId) and their verification;
 * the shop's inventory and publishing on "products" (Products' records, which the product detail serves; a
 * product's saleState: 0 warehouse, 1 on sale (also when absent), 2 sold out, 3 off shelf); purchase requests; the
 * Goods-API publishing; category agency; the OSS uploads. The data keys they use:
 * <ul>
 * <li>"categories" and "attributes" (as Home keeps them): the category tree and each product type's attributes.</li>
 * <li>"productTypes": {pdttypeId, brands [{brandId, brandName}], materials [{materialId, materialName}], specType
 * [{specName, spectype (1 colour, 2 size, 3 version)}]}.</li>
 * <li>"files" (as Store keeps them): object key -> base64 bytes, put through the OSS stand-in (PUT /key, the bucket
 * in the Host header; the STS token from "ossTokens") or the Goods-API upload (key goods/name); served on GET /key and
 * under Personal.OSS_URL in the data.</li>
 * <li>"wantBuys": {wantBuyId, memberId, description, categoryId, photolist [urls], deliveryDate, buynum, createTime}.</li>
 * <li>"warehouses": the Goods API's warehouses in the app's Store shape {store_id, store_name}.</li>
 * <li>"categoryAgents": {shopId, categoryId, parentId}, the categories a shop agents.</li>
 * <li>"productReleases": the release review posts, as sent plus releaseId, memberId and createTime.</li>
 * </ul>
 */
class Seller {

    private static final String[] SPEC_NAMES = {"", "颜色", "尺码", "版本"};
    private static final String[] SPEC_KEYS = {"", "speccolor", "specsize", "specversion"};
    private static final String[] DELIVERY = {"现货", "7天", "15天", "30天", "两个月"};

    static void register(ShopServer server) {
        // The orders of the member's shop: orderState -1 all, else one state; searchKey matches the order number or a
        // line's name or code; newest first, paged.
        server.on("GET", "/api/order/getselllist", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            int shopId = shopId(server, member);
            int state = Integer.parseInt(call.param("orderState"));
            String key = call.param("searchKey") == null ? "" : call.param("searchKey");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject order : Orders.objects(server, "orders")) {
                if (shopId != 0 && intOf(order, "shopId", 0) == shopId && (state == -1 || order.get("orderState").getAsInt() == state)
                        && (key.isEmpty() || matches(order, key))) {
                    found.add(0, order);
                }
            }
            return ShopServer.ok(page(found, call.param("pageIndex"), call.param("pageSize")));
        });

        // 核销: an order of the shop that supports verification, paid and waiting for it (verifyState 2), is done.
        server.on("GET", "/api/order/editverifystate", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject order = sold(server, member, call.param("orderId"));
            if (order == null) {
                return ShopServer.fail("订单不存在");
            }
            if (intOf(order, "isSupportVerify", 0) != 1 || intOf(order, "verifyState", 0) != 2 || order.get("orderState").getAsInt() != 1) {
                return ShopServer.fail("该订单不能核销");
            }
            order.addProperty("verifyState", 1);
            order.addProperty("verifyStateDesc", "已核销");
            Orders.state(order, 4);
            return ShopServer.message(ShopServer.ok(null), "核销成功");
        });

        // The shop's products of one sale state (-1: all) whose name or code holds searchContent, newest first.
        server.on("POST", "/api/product/getmyproductlist", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            int state = body.get("saleState").getAsInt();
            String search = Orders.text(body, "searchContent");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject product : Orders.objects(server, "products")) {
                if (product.get("shopid").getAsInt() == shopId(server, member) && (state == -1 || intOf(product, "saleState", 1) == state)
                        && (product.get("productName").getAsString().contains(search) || Orders.text(product, "productsn").contains(search))) {
                    JsonObject row = new JsonObject();
                    row.add("productId", product.get("productId"));
                    row.add("productName", product.get("productName"));
                    row.addProperty("productSn", Orders.text(product, "productsn"));
                    row.add("cprice", product.get("cprice"));
                    row.add("stocknum", product.get("stocknum"));
                    row.addProperty("imgDefault", Orders.image(product));
                    row.addProperty("saleState", intOf(product, "saleState", 1));
                    row.addProperty("productBelong", intOf(product, "productBelong", 0));
                    rows.add(0, row);
                }
            }
            return ShopServer.ok(page(rows, body.get("pageIndex").getAsString(), body.get("pageSize").getAsString()));
        });

        // state 0 warehouse, 1 on sale, 2 sold out, 3 off shelf, 4 delete.
        server.on("GET", "/api/product/editproductstate", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject product = ownProduct(server, member, call.param("productId"));
            int state = Integer.parseInt(call.param("state"));
            if (product == null) {
                return ShopServer.fail("商品不存在");
            }
            if (state == 4) {
                Orders.list(server, "products").remove(product);
                return ShopServer.message(ShopServer.ok(null), "商品已删除");
            }
            if (state == 1 && product.get("stocknum").getAsInt() <= 0) {
                return ShopServer.fail("库存为0的商品不能上架");
            }
            product.addProperty("saleState", state);
            return ShopServer.message(ShopServer.ok(null), new String[]{"已放入仓库", "上架成功", "已标记售罄", "下架成功"}[state]);
        });

        // A product of the shop in the edit form's shape (the app's Product): saved pictures and video as full URLs
        // (urlPreFix empty), the SKUs with their spec values, the attributes with their names.
        server.on("GET", "/api/product/editproduct", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject product = ownProduct(server, member, call.param("productId"));
            if (product == null) {
                return ShopServer.fail("商品不存在");
            }
            JsonObject form = new JsonObject();
            for (String key : new String[]{"productId", "pdttypeId", "productName", "productintro", "cprice", "mktprice",
                    "stocknum", "isSupportVerify", "videoPath", "brandName", "materialName"}) {
                if (product.has(key)) {
                    form.add(key, product.get(key));
                }
            }
            form.addProperty("categoryName", categoryName(category(server, intOf(product, "categoryid", 0))));
            form.addProperty("productSn", Orders.text(product, "productsn"));
            form.addProperty("saleState", intOf(product, "saleState", 1));
            form.addProperty("categoryid", intOf(product, "categoryid", 0));
            form.addProperty("brandid", intOf(product, "brandid", 0));
            form.addProperty("materialid", intOf(product, "materialid", 0));
            form.addProperty("urlPreFix", "");
            form.add("productAttrs", namedAttrs(server, intOf(product, "pdttypeId", 0),
                    product.has("productAttrs") ? product.getAsJsonArray("productAttrs") : new JsonArray()));
            JsonArray images = new JsonArray();
            int index = 0;
            for (JsonElement element : product.getAsJsonArray("productImages")) {
                JsonObject image = element.getAsJsonObject();
                JsonObject saved = new JsonObject();
                saved.addProperty("pdtimageId", intOf(image, "pdtimageId", product.get("productId").getAsInt() * 100 + ++index));
                saved.add("imageType", image.get("imageType"));
                saved.add("imagePath", image.get("imagePath"));
                saved.add("imageUrl", image.get("imagePath"));
                images.add(saved);
            }
            form.add("productImages", images);
            JsonArray skus = new JsonArray();
            int hasSku = 0;
            for (JsonElement element : product.getAsJsonArray("productskus")) {
                JsonObject sku = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("skuId", sku.get("skuid"));
                row.add("cprice", sku.get("cprice"));
                row.add("mktprice", sku.get("mktprice"));
                row.add("stocknum", sku.get("stocknum"));
                JsonArray values = new JsonArray();
                for (int type = 1; type <= 3; type++) {
                    if (!Orders.text(sku, SPEC_KEYS[type]).isEmpty()) {
                        JsonObject value = new JsonObject();
                        value.addProperty("specName", SPEC_NAMES[type]);
                        value.addProperty("specvalue", Orders.text(sku, SPEC_KEYS[type]));
                        value.addProperty("spectype", type);
                        values.add(value);
                        hasSku = 1;
                    }
                }
                row.addProperty("specColor", Orders.text(sku, "speccolor"));
                row.addProperty("specSize", Orders.text(sku, "specsize"));
                row.addProperty("specVersion", Orders.text(sku, "specversion"));
                row.add("specValueList", values);
                skus.add(row);
            }
            form.addProperty("hassku", hasSku);
            form.add("productskus", skus);
            return ShopServer.ok(form);
        });

        // A product type's attributes (Home's "attributes"), brands, materials and spec types.
        server.on("GET", "/api/product/getproductextra", call -> {
            if (Account.member(server, call) == null) {
                return ShopServer.unauthorized();
            }
            JsonObject type = productType(server, Integer.parseInt(call.param("pdttypeid")));
            JsonObject extra = new JsonObject();
            extra.add("attrs", attributes(server, Integer.parseInt(call.param("pdttypeid"))));
            for (String key : new String[]{"brands", "materials", "specType"}) {
                extra.add(key, type != null && type.has(key) ? type.get(key) : new JsonArray());
            }
            return ShopServer.ok(extra);
        });

        server.on("GET", "/api/product/getcatelist", call -> Account.member(server, call) == null ? ShopServer.unauthorized()
                : ShopServer.ok(Orders.list(server, "categories")));

        // Publishes (productId 0) or edits a product of the shop, in the record shape the detail reads.
        server.on("POST", "/api/product/saveproduct", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            JsonObject[] category = category(server, body.get("categoryId").getAsInt());
            JsonObject product = body.get("productId").getAsInt() == 0 ? new JsonObject()
                    : ownProduct(server, member, body.get("productId").getAsString());
            if (shopId(server, member) == 0 || product == null) {
                return ShopServer.fail(shopId(server, member) == 0 ? "您还没有店铺" : "商品不存在");
            }
            if (Orders.text(body, "productname").trim().isEmpty()) {
                return ShopServer.fail("商品名称不能为空");
            }
            if (category == null) {
                return ShopServer.fail("请选择商品分类");
            }
            JsonArray images = new JsonArray();
            boolean hasMain = false;
            for (JsonElement element : body.getAsJsonArray("productImages")) {
                JsonObject image = element.getAsJsonObject();
                JsonObject saved = new JsonObject();
                saved.addProperty("pdtimageId", image.get("pdtimageId").getAsInt() != 0 ? image.get("pdtimageId").getAsInt()
                        : nextImageId(server) + images.size());
                saved.addProperty("imagePath", url(image.get("imagePath").getAsString()));
                saved.add("imageType", image.get("imageType"));
                saved.add("displayOrder", image.get("displayOrder"));
                images.add(saved);
                hasMain |= image.get("imageType").getAsInt() == 0;
            }
            if (!hasMain) {
                return ShopServer.fail("至少上传一张主图");
            }
            List<JsonObject> skus = new ArrayList<JsonObject>();
            if (body.get("hassku").getAsInt() == 0) {
                JsonObject single = new JsonObject();
                single.addProperty("skuId", product.has("productskus") && product.getAsJsonArray("productskus").size() == 1
                        ? product.getAsJsonArray("productskus").get(0).getAsJsonObject().get("skuid").getAsInt() : 0);
                single.add("cprice", body.get("cprice"));
                single.add("mktprice", body.get("mktprice"));
                single.add("stocknum", body.get("stocknum"));
                skus.add(single);
            } else if (body.has("productskus")) {
                for (JsonElement element : body.getAsJsonArray("productskus")) {
                    skus.add(element.getAsJsonObject());
                }
            }
            if (skus.isEmpty()) {
                return ShopServer.fail("请添加商品规格");
            }
            JsonArray productSkus = new JsonArray();
            JsonArray groups = new JsonArray();
            double price = Double.MAX_VALUE;
            double mktprice = 0;
            int stock = 0;
            int nextSku = nextSkuId(server);
            for (JsonObject sku : skus) {
                if (sku.get("cprice").getAsDouble() <= 0) {
                    return ShopServer.fail("请输入商品价格");
                }
                JsonObject saved = new JsonObject();
                saved.addProperty("skuid", sku.get("skuId").getAsInt() != 0 ? sku.get("skuId").getAsInt() : nextSku++);
                saved.add("cprice", sku.get("cprice"));
                saved.add("mktprice", sku.get("mktprice"));
                saved.add("stocknum", sku.get("stocknum"));
                saved.addProperty("imgDefault", Orders.text(sku, "imgDefault"));
                for (int type = 1; type <= 3; type++) {
                    String key = new String[]{"", "specColor", "specSize", "specVersion"}[type];
                    saved.addProperty(SPEC_KEYS[type], Orders.text(sku, key));
                    saved.addProperty(new String[]{"", "isColor", "isSize", "isVersion"}[type], sku.has(key));
                    if (sku.has(key)) {
                        specValue(groups, SPEC_NAMES[type], Orders.text(sku, key));
                    }
                }
                productSkus.add(saved);
                if (sku.get("cprice").getAsDouble() < price) {
                    mktprice = sku.get("mktprice").getAsDouble();
                }
                price = Math.min(price, sku.get("cprice").getAsDouble());
                stock += sku.get("stocknum").getAsInt();
            }
            JsonArray attrs = namedAttrs(server, category[0].get("pdtTypeId").getAsInt(), body.getAsJsonArray("productAttrs"));
            if (!product.has("productId")) {
                int productId = Orders.nextId(Orders.list(server, "products"), "productId");
                product.addProperty("productId", productId);
                product.addProperty("productsn", "P" + productId);
                product.addProperty("shopid", shopId(server, member));
                product.addProperty("shopName", Orders.text(owner(server, member), "shopName"));
                product.addProperty("salenum", 0);
                product.addProperty("ontime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                product.add("productcomments", new JsonArray());
                product.addProperty("commentTotalNum", 0);
                product.add("complainttypeList", complaintTypes(server));
                Orders.list(server, "products").add(product);
            }
            product.addProperty("productName", body.get("productname").getAsString().trim());
            product.add("productintro", body.get("productintro"));
            product.add("pdttypeId", category[0].get("pdtTypeId"));
            product.add("categoryid", body.get("categoryId"));
            product.addProperty("categoryName", categoryName(category));
            JsonObject type = productType(server, category[0].get("pdtTypeId").getAsInt());
            product.add("brandid", body.get("brandId"));
            product.addProperty("brandName", named(type, "brands", "brandId", body.get("brandId").getAsInt(), "brandName"));
            product.add("materialid", body.get("materialId"));
            product.addProperty("materialName", named(type, "materials", "materialId", body.get("materialId").getAsInt(), "materialName"));
            product.add("saleState", body.get("saleState"));
            product.add("isSupportVerify", body.get("isSupportVerify"));
            product.addProperty("cprice", price);
            product.addProperty("mktprice", mktprice);
            product.addProperty("stocknum", stock);
            product.addProperty("skuId", productSkus.size() == 1 ? productSkus.get(0).getAsJsonObject().get("skuid").getAsInt() : 0);
            product.addProperty("videoPath", body.has("videoPath") ? url(body.get("videoPath").getAsString()) : "");
            product.add("productImages", images);
            product.add("skuList", groups);
            product.add("productskus", productSkus);
            product.add("productAttrs", attrs);
            return ShopServer.message(ShopServer.ok(null), body.get("productId").getAsInt() == 0 ? "商品发布成功" : "商品修改成功");
        });

        // An STS key pair and security token for the OSS uploads; the OSS stand-in takes puts signed with it. A caller
        // with no token at all (a member completing authentication after a refused login) gets one too (member 0).
        server.on("GET", "/api/oss/getassumerole", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null && call.token != null && !call.token.isEmpty()) {
                return ShopServer.unauthorized();
            }
            JsonObject sts = new JsonObject();
            sts.addProperty("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            sts.addProperty("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            sts.addProperty("securityToken", UUID.randomUUID().toString().replace("-", ""));
            sts.addProperty("videoSize", 256);
            Orders.object(server, "ossTokens").addProperty(sts.get("securityToken").getAsString(), member == null ? 0 : member.get("memberId").getAsInt());
            return ShopServer.ok(sts);
        });

        // The OSS stand-in: PUT /key keeps the object (with an ETag and a request id; the JDK server sends their
        // names as Etag and X-oss-request-id), GET serves it.
        server.on("PUT", "/*", call -> {
            // Only the x-oss-security-token header is checked here, against the tokens that
            // getassumerole has handed out. The request signature in the Authorization header is
            // never verified, unlike OSS, which rejects a PUT whose signature does not match the
            // access key secret.
            String token = call.headers.getFirst("x-oss-security-token");
            if (token == null || !Orders.object(server, "ossTokens").has(token)) {
                return new ShopServer.Status(403, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidAccessKeyId</Code>"
                        + "<Message>The security token you provided is invalid.</Message></Error>");
            }
            // The bucket named in the Host header is ignored, so all buckets share one key space
            // in "files", unlike OSS, where each bucket holds its own objects. The Content-Type
            // sent with the PUT is not kept either.
            Orders.object(server, "files").addProperty(objectKey(call.path), Base64.getEncoder().encodeToString(call.body));
            call.replyHeaders.put("ETag", "\"" + md5(call.body).toUpperCase() + "\"");
            call.replyHeaders.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            return new byte[0];
        });
        server.on("GET", "/*", call -> {
            JsonObject files = Orders.object(server, "files");
            String key = objectKey(call.path);
            if (!files.has(key)) {
                // A missing key gives a 404 with the app's JSON failure body here, unlike OSS,
                // which answers a missing object with an XML error whose code is NoSuchKey.
                return new ShopServer.Status(404, ShopServer.fail("no such path: " + call.path));
            }
            String name = key.toLowerCase();
            // The Content-Type is guessed from the key's extension and covers only png, mp4 and
            // jpg/jpeg; anything else is served as application/octet-stream. OSS instead returns
            // the Content-Type the object was stored with at upload.
            call.replyHeaders.put("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
            return Base64.getDecoder().decode(files.get(key).getAsString());
        });

        // A purchase request: {description, categoryId, memberId, photolist ("/key,/key"), deliveryDate (index), buynum}.
        server.on("POST", "/api/product/savewantbuy", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            if (Orders.text(body, "description").trim().isEmpty()) {
                return ShopServer.fail("请输入求购需求");
            }
            if (category(server, body.get("categoryId").getAsInt()) == null) {
                return ShopServer.fail("请选择商品分类");
            }
            if (!body.has("buynum") || body.get("buynum").getAsInt() <= 0) {
                return ShopServer.fail("请输入求购数量");
            }
            JsonArray photos = new JsonArray();
            for (String photo : Orders.text(body, "photolist").split(",")) {
                if (!photo.isEmpty()) {
                    photos.add(url(photo));
                }
            }
            JsonArray wantBuys = Orders.list(server, "wantBuys");
            JsonObject wantBuy = new JsonObject();
            wantBuy.addProperty("wantBuyId", wantBuys.size() + 1);
            wantBuy.add("memberId", member.get("memberId"));
            wantBuy.addProperty("description", body.get("description").getAsString().trim());
            wantBuy.add("categoryId", body.get("categoryId"));
            wantBuy.add("photolist", photos);
            wantBuy.addProperty("deliveryDate", DELIVERY[body.get("deliveryDate").getAsInt()]);
            wantBuy.add("buynum", body.get("buynum"));
            wantBuy.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            wantBuys.add(wantBuy);
            return ShopServer.message(ShopServer.ok(null), "求购发布成功");
        });

        // The Goods API (a bare list or ResultMessage replies): warehouses, a category's attributes (Home's
        // "attributes" of the category's product type under the old names), the check, the pictures and the save.
        server.on("GET", "/api/Store/GetList", call -> Account.member(server, call) == null ? ShopServer.unauthorized()
                : Orders.list(server, "warehouses"));
        server.on("GET", "/api/Goods/GetAttr", call -> {
            if (Account.member(server, call) == null) {
                return ShopServer.unauthorized();
            }
            JsonObject[] category = category(server, Integer.parseInt(call.param("cate_id")));
            return category == null ? new JsonArray() : oldAttrs(server, category[0].get("pdtTypeId").getAsInt());
        });
        server.on("POST", "/api/Goods/VerifyGoods", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            String problem = goodsProblem(server, member, call.json.getAsJsonObject());
            return problem != null ? Orders.resultMessage("Error", problem) : Orders.resultMessage("Success", "验证通过");
        });
        server.on("POST", "/api/Goods/PostFile", call -> {
            if (Account.member(server, call) == null) {
                return ShopServer.unauthorized();
            }
            int kept = 0;
            for (Map.Entry<String, byte[]> file : multipartFiles(call).entrySet()) {
                Orders.object(server, "files").addProperty("goods/" + file.getKey(), Base64.getEncoder().encodeToString(file.getValue()));
                kept++;
            }
            return kept == 0 ? Orders.resultMessage("Error", "没有上传文件") : Orders.resultMessage("Success", "上传成功");
        });
        server.on("POST", "/api/Goods/NewSave", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject goods = call.json.getAsJsonObject();
            String problem = goodsProblem(server, member, goods);
            if (problem != null) {
                return Orders.resultMessage("Error", problem);
            }
            JsonArray images = new JsonArray();
            for (JsonElement element : goods.getAsJsonArray("images")) {
                String key = "goods/" + element.getAsJsonObject().get("file_type").getAsString();
                if (!Orders.object(server, "files").has(key)) {
                    return Orders.resultMessage("Error", "商品图片未上传");
                }
                JsonObject image = new JsonObject();
                image.addProperty("pdtimageId", nextImageId(server) + images.size());
                image.addProperty("imagePath", Personal.OSS_URL + key);
                image.add("imageType", element.getAsJsonObject().get("ctype"));
                images.add(image);
            }
            JsonObject[] category = category(server, goods.get("cate_id").getAsInt());
            JsonObject product = new JsonObject();
            product.addProperty("productId", Orders.nextId(Orders.list(server, "products"), "productId"));
            product.add("productName", goods.get("goods_name"));
            product.add("productintro", goods.get("intro"));
            product.add("productsn", goods.get("barcode"));
            product.add("cprice", goods.get("cprice"));
            product.add("mktprice", goods.get("cprice"));
            product.add("stocknum", goods.get("store_num"));
            product.add("unit", goods.get("unit"));
            product.add("weight", goods.get("weight"));
            product.addProperty("saleState", goods.get("cstate").getAsInt() == 2 ? 1 : 0);
            product.add("pdttypeId", category[0].get("pdtTypeId"));
            product.add("categoryid", goods.get("cate_id"));
            product.add("categoryName", category[0].get("categoryName"));
            product.addProperty("shopid", shopId(server, member));
            product.addProperty("shopName", Orders.text(owner(server, member), "shopName"));
            product.addProperty("isSupportVerify", 0);
            product.addProperty("videoPath", "");
            product.addProperty("salenum", 0);
            product.addProperty("ontime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            for (String key : new String[]{"store_area", "store_id", "store_place"}) {
                if (goods.has(key)) {
                    product.add(key, goods.get(key));
                }
            }
            product.add("productImages", images);
            JsonObject sku = new JsonObject();
            sku.addProperty("skuid", nextSkuId(server));
            sku.add("cprice", goods.get("cprice"));
            sku.add("mktprice", goods.get("cprice"));
            sku.add("stocknum", goods.get("store_num"));
            JsonArray skus = new JsonArray();
            skus.add(sku);
            product.add("skuId", sku.get("skuid"));
            product.add("skuList", new JsonArray());
            product.add("productskus", skus);
            JsonArray attrs = new JsonArray();
            for (JsonElement element : goods.getAsJsonArray("attrs")) {
                JsonObject old = element.getAsJsonObject();
                JsonObject attr = new JsonObject();
                attr.add("attributeId", old.get("attr_id"));
                attr.add("attributeName", old.get("attr_name"));
                attr.addProperty("attrvalueId", Integer.parseInt(old.get("attrval_id").getAsString()));
                attr.addProperty(attr.get("attrvalueId").getAsInt() == 0 ? "inputValue" : "attrValue", old.get("input_value").getAsString());
                attrs.add(attr);
            }
            product.add("productAttrs", attrs);
            product.add("productcomments", new JsonArray());
            product.addProperty("commentTotalNum", 0);
            product.add("complainttypeList", complaintTypes(server));
            Orders.list(server, "products").add(product);
            return Orders.resultMessage("Success", "商品发布成功");
        });

        // The categories a shop (the member's own; shopId 0 for it) may agent, with the ones it agents ticked.
        server.on("GET", "/api/product/getcanagentcatelist", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            int shopId = agentShop(server, member, Integer.parseInt(call.param("shopId")));
            if (shopId == 0) {
                return ShopServer.fail("店铺不存在");
            }
            JsonArray groups = new JsonArray();
            for (JsonObject parent : Orders.objects(server, "categories")) {
                JsonObject group = subscribe(server, shopId, parent, 0);
                JsonArray children = new JsonArray();
                int agented = 1;
                for (JsonElement child : parent.has("children") ? parent.getAsJsonArray("children") : new JsonArray()) {
                    JsonObject row = subscribe(server, shopId, child.getAsJsonObject(), parent.get("categoryId").getAsInt());
                    agented &= row.get("isAgented").getAsInt();
                    children.add(row);
                }
                group.addProperty("isAgented", children.size() > 0 ? agented : 0);
                group.add("children", children);
                groups.add(group);
            }
            return ShopServer.ok(groups);
        });
        server.on("POST", "/api/product/categoryagentsave", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            int shopId = agentShop(server, member, body.get("agentShopId").getAsInt());
            if (shopId == 0) {
                return ShopServer.fail("店铺不存在");
            }
            JsonArray agents = Orders.list(server, "categoryAgents");
            for (int i = agents.size() - 1; i >= 0; i--) {
                if (agents.get(i).getAsJsonObject().get("shopId").getAsInt() == shopId) {
                    agents.remove(i);
                }
            }
            for (JsonElement element : body.getAsJsonArray("categoryList")) {
                JsonObject agent = element.getAsJsonObject().deepCopy();
                if (category(server, agent.get("categoryId").getAsInt()) != null) {
                    agent.addProperty("shopId", shopId);
                    agents.add(agent);
                }
            }
            return ShopServer.message(ShopServer.ok(null), "保存成功");
        });

        // PushProductReleaseActivity posts its review to the host root: {reviewcontent, bookingId, hotelId, locMark,
        // serviceMark, equipmentMark, healthMark, commentimageList [{imagefile, imagefiletype}]}.
        server.on("POST", "/", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject release = call.json.getAsJsonObject().deepCopy();
            if (Orders.text(release, "reviewcontent").trim().isEmpty()) {
                return ShopServer.fail("请输入推品说明");
            }
            JsonArray releases = Orders.list(server, "productReleases");
            release.addProperty("releaseId", releases.size() + 1);
            release.add("memberId", member.get("memberId"));
            release.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            releases.add(release);
            return ShopServer.message(ShopServer.ok(null), "发布成功");
        });
    }

    /** The member whose shop (and wallet) it is: the member, or a staff member's employer. */
    static JsonObject owner(ShopServer server, JsonObject member) {
        for (JsonObject user : Orders.objects(server, "users")) {
            if (member.has("employerId") && user.get("memberId").getAsInt() == member.get("employerId").getAsInt()) {
                return user;
            }
        }
        return member;
    }

    /** An order placed with the member's shop, or null. */
    static JsonObject sold(ShopServer server, JsonObject member, String orderId) {
        for (JsonObject each : Orders.objects(server, "orders")) {
            if (each.get("orderId").getAsString().equals(orderId) && intOf(each, "shopId", -1) == shopId(server, member)) {
                return each;
            }
        }
        return null;
    }

    private static int shopId(ShopServer server, JsonObject member) {
        return intOf(owner(server, member), "shopId", 0);
    }

    /** The shop to agent for: the member's own (asked for by its id or 0), else none (0). */
    private static int agentShop(ShopServer server, JsonObject member, int asked) {
        int own = shopId(server, member);
        return asked == 0 || asked == own ? own : 0;
    }

    private static JsonObject ownProduct(ShopServer server, JsonObject member, String productId) {
        JsonObject product = Products.product(server, productId);
        return product != null && product.get("shopid").getAsInt() == shopId(server, member) ? product : null;
    }

    /** An order whose number, or one of whose lines' name or code, holds the key. */
    private static boolean matches(JsonObject order, String key) {
        boolean found = order.get("orderSn").getAsString().contains(key);
        for (JsonElement item : order.has("itemList") ? order.getAsJsonArray("itemList") : new JsonArray()) {
            found |= Orders.text(item.getAsJsonObject(), "productName").contains(key)
                    || Orders.text(item.getAsJsonObject(), "productSn").contains(key);
        }
        return found;
    }

    /** A category of the tree with its parent ({category, parent or null}), or null. */
    private static JsonObject[] category(ShopServer server, int categoryId) {
        for (JsonObject parent : Orders.objects(server, "categories")) {
            if (parent.get("categoryId").getAsInt() == categoryId) {
                return new JsonObject[]{parent, null};
            }
            for (JsonElement child : parent.has("children") ? parent.getAsJsonArray("children") : new JsonArray()) {
                if (child.getAsJsonObject().get("categoryId").getAsInt() == categoryId) {
                    return new JsonObject[]{child.getAsJsonObject(), parent};
                }
            }
        }
        return null;
    }

    /** The form's name of a category: parent>child, or the top category's own. */
    private static String categoryName(JsonObject[] category) {
        return (category[1] == null ? "" : category[1].get("categoryName").getAsString() + ">") + category[0].get("categoryName").getAsString();
    }

    private static JsonArray attributes(ShopServer server, int pdttypeId) {
        JsonArray found = new JsonArray();
        for (JsonObject attribute : Orders.objects(server, "attributes")) {
            if (attribute.get("pdttypeId").getAsInt() == pdttypeId) {
                found.add(attribute);
            }
        }
        return found;
    }

    /** A product type's attributes as the old Goods API lists them (Attr / AttrValue). */
    static JsonArray oldAttrs(ShopServer server, int pdttypeId) {
        JsonArray attrs = new JsonArray();
        for (JsonElement element : attributes(server, pdttypeId)) {
            JsonObject attribute = element.getAsJsonObject();
            JsonObject attr = new JsonObject();
            attr.add("attr_id", attribute.get("attributeId"));
            attr.add("attr_name", attribute.get("attributeName"));
            attr.add("input_type", attribute.get("inputtype"));
            JsonArray values = new JsonArray();
            for (JsonElement value : attribute.has("attributevalueEntitys") ? attribute.getAsJsonArray("attributevalueEntitys") : new JsonArray()) {
                JsonObject old = new JsonObject();
                old.add("attrval_id", value.getAsJsonObject().get("attrvalueId"));
                old.add("attr_id", attribute.get("attributeId"));
                old.add("attr_value", value.getAsJsonObject().get("attrvalue"));
                values.add(old);
            }
            attr.add("attrValues", values);
            attrs.add(attr);
        }
        return attrs;
    }

    /** A product's attribute values with the names, input type and chosen value text of its product type's attributes. */
    private static JsonArray namedAttrs(ShopServer server, int pdttypeId, JsonArray values) {
        JsonArray named = new JsonArray();
        for (JsonElement element : values) {
            JsonObject attr = element.getAsJsonObject().deepCopy();
            for (JsonElement known : attributes(server, pdttypeId)) {
                if (known.getAsJsonObject().get("attributeId").getAsInt() == attr.get("attributeId").getAsInt()) {
                    attr.add("attributeName", known.getAsJsonObject().get("attributeName"));
                    attr.addProperty("inputType", known.getAsJsonObject().get("inputtype").getAsInt());
                    attr.addProperty("attrValue", attrValue(known.getAsJsonObject(), intOf(attr, "attrvalueId", 0)));
                }
            }
            named.add(attr);
        }
        return named;
    }

    private static String attrValue(JsonObject attribute, int attrvalueId) {
        for (JsonElement value : attribute.has("attributevalueEntitys") ? attribute.getAsJsonArray("attributevalueEntitys") : new JsonArray()) {
            if (value.getAsJsonObject().get("attrvalueId").getAsInt() == attrvalueId) {
                return value.getAsJsonObject().get("attrvalue").getAsString();
            }
        }
        return "";
    }

    private static JsonObject productType(ShopServer server, int pdttypeId) {
        for (JsonObject type : Orders.objects(server, "productTypes")) {
            if (type.get("pdttypeId").getAsInt() == pdttypeId) {
                return type;
            }
        }
        return null;
    }

    /** The name of the brand or material with the id in a product type's list, or "". */
    private static String named(JsonObject type, String list, String idKey, int id, String nameKey) {
        for (JsonElement element : type != null && type.has(list) ? type.getAsJsonArray(list) : new JsonArray()) {
            if (element.getAsJsonObject().get(idKey).getAsInt() == id) {
                return element.getAsJsonObject().get(nameKey).getAsString();
            }
        }
        return "";
    }

    /** Adds a value to the spec group (the detail's Sku) of that name, made on first use. */
    private static void specValue(JsonArray groups, String name, String value) {
        JsonObject group = null;
        for (JsonElement element : groups) {
            if (element.getAsJsonObject().get("skuName").getAsString().equals(name)) {
                group = element.getAsJsonObject();
            }
        }
        if (group == null) {
            group = new JsonObject();
            group.addProperty("skuName", name);
            group.add("skuList", new JsonArray());
            groups.add(group);
        }
        for (JsonElement element : group.getAsJsonArray("skuList")) {
            if (element.getAsJsonObject().get("skuValue").getAsString().equals(value)) {
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("skuValue", value);
        group.getAsJsonArray("skuList").add(entry);
    }

    /** A category as the app's Subscribe, ticked when the shop agents it. */
    private static JsonObject subscribe(ShopServer server, int shopId, JsonObject category, int parentId) {
        JsonObject row = new JsonObject();
        row.add("categoryId", category.get("categoryId"));
        row.add("categoryName", category.get("categoryName"));
        row.addProperty("parentId", parentId);
        int agented = 0;
        for (JsonObject agent : Orders.objects(server, "categoryAgents")) {
            if (agent.get("shopId").getAsInt() == shopId && agent.get("categoryId").getAsInt() == category.get("categoryId").getAsInt()) {
                agented = 1;
            }
        }
        row.addProperty("isAgented", agented);
        return row;
    }

    /** What is wrong with goods sent to the Goods API, or null: no shop, name, price, category, pictures, a barcode the shop has. */
    private static String goodsProblem(ShopServer server, JsonObject member, JsonObject goods) {
        if (shopId(server, member) == 0) {
            return "您还没有店铺";
        }
        if (Orders.text(goods, "goods_name").trim().isEmpty()) {
            return "请输入商品名称";
        }
        if (!goods.has("cprice") || goods.get("cprice").getAsDouble() <= 0) {
            return "请输入商品价格";
        }
        if (!goods.has("cate_id") || category(server, goods.get("cate_id").getAsInt()) == null) {
            return "请选择商品类别";
        }
        if (!goods.has("images") || goods.getAsJsonArray("images").size() == 0) {
            return "请添加至少一张图片";
        }
        for (JsonObject product : Orders.objects(server, "products")) {
            if (product.get("shopid").getAsInt() == shopId(server, member) && !Orders.text(goods, "barcode").isEmpty()
                    && Orders.text(product, "productsn").equals(Orders.text(goods, "barcode"))) {
                return "该条形码的商品已存在";
            }
        }
        return null;
    }

    /** The file parts of a multipart/form-data body: file name -> bytes. */
    private static Map<String, byte[]> multipartFiles(ShopServer.Call call) {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        Matcher type = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(call.headers.getFirst("Content-Type")));
        if (!type.find()) {
            return files;
        }
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find() && part.endsWith("\r\n")) {
                files.put(name.group(1), part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return files;
    }

    /** An uploaded object's URL for a key sent as "/key"; a URL as it is. */
    private static String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? String.valueOf(path == null ? "" : path)
                : Personal.OSS_URL + path.replaceFirst("^/+", "");
    }

    /** The object key of an OSS path: the SDK names the bucket in the Host header and sends /key, or //key to an address. */
    private static String objectKey(String path) {
        return path.replaceFirst("^/+", "");
    }

    /** The feedback types a product's detail offers: the platform's, as the products already published carry them. */
    private static JsonArray complaintTypes(ShopServer server) {
        for (JsonObject product : Orders.objects(server, "products")) {
            if (product.has("complainttypeList")) {
                return product.getAsJsonArray("complainttypeList").deepCopy();
            }
        }
        return new JsonArray();
    }

    private static int nextSkuId(ShopServer server) {
        int max = 0;
        for (JsonObject product : Orders.objects(server, "products")) {
            for (JsonElement sku : product.getAsJsonArray("productskus")) {
                max = Math.max(max, sku.getAsJsonObject().get("skuid").getAsInt());
            }
        }
        return max + 1;
    }

    private static int nextImageId(ShopServer server) {
        int max = 0;
        for (JsonObject product : Orders.objects(server, "products")) {
            for (JsonElement image : product.getAsJsonArray("productImages")) {
                max = Math.max(max, intOf(image.getAsJsonObject(), "pdtimageId", 0));
            }
        }
        return Math.max(max + 1, 100001);
    }

    /** {rows, total} of one page, pages counted from 1. */
    private static JsonObject page(List<JsonObject> rows, String pageIndex, String pageSize) {
        int size = Integer.parseInt(pageSize);
        int from = (Integer.parseInt(pageIndex) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, rows.size()); i++) {
            page.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("rows", page);
        data.addProperty("total", rows.size());
        return data;
    }

    private static int intOf(JsonObject object, String key, int fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : fallback;
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
