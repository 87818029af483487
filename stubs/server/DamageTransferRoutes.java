// Server stand-in: damaged-goods reports (report_damage_orders, 报损单) and goods transfers between two customers
// (transfer_orders, 调货单): create, my list, review list, detail, cancel/approve/reject; reads customers, goods, users.
// Status: 1 待审核, 2 待确认 (approved), 4 已取消, 5 已驳回. Seed rows with daysAgo get their addtimeStr at start.
package server;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static server.OrderRoutes.num;
import static server.OrderRoutes.text;

public class DamageTransferRoutes implements Area {
    private static final String DAMAGE = "report_damage_orders", TRANSFER = "transfer_orders";

    @Override
    public void register(Routes routes) {
        for (String t : List.of(DAMAGE, TRANSFER))
            for (Map<String, Object> r : Store.table(t))
                if (r.get("daysAgo") instanceof Number n)
                    r.put("addtimeStr", new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(new Date(System.currentTimeMillis() - n.longValue() * 86400_000L)));

        routes.put("SHIPPING_ORDER_IS_SALES_MAN", req -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("isSalesMan", Boolean.TRUE.equals(req.user().get("isSalesMan")));
            return Reply.ok(out);
        });
        routes.put("SHIPPING_ORDER_LIST_CHANNEL", req -> Reply.list(Store.where("customers", "storeId", req.user().get("storeId"))));

