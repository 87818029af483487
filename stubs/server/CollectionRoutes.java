// Server stand-in: data collection, the last stock collected per goods at a customer (from sales_reports).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.put("LAST_REPORT_SALES_STOCK_HISTORY", req -> {
            String channelId = req.need("channelId");
            Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
            for (Map<String, Object> r : Store.where("sales_reports", "channelId", channelId)) {
                List<?> stock = (List<?>) r.get("stockReportList");
                if (stock == null || stock.isEmpty()) continue;
                String key = Store.text(r.get("goodsId")) + "/" + Store.text(r.get("goodsType"));
                Map<String, Object> old = latest.get(key);
                if (old == null || time(r) >= time(old)) latest.put(key, r);
            }
            if (latest.isEmpty()) return Reply.ok(null);
            List<Map<String, Object>> goods = new ArrayList<>();
            long last = 0;
            for (Map<String, Object> r : latest.values()) {
                int pack = 0, base = 0;
                for (Object o : (List<?>) r.get("stockReportList")) {
                    Map<?, ?> s = (Map<?, ?>) o;
                    pack += num(s.get("packageNum"));
                    base += num(s.get("baseNum"));
                }
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("itemId", num(r.get("goodsId")));
                g.put("itemName", r.get("goodsName"));
                g.put("packUnitNum", pack);
                g.put("baseUnitNum", base);
                goods.add(g);
                last = Math.max(last, time(r));
            }
            Map<String, Object> history = new LinkedHashMap<>();
            history.put("channelId", channelId);
            history.put("reportTime", String.valueOf(last));
            history.put("goodsList", goods);
            return Reply.ok(history);
        });
    }

    private static long time(Map<String, Object> r) {
        Object t = r.get("reportTime");
        return t instanceof Number ? ((Number) t).longValue() : 0;
    }

    private static int num(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        try { return v == null ? 0 : (int) Double.parseDouble(v.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }
}
