// Server stand-in: defects (table defects): report, my reports, open defects to fix, report a fix, my fixes; defect levels.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DefectRoutes implements Area {
    /** Status codes as the filter sheets list them: 0 待受理 … 6 已消缺, 7 非缺陷. */
    static final int FIXED = 6, NOT_DEFECT = 7;

    @Override
    public void register(Routes routes) {
        routes.put("GET_DEFECTS_REPORT", DefectRoutes::report);
        routes.put("GET_LIST_MY_REPORT", req -> list(req, r -> Store.same(r.get("memberId"), req.user().get("memberId"))));
        routes.put("GET_DEFECTS_REPORT_FACILITY", req -> list(req, r -> status(r) != FIXED && status(r) != NOT_DEFECT));
        routes.put("GET_LIST_MY_FIXED", req -> list(req, r -> Store.same(r.get("fixerId"), req.user().get("memberId"))));
        routes.put("GET_REPORT_FACILITY_SAVE", DefectRoutes::fix);
        routes.put("GET_FACILITY_DEFECT_LEVEL_LIST", req -> Reply.list(Store.table("defect_levels")));
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static int status(Map<String, Object> r) {
        Object s = r.get("status");
        return s instanceof Number ? ((Number) s).intValue() : Integer.parseInt(String.valueOf(s));
    }

    /** Stores a posted defect (params, uploaded file paths, photo urls) as status 0 (待受理) of the caller. */
    private static Reply report(Req req) {
        req.need("defectDesc");
        Map<String, Object> row = new LinkedHashMap<>();
        req.params.forEach((k, v) -> { if (!"null".equals(v)) row.put(k, v); });
        row.put("files", new LinkedHashMap<>(req.files));
        row.put("imgList", new ArrayList<>(req.files.getOrDefault("imgList", List.of())));
        row.put("memberId", req.user().get("memberId"));
        row.put("creatorId", req.user().get("memberId"));
        row.put("creatorName", req.user().get("memberTruename"));
        row.put("status", 0);
        row.put("visitFinish", false);
        row.put("createTimeStr", now("yyyy-MM-dd HH:mm:ss"));
        Store.insert("defects", row);
        row.put("reportCode", "QX" + now("yyyyMMdd") + String.format("%04d", ((Number) row.get("id")).longValue()));
        return Reply.ok(row);
    }

    /** Marks an open defect fixed by the caller, with the content, photos and where it was done. */
    private static Reply fix(Req req) {
        Map<String, Object> row = Store.find("defects", "id", req.need("reportId"));
        if (row == null) return Reply.fail("缺陷不存在");
        if (status(row) == FIXED || status(row) == NOT_DEFECT) return Reply.fail("该缺陷已处理");
        String content = req.need("content");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("issuePersonName", row.get("creatorName"));
        info.put("issueTimeStr", now("yyyy-MM-dd HH:mm:ss"));
        info.put("maintainerNames", req.user().get("memberTruename"));
        info.put("maintainContent", content);
        row.put("maintainInfo", info);
        row.put("fixerId", req.user().get("memberId"));
        row.put("fixImgList", new ArrayList<>(req.files.getOrDefault("imgList", List.of())));
        row.put("fixLocation", req.get("location", ""));
        row.put("status", FIXED);
        row.put("visitFinish", true);
        return Reply.ok(row);
    }

    /** The defects passing who, then the filters queryStr (name), startTime/endTime (yyyy-MM-dd), status, dataType; newest first. */
    private static Reply list(Req req, Predicate<Map<String, Object>> who) {
        String q = req.get("queryStr", ""), from = req.get("startTime", ""), to = req.get("endTime", "");
        String status = req.get("status", ""), dataType = req.get("dataType", "");
        List<Map<String, Object>> rows = Store.table("defects").stream().filter(who)
                .filter(r -> q.isEmpty() || String.valueOf(r.get("targetName")).contains(q))
                .filter(r -> from.isEmpty() || day(r).compareTo(from) >= 0)
                .filter(r -> to.isEmpty() || day(r).compareTo(to) <= 0)
                .filter(r -> status.isEmpty() || Store.same(r.get("status"), status))
                .filter(r -> dataType.isEmpty() || Store.same(r.get("dataType"), dataType))
                .sorted(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("createTimeStr"))).reversed())
                .collect(Collectors.toList());
        return req.page(rows);
    }

    private static String day(Map<String, Object> r) {
        String t = String.valueOf(r.get("createTimeStr"));
        return t.length() >= 10 ? t.substring(0, 10) : t;
    }
}
