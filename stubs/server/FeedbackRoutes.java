// Server stand-in: info feedback (info_feedbacks) and work/road reports (work_reports): the bill forms' posts, the
// type lists (feedback_types, by kind) and the own/manage lists with keyword, type, creator and date filters.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FeedbackRoutes implements Area {
    static final String SELLER = "/yuerduo-seller/sellerApi/";

    @Override
    public void register(Routes routes) {
        routes.put(SELLER + "baseDataApi/getData", req -> Reply.list(types(req.need("type"))));
        routes.put("INFO_FEEDBACK_TYPE", req -> Reply.list(types("InfoFeedbackType")));
        routes.put("WORK_REPORT_TYPE", req -> Reply.list(types("pRFeedbackType")));
        routes.put(SELLER + "noticeFeedBack/saveInformationFeedback", req -> save(req, "info_feedbacks", "InfoFeedbackType"));
        routes.put(SELLER + "patrolRoadFeedBackApi/savePatrolRoadFeedback", req -> save(req, "work_reports", "pRFeedbackType"));
        routes.put("INFO_FEEDBACK_LIST", req -> list(req, "info_feedbacks", true));
        routes.put("INFO_FEEDBACK_MANAGE_LIST", req -> list(req, "info_feedbacks", false));
        routes.put("WORK_REPORT_LIST", req -> list(req, "work_reports", true));
        routes.put("WORK_REPORT_MANAGE_LIST", req -> list(req, "work_reports", false));
    }

    /** The id/value rows of one kind of type list. */
    static List<Map<String, Object>> types(String kind) {
        return Store.where("feedback_types", "kind", kind).stream()
                .map(t -> Map.<String, Object>of("id", Store.text(t.get("id")), "value", t.get("value"))).collect(Collectors.toList());
    }

    /** Stores a posted form: its fields, the type's name, the uploaded photos, the location JSON's point and address. */
    static Reply save(Req req, String table, String kind) {
        Map<String, Object> type = Store.where("feedback_types", "kind", kind).stream()
                .filter(t -> Store.same(t.get("id"), req.need("type"))).findFirst().orElseThrow(() -> new Reply.Fail("类型不存在"));
        Map<String, Object> row = new LinkedHashMap<>(req.params);
        req.need("title");
        row.put("typeId", Store.text(type.get("id")));
        row.put("type", type.get("value"));
        row.put("files", new LinkedHashMap<>(req.files));
        row.put("photoUrlList", req.files.getOrDefault("photo", List.of()).stream()
                .map(f -> Map.of("fileUrl", f)).collect(Collectors.toList()));
        JsonElement loc = req.get("location", "").isEmpty() ? null : JsonParser.parseString(req.get("location"));
        if (loc != null && loc.isJsonObject()) {
            JsonObject o = loc.getAsJsonObject();
            row.put("lat", o.has("lat") ? o.get("lat").getAsDouble() : 0.0);
            row.put("lon", o.has("lon") ? o.get("lon").getAsDouble() : 0.0);
            row.put("locationDetails", o.has("address") ? o.get("address").getAsString() : "");
        }
        row.put("creatorId", req.user().get("memberId"));
        row.put("creator", req.user().get("memberTruename"));
        row.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return Reply.ok(Store.insert(table, row));
    }

    /** Newest first; own rows only for the "my" lists; filterKeyWords (title or content), filterTypeId, filterCreator,
     *  filterStartDate/filterEndDate (epoch ms, against createTime); paged. */
    static Reply list(Req req, String table, boolean mine) throws Exception {
        String words = req.get("filterKeyWords", ""), typeId = req.get("filterTypeId", ""), creator = req.get("filterCreator", "");
        long from = Long.parseLong(req.get("filterStartDate", "0")), to = Long.parseLong(req.get("filterEndDate", "" + Long.MAX_VALUE));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : Store.table(table)) {
            long at = fmt.parse(Store.text(r.get("createTime"))).getTime();
            if (mine && !Store.same(r.get("creatorId"), req.user().get("memberId"))) continue;
            if (!words.isEmpty() && !(Store.text(r.get("title")) + Store.text(r.get("content"))).contains(words)) continue;
            if (!typeId.isEmpty() && !Store.same(r.get("typeId"), typeId)) continue;
            if (!creator.isEmpty() && !Store.text(r.get("creator")).contains(creator)) continue;
            if (at >= from && at <= to) rows.add(r);
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> Store.text(r.get("createTime"))).reversed());
        return req.page(rows);
    }
}
