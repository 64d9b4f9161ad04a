// Stand-in for the app's own server (not a library): the route table of the backend stand-in.
// Each part registers the endpoints its jobs call from its own class in
// com.melnotia.backend.endpoints (see Endpoints).
package com.melnotia.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Routes {

    /** Answers one request; the returned object becomes the envelope's "data". */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** Answers one request with raw bytes (files), no envelope. */
    public interface RawHandler {
        Raw handle(Request request) throws ApiError;
    }

    public static final class Raw {
        public final String contentType;
        public final byte[] bytes;

        public final Map<String, String> headers = new ConcurrentHashMap<>();

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }

        /** Adds a response header. */
        public Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** An error answer: the envelope carries this code and message, success false. */
    public static final class ApiError extends Exception {
        public final int code;
        /** What the answer's data carries besides the error, or null. */
        public Object data;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What a handler sees of a request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final Map<String, String> query;
        public final byte[] body;
        public final State state;

        Request(String method, String path, Map<String, List<String>> headers, Map<String, String> query,
                byte[] body, State state) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.query = query;
            this.body = body;
            this.state = state;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String query(String name) {
            return query.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body, or JsonNull when there is none. */
        public JsonElement json() {
            String text = bodyText().trim();
            return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        }

        public JsonObject jsonObject() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The app's common parameters: header mm-token, Base64 of a JSON object. */
        public JsonObject publicParams() {
            String token = header("mm-token");
            if (token == null || token.isEmpty()) {
                return new JsonObject();
            }
            try {
                String json = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
                return JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The user whose session token came with the common parameters, or null. */
        public State.User user() {
            JsonObject p = publicParams();
            return p.has("token") && !p.get("token").isJsonNull() ? state.userByToken(p.get("token").getAsString()) : null;
        }

        /** Like user(), but a request without a valid session is answered 401. */
        public State.User requireUser() throws ApiError {
            State.User user = user();
            if (user == null) {
                throw new ApiError(401, "not logged in");
            }
            return user;
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, RawHandler> rawHandlers = new ConcurrentHashMap<>();
    private final Map<String, RawHandler> rawPrefixHandlers = new ConcurrentHashMap<>();

    private static String key(String method, String path) {
        return method.toUpperCase() + " " + (path.startsWith("/") ? path : "/" + path);
    }

    public void get(String path, Handler handler) {
        handlers.put(key("GET", path), handler);
    }

    public void post(String path, Handler handler) {
        handlers.put(key("POST", path), handler);
    }

    public void raw(String method, String path, RawHandler handler) {
        rawHandlers.put(key(method, path), handler);
    }

    /** Answers every path that starts with the prefix (an exact route of the same path wins). */
    public void rawPrefix(String method, String prefix, RawHandler handler) {
        rawPrefixHandlers.put(key(method, prefix), handler);
    }

    Handler handler(String method, String path) {
        return handlers.get(key(method, path));
    }

    RawHandler rawHandler(String method, String path) {
        RawHandler handler = rawHandlers.get(key(method, path));
        if (handler == null) {
            String key = key(method, path);
            for (Map.Entry<String, RawHandler> e : rawPrefixHandlers.entrySet()) {
                if (key.startsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return handler;
    }

    static Request request(String method, String path, Map<String, List<String>> headers, Map<String, String> query,
                           byte[] body, State state) {
        return new Request(method, path, headers == null ? Collections.emptyMap() : headers, query, body, state);
    }
}
