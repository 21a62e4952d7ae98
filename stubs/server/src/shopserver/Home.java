package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home page, catalogue and marketing paths. The data keys they read:
 * <ul>
 * <li>"products" (Products.java's records) with the list fields: categoryid, pdttypeId, salenum, ontime, isBest,
 * isUnion, isplatSelf (self-run), isRecommend, isClear (clearance) and productAttrs [{attributeId, attrvalueId,
 * attrValue, inputValue}]; a list row is the app's Product, its picture the first main image, isGold the shop's.</li>
 * <li>"categories": the category tree in the app's Category shape (children, pdtTypeId, adsFile, targetUrl); a
 * category filter takes the products of the category and of its children.</li>
 * <li>"attributes": the filter attributes of each product type, {pdttypeId, attributeId, attributeName, inputtype,
 * attributevalueEntitys}; a range (inputtype 0, cmin/cmax) is matched on the product's inputValue.</li>
 * <li>"users": a shop is the member with its shopId, shopName, shopLogo and isGold (a gold supplier).</li>
 * <li>"banners": the home carousel (Banner).</li>
 * <li>"flashSales" and "flashSaleGoods" (Store.java's): the limited-time sale rounds and the goods shops put in them.</li>
 * <li>"activities": the other marketing activities, {activeId, type (aseckill, asuperBuy, apresale, agroupBuy,
 * abargain), url, products [{productId, price, ...}]}; a seckill round runs from beginTime to endTime.</li>
 * <li>"coupons": the shops' coupons, {couponId, shopId, shopName, couponName, price, fullAmount, fullAmountDesc,
 * startDate, endDate}; cateId puts one in the coupon centre, needMoney above 0 sells it as a seckill coupon.
 * A claimed coupon goes to Orders.java's "memberCoupons"; buying one makes an unpaid order in its "orders"
 * (orderType acouponseckill, couponId).</li>
 * <li>"ads": the splash screen's ads.</li>
 * </ul>
 * A request whose bearer token the stand-in did not issue gets 401 (the splash screen's ads excepted); one without a
 * token browses as a guest.
 */
class Home {

    /** A shop's home page; the app adds the shopId. */
    static final String SHOP_URL = "https://h5.mall.example/Shop/Index";

    static void register(ShopServer server) {
        // The splash screen's ads.
        server.on("GET", "/api/Index/AdList", call -> ShopServer.ok(server.data.get("ads")));
        server.on("GET", "/api/index/getIndexInfo", call -> expired(server, call) ? ShopServer.unauthorized() : ShopServer.ok(indexInfo(server)));
        server.on("GET", "/api/index/getIndexCate", call -> expired(server, call) ? ShopServer.unauthorized() : ShopServer.ok(Orders.list(server, "categories")));
        // CategoryActivity (the old Goods API, isShow=1) reads a bare list led by an entry it drops (oldCategories).
        server.on("GET", "/api/product/getnewcatelist", call -> expired(server, call) ? ShopServer.unauthorized()
                : call.param("isShow") != null ? oldCategories(server) : ShopServer.ok(Orders.list(server, "categories")));
        server.on("GET", "/api/product/getattribute", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            JsonArray attributes = new JsonArray();
            for (JsonObject attribute : Orders.objects(server, "attributes")) {
                if (attribute.get("pdttypeId").getAsString().equals(call.param("pdttypeid"))) {
                    attributes.add(attribute);
                }
            }
            return ShopServer.ok(attributes);
        });

        // The product lists: {pageIndex, pageSize, categoryId, shopId, isGold, isUnion, isBest, isSelf, PriceMin,
        // PriceMax, searchContent, sortField (salenum, ontime, cprice; the clearance list's
        // miniPrice, the lowest price: a product's cprice), orderMethod (asc, desc), attrs}.
        server.on("POST", "/api/product/GetList", call -> expired(server, call) ? ShopServer.unauthorized() : productList(server, call.json.getAsJsonObject(), false));
        server.on("POST", "/api/product/getclearproducts", call -> expired(server, call) ? ShopServer.unauthorized() : productList(server, call.json.getAsJsonObject(), true));

        // The shops to filter by: all, those with best, union or clearance products.
        server.on("GET", "/api/product/getshoplistforall", call -> expired(server, call) ? ShopServer.unauthorized() : ShopServer.ok(shops(server, null)));
        server.on("GET", "/api/product/getshoplistforbest", call -> expired(server, call) ? ShopServer.unauthorized() : ShopServer.ok(shops(server, "isBest")));
        server.on("GET", "/api/product/getshoplistforunion", call -> expired(server, call) ? ShopServer.unauthorized() : ShopServer.ok(shops(server, "isUnion")));
        server.on("GET", "/api/product/getclearproductshoplist", call -> expired(server, call) ? ShopServer.unauthorized() : ShopServer.ok(shops(server, "isClear")));

        // The limited-time sale rounds (Store.java's "flashSales"), running first, then those to come; and one round's
        // products, a shop's goods put in it ("flashSaleGoods") at their activity price.
        server.on("GET", "/api/product/getatimebuytimes", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            JsonArray times = new JsonArray();
            for (JsonObject round : rounds(server, "atimedbuy")) {
                long rest = round.get("rest").getAsLong();
                JsonObject time = new JsonObject();
                time.add("activeId", round.get("activeId"));
                time.add("isPreview", round.get("isPreview"));
                time.addProperty("restDay", rest / 86400);
                time.addProperty("restHour", rest % 86400 / 3600);
                time.addProperty("restMinute", rest % 3600 / 60);
                time.addProperty("restSecond", rest % 60);
                time.add("beginTimeDesc", round.get("beginTimeDesc"));
                times.add(time);
            }
            return ShopServer.ok(times);
        });
        server.on("POST", "/api/product/getatimebuyproducts", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject item : Orders.objects(server, "flashSaleGoods")) {
                if (item.get("activity_id").getAsInt() == body.get("activeId").getAsInt()) {
                    JsonObject product = Products.product(server, item.get("goods_id").getAsString());
                    JsonObject row = row(server, product);
                    row.addProperty("oldPrice", product.get("cprice").getAsDouble());
                    row.addProperty("cprice", item.get("activityprice").getAsDouble());
                    row.addProperty("deposit", number(item, "deposit"));
                    rows.add(row);
                }
            }
            return ShopServer.ok(page(rows, body.get("pageIndex").getAsInt(), body.get("pageSize").getAsInt()));
        });

        // Seckill coupons for sale (shopId 0: every shop's), and buying one: an unpaid order the pay screen pays.
        server.on("GET", "/api/Activity/getbuycouponlist", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            List<JsonObject> coupons = new ArrayList<JsonObject>();
            for (JsonObject coupon : Orders.objects(server, "coupons")) {
                if (number(coupon, "needMoney") > 0 && (call.param("shopId").equals("0") || coupon.get("shopId").getAsString().equals(call.param("shopId")))) {
                    coupons.add(coupon);
                }
            }
            int size = Integer.parseInt(call.param("pageSize"));
            int from = Math.min(coupons.size(), (Integer.parseInt(call.param("pageIndex")) - 1) * size);
            return ShopServer.ok(coupons.subList(from, Math.min(coupons.size(), from + size)));
        });
        server.on("POST", "/api/Activity/saveacouponseckill", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject coupon = coupon(server, call.json.getAsJsonObject().get("couponId").getAsInt());
            if (coupon == null || number(coupon, "needMoney") <= 0) {
                return ShopServer.fail("该优惠券不在秒杀中");
            }
            JsonArray orders = Orders.list(server, "orders");
            int orderId = Orders.nextId(orders, "orderId");
            Date now = new Date();
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("orderSn", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + orderId);
            order.addProperty("orderType", "acouponseckill");
            order.addProperty("couponId", coupon.get("couponId").getAsInt());
            order.addProperty("memberId", member.get("memberId").getAsInt());
            order.addProperty("memberRealName", Orders.text(member, "realName"));
            order.addProperty("shopId", coupon.get("shopId").getAsInt());
            order.addProperty("shopName", Orders.text(coupon, "shopName"));
            order.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            order.addProperty("productAmount", number(coupon, "needMoney"));
            order.addProperty("discountAmount", 0.0);
            order.addProperty("totalAmount", number(coupon, "needMoney"));
            order.addProperty("orderAmount", number(coupon, "needMoney"));
            order.addProperty("paidAmount", 0.0);
            order.addProperty("totalNum", 1);
            order.add("itemList", new JsonArray());
            Orders.state(order, 0);
            orders.add(order);
            return ShopServer.ok(orderId);
        });

        // The coupon centre: its categories, a category's coupons as the member stands to them, claiming one.
        server.on("GET", "/api/Acoupon/GetAcouponCateList", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            Set<Integer> cateIds = new HashSet<Integer>();
            for (JsonObject coupon : Orders.objects(server, "coupons")) {
                if (coupon.has("cateId")) {
                    cateIds.add(coupon.get("cateId").getAsInt());
                }
            }
            return ShopServer.ok(cateModels(server, cateIds));
        });
        server.on("GET", "/api/Acoupon/GetCateAcouponList", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            JsonObject member = Account.member(server, call);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject coupon : Orders.objects(server, "coupons")) {
                if (coupon.has("cateId") && coupon.get("cateId").getAsString().equals(call.param("cateId"))) {
                    JsonObject row = coupon.deepCopy();
                    // CouponModel's receiveState: 0 expired, 1 to claim, 2 claimed.
                    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    row.addProperty("receiveState", today.compareTo(coupon.get("endDate").getAsString()) > 0 ? 0 : claimed(server, member, coupon) ? 2 : 1);
                    rows.add(row);
                }
            }
            return ShopServer.ok(page(rows, Integer.parseInt(call.param("pageIndex")), Integer.parseInt(call.param("pageSize"))));
        });
        server.on("POST", "/api/Activity/receiveshopacoupon", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            JsonObject member = Account.member(server, call);
            if (member == null) {
                Map<String, Object> reply = ShopServer.fail("请先登录");
                reply.put("type", "Login");
                return reply;
            }
            JsonObject coupon = coupon(server, Integer.parseInt(call.param("couponId")));
            if (coupon == null || !coupon.has("cateId")) {
                return ShopServer.fail("优惠券不存在");
            }
            if (claimed(server, member, coupon)) {
                return ShopServer.fail("您已领取过该优惠券");
            }
            JsonArray memberCoupons = Orders.list(server, "memberCoupons");
            int recordId = Orders.nextId(memberCoupons, "recordId");
            JsonObject record = new JsonObject();
            record.addProperty("recordId", recordId);
            record.addProperty("memberId", member.get("memberId").getAsInt());
            record.addProperty("cpnType", 2);
            record.addProperty("shopId", coupon.get("shopId").getAsInt());
            record.addProperty("couponId", coupon.get("couponId").getAsInt());
            record.addProperty("couponName", coupon.get("couponName").getAsString());
            record.addProperty("couponSn", "CP" + coupon.get("couponId").getAsInt() + "-" + recordId);
            record.addProperty("ticketName", "优惠券");
            for (String key : new String[]{"price", "fullAmount", "fullAmountDesc", "startDate", "endDate"}) {
                record.add(key, coupon.get(key));
            }
            record.addProperty("used", 0);
            memberCoupons.add(record);
            return ShopServer.message(ShopServer.ok(null), "领取成功");
        });

        // Group buy: the categories that have group-buy goods.
        server.on("GET", "/api/Activity/GetFighActivityCategorys", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            Set<Integer> cateIds = new HashSet<Integer>();
            for (JsonObject product : activityProducts(server, "agroupBuy")) {
                cateIds.add(topCategory(server, product.get("categoryid").getAsInt()));
            }
            return ShopServer.ok(cateModels(server, cateIds));
        });
        // A navigation zone's goods as a bare list of Product: cate 10 the group-buy goods (PintuanActivity), cate 15 the
        // distributors' zone, the products under top categories flagged isDistro, cate 8 (严选) those under isBest ones, any
        // other cate the products under the top category of that id (GoodsActivity); cateId narrows it to a category, and
        // GoodsActivity's goods_name, PriceMin, PriceMax, only_pltself and is_best filter it.
        server.on("GET", "/api/Goods/GetNavigateList", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            List<JsonObject> zone = new ArrayList<JsonObject>();
            if ("10".equals(call.param("cate"))) {
                zone = activityProducts(server, "agroupBuy");
            } else {
                String cate = call.param("cate");
                for (JsonObject product : Orders.objects(server, "products")) {
                    for (JsonObject category : Orders.objects(server, "categories")) {
                        if (("15".equals(cate) ? number(category, "isDistro") == 1 : "8".equals(cate) ? number(category, "isBest") == 1
                                : category.get("categoryId").getAsString().equals(cate))
                                && topCategory(server, product.get("categoryid").getAsInt()) == category.get("categoryId").getAsInt()) {
                            zone.add(product);
                        }
                    }
                }
            }
            String cateId = call.param("cateId");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject product : zone) {
                double price = product.get("cprice").getAsDouble();
                if ((cateId == null || cateId.equals("0") || subtree(Orders.list(server, "categories"), Integer.parseInt(cateId), false).contains(product.get("categoryid").getAsInt()))
                        && (call.param("goods_name") == null || product.get("productName").getAsString().contains(call.param("goods_name")))
                        && (call.param("PriceMin") == null || price >= Double.parseDouble(call.param("PriceMin")))
                        && (call.param("PriceMax") == null || price <= Double.parseDouble(call.param("PriceMax")))
                        && (!"1".equals(call.param("only_pltself")) || number(product, "isplatSelf") == 1)
                        && (!"1".equals(call.param("is_best")) || number(product, "isBest") == 1)) {
                    rows.add(row(server, product));
                }
            }
            return page(rows, Integer.parseInt(call.param("page_index")), Integer.parseInt(call.param("page_size"))).get("rows");
        });

        // Bargain goods (cate=12) as the app's Goods, each with the page that runs its bargain.
        server.on("GET", "/api/NGoods/GetNavigateList", call -> {
            if (expired(server, call)) {
                return ShopServer.unauthorized();
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject activity : activities(server, "12".equals(call.param("cate")) ? "abargain" : "")) {
                for (JsonElement element : activity.getAsJsonArray("products")) {
                    JsonObject entry = element.getAsJsonObject();
                    JsonObject product = Products.product(server, entry.get("productId").getAsString());
                    JsonObject goods = new JsonObject();
                    goods.addProperty("goodsId", product.get("productId").getAsInt());
                    goods.addProperty("productId", product.get("productId").getAsInt());
                    goods.addProperty("goodsName", product.get("productName").getAsString());
                    goods.addProperty("goodsSn", Orders.text(product, "productsn"));
                    goods.addProperty("imgDefault", Orders.image(product));
                    goods.addProperty("salePrice", entry.get("price").getAsDouble());
                    goods.addProperty("oldSalePrice", product.get("cprice").getAsDouble());
                    goods.addProperty("floorPrice", entry.get("floorPrice").getAsDouble());
                    goods.addProperty("activityId", activity.get("activeId").getAsInt());
                    goods.addProperty("endTimeDesc", activity.get("endTimeDesc").getAsString());
                    goods.addProperty("kjDetailUrl", entry.get("kjDetailUrl").getAsString());
                    rows.add(goods);
                }
            }
            return ShopServer.ok(page(rows, Integer.parseInt(call.param("pageIndex")), Integer.parseInt(call.param("pageSize"))));
        });
    }

    /** The home page: carousel, limited-time sale, seckill, super-buy, presale, seckill coupons, group buy, shops, recommended and clearance products. */
    private static JsonObject indexInfo(ShopServer server) throws Exception {
        JsonObject info = new JsonObject();
        info.add("bannerList", Orders.list(server, "banners"));
        info.add("atimedbuy", roundSection(server, "atimedbuy"));
        info.add("aseckill", roundSection(server, "aseckill"));
        info.add("asuperBuy", section(server, "asuperBuy", "product"));
        info.add("apresale", section(server, "apresale", "product"));
        info.add("agroupBuy", section(server, "agroupBuy", "processProduct"));
        JsonObject couponSeckill = new JsonObject();
        JsonArray coupons = new JsonArray();
        for (JsonObject coupon : Orders.objects(server, "coupons")) {
            if (number(coupon, "needMoney") > 0) {
                coupons.add(coupon);
            }
        }
        couponSeckill.add("product", coupons);
        info.add("acouponSeckill", couponSeckill);
        JsonObject shop = new JsonObject();
        shop.add("shopList", shops(server, "isRecommend"));
        info.add("shop", shop);
        JsonArray recommended = new JsonArray();
        JsonArray clearance = new JsonArray();
        for (JsonObject product : Orders.objects(server, "products")) {
            if (number(product, "isRecommend") == 1) {
                recommended.add(row(server, product));
            }
            if (number(product, "isClear") == 1) {
                clearance.add(row(server, product));
            }
        }
        info.add("recommendProductList", recommended);
        JsonObject aclear = new JsonObject();
        aclear.add("product", clearance);
        info.add("aclear", aclear);
        return info;
    }

    /** A round section (Aseckill): the first round running with the time it has left, and the first to come. */
    private static JsonObject roundSection(ShopServer server, String type) throws Exception {
        JsonObject productList = new JsonObject();
        for (JsonObject round : rounds(server, type)) {
            String name = round.get("isPreview").getAsInt() == 0 ? "processProduct" : "trailProduct";
            if (!productList.has(name)) {
                long rest = round.get("rest").getAsLong();
                JsonObject section = new JsonObject();
                section.add("url", round.get("url"));
                section.add("product", round.get("product"));
                if (name.equals("processProduct")) {
                    section.addProperty("endTime", String.format("%02d:%02d:%02d", rest / 3600, rest % 3600 / 60, rest % 60));
                } else {
                    section.add("beginTime", round.get("beginTimeDesc"));
                }
                productList.add(name, section);
            }
        }
        JsonObject section = new JsonObject();
        section.add("productList", productList);
        return section;
    }

    /**
     * The rounds of a type that run now or are still to come, running first, then by the time to go: {activeId, url,
     * isPreview, rest (seconds to the end, or to the start), beginTimeDesc, product}. Limited-time sales are
     * "flashSales" (shown from their release_time), the others "activities" with beginTime and endTime.
     */
    private static List<JsonObject> rounds(ShopServer server, String type) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean sale = type.equals("atimedbuy");
        long now = System.currentTimeMillis();
        List<JsonObject> rounds = new ArrayList<JsonObject>();
        for (JsonObject activity : sale ? Orders.objects(server, "flashSales") : activities(server, type)) {
            long begin = format.parse(activity.get(sale ? "start_time" : "beginTime").getAsString()).getTime();
            long end = format.parse(activity.get(sale ? "end_time" : "endTime").getAsString()).getTime();
            long shown = sale ? format.parse(activity.get("release_time").getAsString()).getTime() : 0;
            if (now >= end || now < shown) {
                continue;
            }
            JsonObject round = new JsonObject();
            round.add("activeId", activity.get(sale ? "activity_id" : "activeId"));
            round.addProperty("url", Orders.text(activity, "url"));
            round.addProperty("isPreview", now < begin ? 1 : 0);
            round.addProperty("rest", ((now < begin ? begin : end) - now) / 1000);
            round.addProperty("beginTimeDesc", new SimpleDateFormat("MM-dd HH:mm").format(new Date(begin)));
            JsonArray rows = new JsonArray();
            if (sale) {
                for (JsonObject item : Orders.objects(server, "flashSaleGoods")) {
                    if (item.get("activity_id").getAsInt() == round.get("activeId").getAsInt()) {
                        JsonObject row = row(server, Products.product(server, item.get("goods_id").getAsString()));
                        row.add("activeId", round.get("activeId"));
                        row.add("minPrice", item.get("activityprice"));
                        row.addProperty("minDeposit", number(item, "deposit"));
                        rows.add(row);
                    }
                }
            } else {
                rows = activityRows(server, activity);
            }
            round.add("product", rows);
            rounds.add(round);
        }
        rounds.sort(Comparator.comparingInt((JsonObject round) -> round.get("isPreview").getAsInt())
                .thenComparingLong(round -> round.get("rest").getAsLong()));
        return rounds;
    }

    /** A section (AgroupBuy) of one activity type: its page and its products under the given name. */
    private static JsonObject section(ShopServer server, String type, String name) {
        JsonObject section = new JsonObject();
        JsonArray products = new JsonArray();
        for (JsonObject activity : activities(server, type)) {
            section.addProperty("url", Orders.text(activity, "url"));
            products.addAll(activityRows(server, activity));
        }
        section.add(name, products);
        return section;
    }

    /** An activity's products as the app's ActivityProduct. */
    private static JsonArray activityRows(ShopServer server, JsonObject activity) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : activity.getAsJsonArray("products")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject product = Products.product(server, entry.get("productId").getAsString());
            JsonObject row = row(server, product);
            row.addProperty("activeId", activity.get("activeId").getAsInt());
            row.addProperty("minPrice", entry.get("price").getAsDouble());
            row.addProperty("url", Orders.text(activity, "url"));
            for (String key : new String[]{"basePrice", "baseNum"}) {
                if (entry.has(key)) {
                    row.add(key, entry.get(key));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** The category tree as the old Goods API lists it: led by the 全部 entry (no children). */
    private static JsonArray oldCategories(ShopServer server) {
        JsonObject all = new JsonObject();
        all.addProperty("categoryId", 0);
        all.addProperty("categoryName", "全部");
        all.add("children", new JsonArray());
        JsonArray categories = new JsonArray();
        categories.add(all);
        categories.addAll(Orders.list(server, "categories"));
        return categories;
    }

    /** One page of the products that pass the list's filters, in its order: {rows, total}. */
    private static Object productList(ShopServer server, JsonObject body, boolean clearance) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        Set<Integer> categories = body.has("categoryId") && body.get("categoryId").getAsInt() != 0
                ? subtree(Orders.list(server, "categories"), body.get("categoryId").getAsInt(), false) : null;
        String search = body.has("searchContent") ? body.get("searchContent").getAsString() : "";
        for (JsonObject product : Orders.objects(server, "products")) {
            JsonObject shop = shop(server, product.get("shopid").getAsInt());
            double price = product.get("cprice").getAsDouble();
            if ((clearance && number(product, "isClear") != 1)
                    || (categories != null && !categories.contains(product.get("categoryid").getAsInt()))
                    || (flag(body, "shopId") != 0 && flag(body, "shopId") != product.get("shopid").getAsInt())
                    || (flag(body, "isGold") == 1 && number(shop, "isGold") != 1)
                    || (flag(body, "isUnion") == 1 && number(product, "isUnion") != 1)
                    || (flag(body, "isBest") == 1 && number(product, "isBest") != 1)
                    || (flag(body, "isSelf") == 1 && number(product, "isplatSelf") != 1)
                    || (body.has("PriceMin") && price < body.get("PriceMin").getAsDouble())
                    || (body.has("PriceMax") && price > body.get("PriceMax").getAsDouble())
                    || !product.get("productName").getAsString().contains(search)
                    || !hasAttributes(product, body.getAsJsonArray("attrs"))) {
                continue;
            }
            rows.add(row(server, product));
        }
        if (body.has("sortField")) {
            String field = body.get("sortField").getAsString();
            Comparator<JsonObject> order = Comparator.comparing(row -> row.get(field).getAsString());
            if (!field.equals("ontime")) {
                order = Comparator.comparingDouble(row -> row.get(field).getAsDouble());
            }
            rows.sort(body.has("orderMethod") && body.get("orderMethod").getAsString().equals("desc") ? order.reversed() : order);
        }
        return ShopServer.ok(page(rows, body.get("pageIndex").getAsInt(), body.get("pageSize").getAsInt()));
    }

    /** True when the product has, for each attribute asked, one of the values chosen or a value in the range given. */
    private static boolean hasAttributes(JsonObject product, JsonArray attrs) {
        if (attrs == null) {
            return true;
        }
        for (JsonElement element : attrs) {
            JsonObject attr = element.getAsJsonObject();
            boolean found = false;
            for (JsonElement own : product.has("productAttrs") ? product.getAsJsonArray("productAttrs") : new JsonArray()) {
                JsonObject value = own.getAsJsonObject();
                if (value.get("attributeId").getAsInt() != attr.get("attributeId").getAsInt()) {
                    continue;
                }
                if (attr.has("attributevalueEntitys")) {
                    for (JsonElement chosen : attr.getAsJsonArray("attributevalueEntitys")) {
                        found |= chosen.getAsJsonObject().get("attrvalueId").getAsInt() == value.get("attrvalueId").getAsInt();
                    }
                } else {
                    double input = Double.parseDouble(Orders.text(value, "inputValue").isEmpty() ? "0" : value.get("inputValue").getAsString());
                    found |= (attr.get("cmin").getAsDouble() <= 0 || input >= attr.get("cmin").getAsDouble())
                            && (attr.get("cmax").getAsDouble() <= 0 || input <= attr.get("cmax").getAsDouble());
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** A product as the app's list row, Product. */
    private static JsonObject row(ShopServer server, JsonObject product) {
        JsonObject shop = shop(server, product.get("shopid").getAsInt());
        JsonObject row = new JsonObject();
        row.addProperty("productId", product.get("productId").getAsInt());
        row.addProperty("pdttypeId", product.get("pdttypeId").getAsInt());
        row.addProperty("categoryid", product.get("categoryid").getAsInt());
        row.addProperty("productName", product.get("productName").getAsString());
        row.addProperty("productSn", Orders.text(product, "productsn"));
        row.addProperty("imgDefault", Orders.image(product));
        row.addProperty("cprice", product.get("cprice").getAsDouble());
        row.addProperty("miniPrice", product.get("cprice").getAsDouble());
        row.addProperty("mktprice", product.get("mktprice").getAsDouble());
        row.addProperty("stocknum", product.get("stocknum").getAsInt());
        row.addProperty("salenum", (int) number(product, "salenum"));
        row.addProperty("ontime", Orders.text(product, "ontime"));
        row.addProperty("shopName", Orders.text(product, "shopName"));
        row.addProperty("isSupportVerify", (int) number(product, "isSupportVerify"));
        row.addProperty("isGold", (int) number(shop, "isGold"));
        row.addProperty("isUnion", (int) number(product, "isUnion"));
        row.addProperty("isplatSelf", (int) number(product, "isplatSelf"));
        return row;
    }

    /** The shops (the members with a shopId) as the app's Shop, or those with a product that has the flag. */
    private static JsonArray shops(ShopServer server, String flag) {
        JsonArray shops = new JsonArray();
        for (JsonObject user : Orders.objects(server, "users")) {
            boolean has = flag == null;
            for (JsonObject product : Orders.objects(server, "products")) {
                has |= user.has("shopId") && product.get("shopid").getAsInt() == user.get("shopId").getAsInt() && number(product, flag) == 1;
            }
            if (user.has("shopId") && has) {
                JsonObject shop = new JsonObject();
                shop.add("shopId", user.get("shopId"));
                shop.addProperty("shopName", Orders.text(user, "shopName"));
                shop.addProperty("url", SHOP_URL);
                shop.addProperty("logo", Orders.ossUrl(Orders.text(user, "shopLogo")));
                shop.addProperty("isGold", (int) number(user, "isGold"));
                shops.add(shop);
            }
        }
        return shops;
    }

    private static JsonObject shop(ShopServer server, int shopId) {
        for (JsonObject user : Orders.objects(server, "users")) {
            if (user.has("shopId") && user.get("shopId").getAsInt() == shopId) {
                return user;
            }
        }
        return new JsonObject();
    }

    private static JsonObject coupon(ShopServer server, int couponId) {
        for (JsonObject coupon : Orders.objects(server, "coupons")) {
            if (coupon.get("couponId").getAsInt() == couponId) {
                return coupon;
            }
        }
        return null;
    }

    /** Whether the member holds the coupon already. */
    private static boolean claimed(ShopServer server, JsonObject member, JsonObject coupon) {
        for (JsonObject record : member == null ? new ArrayList<JsonObject>() : Orders.objects(server, "memberCoupons")) {
            if (record.get("memberId").getAsInt() == member.get("memberId").getAsInt()
                    && record.get("couponId").getAsInt() == coupon.get("couponId").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    /** The top-level categories among the ids, as the app's CateModel, in the tree's order. */
    private static JsonArray cateModels(ShopServer server, Set<Integer> cateIds) {
        JsonArray cates = new JsonArray();
        for (JsonObject category : Orders.objects(server, "categories")) {
            if (cateIds.contains(category.get("categoryId").getAsInt())) {
                JsonObject cate = new JsonObject();
                cate.addProperty("cateId", category.get("categoryId").getAsInt());
                cate.addProperty("cateName", category.get("categoryName").getAsString());
                cates.add(cate);
            }
        }
        return cates;
    }

    /** The top-level category a category belongs to. */
    private static int topCategory(ShopServer server, int categoryId) {
        for (JsonObject category : Orders.objects(server, "categories")) {
            if (subtree(wrap(category), category.get("categoryId").getAsInt(), false).contains(categoryId)) {
                return category.get("categoryId").getAsInt();
            }
        }
        return 0;
    }

    private static JsonArray wrap(JsonObject object) {
        JsonArray array = new JsonArray();
        array.add(object);
        return array;
    }

    /** The ids of a category and of all below it, found anywhere in the tree. */
    private static Set<Integer> subtree(JsonArray categories, int categoryId, boolean inside) {
        Set<Integer> ids = new HashSet<Integer>();
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            boolean in = inside || category.get("categoryId").getAsInt() == categoryId;
            if (in) {
                ids.add(category.get("categoryId").getAsInt());
            }
            if (category.has("children")) {
                ids.addAll(subtree(category.getAsJsonArray("children"), categoryId, in));
            }
        }
        return ids;
    }

    private static List<JsonObject> activities(ShopServer server, String type) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject activity : Orders.objects(server, "activities")) {
            if (activity.get("type").getAsString().equals(type)) {
                found.add(activity);
            }
        }
        return found;
    }

    /** The products of the activities of a type, each once. */
    private static List<JsonObject> activityProducts(ShopServer server, String type) {
        Map<Integer, JsonObject> products = new LinkedHashMap<Integer, JsonObject>();
        for (JsonObject activity : activities(server, type)) {
            for (JsonElement element : activity.getAsJsonArray("products")) {
                JsonObject product = Products.product(server, element.getAsJsonObject().get("productId").getAsString());
                products.put(product.get("productId").getAsInt(), product);
            }
        }
        return new ArrayList<JsonObject>(products.values());
    }

    /** {rows, total} of one page, pages counted from 1. */
    private static JsonObject page(List<JsonObject> rows, int pageIndex, int pageSize) {
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < rows.size() && i < pageIndex * pageSize; i++) {
            page.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("rows", page);
        data.addProperty("total", rows.size());
        return data;
    }

    private static int flag(JsonObject body, String key) {
        return body.has(key) ? body.get(key).getAsInt() : 0;
    }

    private static double number(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsDouble() : 0;
    }

    /** A token given that the stand-in never issued (or has dropped). */
    private static boolean expired(ShopServer server, ShopServer.Call call) {
        return call.token != null && !call.token.isEmpty()
                && !(server.data.has("tokens") && server.data.getAsJsonObject("tokens").has(call.token));
    }
}
