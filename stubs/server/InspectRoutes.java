// Server stand-in: inspection tracks (table locations), inspection areas' outlines (inspect_tables), facility points,
// line-inspection statistics (lines, patrols) and the station inspection detail.
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class InspectRoutes implements Area {
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The operType the inspection map screens upload their fixes with. */
    private static final String INSPECT = "11";

    @Override
    public void register(Routes routes) {
        routes.put("UPLOAD_LOCATION", req -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("staffId", req.user().get("memberId"));
            row.put("staffname", req.user().get("memberTruename"));
            LocalDateTime time = LocalDateTime.parse(req.need("createTime"), SECONDS);
            row.put("createTime", time.format(SECONDS));
            row.put("lon", Double.parseDouble(req.need("lon")));
            row.put("lat", Double.parseDouble(req.need("lat")));
            for (String key : new String[]{"provice", "city", "district", "content", "lbstype", "radius", "operType", "deviceId"})
                row.put(key, req.get(key, ""));
            Store.insert("locations", row);
            return Reply.ok(null);
        });
        // Today's inspection fixes of the caller, the areas' outlines, mileage in km and duration in minutes.
        routes.put("QUERY_MY_ROUTE", req -> {
            String today = LocalDate.now().toString();
            List<Map<String, Object>> fixes = Store.where("locations", "staffId", req.user().get("memberId")).stream()
                    .filter(l -> INSPECT.equals(Store.text(l.get("operType"))) && Store.text(l.get("createTime")).startsWith(today))
                    .sorted(Comparator.comparing(l -> Store.text(l.get("createTime")))).collect(Collectors.toList());
            List<Map<String, Object>> positions = new ArrayList<>();
            double km = 0;
            for (int i = 0; i < fixes.size(); i++) {
                Map<String, Object> l = fixes.get(i);
                if (i > 0) km += distanceKm(fixes.get(i - 1), l);
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("lon", l.get("lon"));
                p.put("lat", l.get("lat"));
                p.put("content", l.get("content"));
                p.put("provice", l.get("provice"));
                p.put("city", l.get("city"));
                p.put("staffid", Store.text(l.get("staffId")));
                p.put("staffname", l.get("staffname"));
                p.put("opertype", Integer.parseInt(INSPECT));
                p.put("createtimeStr", LocalDateTime.parse(Store.text(l.get("createTime")), SECONDS).format(MINUTES));
                positions.add(p);
            }
            long minutes = fixes.size() < 2 ? 0 : java.time.Duration.between(
                    LocalDateTime.parse(Store.text(fixes.get(0).get("createTime")), SECONDS),
                    LocalDateTime.parse(Store.text(fixes.get(fixes.size() - 1).get("createTime")), SECONDS)).toMinutes();
            Map<String, Object> route = new LinkedHashMap<>();
            route.put("positions", positions);
            route.put("tables", outlines());
            route.put("mail", String.format("%.2f", km));
            route.put("duration", String.valueOf(minutes));
            return Reply.ok(route);
        });
        routes.put("GET_ALL_VISIT_POINT", req -> {
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("areaInfoList", Store.table("inspection_areas"));
            all.put("points", Store.table("facilities").stream().filter(f -> !Store.same(f.get("lat"), 0)).collect(Collectors.toList()));
            all.put("tableList", outlines());
            return Reply.ok(all);
        });
        // Line coverage: lines patrolled by the caller (table patrols: staffId, lineId, createTime millis) of all lines.
        routes.put("GET_INSPECT_LINE_STATIC", req -> {
            List<Map<String, Object>> mine = Store.where("patrols", "staffId", req.user().get("memberId"));
            int all = Store.table("lines").size();
            LocalDate today = LocalDate.now();
            long day = linesSince(mine, today), week = linesSince(mine, today.with(WeekFields.ISO.dayOfWeek(), 1));
            long month = linesSince(mine, today.withDayOfMonth(1)), ever = linesSince(mine, LocalDate.MIN);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("dayChannelNum", all);
            s.put("dayChannelNum_visit", day);
            s.put("monthChannelNum", all);
            s.put("monthChannelNum_visit", month);
            s.put("havingWeekPlan", all > 0);
            s.put("weekPlan_all", all);
            s.put("weekPlan_visit", week);
            s.put("customerCoverage_all", all);
            s.put("customerCoverage_visit", ever);
            s.put("customerCoverage_percentage", all == 0 ? "0%" : ever * 100 / all + "%");
            return Reply.ok(s);
        });
        // A supervised station's inspection record reads like any visit record (VisitRoutes).
        routes.put("GET_VISIT_STATION_DATA_DETAIL", req -> routes.map.get("GET_VISIT_RECORD_DATA_DETAIL").handle(req));
    }

    /** Each area's outline as a list of {lat, lon} (BD-09). */
    private static List<Object> outlines() {
        return Store.table("inspect_tables").stream().map(t -> t.get("points")).collect(Collectors.toList());
    }

    private static long linesSince(List<Map<String, Object>> patrols, LocalDate from) {
        return patrols.stream().filter(p -> !java.time.Instant.ofEpochMilli(((Number) p.get("createTime")).longValue())
                .atZone(ZoneId.systemDefault()).toLocalDate().isBefore(from)).map(p -> Store.text(p.get("lineId"))).distinct().count();
    }

    private static double distanceKm(Map<String, Object> a, Map<String, Object> b) {
        double lat1 = Math.toRadians(((Number) a.get("lat")).doubleValue()), lat2 = Math.toRadians(((Number) b.get("lat")).doubleValue());
        double dLon = Math.toRadians(((Number) b.get("lon")).doubleValue() - ((Number) a.get("lon")).doubleValue());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }
}
