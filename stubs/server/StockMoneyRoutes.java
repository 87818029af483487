// Server stand-in: the staff's stock by goods batch (stock), customers to collect from, and payments collected (payments).
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StockMoneyRoutes implements Area {
    @Override
    public void register(Routes routes) {
        // queryStaffIds[] (comma-joined) picks whose stock; without it, the caller's own
        routes.put("GET_STOCK", req -> {
            List<String> staff = Arrays.asList(req.get("queryStaffIds[]", Store.text(req.user().get("memberId"))).split(","));
            return req.page(Store.where("stock", "storeId", req.user().get("storeId")).stream()
                    .filter(r -> staff.contains(Store.text(r.get("staffId")))).collect(Collectors.toList()));
        });
        routes.put("GET_COLLECTION_STORE_LIST", req -> req.page(Store.where("customers", "storeId", req.user().get("storeId")).stream()
                .map(c -> {
                    Map<String, Object> r = new LinkedHashMap<>(c);
                    r.put("channelRelationId", Store.text(c.get("id")));
                    return r;
                }).collect(Collectors.toList())));
        routes.put("COLLECT_OF_MONEY", req -> {
            Map<String, Object> c = Store.find("customers", "channelid", req.need("channelid"));
            if (c == null || !Store.same(c.get("storeId"), req.user().get("storeId"))) throw new Reply.Fail("客户不存在");
            if (Store.find("receipt_methods", "id", req.need("receiptMethodId")) == null) throw new Reply.Fail("收款方式不存在");
            double amount;
            try {
                amount = Double.parseDouble(req.need("receiptAmount"));
            } catch (NumberFormatException e) {
                throw new Reply.Fail("收款金额有误");
            }
            if (amount <= 0) throw new Reply.Fail("收款金额须大于0");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", String.valueOf(Store.table("payments").size() + 1));
            p.put("channelid", c.get("channelid"));
            p.put("channelRelationId", req.get("channelRelationId", Store.text(c.get("id"))));
            p.put("collectionSn", String.format("SK%d%06d", java.time.Year.now().getValue(), Store.table("payments").size() + 1));
            p.put("memberId", req.user().get("memberId"));
            p.put("staffName", req.user().get("memberTruename"));
            p.put("collectionTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            p.put("paymentType", Integer.parseInt(req.get("receiptMethodType", "1")));
            p.put("totalMoney", amount);
            p.put("paymentWayId", req.need("receiptMethodId"));
            p.put("receiptAmount", amount);
            p.put("receiptMemo", req.get("receiptMemo", ""));
            p.put("payinState", "1");
            Store.insert("payments", p);
            return Reply.ok(null);
        });
        // the caller's payments, newest first, filtered by paymentWayIds and filterStartDate/filterEndDate (ms);
        // page 1 starts with the totals row (totalRow, totalAmount), the other rows carry totalRow -1
        routes.put("GET_COLLECT_DELIVERY_LIST", req -> {
            List<String> ways = Arrays.asList(req.get("paymentWayIds", "").split(","));
            long from = (long) OrderRoutes.num(req.get("filterStartDate", "0"));
            long to = (long) OrderRoutes.num(req.get("filterEndDate", String.valueOf(Long.MAX_VALUE)));
            List<Map<String, Object>> rows = Store.table("payments").stream()
                    .filter(p -> Store.same(p.get("memberId"), req.user().get("memberId"))
                            || p.get("memberId") == null && Store.same(p.get("staffName"), req.user().get("memberTruename")))
                    .filter(p -> time(p) >= from && time(p) <= to)
                    .filter(p -> req.get("paymentWayIds", "").isEmpty() || ways.contains(Store.text(p.get("paymentWayId"))))
                    .sorted(Comparator.comparingLong(StockMoneyRoutes::time).reversed())
                    .map(StockMoneyRoutes::receipt).collect(Collectors.toList());
            List<Object> out = new ArrayList<>((List<?>) req.page(rows).body.get("dataList"));
            if (req.getInt("pageNo", req.getInt("pageno", 1)) <= 1) {
                Map<String, Object> total = new LinkedHashMap<>();
                total.put("totalRow", rows.size());
                total.put("totalAmount", FinanceRoutes.round(rows.stream().mapToDouble(r -> OrderRoutes.num(r.get("receiptAmount"))).sum()));
                out.add(0, total);
            }
            return Reply.list(out);
        });
    }

    /** A payment as a CollectOnDeliveryBean: the customer's fields, method name, time and state (type 0: customer). */
    static Map<String, Object> receipt(Map<String, Object> p) {
        Map<String, Object> c = Store.find("customers", "channelid", p.get("channelid"));
        Map<String, Object> r = new LinkedHashMap<>(c == null ? Map.of() : c);
        Map<String, Object> way = Store.find("receipt_methods", "id", p.get("paymentWayId"));
        r.putAll(p);
        r.put("channelRelationId", c == null ? "" : Store.text(c.get("id")));
        r.put("receiptMethod", way == null ? "" : way.get("ReceiptMethod"));
        r.put("collectionTime", p.get("collectionTimeStr"));
        r.put("stateName", Store.same(p.get("payinState"), 1) ? "未缴款" : "已缴款");
        r.put("digest", "收款单号：" + p.get("collectionSn"));
        r.put("type", 0);
        r.put("totalRow", -1);
        return r;
    }

    static long time(Map<String, Object> p) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(Store.text(p.get("collectionTimeStr"))).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
