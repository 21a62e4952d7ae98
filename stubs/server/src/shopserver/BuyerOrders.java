package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The buyer's order paths, for the member the bearer token was issued to (401 without one): the order lists by state,
 * an order's detail, cancel and confirm receipt, all on Orders' "orders"; and after-sales. The data keys they keep:
 * <ul>
 * <li>"returns": one after-sales request on an order line, {returnId, returnBn, memberId, orderId, itemId (the
 * line's oitemId), ctype (0 仅退款, 1 退货退款, 2 换货, 3 返修), ctitle, ccontent, comment, money, progress (0 等待平台处理,
 * 1 等待消费者回寄, 2 消费者回寄, 3 退款中, 4 同意退款, 5 已处理, 6 驳回), receiveName, receiveMobile, receiveAddr (where the
 * goods go back), delycorpId, logisno (the buyer's return shipment), checkState (0, 1 验货通过, 2 返修中, 3 返修完成,
 * 4 验货不通过), createTime}. The refund state the lists show and the request's cstate follow from progress.</li>
 * <li>"repairs": {repairId, repairBn, orderId, itemId, beginTime, intro, advanceRepair (the fee), state (0 返修中, 1 完成)}.</li>
 * <li>"couriers": the return shipment couriers in the shape of the app's Ship.</li>
 * </ul>
 */
class BuyerOrders {

    private static final String[] REFUND_STATE_NAMES = {"", "退款审核中", "等待买家退货", "等待平台确认收货", "退款中", "平台同意退款",
            "退款成功", "退款被拒绝", "退款关闭"};

