package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cart, checkout and payment paths. The data keys they keep:
 * <ul>
 * <li>"carts": one line per member and SKU, {cartId, memberId, productId, skuId, nums}; name, price, picture and
 * stock are read from "products" when a list is answered.</li>
 * <li>"orders": one order per shop, in the shape of the app's GoodsOrder and SupplierOrder together:
 * {orderId, orderSn, memberId (the buyer), memberRealName, shopId, shopName, orderMode (0 buy now, 1 from the cart),
 * orderState (0 待付款, 1 待发货, 2 待收货, 4 已完成, 5 已取消) with orderStateDesc, the buyer's action flags isPay (can pay),
 * isReceipt (can confirm receipt), isReturn (can ask a refund), createTime, productAmount, discountAmount,
 * totalAmount = orderAmount (to pay), paidAmount, totalNum, orderRemark, paymentType, shippingType, payModeCode,
 * isSupportVerify, verifyState, verifyStateDesc, shipaddressId, shipName, shipMobile, shipAddress,
 * itemList [{orderId, oitemId, productId, skuId, productName, productSn, imgDefault, cprice, nums, isReturn,
 * refundMoney, refundStateName}]}; GoodsOrder shows orderStateDesc, SupplierOrder reads both. Orders that are no goods carry an orderType: "platservice" (a platform service) and
 * "acouponseckill" (a bought seckill coupon, with its couponId), "pay" and "recharge" (Store's free amount and top-up; a
 * top-up is not paid from the balance); paid, they are done (4).</li>
 * <li>"memberCoupons": the red packets (cpnType 0), shopping vouchers (1) and coupons (2) a member holds, in the shape
 * of the app's CouponModel plus memberId, cpnType, shopId (0: any shop) and used.</li>
 * <li>"addresses": the members' shipping addresses in the shape of the app's Address plus memberId.</li>
 * <li>"payments": one per pay request, {keyId, memberId, payModeCode, amount, paid}; balance pays at once, Alipay and
 * WeChat stay unpaid here (no payment service answers the stand-in).</li>
 * </ul>
 * The data helpers at the end (list, objects, object, user, text, intOf, nextId, image, ...) serve the other areas too.
 */
class Orders {

    private static final String[] STATE_DESC = {"待付款", "待发货", "待收货", "", "已完成", "已取消"};

    static void register(ShopServer server) {
        // CartFragment (old API) sends user_id and reads a bare list of Cart; ShopCart2Fragment sends nothing and reads
        // the lines grouped by shop.
        server.on("GET", "/api/product/getshoppingcartlist", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            if (call.param("user_id") != null) {
                JsonArray carts = new JsonArray();
                for (JsonObject line : cartLines(server, member)) {
                    JsonObject[] found = sku(server, line.get("skuId").getAsInt());
                    JsonObject cart = new JsonObject();
                    cart.addProperty("user_id", member.get("memberId").getAsInt());
                    cart.addProperty("goods_id", line.get("productId").getAsInt());
                    cart.addProperty("product_id", line.get("skuId").getAsInt());
                    cart.addProperty("product_sn", text(found[0], "productsn"));
                    cart.addProperty("goods_name", text(found[0], "productName"));
                    cart.addProperty("cprice", found[1].get("cprice").getAsDouble());
                    cart.addProperty("nums", line.get("nums").getAsInt());
                    cart.addProperty("isOk", 0);
                    cart.addProperty("is_reserved", 0);
                    cart.addProperty("over_time", "");
                    cart.addProperty("img_default", image(found[0]));
                    cart.addProperty("store_num", found[1].get("stocknum").getAsInt() - line.get("nums").getAsInt());
                    cart.addProperty("supplier_id", found[0].get("shopid").getAsInt());
                    carts.add(cart);
                }
                return carts;
            }
            Map<Integer, JsonObject> shops = new LinkedHashMap<Integer, JsonObject>();
            for (JsonObject line : cartLines(server, member)) {
                JsonObject[] found = sku(server, line.get("skuId").getAsInt());
                JsonObject shop = shop(shops, found[0]);
                JsonObject cart = new JsonObject();
                cart.addProperty("cartId", line.get("cartId").getAsInt());
                cart.addProperty("productId", line.get("productId").getAsInt());
                cart.addProperty("skuId", line.get("skuId").getAsInt());
                cart.addProperty("productName", text(found[0], "productName"));
                cart.addProperty("productSn", text(found[0], "productsn"));
                cart.addProperty("imgDefault", image(found[0]));
                cart.addProperty("specDesc", specDesc(found[1]));
                cart.addProperty("cprice", found[1].get("cprice").getAsDouble());
                cart.addProperty("nums", line.get("nums").getAsInt());
                cart.addProperty("stockNum", found[1].get("stocknum").getAsInt());
                cart.addProperty("isSupportVerify", found[0].get("isSupportVerify").getAsInt());
                shop.getAsJsonArray("shoppingCartList").add(cart);
            }
            return ShopServer.ok(new ArrayList<JsonObject>(shops.values()));
        });

