// Server stand-in: facility collection (tables utility_fields, station_options, inspection_areas, lines, stations) and
// the lookups of the facility pickers (facility_kinds, facility_names, segments, defect_parts, defect_types).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FacilityCollectRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.put("GET_UTILITY_FIELD_LIST", req -> Reply.list(Store.table("utility_fields").stream()
                .sorted(Comparator.comparing(r -> ((Number) r.getOrDefault("sort", 0)).intValue())).collect(Collectors.toList())));
        routes.put("GET_STATION_TYPE_LIST", req -> Reply.list(options(req, "type", "quDaoTypeList")));
        routes.put("GET_STATION_DEPLOY_LIST", req -> Reply.list(options(req, "deploy", "shopChannelattrList")));
        routes.put("GET_STATION_PROPERTY_LIST", req -> Reply.list(options(req, "property", "channelFinancialList")));
        routes.put("GET_INSPECTION_AREA_LIST", req -> Reply.list(tree(Store.table("inspection_areas"), "id", 0, "shopSalesAreaList", 1)));
        routes.put("GET_BASE_LINE_SELECT_LIST", req -> Reply.list(Store.table("lines")));
        // Stations still lacking a type, an inspection area or a location description.
        routes.put("GET_NOT_PERFECT_FACILITY", req -> req.page(Store.table("stations").stream()
                .filter(r -> blank(r.get("stationTypeName")) || blank(r.get("inspectionAreaName")) || blank(r.get("stationAddressDetails")))
                .collect(Collectors.toList())));
        routes.put("GET_STATION_COLLECT_LIST", FacilityCollectRoutes::collect);

        routes.put("GET_FACILITY_KIND_LIST", req -> Reply.list(Store.where("facility_kinds", "dataType", req.get("dataType", "1"))));
        routes.put("GET_FACILITY_NAME_LIST", req -> Reply.list(Store.where("facility_names", "targetCode", req.need("targetCode"))));
        routes.put("GET_SEGMENT_LIST", req -> Reply.list(Store.where("segments", "lineId", req.need("lineId"))));
        routes.put("GET_FACILITY_DEFECT_LIST", req -> Reply.list(Store.where("defect_parts", "pid", req.get("pid", "0"))));
        routes.put("GET_FACILITY_DEFECT_TYPE_LIST", req -> Reply.list(tree(Store.table("defect_types").stream()
                .filter(r -> Store.text(r.getOrDefault("partId", "")).equals(req.get("partId", "")) && Store.same(r.get("dataType"), req.get("dataType", "1")))
                .collect(Collectors.toList()), "typeId", 0, "descList", 1)));
    }

    /** The options tree of one kind for the facility type (utilityField). */
    private static List<Map<String, Object>> options(Req req, String kind, String children) {
        String field = req.need("utilityField");
        return tree(Store.table("station_options").stream()
                .filter(r -> kind.equals(r.get("kind")) && Store.same(r.get("utilityField"), field)).collect(Collectors.toList()),
                "id", 0, children, 1);
    }

    /** Copies of the rows under parent pid, each with its level and its children (an empty list for a leaf). */
    private static List<Map<String, Object>> tree(List<Map<String, Object>> rows, String idKey, Object pid, String children, int level) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            if (!Store.same(r.getOrDefault("pid", 0), pid)) continue;
            Map<String, Object> node = new LinkedHashMap<>(r);
            List<Map<String, Object>> kids = tree(rows, idKey, r.get(idKey), children, level + 1);
            node.put("levels", level);
            node.put("leaf", kids.isEmpty());
            node.put(children, kids);
            out.add(node);
        }
        return out;
    }

    /** Collects a facility (stationId absent) or completes one (stationId given); returns the stored row. */
    private static Reply collect(Req req) {
        String type = req.need("utilityField");
        String name = req.need("stationName");
        Map<String, Object> row;
        String stationId = req.get("stationId", "");
        if (stationId.isEmpty()) {
            row = new LinkedHashMap<>();
            row.put("id", null);
            row = Store.insert("stations", row);
            row.put("stationId", row.get("id"));
            row.put("createrName", req.user().get("memberTruename"));
            row.put("createStaffId", req.user().get("memberId"));
            row.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } else {
            row = Store.find("stations", "stationId", stationId);
            if (row == null) return Reply.fail("设施不存在");
        }
        row.put("utilityField", type);
        row.put("stationName", name);
        putNumber(row, "lat", req.get("lat"));
        putNumber(row, "lon", req.get("lon"));
        row.put("attenlocated", 0);
        pick(row, req, "stationType", "stationTypeName", "station_options", "id", "name");
        pick(row, req, "stationConfig", "stationConfigName", "station_options", "id", "name");
        pick(row, req, "stationProperty", "stationPropertyName", "station_options", "id", "name");
        pick(row, req, "inspectionAreaId", "inspectionAreaName", "inspection_areas", "id", "name");
        String lineIds = req.get("lineIds", "");
        if (!lineIds.isEmpty() && !lineIds.equals("null")) {
            row.put("lineIds", lineIds);
            List<String> names = new ArrayList<>();
            for (String id : lineIds.split(",")) {
                Map<String, Object> line = Store.find("lines", "id", id.trim());
                if (line == null) return Reply.fail("线路不存在");
                names.add(String.valueOf(line.get("highwayName")));
            }
            row.put("lineNames", String.join(",", names));
        }
        for (String key : new String[]{"stationAddressDetails", "towerType", "address", "groupId"})
            if (!req.get(key, "").isEmpty()) row.put(key, req.get(key));
        row.put("miss", req.getInt("miss", ((Number) row.getOrDefault("miss", 100)).intValue()));
        if (req.files.containsKey("facilityImages")) row.put("facilityImages", req.files.get("facilityImages"));
        return Reply.ok(row);
    }

    /** Stores the picked id (number) and the name of its row in table; an empty pick leaves the field as it was. */
    private static void pick(Map<String, Object> row, Req req, String key, String nameKey, String table, String idKey, String nameField) {
        String id = req.get(key, "");
        if (id.isEmpty() || id.equals("null")) return;
        Map<String, Object> found = Store.find(table, idKey, id);
        if (found == null) throw new Reply.Fail("所选项不存在: " + key);
        row.put(key, Long.parseLong(id));
        row.put(nameKey, found.get(nameField));
    }

    private static void putNumber(Map<String, Object> row, String key, String value) {
        try {
            row.put(key, Double.parseDouble(value));
        } catch (RuntimeException e) {
            throw new Reply.Fail("缺少位置");
        }
    }

    private static boolean blank(Object o) {
        return o == null || String.valueOf(o).trim().isEmpty();
    }
}
