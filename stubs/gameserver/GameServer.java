// Stand-in for the game's backend and CDN (a plain local HTTP server for runs and tests); not the real service.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves on 127.0.0.1 at a free port:
 * <ul>
 * <li>path ending in dkmH5/login: needs non-empty userid and token (else 403), answers JSON with
 * clientUrl = url() + "game/index.html", userid, uid, gameid, channelUID and a new sessionId;</li>
 * <li>path ending in dkmH5/charge: needs money, itemId, itemName, itemDesc, serverID, serverName,
 * roleId, roleName, roleLevel (money and itemId non-empty; else 400), answers an order JSON with a
 * new orderNo and the values it was sent;</li>
 * <li>anything else: the file under cdnRoot at the path (leading slashes and query dropped), 404
 * when missing, a directory, or outside cdnRoot.</li>
 * </ul>
 */
public final class GameServer {
    private static final String[] CHARGE_REQUIRED = {
            "money", "itemId", "itemName", "itemDesc", "serverID", "serverName", "roleId", "roleName", "roleLevel"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;
    private final String url;
    private final AtomicLong orderCounter = new AtomicLong();

    private GameServer(File cdnRoot) throws IOException {
        this.root = cdnRoot.getCanonicalFile();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        this.server.setExecutor(executor);
        this.server.createContext("/", this::handle);
        this.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts a server that serves files from cdnRoot; throws UncheckedIOException if it cannot bind. */
    public static GameServer start(File cdnRoot) {
        try {
            GameServer gs = new GameServer(cdnRoot);
            gs.server.start();
            System.out.println("[GameServer] listening at " + gs.url + " root=" + gs.root);
            return gs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/" (ends with '/'). */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.out.println("[GameServer] stopped " + url);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            // The raw target is split by hand: java.net.URI reads "//dkmH5/login" as host "dkmH5".
            String target = ex.getRequestURI().toString();
            if (target.regionMatches(true, 0, "http://", 0, 7)) {
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int hash = target.indexOf('#');
            if (hash >= 0) {
                target = target.substring(0, hash);
            }
            int qm = target.indexOf('?');
            String rawPath = qm < 0 ? target : target.substring(0, qm);
            String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8).replaceFirst("^/+", "");
            Map<String, String> q = parseQuery(qm < 0 ? null : target.substring(qm + 1));
            if (path.equals("dkmH5/login") || path.endsWith("/dkmH5/login")) {
                status = login(ex, q);
            } else if (path.equals("dkmH5/charge") || path.endsWith("/dkmH5/charge")) {
                status = charge(ex, q);
            } else {
                status = file(ex, path);
            }
        } catch (RuntimeException e) {
            status = send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            System.out.println("[GameServer] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    private int login(HttpExchange ex, Map<String, String> q) throws IOException {
        String userid = q.get("userid");
        String token = q.get("token");
        if (isEmpty(userid) || isEmpty(token)) {
            return send(ex, 403, "text/plain; charset=utf-8", "missing userid or token".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("clientUrl", url + "game/index.html");
        body.put("userid", userid);
        body.put("uid", q.getOrDefault("uid", ""));
        body.put("gameid", q.getOrDefault("gameid", ""));
        body.put("channelUID", q.getOrDefault("channelUID", ""));
        body.put("sessionId", UUID.randomUUID().toString());
        return sendJson(ex, body);
    }

    private int charge(HttpExchange ex, Map<String, String> q) throws IOException {
        for (String key : CHARGE_REQUIRED) {
            if (!q.containsKey(key)) {
                return send(ex, 400, "text/plain; charset=utf-8", ("missing " + key).getBytes(StandardCharsets.UTF_8));
            }
        }
        if (isEmpty(q.get("money")) || isEmpty(q.get("itemId"))) {
            return send(ex, 400, "text/plain; charset=utf-8", "empty money or itemId".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("orderNo", System.currentTimeMillis() + String.format(Locale.ROOT, "%06d", orderCounter.incrementAndGet()));
        for (String key : new String[]{"itemId", "itemName", "itemDesc", "money", "serverID", "serverName", "roleId", "roleName"}) {
            body.put(key, q.get(key));
        }
        String level = q.get("roleLevel");
        Object levelValue = level;
        try {
            levelValue = Long.parseLong(level.trim());
        } catch (NumberFormatException ignored) {
            // kept as the string it was sent
        }
        body.put("roleLevel", levelValue);
        body.put("roleVip", q.getOrDefault("roleVip", ""));
        body.put("openid", q.getOrDefault("openid", ""));
        body.put("channelUID", q.getOrDefault("channelUID", ""));
        return sendJson(ex, body);
    }

    private int file(HttpExchange ex, String path) throws IOException {
        File f = new File(root, path).getCanonicalFile();
        String rootPrefix = root.getPath().endsWith(File.separator) ? root.getPath() : root.getPath() + File.separator;
        if (path.isEmpty() || !f.getPath().startsWith(rootPrefix) || !f.isFile()) {
            return send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
        return send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return status;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        return status;
    }

    private static int sendJson(HttpExchange ex, Map<String, Object> body) throws IOException {
        return send(ex, 200, "application/json; charset=utf-8", toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String toJson(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            quote(sb, e.getKey());
            sb.append(':');
            Object v = e.getValue();
            if (v instanceof Number) {
                sb.append(v);
            } else if (v == null) {
                sb.append("null");
            } else {
                quote(sb, v.toString());
            }
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".css")) return "text/css; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }
}
