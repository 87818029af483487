// Server stand-in: the route table, /api/<NAME> → handler (NAME), any other path → handler (the path itself).
package server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Routes {
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    final Map<String, Route> map = new HashMap<>();
    final Set<String> open = new HashSet<>();

    /** A route for signed-in callers (session cookie or valid token). */
    public void put(String name, Route route) {
        map.put(name, route);
    }

    /** A route that needs no sign-in. */
    public void open(String name, Route route) {
        map.put(name, route);
        open.add(name);
    }
}
