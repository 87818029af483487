// Server stand-in: the delivery area (dashboard counts, claim, sign and collect, freight, exchange/return orders, needs, IOUs).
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

public class DeliveryRoutes implements Area {
    static final List<String> SIGNABLE = List.of("25", "30", "50");

    @Override
    public void register(Routes routes) {
        routes.put("GET_ORDER_EXAMINE", req -> {
            List<Map<String, Object>> mine = mine(req).stream().filter(d -> SIGNABLE.contains(str(d.get("orderState")))).toList();
            List<Map<String, Object>> open = Store.where("deliveries", "orderState", "20");
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("freight", mine.stream().mapToDouble(d -> num(d.get("freight"))).sum());
            bean.put("sumNum", mine.size());
            bean.put("sumAboutNum", mine.stream().mapToInt(DeliveryRoutes::pieces).sum());
            bean.put("deliveryNum", open.size());
            bean.put("deliveryAboutNum", open.stream().mapToInt(DeliveryRoutes::pieces).sum());
            return Reply.ok(bean);
        });
        // mine=1: the caller's claimed orders; otherwise the orders open for claiming (state 20)
        routes.put("DELIVERY_CLAIM_LIST", req -> {
            List<Map<String, Object>> rows = "1".equals(req.get("mine")) ? mine(req) : Store.where("deliveries", "orderState", "20");
            long begin = Long.parseLong(req.get("begin", "0")), end = Long.parseLong(req.get("end", String.valueOf(Long.MAX_VALUE)));
            String buyer = req.get("buyerName", ""), state = req.get("orderState", "");
            return req.page(rows.stream().filter(d -> {
                long t = time(str(d.get("addTimeStr")), "yyyy-MM-dd HH:mm");
                return t >= begin && t <= end && str(d.get("buyerName")).contains(buyer) && (state.isEmpty() || state.equals(str(d.get("orderState"))));
            }).sorted(Comparator.comparing((Map<String, Object> d) -> str(d.get("addTimeStr"))).reversed()).toList());
        });
        routes.put("TO_CLAIM_ORDER", req -> {
            String ids = req.get("deliveryIdList[]", req.get("deliveryId", ""));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : ids.split(",")) {
                Map<String, Object> d = Store.find("deliveries", "id", id.trim());
                if (d == null || !"20".equals(str(d.get("orderState")))) return Reply.fail("送货单不存在或已被认领");
                rows.add(d);
            }
            for (Map<String, Object> d : rows) {
                d.put("deliveryPersonId", req.user().get("memberId"));
                d.put("orderState", "30");
                d.put("outStorageTimeStr", now("yyyy-MM-dd HH:mm"));
            }
            return Reply.ok(null);
        });
        // signs (multipart signImg) and, when amount is sent, records the payment; the unpaid rest becomes an IOU
        routes.put("TO_SIGN_ORDER", req -> {
            Map<String, Object> d = Store.find("deliveries", "id", req.need("id"));
            if (d == null || !Store.same(d.get("deliveryPersonId"), req.user().get("memberId"))) return Reply.fail("送货单不存在");
            if (!SIGNABLE.contains(str(d.get("orderState")))) return Reply.fail("该送货单不能签收");
            @SuppressWarnings("unchecked") Map<String, Object> order = (Map<String, Object>) d.computeIfAbsent("order", k -> new LinkedHashMap<>());
            double pending = num(order.get("actualAmount")) - num(order.get("orderPaid"));
            if (req.get("amount") != null) {
                double amount;
                try {
                    amount = Double.parseDouble(req.need("amount"));
                } catch (NumberFormatException e) {
                    return Reply.fail("实收金额有误");
                }
                if (amount < 0 || amount > pending + 0.005) return Reply.fail("实收金额不能大于应收金额");
                if (Store.find("receipt_methods", "id", req.need("paymentWayId")) == null) return Reply.fail("收款方式有误");
                order.put("orderPaid", num(order.get("orderPaid")) + amount);
                d.put("paymentWayId", req.get("paymentWayId"));
                if (pending - amount >= 0.01) {
                    Map<String, Object> iou = new LinkedHashMap<>();
                    iou.put("memberId", req.user().get("memberId"));
                    iou.put("orderSn", order.get("orderSn"));
                    iou.put("channelName", d.get("buyerName"));
                    iou.put("deliveryTime", now("yyyy-MM-dd HH:mm"));
                    iou.put("receiptAmount", Math.round((pending - amount) * 100) / 100.0);
                    iou.put("iousState", 0);
                    Store.insert("ious", iou);
                }
            }
            List<String> img = req.files.get(req.get("img", "signImg"));
            if (img != null && !img.isEmpty()) d.put("deliveryDoneImage", img.get(0));
            d.put("orderState", "70");
            d.put("memo", req.get("memo", str(d.get("memo"))));
            d.put("location", req.get("location"));
            d.put("operationTimeStr", now("yyyy-MM-dd HH:mm"));
            return Reply.ok(null);
        });
        routes.put("GET_RECEIPT_METHOD_LIST", req -> Reply.list(Store.table("receipt_methods")));
        // the caller's orders by send day (startTime/endTime yyyy-MM-dd), buyer name and freight state, as one summary row
        routes.put("DELIVERY_FERIGHT_LIST", req -> {
            String today = now("yyyy-MM-dd");
            String start = req.get("startTime", today), end = req.get("endTime", today), name = req.get("queryName", ""), type = req.get("freightType", "");
            List<Map<String, Object>> rows = mine(req).stream().filter(d -> {
                String day = str(d.get("distributionTimeStr"));
                day = day.length() >= 10 ? day.substring(0, 10) : day;
                return day.compareTo(start) >= 0 && day.compareTo(end) <= 0 && str(d.get("buyerName")).contains(name)
                        && (type.isEmpty() || Store.same(d.get("freightState"), type));
            }).toList();
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("freight", rows.stream().mapToDouble(d -> num(d.get("freight"))).sum());
            bean.put("sumNum", rows.size());
            bean.put("sumAboutNum", rows.stream().mapToInt(DeliveryRoutes::pieces).sum());
            bean.put("showList", rows);
            return Reply.list(List.of(bean));
        });
        routes.put("CHANGE_GOODS_SELECT_GOODS", req -> {
            req.need("channelId");
            return Reply.list(Store.table("goods").stream().map(g -> {
                Map<String, Object> d = new LinkedHashMap<>(g);
                d.put("goodsSubtitle", g.get("goodsName"));
                return d;
            }).toList());
        });
        bills(routes, "change_goods", "CHANGE_GOODS_ADD", "CHANGE_GOODS_LIST", "CHANGE_GOODS_GET_DETAIL", "CHANGE_GOODS_CANCEL", "HH");
        bills(routes, "return_goods", "RETURN_GOODS_SAVE", "RETURN_GOODS_LIST", "RETURN_GOODS_GET_DETAIL", "RETURN_GOODS_CANCEL", "TH");
        routes.put("QUERY_STAFF_INFO", req -> Reply.ok(Map.of("isDelivery", Boolean.TRUE.equals(req.user().get("isDelivery")), "isPayAccount", false)));
        routes.put("MY_NEED_ORDER_SELECT_LIST", req -> Reply.list(Store.table("need_orders")));
        routes.put("MY_NEED_LIST", req -> Reply.list(needs(req, false)));
        routes.put("QUERY_AVAILABLE_SALE", req -> Reply.list(needs(req, true)));
        // iousState, startTime/endTime "yyyy-MM-dd HH:mm:ss"; a totals row first
        routes.put("QUERY_MY_IOUS", req -> {
            String state = req.get("iousState", ""), start = req.get("startTime", ""), end = req.get("endTime", "9999");
            List<Map<String, Object>> rows = Store.where("ious", "memberId", req.user().get("memberId")).stream().filter(r ->
                    (state.isEmpty() || Store.same(r.get("iousState"), state)) && str(r.get("deliveryTime")).compareTo(start) >= 0
                            && str(r.get("deliveryTime")).compareTo(end) <= 0).collect(Collectors.toCollection(ArrayList::new));
            Map<String, Object> total = new LinkedHashMap<>();
            total.put("totalRow", rows.size());
            total.put("totalAmount", rows.stream().mapToDouble(r -> num(r.get("receiptAmount"))).sum());
            rows.add(0, total);
            return Reply.list(rows);
        });
        routes.put("QUERY_MY_IOUS_DETAILS", req -> {
            String sn = req.need("orderSn");
            return Store.table("deliveries").stream().filter(d -> d.get("order") instanceof Map<?, ?> o && sn.equals(str(o.get("orderSn"))))
                    .findFirst().map(Reply::ok).orElse(Reply.fail("未找到送货单"));
        });
    }

    /** An exchange (change_goods) or return (return_goods) bill: add, the caller's list, detail, cancel (state 2 only). */
    static void bills(Routes routes, String table, String add, String list, String detail, String cancel, String prefix) {
        routes.put(add, req -> {
            List<Map<String, Object>> goods = Store.GSON.fromJson(req.need("goodsList"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            if (goods == null || goods.isEmpty()) return Reply.fail("请选择商品");
            int total = 0;
            double amount = 0;
            for (Map<String, Object> g : goods) {
                int packs = (int) num(g.get("packUnitNum")), units = (int) num(g.get("baseUnitNum"));
                if (packs < 0 || units < 0 || packs + units == 0) return Reply.fail("商品数量有误");
                g.put("packingUnitGoodsNum", packs);
                g.put("baseUnitGoodsNum", units);
                g.put("packingUnitNum", packs);
                total += packs + units;
                amount += packs * num(g.get("goodsPackingUnitPrice")) + units * num(g.get("goodsBaseUnitPrice"));
            }
            Map<String, Object> bill = new LinkedHashMap<>();
            bill.put("billCode", prefix + System.currentTimeMillis());
            bill.put("channelId", (long) num(req.need("channelId")));
            bill.put("channelName", req.get("channelName"));
            bill.put("channelMemberId", req.get("channelMemberId"));
            bill.put("channelContact", req.get("channelContact"));
            bill.put("createrId", req.user().get("memberId"));
            bill.put("createrName", req.user().get("memberTruename"));
            bill.put("returnPersonName", req.get("channelName"));
            bill.put("returnPersonPhone", req.get("channelContact"));
            bill.put("addtimeStr", now("yyyy-MM-dd HH:mm"));
            bill.put("billState", 1);
            bill.put("redFlushingType", 0);
            bill.put("totalNum", total);
            bill.put("totalAmount", Math.round(amount * 100) / 100.0);
            bill.put("goodsDescription", goods.stream().map(g -> str(g.get("goodsName"))).collect(Collectors.joining("、")));
            bill.put("childList", goods);
            Store.insert(table, bill);
            return Reply.ok(null);
        });
        routes.put(list, req -> {
            String code = req.get("billCode", ""), name = req.get("channelName", ""), state = req.get("billState", "");
            String start = req.get("billtimestart", ""), end = req.get("billtimeend", "9999") + "~";
            Predicate<Map<String, Object>> keep = b -> str(b.get("billCode")).contains(code) && str(b.get("channelName")).contains(name)
                    && (state.isEmpty() || Store.same(b.get("billState"), state))
                    && str(b.get("addtimeStr")).compareTo(start) >= 0 && str(b.get("addtimeStr")).compareTo(end) <= 0;
            return req.page(Store.where(table, "createrId", req.user().get("memberId")).stream().filter(keep)
                    .sorted(Comparator.comparing((Map<String, Object> b) -> str(b.get("addtimeStr"))).reversed()).toList());
        });
        routes.put(detail, req -> {
            Map<String, Object> b = Store.find(table, "id", req.need("id"));
            return b == null ? Reply.fail("单据不存在") : Reply.ok(b);
        });
        routes.put(cancel, req -> {
            Map<String, Object> b = Store.find(table, "id", req.need("id"));
            if (b == null || !Store.same(b.get("billState"), 2) || !Store.same(b.get("redFlushingType"), 0)) return Reply.fail("当前状态不可取消");
            if (table.equals("change_goods")) b.put("billState", 3);
            else b.put("redFlushingType", 1);
            return Reply.ok(null);
        });
    }

    /** Goods needs over the chosen orders (orderIds[], all when absent) against stock (need_stock): need or available. */
    static List<Map<String, Object>> needs(Req req, boolean available) {
        List<String> ids = Arrays.asList(req.get("orderIds[]", "").split(","));
        Map<String, Integer> ordered = new LinkedHashMap<>();
        for (Map<String, Object> o : Store.table("need_orders")) {
            if (!req.get("orderIds[]", "").isEmpty() && !ids.contains(str(o.get("orderId")))) continue;
            for (Object g : (List<?>) o.get("orderGoodsList"))
                ordered.merge(str(((Map<?, ?>) g).get("goodsId")), (int) num(((Map<?, ?>) g).get("goodsNum")), Integer::sum);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : Store.table("need_stock")) {
            int order = ordered.getOrDefault(str(s.get("goodsId")), 0), stock = (int) num(s.get("stockNum")), road = (int) num(s.get("onroadNum"));
            if (!available && order == 0) continue;
            int need = available ? Math.max(0, stock + road - order) : Math.max(0, order - stock - road);
            String unit = str(s.get("packingUnit"));
            Map<String, Object> r = new LinkedHashMap<>(s);
            r.put("orderNum", order);
            r.put("orderNumStr", order + unit);
            r.put("allStockNum", stock);
            r.put("allStockNumStr", stock + unit);
            r.put("myOrderNum", road);
            r.put("myOrderNumStr", road + unit);
            r.put("needNum", need);
            r.put("needNumStr", need + unit);
            rows.add(r);
        }
        return rows;
    }

    static List<Map<String, Object>> mine(Req req) {
        return Store.where("deliveries", "deliveryPersonId", req.user().get("memberId"));
    }

    static int pieces(Map<String, Object> d) {
        return d.get("distributionInvoiceChilds") instanceof List<?> l ? l.stream()
                .mapToInt(g -> (int) (num(((Map<?, ?>) g).get("packingUnitGoodsNum")) + num(((Map<?, ?>) g).get("baseUnitGoodsNum")))).sum() : 0;
    }

    static String str(Object o) {
        return o == null ? "" : Store.text(o);
    }

    static double num(Object o) {
        if (o instanceof Number n) return n.doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long time(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
