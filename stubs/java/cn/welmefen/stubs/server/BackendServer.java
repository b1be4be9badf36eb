/*
 * Each request merges the query and the URL-encoded body into one map, with body values replacing
 * query values of the same name. It then dispatches on the last path segment, then on the ct/ac
 * pair, and otherwise serves a file. Login gives user ids counting up from 10001 and returns the
 * same id and guid again for the same channel and channel user id. Orders, role calls and the
 * subscribe and svip checks need a user made by an earlier login. role/level and role/csc need a
 * role already added or logged in. An order needs a product_id and a positive amount with no
 * leading zero, and it is signed with the MD5 hex of "orderId|user_id|amount|product_id". Init
 * sets is_update to 1 whenever the version in update.json differs from app_version. A file request
 * with "Range: bytes=N-" gets status 206 and the bytes from N onward. An N past the end gets 416,
 * and a missing file gets 404.
 */
package cn.welmefen.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the SDK's backend server (user, pay, role, init and log hosts, the partner's
 * subscribe and svip checks, and the file host), which can't be had here. One HTTP server on
 * 127.0.0.1; the JVM's http.proxyHost/http.proxyPort (useAsProxy) send every http call to it,
 * whatever host the URL names. It routes by the ct/ac query and the path, keeps its state in
 * memory, answers {"code","msg","data"} with a non-zero code for bad input, and serves the init
 * notice (notice.json), the update (update.json) and any other file by name from its data folder.
 * On its own: java ... BackendServer PORT DATA_FOLDER
 */
public class BackendServer {
    /** channel|channel user id → {user id, guid} */
    public final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** order id → the order's parameters */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** user id|server id|role id → the role's parameters, with "logins" counted */
    public final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    /** update statistics and the updates that init requests report */
    public final List<Map<String, String>> updates = new CopyOnWriteArrayList<>();
    /** events and launch records */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextUserId = new AtomicInteger(10000);
    private final File dataDir;
    private final HttpServer server;

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("backend stand-in on 127.0.0.1:" + server.port() + ", data " + args[1]);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Sends this JVM's http and https calls to this server (https ones it refuses).
     */
    public BackendServer useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> params = parse(uri.getRawQuery());
        params.putAll(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String route = params.get("ct") + "/" + params.get("ac");
        String file = new File(uri.getPath()).getName();
        try {
            if (file.equals("check_subscribe.php"))
                answer(exchange, subscribe(params));
            else if (file.equals("check_svip.php"))
                answer(exchange, svip(params));
            else if (params.containsKey("ct"))
                answer(exchange, route(route, params));
            else
                sendFile(exchange, new File(dataDir, file));
        } catch (JSONException e) {
            answer(exchange, result(9, "数据文件有误 " + e.getMessage(), null));
        }
    }

    private JSONObject route(String route, Map<String, String> params) throws JSONException, IOException {
        switch (route) {
            case "user/login":
                return login(params);
            case "pay/make_order":
                return makeOrder(params);
            case "role/add":
            case "role/login":
            case "role/level":
                return role(route, params);
            case "role/csc":
                return gmUrl(params);
            case "init/null": // the init address has no ac
                return init(params);
            case "monitor/sdk_update":
                updates.add(params);
                return result(0, "ok", null);
            case "monitor/event":
                events.add(params);
                return result(0, "ok", null);
            default:
                return result(404, "未知接口 " + route, null);
        }
    }

    private JSONObject login(Map<String, String> params) throws JSONException {
        if (isEmpty(params, "channel", "channel_user_id", "token"))
            return result(1, "登录参数错误", null);
        String[] user = users.computeIfAbsent(params.get("channel") + "|" + params.get("channel_user_id"),
                key -> new String[]{String.valueOf(nextUserId.incrementAndGet()), UUID.randomUUID().toString()});
        return result(0, "ok", new JSONObject().put("user_id", user[0]).put("guid", user[1]));
    }