        routes.put("REPORT_LOSS_ORDER_ADD", req -> {
            Map<String, Object> customer = customer(req, req.need("customerId"));
            List<Map<String, Object>> goods = Store.GSON.fromJson(req.need("goodsJson"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            if (goods.isEmpty()) throw new Reply.Fail("请选择商品");
            double total = 0;
            int count = 0;
            for (Map<String, Object> g : goods) {
                double amount = num(g.get("packingUnitNum")) * num(g.get("goodsPackingUnitPrice")) + num(g.get("baseUnitNum")) * num(g.get("goodsBaseUnitPrice"));
                g.put("goodsAmount", round(amount));
                total += amount;
                count += (int) (num(g.get("packingUnitNum")) + num(g.get("baseUnitNum")));
            }
            if (count == 0) throw new Reply.Fail("请填写报损数量");
            Map<String, Object> o = newOrder(req, DAMAGE, "BS");
            o.put("customerId", customer.get("channelid"));
            o.put("customerType", req.getInt("customerType", 1));
            o.put("customerName", customer.get("channelCompanyName"));
            o.put("totalNumber", count);
            o.put("totalAmount", round(total));
            o.put("childList", goods);
            return Reply.ok(Store.insert(DAMAGE, o));
        });
        routes.put("REPORT_LOSS_ORDER_LIST", req -> req.page(list(req, DAMAGE, true, "customerId", "startTime", "endTime")));
        routes.put("REPORT_LOSS_ORDER_MANAGE_LIST", req -> req.page(list(req, DAMAGE, false, "customerId", "startTime", "endTime")));
        routes.put("REPORT_LOSS_ORDER_DETAIL", req -> Reply.ok(order(req, DAMAGE)));
        routes.put("REPORT_LOSS_ORDER_APPROVE", req -> act(req, DAMAGE, req.need("result")));

        routes.put("SHIPPING_ORDER_SELECT_GOODS", req -> {
            customer(req, req.need("outChannelId"));
            customer(req, req.need("inChannelId"));
            return req.page(Store.where("goods", "storeId", req.user().get("storeId")).stream().map(g -> {
                Map<String, Object> d = new LinkedHashMap<>(g);
                d.put("packingNum", g.get("packingUnitNum"));
                d.put("packingUnitNum", 0);
                d.put("goodsSubtitle", g.get("goodsName"));
                d.put("outPrice", g.get("goodsBaseUnitPrice"));
                d.put("inPrice", g.get("goodsBaseUnitPrice"));
                d.put("lack", Boolean.TRUE.equals(g.get("lack")) || num(g.get("numRremaining")) <= 0);
                return d;
            }).collect(Collectors.toList()));
        });
        routes.put("SHIPPING_ORDER_SAVE", req -> {
            Map<String, Object> out = customer(req, req.need("outChannelId")), in = customer(req, req.need("inChannelId"));
            if (Store.same(out.get("channelid"), in.get("channelid"))) throw new Reply.Fail("调出客户与调入客户不能相同");
            List<Map<String, Object>> goods = Store.GSON.fromJson(req.need("goodsList"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            boolean gift = "2".equals(req.get("shippingType"));
            double totalOut = 0, totalIn = 0;
            for (Map<String, Object> g : goods) {
                // quantity in base units: packs × units a pack + loose units
                int n = (int) (num(g.get("packUnitNum")) * num(g.get("packingNum")) + num(g.get("baseUnitNum")));
                if (n <= 0) throw new Reply.Fail(text(g.get("goodsName")) + " 数量不能为0");
                if (gift) g.put("inPrice", 0);
                g.put("goodsNum", n);
                g.put("unit", g.get("baseUnit"));
                totalOut += n * num(g.get("outPrice"));
                totalIn += n * num(g.get("inPrice"));
            }
            if (goods.isEmpty()) throw new Reply.Fail("请选择商品");
            Map<String, Object> o = newOrder(req, TRANSFER, "DH");
            o.put("outChannelId", out.get("channelid"));
            o.put("outCustomerName", out.get("channelCompanyName"));
            o.put("inChannelId", in.get("channelid"));
            o.put("inCustomerName", in.get("channelCompanyName"));
            o.put("shippingType", gift ? 2 : 1);
            o.put("totalAmountOut", round(totalOut));
            o.put("totalAmountIn", round(totalIn));
            o.put("childList", goods);
            return Reply.ok(Store.insert(TRANSFER, o));
        });
        routes.put("SHIPPING_ORDER_QUERY", req -> req.page(list(req, TRANSFER, !"1".equals(req.get("check")), null, "queryStartTime", "queryEndTime")));
        routes.put("SHIPPING_ORDER_DETAIL", req -> Reply.ok(order(req, TRANSFER)));
        routes.put("SHIPPING_ORDER_UPDATE_STATE", req -> act(req, TRANSFER, "5".equals(req.need("status")) ? "99" : req.get("status")));
    }

    private static Map<String, Object> customer(Req req, String channelid) {
        Map<String, Object> c = Store.find("customers", "channelid", channelid);
        if (c == null || !Store.same(c.get("storeId"), req.user().get("storeId"))) throw new Reply.Fail("客户不存在");
        return c;
    }

    private static Map<String, Object> newOrder(Req req, String table, String prefix) {
        Date now = new Date();
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("billCode", prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + (Store.table(table).size() + 1));
        o.put("status", 1);
        o.put("gsId", req.user().get("storeId"));
        o.put("storeId", req.user().get("storeId"));
        o.put("createrId", req.user().get("memberId"));
        o.put("createrName", req.user().get("memberTruename"));
        o.put("addtimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        return o;
    }

    /** The caller's own orders (mine) or the store's orders to review, newest first, with the list filters applied. */
    private static List<Map<String, Object>> list(Req req, String table, boolean mine, String customerKey, String fromKey, String toKey) {
        String from = req.get(fromKey, ""), to = req.get(toKey, "");
        Predicate<Map<String, Object>> keep = o -> Store.same(o.get("storeId"), req.user().get("storeId"))
                && (!mine || Store.same(o.get("createrId"), req.user().get("memberId")))
                && (req.get("status", "").isEmpty() || Store.same(o.get("status"), req.get("status")))
                && (customerKey == null || req.get(customerKey, "").isEmpty() || Store.same(o.get(customerKey), req.get(customerKey)))
                && (req.get("outChannelId", "").isEmpty() || Store.same(o.get("outChannelId"), req.get("outChannelId")))
                && (req.get("inChannelId", "").isEmpty() || Store.same(o.get("inChannelId"), req.get("inChannelId")))
                && (from.isEmpty() || text(o.get("addtimeStr")).compareTo(from) >= 0)
                && (to.isEmpty() || text(o.get("addtimeStr")).substring(0, to.length()).compareTo(to) <= 0);
        return Store.table(table).stream().filter(keep)
                .sorted(Comparator.comparing((Map<String, Object> o) -> text(o.get("addtimeStr"))).reversed()).collect(Collectors.toList());
    }

    private static Map<String, Object> order(Req req, String table) {
        Map<String, Object> o = Store.find(table, "id", req.need("id"));
        if (o == null || !Store.same(o.get("storeId"), req.user().get("storeId"))) throw new Reply.Fail("单据不存在");
        return o;
    }

    /** 4 cancel (own, pending), 2 approve (pending), 99 reject (pending or approved; salesmen may not review). */
    private static Reply act(Req req, String table, String action) {
        Map<String, Object> o = order(req, table);
        int status = (int) num(o.get("status"));
        boolean own = Store.same(o.get("createrId"), req.user().get("memberId"));
        boolean salesMan = Boolean.TRUE.equals(req.user().get("isSalesMan"));
        switch (action) {
            case "4" -> {
                if (!own) throw new Reply.Fail("只能取消自己的单据");
                if (status != 1) throw new Reply.Fail("单据已审核，不能取消");
                o.put("status", 4);
            }
            case "2" -> {
                if (status != 1) throw new Reply.Fail("单据不是待审核状态");
                o.put("status", 2);
            }
            case "99" -> {
                if (status != 1 && (status != 2 || salesMan)) throw new Reply.Fail("单据不能驳回");
                o.put("status", 5);
            }
            default -> throw new Reply.Fail("操作类型有误");
        }
        if (!"4".equals(action)) o.put("operatorName", req.user().get("memberTruename"));
        return Reply.ok(null);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
