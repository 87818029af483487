// Server stand-in: attendance and shift schedules (schedule_staff, schedule_strategies, schedule_changes, sign_records),
// approvers (approvers), company cloud files (store_files), channel-notice readers (channel_notice_reads) and pickup
// codes (lading_codes).
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OfficeRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.put("GET_SIGN_STATE_INFO", req -> {
            Map<String, Object> staff = staff(req);
            String today = LocalDate.now().toString();
            Map<String, Object> day = day(staff, today);
            Map<String, Object> s = new LinkedHashMap<>();
            Map<String, Object> record = Store.where("sign_records", "memberId", staff.get("memberId")).stream()
                    .filter(r -> today.equals(r.get("day"))).findFirst().orElse(Map.of());
            s.putAll(record);
            s.remove("memberId");
            s.remove("day");
            if (!(Boolean) day.get("work")) {
                s.put("dayStateType", 9);
                return Reply.ok(s);
            }
            @SuppressWarnings("unchecked") Map<String, Object> strategy = (Map<String, Object>) day.get("strategy");
            s.putIfAbsent("dayStateType", 1);
            s.put("workingSystem", strategy.get("workingSystem"));
            s.put("workingTime1", strategy.get("workingTime"));
            s.put("closingTime1", strategy.get("closingTime"));
            s.put("workingTime2", strategy.get("workingTime2"));
            s.put("closingTime2", strategy.get("closingTime2"));
            return Reply.ok(s);
        });
        routes.put("GET_MONTH_SCHEDULE", req -> {
            Map<String, Object> staff = staff(req);
            int y = req.getInt("year", 0), m = req.getInt("month", 0);
            if (y < 1 || m < 1 || m > 12) return Reply.fail("日期格式不正确");
            YearMonth month = YearMonth.of(y, m);
            List<Map<String, Object>> days = new ArrayList<>();
            for (int d = 1; d <= month.lengthOfMonth(); d++) days.add(day(staff, month.atDay(d).toString()));
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("monthInfo", days);
            s.put("todayStr", LocalDate.now().toString());
            s.put("hasRecord", true);
            s.put("hasAuthority", Boolean.TRUE.equals(staff.get("hasAuthority")));
            return Reply.ok(s);
        });
        routes.put("GET_ALL_SCHEDULE_STRATEGY", req -> Reply.list(Store.table("schedule_strategies")));
        // Moves one worked day of the caller from oldStrategyId to newStrategyId.
        routes.put("GET_CHANGE_SCHEDULE", req -> {
            Map<String, Object> staff = staff(req);
            if (!Boolean.TRUE.equals(staff.get("hasAuthority"))) return Reply.fail("没有修改排班的权限");
            String dayStr = req.need("day");
            try {
                LocalDate.parse(dayStr);
            } catch (DateTimeParseException e) {
                return Reply.fail("日期格式不正确");
            }
            Map<String, Object> day = day(staff, dayStr);
            if (!(Boolean) day.get("work")) return Reply.fail("该日无排班");
            @SuppressWarnings("unchecked") Map<String, Object> current = (Map<String, Object>) day.get("strategy");
            if (!Store.same(current.get("id"), req.need("oldStrategyId"))) return Reply.fail("排班已变更，请刷新后重试");
            Map<String, Object> strategy = Store.find("schedule_strategies", "id", req.need("newStrategyId"));
            if (strategy == null) return Reply.fail("排班策略不存在");
            Store.table("schedule_changes").removeIf(r -> Store.same(r.get("memberId"), staff.get("memberId")) && dayStr.equals(r.get("day")));
            Map<String, Object> change = new LinkedHashMap<>();
            change.put("memberId", staff.get("memberId"));
            change.put("day", dayStr);
            change.put("strategyId", strategy.get("id"));
            Store.insert("schedule_changes", change);
            return Reply.ok(null);
        });
        routes.put("GET_APPROVER", req -> {
            String power = req.need("passPowerType"), type = req.need("instructionType");
            return Reply.list(Store.table("approvers").stream()
                    .filter(r -> Store.same(r.get("passPower"), power) && Store.same(r.get("instructionType"), type))
                    .collect(Collectors.toList()));
        });
        // Files of the caller's company: queryStr in the title, createTimeStr's day within startTime..endTime; newest first.
        routes.put("STORE_FILE_LIST", req -> {
            String query = req.get("queryStr", "").trim(), start = req.get("startTime", ""), end = req.get("endTime", "");
            return req.page(Store.where("store_files", "storeId", req.user().get("storeId")).stream()
                    .filter(r -> String.valueOf(r.get("noticetitle")).contains(query))
                    .filter(r -> start.isEmpty() || String.valueOf(r.get("createTimeStr")).substring(0, 10).compareTo(start) >= 0)
                    .filter(r -> end.isEmpty() || String.valueOf(r.get("createTimeStr")).substring(0, 10).compareTo(end) <= 0)
                    .sorted(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("createTimeStr"))).reversed())
                    .collect(Collectors.toList()));
        });
        routes.put("STORE_FILE_DETAIL", req -> {
            String id = req.need("id");
            return Store.where("store_files", "storeId", req.user().get("storeId")).stream()
                    .filter(r -> Store.same(r.get("id"), id)).findFirst()
                    .map(Reply::ok).orElse(Reply.fail("文件不存在"));
        });
        routes.put("CHANNEL_NOTICE_READ", req -> Reply.list(Store.where("channel_notice_reads", "noticeId", req.need("id"))));
        routes.put("GET_LADING_CODE_GOODS", req -> Reply.list((List<?>) usableCode(req).get("goodsList")));
        routes.put("USER_LADING_CODE", req -> {
            Map<String, Object> code = usableCode(req);
            code.put("used", true);
            code.put("usedBy", req.user().get("memberId"));
            code.put("useTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            return Reply.ok(null);
        });
    }

    /** The caller's attendance settings; callers without them take no part in attendance. */
    private static Map<String, Object> staff(Req req) {
        Map<String, Object> staff = Store.find("schedule_staff", "memberId", req.user().get("memberId"));
        if (staff == null) throw new Reply.Fail("不参与考勤");
        return staff;
    }

    /** One day of a staff's schedule (daystr yyyy-MM-dd): a changed day's strategy, else the staff's own on workdays. */
    private static Map<String, Object> day(Map<String, Object> staff, String dayStr) {
        Map<String, Object> change = Store.where("schedule_changes", "memberId", staff.get("memberId")).stream()
                .filter(r -> dayStr.equals(r.get("day"))).findFirst().orElse(null);
        boolean work = change != null || !((List<?>) staff.getOrDefault("restDays", List.of()))
                .stream().anyMatch(d -> Store.same(d, LocalDate.parse(dayStr).getDayOfWeek().getValue()));
        Map<String, Object> day = new LinkedHashMap<>();
        day.put("daystr", dayStr);
        day.put("work", work);
        if (work) day.put("strategy", Store.find("schedule_strategies", "id", change != null ? change.get("strategyId") : staff.get("strategyId")));
        return day;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> usableCode(Req req) {
        Map<String, Object> code = Store.find("lading_codes", "extractCode", req.need("extractCode").trim().toUpperCase());
        if (code == null) throw new Reply.Fail("提货码不存在");
        if (Boolean.TRUE.equals(code.get("used"))) throw new Reply.Fail("提货码已使用");
        return code;
    }
}
