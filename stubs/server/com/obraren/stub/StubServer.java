package com.obraren.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's servers, which can't be had here: one small HTTP server on this machine
 * (loopback, port {@link #PORT}, the port that the app's base-URL settings name) that does the real
 * work from its own in-memory state and the data files in stubs/data. Each area registers its paths:
 * {@link AppApi} (the call-show app), {@link ThemeApi} (its feed), {@link ContentApi} (the content sdk),
 * {@link SdkApi} (the ad sdk: lock screen config, idiom quiz).
 */
public final class StubServer {
    public static final int PORT = 18080;

    /** Handles one request; returns what is sent back: a byte[] as it is, anything else as JSON. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a route to answer with an HTTP error status. */
    public static class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class Request {
        public final String path;
        private final Headers headers;
        public final String body;

        Request(HttpExchange exchange, String body) {
            this.path = exchange.getRequestURI().getPath();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }

        /** A header (its name in any case), URL-decoded; null when it is not sent. */
        public String header(String name) {
            String value = headers.getFirst(name);
            return value == null ? null : decode(value);
        }

        /** The body as a JSON object (empty when there is none). */
        public JSONObject json() {
            JSONObject object = body == null || body.trim().isEmpty() ? null : JSON.parseObject(body);
            return object == null ? new JSONObject() : object;
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IOException e) {
                return s;
            }
        }
    }

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every request path, in order: what the server has been asked. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final AppApi app = new AppApi();
    public final ContentApi content = new ContentApi();
    public final SdkApi sdk = new SdkApi();
    public final ThemeApi theme = new ThemeApi();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        app.register(this);
        content.register(this);
        sdk.register(this);
        theme.register(this);
    }

    /** Starts the server on {@link #PORT}, or returns the one already running in this JVM. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(PORT);
            running.http.start();
        }
        return running;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public int count(String path) {
        int n = 0;
        for (String p : requests) {
            if (p.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /** A file of stubs/data (the working directory is the project's root under Maven). */
    public static File dataFile(String name) {
        File file = new File("stubs/data", name);
        return file.exists() ? file : new File("../stubs/data", name);
    }

    /** The text of a file of stubs/data. */
    public static String read(String name) {
        try {
            return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    /** A reply that went through: {"code":0,"msg":"ok","data":...}. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", "ok");
        reply.put("data", data);
        return reply;
    }

    /** A reply that refuses: code 1 and why. */
    static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 1);
        reply.put("msg", msg);
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request request = new Request(exchange, read(exchange.getRequestBody()));
            requests.add(request.path);
            Route route = routes.get(request.path);
            if (route == null) {
                throw new Fail(404, "no such path: " + request.path);
            }
            Object result = route.handle(request);
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "application/octet-stream";
            } else {
                out = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail e) {
            status = e.status;
            out = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
