// Server stand-in: line patrol. Lines (lines) with their stations (stations.lineIds) as marks, the caller's patrol
// plans (patrol_plans), and patrol records (patrols: staffId, lineId, createTime millis, points, reached stationIds, coverage, overState 1 running / 2 over).
package server;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PatrolRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.put("GET_ALL_LINE_LIST", req -> Reply.list(Store.table("lines").stream().map(l -> line(req, l)).collect(Collectors.toList())));
        routes.put("GET_PLAN_LINE_LIST", req -> Reply.list(Store.where("patrol_plans", "memberId", req.user().get("memberId")).stream()
                .map(p -> Store.find("lines", "id", p.get("lineId"))).filter(l -> l != null).map(l -> line(req, l)).collect(Collectors.toList())));
        routes.put("GET_NOT_OVER_SAVE_INFO_LINE", req -> {
            Map<String, Object> save = running(req, null);
            return Reply.ok(save == null ? null : point(req, Store.find("lines", "id", save.get("lineId"))));
        });
        routes.put("GET_SECTION_START_INFO_LIST", req -> {
            Map<String, Object> l = Store.find("lines", "id", req.need("lineId"));
            return l == null ? Reply.fail("线路不存在") : Reply.ok(point(req, l));
        });
        routes.put("GET_START_PATROL", PatrolRoutes::start);
        routes.put("GET_SAVE_POINT_PATROL", PatrolRoutes::save);
    }

    /** The line's stations; lat/lon are BD-09, gcj02lat/gcj02lon the same point in GCJ-02 (as MapUtil.bd09_To_Gcj02). */
    private static List<Map<String, Object>> marks(Object lineId) {
        return Store.table("stations").stream()
                .filter(s -> s.get("lineIds") != null && Arrays.asList(String.valueOf(s.get("lineIds")).split(",")).contains(String.valueOf(lineId)))
                .map(s -> {
                    Map<String, Object> m = new LinkedHashMap<>(s);
                    double xPi = Math.PI * 3000.0 / 180.0, x = ((Number) s.get("lon")).doubleValue() - 0.0065, y = ((Number) s.get("lat")).doubleValue() - 0.006;
                    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi), theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
                    m.put("gcj02lat", z * Math.sin(theta));
                    m.put("gcj02lon", z * Math.cos(theta));
                    return m;
                }).collect(Collectors.toList());
    }

    /** The caller's unfinished patrol (of the line, or of any line when lineId is null). */
    private static Map<String, Object> running(Req req, Object lineId) {
        return Store.where("patrols", "staffId", req.user().get("memberId")).stream()
                .filter(p -> Store.same(p.get("overState"), 1) && (lineId == null || Store.same(p.get("lineId"), lineId)))
                .findFirst().orElse(null);
    }

    /** A line as PatrolSectionBean: its fields under the patrol names, the caller's plan frequency, whether one is unfinished. */
    private static Map<String, Object> line(Req req, Map<String, Object> l) {
        Map<String, Object> b = new LinkedHashMap<>(l);
        b.put("cruiseName", l.get("highwayName"));
        b.put("cruiseCode", l.get("highwayCode"));
        b.putIfAbsent("targetCoverage", 80);
        Map<String, Object> plan = Store.where("patrol_plans", "memberId", req.user().get("memberId")).stream()
                .filter(p -> Store.same(p.get("lineId"), l.get("id"))).findFirst().orElse(null);
        if (plan != null) b.put("visitFrequencyInfo", plan);
        long done = Store.where("patrols", "lineId", l.get("id")).stream()
                .filter(p -> Store.same(p.get("staffId"), req.user().get("memberId")) && Store.same(p.get("overState"), 2)).count();
        b.put("visitNum", done);
        b.put("visitFinish", plan != null && done >= ((Number) plan.getOrDefault("visitNum", 1)).longValue());
        b.put("hasNotOverSave", running(req, l.get("id")) != null);
        return b;
    }

    /** A line as PatrolSectionPointBean: with its marks, the last finished patrol and the unfinished one (saveInfoId). */
    private static Map<String, Object> point(Req req, Map<String, Object> l) {
        Map<String, Object> b = line(req, l);
        b.put("lineMarkList", marks(l.get("id")));
        Store.where("patrols", "lineId", l.get("id")).stream()
                .filter(p -> Store.same(p.get("overState"), 2) && Store.same(p.get("staffId"), req.user().get("memberId")))
                .reduce((a, z) -> z).ifPresent(p -> b.put("lastDateStr", p.get("endTime")));
        Map<String, Object> run = running(req, l.get("id"));
        if (run != null) b.put("saveInfoId", run.get("id"));
        return b;
    }

    /** Starts a patrol of the line, or resumes the caller's unfinished one; answers PatrolSectionStartBean. */
    private static Reply start(Req req) {
        Map<String, Object> l = Store.find("lines", "id", req.need("lineId"));
        if (l == null) return Reply.fail("线路不存在");
        Map<String, Object> p = running(req, l.get("id"));
        if (p == null) {
            p = new LinkedHashMap<>();
            p.put("lineId", l.get("id"));
            p.put("staffId", req.user().get("memberId"));
            p.put("overState", 1);
            p.put("createTime", System.currentTimeMillis());
            p.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            p.put("points", new ArrayList<>());
            p.put("childList", new ArrayList<>());
            p.put("coveragePercent", 0.0);
            Store.insert("patrols", p);
        }
        Map<String, Object> b = new LinkedHashMap<>(p);
        b.put("lineData", marks(l.get("id")));
        return Reply.ok(b);
    }

    /** Saves the queued points, this fix and the newly reached stations of a running patrol; isOver 2 ends it. */
    @SuppressWarnings("unchecked")
    private static Reply save(Req req) {
        Map<String, Object> p = Store.find("patrols", "id", req.need("saveId"));
        if (p == null || !Store.same(p.get("staffId"), req.user().get("memberId"))) return Reply.fail("巡线记录不存在");
        if (!Store.same(p.get("overState"), 1)) return Reply.fail("该巡线已结束");
        List<Object> points = (List<Object>) p.get("points");
        if (req.get("noPositionJson") != null) points.addAll(Store.GSON.fromJson(req.get("noPositionJson"), List.class));
        if (req.get("position") != null) points.add(Store.GSON.fromJson(req.get("position"), Map.class));
        List<Map<String, Object>> child = (List<Map<String, Object>>) p.get("childList");
        if (req.get("stationJson") != null) {
            List<Map<String, Object>> reached = Store.GSON.fromJson(req.get("stationJson"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            String ids = reached.stream().map(m -> String.valueOf(((Number) m.get("stationId")).longValue())).collect(Collectors.joining(","));
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", child.size() + 1);
            c.put("pointType", 2);
            c.put("stationIds", ids);
            child.add(c);
        }
        Set<String> done = new LinkedHashSet<>();
        child.forEach(c -> done.addAll(Arrays.asList(String.valueOf(c.get("stationIds")).split(","))));
        List<Map<String, Object>> marks = marks(p.get("lineId"));
        long hit = marks.stream().filter(m -> done.contains(String.valueOf(((Number) m.get("stationId")).longValue()))).count();
        p.put("coveragePercent", marks.isEmpty() ? 0.0 : hit * 100.0 / marks.size());
        if ("2".equals(req.get("isOver"))) {
            p.put("overState", 2);
            p.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        return Reply.ok(p);
    }
}