    private JSONObject makeOrder(Map<String, String> params) throws JSONException {
        if (findUser(params.get("user_id")) == null)
            return result(2, "用户不存在，请重新登录", null);
        if (isEmpty(params, "product_id") || !params.getOrDefault("amount", "").matches("[1-9][0-9]*"))
            return result(1, "订单参数错误", null);
        String orderId = "{" + UUID.randomUUID() + "}";
        orders.put(orderId, params);
        return result(0, "ok", new JSONObject().put("order_id", orderId)
                .put("order_sign", md5(orderId + "|" + params.get("user_id") + "|" + params.get("amount") + "|" + params.get("product_id")))
                .put("channel_product_id", params.get("channel") + "." + params.get("product_id")));
    }

    private JSONObject role(String route, Map<String, String> params) throws JSONException {
        if (findUser(params.get("user_id")) == null || isEmpty(params, "server_id", "role_id"))
            return result(1, "角色参数错误", null);
        String key = params.get("user_id") + "|" + params.get("server_id") + "|" + params.get("role_id");
        Map<String, String> role = roles.get(key);
        if (route.equals("role/level")) {
            if (role == null)
                return result(2, "角色不存在", null);
            role.put("role_level", params.get("role_level"));
        } else {
            if (role == null || route.equals("role/add"))
                roles.put(key, role = params);
            if (route.equals("role/login"))
                role.merge("logins", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
        }
        return result(0, "ok", null);
    }

    private JSONObject gmUrl(Map<String, String> params) throws JSONException {
        if (!roles.containsKey(params.get("user_id") + "|" + params.get("server_id") + "|" + params.get("role_id")))
            return result(2, "角色不存在", null);
        return result(0, "ok", new JSONObject().put("url", "http://gm.example/csc?server_id=" + params.get("server_id")
                + "&role_id=" + params.get("role_id") + "&vip_level=" + params.get("vip_level")));
    }

    private JSONObject init(Map<String, String> params) throws JSONException, IOException {
        if (isEmpty(params, "game_id", "app_version"))
            return result(1, "初始化参数错误", null);
        if (params.containsKey("ext_update"))
            updates.add(params);
        JSONObject data = new JSONObject();
        File notice = new File(dataDir, "notice.json");
        if (notice.isFile())
            data.put("init_notice", new JSONObject(new String(Files.readAllBytes(notice.toPath()), StandardCharsets.UTF_8)));
        File updateFile = new File(dataDir, "update.json");
        if (updateFile.isFile()) {
            JSONObject update = new JSONObject(new String(Files.readAllBytes(updateFile.toPath()), StandardCharsets.UTF_8));
            update.put("is_update", update.getString("version").equals(params.get("app_version")) ? 0 : 1);
            data.put("init_update", update);
        }
        return result(0, "ok", data);
    }

    private JSONObject subscribe(Map<String, String> params) throws JSONException {
        if (findGuid(params.get("guid")) == null)
            return result(1, "用户不存在", null);
        return result(0, "ok", new JSONObject().put("status", 0));
    }

    private JSONObject svip(Map<String, String> params) throws JSONException {
        String[] user = findGuid(params.get("guid"));
        if (user == null)
            return result(1, "用户不存在", null);
        return result(0, "ok", new JSONObject().put("user_id", user[0]).put("svip", 0));
    }

    private String[] findUser(String userId) {
        for (String[] user : users.values())
            if (user[0].equals(userId))
                return user;
        return null;
    }

    private String[] findGuid(String guid) {
        for (String[] user : users.values())
            if (user[1].equals(guid))
                return user;
        return null;
    }

    private static boolean isEmpty(Map<String, String> params, String... names) {
        for (String name : names)
            if (params.get(name) == null || params.get(name).isEmpty())
                return true;
        return false;
    }

    private static JSONObject result(int code, String msg, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A file of the data folder, from the byte that a "Range: bytes=N-" asks for.
     */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= bytes.length && from > 0) {
            send(exchange, 416, new byte[0]);
            return;
        }
        send(exchange, range == null ? 200 : 206, Arrays.copyOfRange(bytes, from, bytes.length));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty())
            return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
