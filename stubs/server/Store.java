// Server stand-in: the data store. Each stubs/server/data/<table>.json (an array of objects) is copied into memory at
// start; writes stay in memory and show in later reads.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class Store {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    static synchronized void load(Path dir) throws IOException {
        tables.clear();
        if (!Files.isDirectory(dir)) return;
        try (var files = Files.list(dir)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                String name = f.getFileName().toString().replaceFirst("\\.json$", "");
                List<Map<String, Object>> rows = GSON.fromJson(Files.readString(f, StandardCharsets.UTF_8),
                        new TypeToken<List<Map<String, Object>>>() { }.getType());
                tables.put(name, rows == null ? new ArrayList<>() : new ArrayList<>(rows));
            }
        }
    }

    /** The live rows of a table (an empty table if it has no seed file). */
    public static synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose field equals value (numbers and strings compare by their text: 3, 3.0 and "3" match). */
    public static List<Map<String, Object>> where(String table, String field, Object value) {
        return table(table).stream().filter(r -> same(r.get(field), value)).collect(Collectors.toList());
    }

    public static Map<String, Object> find(String table, String field, Object value) {
        return where(table, field, value).stream().findFirst().orElse(null);
    }

    /** Adds a row; gives it the next numeric id if it has none. */
    public static synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        if (row.get("id") == null)
            row.put("id", table(table).stream().mapToLong(r -> r.get("id") instanceof Number n ? n.longValue() : 0).max().orElse(0) + 1);
        table(table).add(row);
        return row;
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && text(a).equals(text(b));
    }

    static String text(Object o) {
        if (o instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())) return String.valueOf(n.longValue());
        return String.valueOf(o);
    }
}
