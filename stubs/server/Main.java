// Server stand-in: replaces the app's server. Serves /api/<NAME> (the URLConstant names; any other path is routed by
// the whole path, e.g. the bill forms' /yuerduo-seller/… postUrl) with the JSON envelope and
// /files/<name> (uploads); run alone with `java -cp … server.Main <port>`, or start(port)/stop() from tests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Main {
    static final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private static final String COOKIE = "YSESSION";
    private static HttpServer server;
    private static Routes routes;
    private static Path uploads;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server stand-in on port " + port);
    }

    /** Starts (or restarts, with fresh seed data) on port (0 = any free one); returns the port. */
    public static synchronized int start(int port) throws Exception {
        stop();
        Store.load(Path.of(System.getProperty("yuerduo.server.data", "stubs/server/data")));
        sessions.clear();
        routes = new Routes();
        for (Area area : areas()) area.register(routes);
        uploads = Files.createTempDirectory("yuerduo-uploads");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Main::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            String name = path.startsWith("/api/") ? path.substring(5) : routes.map.containsKey(path) ? path : "";
            Reply reply;
            try {
                reply = dispatch(ex, name);
            } catch (Reply.Fail f) {
                reply = Reply.fail(f.getMessage(), f.errorCode);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.fail("服务器错误: " + e, 500);
            }
            boolean page = reply.html != null;
            byte[] out = (page ? reply.html : Store.GSON.toJson(reply.body)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
            ex.sendResponseHeaders(routes.map.containsKey(name) ? 200 : 404, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private static Reply dispatch(HttpExchange ex, String name) throws Exception {
        Req req = new Req(name);
        parseForm(ex.getRequestURI().getRawQuery(), req);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) parseMultipart(body, boundary.group(1), req);
        else parseForm(new String(body, StandardCharsets.UTF_8), req);
        req.user = sessions.get(cookie(ex));
        String token = req.get("token");
        if (token != null && !token.isEmpty()) {
            Map<String, Object> user = Token.user(token);
            if (user == null) return Reply.fail("token无效", 3);
            if (req.user == null) req.user = user;
        }
        Routes.Route route = routes.map.get(name);
        if (route == null) return Reply.fail("未知接口 " + name, 404);
        if (req.user == null && !routes.open.contains(name)) return Reply.fail("请先登录", 2);
        Reply reply = route.handle(req);
        if (req.newSession != null)
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + req.newSession + "; Path=/; HttpOnly");
        return reply;
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
            }
        return "";
    }

    private static void parseForm(String text, Req req) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            req.params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** multipart/form-data: fields go to params, files are kept under the uploads folder and listed in req.files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headEnd + 4);
            if (headEnd < 0 || end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            String field = attribute(head, "name"), fileName = attribute(head, "filename");
            if (fileName == null) {
                req.params.put(field, new String(content, StandardCharsets.UTF_8));
            } else {
                String ext = fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')) : "";
                String stored = UUID.randomUUID() + ext;
                Files.write(uploads.resolve(stored), content);
                req.files.computeIfAbsent(field, k -> new ArrayList<>()).add("/files/" + stored);
            }
            pos = end + 2;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** An upload, or else a seed file from data/files/. */
    private static void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = uploads.resolve(name).normalize();
        if (!Files.isRegularFile(file))
            file = Path.of(System.getProperty("yuerduo.server.data", "stubs/server/data"), "files").resolve(name).normalize();
        if (name.contains("..") || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = Files.probeContentType(file);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, Files.size(file));
        Files.copy(file, ex.getResponseBody());
    }

    /** The Area classes of package server (files named *Routes), found next to this class. */
    private static List<Area> areas() throws Exception {
        URL self = Main.class.getResource("Main.class");
        List<String> names;
        if (self.getProtocol().equals("jar")) {
            try (var entries = ((JarURLConnection) self.openConnection()).getJarFile().stream()) {
                names = entries.map(e -> e.getName()).filter(n -> n.matches("server/[^/$]+\\.class")).map(n -> n.substring(7)).toList();
            }
        } else {
            try (Stream<Path> files = Files.list(Path.of(self.toURI()).getParent())) {
                names = files.map(p -> p.getFileName().toString()).toList();
            }
        }
        List<Area> areas = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith("Routes.class")) continue;
            Class<?> c = Class.forName("server." + n.substring(0, n.length() - 6), true, Main.class.getClassLoader());
            if (Area.class.isAssignableFrom(c)) areas.add((Area) c.getDeclaredConstructor().newInstance());
        }
        return areas;
    }
}
