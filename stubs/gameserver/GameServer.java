// Stand-in for the game's server and resource CDN (a plain local HTTP server for runs and tests);
// not the real service.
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves on 127.0.0.1 at a free port:
 * <ul>
 * <li>a path ending in dkmH5/login: needs userid and token (else 403), answers JSON with
 * clientUrl = url() + "game/index.html" and a new sessionId;</li>
 * <li>a path ending in dkmH5/charge: needs the order's fields (else 400), answers an order JSON
 * with a new orderNo and the values it was sent;</li>
 * <li>anything else: the file under the CDN folder at that path, 404 when there is none.</li>
 * </ul>
 */
public final class GameServer {
    private static final String[] ORDER_FIELDS = {
            "itemId", "itemName", "itemDesc", "money", "serverID", "serverName", "roleId", "roleName", "roleLevel"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final File root;
    private final String url;
    private final AtomicLong orders = new AtomicLong();

    private GameServer(File cdnRoot) throws IOException {
        root = cdnRoot.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static GameServer start(File cdnRoot) {
        try {
            GameServer gameServer = new GameServer(cdnRoot);
            gameServer.server.start();
            return gameServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The raw target is split by hand: the app asks for "//dkmH5/login", which a URI reads as
        // a host.
        String target = exchange.getRequestURI().toString();
        int query = target.indexOf('?');
        String path = URLDecoder.decode(query < 0 ? target : target.substring(0, query), StandardCharsets.UTF_8)
                .replaceFirst("^/+", "");
        Map<String, String> params = parseQuery(query < 0 ? "" : target.substring(query + 1));
        int status;
        try {
            if (path.endsWith("dkmH5/login")) {
                status = login(exchange, params);
            } else if (path.endsWith("dkmH5/charge")) {
                status = charge(exchange, params);
            } else {
                status = file(exchange, path);
            }
        } catch (JSONException e) {
            status = send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[GameServer] GET " + target + " -> " + status);
        exchange.close();
    }

    private int login(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        if (isEmpty(params.get("userid")) || isEmpty(params.get("token"))) {
            return send(exchange, 403, "missing userid or token".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject body = new JSONObject()
                .put("clientUrl", url + "game/index.html")
                .put("userid", params.get("userid"))
                .put("uid", params.get("uid"))
                .put("sessionId", UUID.randomUUID().toString());
        return send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private int charge(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        JSONObject order = new JSONObject().put("orderNo", System.currentTimeMillis() + "" + orders.incrementAndGet());
        for (String field : ORDER_FIELDS) {
            if (isEmpty(params.get(field))) {
                return send(exchange, 400, ("missing " + field).getBytes(StandardCharsets.UTF_8));
            }
            order.put(field, params.get(field));
        }
        return send(exchange, 200, order.toString().getBytes(StandardCharsets.UTF_8));
    }

    private int file(HttpExchange exchange, String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            return send(exchange, 404, ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
        return send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static int send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