        // Product detail's add to cart: {skuId, nums}; a SKU already in the cart gets the number added.
        server.on("POST", "/api/product/addshoppingcart", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            JsonObject[] found = sku(server, body.get("skuId").getAsInt());
            int nums = body.get("nums").getAsInt();
            if (found == null) {
                return ShopServer.fail("商品不存在");
            }
            JsonObject line = cartLine(server, member, found[1].get("skuid").getAsInt());
            int total = nums + (line == null ? 0 : line.get("nums").getAsInt());
            if (nums < 1 || total > found[1].get("stocknum").getAsInt()) {
                return ShopServer.fail("库存不足");
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("cartId", nextId(list(server, "carts"), "cartId"));
                line.addProperty("memberId", member.get("memberId").getAsInt());
                line.addProperty("productId", found[0].get("productId").getAsInt());
                line.addProperty("skuId", found[1].get("skuid").getAsInt());
                list(server, "carts").add(line);
            }
            line.addProperty("nums", total);
            return ShopServer.message(ShopServer.ok(null), "加入购物车成功");
        });

        // CartFragment: POST ?user_id&product_id(the SKU)&nums, reads a ResultMessage; ShopCart2Fragment: GET
        // ?cartId&skuId&nums, reads a ResultData.
        ShopServer.Route editNums = call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            boolean old = call.param("cartId") == null;
            JsonObject line = cartLine(server, member, Integer.parseInt(old ? call.param("product_id") : call.param("skuId")));
            if (line == null) {
                return old ? resultMessage("Error", "购物车中没有该商品") : ShopServer.fail("购物车中没有该商品");
            }
            int nums = Integer.parseInt(call.param("nums"));
            if (nums < 1 || nums > sku(server, line.get("skuId").getAsInt())[1].get("stocknum").getAsInt()) {
                return old ? resultMessage("Error", "库存不足") : ShopServer.fail("库存不足");
            }
            line.addProperty("nums", nums);
            return old ? resultMessage("Success", "修改成功") : ShopServer.message(ShopServer.ok(null), "修改成功");
        };
        server.on("POST", "/api/product/editgoodsbuynums", editNums);
        server.on("GET", "/api/product/editgoodsbuynums", editNums);

        // CartFragment: form ids="[skuId,...]", reads a ResultMessage; ShopCart2Fragment: JSON idList[{id: cartId}],
        // reads a ResultData.
        server.on("POST", "/api/product/deletesshoppingcart", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            boolean old = call.json == null;
            Set<Integer> ids = new HashSet<Integer>();
            if (old) {
                for (JsonElement id : com.google.gson.JsonParser.parseString(call.param("ids")).getAsJsonArray()) {
                    ids.add(id.getAsInt());
                }
            } else {
                for (JsonElement id : call.json.getAsJsonObject().getAsJsonArray("idList")) {
                    ids.add(id.getAsJsonObject().get("id").getAsInt());
                }
            }
            if (ids.isEmpty()) {
                return old ? resultMessage("Error", "请选择商品") : ShopServer.fail("请选择商品");
            }
            int removed = 0;
            JsonArray carts = list(server, "carts");
            for (int i = carts.size() - 1; i >= 0; i--) {
                JsonObject line = carts.get(i).getAsJsonObject();
                if (line.get("memberId").getAsInt() == member.get("memberId").getAsInt()
                        && ids.contains(line.get(old ? "skuId" : "cartId").getAsInt())) {
                    carts.remove(i);
                    removed++;
                }
            }
            if (removed == 0) {
                return old ? resultMessage("Error", "购物车中没有该商品") : ShopServer.fail("购物车中没有该商品");
            }
            return old ? resultMessage("Success", "删除成功") : ShopServer.message(ShopServer.ok(null), "删除成功");
        });

        // The order preview: {mode, activeId, activeType, isSupportVerify, skuList[{skuid, nums}]}, priced per shop.
        server.on("POST", "/api/order/getpostorderinfo", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonArray skuList = call.json.getAsJsonObject().getAsJsonArray("skuList");
            if (skuList == null || skuList.size() == 0) {
                return ShopServer.fail("请选择商品");
            }
            Map<Integer, JsonObject> shops = new LinkedHashMap<Integer, JsonObject>();
            int totalNums = 0;
            BigDecimal totalPrice = BigDecimal.ZERO;
            for (JsonElement element : skuList) {
                JsonObject[] found = sku(server, element.getAsJsonObject().get("skuid").getAsInt());
                int nums = element.getAsJsonObject().get("nums").getAsInt();
                if (found == null) {
                    return ShopServer.fail("商品不存在");
                }
                if (nums < 1 || nums > found[1].get("stocknum").getAsInt()) {
                    return ShopServer.fail(text(found[0], "productName") + " 库存不足");
                }
                JsonObject shop = shop(shops, found[0]);
                JsonObject product = new JsonObject();
                product.addProperty("productId", found[0].get("productId").getAsInt());
                product.addProperty("skuId", found[1].get("skuid").getAsInt());
                product.addProperty("productName", text(found[0], "productName"));
                product.addProperty("productSn", text(found[0], "productsn"));
                product.addProperty("imgDefault", image(found[0]));
                product.addProperty("cprice", found[1].get("cprice").getAsDouble());
                product.addProperty("buyNum", nums);
                shop.getAsJsonArray("productList").add(product);
                BigDecimal amount = BigDecimal.valueOf(found[1].get("cprice").getAsDouble()).multiply(BigDecimal.valueOf(nums));
                shop.addProperty("productAmount", BigDecimal.valueOf(shop.get("productAmount").getAsDouble()).add(amount).doubleValue());
                shop.addProperty("totalBuyNum", shop.get("totalBuyNum").getAsInt() + nums);
                if (found[0].get("isSupportVerify").getAsInt() == 1) {
                    shop.addProperty("isSupportVerify", 1);
                }
                totalNums += nums;
                totalPrice = totalPrice.add(amount);
            }
            JsonObject info = new JsonObject();
            info.add("shippingAddress", defaultAddress(server, member));
            info.add("productList", toArray(shops.values()));
            info.addProperty("totalNums", "" + totalNums);
            info.addProperty("totalPrice", totalPrice.doubleValue());
            info.addProperty("payAmount", 0);
            return ShopServer.ok(info);
        });

        // SelectCouponActivity: {shopId, productAmount, skuList, selectedIdList[], cpnType}; the member's unused
        // tickets of that type for the shop whose threshold the amount reaches, less those chosen for other shops.
        server.on("POST", "/api/order/getcanuseticket", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject body = call.json.getAsJsonObject();
            Set<Integer> selected = new HashSet<Integer>();
            if (body.has("selectedIdList")) {
                for (JsonElement id : body.getAsJsonArray("selectedIdList")) {
                    selected.add(id.getAsInt());
                }
            }
            JsonArray coupons = new JsonArray();
            for (JsonElement element : list(server, "memberCoupons")) {
                JsonObject coupon = element.getAsJsonObject();
                if (usable(coupon, member, body.get("cpnType").getAsInt(), body.get("shopId").getAsInt())
                        && coupon.get("fullAmount").getAsDouble() <= body.get("productAmount").getAsDouble()
                        && !selected.contains(coupon.get("recordId").getAsInt())) {
                    JsonObject model = coupon.deepCopy();
                    model.addProperty("isSelect", false);
                    model.addProperty("receiveState", 2);
                    coupons.add(model);
                }
            }
            return ShopServer.ok(coupons);
        });

        // OrderSubmitActivity: {orderMode, activeId, activeType, order[{shopId, itemList[{skuId, nums}], aredPackList,
        // abuyCpnList, acouponList [{recordId}], orderRemark, isSupportVerify}], paymentType, shippingType,
        // shipaddressId}; one order per shop, the tickets used up, the stock taken, cart lines of a cart order removed.
        // Answers the first order. MyPayActivity's free amount (?UserId&Money&Intro, no JSON) is Store's.
        server.on("POST", "/api/order/save", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            if (call.json == null) {
                return Store.freeOrder(server, call, "pay");
            }
            JsonObject body = call.json.getAsJsonObject();
            int memberId = member.get("memberId").getAsInt();
            JsonObject address = null;
            for (JsonElement element : list(server, "addresses")) {
                if (element.getAsJsonObject().get("shipaddressId").getAsInt() == body.get("shipaddressId").getAsInt()
                        && element.getAsJsonObject().get("memberId").getAsInt() == memberId) {
                    address = element.getAsJsonObject();
                }
            }
            if (address == null) {
                return ShopServer.fail("请先添加收货地址");
            }
            JsonArray shopOrders = body.getAsJsonArray("order");
            if (shopOrders == null || shopOrders.size() == 0) {
                return ShopServer.fail("请选择商品");
            }
            // Checked in full before anything changes.
            for (JsonElement element : shopOrders) {
                for (JsonElement item : element.getAsJsonObject().getAsJsonArray("itemList")) {
                    JsonObject[] found = sku(server, item.getAsJsonObject().get("skuId").getAsInt());
                    if (found == null || item.getAsJsonObject().get("nums").getAsInt() > found[1].get("stocknum").getAsInt()) {
                        return ShopServer.fail("库存不足");
                    }
                }
                for (String kind : new String[]{"aredPackList", "abuyCpnList", "acouponList"}) {
                    for (JsonObject coupon : tickets(server, element.getAsJsonObject(), kind)) {
                        if (coupon == null || !usable(coupon, member, kindType(kind), element.getAsJsonObject().get("shopId").getAsInt())) {
                            return ShopServer.fail("优惠券不可用");
                        }
                    }
                }
            }
            JsonObject first = null;
            JsonArray orders = list(server, "orders");
            for (JsonElement element : shopOrders) {
                JsonObject shopOrder = element.getAsJsonObject();
                JsonObject order = new JsonObject();
                int orderId = Math.max(nextId(orders, "orderId"), 5001);
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                order.addProperty("orderId", orderId);
                order.addProperty("orderSn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + orderId);
                order.addProperty("memberId", memberId);
                order.addProperty("memberRealName", text(member, "realName").isEmpty() ? text(member, "memberName") : text(member, "realName"));
                JsonArray items = new JsonArray();
                BigDecimal productAmount = BigDecimal.ZERO;
                int totalNum = 0;
                int oitemId = nextItemId(orders);
                JsonObject product = null;
                for (JsonElement item : shopOrder.getAsJsonArray("itemList")) {
                    JsonObject[] found = sku(server, item.getAsJsonObject().get("skuId").getAsInt());
                    int nums = item.getAsJsonObject().get("nums").getAsInt();
                    product = found[0];
                    found[1].addProperty("stocknum", found[1].get("stocknum").getAsInt() - nums);
                    found[0].addProperty("stocknum", found[0].get("stocknum").getAsInt() - nums);
                    JsonObject line = new JsonObject();
                    line.addProperty("orderId", orderId);
                    line.addProperty("oitemId", oitemId++);
                    line.addProperty("productId", found[0].get("productId").getAsInt());
                    line.addProperty("skuId", found[1].get("skuid").getAsInt());
                    line.addProperty("productName", text(found[0], "productName"));
                    line.addProperty("productSn", text(found[0], "productsn"));
                    line.addProperty("imgDefault", image(found[0]));
                    line.addProperty("cprice", found[1].get("cprice").getAsDouble());
                    line.addProperty("nums", nums);
                    line.addProperty("isReturn", 0);
                    line.addProperty("refundMoney", 0.0);
                    line.addProperty("refundStateName", "");
                    items.add(line);
                    productAmount = productAmount.add(BigDecimal.valueOf(found[1].get("cprice").getAsDouble()).multiply(BigDecimal.valueOf(nums)));
                    totalNum += nums;
                    if (body.get("orderMode").getAsInt() == 1) {
                        JsonObject cart = cartLine(server, member, found[1].get("skuid").getAsInt());
                        if (cart != null) {
                            list(server, "carts").remove(cart);
                        }
                    }
                }
                BigDecimal discount = BigDecimal.ZERO;
                for (String kind : new String[]{"aredPackList", "abuyCpnList", "acouponList"}) {
                    for (JsonObject coupon : tickets(server, shopOrder, kind)) {
                        coupon.addProperty("used", 1);
                        discount = discount.add(BigDecimal.valueOf(coupon.get("price").getAsDouble()));
                    }
                }
                discount = discount.min(productAmount);
                double total = productAmount.subtract(discount).doubleValue();
                order.addProperty("shopId", shopOrder.get("shopId").getAsInt());
                order.addProperty("shopName", product == null ? "" : text(product, "shopName"));
                order.addProperty("orderMode", body.get("orderMode").getAsInt());
                state(order, 0);
                order.addProperty("createTime", now);
                order.addProperty("productAmount", productAmount.doubleValue());
                order.addProperty("discountAmount", discount.doubleValue());
                order.addProperty("totalAmount", total);
                order.addProperty("orderAmount", total);
                order.addProperty("paidAmount", 0.0);
                order.addProperty("totalNum", totalNum);
                order.addProperty("orderRemark", text(shopOrder, "orderRemark"));
                order.addProperty("paymentType", body.get("paymentType").getAsInt());
                order.addProperty("shippingType", body.get("shippingType").getAsInt());
                order.addProperty("payModeCode", "");
                order.addProperty("isSupportVerify", shopOrder.has("isSupportVerify") ? shopOrder.get("isSupportVerify").getAsInt() : 0);
                order.addProperty("verifyState", 0);
                order.addProperty("verifyStateDesc", "未核销");
                order.addProperty("shipaddressId", address.get("shipaddressId").getAsInt());
                order.addProperty("shipName", text(address, "shipName"));
                order.addProperty("shipMobile", text(address, "mobile"));
                order.addProperty("shipAddress", text(address, "provinceName") + text(address, "cityName")
                        + text(address, "regionName") + text(address, "address"));
                order.add("itemList", items);
                orders.add(order);
                if (first == null) {
                    first = order;
                }
            }
            return ShopServer.message(ShopServer.ok(first), "订单提交成功");
        });

        // The addresses the order screens pick from (AddressAdminActivity, AddressSelectActivity).
        server.on("GET", "/api/member/getshippingaddresslist", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonArray addresses = new JsonArray();
            for (JsonElement element : list(server, "addresses")) {
                if (element.getAsJsonObject().get("memberId").getAsInt() == member.get("memberId").getAsInt()) {
                    addresses.add(element);
                }
            }
            return ShopServer.ok(addresses);
        });

        // OrderPayActivity and BatchesPayActivity: what an order costs, what is paid, what remains.
        server.on("GET", "/api/order/getorderremain", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject order = order(server, member, call.param("orderId"));
            if (order == null) {
                return ShopServer.fail("订单不存在");
            }
            BigDecimal total = BigDecimal.valueOf(order.get("orderAmount").getAsDouble());
            BigDecimal paid = BigDecimal.valueOf(number(order, "paidAmount"));
            JsonObject reply = new JsonObject();
            reply.addProperty("totalAmount", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
            reply.addProperty("remainAmount", total.subtract(paid).doubleValue());
            reply.addProperty("hasAmount", paid.doubleValue());
            reply.addProperty("remainRemark", paid.signum() > 0 ? "已付" + paid.setScale(2, RoundingMode.HALF_UP) + "元，剩余金额可分次支付" : "");
            return ShopServer.ok(reply);
        });

        // Paying an order: {keyId, payModecode (OrderPayActivity) or paymodeCode (BatchesPayActivity), payAmount (a part,
        // BatchesPayActivity), payPassword (balance), ip (WeChat)}. A platform service and a bought seckill coupon are
        // orders too, of orderType "platservice" and "acouponseckill" (Home.java makes the coupon ones; platform services
        // are seeded); a paid coupon goes to the member's shopping vouchers.
        server.on("POST", "/api/order/orderPay", call -> payOrder(server, call, null));
        server.on("POST", "/api/Activity/payplatservice", call -> payOrder(server, call, "platservice"));
        server.on("POST", "/api/Activity/payacouponseckill", call -> payOrder(server, call, "acouponseckill"));

        // Offline (or nothing left to pay): the order goes on unpaid to the seller, who collects the money.
        server.on("POST", "/api/NOrders/UpdatePayMent", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject order = order(server, member, call.param("orderId"));
            if (order == null || order.get("orderState").getAsInt() != 0) {
                return resultMessage("Error", order == null ? "订单不存在" : "订单已支付或已关闭");
            }
            order.addProperty("payModeCode", "offline");
            state(order, text(order, "orderType").isEmpty() ? 1 : 4);
            return resultMessage("Success", "已选择线下支付");
        });

        // After the WeChat client reports success: the stand-in's own record says whether it was paid.
        server.on("GET", "/api/NOrders/GetPayResult", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject order = order(server, member, call.param("orderId"));
            if (order == null) {
                return resultMessage("fail", "订单不存在");
            }
            boolean paid = order.get("orderState").getAsInt() != 0 && order.get("orderState").getAsInt() != 5;
            Map<String, Object> reply = resultMessage(paid ? "success" : "fail", paid ? "支付成功" : "订单未支付");
            reply.put("data", reply.get("content"));
            return reply;
        });
    }

    private static Object payOrder(ShopServer server, ShopServer.Call call, String orderType) throws Exception {
        JsonObject member = Account.member(server, call);
        if (member == null) {
            return ShopServer.unauthorized();
        }
        JsonObject body = call.json.getAsJsonObject();
        JsonObject order = order(server, member, body.get("keyId").getAsString());
        if (order == null || !text(order, "orderType").equals(orderType == null ? text(order, "orderType") : orderType)) {
            return ShopServer.fail("订单不存在");
        }
        if (order.get("orderState").getAsInt() != 0) {
            return ShopServer.fail("订单已支付或已关闭");
        }
        if (text(order, "orderType").equals("recharge") && text(body, "payModecode").equals("balance")) {
            return ShopServer.fail("充值不能使用余额支付");
        }
        BigDecimal remainAmount = BigDecimal.valueOf(order.get("orderAmount").getAsDouble())
                .subtract(BigDecimal.valueOf(number(order, "paidAmount")));
        BigDecimal amount = body.has("payAmount") ? new BigDecimal(body.get("payAmount").getAsString()) : remainAmount;
        if (amount.signum() <= 0 || amount.compareTo(remainAmount) > 0) {
            return ShopServer.fail("支付金额有误");
        }
        return pay(server, member, body, order.get("orderId").getAsInt(), order.get("orderSn").getAsString(), amount, () -> {
            order.addProperty("paidAmount", BigDecimal.valueOf(number(order, "paidAmount")).add(amount).doubleValue());
            order.addProperty("payModeCode", "balance");
            if (amount.compareTo(remainAmount) < 0) {
                return;
            }
            if (text(order, "orderType").equals("acouponseckill")) {
                voucher(server, member, order.get("couponId").getAsInt());
                state(order, 4);
            } else {
                state(order, text(order, "orderType").isEmpty() ? 1 : 4);
            }
        });
    }

    /** A bought seckill coupon becomes one of the member's shopping vouchers (cpnType 1). */
    private static void voucher(ShopServer server, JsonObject member, int couponId) {
        for (JsonElement element : list(server, "coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (coupon.get("couponId").getAsInt() == couponId) {
                JsonArray records = list(server, "memberCoupons");
                JsonObject record = new JsonObject();
                int recordId = nextId(records, "recordId");
                record.addProperty("recordId", recordId);
                record.addProperty("memberId", member.get("memberId").getAsInt());
                record.addProperty("cpnType", 1);
                record.add("shopId", coupon.get("shopId"));
                record.addProperty("couponId", couponId);
                record.add("couponName", coupon.get("couponName"));
                record.addProperty("couponSn", "BC" + couponId + "-" + recordId);
                record.addProperty("ticketName", "购物券");
                for (String key : new String[]{"price", "fullAmount", "fullAmountDesc", "startDate", "endDate"}) {
                    record.add(key, coupon.get(key));
                }
                record.addProperty("used", 0);
                records.add(record);
            }
        }
    }

    /** One pay request; balance pays at once (checking the pay password, plain or MD5 as sent), the others answer what the app hands to the SDK. */
    private static Object pay(ShopServer server, JsonObject member, JsonObject body, int keyId, String sn, BigDecimal amount, Runnable onPaid) throws Exception {
        String mode = body.has("payModecode") ? body.get("payModecode").getAsString() : text(body, "paymodeCode");
        JsonObject payment = new JsonObject();
        payment.addProperty("keyId", keyId);
        payment.addProperty("memberId", member.get("memberId").getAsInt());
        payment.addProperty("payModeCode", mode);
        payment.addProperty("amount", amount.doubleValue());
        payment.addProperty("paid", 0);
        if (mode.equals("balance")) {
            String password = text(body, "payPassword");
            String stored = text(member, "payPassword");
            if (stored.isEmpty() || !(password.equals(stored) || password.equalsIgnoreCase(Account.md5(stored)))) {
                return ShopServer.fail("支付密码错误");
            }
            BigDecimal balance = BigDecimal.valueOf(member.has("balance") ? member.get("balance").getAsDouble() : 0);
            if (balance.compareTo(amount) < 0) {
                return ShopServer.fail("余额不足");
            }
            member.addProperty("balance", balance.subtract(amount).doubleValue());
            payment.addProperty("paid", 1);
            list(server, "payments").add(payment);
            onPaid.run();
            return ShopServer.message(ShopServer.ok(null), "支付成功");
        }
        if (mode.equals("alipay")) {
            list(server, "payments").add(payment);
            // The Alipay order string here has no sign or sign_type fields and is built locally,
            // whereas an Alipay app-pay order string is signed by the merchant's server before the
            // app hands it to the SDK.
            return ShopServer.ok("app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + sn
                    + "&total_amount=" + amount.setScale(2, RoundingMode.HALF_UP) + "&subject=" + sn);
        }
        if (mode.equals("weixinapp")) {
            list(server, "payments").add(payment);
            JsonObject req = new JsonObject();
            req.addProperty("appId", "wx0000000000000000");
            req.addProperty("partnerId", "1900000109");
            // The prepay id is built from the order number, whereas in a WeChat Pay app request it
            // is the prepay_id that WeChat's unified-order call returned.
            req.addProperty("prepayId", "wx" + sn);
            req.addProperty("packageValue", "Sign=WXPay");
            req.addProperty("nonceStr", Account.md5(sn + System.nanoTime()).substring(0, 16));
            req.addProperty("timeStamp", "" + System.currentTimeMillis() / 1000);
            // The sign is an MD5 of only the order number and the amount, whereas WeChat Pay signs
            // an app request over its fields (appid, partnerid, prepayid, package, noncestr,
            // timestamp) together with the merchant key.
            req.addProperty("sign", Account.md5(sn + amount).toUpperCase());
            return ShopServer.ok(req);
        }
        return ShopServer.fail("不支持的支付方式");
    }

    /** The member's own order by id, or null. */
    static JsonObject order(ShopServer server, JsonObject member, String orderId) {
        for (JsonElement element : list(server, "orders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("orderId").getAsString().equals(orderId) && order.get("memberId").getAsInt() == member.get("memberId").getAsInt()) {
                return order;
            }
        }
        return null;
    }

    /** Sets an order's state with its description and the buyer's action flags. */
    static void state(JsonObject order, int state) {
        order.addProperty("orderState", state);
        order.addProperty("orderStateDesc", STATE_DESC[state]);
        order.addProperty("isPay", state == 0 ? 1 : 0);
        order.addProperty("isReceipt", state == 2 ? 1 : 0);
        order.addProperty("isReturn", state == 1 || state == 2 || state == 4 ? 1 : 0);
    }

    /** The product and SKU ({product, sku}) of a SKU id, or null. */
    static JsonObject[] sku(ShopServer server, int skuId) {
        for (JsonElement element : list(server, "products")) {
            for (JsonElement sku : element.getAsJsonObject().getAsJsonArray("productskus")) {
                if (sku.getAsJsonObject().get("skuid").getAsInt() == skuId) {
                    return new JsonObject[]{element.getAsJsonObject(), sku.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private static List<JsonObject> cartLines(ShopServer server, JsonObject member) {
        List<JsonObject> lines = new ArrayList<JsonObject>();
        for (JsonElement element : list(server, "carts")) {
            if (element.getAsJsonObject().get("memberId").getAsInt() == member.get("memberId").getAsInt()) {
                lines.add(element.getAsJsonObject());
            }
        }
        return lines;
    }

    private static JsonObject cartLine(ShopServer server, JsonObject member, int skuId) {
        for (JsonObject line : cartLines(server, member)) {
            if (line.get("skuId").getAsInt() == skuId) {
                return line;
            }
        }
        return null;
    }

    /** The shop entry (the app's Shop) of a product, made on first use. */
    private static JsonObject shop(Map<Integer, JsonObject> shops, JsonObject product) {
        int shopId = product.get("shopid").getAsInt();
        JsonObject shop = shops.get(shopId);
        if (shop == null) {
            shop = new JsonObject();
            shop.addProperty("shopId", shopId);
            shop.addProperty("shopName", text(product, "shopName"));
            shop.addProperty("logo", "");
            shop.addProperty("isSelect", false);
            shop.addProperty("productAmount", 0.0);
            shop.addProperty("totalBuyNum", 0);
            shop.addProperty("isSupportVerify", 0);
            shop.add("productList", new JsonArray());
            shop.add("shoppingCartList", new JsonArray());
            shops.put(shopId, shop);
        }
        return shop;
    }

    private static JsonElement defaultAddress(ShopServer server, JsonObject member) {
        JsonObject found = null;
        for (JsonElement element : list(server, "addresses")) {
            JsonObject address = element.getAsJsonObject();
            if (address.get("memberId").getAsInt() == member.get("memberId").getAsInt()
                    && (found == null || address.get("isDefault").getAsInt() == 1 && found.get("isDefault").getAsInt() != 1)) {
                found = address;
            }
        }
        return found == null ? com.google.gson.JsonNull.INSTANCE : found;
    }

    /** A ticket the member holds, unused, of the type, for any shop or the one given, within its dates. */
    private static boolean usable(JsonObject coupon, JsonObject member, int type, int shopId) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return coupon.get("memberId").getAsInt() == member.get("memberId").getAsInt() && coupon.get("used").getAsInt() == 0
                && coupon.get("cpnType").getAsInt() == type
                && (coupon.get("shopId").getAsInt() == 0 || coupon.get("shopId").getAsInt() == shopId)
                && text(coupon, "startDate").compareTo(today) <= 0 && text(coupon, "endDate").compareTo(today) >= 0;
    }

    private static int kindType(String kind) {
        return kind.equals("aredPackList") ? 0 : kind.equals("abuyCpnList") ? 1 : 2;
    }

    /** The tickets a shop order names under one kind ({recordId}); null for an unknown record. */
    private static List<JsonObject> tickets(ShopServer server, JsonObject shopOrder, String kind) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (!shopOrder.has(kind)) {
            return found;
        }
        for (JsonElement ref : shopOrder.getAsJsonArray(kind)) {
            JsonObject coupon = null;
            for (JsonElement element : list(server, "memberCoupons")) {
                if (element.getAsJsonObject().get("recordId").getAsInt() == ref.getAsJsonObject().get("recordId").getAsInt()) {
                    coupon = element.getAsJsonObject();
                }
            }
            found.add(coupon);
        }
        return found;
    }

    private static String specDesc(JsonObject sku) {
        StringBuilder desc = new StringBuilder();
        for (String key : new String[]{"speccolor", "specsize", "specversion"}) {
            if (!text(sku, key).isEmpty()) {
                desc.append(desc.length() == 0 ? "" : " ").append(text(sku, key));
            }
        }
        return desc.toString();
    }

    /** A product's first main picture. */
    static String image(JsonObject product) {
        for (JsonElement element : product.getAsJsonArray("productImages")) {
            if (element.getAsJsonObject().get("imageType").getAsInt() == 0) {
                return text(element.getAsJsonObject(), "imagePath");
            }
        }
        return "";
    }

    /** One above the highest id (key) of a list's records. */
    static int nextId(JsonArray array, String key) {
        int max = 0;
        for (JsonElement element : array) {
            max = Math.max(max, element.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    private static int nextItemId(JsonArray orders) {
        int max = 0;
        for (JsonElement element : orders) {
            if (element.getAsJsonObject().has("itemList")) {
                max = Math.max(max, nextId(element.getAsJsonObject().getAsJsonArray("itemList"), "oitemId") - 1);
            }
        }
        return max + 1;
    }

    static JsonArray toArray(Iterable<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    /** A list of the data, made on first use. */
    static JsonArray list(ShopServer server, String name) {
        if (!server.data.has(name)) {
            server.data.add(name, new JsonArray());
        }
        return server.data.getAsJsonArray(name);
    }

    /** The records of a list of the data. */
    static List<JsonObject> objects(ShopServer server, String name) {
        List<JsonObject> objects = new ArrayList<JsonObject>();
        for (JsonElement element : list(server, name)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    /** A state object of the data, made on first use. */
    static JsonObject object(ShopServer server, String name) {
        if (!server.data.has(name)) {
            server.data.add(name, new JsonObject());
        }
        return server.data.getAsJsonObject(name);
    }

    /** The user with the member id, or null. */
    static JsonObject user(ShopServer server, int memberId) {
        for (JsonElement element : list(server, "users")) {
            if (element.getAsJsonObject().get("memberId").getAsInt() == memberId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user with the user name, or null. */
    static JsonObject user(ShopServer server, String userName) {
        for (JsonElement element : list(server, "users")) {
            if (text(element.getAsJsonObject(), "userName").equals(userName)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A number of the data, 0 where the record has none (an order not paid into yet). */
    static double number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A whole number of the data, 0 where the record has none. */
    static int intOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    /** Where a stored object key (a shop logo) is served, under Personal.OSS_URL; a URL, or none, as it is. */
    static String ossUrl(String key) {
        return key.isEmpty() || key.startsWith("http") ? key : Personal.OSS_URL + key;
    }

    /** A copy of a user to answer with: without the password and the pay password. */
    static JsonObject withoutPasswords(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("payPassword");
        return copy;
    }

    /** The app's other reply envelope, ResultMessage. */
    static Map<String, Object> resultMessage(String type, String content) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("type", type);
        reply.put("content", content);
        reply.put("data", null);
        return reply;
    }
}
