/*
 * Shared helpers for the social tests. loggedInAs sets the client's session to a backend user, and
 * waitFor and withText wrap the launch module's waiting and view lookup. get and post send HTTP
 * requests to the test backend as any user, authenticated through the mm-token header that open
 * builds. openConversation and openChat build on these, so a test can create a conversation on the
 * backend and open it in ChatActivity.
 */
package com.melnotia.maimai.social;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import android.content.Intent;

import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.oversea.ui.chat.ChatActivity;
import com.melnotia.maimai.oversea.ui.chat.ChatFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import tv.master.module.im.R;

/** What the social tests share: a logged-in user, waiting on the app, and another user's requests. */
final class Steps {
    private Steps() {
    }

    static void loggedInAs(State.User user) {
        // Sets the client's session only and makes no request, so the user must already exist on
        // the backend.
        UserSession.setUid(user.uid);
        UserSession.setToken(user.token);
        UserSession.setLastUid(user.uid);
    }

    static void idle() {
        com.melnotia.launch.Waiting.idle();
    }

    static void waitFor(BooleanSupplier condition) {
        com.melnotia.launch.Waiting.waitFor(condition);
    }

    /** A view under root showing exactly this text, or null. */
    static android.view.View withText(android.view.View root, String text) {
        return com.melnotia.launch.Views.withText(root, text);
    }

    /** The conversation's gid, opened by another user's client. */
    static String openConversation(State.User from, State.User to) throws Exception {
        // Takes the first "gid":"..." in the response; a body containing "gid":"g7" yields g7.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"gid\":\"([^\"]+)\"")
                .matcher(post(from, "/chat/session", "{\"tid\":" + to.uid + "}"));
        if (!m.find()) {
            // A response without a gid fails the test here rather than returning null.
            throw new AssertionError("no conversation");
        }
        return m.group(1);
    }

    /** A GET of another user's client; the answer's body. */
    /** The chat of conversation gid with friend, opened by me as the conversation list opens it. */
    static ChatFragment openChat(State.User me, State.User friend, String gid) {
        Conversation conversation = new Conversation();
        conversation.uid = me.uid;
        conversation.type = "single";
        conversation.gid = gid;
        conversation.name = friend.nick;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("conversation", conversation);
        // setup() takes the activity to resumed, so the fragment is attached by the time it is
        // looked up.
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        return (ChatFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String get(State.User user, String path) {
        try {
            // IOException becomes AssertionError so get can be called inside waitFor's
            // BooleanSupplier, which cannot throw checked exceptions.
            return new String(open(user, path).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A POST of another user's client; the answer's body. */
    static String post(State.User user, String path, String json) throws Exception {
        HttpURLConnection c = open(user, path);
        c.setRequestMethod("POST");
        // setDoOutput must come before getOutputStream; the body is written and closed before the
        // response is read.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request; an error status makes it throw an
        // IOException, which fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static HttpURLConnection open(State.User user, String path) throws java.io.IOException {
        // NO_PROXY connects straight to the backend, bypassing any configured proxy.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.shared().baseUrl() + path).openConnection(Proxy.NO_PROXY);
        String params = "{\"token\":\"" + user.token + "\"}";
        // The token is sent as the Base64 of the JSON {"token":"..."}, not as a bare header value.
        c.setRequestProperty("mm-token", Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8)));
        return c;
    }
}
