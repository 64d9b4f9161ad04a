/*
 * Logs a user in, opens the settings screen and connects the app's IM client. The test then opens
 * a second WebSocket from itself, using the same token. The app must lose its session, and the
 * settings screen must start LoginMainActivity. That screen must show the login_on_another_device
 * text, and the second connection is closed at the end.
 */
package com.melnotia.maimai.account;

import static com.melnotia.maimai.account.Steps.findText;
import static com.melnotia.maimai.account.Steps.loggedInAs;
import static com.melnotia.maimai.account.Steps.waitFor;
import static com.melnotia.maimai.account.Steps.waitForStart;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.module.setting.SettingsActivity;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;

/**
 * Job (login conflict): when the same account connects from another client, the IM server logs
 * this one out; the app ends its session, opens the login screen and says why.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class LoginConflictJobTest {

    @Test
    public void anotherClientOfTheAccountLogsThisOneOut() throws Exception {
        Backend backend = Backend.shared();
        State.User me = backend.state.createUser("Two Phones");
        loggedInAs(me);
        // The settings screen is opened before the conflict, giving waitForStart an activity whose
        // started intents it can read.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        WebSocketManager.getImManager().login();
        // Waits until the server lists a client for this uid, so the second connection meets an
        // existing one.
        waitFor(() -> !backend.im.clientsOf(me.uid).isEmpty());

        // The callbacks are empty because only the open connection matters; the token query
        // parameter ties it to the same account.
        WebSocketClient other = new WebSocketClient(new URI(backend.wsUrl() + "/?token=" + me.token)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // connectBlocking returns false when the handshake fails, which fails the test here rather
        // than in a later timeout.
        assertTrue(other.connectBlocking());

        waitFor(() -> !UserSession.isLoggedIn());
        Intent next = waitForStart(screen, LoginMainActivity.class);
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, next).setup().get();
        String why = login.getString(tv.master.common.R.string.login_on_another_device);
        waitFor(() -> findText(login, why) != null);
        // closeBlocking returns once the socket is closed, so the second connection does not
        // outlive the test.
        other.closeBlocking();
    }
}
