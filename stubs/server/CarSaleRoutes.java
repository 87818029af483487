// Server stand-in: car sales (dashboard, policy, customers), lading applications and lading bills.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CarSaleRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.put("CAR_SALE_CHANNEL_LIST", req -> req.page(Store.where("customers", "storeId", req.user().get("storeId")).stream()
                .filter(c -> DeliveryRoutes.str(c.get("storeName")).contains(req.get("storeName", ""))).collect(Collectors.toList())));
        routes.put("GET_CAR_SALES_POLICY", req -> Reply.ok(policy(req)));
        // today's, this month's and this year's car-sale orders (orderStyle 2, not cancelled) of the caller against the plan
        routes.put("GET_CAR_SALES_STATIC", req -> {
            Map<String, Object> p = policy(req);
            List<Map<String, Object>> mine = Store.table("orders").stream().filter(o -> Store.same(o.get("memberId"), req.user().get("memberId"))
                    && Store.same(o.get("orderStyle"), 2) && !Store.same(o.get("orderState"), 0)).collect(Collectors.toList());
            List<Map<String, Object>> today = since(mine, Calendar.DAY_OF_MONTH), month = since(mine, Calendar.MONTH), year = since(mine, Calendar.YEAR);
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("carSalesId", req.user().get("memberId"));
            bean.put("carSalesName", req.user().get("memberTruename"));
            bean.put("month", new SimpleDateFormat("yyyy-MM").format(new Date()));
            bean.put("todaySalesCount", today.size());
            bean.put("todaySalesNum", today.stream().mapToInt(o -> ((List<?>) o.get("orderGoodsList")).stream()
                    .mapToInt(l -> OrderRoutes.count((Map<String, Object>) l)).sum()).sum());
            bean.put("todaySalesAmount", amount(today));
            bean.put("monthDoneSalesAmount", amount(month));
            bean.put("yearDoneSalesAmount", amount(year));
            bean.put("monthPlanSalesAmount", p.get("monthPlanSalesAmount"));
            bean.put("yearPlanSalesAmount", p.get("yearPlanSalesAmount"));
            return Reply.ok(bean);
        });

        // the caller's delivery orders not yet in a pending or confirmed lading application
        routes.put("GET_MY_GOODS_LADING_APPLICATION_LIST", req -> req.page(DeliveryRoutes.mine(req).stream()
                .filter(d -> d.get("ladingApplicationId") == null && DeliveryRoutes.SIGNABLE.contains(DeliveryRoutes.str(d.get("orderState"))))
                .map(d -> { d.put("stateType", 1); return d; }).collect(Collectors.toList())));
        routes.put("SAVE_MY_GOODS_LADING_APPLICATION", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : req.need("orderIds[]").split(",")) {
                Map<String, Object> d = DeliveryRoutes.mine(req).stream().filter(r -> Store.same(r.get("orderId"), id.trim()) || Store.same(r.get("id"), id.trim()))
                        .findFirst().orElseThrow(() -> new Reply.Fail("送货单不存在"));
                if (d.get("ladingApplicationId") != null) throw new Reply.Fail("送货单已申请提货");
                rows.add(d);
            }
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("billCode", "TH" + DeliveryRoutes.now("yyyyMMddHHmmss"));
            a.put("addTimeStr", DeliveryRoutes.now("yyyy-MM-dd HH:mm"));
            a.put("applicantMemberId", req.user().get("memberId"));
            a.put("applicantName", req.user().get("memberTruename"));
            a.put("state", 1);
            a.put("channelNum", rows.stream().map(d -> d.get("buyerName")).distinct().count());
            a.put("goodsNum", rows.stream().mapToInt(DeliveryRoutes::pieces).sum());
            Store.insert("lading_applications", a);
            for (Map<String, Object> d : rows) d.put("ladingApplicationId", a.get("id"));
            return Reply.ok(null);
        });
        // cancelled applications (state 0) are gone from the caller's list
        routes.put("GOODS_LADING_APPLICATION_LIST", req -> req.page(Store.where("lading_applications", "applicantMemberId", req.user().get("memberId")).stream()
                .filter(a -> !Store.same(a.get("state"), 0))
                .sorted(Comparator.comparing((Map<String, Object> a) -> DeliveryRoutes.str(a.get("addTimeStr"))).reversed()).collect(Collectors.toList())));
        routes.put("GOODS_LADING_APPLICATION_LIST_DETAIL", req -> Reply.list(Store.where("deliveries", "ladingApplicationId", application(req).get("id")).stream().map(d -> {
            Map<String, Object> row = new LinkedHashMap<>(d);
            row.put("sumNum", DeliveryRoutes.pieces(d));
            return row;
        }).collect(Collectors.toList())));
        // only a pending (state 1) application can be cancelled; its delivery orders can be applied for again
        routes.put("GOODS_LADING_APPLICATION_CANCEL", req -> {
            Map<String, Object> a = application(req);
            if (!Store.same(a.get("state"), 1)) throw new Reply.Fail("该申请已确认，不能取消");
            for (Map<String, Object> d : Store.where("deliveries", "ladingApplicationId", a.get("id"))) d.remove("ladingApplicationId");
            a.put("state", 0);
            return Reply.ok(null);
        });

        routes.put("GOODS_LADING_LIST", req -> req.page(Store.where("lading_bills", "memberId", req.user().get("memberId")).stream()
                .sorted(Comparator.comparing((Map<String, Object> b) -> DeliveryRoutes.str(b.get("addTimeStr"))).reversed()).collect(Collectors.toList())));
        routes.put("GOODS_LADING_DETAIL", req -> {
            Map<String, Object> b = Store.find("lading_bills", "id", req.need("id"));
            if (b == null || !Store.same(b.get("memberId"), req.user().get("memberId"))) throw new Reply.Fail("提货单不存在");
            return Reply.ok(b);
        });
    }

    static Map<String, Object> policy(Req req) {
        Map<String, Object> p = Store.find("car_sale_policies", "salesmanId", req.user().get("memberId"));
        if (p == null) throw new Reply.Fail("未设置车销政策");
        return p;
    }

    static Map<String, Object> application(Req req) {
        Map<String, Object> a = Store.find("lading_applications", "id", req.need("reId"));
        if (a == null || !Store.same(a.get("applicantMemberId"), req.user().get("memberId"))) throw new Reply.Fail("提货申请不存在");
        return a;
    }

    /** The orders added since the start of the current day, month or year. */
    static List<Map<String, Object>> since(List<Map<String, Object>> orders, int field) {
        Calendar c = Calendar.getInstance();
        if (field == Calendar.YEAR) c.set(Calendar.DAY_OF_YEAR, 1);
        if (field == Calendar.MONTH) c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return orders.stream().filter(o -> Long.parseLong(Store.text(o.get("addTime"))) >= c.getTimeInMillis()).collect(Collectors.toList());
    }

    static double amount(List<Map<String, Object>> orders) {
        return Math.round(orders.stream().mapToDouble(o -> DeliveryRoutes.num(o.get("orderAmount"))).sum() * 100) / 100.0;
    }
}