    static void register(ShopServer server) {
        // orderState -1 all, else one state; newest first (createTime), paged by pageIndex (from 1) and pageSize. type
        // (the order screen's kind) -2 or -4 the orders of the member's shop, -3 those of the members the member referred,
        // -5 the member's orders of park (self-run) goods, else the member's orders.
        server.on("GET", "/api/order/getbuylist", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            int state = Integer.parseInt(call.param("orderState"));
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonElement element : Orders.list(server, "orders")) {
                JsonObject order = element.getAsJsonObject();
                if (ofType(server, member, order, String.valueOf(call.param("type")))
                        && (state == -1 || order.get("orderState").getAsInt() == state)) {
                    found.add(order);
                }
            }
            found.sort((a, b) -> Orders.text(b, "createTime").compareTo(Orders.text(a, "createTime")));
            int pageSize = Integer.parseInt(call.param("pageSize"));
            int from = (Integer.parseInt(call.param("pageIndex")) - 1) * pageSize;
            JsonArray rows = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + pageSize, found.size()); i++) {
                rows.add(view(server, found.get(i)));
            }
            JsonObject page = new JsonObject();
            page.add("rows", rows);
            page.addProperty("total", found.size());
            return ShopServer.ok(page);
        });

        server.on("GET", "/api/order/getdetail", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject order = Orders.order(server, member, call.param("orderId"));
            return order == null ? ShopServer.fail("订单不存在") : ShopServer.ok(view(server, order));
        });

        // An unpaid order is closed and its stock given back.
        server.on("POST", "/api/order/cancel", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject order = Orders.order(server, member, call.param("orderId"));
            if (order == null || order.get("orderState").getAsInt() != 0) {
                return ShopServer.fail(order == null ? "订单不存在" : "该订单不能取消");
            }
            for (JsonElement element : order.getAsJsonArray("itemList")) {
                JsonObject[] found = Orders.sku(server, element.getAsJsonObject().get("skuId").getAsInt());
                if (found != null) {
                    int nums = element.getAsJsonObject().get("nums").getAsInt();
                    found[1].addProperty("stocknum", found[1].get("stocknum").getAsInt() + nums);
                    found[0].addProperty("stocknum", found[0].get("stocknum").getAsInt() + nums);
                }
            }
            Orders.state(order, 5);
            return ShopServer.message(ShopServer.ok(null), "订单已取消");
        });

        server.on("POST", "/api/order/receipt", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            // The buyer's own order, or one placed with the member's shop (the seller's to-receive tab).
            JsonObject order = Orders.order(server, member, call.param("orderId"));
            if (order == null) {
                order = Seller.sold(server, member, call.param("orderId"));
            }
            if (order == null || order.get("orderState").getAsInt() != 2) {
                return ShopServer.fail(order == null ? "订单不存在" : "该订单不能确认收货");
            }
            Orders.state(order, 4);
            return ShopServer.message(ShopServer.ok(null), "确认收货成功");
        });

        // ReturnedOrderActivity: the member's after-sales requests, newest first, as a bare list of OrderListModel.
        server.on("GET", "/api/NOrders/GetReturnedPage", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonElement element : Orders.list(server, "returns")) {
                if (element.getAsJsonObject().get("memberId").getAsInt() == member.get("memberId").getAsInt()) {
                    found.add(0, element.getAsJsonObject());
                }
            }
            int pageSize = Integer.parseInt(call.param("page_size"));
            int from = (Integer.parseInt(call.param("page_index")) - 1) * pageSize;
            JsonArray rows = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + pageSize, found.size()); i++) {
                JsonObject returned = found.get(i);
                JsonObject order = Orders.order(server, member, returned.get("orderId").getAsString());
                JsonObject item = item(order, returned.get("itemId").getAsInt());
                JsonObject repair = repair(server, order, item);
                JsonObject row = new JsonObject();
                row.addProperty("_row_number", i + 1);
                row.addProperty("supplier_id", order.get("shopId").getAsInt());
                row.addProperty("order_id", order.get("orderId").getAsInt());
                row.addProperty("order_sn", Orders.text(order, "orderSn"));
                row.addProperty("create_time", Orders.text(order, "createTime"));
                row.addProperty("order_state", order.get("orderState").getAsInt());
                row.addProperty("item_id", item.get("oitemId").getAsInt());
                row.addProperty("oitem_state", order.get("orderState").getAsInt());
                row.addProperty("refund_state", refundState(returned));
                row.addProperty("check_state", returned.get("checkState").getAsInt());
                row.addProperty("product_id", item.get("skuId").getAsInt());
                row.addProperty("goods_id", item.get("productId").getAsInt());
                row.addProperty("goods_name", Orders.text(item, "productName"));
                row.addProperty("product_sn", Orders.text(item, "productSn"));
                row.addProperty("img_default", Orders.text(item, "imgDefault"));
                row.addProperty("cprice", item.get("cprice").getAsDouble());
                row.addProperty("nums", item.get("nums").getAsInt());
                row.addProperty("return_id", returned.get("returnId").getAsString());
                row.addProperty("repair_id", repair == null ? 0 : repair.get("repairId").getAsInt());
                rows.add(row);
            }
            return rows;
        });

        server.on("GET", "/api/Shipping/GetList", call -> {
            if (Account.member(server, call) == null) {
                return ShopServer.unauthorized();
            }
            JsonArray couriers = new JsonArray();
            for (JsonElement element : Orders.list(server, "couriers")) {
                if (element.getAsJsonObject().get("is_disabled").getAsInt() == 0) {
                    couriers.add(element);
                }
            }
            return couriers;
        });

        // RerunGoodsActivity: one request as the app's Returned; "null" when it is not the member's.
        server.on("GET", "/api/Returned/GetEntity", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject returned = returned(server, member, call.param("id"));
            if (returned == null) {
                return "null";
            }
            JsonObject order = Orders.order(server, member, returned.get("orderId").getAsString());
            JsonObject entity = orderOf(order);
            entity.addProperty("return_bn", Orders.text(returned, "returnBn"));
            entity.addProperty("ctype", returned.get("ctype").getAsInt());
            int progress = returned.get("progress").getAsInt();
            entity.addProperty("cstate", progress == 0 ? 0 : progress == 5 ? 2 : progress == 6 ? 3 : 1);
            entity.addProperty("progress", progress);
            for (String key : new String[]{"ctitle", "ccontent", "comment"}) {
                entity.addProperty(key, Orders.text(returned, key));
            }
            entity.addProperty("money", returned.get("money").getAsDouble());
            entity.addProperty("receive_name", Orders.text(returned, "receiveName"));
            entity.addProperty("receive_mobile", Orders.text(returned, "receiveMobile"));
            entity.addProperty("receive_addr", Orders.text(returned, "receiveAddr"));
            return entity;
        });

        // The buyer's return shipment, once the platform has asked for the goods back (progress 1).
        server.on("POST", "/api/Returned/ReturnedShip", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject returned = returned(server, member, call.param("returnid"));
            if (returned == null || !returned.get("orderId").getAsString().equals(call.param("orderid"))) {
                return Orders.resultMessage("Error", "退货申请不存在");
            }
            if (returned.get("progress").getAsInt() != 1) {
                return Orders.resultMessage("Error", "当前状态不能填写退货物流");
            }
            if (courier(server, call.param("delycorpid")) == null) {
                return Orders.resultMessage("Error", "请选择物流公司");
            }
            if (isBlank(call.param("logisno"))) {
                return Orders.resultMessage("Error", "请输入物流单号");
            }
            returned.addProperty("delycorpId", Integer.parseInt(call.param("delycorpid")));
            returned.addProperty("logisno", call.param("logisno"));
            returned.addProperty("progress", 2);
            return Orders.resultMessage("Success", "退货物流已提交");
        });

        // AfterSalesActivity: what may still be refunded on a line (money), as the app's Returned.
        server.on("GET", "/api/Returned/Apply", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject[] line = line(server, member, call.param("item_id"));
            if (line == null) {
                return "null";
            }
            JsonObject entity = orderOf(line[0]);
            entity.addProperty("ctitle", Orders.text(line[1], "productName"));
            entity.addProperty("money", refundable(server, line[1]).doubleValue());
            return entity;
        });

        // AfterSalesActivity's form: user_id, order_id, item_id, ctype, content, money.
        server.on("POST", "/api/NOrders/Aftersales", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject[] line = line(server, member, call.param("item_id"));
            if (line == null || !line[0].get("orderId").getAsString().equals(call.param("order_id"))) {
                return Orders.resultMessage("Error", "订单商品不存在");
            }
            int state = line[0].get("orderState").getAsInt();
            if (state != 1 && state != 2 && state != 4) {
                return Orders.resultMessage("Error", "该订单不能申请售后");
            }
            if (isBlank(call.param("content"))) {
                return Orders.resultMessage("Error", "请输入退款说明");
            }
            BigDecimal money;
            try {
                money = new BigDecimal(call.param("money"));
            } catch (RuntimeException e) {
                return Orders.resultMessage("Error", "退款金额有误");
            }
            if (money.signum() <= 0 || money.compareTo(refundable(server, line[1])) > 0) {
                return Orders.resultMessage("Error", "退款金额超出可退金额");
            }
            JsonArray returns = Orders.list(server, "returns");
            int returnId = Orders.nextId(returns, "returnId");
            JsonObject returned = new JsonObject();
            returned.addProperty("returnId", returnId);
            returned.addProperty("returnBn", "TH" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", returnId));
            returned.addProperty("memberId", member.get("memberId").getAsInt());
            returned.addProperty("orderId", line[0].get("orderId").getAsInt());
            returned.addProperty("itemId", line[1].get("oitemId").getAsInt());
            returned.addProperty("ctype", Integer.parseInt(call.param("ctype")));
            returned.addProperty("ctitle", Orders.text(line[1], "productName"));
            returned.addProperty("ccontent", call.param("content"));
            returned.addProperty("comment", "");
            returned.addProperty("money", money.doubleValue());
            returned.addProperty("progress", 0);
            returned.addProperty("receiveName", "");
            returned.addProperty("receiveMobile", "");
            returned.addProperty("receiveAddr", "");
            returned.addProperty("delycorpId", 0);
            returned.addProperty("logisno", "");
            returned.addProperty("checkState", 0);
            returned.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            returns.add(returned);
            return Orders.resultMessage("Success", "售后申请已提交");
        });

        // ApplycheckedEditActivity: isChecked 2 passes the goods sent back; 1 fails them, and isRepair 1 sends them
        // for repair (a new repair for the line).
        server.on("POST", "/api/NOrders/ApplycheckedEdit", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject returned = null;
            for (JsonElement element : Orders.list(server, "returns")) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("memberId").getAsInt() == member.get("memberId").getAsInt()
                        && candidate.get("orderId").getAsString().equals(call.param("orderId"))
                        && candidate.get("itemId").getAsString().equals(call.param("itemId"))) {
                    returned = candidate;
                }
            }
            if (returned == null) {
                return Orders.resultMessage("Error", "该商品没有售后申请");
            }
            boolean passed = "2".equals(call.param("isChecked"));
            boolean repair = !passed && "1".equals(call.param("isRepair"));
            returned.addProperty("checkState", passed ? 1 : repair ? 2 : 4);
            if (repair) {
                JsonArray repairs = Orders.list(server, "repairs");
                int repairId = Orders.nextId(repairs, "repairId");
                JsonObject entry = new JsonObject();
                entry.addProperty("repairId", repairId);
                entry.addProperty("repairBn", "FX" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", repairId));
                entry.addProperty("orderId", returned.get("orderId").getAsInt());
                entry.addProperty("itemId", returned.get("itemId").getAsInt());
                entry.addProperty("beginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                entry.addProperty("intro", call.param("Intro") == null ? "" : call.param("Intro"));
                entry.addProperty("advanceRepair", 0.0);
                entry.addProperty("state", 0);
                repairs.add(entry);
            }
            return Orders.resultMessage("Success", "验货结果已提交");
        });

        server.on("GET", "/api/Repairs/GetEntity", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject[] found = repair(server, member, call.param("id"));
            if (found == null) {
                return "null";
            }
            JsonObject entity = orderOf(found[1]);
            entity.addProperty("item_id", found[2].get("oitemId").getAsString());
            entity.addProperty("product_name", Orders.text(found[2], "productName"));
            entity.addProperty("product_sn", Orders.text(found[2], "productSn"));
            entity.addProperty("repair_bn", Orders.text(found[0], "repairBn"));
            entity.addProperty("begin_time", Orders.text(found[0], "beginTime"));
            return entity;
        });

        // CompleteRepairActivity posts the repair's completion here (form repair_id, intro, advance_repair, item_id,
        // order_id), under the path the app names.
        server.on("POST", "/api/UsersAddr/Edit", call -> {
            JsonObject member = Account.member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            JsonObject[] found = repair(server, member, call.param("repair_id"));
            if (found == null || !found[0].get("orderId").getAsString().equals(call.param("order_id"))
                    || !found[0].get("itemId").getAsString().equals(call.param("item_id"))) {
                return Orders.resultMessage("Error", "返修单不存在");
            }
            if (found[0].get("state").getAsInt() != 0) {
                return Orders.resultMessage("Error", "该返修已完成");
            }
            BigDecimal fee;
            try {
                fee = new BigDecimal(call.param("advance_repair"));
            } catch (RuntimeException e) {
                return Orders.resultMessage("Error", "返修费用有误");
            }
            if (fee.signum() < 0) {
                return Orders.resultMessage("Error", "返修费用有误");
            }
            found[0].addProperty("advanceRepair", fee.doubleValue());
            found[0].addProperty("intro", call.param("intro"));
            found[0].addProperty("state", 1);
            for (JsonElement element : Orders.list(server, "returns")) {
                JsonObject returned = element.getAsJsonObject();
                if (returned.get("orderId").equals(found[0].get("orderId")) && returned.get("itemId").equals(found[0].get("itemId"))
                        && returned.get("checkState").getAsInt() == 2) {
                    returned.addProperty("checkState", 3);
                }
            }
            return Orders.resultMessage("Success", "返修已确认");
        });
    }

    /** An order as the buyer's screens read it: each line with its after-sales state. */
    private static JsonObject view(ShopServer server, JsonObject order) {
        JsonObject view = order.deepCopy();
        for (JsonElement element : view.getAsJsonArray("itemList")) {
            JsonObject item = element.getAsJsonObject();
            item.addProperty("isReturn", Orders.intOf(order, "isReturn"));
            for (JsonElement returned : Orders.list(server, "returns")) {
                if (returned.getAsJsonObject().get("orderId").equals(order.get("orderId"))
                        && returned.getAsJsonObject().get("itemId").equals(item.get("oitemId"))) {
                    item.addProperty("refundStateName", REFUND_STATE_NAMES[refundState(returned.getAsJsonObject())]);
                }
            }
        }
        return view;
    }

    /** Whether an order is in the buyer list of this type (see getbuylist). */
    private static boolean ofType(ShopServer server, JsonObject member, JsonObject order, String type) {
        if (type.equals("-2") || type.equals("-4")) {
            return Seller.sold(server, member, order.get("orderId").getAsString()) != null;
        }
        if (type.equals("-3")) {
            JsonObject buyer = Orders.user(server, order.get("memberId").getAsInt());
            return buyer != null && Orders.text(buyer, "parentId").equals(member.get("memberId").getAsString());
        }
        boolean own = order.get("memberId").getAsInt() == member.get("memberId").getAsInt();
        if (!own || !type.equals("-5")) {
            return own;
        }
        for (JsonElement item : order.getAsJsonArray("itemList")) {
            JsonObject product = Products.product(server, Orders.text(item.getAsJsonObject(), "productId"));
            if (product != null && Orders.intOf(product, "isplatSelf") == 1) {
                return true;
            }
        }
        return false;
    }

    /** The list's refund state (1 to 8) of a refund request; 0 for an exchange or repair. */
    private static int refundState(JsonObject returned) {
        return returned.get("ctype").getAsInt() > 1 ? 0 : returned.get("progress").getAsInt() + 1;
    }

    /** The order fields the app's Returned and Repair share. */
    private static JsonObject orderOf(JsonObject order) {
        JsonObject entity = new JsonObject();
        entity.addProperty("order_id", order.get("orderId").getAsString());
        entity.addProperty("ordersn", Orders.text(order, "orderSn"));
        entity.addProperty("ordercreatetime", Orders.text(order, "createTime"));
        return entity;
    }

    /** What may still be refunded on a line: its amount less the requests not turned down. */
    private static BigDecimal refundable(ShopServer server, JsonObject item) {
        BigDecimal left = BigDecimal.valueOf(item.get("cprice").getAsDouble()).multiply(BigDecimal.valueOf(item.get("nums").getAsInt()));
        for (JsonElement element : Orders.list(server, "returns")) {
            JsonObject returned = element.getAsJsonObject();
            if (returned.get("orderId").equals(item.get("orderId")) && returned.get("itemId").equals(item.get("oitemId"))
                    && returned.get("progress").getAsInt() != 6) {
                left = left.subtract(BigDecimal.valueOf(returned.get("money").getAsDouble()));
            }
        }
        return left.max(BigDecimal.ZERO);
    }

    /** The member's order and line ({order, line}) of a line id, or null. */
    private static JsonObject[] line(ShopServer server, JsonObject member, String itemId) {
        for (JsonElement element : Orders.list(server, "orders")) {
            JsonObject order = element.getAsJsonObject();
            JsonObject item = item(order, itemId == null ? -1 : Integer.parseInt(itemId));
            if (item != null && order.get("memberId").getAsInt() == member.get("memberId").getAsInt()) {
                return new JsonObject[]{order, item};
            }
        }
        return null;
    }

    private static JsonObject item(JsonObject order, int itemId) {
        for (JsonElement element : order.getAsJsonArray("itemList")) {
            if (element.getAsJsonObject().get("oitemId").getAsInt() == itemId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The member's after-sales request by id, or null. */
    private static JsonObject returned(ShopServer server, JsonObject member, String returnId) {
        for (JsonElement element : Orders.list(server, "returns")) {
            JsonObject returned = element.getAsJsonObject();
            if (returned.get("returnId").getAsString().equals(returnId) && returned.get("memberId").getAsInt() == member.get("memberId").getAsInt()) {
                return returned;
            }
        }
        return null;
    }

    /** The repair of an order line, or null. */
    private static JsonObject repair(ShopServer server, JsonObject order, JsonObject item) {
        for (JsonElement element : Orders.list(server, "repairs")) {
            JsonObject repair = element.getAsJsonObject();
            if (repair.get("orderId").equals(order.get("orderId")) && repair.get("itemId").equals(item.get("oitemId"))) {
                return repair;
            }
        }
        return null;
    }

    /** A repair on one of the member's orders with its order and line ({repair, order, line}), or null. */
    private static JsonObject[] repair(ShopServer server, JsonObject member, String repairId) {
        for (JsonElement element : Orders.list(server, "repairs")) {
            JsonObject repair = element.getAsJsonObject();
            if (repair.get("repairId").getAsString().equals(repairId)) {
                JsonObject order = Orders.order(server, member, repair.get("orderId").getAsString());
                return order == null ? null : new JsonObject[]{repair, order, item(order, repair.get("itemId").getAsInt())};
            }
        }
        return null;
    }

    private static JsonObject courier(ShopServer server, String id) {
        for (JsonElement element : Orders.list(server, "couriers")) {
            JsonObject courier = element.getAsJsonObject();
            if (courier.get("delycorp_id").getAsString().equals(id) && courier.get("is_disabled").getAsInt() == 0) {
                return courier;
            }
        }
        return null;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

}
