/*
 * Answers the app's marketing and second-home-page routes from the JSON lists and objects in
 * server.data, which handlers read and change in place (likes, shares, custom-made requests,
 * one-yuan payments, uploaded photos). register first re-serves each file already under "files"
 * and then binds the routes; keepFile adds a route per newly stored file. Product lists come from
 * items, which filters "products" with a predicate and flattens each match through item; page cuts
 * lists by index from 1, with a size of 0 or less meaning all rows. The Alipay/WeChat route
 * returns fixed appid and partnerid strings and leaves payState at 0; only the balance route sets
 * it to 1.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The second home page and the marketing screens around it. The data they use, besides what
 * Home keeps ("products" with their list fields, "categories", "attributes", "banners", "activities"):
 * <ul>
 * <li>"categories": top categories flagged isAc (文化产品), isDistro (经销商区) or isBest (严选) are those zones' lists;
 * the distributors' zone shows the products under isDistro categories, the group buy the "activities" agroupBuy.</li>
 * <li>"attributes": answered to the old goods list in the shape of its Attr / AttrValue; a product has a value when
 * its productAttrs name it.</li>
 * <li>"banners": the home carousel, answered to the second home page as its Advertisement (ad_content, target_type
 * 0 web / 1 category / 4 show-off / 6 flash sale / 7 designer, target).</li>
 * <li>"flashSales" and "flashSaleGoods" (as Store keeps them): the buyer sees the activities running now.</li>
 * <li>"alertAds" {imgUrl, topicUrl, isShow}, "articles" (ArticleInfo plus cateId), "designers" (Designer).</li>
 * <li>"xspaces": the show-off posts (Xspace plus memberId, voters, downCount); "xspaceBanner" the feed's banner. Photos
 * posted through PostFile are kept in "files" (key -> base64, as Store keeps them) and served at /files/key (FILES_URL).</li>
 * <li>"customs": custom-made requests (Custom plus memberId, cstate 0 待处理 / 1 已报价 / 2 已取消).</li>
 * <li>"duobaoJoins": one-yuan lottery joins {joinId, memberId, actName, price, payState 0/1, payType}.</li>
 * <li>"vshops": a distributor's micro shop {memberId, shopName, logo, mobile, address, slideAds (Banner),
 * moduleCategoryIds, recommendProductIds}.</li>
 * </ul>
 */
class Marketing {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** Where a kept file is served: the app asks its host's path /files/key of the stand-in. */
    static final String FILES_URL = "https://img.shop.example/files/";

