// Server stand-in: my tasks (plans in task_plans, completion from the caller's orders), turnover, order and product
// statistics, and the sales report pages. Month plans are per month; a "yyyy" period takes 12 of them.
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class StatsRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.put("GET_USER_ROLE", req -> {
            Map<String, Object> r = Store.find("task_roles", "memberId", req.user().get("memberId"));
            return Reply.ok(r == null ? "" : Store.text(r.get("role")));
        });
        routes.put("GET_AGENT_AREA", req -> plans(req, "area"));
        routes.put("GET_PROMOTION_CHANNEL", req -> plans(req, "channel"));
        routes.put("GET_AGENT_CHANNEL_OUT", req -> plans(req, "channel"));
        routes.put("GET_AGENT_CHANNEL_REAL", req -> plans(req, "channel"));
        routes.put("GET_DEPT_OUT", req -> task(req, "area", false));
        routes.put("GET_CHANNEL_OUT", req -> task(req, "channel", false));
        routes.put("GET_CHANNEL_REAL_PROMOTION", req -> task(req, "channel", true));
        routes.put("GET_CHANNEL_REAL_AGENT", req -> task(req, "channel", true));
        routes.put("GET_SUM_OF_BUSINESS_STATIC_DATA", req -> req.page(business(orders(req, period(req.need("date"))))));
        routes.put("GET_PRODUCT_SALES_DETAILS_DATA", req -> {
            String date = period(req.need("date"));
            if ("month".equals(req.get("period")) && date.length() > 7) date = date.substring(0, 7);
            return req.page(products(orders(req, date)));
        });
        routes.put("REPORT_DAY", req -> report(req, "sale.day", "\\d{4}-\\d{2}", "日报"));
        routes.put("REPORT_MONTH", req -> report(req, "sale.month", "\\d{4}", "月报"));
        routes.put("REPORT_YEAR", req -> report(req, "sale.year", "\\d{4}", "年报"));
    }

    static String period(String date) {
        if (!date.matches("\\d{4}(-\\d{2}(-\\d{2})?)?")) throw new Reply.Fail("日期格式错误");
        return date;
    }

    static String day(Map<String, Object> o) {
        Object t = o.get("addTime");
        long ms = t != null ? Long.parseLong(Store.text(t))
                : System.currentTimeMillis() - ((Number) o.get("daysAgo")).longValue() * 86400_000L;
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    /** The caller's orders of a day, month or year (a date prefix), cancelled and rejected ones left out. */
    static List<Map<String, Object>> orders(Req req, String prefix) {
        return Store.where("orders", "memberId", req.user().get("memberId")).stream()
                .filter(o -> !Store.same(o.get("orderState"), 0) && !Store.same(o.get("orderState"), 99))
                .filter(o -> day(o).startsWith(prefix)).collect(Collectors.toList());
    }

    static double num(Object o) {
        return o instanceof Number n ? n.doubleValue() : Double.parseDouble(Store.text(o));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> goods(Map<String, Object> o) {
        return (List<Map<String, Object>>) o.get("orderGoodsList");
    }

    static Map<String, Object> row(String name, String amount) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("name", name);
        r.put("amount", amount);
        r.put("children", new ArrayList<>());
        return r;
    }

    /** A total row (orders, signed, open), then one row a customer with its three biggest goods. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> business(List<Map<String, Object>> orders) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> total = row("营业额", money(orders.stream().mapToDouble(o -> num(o.get("totalAmount"))).sum()));
        List<Map<String, Object>> kids = (List<Map<String, Object>>) total.get("children");
        kids.add(row("订单数", String.valueOf(orders.size())));
        kids.add(row("已签收", money(orders.stream().filter(o -> Store.same(o.get("orderState"), 70)).mapToDouble(o -> num(o.get("totalAmount"))).sum())));
        kids.add(row("未签收", money(orders.stream().filter(o -> !Store.same(o.get("orderState"), 70)).mapToDouble(o -> num(o.get("totalAmount"))).sum())));
        rows.add(total);
        Map<String, List<Map<String, Object>>> byCustomer = orders.stream()
                .collect(Collectors.groupingBy(o -> Store.text(o.get("channelName")), LinkedHashMap::new, Collectors.toList()));
        byCustomer.forEach((name, list) -> {
            Map<String, Object> r = row(name, money(list.stream().mapToDouble(o -> num(o.get("totalAmount"))).sum()));
            products(list).stream().sorted((a, b) -> Double.compare(num(b.get("totalAmount")), num(a.get("totalAmount")))).limit(3)
                    .forEach(p -> ((List<Object>) r.get("children")).add(row(Store.text(p.get("name")), money(num(p.get("totalAmount"))))));
            rows.add(r);
        });
        return rows;
    }

    static List<Map<String, Object>> products(List<Map<String, Object>> orders) {
        Map<String, Map<String, Object>> byGoods = new LinkedHashMap<>();
        for (Map<String, Object> o : orders)
            for (Map<String, Object> g : goods(o)) {
                Map<String, Object> p = byGoods.computeIfAbsent(Store.text(g.get("goodsId")), id -> {
                    Map<String, Object> n = new LinkedHashMap<>();
                    n.put("id", g.get("goodsId"));
                    n.put("code", id);
                    n.put("name", g.get("goodsName"));
                    n.put("totalNum", 0L);
                    n.put("totalAmount", 0.0);
                    return n;
                });
                p.put("totalNum", (long) num(p.get("totalNum")) + (long) num(g.get("goodsNum")));
                p.put("totalAmount", num(p.get("totalAmount")) + num(g.get("goodsTotalAmount")));
            }
        return new ArrayList<>(byGoods.values());
    }

    static int months(String month) {
        return period(month).length() == 4 ? 12 : 1;
    }

    static Reply plans(Req req, String kind) {
        int m = months(req.need("month"));
        return Reply.list(Store.where("task_plans", "kind", kind).stream().map(p -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", p.get("id"));
            r.put("name", p.get("name"));
            r.put("plan", num(p.get("plan")) * m);
            return r;
        }).collect(Collectors.toList()));
    }

    static Set<String> ids(String csv) {
        return csv == null || csv.isBlank() ? null : Arrays.stream(csv.split(",")).map(String::trim).collect(Collectors.toSet());
    }

    /** One TaskBean: plan and completion over the picked targets (areaIds or channelIds, else all of the kind),
     *  goods by goods. Sales-out counts every live order; real sales only signed ones. */
    @SuppressWarnings("unchecked")
    static Reply task(Req req, String kind, boolean signedOnly) {
        String month = req.need("month");
        int m = months(month);
        Set<String> picked = ids(req.get("area".equals(kind) ? "areaIds" : "channelIds"));
        List<Map<String, Object>> targets = Store.where("task_plans", "kind", kind).stream()
                .filter(p -> picked == null || picked.contains(Store.text(p.get("id")))).collect(Collectors.toList());
        Set<String> customers = targets.stream().flatMap(p -> ((List<Object>) p.get("customerIds")).stream())
                .map(StatsRoutes::idText).collect(Collectors.toSet());
        List<Map<String, Object>> orders = orders(req, month).stream()
                .filter(o -> customers.contains(idText(o.get("customerId"))))
                .filter(o -> !signedOnly || Store.same(o.get("orderState"), 70)).collect(Collectors.toList());
        Map<String, Map<String, Object>> detail = new LinkedHashMap<>();
        for (Map<String, Object> p : targets)
            ((Map<String, Object>) p.get("goodsPlan")).forEach((goodsId, n) ->
                    item(detail, goodsId).put("planNum", (long) num(item(detail, goodsId).get("planNum")) + (long) num(n) * m));
        for (Map<String, Object> o : orders)
            for (Map<String, Object> g : goods(o)) {
                Map<String, Object> it = item(detail, idText(g.get("goodsId")));
                it.put("completeNum", (long) num(it.get("completeNum")) + (long) num(g.get("goodsNum")));
                it.put("completeAmount", num(it.get("completeAmount")) + num(g.get("goodsTotalAmount")));
            }
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("success", true);
        bean.put("month", month);
        bean.put("planAmount", targets.stream().mapToDouble(p -> num(p.get("plan")) * m).sum());
        bean.put("completeAmount", orders.stream().mapToDouble(o -> num(o.get("totalAmount"))).sum());
        bean.put("planNum", detail.values().stream().mapToLong(i -> (long) num(i.get("planNum"))).sum());
        bean.put("completeNum", detail.values().stream().mapToLong(i -> (long) num(i.get("completeNum"))).sum());
        bean.put("detail", new ArrayList<>(detail.values()));
        return Reply.list(List.of(bean));
    }

    static String idText(Object o) {
        return o instanceof Number n ? String.valueOf(n.longValue()) : Store.text(o);
    }

    static Map<String, Object> item(Map<String, Map<String, Object>> detail, String goodsId) {
        return detail.computeIfAbsent(goodsId, id -> {
            Map<String, Object> g = Store.find("goods", "goodsId", Long.parseLong(id));
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("id", id);
            n.put("name", g == null ? id : g.get("goodsName"));
            n.put("planNum", 0L);
            n.put("completeNum", 0L);
            n.put("completeAmount", 0.0);
            return n;
        });
    }

    /** The report page: one table row a day of the month, a month of the year, or a year of the last five. */
    static Reply report(Req req, String type, String monthFormat, String title) {
        String month = req.need("month");
        if (!type.equals(req.get("type")) || !month.matches(monthFormat)) throw new Reply.Fail("报表参数错误");
        List<String> keys = new ArrayList<>();
        if (type.equals("sale.day")) {
            LocalDate d = LocalDate.parse(month + "-01");
            for (int i = 1; i <= d.lengthOfMonth(); i++) keys.add(d.withDayOfMonth(i).toString());
        } else if (type.equals("sale.month")) {
            for (int i = 1; i <= 12; i++) keys.add(month + String.format("-%02d", i));
        } else {
            int y = Integer.parseInt(month);
            for (int i = y - 4; i <= y; i++) keys.add(String.valueOf(i));
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + " " + month + "</h3><table border=\"1\"><tr><th>时间</th><th>订单数</th><th>销售额</th></tr>");
        double sum = 0;
        int count = 0;
        for (String k : keys) {
            List<Map<String, Object>> list = orders(req, k);
            double amount = list.stream().mapToDouble(o -> num(o.get("totalAmount"))).sum();
            sum += amount;
            count += list.size();
            html.append("<tr><td>").append(k).append("</td><td>").append(list.size()).append("</td><td>").append(money(amount)).append("</td></tr>");
        }
        html.append("<tr><td>合计</td><td>").append(count).append("</td><td>").append(money(sum)).append("</td></tr></table></body></html>");
        return Reply.html(html.toString());
    }
}
