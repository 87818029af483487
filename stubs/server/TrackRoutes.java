// Server stand-in: staff tracks (table locations, written by UPLOAD_LOCATION), out-of-area alerts (out_area_infos)
// and the staff picker list.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TrackRoutes implements Area {
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void register(Routes routes) {
        // Members of the caller's store whose tracks can be queried: staffId is the memberId the fixes are stored under.
        routes.put("MANAGE_STAFF", req -> Reply.list(Store.where("users", "storeId", req.user().get("storeId")).stream()
                .map(u -> Map.of("staffId", u.get("memberId"), "staffName", u.get("memberTruename"))).collect(Collectors.toList())));
        // Fixes of staffid between starttime and endtime (ms); opertype 0 = every kind. Stored fixes all succeeded.
        routes.put("GET_USER_TRACK", req -> {
            long from = Long.parseLong(req.need("starttime")), to = Long.parseLong(req.need("endtime"));
            String oper = req.get("opertype", "0");
            Map<String, Object> user = Store.find("users", "memberId", req.need("staffid"));
            return Reply.list(Store.where("locations", "staffId", req.need("staffid")).stream()
                    .filter(l -> { long t = millis(Store.text(l.get("createTime"))); return t >= from && t <= to; })
                    .filter(l -> "0".equals(oper) || oper.equals(Store.text(l.get("operType"))))
                    .sorted(Comparator.comparing(l -> Store.text(l.get("createTime"))))
                    .map(l -> {
                        Map<String, Object> t = new LinkedHashMap<>();
                        t.put("staffid", Store.text(l.get("staffId")));
                        t.put("staffname", l.get("staffname"));
                        t.put("tel", user == null ? "" : user.getOrDefault("phonenum", ""));
                        t.put("lon", l.get("lon"));
                        t.put("lat", l.get("lat"));
                        t.put("provice", l.get("provice"));
                        t.put("city", l.get("city"));
                        t.put("county", l.get("district"));
                        t.put("content", l.get("content"));
                        t.put("createtimeStr", l.get("createTime"));
                        t.put("success", 1);
                        t.put("opertype", Integer.parseInt(Store.text(l.getOrDefault("operType", "0")).isEmpty() ? "0" : Store.text(l.get("operType"))));
                        return t;
                    }).collect(Collectors.toList()));
        });
        // Alerts of the caller's store, newest first; staffName matches the staff or the place, type 1 out / 2 in.
        routes.put("OUT_AREA_INFO_LIST", req -> {
            String name = req.get("staffName", ""), type = req.get("type", "");
            String start = req.get("startTime", ""), end = req.get("endTime", "");
            return req.page(Store.where("out_area_infos", "storeId", req.user().get("storeId")).stream()
                    .filter(o -> name.isEmpty() || Store.text(o.get("staffName")).contains(name) || Store.text(o.get("positionStr")).contains(name))
                    .filter(o -> type.isEmpty() || Store.same(o.get("type"), type))
                    .filter(o -> start.isEmpty() || Store.text(o.get("addTimeStr")).compareTo(start) >= 0)
                    .filter(o -> end.isEmpty() || Store.text(o.get("addTimeStr")).compareTo(end) <= 0)
                    .sorted(Comparator.comparing((Map<String, Object> o) -> Store.text(o.get("addTimeStr"))).reversed())
                    .collect(Collectors.toList()));
        });
        routes.put("OUT_AREA_INFO_STATE_UPDATE", req -> {
            Map<String, Object> info = Store.find("out_area_infos", "id", req.need("infoId"));
            if (info == null || !Store.same(info.get("storeId"), req.user().get("storeId"))) return Reply.fail("预警记录不存在");
            info.put("readState", 1);
            return Reply.ok(null);
        });
        // The caller left (type 1) or entered (type 2) their work area at the fix in location (LocationBean JSON).
        routes.put("OUT_AREA_PUSH_INFO", req -> {
            String type = req.need("type");
            if (!type.equals("1") && !type.equals("2")) return Reply.fail("type 只能是 1 或 2");
            JsonObject loc = JsonParser.parseString(req.need("location")).getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("storeId", req.user().get("storeId"));
            row.put("staffName", req.user().get("memberTruename"));
            row.put("staffMemberId", Store.text(req.user().get("memberId")));
            row.put("staffPhone", req.user().getOrDefault("phonenum", ""));
            row.put("positionStr", loc.has("address") ? loc.get("address").getAsString() : "");
            row.put("lon", loc.has("lon") ? loc.get("lon").getAsString() : "");
            row.put("lat", loc.has("lat") ? loc.get("lat").getAsString() : "");
            row.put("addTimeStr", LocalDateTime.now().format(SECONDS));
            row.put("positionTimeStr", loc.has("createTime") ? loc.get("createTime").getAsString() : "");
            row.put("readState", 0);
            row.put("type", Integer.parseInt(type));
            Store.insert("out_area_infos", row);
            return Reply.ok(null);
        });

        // The caller's location strategy (table location_strategies, one row a store) with the store's channels to visit.
        routes.put("GET_ALL_DATA_STRAYG", req -> {
            Map<String, Object> strategy = new LinkedHashMap<>(Store.find("location_strategies", "storeId", req.user().get("storeId")));
            strategy.put("channelList", Store.where("customers", "storeId", req.user().get("storeId")));
            return Reply.ok(strategy);
        });
        // Today's fixes of the caller as routes split at gaps over 30 minutes; only the last one is still running.
        routes.put("VISIT_TRACK_LIST_MY_ROUTE", req -> {
            String today = java.time.LocalDate.now().toString();
            List<Map<String, Object>> fixes = Store.where("locations", "staffId", req.user().get("memberId")).stream()
                    .filter(l -> Store.text(l.get("createTime")).startsWith(today))
                    .sorted(Comparator.comparing(l -> Store.text(l.get("createTime")))).collect(Collectors.toList());
            List<Map<String, Object>> routesOut = new ArrayList<>();
            List<Map<String, Object>> part = new ArrayList<>();
            for (int i = 0; i <= fixes.size(); i++) {
                boolean gap = i == fixes.size() || (!part.isEmpty() && millis(Store.text(fixes.get(i).get("createTime")))
                        - millis(Store.text(part.get(part.size() - 1).get("createTime"))) > 30 * 60_000L);
                if (gap && !part.isEmpty()) {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("index", routesOut.size());
                    r.put("staffMemberId", Store.text(req.user().get("memberId")));
                    r.put("staffName", req.user().get("memberTruename"));
                    r.put("startTimeStr", part.get(0).get("createTime"));
                    r.put("endTimeStr", part.get(part.size() - 1).get("createTime"));
                    r.put("duration", (millis(Store.text(part.get(part.size() - 1).get("createTime"))) - millis(Store.text(part.get(0).get("createTime")))) / 1000);
                    r.put("completeFlag", i < fixes.size());
                    r.put("positionList", part.stream().map(l -> Map.of("lon", l.get("lon"), "lat", l.get("lat"),
                            "createtimeStr", l.get("createTime"), "success", 1)).collect(Collectors.toList()));
                    routesOut.add(r);
                    part = new ArrayList<>();
                }
                if (i < fixes.size()) part.add(fixes.get(i));
            }
            return Reply.list(routesOut);
        });
    }

    private static long millis(String time) {
        return LocalDateTime.parse(time, SECONDS).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
