// Server stand-in: sales/stock collection (customers, goods, sales_reports) and store completion (plete_channels,
// channel_types, sms_codes); the collection routes also serve the later collection screens.
package server;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

public class StoreRoutes implements Area {
    private static final Random RANDOM = new Random();

    @Override
    public void register(Routes routes) {
        routes.put("GET_SALE_REPORT_CUSTOMERS", req -> req.page(Store.table("customers")));
        routes.put("GET_INVENTORY_CUSTOMERS", req -> req.page(Store.table("customers")));
        routes.put("QUERY_CHANNEL_ALL", req -> req.page(Store.table("customers")));
        // The goods to report for a customer, each with the figures already reported for it there.
        routes.put("INVENTORY_OR_SALES_Goods", req -> {
            String channelId = req.need("channelId");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : Store.table("goods")) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("goodsId", Store.text(g.get("goodsId")));
                s.put("goodsName", g.get("goodsName"));
                s.put("goodsType", Store.text(g.getOrDefault("goodsType", "1")));
                s.put("strategy", Store.text(g.getOrDefault("reportStrategy", "1")));
                s.put("type", Store.text(g.getOrDefault("reportType", "1")));
                s.put("baseUnit", g.get("baseUnit"));
                s.put("packageUnit", g.getOrDefault("packingUnit", g.get("unit")));
                List<Object> sales = new ArrayList<>(), stock = new ArrayList<>();
                for (Map<String, Object> r : Store.where("sales_reports", "channelId", channelId))
                    if (Store.same(r.get("goodsId"), g.get("goodsId")) && Store.same(r.get("goodsType"), s.get("goodsType"))) {
                        sales.addAll((List<?>) r.get("salesReportList"));
                        stock.addAll((List<?>) r.get("stockReportList"));
                    }
                s.put("salesReportList", sales);
                s.put("stockReportList", stock);
                // the stock reported so far, in packs and loose units (the stock-take list shows them)
                s.put("packageUnitNums", String.valueOf((int) stock.stream().mapToDouble(o -> DeliveryRoutes.num(((Map<?, ?>) o).get("packageNum"))).sum()));
                s.put("baseUnitNums", String.valueOf((int) stock.stream().mapToDouble(o -> DeliveryRoutes.num(((Map<?, ?>) o).get("baseNum"))).sum()));
                rows.add(s);
            }
            return req.page(rows);
        });
        // Stores one row per reported goods; each goods keeps its own type (quantity or amount).
        routes.put("REPORT_SALES", req -> {
            List<Map<String, Object>> goods = Store.GSON.fromJson(req.need("reportGoodsList"),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
            if (goods == null || goods.isEmpty()) return Reply.fail("没有上报的商品");
            String channelId = req.need("channelId");
            for (Map<String, Object> g : goods) {
                List<?> sales = (List<?>) g.getOrDefault("salesReportList", List.of()), stock = (List<?>) g.getOrDefault("stockReportList", List.of());
                if (sales.isEmpty() && stock.isEmpty()) continue;
                // an entry sent again for the goods and a report date replaces the one stored before
                for (Map<String, Object> r : Store.where("sales_reports", "channelId", channelId))
                    if (Store.same(r.get("goodsId"), g.get("goodsId")) && Store.same(r.get("goodsType"), g.get("goodsType")))
                        for (String k : List.of("salesReportList", "stockReportList")) {
                            List<?> sent = k.startsWith("sales") ? sales : stock;
                            r.put(k, ((List<?>) r.get(k)).stream().filter(o -> sent.stream().noneMatch(n -> Store.same(reportDate(n), reportDate(o)))).collect(Collectors.toList()));
                        }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("channelId", channelId);
                row.put("customerId", req.get("id", ""));
                row.put("staffId", req.user().get("memberId"));
                row.put("strategyType", req.get("strategyType", req.get("reportType", "")));
                row.put("goodsId", Store.text(g.get("goodsId")));
                row.put("goodsName", g.get("goodsName"));
                row.put("goodsType", Store.text(g.get("goodsType")));
                row.put("type", g.getOrDefault("type", req.get("type", "1")));
                row.put("salesReportList", sales);
                row.put("stockReportList", stock);
                row.put("reportTime", System.currentTimeMillis());
                Store.insert("sales_reports", row);
            }
            return Reply.ok(null);
        });

        // The store form's option lists (id/value rows) for its group, property, system and sales area pickers.
        for (String[] r : new String[][]{{"STORE_GROUP_LIST", "channel_groups"}, {"STORE_ATTR_LIST", "channel_attrs"},
                {"STORE_SYSTEM_LIST", "channel_systems"}, {"STORE_SALES_AREA_LIST", "sales_areas"}})
            routes.put(r[0], req -> Reply.list(Store.table(r[1]).stream()
                    .map(o -> Map.of("id", Store.text(o.get("id")), "value", String.valueOf(o.get("name")))).collect(Collectors.toList())));
        routes.put("GET_COLLECT_TACTICS", req -> Reply.ok(Map.of("collectOwner", 1)));
        // Without a type: channels still to complete; type 1: stores not yet activated.
        routes.put("STORE_PLETE_URl", req -> req.page(Store.table("plete_channels").stream()
                .filter(c -> !Store.same(c.get("repeat"), 1))
                .filter(c -> "1".equals(req.get("type")) ? !Store.same(c.get("activation"), 1) : Store.same(c.get("isPerfect"), 1))
                .collect(Collectors.toList())));
        routes.put("STORE_TYPE_URL", req -> Reply.list(Store.table("channel_types").stream()
                .filter(t -> Store.same(t.get("style"), req.get("style", "1"))).collect(Collectors.toList())));
        // Sends a 5-digit code to the owner's mobile (kept in sms_codes); a mobile another store owns is PHONE_EXIST.
        routes.put("SEND_CODE_STORE", req -> {
            String mobile = req.need("mobile");
            if (!mobile.matches("1\\d{10}")) return Reply.fail("手机号码不合法");
            boolean taken = Store.where("plete_channels", "storeOwnerPhone", mobile).stream()
                    .anyMatch(c -> Store.same(c.get("activation"), 1) && !Store.same(c.get("channelId"), req.get("channelId")));
            if (taken) return Reply.fail("PHONE_EXIST");
            Map<String, Object> sms = new LinkedHashMap<>();
            sms.put("codeKay", UUID.randomUUID().toString());
            sms.put("mobile", mobile);
            sms.put("code", String.format("%05d", RANDOM.nextInt(100000)));
            sms.put("verified", false);
            Store.insert("sms_codes", sms);
            return Reply.ok(Map.of("codeKay", sms.get("codeKay")));
        });
        routes.put("CHECK_CODE_PHONE", req -> {
            Map<String, Object> sms = Store.find("sms_codes", "codeKay", req.need("codeKay"));
            if (sms == null || !Store.same(sms.get("mobile"), req.need("mobile"))) return Reply.fail("请重新获取验证码");
            if (!Store.same(sms.get("code"), req.need("mobileCode"))) return Reply.fail("验证码输入错误");
            sms.put("verified", true);
            return Reply.ok(null);
        });
        routes.put("REMARK_REPEACT_STORE", req -> {
            Map<String, Object> c = channel(req.need("channelId"));
            c.put("repeat", 1);
            c.put("isPerfect", 0);
            return Reply.ok(null).with("msg", "已标注为重复门店");
        });
        // The completed store form: required fields, and for a store to activate a verified owner mobile.
        routes.put("STORE_ACQUISITION_URL", req -> {
            for (String k : List.of("fullCompanyName", "companyName", "contactsName", "typeId", "address"))
                if (req.get(k, "").isBlank()) return Reply.fail("信息不完整：" + k);
            Map<String, Object> c = req.get("channelId", "").isBlank() ? Store.insert("plete_channels", new LinkedHashMap<>()) : channel(req.get("channelId"));
            String owner = req.get("storeOwnerPhone", "");
            if (!owner.isBlank() && !Store.same(c.get("activation"), 1)) {
                boolean verified = Store.where("sms_codes", "mobile", owner).stream().anyMatch(s -> Boolean.TRUE.equals(s.get("verified")));
                if (!verified) return Reply.fail("店主手机号未验证");
                c.put("activation", 1);
            }
            for (String k : List.of("fullCompanyName", "companyName", "storeOwner", "storeOwnerPhone", "contactsName", "contactsPhone",
                    "localNumber", "address", "bak", "groupId", "attributions", "typeId", "systemId", "province", "city", "district",
                    "lat", "lon", "salesAreaId", "style", "businessLicenseNumber"))
                if (req.get(k) != null) c.put(k, req.get(k));
            if (req.files.containsKey("img")) c.put("img", req.files.get("img"));
            c.put("isPerfect", 0);
            c.put("staffId", req.user().get("memberId"));
            return Reply.ok(null);
        });
    }

    private static String reportDate(Object entry) {
        return String.valueOf(((Map<?, ?>) entry).get("reportDate"));
    }

    private static Map<String, Object> channel(String channelId) {
        Map<String, Object> c = Store.find("plete_channels", "channelId", channelId);
        if (c == null) throw new Reply.Fail("没有该渠道");
        return c;
    }
}
