// Server stand-in: store visits and facility inspections (tables customers, facilities, visit_strategies, visit_plans,
// visits, visit_interrupts, visit_assets, visit_asset_records) and maintenance work approval (maintain_works).
package server;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class VisitRoutes implements Area {
    private static final ZoneId ZONE = ZoneId.systemDefault();

    @Override
    public void register(Routes routes) {
        routes.put("GET_CUSTOMER_VISIT_STATIC_DATA", req -> {
            Object me = req.user().get("memberId");
            List<Map<String, Object>> mine = visits(req, "");
            int all = Store.table("customers").size();
            LocalDate today = LocalDate.now(ZONE);
            long day = visitedSince(mine, today), week = visitedSince(mine, today.with(WeekFields.ISO.dayOfWeek(), 1));
            long month = visitedSince(mine, today.withDayOfMonth(1)), ever = visitedSince(mine, LocalDate.MIN);
            List<Map<String, Object>> plans = Store.where("visit_plans", "staffId", me).stream()
                    .filter(p -> "".equals(text(p.get("roleType")))).collect(Collectors.toList());
            long planVisited = plans.stream().filter(p -> mine.stream().anyMatch(v -> Store.same(v.get("channelId"), p.get("channelid"))
                    && !date(v).isBefore(today.with(WeekFields.ISO.dayOfWeek(), 1)))).count();
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("dayChannelNumVisit", day);
            s.put("dayChannelNumAll", all);
            s.put("weekChannelNumVisit", week);
            s.put("weekChannelNumAll", all);
            s.put("monthChannelNumVisit", month);
            s.put("monthChannelNumAll", all);
            s.put("customerCoverage_all", all);
            s.put("customerCoverage_visit", ever);
            s.put("customerCoverage_percentage", all == 0 ? "0%" : ever * 100 / all + "%");
            // the facility inspection dashboard's day and month counters: the caller's inspections (roleType 2)
            List<Map<String, Object>> inspections = visits(req, "2");
            int facilities = Store.table("facilities").size();
            s.put("dayChannelNum", facilities);
            s.put("dayChannelNum_visit", visitedSince(inspections, today));
            s.put("monthChannelNum", facilities);
            s.put("monthChannelNum_visit", visitedSince(inspections, today.withDayOfMonth(1)));
            s.put("havingWeekPlan", !plans.isEmpty());
            s.put("weekPlan_all", plans.size());
            s.put("weekPlan_visit", planVisited);
            return Reply.ok(s);
        });
        // Store customers, or with a roleType the facilities to inspect (2) or supervise (1).
        routes.put("GET_TEMPORARY_VISIT_CUSTOMERS", req ->
                Reply.list(channels(req, Store.table(req.get("roleType") == null ? "customers" : "facilities"), req.get("roleType", ""))));
        routes.put("GET_VISIT_CUSTOMERS", req -> {
            String roleType = req.get("roleType", "");
            List<Map<String, Object>> planned = Store.where("visit_plans", "staffId", req.user().get("memberId")).stream()
                    .filter(p -> roleType.equals(text(p.get("roleType"))))
                    .map(p -> Store.find(roleType.isEmpty() ? "customers" : "facilities", "channelid", p.get("channelid")))
                    .filter(Objects::nonNull).collect(Collectors.toList());
            return Reply.list(channels(req, planned, roleType));
        });
        routes.put("GET_VISIT_DETAIL", req -> {
            String roleType = req.get("roleType", "");
            Map<String, Object> channel = channel(req.need("channelId"), roleType);
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("channelDetail", channels(req, List.of(channel), roleType).get(0));
            detail.put("visitStrategy", Store.find("visit_strategies", "id", channel.get("strategyId")));
            Map<String, Object> last = Store.where("visits", "channelId", channel.get("channelid")).stream()
                    .filter(v -> roleType.equals(text(v.get("roleType"))))
                    .max(Comparator.comparing(v -> ((Number) v.get("visitTime")).longValue())).orElse(null);
            if (last != null) detail.put("visitRecord", Map.of("visitDate", last.get("visitTime"), "visitPreSummary", text(last.get("summary"))));
            return Reply.ok(detail);
        });
        routes.put("GET_SERVER_TIME", req -> Reply.list(List.of(Map.of("timeLong", String.valueOf(System.currentTimeMillis())))));
        routes.put("SAVE_VISIT_DATA", req -> {
            String roleType = req.get("roleType", "");
            Map<String, Object> channel = channel(req.need("channelId"), roleType);
            long start = Long.parseLong(req.need("startDate")), end = Long.parseLong(req.need("endDate"));
            if (end < start) return Reply.fail("结束时间早于开始时间");
            List<Object> items = Store.GSON.fromJson(req.get("billDefine", "[]"), new TypeToken<List<Object>>() { }.getType());
            attachFiles(items, req.files);
            Map<String, Object> visit = new LinkedHashMap<>();
            visit.put("staffId", req.user().get("memberId"));
            visit.put("visitorName", req.user().get("memberTruename"));
            visit.put("channelId", channel.get("channelid"));
            visit.put("storeName", channel.get("channelCompanyName"));
            visit.put("roleType", roleType);
            visit.put("strategyId", req.get("strategyId", ""));
            visit.put("visitTime", start);
            visit.put("visitEndTime", end);
            visit.put("state", 0);
            visit.put("visitList", items);
            visit.put("location", req.get("location"));
            Store.insert("visits", visit);
            clearInterrupt(req);
            return Reply.ok(null);
        });
        // The background report of an automatic (no-sense) visit.
        routes.put("AUTO_SAVE_VISIT_DATA", req -> {
            Map<String, Object> channel = channel(req.need("channelId"), "");
            Map<String, Object> visit = new LinkedHashMap<>();
            visit.put("staffId", req.user().get("memberId"));
            visit.put("channelId", channel.get("channelid"));
            visit.put("storeName", channel.get("channelCompanyName"));
            visit.put("roleType", "");
            visit.put("auto", true);
            visit.put("isoutline", req.get("isoutline", "0"));
            visit.put("visitTime", Long.parseLong(req.need("startDate")));
            visit.put("state", 0);
            visit.put("location", req.get("location"));
            Store.insert("visits", visit);
            return Reply.ok(null);
        });
        routes.put("GET_VISIT_INTERRUPT_DATA", req -> Reply.ok(Store.find("visit_interrupts", "staffId", req.user().get("memberId"))));
        routes.put("CLEAR_VISIT_INTERRUPT_DATA", req -> {
            clearInterrupt(req);
            return Reply.ok(null);
        });
        routes.put("SAVE_VISIT_INTERRUPT_DATA", req -> {
            Map<String, Object> saved = Store.GSON.fromJson(req.need("saveData"), new TypeToken<Map<String, Object>>() { }.getType());
            String channelId = req.need("channelId");
            Map<String, Object> channel = Store.find("customers", "channelid", channelId);
            if (channel == null) channel = channel(channelId, "2");
            clearInterrupt(req);
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("allData", saved);
            all.put("strategyBean", Store.find("visit_strategies", "id", channel.get("strategyId")));
            all.put("channelRelationBean", channel);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("staffId", req.user().get("memberId"));
            row.put("customerId", channel.get("channelid"));
            row.put("allData", all);
            Store.insert("visit_interrupts", row);
            return Reply.ok(null);
        });
        routes.put("GET_VISIT_RECORD_LIST", req -> req.page(Store.where("visits", "staffId", req.user().get("memberId")).stream()
                .filter(v -> req.get("roleType") == null || req.get("roleType").equals(text(v.get("roleType"))))
                .sorted(Comparator.comparing((Map<String, Object> v) -> ((Number) v.get("visitTime")).longValue()).reversed())
                .map(v -> Map.of("id", v.get("id"), "visitTime", v.get("visitTime"), "state", v.get("state"), "storeName", text(v.get("storeName"))))
                .collect(Collectors.toList())));
        routes.put("GET_VISIT_RECORD_DATA_DETAIL", req -> {
            Map<String, Object> v = Store.find("visits", "id", req.need("id"));
            if (v == null) return Reply.fail("记录不存在");
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("visitDate", v.get("visitTime"));
            record.put("visitEndDate", v.get("visitEndTime"));
            record.put("visitorName", v.get("visitorName"));
            record.put("remark", v.get("remark"));
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("visitRecord", record);
            detail.put("channelDetail", channel(text(v.get("channelId")), text(v.get("roleType"))));
            detail.put("visitStrategy", Map.of("visitList", v.getOrDefault("visitList", List.of())));
            return Reply.ok(detail);
        });
        routes.put("GET_VISIT_ASSET_LIST", req -> req.page(Store.where("visit_assets", "channelId", req.need("channelId"))));
        routes.put("SAVE_VISIT_ASSET_RECORD", req -> {
            List<Map<String, Object>> saveList = Store.GSON.fromJson(req.need("saveList"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> item : saveList) {
                List<String> before = req.files.getOrDefault(text(item.get("beforePicture")), List.of());
                List<String> after = req.files.getOrDefault(text(item.get("afterPicture")), List.of());
                if (before.isEmpty() || after.isEmpty()) return Reply.fail("请上传巡检前后照片");
                Map<String, Object> record = new LinkedHashMap<>(item);
                record.remove("id");
                record.put("beforePicture", String.join(",", before));
                record.put("afterPicture", String.join(",", after));
                record.put("beforePictureList", before.stream().map(f -> Map.of("fileUrl", f)).collect(Collectors.toList()));
                record.put("afterPictureList", after.stream().map(f -> Map.of("fileUrl", f)).collect(Collectors.toList()));
                record.put("inspectState", 2);
                record.put("createName", req.user().get("memberTruename"));
                ids.add(Store.insert("visit_asset_records", record).get("id"));
            }
            return Reply.list(ids);
        });
        routes.put("VISIT_ASSET_RECORD_LIST", req -> {
            List<String> ids = Arrays.asList(req.get("id", "").split(","));
            return req.page(Store.table("visit_asset_records").stream().filter(r -> ids.contains(Store.text(r.get("id")))).collect(Collectors.toList()));
        });
        routes.put("QUERY_APPROVAL_LIST", req -> req.page(Store.table("maintain_works").stream()
                .filter(w -> contains(w.get("addUserName"), req.get("adduser")) && contains(w.get("deptName"), req.get("deptstr"))
                        && contains(w.get("constructionUnitName"), req.get("con_unit"))
                        && (req.get("state", "").isEmpty() || Store.same(w.get("state"), req.get("state")))
                        && text(w.get("addTimeStr")).compareTo(req.get("lstarttime", "")) >= 0
                        && text(w.get("addTimeStr")).substring(0, 10).compareTo(req.get("lendtime", "9999")) <= 0)
                .collect(Collectors.toList())));
        routes.put("WORK_INFO_BY_ID", req -> Reply.ok(work(req.need("id"))));
        routes.put("APPROVAL_WORK", req -> {
            Map<String, Object> w = work(req.need("id"));
            String op = req.need("approvalState");
            if (!Store.same(w.get("state"), 1)) return Reply.fail("该工单已审核");
            if (!op.equals("1") && !op.equals("2")) return Reply.fail("审核操作有误");
            if (op.equals("2") && req.get("approvalMemo", "").isEmpty()) return Reply.fail("请填写驳回原因");
            w.put("state", op.equals("1") ? 3 : 4);
            w.put("approvalOperation", Integer.parseInt(op));
            w.put("approvalMemo", req.get("approvalMemo", ""));
            return Reply.ok(null).with("msg", op.equals("1") ? "审核通过" : "已驳回");
        });
    }

    private static Map<String, Object> work(String id) {
        Map<String, Object> w = Store.find("maintain_works", "id", id);
        if (w == null) throw new Reply.Fail("工单不存在");
        return w;
    }

    private static Map<String, Object> channel(String channelId, String roleType) {
        Map<String, Object> c = Store.find(roleType.isEmpty() ? "customers" : "facilities", "channelid", channelId);
        if (c == null) throw new Reply.Fail("客户不存在");
        return c;
    }

    /** The caller's visits of a roleType: "" store visits, "2" facility inspections. */
    private static List<Map<String, Object>> visits(Req req, String roleType) {
        return Store.where("visits", "staffId", req.user().get("memberId")).stream()
                .filter(v -> roleType.equals(text(v.get("roleType")))).collect(Collectors.toList());
    }

    /** Copies of the rows with the caller's visit state: visitNum, visitFinish (visited today), lastVisitTime, hasStrategy. */
    private static List<Map<String, Object>> channels(Req req, List<Map<String, Object>> rows, String roleType) {
        List<Map<String, Object>> mine = visits(req, roleType);
        LocalDate today = LocalDate.now(ZONE);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> c = new LinkedHashMap<>(r);
            List<Map<String, Object>> visits = mine.stream().filter(v -> Store.same(v.get("channelId"), r.get("channelid"))).collect(Collectors.toList());
            c.put("visitNum", visits.size());
            c.put("visitFinish", visits.stream().anyMatch(v -> date(v).equals(today)));
            c.put("lastVisitTime", visits.stream().mapToLong(v -> ((Number) v.get("visitTime")).longValue()).max().orElse(0));
            c.put("hasStrategy", Store.find("visit_strategies", "id", r.get("strategyId")) != null);
            out.add(c);
        }
        return out;
    }

    /** Replaces each upload key in billDefine (itemList[].define.data of types 4 and 10, nested in 6 and 8) by the stored paths. */
    @SuppressWarnings("unchecked")
    private static void attachFiles(Object node, Map<String, List<String>> files) {
        if (node instanceof List<?> list) list.forEach(n -> attachFiles(n, files));
        else if (node instanceof Map<?, ?> map) {
            Object data = map.get("data");
            if (data instanceof String key && files.containsKey(key)) ((Map<String, Object>) map).put("data", files.get(key));
            map.values().forEach(n -> attachFiles(n, files));
        }
    }

    private static void clearInterrupt(Req req) {
        Store.table("visit_interrupts").removeIf(r -> Store.same(r.get("staffId"), req.user().get("memberId")));
    }

    private static long visitedSince(List<Map<String, Object>> visits, LocalDate from) {
        return visits.stream().filter(v -> !date(v).isBefore(from)).map(v -> Store.text(v.get("channelId"))).distinct().count();
    }

    private static LocalDate date(Map<String, Object> visit) {
        return java.time.Instant.ofEpochMilli(((Number) visit.get("visitTime")).longValue()).atZone(ZONE).toLocalDate();
    }

    private static boolean contains(Object value, String part) {
        return part == null || part.isEmpty() || text(value).contains(part);
    }

    private static String text(Object o) {
        return o == null ? "" : Store.text(o);
    }
}
