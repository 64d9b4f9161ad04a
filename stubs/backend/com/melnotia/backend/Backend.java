// Stand-in for the app's own server (not a library), for the start command and the tests.
// HTTP (JDK com.sun.net.httpserver) and the IM WebSocket (Java-WebSocket), both on 127.0.0.1.
// The HTTP port comes from the setting -Dbackend.port (0 or unset: a free port); the IM socket
// takes a free port. Answers are the app's envelope {"code":200,"success":true,"message":"ok",
// "data":...}. Endpoints come from the classes in com.melnotia.backend.endpoints (see Endpoints).
package com.melnotia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Backend {
    private static final String ENDPOINTS_PACKAGE = "com.melnotia.backend.endpoints";
    private static Backend shared;

    public final State state = new State();
    public final Routes routes = new Routes();
    public final ImServer im;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().create();

    private Backend(int port) throws IOException, InterruptedException {
        im = new ImServer(state, 0);
        im.startAndWait();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        for (String name : endpointClasses()) {
            try {
                Object o = Class.forName(name).getDeclaredConstructor().newInstance();
                if (o instanceof Endpoints) {
                    ((Endpoints) o).register(routes, state, im);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load endpoints " + name, e);
            }
        }
        http.start();
    }

    /** Starts a backend on the port (0: a free one). */
    public static Backend start(int port) throws IOException, InterruptedException {
        return new Backend(port);
    }

    /** The backend of this process, started on first use on -Dbackend.port (default: a free port). */
    public static synchronized Backend shared() {
        if (shared == null) {
            try {
                shared = start(Integer.getInteger("backend.port", 0));
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("backend did not start", e);
            }
        }
        return shared;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int imPort() {
        return im.getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + imPort();
    }

    /**
     * The app's remote-config "base" value (a URL set per environment) naming this backend.
     */
    public String remoteConfigBase() {
        JsonObject settings = new JsonObject();
        settings.addProperty("apiUrl", baseUrl());
        settings.addProperty("wsUrl", wsUrl());
        settings.addProperty("h5Url", baseUrl() + "/h5");
        settings.addProperty("officialWebsite", baseUrl() + "/site/");
        JsonObject item = new JsonObject();
        item.add("urlSettings", settings);
        JsonObject base = new JsonObject();
        for (String env : new String[]{"prod", "dev", "prev", "test"}) {
            base.add(env, item.deepCopy());
        }
        return base.toString();
    }

    public void stop() {
        http.stop(0);
        try {
            im.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Routes.Request request = Routes.request(method, path, exchange.getRequestHeaders(),
                    query(exchange.getRequestURI().getRawQuery()), body, state);
            state.logRequest(method + " " + path);
            Routes.RawHandler raw = routes.rawHandler(method, path);
            if (raw != null) {
                try {
                    Routes.Raw answer = raw.handle(request);
                    exchange.getResponseHeaders().set("Content-Type", answer.contentType);
                    answer.headers.forEach(exchange.getResponseHeaders()::set);
                    reply(exchange, 200, answer.bytes);
                } catch (Routes.ApiError e) {
                    reply(exchange, e.code >= 400 && e.code < 600 ? e.code : 400, new byte[0]);
                }
                return;
            }
            Routes.Handler handler = routes.handler(method, path);
            Map<String, Object> envelope = new LinkedHashMap<>();
            int status = 200;
            if (handler == null) {
                status = 404;
                envelope.put("code", 404);
                envelope.put("success", false);
                envelope.put("message", "no such endpoint: " + method + " " + path);
            } else {
                try {
                    Object data = handler.handle(request);
                    envelope.put("code", 200);
                    envelope.put("success", true);
                    envelope.put("message", "ok");
                    envelope.put("data", data);
                } catch (Routes.ApiError e) {
                    envelope.put("code", e.code);
                    envelope.put("success", false);
                    envelope.put("message", e.getMessage());
                    if (e.data != null) {
                        envelope.put("data", e.data);
                    }
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            reply(exchange, status, gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", 500);
            envelope.put("success", false);
            envelope.put("message", String.valueOf(e));
            reply(exchange, 500, gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Names of the top-level classes of the endpoints package on the class path. */
    private static TreeSet<String> endpointClasses() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        String dir = ENDPOINTS_PACKAGE.replace('.', '/');
        Enumeration<URL> urls = Backend.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)).listFiles();
                if (files != null) {
                    for (File f : files) {
                        String n = f.getName();
                        if (n.endsWith(".class") && !n.contains("$")) {
                            names.add(ENDPOINTS_PACKAGE + "." + n.substring(0, n.length() - 6));
                        }
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String n = entries.nextElement().getName();
                        if (n.startsWith(dir + "/") && n.endsWith(".class") && !n.contains("$")
                                && n.indexOf('/', dir.length() + 1) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return names;
    }

    /** For the start command: runs a backend until the process ends. */
    public static void main(String[] args) throws Exception {
        Backend b = shared();
        System.out.println("backend: " + b.baseUrl() + " im: " + b.wsUrl());
        System.out.println("remoteconfig.base=" + b.remoteConfigBase());
        Thread.currentThread().join();
    }
}
