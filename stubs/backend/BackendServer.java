/*
 * Stand-in for the app's own backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the requests the app's repositories make. Each area of the app registers its paths in its
 * own *Api class beside this file; their plain data files are backend/*.json beside them.
 * Every answer is {"errorCode": 0 | code, "message": "...", "data": ...}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** What a path answers: the data of a success, or an {@link ApiError}, or a {@link Raw} page. */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** An answer with errorCode != 0. */
    public static final class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-JSON answer, such as a web page. */
    public static final class Raw {
        final String contentType;
        final String body;

        public Raw(String contentType, String body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request: its method, path, query and body parameters (JSON or form) and headers. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, Object> params = new HashMap<>();
        private final Map<String, String> headers = new HashMap<>();

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            Object v = params.get(name);
            if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
                return String.valueOf(((Double) v).longValue());
            }
            return v == null ? null : String.valueOf(v);
        }

        /** Header names are lower case. */
        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final Gson GSON = new Gson();
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private BackendServer() {
    }

    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** The plain data file backend/NAME.json, read anew on each call. */
    public static JsonObject data(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("backend data " + name + " missing", e);
        }
    }

    /** Starts the server on 127.0.0.1:port once; a port already served (an earlier start) is kept. */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        MainApi.register();
        WeatherApi.register();
        PushApi.register();
        WalkApi.register();
        AdApi.register();
        LoginApi.register();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", BackendServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Call call = new Call(exchange.getRequestMethod(), path);
        exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        String body = readAll(exchange.getRequestBody());
        if (!body.isEmpty()) {
            if (body.trim().startsWith("{")) {
                Map<String, Object> json = GSON.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
                call.params.putAll(json);
            } else {
                parseForm(body, call.params);
            }
        }
        Map<String, Object> answer = new HashMap<>();
        Handler handler = ROUTES.get(path);
        String contentType = "application/json; charset=utf-8";
        String text;
        if (handler == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            Object data = handler.handle(call);
            if (data instanceof Raw) {
                contentType = ((Raw) data).contentType;
                text = ((Raw) data).body;
            } else {
                answer.put("errorCode", 0);
                answer.put("message", "ok");
                answer.put("data", data);
                text = GSON.toJson(answer);
            }
        } catch (ApiError e) {
            answer.put("errorCode", e.code);
            answer.put("message", e.getMessage());
            text = GSON.toJson(answer);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, Object> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
