/*
 * Stand-in for the app's backend API (api/2/...): a small HTTP server on this machine's loopback.
 * It registers users (a username and password per device), logs them in (a bearer token), answers
 * their info and the rewards that the ad network's server-side check (/ssv) has confirmed, keeps
 * feedback and uploaded logs (with the user of their token), tells the caller its IP, serves the channel list of the data file it
 * ships (stubs/data/api_server.json: regions with lines on this machine) and opens and closes
 * sessions on those lines (a GTS line's session also carries its GTS server from that file). The app's base URL points at it with the system property api.base.url.
 * Run alone: java ... speedvpn.server.ApiStandInServer [port].
 */
package speedvpn.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApiStandInServer {
    public static final Path DATA = Paths.get("stubs/data/api_server.json");

    /** A registered user. */
    public static final class User {
        public final int id;
        public final String username;
        public final String password;
        public final String deviceId;
        public final long createdAt = System.currentTimeMillis() / 1000;
        public long adsExpireAt;
        /** The custom data that the app sets on its reward videos, which the ad network's /ssv hands back. */
        public final String adsExtId = UUID.randomUUID().toString();

        User(int id, String username, String password, String deviceId) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.deviceId = deviceId;
        }
    }

    public final JsonObject data;
    public final HttpServer server;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, User> tokens = new ConcurrentHashMap<>();
    /** Open sessions: session id to line id. */
    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** Reward ids that the ad network's server-side check confirmed. */
    public final Map<String, Boolean> rewards = new ConcurrentHashMap<>();
    public final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    /** The uploaded logs and connection infos, as received, each with its user's id. */
    public final List<JsonObject> logs = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    public ApiStandInServer(Path data, int port) throws IOException {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiStandInServer server = new ApiStandInServer(DATA, args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("API stand-in at " + server.url());
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The lines of the data file, each with its region. */
    public JsonArray regions() {
        return data.getAsJsonArray("regions");
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int status = 200;
        try {
            answer = route(exchange);
        } catch (ApiException e) {
            status = e.status;
            answer = new JsonObject();
            answer.addProperty("code", e.status);
            answer.addProperty("status", "error");
            answer.addProperty("error", e.getMessage());
        }
        if (answer == null) {
            status = 404;
            answer = error(404, "not found");
        }
        byte[] body = answer.has("list") ? gson.toJson(answer.get("list")).getBytes(StandardCharsets.UTF_8)
                : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("status", "error");
        o.addProperty("error", message);
        return o;
    }

    private static final class ApiException extends RuntimeException {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private JsonObject route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = "POST".equals(exchange.getRequestMethod()) ? readBody(exchange) : new JsonObject();
        switch (path) {
            case "/api/2/users/register":
                return register(body);
            case "/api/2/users/login":
                return login(body);
            case "/api/2/users/info":
                return info(user(exchange));
            case "/api/2/users/google-reward":
                return googleReward(user(exchange), query);
            case "/ssv":
                return rewardVerified(query);
            case "/api/2/feedback":
                return feedback(user(exchange), body);
            case "/api/2/ip":
                return ip(exchange);
            case "/api/2/channels":
                return channels();
            case "/api/2/channels/connect":
                return connect(user(exchange), Integer.parseInt(query.getOrDefault("line_id", "-1")));
            case "/api/2/channels/disconnect":
                return disconnect(user(exchange), body);
            case "/www.google.com":
            case "/www.facebook.com/favicon.ico":
                // the app's connection test, whose outside hosts the setting connection.test.url
                // points here: they answer
                return ok();
            case "/api/2/log":
            case "/api/2/log/connection-info":
                body.addProperty("path", path);
                body.addProperty("user_id", user(exchange).id);
                logs.add(body);
                return ok();
            default:
                return null;
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A new user for the device (its id and uuid): a generated username and password. */
    private JsonObject register(JsonObject body) {
        String deviceId = text(body, "uuid");
        if (deviceId.isEmpty()) throw new ApiException(422, "uuid is required");
        User user = new User(users.size() + 1, "u" + (users.size() + 1) + "_" + Long.toHexString(random.nextLong()),
                Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()), deviceId);
        users.put(user.username, user);
        JsonObject o = ok();
        o.addProperty("username", user.username);
        o.addProperty("password", user.password);
        return o;
    }

    private JsonObject login(JsonObject body) {
        User user = users.get(text(body, "username"));
        if (user == null || !user.password.equals(text(body, "password"))) {
            throw new ApiException(401, "wrong username or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject tokenJson = new JsonObject();
        tokenJson.addProperty("access_token", token);
        tokenJson.addProperty("exp", (int) (System.currentTimeMillis() / 1000 + 30 * 86400));
        tokenJson.addProperty("token_type", "Bearer");
        JsonObject o = account(user);
        o.add("token", tokenJson);
        return o;
    }

    /** The user of the request's bearer token. */
    private User user(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        User user = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
        if (user == null) throw new ApiException(401, "invalid token");
        return user;
    }

    private JsonObject account(User user) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject o = ok();
        o.addProperty("user_id", user.id);
        o.addProperty("nick", user.username);
        o.addProperty("created_at_time", user.createdAt);
        o.addProperty("ads_free", user.adsExpireAt > now);
        o.addProperty("ads_expire_at_time", user.adsExpireAt);
        o.addProperty("ads_remaining_days", Math.max(0, (user.adsExpireAt - now) / 86400));
        o.addProperty("purchased", false);
        o.addProperty("subscribed", false);
        o.addProperty("expired", true);
        o.addProperty("is_trial", false);
        o.addProperty("is_device_login", true);
        o.addProperty("ads_ext_id", user.adsExtId);
        return o;
    }

    private JsonObject info(User user) {
        return account(user);
    }

    /** The ad network's server-side verification of a watched reward video (its custom data). */
    private JsonObject rewardVerified(Map<String, String> query) {
        String custom = query.getOrDefault("custom_data", "");
        if (custom.isEmpty()) throw new ApiException(422, "custom_data is required");
        rewards.put(custom, Boolean.TRUE);
        return ok();
    }

    /** Rewarded once the ad network confirmed the id: the user's ad-free time grows by the period. */
    private JsonObject googleReward(User user, Map<String, String> query) {
        int seconds = data.get("reward_seconds").getAsInt();
        boolean rewarded = rewards.remove(query.getOrDefault("custom_id", "")) != null;
        if (rewarded) {
            user.adsExpireAt = Math.max(user.adsExpireAt, System.currentTimeMillis() / 1000) + seconds;
        }
        JsonObject result = new JsonObject();
        result.addProperty("rewarded", rewarded);
        result.addProperty("period_count", rewarded ? 1 : 0);
        result.addProperty("service_second", rewarded ? seconds : 0);
        JsonObject o = ok();
        o.add("data", result);
        return o;
    }

    private JsonObject feedback(User user, JsonObject body) {
        if (text(body, "description").trim().isEmpty()) throw new ApiException(422, "description is required");
        body.addProperty("user_id", user.id);
        feedbacks.add(body);
        return ok();
    }

    private JsonObject ip(HttpExchange exchange) {
        JsonObject o = ok();
        o.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        JsonObject country = data.getAsJsonObject("ip_country");
        o.addProperty("country_code", text(country, "country_code"));
        o.addProperty("country_name", text(country, "country_name"));
        return o;
    }

    /** The regions and their lines, without the lines' secrets. */
    private JsonObject channels() {
        JsonArray list = regions().deepCopy();
        for (JsonElement region : list) {
            for (JsonElement line : region.getAsJsonObject().getAsJsonArray("lines")) {
                line.getAsJsonObject().remove("password");
                line.getAsJsonObject().remove("method");
                line.getAsJsonObject().remove("port");
                line.getAsJsonObject().remove("gts");
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private JsonObject proxy(JsonObject line) {
        JsonObject p = new JsonObject();
        p.addProperty("name", text(line, "name"));
        p.addProperty("type", "ss");
        p.addProperty("server", text(line, "iPAddr"));
        p.addProperty("port", line.get("port").getAsInt());
        p.addProperty("cipher", text(line, "method"));
        p.addProperty("password", text(line, "password"));
        p.addProperty("udp", true);
        return p;
    }

    /** A session on the line: its Shadowsocks (and GTS) server and the clash proxies of its region's lines. */
    private JsonObject connect(User user, int lineId) {
        for (JsonElement r : regions()) {
            JsonArray lines = r.getAsJsonObject().getAsJsonArray("lines");
            for (JsonElement l : lines) {
                JsonObject line = l.getAsJsonObject();
                if (line.get("id").getAsInt() != lineId) continue;
                if (!r.getAsJsonObject().get("free").getAsBoolean() && user.adsExpireAt < System.currentTimeMillis() / 1000) {
                    throw new ApiException(403, "this server needs more time: watch a video");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, lineId);
                JsonObject ss = new JsonObject();
                ss.addProperty("server", text(line, "iPAddr"));
                ss.addProperty("port", line.get("port").getAsInt());
                ss.addProperty("password", text(line, "password"));
                ss.addProperty("method", text(line, "method"));
                JsonArray proxies = new JsonArray();
                proxies.add(proxy(line));
                for (JsonElement other : lines) {
                    if (other != l) proxies.add(proxy(other.getAsJsonObject()));
                }
                JsonObject config = new JsonObject();
                config.add("ss", ss);
                config.add("proxies", proxies);
                // a GTS line's GTS server, where the data file gives one, with its proto as protoName
                JsonObject gts = line.getAsJsonArray("categorys").contains(new JsonPrimitive("GTS")) && line.has("gts")
                        ? line.getAsJsonObject("gts").deepCopy() : null;
                if (gts != null) config.add("gts", gts);
                JsonObject o = ok();
                o.addProperty("boostSession", session);
                o.add("config", config);
                o.addProperty("lineID", lineId);
                o.addProperty("lineName", text(line, "name"));
                o.addProperty("protoName", gts != null ? gts.remove("protoName").getAsString() : "ss");
                o.addProperty("supportBT", false);
                o.addProperty("iconUrl", "");
                return o;
            }
        }
        throw new ApiException(404, "no line " + lineId);
    }

    private JsonObject disconnect(User user, JsonObject body) {
        if (sessions.remove(text(body, "boostSession")) == null) throw new ApiException(404, "no such session");
        return ok();
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    public static Map<String, String> query(String raw) {
        Map<String, String> params = new ConcurrentHashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
