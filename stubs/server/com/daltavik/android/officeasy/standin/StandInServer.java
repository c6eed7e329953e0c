/*
 * Stand-in for the app's two backends (ApiService and DankalService), which cannot be had here.
 * A small working replacement on 127.0.0.1: the JDK's HTTP server, Gson, in-memory state seeded from
 * the JSON files beside it. Each area of the API is a class of its own that registers its routes.
 */
package com.daltavik.android.officeasy.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** One route's work: returns what is answered with 200 (a JsonElement, a String taken as JSON, null for no body). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An answer other than 200 with a JSON body. */
    public static class Reply extends RuntimeException {
        public final int code;
        public final JsonElement body;

        public Reply(int code, JsonElement body) {
            super(String.valueOf(body));
            this.code = code;
            this.body = body;
        }

        /** 400 {"Message": ...}, the error the app reads from every call but Token. */
        public static Reply message(String message) {
            JsonObject o = new JsonObject();
            o.addProperty("Message", message);
            return new Reply(400, o);
        }

        public static Reply unauthorized() {
            JsonObject o = new JsonObject();
            o.addProperty("Message", "Authorization has been denied for this request.");
            return new Reply(401, o);
        }
    }

    /** One request: its method, path parameters, query, form or JSON body, and its bearer token. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        public final String contentType;
        public final String token;
        final StandInServer server;

        Call(StandInServer server, HttpExchange ex, byte[] body) {
            this.server = server;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.body = body;
            this.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            this.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        /** A path, query or form parameter; null when absent. */
        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int byDefault) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? byDefault : Integer.parseInt(v);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            String s = text();
            return s.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        }

        /** The signed-in user of this call; a missing or unknown token answers 401. */
        public JsonObject me() {
            JsonObject user = token == null ? null : server.accounts.byToken(token);
            if (user == null) {
                throw Reply.unauthorized();
            }
            return user;
        }

        public String baseUrl() {
            return server.url();
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(String method, String[] path, Map<String, String> params) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return false;
            }
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    found.put(parts[i].substring(1, parts[i].length() - 1), decode(path[i]));
                } else if (!parts[i].equalsIgnoreCase(path[i])) {
                    return false;
                }
            }
            params.putAll(found);
            return true;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final List<Route> routes = new ArrayList<>();
    /** GET api/Wxpay/Payment answers by orderType: each area that has orders to pay puts its handler here. */
    public final Map<String, Handler> payments = new HashMap<>();
    private HttpServer http;
    public final Accounts accounts;

    public StandInServer() {
        accounts = new Accounts(this);
        accounts.register();
        route("GET", "api/Wxpay/Payment", call -> {
            Handler pay = payments.get(String.valueOf(call.param("orderType")));
            if (pay == null) {
                throw Reply.message("未知的订单类型");
            }
            return pay.handle(call);
        });
        Uploads.register(this);
        ProfileApi.register(this);
        TimelineApi.register(this);
        EventsApi.register(this);
        BusinessApi.register(this);
        BookingApi.register(this);
        HomeApi.register(this);
    }

    /** Adds a route; pattern is the path without the leading slash, {name} for a path parameter. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Starts on a free port; started again after stop(), it keeps its port, so the app reaches it again. */
    public StandInServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", http == null ? 0 : http.getAddress().getPort()), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Points the app's settings at this server. */
    public StandInServer pointAppHere() {
        System.setProperty("officeasy.api", url());
        System.setProperty("officeasy.upload", url() + "upload");
        return this;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        int code = 200;
        String answer = "";
        try {
            Call call = new Call(this, ex, body);
            String[] path = call.path.replaceFirst("^/", "").split("/");
            Route route = null;
            for (Route r : routes) {
                if (r.matches(call.method, path, call.params)) {
                    route = r;
                    break;
                }
            }
            if (route == null) {
                throw new Reply(404, JsonParser.parseString("{\"Message\":\"No HTTP resource was found\"}"));
            }
            Object result;
            synchronized (this) {
                result = route.handler.handle(call);
            }
            if (result instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) result);
                return;
            }
            answer = result == null ? "" : result instanceof String ? (String) result : GSON.toJson(result);
        } catch (Reply r) {
            code = r.code;
            answer = GSON.toJson(r.body);
        } catch (Exception e) {
            code = 500;
            JsonObject o = new JsonObject();
            o.addProperty("Message", String.valueOf(e));
            answer = GSON.toJson(o);
        }
        send(ex, code, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Reads a seed file beside these classes (on the test classpath). */
    public static JsonElement seed(String name) {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** The items of list from skip, at most take of them (Skip and Take in either case; no take means all). */
    public static <T> List<T> page(List<T> list, Call call) {
        int skip = call.intParam("Skip", call.intParam("skip", 0));
        int take = call.intParam("Take", call.intParam("take", list.size()));
        return new ArrayList<>(list.subList(Math.min(skip, list.size()), Math.min(skip + take, list.size())));
    }
}
