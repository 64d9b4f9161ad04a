package com.melnotia.maimai.p05;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession2;
import com.melnotia.maimai.module.setting.BlackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Job 10 (blacklist): a user the account blocked is listed, and removing the entry unblocks them
 * on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class BlacklistJobTest {

    @Test
    public void aBlockedUserIsListedAndCanBeRemoved() throws Exception {
        Backend backend = Backend.shared();
        State.User me = backend.state.createUser("Blocker");
        State.User bob = backend.state.createUser("Bob Blocked");
        // another client of the same account blocked Bob
        post(backend, me, "/user/relation/update", "{\"uid\":" + me.uid + ",\"type\":1,\"addIds\":[" + bob.uid + "],\"delIds\":[]}");
        UserSession2.setUid2(me.uid);
        UserSession2.setToken2(me.token);

        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.black_list);
        waitFor(() -> {
            TextView name = list.findViewById(R.id.black_name);
            return name != null && "Bob Blocked".equals(name.getText().toString());
        });

        list.getChildAt(0).performClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView actions = menu.getListView();
        actions.performItemClick(actions.getChildAt(0), 0, 0);

        waitFor(() -> list.findViewById(R.id.black_name) == null);
        assertEquals("0", get(backend, me, "/user/relation/statistic?uid=" + me.uid).replaceAll(".*\"iBanNum\":(\\d+).*", "$1"));
    }

    private static void post(Backend backend, State.User user, String path, String json) throws Exception {
        HttpURLConnection c = open(backend, user, path);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static String get(Backend backend, State.User user, String path) throws Exception {
        HttpURLConnection c = open(backend, user, path);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static HttpURLConnection open(Backend backend, State.User user, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection(java.net.Proxy.NO_PROXY);
        String params = "{\"token\":\"" + user.token + "\"}";
        c.setRequestProperty("mm-token", Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs what is due on the main looper, one frame later (so lists lay out their rows). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
