// Server stand-in: one request, with its params (query, form and multipart fields), uploaded files and caller.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Req {
    public final String name;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart field → stored paths ("/files/<name>", served under ServiceHost), one per uploaded file. */
    public final Map<String, List<String>> files = new LinkedHashMap<>();
    Map<String, Object> user;
    String newSession;

    Req(String name) {
        this.name = name;
    }

    /** The signed-in caller's users row (null only in open routes). */
    public Map<String, Object> user() {
        return user;
    }

    public String get(String key) {
        return params.get(key);
    }

    public String get(String key, String orElse) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? orElse : v;
    }

    /** A required param: a missing or empty one answers result 0. */
    public String need(String key) {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) throw new Reply.Fail("缺少参数 " + key);
        return v;
    }

    public int getInt(String key, int orElse) {
        try {
            return Integer.parseInt(get(key, "").trim());
        } catch (NumberFormatException e) {
            return orElse;
        }
    }

    /** The rows of page pageNo (1-based) of pageSize; no pageSize or -1 gives all. Lower-case pageno/pagesize too. */
    public Reply page(List<?> rows) {
        int size = getInt("pageSize", getInt("pagesize", -1));
        int no = Math.max(1, getInt("pageNo", getInt("pageno", 1)));
        if (size < 0) return Reply.list(new ArrayList<>(rows));
        int from = Math.min(rows.size(), (no - 1) * size);
        return Reply.list(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
    }

    /** Starts a session for the user: the reply sets its cookie. */
    public void signIn(Map<String, Object> user) {
        newSession = UUID.randomUUID().toString();
        Main.sessions.put(newSession, user);
        this.user = user;
    }
}
