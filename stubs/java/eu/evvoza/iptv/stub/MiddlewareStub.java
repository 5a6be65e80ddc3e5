package eu.evvoza.iptv.stub;

/*
 * Stand-in for the operator's middleware (and the movie-search and movie-image services), used by the start command and the tests.
 * Every answer is computed from the data file (stubs/middleware.json) and the request.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MiddlewareStub {
    private static final List<String> ACCOUNT_KEYS = List.of("user_name", "customer_id", "client_ip", "status",
            "user_email", "user_mobile", "user_start_date", "user_end_date", "message", "company_icon", "lat", "long",
            "stb_version", "need_update", "customer_message", "stb_bg_image", "tvod_image", "livetv_image", "svod_image");
    private static final List<String> DETAIL_KEYS = List.of("length", "year", "country", "director", "actors",
            "producer", "content_rating");
    private static final Set<String> ENDPOINTS = Set.of("connect_device.php", "categories_channels.php",
            "live_favorites.php", "vod_categories.php", "vod_movies_list.php", "vod_movie_details.php",
            "radio_categories.php", "radios.php", "epg_flat.php");
    private static final Path PLACEHOLDER = Path.of("stubs", "placeholder.png");

    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, Set<String>> favorites = new HashMap<>();

    private MiddlewareStub(JsonObject data, HttpServer server) {
        this.data = data;
        this.server = server;
    }

    public static MiddlewareStub start(int port) throws IOException {
        return start(port, Path.of("stubs", "middleware.json"));
    }

    public static MiddlewareStub start(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MiddlewareStub stub = new MiddlewareStub(data, server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MiddlewareStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Middleware stub listening on " + stub.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Every image the stand-in hands out (img/...) and every movie backdrop (t/p/...) is the one placeholder.
        if (path.startsWith("/img/") || path.startsWith("/t/p/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(PLACEHOLDER));
            return;
        }
        int code = 200;
        JsonElement body;
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonObject account = ENDPOINTS.contains(name) ? authenticate(q) : null;
            if (path.endsWith("/search/movie")) {
                body = search(q);
            } else if (!ENDPOINTS.contains(name)) {
                code = 404;
                body = error("Not found");
            } else if (account == null) {
                code = 401;
                body = error("Invalid username or password");
            } else {
                body = answer(name, q, account, exchange);
            }
        } catch (RuntimeException e) {
            code = 500;
            body = error(String.valueOf(e));
        }
        send(exchange, code, body);
    }

    private JsonElement answer(String name, Map<String, String> q, JsonObject account, HttpExchange exchange) {
        return switch (name) {
            case "connect_device.php" -> connect(account, exchange.getRemoteAddress().getAddress().getHostAddress());
            case "categories_channels.php" -> channels();
            case "live_favorites.php" -> favorites(account, q.getOrDefault("action", ""), q.getOrDefault("channel_id", ""));
            case "vod_categories.php" -> vodCategories();
            case "vod_movies_list.php" -> movies(q.getOrDefault("category_id", ""));
            case "vod_movie_details.php" -> movieDetails(account, q.getOrDefault("movie_id", ""));
            case "radio_categories.php" -> radioCategories();
            case "radios.php" -> radios(q.getOrDefault("category_id", ""));
            default -> epg();
        };
    }

    private JsonObject authenticate(Map<String, String> q) {
        for (JsonObject account : list(data, "accounts")) {
            boolean match = q.containsKey("username")
                    ? str(account, "username").equals(q.get("username"))
                        && md5(str(account, "password")).equalsIgnoreCase(q.getOrDefault("password", ""))
                    : str(account, "mac").equalsIgnoreCase(q.get("mac_address"));
            if (match) {
                return account;
            }
        }
        return null;
    }

    private JsonElement connect(JsonObject account, String clientIp) {
        JsonObject defaults = data.getAsJsonObject("account_defaults");
        JsonObject out = new JsonObject();
        for (String key : ACCOUNT_KEYS) {
            out.addProperty(key, key.equals("client_ip") ? clientIp : str(account.has(key) ? account : defaults, key));
        }
        return response("account", out);
    }

    private JsonElement channels() {
        JsonArray categories = new JsonArray();
        for (JsonObject c : list(data, "tv_categories")) {
            String id = str(c, "id");
            categories.add(obj("id", id, "caption", str(c, "caption"), "icon_url", baseUrl() + "img/category_" + id + ".png"));
        }
        JsonArray channels = new JsonArray();
        String futureDays = String.valueOf((data.get("epg_hours").getAsInt() + 23) / 24);
        int number = 0;
        for (JsonObject c : list(data, "channels")) {
            String id = str(c, "id");
            String live = baseUrl() + "live/" + id + (c.has("timeshift") ? "/timeshift-" + str(c, "timeshift") : "/index") + ".m3u8";
            JsonArray tvCategories = new JsonArray();
            tvCategories.add(obj("tv_category_id", str(c, "category")));
            channels.add(obj("caption", str(c, "caption"), "icon_url", baseUrl() + "img/channel_" + id + ".png",
                    "id", id, "number", String.valueOf(++number),
                    "channel_status", c.has("inactive") && c.get("inactive").getAsBoolean() ? "INACTIVE" : "ACTIVE",
                    "streaming_url", live, "num_past_epg_days", "0", "num_future_epg_days", futureDays,
                    "streaming_iptv_url", baseUrl() + "iptv/" + id + ".ts", "channel_encryption", "0",
                    "tv_categories", tvCategories));
        }
        return obj("response", obj("tv_categories", obj("tv_category", categories), "tv_channel", channels));
    }

    private JsonElement favorites(JsonObject account, String action, String channelId) {
        Set<String> favs = favorites.computeIfAbsent(str(account, "username"), user -> {
            Set<String> initial = new LinkedHashSet<>();
            account.getAsJsonArray("favorites").forEach(e -> initial.add(e.getAsString()));
            return initial;
        });
        boolean known = list(data, "channels").stream().anyMatch(c -> str(c, "id").equals(channelId));
        if (action.equals("add") && known) {
            favs.add(channelId);
        } else if (action.equals("delete")) {
            favs.remove(channelId);
        }
        JsonArray out = new JsonArray();
        favs.forEach(id -> out.add(obj("channel_id", id)));
        return response("favorites", out);
    }

    private JsonElement vodCategories() {
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonObject c : list(data, "vod_categories")) {
            out.add(obj("id", str(c, "id"), "caption", str(c, "caption"), "poster_url", baseUrl() + "img/vod_category_" + ++n + ".jpg"));
        }
        return response("vod_categories", obj("vod_category", out));
    }

    private JsonElement movies(String categoryId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list(data, "vod_categories")) {
            if (str(c, "id").equals(categoryId)) {
                list(c, "movies").forEach(m -> out.add(movie(c, m)));
            }
        }
        return response("movies", out);
    }

    private JsonElement movieDetails(JsonObject account, String movieId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list(data, "vod_categories")) {
            for (JsonObject m : list(c, "movies")) {
                if (str(m, "id").equals(movieId)) {
                    boolean svod = str(c, "id").startsWith("SVOD");
                    JsonObject details = movie(c, m);
                    DETAIL_KEYS.forEach(key -> details.addProperty(key, str(m, key)));
                    details.addProperty("movie_url", baseUrl() + "vod/" + movieId + ".mp4");
                    details.addProperty("trailer_url", baseUrl() + "vod/" + movieId + "_trailer.mp4");
                    details.addProperty("content_rating_image", baseUrl() + "img/rating_" + str(m, "content_rating") + ".png");
                    details.addProperty("ticket_status", svod ? "1" : "0");
                    details.addProperty("date_end", svod ? str(account, "user_end_date") : "");
                    out.add(details);
                }
            }
        }
        return response("movie_info", out);
    }

    private JsonObject movie(JsonObject category, JsonObject m) {
        String id = str(m, "id");
        return obj("id", id, "is_series", str(category, "id").contains("TV Series") ? "1" : "0",
                "caption", str(m, "caption"), "poster_url", baseUrl() + "img/movie_" + id + ".jpg",
                "category", str(category, "id"), "price", str(m, "price"), "genre", str(m, "genre"),
                "description", str(m, "description"));
    }

    private JsonElement radioCategories() {
        JsonArray out = new JsonArray();
        for (JsonObject c : list(data, "radio_categories")) {
            String id = str(c, "id");
            out.add(obj("id", id, "caption", str(c, "caption"), "icon_url", baseUrl() + "img/radio_category_" + id + ".png"));
        }
        return response("radio_categories", obj("radio_category", out));
    }

    private JsonElement radios(String categoryId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list(data, "radio_categories")) {
            if (str(c, "id").equals(categoryId)) {
                for (JsonObject r : list(c, "stations")) {
                    String id = str(r, "id");
                    out.add(obj("id", id, "url", baseUrl() + "radio/" + id + ".mp3", "caption", str(r, "caption"),
                            "description", str(r, "description"), "long_name", str(r, "long_name"),
                            "icon_url", baseUrl() + "img/radio_" + id + ".png"));
                }
            }
        }
        return response("radios", obj("radio", out));
    }

    private JsonElement epg() {
        long now = System.currentTimeMillis() / 1000;
        long from = now - now % 3600;
        long to = from + data.get("epg_hours").getAsLong() * 3600;
        Map<String, String> categoryCaptions = new HashMap<>();
        list(data, "tv_categories").forEach(c -> categoryCaptions.put(str(c, "id"), str(c, "caption")));
        JsonArray out = new JsonArray();
        for (JsonObject c : list(data, "channels")) {
            String id = str(c, "id");
            JsonArray titles = c.getAsJsonArray("titles");
            long length = c.get("minutes").getAsLong() * 60;
            int i = 0;
            for (long start = from; start < to; start += length, i++) {
                String title = titles.get(i % titles.size()).getAsString();
                out.add(obj("progId", String.valueOf(Long.parseLong(id) * 1000 + i), "channelId", id, "title", title,
                        "detail", title + " on " + str(c, "caption"), "category", categoryCaptions.get(str(c, "category")),
                        "start", String.valueOf(start), "end", String.valueOf(start + length)));
            }
        }
        return out;
    }

    private JsonElement search(Map<String, String> q) {
        String title = q.getOrDefault("query", "").trim();
        String year = q.getOrDefault("year", "").trim();
        JsonArray results = new JsonArray();
        for (JsonObject c : list(data, "vod_categories")) {
            for (JsonObject m : list(c, "movies")) {
                if (str(m, "caption").equalsIgnoreCase(title) && (year.isEmpty() || str(m, "year").equals(year))) {
                    results.add(obj("id", Long.parseLong(str(m, "id")), "title", str(m, "caption"),
                            "backdrop_path", str(m, "backdrop_path")));
                }
            }
        }
        return obj("page", 1, "results", results, "total_results", results.size());
    }

    private String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString().replace("{base}", baseUrl()) : "";
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        }
        return out;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement e ? e
                    : v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject response(String key, JsonElement value) {
        return obj("response", obj(key, value));
    }

    private static JsonObject error(String message) {
        return obj("response", obj("error", message));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                out.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
