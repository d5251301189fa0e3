/*
 * Stand-in for the ad service's test-suite server (/ts/init, /ts/report, /adi/init, /adi/rule): a
 * small HTTP server on this machine's loopback that answers from the data file it ships,
 * stubs/data/adts_server.json, per app key. Point the test suite at it with
 * TestSuiteManager.serverUrl = server.url().
 */
package com.mitavio.testsuite.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TsStandInServer {
    public static final Path DATA = Paths.get("stubs/data/adts_server.json");

    public final JSONObject apps;
    public final HttpServer server;
    /** The reports uploaded to /ts/report, as received. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public TsStandInServer(Path data) throws Exception {
        apps = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getJSONObject("apps");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TsStandInServer start() throws Exception {
        return new TsStandInServer(DATA);
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/ts/report")) {
                JSONObject report = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                if (!apps.has(report.optString("k")) || report.optString("rid").isEmpty()) {
                    send(exchange, 400, "{\"msg\":\"unknown app key or no report id\"}");
                    return;
                }
                reports.add(report);
                send(exchange, 200, "{\"code\":0}");
                return;
            }
            JSONObject app = apps.optJSONObject(params.getOrDefault("k", ""));
            if (!"GET".equals(exchange.getRequestMethod()) || app == null) {
                send(exchange, 400, "{\"msg\":\"unknown app key\"}");
                return;
            }
            Object answer = null;
            if (path.equals("/ts/init")) {
                answer = app.opt("init");
            } else if (path.equals("/adi/init")) {
                answer = app.opt("inspector");
            } else if (path.equals("/adi/rule")) {
                answer = app.getJSONObject("rules").opt(params.getOrDefault("ruleId", ""));
            }
            if (answer == null) {
                send(exchange, 404, "{\"msg\":\"not found\"}");
            } else {
                send(exchange, 200, answer.toString());
            }
        } catch (Exception e) {
            send(exchange, 400, "{\"msg\":\"bad request\"}");
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
