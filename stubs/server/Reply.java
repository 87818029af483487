// Server stand-in: the reply envelope {"result":1|0,"success":…,"msg":…,"errorCode":…,"data":…,"dataList":[…]}.
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Reply {
    final Map<String, Object> body = new LinkedHashMap<>();
    String html;

    private Reply(int result, String msg, int errorCode) {
        body.put("result", result);
        body.put("success", result == 1);
        body.put("msg", msg);
        body.put("errorCode", errorCode);
        body.put("dataList", List.of());
    }

    public static Reply ok(Object data) {
        return new Reply(1, "ok", 0).with("data", data);
    }

    public static Reply list(List<?> rows) {
        return new Reply(1, "ok", 0).with("dataList", rows);
    }

    public static Reply fail(String msg) {
        return fail(msg, 1);
    }

    public static Reply fail(String msg, int errorCode) {
        return new Reply(0, msg, errorCode);
    }

    /** A page for a WebView (report pages) instead of the envelope. */
    public static Reply html(String page) {
        Reply r = ok(null);
        r.html = page;
        return r;
    }

    /** Sets one more envelope field, e.g. a list reply that also carries data. */
    public Reply with(String key, Object value) {
        body.put(key, value);
        return this;
    }

    /** Thrown anywhere in a route to answer result 0 with msg. */
    public static class Fail extends RuntimeException {
        final int errorCode;

        public Fail(String msg) {
            this(msg, 1);
        }

        public Fail(String msg, int errorCode) {
            super(msg);
            this.errorCode = errorCode;
        }
    }
}