    static void register(ShopServer server) {
        for (String key : Orders.object(server, "files").keySet()) {
            serveFile(server, key);
        }

        // The flash sales running now, over_time the time left as H:M:S.
        server.on("GET", "/api/Activity/List", call -> {
            JsonArray sales = new JsonArray();
            running(server).forEach(sales::add);
            return sales;
        });

        // The second home page.
        server.on("GET", "/api/Index/GetIndex", call -> {
            JsonObject home = new JsonObject();
            JsonArray ads = new JsonArray();
            for (JsonElement element : Orders.list(server, "banners")) {
                JsonObject ad = new JsonObject();
                ad.add("ad_content", element.getAsJsonObject().get("imageFile"));
                ad.add("target_type", element.getAsJsonObject().get("targetType"));
                ad.add("target", element.getAsJsonObject().get("targetUrl"));
                ads.add(ad);
            }
            home.add("ad", ads);
            home.add("article", articles(server, 1250, 1, 5));
            home.add("best", items(server, p -> Orders.intOf(p, "isBest") == 1));
            home.add("top", items(server, p -> Orders.intOf(p, "isRecommend") == 1));
            home.add("fightgroup", items(server, p -> groupBuy(server).contains(p.get("productId"))));
            home.add("distro", items(server, p -> {
                for (JsonElement category : topCategories(server, "isDistro")) {
                    if (contains(category.getAsJsonObject(), Orders.intOf(p, "categoryid"))) {
                        return true;
                    }
                }
                return false;
            }));
            List<JsonObject> sales = running(server);
            if (!sales.isEmpty()) {
                JsonObject activity = new JsonObject();
                activity.add("over_time", sales.get(0).get("over_time"));
                activity.add("list", flashProducts(server, Orders.intOf(sales.get(0), "activity_id")));
                home.add("activity", activity);
            }
            return home;
        });
        // The ticker: who bought what, from the paid orders, newest first.
        server.on("GET", "/api/Index/getordertip", call -> {
            List<JsonObject> paid = new ArrayList<JsonObject>();
            for (JsonElement element : Orders.list(server, "orders")) {
                JsonObject order = element.getAsJsonObject();
                if (Orders.intOf(order, "orderState") != 0 && Orders.intOf(order, "orderState") != 5 && order.has("itemList")
                        && order.getAsJsonArray("itemList").size() > 0) {
                    paid.add(order);
                }
            }
            paid.sort(Comparator.comparing((JsonObject o) -> Orders.text(o, "createTime")).reversed());
            JsonArray tips = new JsonArray();
            for (JsonObject order : paid.subList(0, Math.min(10, paid.size()))) {
                String name = Orders.text(order, "memberRealName");
                JsonObject tip = new JsonObject();
                tip.addProperty("content", (name.isEmpty() ? "" : name.substring(0, 1)) + "**购买了"
                        + Orders.text(order.getAsJsonArray("itemList").get(0).getAsJsonObject(), "productName"));
                tips.add(tip);
            }
            return ShopServer.ok(tips);
        });
        server.on("GET", "/api/Category/GetIsdistroList", call -> topCategories(server, "isDistro"));
        server.on("GET", "/api/Category/GetIsBestList", call -> topCategories(server, "isBest"));
        server.on("GET", "/api/alert/alertad", call -> {
            for (JsonElement element : Orders.list(server, "alertAds")) {
                if (Orders.intOf(element.getAsJsonObject(), "isShow") == 1) {
                    return ShopServer.ok(element);
                }
            }
            return ShopServer.fail("暂无广告");
        });

        // The old goods list of a category (cate_id); its navigation zones (GET /api/Goods/GetNavigateList) are Home's.
        server.on("GET", "/api/product/GetList", call -> goods(server, call));
        server.on("GET", "/api/Goods/GetSearchAttrs", call -> {
            JsonObject category = category(server, intOf(call, "cate_id"));
            return category == null ? new JsonArray() : Seller.oldAttrs(server, Orders.intOf(category, "pdtTypeId"));
        });

        server.on("GET", "/api/Category/GetACList", call -> topCategories(server, "isAc"));

        // Mall notices.
        server.on("GET", "/api/Article/GetList", call -> {
            JsonObject page = new JsonObject();
            page.add("rows", articles(server, intOf(call, "cateId"), intOf(call, "pageIndex"), intOf(call, "pageSize")));
            return page;
        });
        server.on("GET", "/api/Article/GetArticleInfo", call -> {
            JsonObject article = find(server, "articles", "articleId", call.param("articleId"));
            return article == null ? "null" : article;
        });

        // The designers (DesignerListLoader).
        server.on("GET", "/api/Designer/GetList", call ->
                ShopServer.ok(page(Orders.list(server, "designers"), intOf(call, "pageIndex"), intOf(call, "pageSize"))));

        // The show-off feed: newest (colName createtime) or most liked (votecount) first.
        server.on("GET", "/api/xspace/getlist", call -> {
            JsonObject member = Account.member(server, call);
            List<JsonObject> posts = new ArrayList<JsonObject>();
            for (JsonElement element : Orders.list(server, "xspaces")) {
                posts.add(post(element.getAsJsonObject(), member));
            }
            Comparator<JsonObject> order = "votecount".equalsIgnoreCase(call.param("colName"))
                    ? Comparator.comparingInt(p -> Orders.intOf(p, "voteCount"))
                    : Comparator.comparing(p -> Orders.text(p, "createTime"));
            posts.sort("asc".equalsIgnoreCase(call.param("orderBy")) ? order : order.reversed());
            JsonObject display = new JsonObject();
            display.add("banner", server.data.get("xspaceBanner"));
            display.add("list", page(Orders.toArray(posts), intOf(call, "pageIndex"), intOf(call, "pageSize")));
            return ShopServer.ok(display);
        });
        server.on("GET", "/api/xspace/xspace", call -> {
            JsonObject xspace = find(server, "xspaces", "xspaceId", call.param("xspaceId"));
            return xspace == null ? ShopServer.fail("秀单不存在") : ShopServer.ok(post(xspace, Account.member(server, call)));
        });
        server.on("POST", "/api/xspace/votecount", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject xspace = find(server, "xspaces", "xspaceId", call.param("xspaceId"));
            if (xspace == null) {
                return ShopServer.fail("秀单不存在");
            }
            if (xspace.getAsJsonArray("voters").contains(member.get("memberId"))) {
                return ShopServer.fail("您已经赞过了");
            }
            xspace.getAsJsonArray("voters").add(member.get("memberId"));
            xspace.addProperty("voteCount", Orders.intOf(xspace, "voteCount") + 1);
            return ShopServer.message(ShopServer.ok(null), "点赞成功");
        });
        server.on("POST", "/api/xspace/downdetail", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject xspace = find(server, "xspaces", "xspaceId", call.param("xspaceId"));
            if (xspace == null) {
                return ShopServer.fail("秀单不存在");
            }
            xspace.addProperty("downCount", Orders.intOf(xspace, "downCount") + 1);
            return ShopServer.message(ShopServer.ok(null), "分享成功");
        });
        // Multipart: each file part is kept under xspace/<member>-<file name>, the name the save then lists.
        server.on("POST", "/api/xspace/PostFile", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            List<String> names = keepFiles(server, call, "xspace/" + member.get("memberId").getAsString() + "-");
            return names.isEmpty() ? Orders.resultMessage("Error", "请选择图片") : Orders.resultMessage("Success", "上传成功");
        });
        // {content, modelphotoList [{gfileName}]}: every photo must have been posted by the member.
        server.on("POST", "/api/xspace/save", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            JsonArray photos = new JsonArray();
            for (JsonElement element : body.getAsJsonArray("modelphotoList")) {
                String key = "xspace/" + member.get("memberId").getAsString() + "-" + Orders.text(element.getAsJsonObject(), "gfileName");
                if (!Orders.object(server, "files").has(key)) {
                    return Orders.resultMessage("Error", "图片未上传");
                }
                JsonObject photo = new JsonObject();
                for (String field : new String[] {"photoSrc", "photoZoom", "photoMobile"}) {
                    photo.addProperty(field, FILES_URL + key);
                }
                photos.add(photo);
            }
            if (photos.size() == 0) {
                return Orders.resultMessage("Error", "请添加至少一张图片");
            }
            JsonObject xspace = new JsonObject();
            xspace.addProperty("xspaceId", Orders.nextId(Orders.list(server, "xspaces"), "xspaceId"));
            xspace.add("memberId", member.get("memberId"));
            xspace.add("mobile", member.get("mobile"));
            xspace.addProperty("content", Orders.text(body, "content"));
            xspace.addProperty("createTime", now());
            xspace.addProperty("voteCount", 0);
            xspace.add("voters", new JsonArray());
            xspace.add("modelphotoList", photos);
            xspace.add("goodsList", new JsonArray());
            Orders.list(server, "xspaces").add(xspace);
            return Orders.resultMessage("Success", "发布成功");
        });

        // Custom-made requests; ResultMessage2 carries its data as JSON text.
        server.on("GET", "/api/Customize/List", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonElement element : Orders.list(server, "customs")) {
                if (member.get("memberId").equals(element.getAsJsonObject().get("memberId"))) {
                    mine.add(element.getAsJsonObject());
                }
            }
            mine.sort(Comparator.comparing((JsonObject c) -> Orders.text(c, "create_time")).reversed());
            return message2(0, "", page(Orders.toArray(mine), intOf(call, "page_index"), intOf(call, "page_size")).toString());
        });
        server.on("POST", "/api/Customize/Cancel", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject custom = find(server, "customs", "customize_id", call.param("customize_id"));
            if (custom == null || !member.get("memberId").equals(custom.get("memberId"))) {
                return message2(1, "定制不存在", null);
            }
            if (Orders.intOf(custom, "cstate") != 0) {
                return message2(1, "该定制" + Orders.text(custom, "cstate_name") + "，不能取消", null);
            }
            custom.addProperty("cstate", 2);
            custom.addProperty("cstate_name", "已取消");
            return message2(0, "取消成功", null);
        });
        // {intro, img_files [{imgtype, imgdata (base64)}], cate_id}.
        server.on("POST", "/api/Customize/Add", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            if (Orders.text(body, "intro").trim().length() < 10) {
                return message2(1, "请输入至少10个字的定制说明", null);
            }
            int id = Orders.nextId(Orders.list(server, "customs"), "customize_id");
            JsonArray images = new JsonArray();
            JsonArray files = body.has("img_files") ? body.getAsJsonArray("img_files") : new JsonArray();
            for (int i = 0; i < files.size(); i++) {
                JsonObject file = files.get(i).getAsJsonObject();
                String key = "customize/" + id + "-" + (i + 1) + "." + Orders.text(file, "imgtype");
                keepFile(server, key, Base64.getDecoder().decode(Orders.text(file, "imgdata")));
                JsonObject image = new JsonObject();
                image.addProperty("imgpath", FILES_URL + key);
                images.add(image);
            }
            JsonObject custom = new JsonObject();
            custom.addProperty("customize_id", id);
            custom.addProperty("customize_sn", "DZ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
            custom.add("memberId", member.get("memberId"));
            custom.addProperty("order_id", 0);
            custom.addProperty("intro", Orders.text(body, "intro"));
            custom.addProperty("cate_id", Orders.intOf(body, "cate_id"));
            custom.addProperty("cstate", 0);
            custom.addProperty("cstate_name", "待处理");
            custom.addProperty("create_time", now());
            custom.add("img_files", images);
            Orders.list(server, "customs").add(custom);
            return message2(0, "提交成功", null);
        });

        // Paying a one-yuan join: by balance with the pay password, or an Alipay / WeChat order left unpaid here.
        server.on("GET", "/api/activityonejoins/moneypay", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject join = join(server, member, call.param("joinId"));
            if (join == null) {
                return ShopServer.fail("夺宝记录不存在");
            }
            if (Orders.intOf(join, "payState") == 1) {
                return ShopServer.fail("该夺宝已支付");
            }
            if (!Personal.payPasswordMatches(member, call.param("cashPwd"))) {
                return ShopServer.fail("支付密码错误");
            }
            BigDecimal price = join.get("price").getAsBigDecimal();
            if (Personal.balance(member).compareTo(price) < 0) {
                return ShopServer.fail("余额不足");
            }
            member.addProperty("balance", Personal.balance(member).subtract(price));
            Personal.log(server, member, 2, BigDecimal.ZERO, price, "一元夺宝：" + Orders.text(join, "actName"));
            join.addProperty("payState", 1);
            join.addProperty("payType", "money");
            return ShopServer.message(ShopServer.ok(null), "支付成功");
        });
        server.on("GET", "/api/activityonejoins/activityonejoinspay", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject join = join(server, member, call.param("joinId"));
            if (join == null || Orders.intOf(join, "payState") == 1) {
                return ShopServer.fail(join == null ? "夺宝记录不存在" : "该夺宝已支付");
            }
            String sn = "DB" + join.get("joinId").getAsString() + "-" + System.currentTimeMillis();
            JsonObject pay = new JsonObject();
            if ("wx".equals(call.param("payType"))) {
                pay.addProperty("appid", "YOUR_WX_APP_ID");
                pay.addProperty("partnerid", "YOUR_PARTNER_ID");
                pay.addProperty("prepayid", sn);
                pay.addProperty("packageValue", "Sign=WXPay");
                pay.addProperty("noncestr", Long.toHexString(System.nanoTime()));
                pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.addProperty("sign", Account.md5(sn));
            } else {
                pay.addProperty("orderSpec", "out_trade_no=\"" + sn + "\"&subject=\"" + Orders.text(join, "actName")
                        + "\"&total_fee=\"" + join.get("price").getAsString() + "\"");
                pay.addProperty("sign", Account.md5(sn));
            }
            join.addProperty("payType", call.param("payType"));
            return ShopServer.ok(pay);
        });
        server.on("GET", "/api/activityonejoins", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject join = join(server, member, call.param("joinId"));
            return join != null && Orders.intOf(join, "payState") == 1 ? ShopServer.ok(join) : ShopServer.fail("尚未支付");
        });

        // The distributor's micro shop home.
        server.on("GET", "/api/Index/getdistributionindex", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject vshop = find(server, "vshops", "memberId", member.get("memberId").getAsString());
            if (vshop == null) {
                return ShopServer.fail("您还没有开通微店");
            }
            JsonObject index = new JsonObject();
            JsonObject shop = new JsonObject();
            for (String field : new String[] {"shopName", "logo", "mobile", "address"}) {
                shop.add(field, vshop.get(field));
            }
            index.add("vshopModel", shop);
            index.add("vslideadsModelList", vshop.get("slideAds"));
            JsonArray modules = new JsonArray();
            for (JsonElement id : vshop.getAsJsonArray("moduleCategoryIds")) {
                JsonObject category = category(server, id.getAsInt());
                JsonObject module = new JsonObject();
                module.add("categoryId", category.get("categoryId"));
                module.add("pdtTypeId", category.get("pdtTypeId"));
                module.add("categoryName", category.get("categoryName"));
                module.add("moduleProductList", items(server, p -> inCategory(server, p, id.getAsInt())));
                modules.add(module);
            }
            index.add("moduleCategoryList", modules);
            index.add("recommendProductList", items(server, p -> vshop.getAsJsonArray("recommendProductIds").contains(p.get("productId"))));
            return ShopServer.ok(index);
        });
    }

    /** The old goods list's filters, sorts and paging, as GoodsActivity sends them. */
    private static Object goods(ShopServer server, ShopServer.Call call) {
        int cateId = intOf(call, "cate_id");
        Map<Integer, List<Integer>> attrs = new HashMap<Integer, List<Integer>>();
        for (String attr : String.valueOf(call.param("attrs")).split(",")) {
            String[] parts = attr.split("-");
            if (parts.length == 2) {
                attrs.computeIfAbsent(Integer.valueOf(parts[0]), k -> new ArrayList<Integer>()).add(Integer.valueOf(parts[1]));
            }
        }
        String name = call.param("goods_name");
        double min = call.param("PriceMin") == null ? 0 : Double.parseDouble(call.param("PriceMin"));
        double max = call.param("PriceMax") == null ? Double.MAX_VALUE : Double.parseDouble(call.param("PriceMax"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : items(server, p -> true)) {
            JsonObject p = element.getAsJsonObject();
            boolean ok = (cateId == 0 || inCategory(server, p, cateId))
                    && (name == null || Orders.text(p, "productName").contains(name))
                    && (intOf(call, "is_best") == 0 || Orders.intOf(p, "isBest") == 1)
                    && (intOf(call, "only_pltself") == 0 || Orders.intOf(p, "isplatSelf") == 1)
                    && (intOf(call, "only_notreserved") == 0 || Orders.intOf(p, "stocknum") > 0)
                    && p.get("cprice").getAsDouble() >= min && p.get("cprice").getAsDouble() <= max;
            for (Map.Entry<Integer, List<Integer>> attr : attrs.entrySet()) {
                boolean any = false;
                JsonObject product = Products.product(server, p.get("productId").getAsString());
                for (JsonElement value : product.has("productAttrs") ? product.getAsJsonArray("productAttrs") : new JsonArray()) {
                    any |= attr.getValue().contains(Orders.intOf(value.getAsJsonObject(), "attrvalueId"));
                }
                ok &= any;
            }
            if (ok) {
                found.add(p);
            }
        }
        String[][] sorts = {{"starlev_orderby", "starlev"}, {"ctime_orderby", "ontime"}, {"lfprice_orderby", "lfprice"},
                {"orderby", "time".equals(call.param("sortfield")) ? "ontime" : "cprice"}};
        for (String[] sort : sorts) {
            String way = call.param(sort[0]);
            if (way != null && !way.isEmpty()) {
                Comparator<JsonObject> by = Comparator.comparing(p -> p.has(sort[1]) ? p.get(sort[1]).getAsString() : "",
                        Marketing::compareValues);
                found.sort("desc".equalsIgnoreCase(way) ? by.reversed() : by);
                break;
            }
        }
        return page(Orders.toArray(found), intOf(call, "page_index"), intOf(call, "page_size"));
    }

    private static int compareValues(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** The products that pass, as list items (without the detail's pictures, SKUs and reviews). */
    private static JsonArray items(ShopServer server, Predicate<JsonObject> test) {
        JsonArray items = new JsonArray();
        for (JsonElement element : Orders.list(server, "products")) {
            JsonObject product = element.getAsJsonObject();
            if (test.test(product)) {
                items.add(item(product));
            }
        }
        return items;
    }

    /** A product as the app's Product: its plain fields, the first main picture as imgDefault. */
    private static JsonObject item(JsonObject product) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, JsonElement> field : product.entrySet()) {
            if (!field.getValue().isJsonArray()) {
                item.add(field.getKey(), field.getValue());
            }
        }
        item.add("productSn", product.get("productsn"));
        for (JsonElement image : product.getAsJsonArray("productImages")) {
            if (Orders.intOf(image.getAsJsonObject(), "imageType") == 0) {
                item.add("imgDefault", image.getAsJsonObject().get("imagePath"));
                break;
            }
        }
        return item;
    }

    /** The products of the group-buy activities. */
    private static JsonArray groupBuy(ShopServer server) {
        JsonArray ids = new JsonArray();
        for (JsonElement element : Orders.list(server, "activities")) {
            if ("agroupBuy".equals(Orders.text(element.getAsJsonObject(), "type"))) {
                for (JsonElement product : element.getAsJsonObject().getAsJsonArray("products")) {
                    ids.add(product.getAsJsonObject().get("productId"));
                }
            }
        }
        return ids;
    }

    /** True when the product's category is the one given or under it. */
    private static boolean inCategory(ShopServer server, JsonObject product, int categoryId) {
        JsonObject category = category(server, categoryId);
        return category != null && contains(category, Orders.intOf(product, "categoryid"));
    }

    private static boolean contains(JsonObject category, int categoryId) {
        if (Orders.intOf(category, "categoryId") == categoryId) {
            return true;
        }
        if (category.has("children")) {
            for (JsonElement child : category.getAsJsonArray("children")) {
                if (contains(child.getAsJsonObject(), categoryId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject category(ShopServer server, int categoryId) {
        List<JsonElement> todo = new ArrayList<JsonElement>();
        Orders.list(server, "categories").forEach(todo::add);
        while (!todo.isEmpty()) {
            JsonObject category = todo.remove(0).getAsJsonObject();
            if (Orders.intOf(category, "categoryId") == categoryId) {
                return category;
            }
            if (category.has("children")) {
                category.getAsJsonArray("children").forEach(todo::add);
            }
        }
        return null;
    }

    private static JsonArray topCategories(ShopServer server, String flag) {
        JsonArray list = new JsonArray();
        for (JsonElement element : Orders.list(server, "categories")) {
            if (Orders.intOf(element.getAsJsonObject(), flag) == 1) {
                list.add(element);
            }
        }
        return list;
    }

    /** The flash sales between their start and end, each with the time left. */
    private static List<JsonObject> running(ShopServer server) throws ParseException {
        List<JsonObject> sales = new ArrayList<JsonObject>();
        long now = System.currentTimeMillis();
        for (JsonElement element : Orders.list(server, "flashSales")) {
            JsonObject sale = element.getAsJsonObject().deepCopy();
            long start = new SimpleDateFormat(TIME).parse(Orders.text(sale, "start_time")).getTime();
            long left = (new SimpleDateFormat(TIME).parse(Orders.text(sale, "end_time")).getTime() - now) / 1000;
            if (start <= now && left > 0) {
                sale.addProperty("over_time", left / 3600 + ":" + left / 60 % 60 + ":" + left % 60);
                sales.add(sale);
            }
        }
        return sales;
    }

    /** An activity's goods, at the activity price with the usual price as market price. */
    private static JsonArray flashProducts(ShopServer server, int activityId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : Orders.list(server, "flashSaleGoods")) {
            JsonObject goods = element.getAsJsonObject();
            JsonObject product = Products.product(server, Orders.text(goods, "goods_id"));
            if (Orders.intOf(goods, "activity_id") == activityId && product != null) {
                JsonObject item = item(product);
                item.add("mktprice", product.get("cprice"));
                item.add("cprice", goods.get("activityprice"));
                list.add(item);
            }
        }
        return list;
    }

    /** A category's notices, newest first, page pageIndex (from 1) of pageSize. */
    private static JsonArray articles(ShopServer server, int cateId, int pageIndex, int pageSize) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : Orders.list(server, "articles")) {
            if (Orders.intOf(element.getAsJsonObject(), "cateId") == cateId) {
                found.add(element.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparing((JsonObject a) -> Orders.text(a, "create_time")).reversed());
        return page(Orders.toArray(found), pageIndex, pageSize);
    }

    /** A post as the member sees it: isVote 1 when they liked it. */
    private static JsonObject post(JsonObject xspace, JsonObject member) {
        JsonObject post = xspace.deepCopy();
        post.addProperty("isVote", member != null && xspace.getAsJsonArray("voters").contains(member.get("memberId")) ? 1 : 0);
        post.remove("voters");
        return post;
    }

    private static JsonObject join(ShopServer server, JsonObject member, String joinId) {
        JsonObject join = find(server, "duobaoJoins", "joinId", joinId);
        return join != null && member.get("memberId").equals(join.get("memberId")) ? join : null;
    }

    /** Keeps the file parts of a multipart body under prefix + file name; answers the names kept. */
    private static List<String> keepFiles(ShopServer server, ShopServer.Call call, String prefix) {
        List<String> names = new ArrayList<String>();
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        Matcher part = Pattern.compile("filename=\"([^\"]+)\"[^\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n").matcher(body);
        while (part.find()) {
            int end = body.indexOf("\r\n--", part.end());
            String name = new String(part.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            keepFile(server, prefix + name, body.substring(part.end(), end).getBytes(StandardCharsets.ISO_8859_1));
            names.add(name);
        }
        return names;
    }

    private static void keepFile(ShopServer server, String key, byte[] bytes) {
        Orders.object(server, "files").addProperty(key, Base64.getEncoder().encodeToString(bytes));
        serveFile(server, key);
    }

    private static void serveFile(ShopServer server, String key) {
        server.on("GET", "/files/" + key, call -> Base64.getDecoder().decode(Orders.text(Orders.object(server, "files"), key)));
    }

    private static JsonObject find(ShopServer server, String name, String key, String value) {
        for (JsonElement element : Orders.list(server, name)) {
            if (Orders.text(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray page(JsonArray rows, int pageIndex, int pageSize) {
        int index = Math.max(pageIndex, 1);
        int size = pageSize <= 0 ? rows.size() : pageSize;
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static int intOf(ShopServer.Call call, String name) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /** The envelope ResultMessage2: code 0 for success, data as JSON text. */
    private static Map<String, Object> message2(int code, String message, String data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }
}
