package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the shop's API server (not the real one): answers the app's paths, whatever the host,
 * from an in-memory state seeded from data.json and the pictures in images/ beside it. Writes change what later
 * reads return.
 * Run: java shopserver.ShopServer PORT [DATA_FILE]
 */
public class ShopServer {

    public static final String DEFAULT_DATA = "stubs/server/data.json";

    static final Gson GSON = new Gson();

    /** The server's state: the seed data, changed by the writes. */
    public final JsonObject data;

    private final Map<String, Route> routes = new HashMap<String, Route>();
    private HttpServer http;

    /** One endpoint: returns the reply body (a String as is, anything else as JSON). */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    public ShopServer(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Poi.register(this);
        Products.register(this);
        Account.register(this);
        Personal.register(this);
        Orders.register(this);
        Home.register(this);
        BuyerOrders.register(this);
        Store.register(this);
        Marketing.register(this);
        Seller.register(this);
        Messages.register(this);
        // The seeded pictures: each file under images/ beside the data file is kept in "files" under its path there,
        // so Seller's GET serves it at that path.
        Path images = Paths.get(dataFile).resolveSibling("images");
        if (Files.isDirectory(images)) {
            try (Stream<Path> files = Files.walk(images)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Orders.object(this, "files").addProperty(images.relativize(file).toString().replace(File.separatorChar, '/'),
                            Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
                }
            }
        }
    }

    /**
     * Registers a route by method and path; paths match without regard to case. A path ending in "/*" takes every
     * path under it that has no route of its own (the longest such prefix wins).
     */
    public void on(String method, String path, Route route) {
        routes.put(method + " " + path.toLowerCase(Locale.ROOT), route);
    }

    /** The route registered for this method and path, so that a test can stand in front of it; null when there is none. */
    public Route route(String method, String path) {
        return routes.get(method + " " + path.toLowerCase(Locale.ROOT));
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        Call call = null;
        try {
            call = new Call(exchange);
            String key = exchange.getRequestMethod() + " " + call.path.toLowerCase(Locale.ROOT);
            Route route = routes.get(key);
            for (int end = key.lastIndexOf('/'); route == null && end > 0; end = key.lastIndexOf('/', end - 1)) {
                route = routes.get(key.substring(0, end + 1) + "*");
            }
            Object reply;
            if (route == null) {
                status = 404;
                reply = fail("no such path: " + call.path);
            } else {
                synchronized (this) {
                    reply = route.handle(call);
                }
                if (reply instanceof Status) {
                    status = ((Status) reply).code;
                    reply = ((Status) reply).body;
                }
            }
            body = (reply instanceof byte[] ? (byte[]) reply
                    : (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            status = 500;
            body = GSON.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        if (call != null) {
            for (Map.Entry<String, String> header : call.replyHeaders.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
        }
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The app's reply envelope, ResultData. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("success", true);
        reply.put("message", "");
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("success", false);
        reply.put("message", message);
        reply.put("data", null);
        return reply;
    }

    /** The 401 a path answers without the bearer token it needs. */
    static Status unauthorized() {
        return new Status(401, fail("请先登录"));
    }

    /** A reply envelope with its message set. */
    static Map<String, Object> message(Map<String, Object> reply, String message) {
        reply.put("message", message);
        return reply;
    }

    /** A reply with an HTTP status other than 200. */
    public static class Status {
        final int code;
        final Object body;

        public Status(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    /** One request: its path, query and form parameters, headers, JSON body and bearer token; and the reply's headers. */
    public static class Call {
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Headers headers;
        public final Map<String, String> replyHeaders = new LinkedHashMap<String, String>();
        public final byte[] body;
        public final String token;
        public JsonElement json;

        Call(HttpExchange exchange) throws IOException {
            // A path that starts with "//" (the OSS SDK's, sent to an address) is kept whole, not read as a host.
            path = (exchange.getRequestURI().getRawAuthority() == null ? "" : "//" + exchange.getRequestURI().getAuthority())
                    + exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                body = bytes.toByteArray();
            }
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.contains("json") && !text.isEmpty()) {
                json = JsonParser.parseString(text);
            } else if (type.contains("x-www-form-urlencoded")) {
                parse(text);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopServer server = new ShopServer(args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("API stand-in listening on http://127.0.0.1:" + server.start(port));
    }
}
