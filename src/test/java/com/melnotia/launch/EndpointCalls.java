package com.melnotia.launch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * For the tests of the stand-in server's rules: a stand-in of its own per test class, and a call
 * to it as a user, with the token header the app sends.
 */
public abstract class EndpointCalls {

    protected static Backend backend;
    private static final HttpClient client = HttpClient.newBuilder().proxy(HttpClient.Builder.NO_PROXY).build();

    @BeforeClass
    public static void start() throws Exception {
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stop() {
        backend.stop();
    }

    protected static JsonObject call(State.User user, String method, String path, String body) throws Exception {
        return call(backend, method, path, user.token, body);
    }

    /** A request to this stand-in with this user's token; the answer, whatever its HTTP status. */
    public static JsonObject call(Backend backend, String method, String path, String token, String body) throws Exception {
        String header = Base64.getEncoder().encodeToString(
                ("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(backend.baseUrl() + path))
                .header("mm-token", header)
                .header("Content-Type", "application/json");
        request = "POST".equals(method)
                ? request.POST(HttpRequest.BodyPublishers.ofString(body))
                : request.GET();
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }
}
