// Server stand-in: GET_STOCK_DETAIL (goodsId, goodsManufacureTime, paged) answers a goods batch's stock movements, newest first.
package server;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StockDetailRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.put("GET_STOCK_DETAIL", req -> {
            String goodsId = req.need("goodsId");
            String batch = req.get("goodsManufacureTime", "null");
            List<Map<String, Object>> rows = Store.where("stock_details", "goodsId", goodsId).stream()
                    .filter(r -> batch.equals("null") || Store.same(r.get("goodsManufacureTime"), batch))
                    .sorted(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("logtimeStr"))).reversed())
                    .collect(Collectors.toList());
            return req.page(rows);
        });
    }
}
