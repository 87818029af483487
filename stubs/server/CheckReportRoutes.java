// Server stand-in: market inspection (检查上报): channels to inspect, the strategy's distance, plans and their items,
// promoters, goods on sale, the submitted checks (table check_records) and their list.
package server;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CheckReportRoutes implements Area {
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void register(Routes routes) {
        // Channels; inspected is 1 when the channel has a check record today.
        routes.put("MARKET_INSPECT_CHANNEL", req -> {
            String today = LocalDate.now().toString();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : Store.table("customers")) {
                Map<String, Object> row = new LinkedHashMap<>(c);
                row.put("inspected", Store.where("check_records", "channelId", c.get("channelid")).stream()
                        .anyMatch(r -> Store.text(r.get("addTimeStr")).startsWith(today)) ? 1 : 0);
                rows.add(row);
            }
            return req.page(rows);
        });
        routes.put("MARKET_INSPECT_PLAN_STRATEGY", req -> Reply.ok(Store.table("check_strategies").get(0)));
        routes.put("MARKET_INSPECT_PLAN", req -> {
            req.need("channelId");
            return Reply.list(Store.table("check_plans"));
        });
        routes.put("MARKET_INSPECT_PLAN_ITEM", req -> Reply.list(Store.where("check_plan_items", "planId", req.need("planId"))));
        // Promoters of the channel; isCheck "1" when checked today under this plan.
        routes.put("MARKET_INSPECT_GET_PROMOTER", req -> {
            String channelId = req.need("channelId"), planId = req.get("planId", "");
            String today = LocalDate.now().toString();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : Store.where("check_promoters", "channelId", channelId)) {
                Map<String, Object> row = new LinkedHashMap<>(p);
                boolean done = Store.where("check_records", "channelId", channelId).stream()
                        .filter(r -> Store.text(r.get("addTimeStr")).startsWith(today))
                        .flatMap(r -> subjects(r).stream())
                        .anyMatch(s -> Store.same(s.get("subjectId"), planId) && Store.same(s.get("targetId"), p.get("staffId")));
                row.put("isCheck", done ? "1" : "0");
                rows.add(row);
            }
            return req.page(rows);
        });
        routes.put("MARKET_INSPECT_GET_SALE_GOODS", req -> Reply.list(Store.table("goods").stream().map(g -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("goodsId", Store.text(g.get("goodsId")));
            row.put("goodsName", g.get("goodsName"));
            row.put("baseUnit", g.get("baseUnit"));
            row.put("packageUnit", g.get("packingUnit"));
            return row;
        }).collect(Collectors.toList())));
        // One record per submit: a subject per report, its items with the reported value and whether it reaches the standard.
        routes.put("MARKET_INSPECT_PLAN_SUBMIT", req -> {
            String channelId = req.need("channelId");
            List<Map<String, Object>> reports = Store.GSON.fromJson(req.need("reportData"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            Map<String, Object> channel = Store.find("customers", "channelid", channelId);
            List<Map<String, Object>> subjects = new ArrayList<>();
            for (Map<String, Object> rep : reports) {
                Map<String, Object> plan = Store.find("check_plans", "id", rep.get("planId"));
                String type = Store.text(rep.get("planType"));
                boolean pages = type.matches("[234]"), goods = type.matches("[5-9]"); // goods plans report per goods
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("subjectType", rep.get("planType"));
                s.put("subjectId", rep.get("planId"));
                s.put("targetId", rep.get("targetId"));
                // A promoter check (type 1) names the promoter checked, with the phone the record screens show.
                Map<String, Object> promoter = type.equals("1") ? Store.find("check_promoters", "staffId", rep.get("targetId")) : null;
                s.put("subjectName", promoter != null ? promoter.get("staffName") : plan == null ? "" : plan.get("showName"));
                if (promoter != null) s.put("phonenum", promoter.get("phonenum"));
                s.put("images", String.join(",", req.files.getOrDefault(Store.text(rep.get("image1")), List.of())));
                s.put("imagesGoods", String.join(",", req.files.getOrDefault(Store.text(rep.get("image2")), List.of())));
                List<Map<String, Object>> items = items(rep.get("itemList1"), goods, type.equals("9"));
                // Two-page plans (types 2-4): page 0 as items, page 1 as goods, the tabs named after the plan's entries.
                List<Map<String, Object>> page2 = pages ? items(rep.get("itemList2"), true, false) : List.of();
                if (pages) {
                    List<Map<String, Object>> tabs = Store.where("check_plan_items", "planId", rep.get("planId"));
                    s.put("inspectionItemListStr", tabs.isEmpty() ? "" : tabs.get(0).get("name"));
                    s.put("inspectionGoodsListStr", tabs.size() < 2 ? "" : tabs.get(1).get("name"));
                }
                if (type.equals("9")) s.put("overdueGoods", items.isEmpty() ? 0 : 1);
                s.put("inspectionItemList", goods ? List.of() : items);
                s.put("inspectionGoodsList", goods ? items : page2);
                s.put("reachStandard", Stream.concat(items.stream(), page2.stream()).allMatch(i -> Store.same(i.get("reachStandard"), 1)) ? 1 : 0);
                subjects.add(s);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("channelId", Long.parseLong(channelId));
            row.put("channelName", channel == null ? "" : channel.get("channelCompanyName"));
            row.put("staffId", req.user().get("memberId"));
            row.put("startTime", req.get("startTime", ""));
            row.put("endTime", req.get("endTime", ""));
            row.put("lon", req.get("lon", ""));
            row.put("lat", req.get("lat", ""));
            row.put("addTimeStr", LocalDateTime.now().format(SECONDS));
            row.put("subjectList", subjects);
            Store.insert("check_records", row);
            return Reply.ok(null);
        });
        // Records, newest first, filtered by channel and by a yyyy-MM-dd date range.
        routes.put("MARKET_INSPECT_CHANNEL_LIST", req -> {
            String channelId = req.get("channelId", ""), start = req.get("startTime", ""), end = req.get("endTime", "");
            return req.page(Store.table("check_records").stream()
                    .filter(r -> channelId.isEmpty() || Store.same(r.get("channelId"), channelId))
                    .filter(r -> start.isEmpty() || Store.text(r.get("addTimeStr")).substring(0, 10).compareTo(start) >= 0)
                    .filter(r -> end.isEmpty() || Store.text(r.get("addTimeStr")).substring(0, 10).compareTo(end) <= 0)
                    .sorted(Comparator.comparing((Map<String, Object> r) -> Store.text(r.get("addTimeStr"))).reversed())
                    .collect(Collectors.toList()));
        });
    }

    /** A report's items with their definitions (plan items, nested ones too; for the date check the goods, each an overdue one). */
    private static List<Map<String, Object>> items(Object list, boolean goods, boolean overdue) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : list instanceof List<?> l ? l : List.of()) {
            Map<?, ?> ri = (Map<?, ?>) o;
            String value = Store.text(ri.get("itemData"));
            Map<String, Object> def = overdue ? Store.find("goods", "goodsId", ri.get("itemId")) : definition(Store.table("check_plan_items"), ri.get("itemId"));
            Map<String, Object> it = new LinkedHashMap<>();
            it.put(goods ? "goodsId" : "itemId", ri.get("itemId"));
            it.put(goods ? "goodsName" : "itemName", def == null ? "" : def.get(overdue ? "goodsName" : "itemName"));
            if (goods) it.put("goodsUnit", overdue ? ri.get("unit") : def == null ? "" : def.get("unit"));
            Object inspection = overdue || def == null ? 2 : def.get("inspectionType");
            it.put("inspectionType", inspection);
            it.put("symbol1", overdue || def == null ? 0 : def.get("symbol1"));
            it.put("standard", overdue || def == null ? "" : def.get("standard"));
            it.put("reportData", value);
            it.put("reportDataStr", Store.same(inspection, 1) ? (value.equals("1") ? "是" : "否") : value);
            boolean reach = !overdue && (def == null || reaches(value, Store.text(def.get("standard")), Store.text(def.get("symbol1"))));
            it.put("reachStandard", reach ? 1 : 0);
            items.add(it);
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> definition(List<Map<String, Object>> defs, Object itemId) {
        for (Map<String, Object> d : defs) {
            if (Store.same(d.get("itemId"), itemId)) return d;
            Map<String, Object> inner = d.get("itemList") instanceof List<?> l ? definition((List<Map<String, Object>>) l, itemId) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> subjects(Map<String, Object> record) {
        return record.get("subjectList") instanceof List<?> l ? (List<Map<String, Object>>) l : List.of();
    }

    /** symbol: 0 =, 10 ≥, 1 >, 20 ≤, 2 <; a non-numeric value reaches only an equal standard. */
    static boolean reaches(String value, String standard, String symbol) {
        try {
            double v = Double.parseDouble(value), s = Double.parseDouble(standard);
            return switch (symbol) {
                case "10" -> v >= s;
                case "1" -> v > s;
                case "20" -> v <= s;
                case "2" -> v < s;
                default -> v == s;
            };
        } catch (NumberFormatException e) {
            return value.equals(standard);
        }
    }
}
