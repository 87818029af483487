// Server stand-in: the dealer's warehouse (tables staff, send_orders, return_storages, distribution_applications; reads
// goods, customers, payments, receipt_methods, orders and OrderRoutes' distributions): staff (tree or delivery staff),
// send orders (发货单: list, detail, create, cancel, sign), return-storage orders (退库单) against what a staff member
// holds, dispatching orders to a delivery person (派单), combined shipment, combined-order applications, collected payments.
package server;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static server.OrderRoutes.num;
import static server.OrderRoutes.text;

public class DealerRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.put("GET_DEAlER_STAFF", req -> {
            List<Map<String, Object>> staff = Store.where("staff", "storeId", req.user().get("storeId"));
            if ("2".equals(req.get("selectType")))
                return Reply.list(staff.stream().filter(s -> Store.same(s.get("staffType"), 2)).map(s -> node(s, staff, 1, false)).collect(Collectors.toList()));
            return Reply.list(staff.stream().filter(s -> s.get("parentId") == null).map(s -> node(s, staff, 1, true)).collect(Collectors.toList()));
        });

        routes.put("GET_DEAlER_OUTBOUND_INVOICE_LIST", req -> req.page(mine(req, "send_orders").stream()
                .filter(o -> has(o.get("ladingBillCode"), req.get("ladingBillCode")) && has(o.get("deliveryPerson"), req.get("deliveryPerson")))
                .filter(inDays(req.get("billtimestart"), req.get("billtimeend"), "addTimeStr"))
                .sorted(Comparator.comparing((Map<String, Object> o) -> text(o.get("addTimeStr"))).reversed()).collect(Collectors.toList())));
        routes.put("GET_DEAlER_OUTBOUND_INVOICE", req -> Reply.ok(sendOrder(req, req.need("id"))));
        routes.put("SEND_ORDER_CANCEL_COMMIT", req -> {
            Map<String, Object> o = sendOrder(req, req.need("id"));
            if (!Store.same(o.get("state"), 1)) throw new Reply.Fail("该发货单已处理");
            if ("1".equals(req.need("operationType"))) {
                o.put("state", 2);
                o.put("billTimeStr", now());
            } else if ("2".equals(req.get("operationType"))) {
                o.put("state", 3);
                // orders dispatched with it wait for dispatch again
                for (Object id : (List<?>) o.getOrDefault("orderIds", List.of())) {
                    Map<String, Object> order = Store.find("orders", "orderId", id);
                    if (order != null) order.remove("dispatchStaffId");
                }
            } else throw new Reply.Fail("操作类型有误");
            return Reply.ok(null);
        });
        routes.put("GET_DEAlER_STORAGE_GOODS_LIST", req -> Reply.list(Store.where("goods", "storeId", req.user().get("storeId")).stream().map(g -> {
            Map<String, Object> d = new LinkedHashMap<>(g);
            d.put("packingNum", g.get("packingUnitNum"));
            d.put("goodsPrice", basePrice(g));
            d.put("lack", Boolean.TRUE.equals(g.get("lack")) || num(g.get("numRremaining")) <= 0);
            return d;
        }).collect(Collectors.toList())));
        routes.put("GET_DEAlER_SAVE_DATA", req -> {
            Map<String, Object> staff = staff(req, req.need("deliveryStaffId"));
            List<Map<String, Object>> lines = Store.GSON.fromJson(req.need("goodsInfoList"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            if (lines == null || lines.isEmpty()) throw new Reply.Fail("请选择商品");
            List<Map<String, Object>> goodsList = new ArrayList<>();
            double amount = 0;
            for (Map<String, Object> l : lines) {
                Map<String, Object> g = goods(req, l.get("goodsId"));
                int pack = (int) num(l.get("packingUnitGoodsNum")), base = (int) num(l.get("baseUnitGoodsNum"));
                if (pack < 0 || base < 0 || pack + base == 0) throw new Reply.Fail("请填写" + g.get("goodsName") + "的数量");
                double price = basePrice(g);
                amount += (pack * num(g.get("packingUnitNum")) + base) * price;
                goodsList.add(line(g, pack, base, price));
            }
            Map<String, Object> o = newSendOrder(req, staff, goodsList, (int) num(req.get("totalNum", "0")), amount, 10);
            return Reply.ok(Store.insert("send_orders", o));
        });

        routes.put("GET_DEAlER_RETURN_STORAGE_LIST", req -> req.page(mine(req, "return_storages").stream()
                .filter(r -> has(r.get("billCode"), req.get("queryStr")) || has(r.get("returnPersonName"), req.get("queryStr")))
                .filter(inDays(req.get("startTime"), req.get("endTime"), "addtimeStr"))
                .sorted(Comparator.comparing((Map<String, Object> r) -> text(r.get("addtimeStr"))).reversed()).collect(Collectors.toList())));
        routes.put("GET_DEAlER_RETURN_STORAGE_DETAIL", req -> {
            Map<String, Object> r = Store.find("return_storages", "id", req.need("billId"));
            if (r == null || !Store.same(r.get("storeId"), req.user().get("storeId"))) throw new Reply.Fail("退库单不存在");
            return Reply.ok(r);
        });
        routes.put("GET_DEAlER_RETURN_STORAGE_GOODS_LIST", req -> {
            staff(req, req.need("staffId"));
            List<Map<String, Object>> rows = new ArrayList<>();
            held(req.get("staffId")).forEach((goodsId, n) -> {
                if (n <= 0) return;
                Map<String, Object> g = goods(req, goodsId);
                int size = Math.max(1, (int) num(g.get("packingUnitNum")));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("goodsid", g.get("goodsId"));
                r.put("storegoodsid", g.get("gsId"));
                r.put("storeid", g.get("storeId"));
                r.put("goodsname", g.get("goodsName"));
                r.put("goodsSpecInfo", g.get("goodsSpecInfo"));
                r.put("packUnit", g.get("packingUnit"));
                r.put("baseUnit", g.get("baseUnit"));
                r.put("packingNum", size);
                r.put("goodsType", g.get("goodsType"));
                r.put("stock", n);
                r.put("stockStr", n / size + text(g.get("packingUnit")) + n % size + text(g.get("baseUnit")));
                rows.add(r);
            });
            if (rows.isEmpty()) throw new Reply.Fail("暂无可退商品", 5);
            return Reply.list(rows);
        });
        routes.put("GET_DEAlER_RETURN_STORAGE_SAVE_DATA", req -> {
            Map<String, Object> staff = staff(req, req.need("returnPersonId"));
            List<Map<String, Object>> lines = Store.GSON.fromJson(req.need("goodsList"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            if (lines == null || lines.isEmpty()) throw new Reply.Fail("请选择商品");
            Map<Long, Long> held = held(text(staff.get("staffId")));
            List<Map<String, Object>> childList = new ArrayList<>();
            double amount = 0;
            int total = 0;
            for (Map<String, Object> l : lines) {
                Map<String, Object> g = goods(req, l.get("goodsid"));
                int pack = (int) num(l.get("packUnitNum")), base = (int) num(l.get("baseUnitNum"));
                long units = (long) (pack * num(g.get("packingUnitNum")) + base);
                if (pack < 0 || base < 0 || units == 0) throw new Reply.Fail("请填写" + g.get("goodsName") + "的数量");
                if (units > held.getOrDefault(((Number) g.get("goodsId")).longValue(), 0L)) throw new Reply.Fail(g.get("goodsName") + "退库数量超过持有数量");
                Map<String, Object> c = line(g, pack, base, basePrice(g));
                c.put("packingUnitNum", pack);
                c.put("baseUnitNum", base);
                childList.add(c);
                amount += units * basePrice(g);
                total += pack + base;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("billCode", code("TK", "return_storages"));
            r.put("storeId", req.user().get("storeId"));
            r.put("returnPersonId", staff.get("staffId"));
            r.put("returnPersonName", req.get("returnPersonName", text(staff.get("staffName"))));
            r.put("returnPersonPhone", req.get("returnPersonPhone", text(staff.get("phonenum"))));
            r.put("returnType", 4);
            r.put("redFlushingType", 0);
            r.put("billState", 3);
            r.put("stockInStorageName", "一号仓");
            r.put("addtimeStr", now());
            r.put("stockInTimeStr", now());
            r.put("createrId", req.user().get("memberId"));
            r.put("createrName", req.user().get("memberTruename"));
            r.put("totalNum", total);
            r.put("totalAmount", amount);
            r.put("childList", childList);
            return Reply.ok(Store.insert("return_storages", r));
        });

        routes.put("GET_DISTRIBUTION_LIST", req -> Reply.list(orders(req, o -> o.get("dispatchStaffId") == null)));
        routes.put("GET_DISTRIBUTION_BY_DELIVERY_ID", req -> {
            String staffId = staff(req, req.need("staffId")).get("staffId").toString();
            return Reply.list(orders(req, o -> Store.same(o.get("dispatchStaffId"), staffId) && !merged(o)));
        });
        routes.put("GET_DISTRIBUTION_GOODS", req -> {
            List<Map<String, Object>> list;
            if ("1".equals(req.get("type"))) {
                list = new ArrayList<>();
                for (String id : ids(req, "ids[]")) list.addAll(appOrders(application(req, id)));
            } else {
                List<String> codes = ids(req, "discodes[]");
                list = Store.table("orders").stream().filter(o -> codes.contains(disCode(o))).collect(Collectors.toList());
            }
            return Reply.list(merge(req, list));
        });
        routes.put("SAVE_DISTRIBUTION_INVOICE", req -> {
            Map<String, Object> staff = staff(req, req.need("staffId"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : ids(req, "orderIds[]")) {
                Map<String, Object> o = Store.find("orders", "orderId", id);
                if (o == null || !Store.same(o.get("storeId"), req.user().get("storeId"))) throw new Reply.Fail("订单不存在");
                if (!waiting(o) || o.get("dispatchStaffId") != null) throw new Reply.Fail(o.get("orderSn") + "已派单");
                list.add(o);
            }
            List<Map<String, Object>> goodsList = merge(req, list);
            Map<String, Object> invoice = newSendOrder(req, staff, goodsList, goodsList.stream().mapToInt(g -> (int) num(g.get("packingUnitGoodsNum"))).sum(),
                    list.stream().mapToDouble(o -> num(o.get("totalAmount"))).sum(), 2);
            invoice.put("orderIds", list.stream().map(o -> o.get("orderId")).collect(Collectors.toList()));
            for (Map<String, Object> o : list) {
                o.put("dispatchStaffId", staff.get("staffId"));
                o.put("orderState", 20);
            }
            return Reply.ok(Store.insert("send_orders", invoice));
        });

        routes.put("QUERY_DISTRIBUTION_LIST", req -> Reply.list(Store.where("distribution_applications", "storeId", req.user().get("storeId")).stream()
                .filter(a -> !Store.same(a.get("state"), 3)).map(a -> {
                    Map<String, Object> r = new LinkedHashMap<>(a);
                    List<Map<String, Object>> orders = appOrders(a);
                    r.put("channelNum", orders.stream().map(o -> text(o.get("customerId"))).distinct().count());
                    r.put("goodsNum", merge(req, orders).stream().mapToLong(g -> (long) num(g.get("packingUnitGoodsNum"))).sum());
                    return r;
                }).collect(Collectors.toList())));
        routes.put("DELIVERY_APPLICATION_AGREE", req -> {
            for (String id : ids(req, "ids[]")) {
                Map<String, Object> a = pending(req, id);
                if (Store.same(a.get("appobjType"), 1)) throw new Reply.Fail("该申请不能由经销商确认");
                a.put("state", 2);
                for (Map<String, Object> o : appOrders(a)) o.put("dispatchStaffId", a.get("applicantStaffId"));
            }
            return Reply.ok(null);
        });
        routes.put("DELIVERY_APPLICATION_CANCEL", req -> {
            for (String id : ids(req, "ids[]")) pending(req, id).put("state", 3);
            return Reply.ok(null);
        });

        routes.put("GET_COLLECTION_LIST", req -> Reply.list(Store.table("payments").stream()
                .filter(p -> !Store.same(p.get("dealerAck"), 1)).map(p -> {
                    Map<String, Object> c = Store.find("customers", "channelid", p.get("channelid"));
                    if (c == null || !Store.same(c.get("storeId"), req.user().get("storeId"))) return null;
                    Map<String, Object> r = new LinkedHashMap<>(p);
                    Map<String, Object> way = Store.find("receipt_methods", "id", p.get("paymentWayId"));
                    r.put("channelName", c.get("channelCompanyName"));
                    r.put("collectionPaymentWay", Map.of("id", p.get("paymentWayId"), "wayName", way == null ? "" : way.get("ReceiptMethod")));
                    return r;
                }).filter(r -> r != null).collect(Collectors.toList())));
        routes.put("GET_COLLECTION_ACK", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String sn : ids(req, "collectionSnArray[]")) {
                Map<String, Object> p = Store.find("payments", "collectionSn", sn);
                if (p == null) throw new Reply.Fail("收款单不存在");
                if (Store.same(p.get("dealerAck"), 1)) throw new Reply.Fail(sn + "已确认");
                list.add(p);
            }
            for (Map<String, Object> p : list) {
                p.put("dealerAck", 1);
                p.put("dealerAckTimeStr", now());
            }
            return Reply.ok(null);
        });
    }

    /** A staff row as an ItineraryStaffBean; in a tree, with its reports below it (staffBeanList, levels). */
    static Map<String, Object> node(Map<String, Object> s, List<Map<String, Object>> all, int level, boolean tree) {
        Map<String, Object> n = new LinkedHashMap<>(s);
        n.put("staffId", text(s.get("staffId")));
        n.put("levels", level);
        n.put("staffBeanList", !tree ? List.of() : all.stream().filter(c -> Store.same(c.get("parentId"), s.get("staffId")))
                .map(c -> node(c, all, level + 1, true)).collect(Collectors.toList()));
        return n;
    }

    static Map<String, Object> staff(Req req, String staffId) {
        Map<String, Object> s = Store.find("staff", "staffId", staffId);
        if (s == null || !Store.same(s.get("storeId"), req.user().get("storeId"))) throw new Reply.Fail("人员不存在");
        return s;
    }

    static Map<String, Object> goods(Req req, Object goodsId) {
        Map<String, Object> g = Store.where("goods", "goodsId", goodsId).stream()
                .filter(x -> Store.same(x.get("storeId"), req.user().get("storeId"))).findFirst().orElse(null);
        if (g == null) throw new Reply.Fail("商品不存在");
        return g;
    }

    /** The price of one base unit (the dealer screens price packs as packingNum base units). */
    static double basePrice(Map<String, Object> g) {
        return g.get("goodsBaseUnitPrice") != null ? num(g.get("goodsBaseUnitPrice")) : num(g.get("goodsPrice")) / Math.max(1, num(g.get("packingUnitNum")));
    }

    static List<Map<String, Object>> mine(Req req, String table) {
        return Store.where(table, "storeId", req.user().get("storeId"));
    }

    static Map<String, Object> sendOrder(Req req, String id) {
        Map<String, Object> o = Store.find("send_orders", "id", id);
        if (o == null || !Store.same(o.get("storeId"), req.user().get("storeId"))) throw new Reply.Fail("发货单不存在");
        return o;
    }

    static Map<String, Object> newSendOrder(Req req, Map<String, Object> staff, List<Map<String, Object>> goodsList, int totalNum, double amount, int way) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ladingBillCode", code("FH", "send_orders"));
        o.put("storeId", req.user().get("storeId"));
        o.put("state", 1);
        o.put("type", 1);
        o.put("deliveryType", way);
        o.put("deliveryPersonId", staff.get("staffId"));
        o.put("deliveryPerson", staff.get("staffName"));
        o.put("deliveryPersonPhone", staff.get("phonenum"));
        o.put("storageName", "一号仓");
        o.put("createrId", req.user().get("memberId"));
        o.put("createrName", req.user().get("memberTruename"));
        o.put("addTimeStr", now());
        o.put("totalNum", totalNum);
        o.put("totalAmount", Math.round(amount * 100) / 100.0);
        o.put("goodsList", goodsList);
        return o;
    }

    /** A goods line (GoodsBean) of pack packing units and base base units. */
    static Map<String, Object> line(Map<String, Object> g, int pack, int base, double price) {
        Map<String, Object> l = new LinkedHashMap<>();
        for (String k : List.of("goodsId", "goodsName", "goodsImage", "goodsSpecInfo", "goodsType", "packingUnit", "baseUnit", "specialPrice", "specialStorage", "havePromotionPolicy", "bag"))
            l.put(k, g.get(k));
        l.put("goodsPrice", price);
        l.put("packingUnitGoodsNum", pack);
        l.put("baseUnitGoodsNum", base);
        l.put("goodsNum", pack);
        l.put("totalPrice", Math.round((pack * num(g.get("packingUnitNum")) + base) * price * 100) / 100.0);
        return l;
    }

    /** Base units of each goods a staff member holds: signed send orders to them less their return-storage orders. */
    static Map<Long, Long> held(String staffId) {
        Map<Long, Long> held = new LinkedHashMap<>();
        for (Map<String, Object> o : Store.where("send_orders", "deliveryPersonId", staffId)) {
            if (Store.same(o.get("state"), 2)) add(held, o.get("goodsList"), "packingUnitGoodsNum", "baseUnitGoodsNum", 1);
        }
        for (Map<String, Object> r : Store.where("return_storages", "returnPersonId", staffId)) add(held, r.get("childList"), "packingUnitNum", "baseUnitNum", -1);
        return held;
    }

    static void add(Map<Long, Long> held, Object lines, String packKey, String baseKey, int sign) {
        for (Object x : (List<?>) lines) {
            Map<?, ?> l = (Map<?, ?>) x;
            long id = ((Number) l.get("goodsId")).longValue();
            Map<String, Object> g = Store.find("goods", "goodsId", id);
            long size = g == null ? 1 : (long) num(g.get("packingUnitNum"));
            held.merge(id, sign * ((long) num(l.get(packKey)) * size + (long) num(l.get(baseKey))), Long::sum);
        }
    }

    /** Orders of the caller's store that wait for shipping (submitted or approved), as CombinedOrderBeans. */
    static List<Map<String, Object>> orders(Req req, Predicate<Map<String, Object>> filter) {
        return Store.where("orders", "storeId", req.user().get("storeId")).stream().filter(DealerRoutes::waiting).filter(filter).map(o -> {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", text(o.get("orderId")));
            c.put("orderId", o.get("orderId"));
            c.put("orderSn", o.get("orderSn"));
            c.put("distributionBillCode", disCode(o));
            c.put("buyerId", o.get("customerId"));
            c.put("buyerName", o.get("channelName"));
            c.put("addTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(text(o.get("addTime"))))));
            c.put("stateType", 1);
            c.put("orderState", o.get("orderState"));
            c.put("totalAmount", num(o.get("totalAmount")));
            c.put("storeId", o.get("storeId"));
            c.put("distributionInvoiceChilds", merge(req, List.of(o)));
            return c;
        }).collect(Collectors.toList());
    }

    static boolean waiting(Map<String, Object> o) {
        return Store.same(o.get("orderState"), 10) || Store.same(o.get("orderState"), 20);
    }

    /** Merged by OrderRoutes' DISTRIBUTION_SAVE (合单发货). */
    static boolean merged(Map<String, Object> o) {
        return Store.table("distributions").stream().anyMatch(d -> ((List<?>) d.getOrDefault("orderIds", List.of())).stream().anyMatch(id -> Store.same(id, o.get("orderId"))));
    }

    static String disCode(Map<String, Object> o) {
        return "PS" + text(o.get("orderSn")).replaceAll("\\D", "");
    }

    /** The goods of the orders summed per goods (order lines count packing units). */
    static List<Map<String, Object>> merge(Req req, List<Map<String, Object>> orders) {
        Map<String, Map<String, Object>> byGoods = new LinkedHashMap<>();
        for (Map<String, Object> o : orders) {
            for (Object x : (List<?>) o.get("orderGoodsList")) {
                Map<?, ?> l = (Map<?, ?>) x;
                Map<String, Object> g = goods(req, l.get("goodsId"));
                int n = (int) num(l.get("goodsNum"));
                Map<String, Object> m = byGoods.computeIfAbsent(text(l.get("goodsId")), k -> line(g, 0, 0, basePrice(g)));
                m.put("packingUnitGoodsNum", (int) num(m.get("packingUnitGoodsNum")) + n);
                m.put("goodsNum", m.get("packingUnitGoodsNum"));
                m.put("totalPrice", num(m.get("totalPrice")) + num(l.get("goodsTotalAmount")));
            }
        }
        return new ArrayList<>(byGoods.values());
    }

    static Map<String, Object> application(Req req, String id) {
        Map<String, Object> a = Store.find("distribution_applications", "id", id);
        if (a == null || !Store.same(a.get("storeId"), req.user().get("storeId"))) throw new Reply.Fail("申请不存在");
        return a;
    }

    static Map<String, Object> pending(Req req, String id) {
        Map<String, Object> a = application(req, id);
        if (!Store.same(a.get("state"), 1)) throw new Reply.Fail("该申请已处理");
        return a;
    }

    static List<Map<String, Object>> appOrders(Map<String, Object> a) {
        return ((List<?>) a.get("orderIds")).stream().map(id -> Store.find("orders", "orderId", id)).filter(o -> o != null).collect(Collectors.toList());
    }

    static List<String> ids(Req req, String key) {
        return Arrays.stream(req.need(key).split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    static boolean has(Object field, String part) {
        return part == null || part.isEmpty() || text(field).contains(part);
    }

    /** Rows whose date field (yyyy-MM-dd…) lies within from..to (either may be missing). */
    static Predicate<Map<String, Object>> inDays(String from, String to, String field) {
        return r -> {
            String day = text(r.get(field)).length() >= 10 ? text(r.get(field)).substring(0, 10) : "";
            return (from == null || from.isEmpty() || day.compareTo(from) >= 0) && (to == null || to.isEmpty() || day.compareTo(to) <= 0);
        };
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String code(String prefix, String table) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%03d", Store.table(table).size() + 1);
    }
}
