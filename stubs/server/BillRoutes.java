// Server stand-in: GET_DEFECTS_REPORT stores a posted bill form (its params and uploaded file paths) in the defects table.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.put("GET_DEFECTS_REPORT", req -> {
            Map<String, Object> row = new LinkedHashMap<>(req.params);
            row.put("files", new LinkedHashMap<>(req.files));
            row.put("memberId", req.user().get("memberId"));
            return Reply.ok(Store.insert("defects", row));
        });
    }
}
