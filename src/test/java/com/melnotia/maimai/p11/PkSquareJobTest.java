package com.melnotia.maimai.p11;

import static com.melnotia.maimai.p11.GoldDrawJobTest.found;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.UserSession2;
import com.melnotia.maimai.pk.PKSquareActivity;
import com.melnotia.maimai.pk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Job 1: a PK launched in another room is listed in the PK square. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class PkSquareJobTest {

    @Test
    public void theSquareListsAWaitingPk() throws Exception {
        Backend backend = Backend.shared();
        State.User host = backend.state.createUser("challenger");
        State.User me = backend.state.createUser("viewer");
        // the other room's host launches a PK (another client)
        String token = Base64.getEncoder().encodeToString(("{\"token\":\"" + host.token + "\"}").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> launched = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(backend.baseUrl() + "/room/game/pk/start"))
                .header("mm-token", token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, launched.statusCode());

        UserSession2.setUid2(me.uid);
        UserSession2.setToken2(me.token);
        // the square opened on its list tab (what PKManager.openPkSquare asks for)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PKSquareActivity.class).putExtra("tab", 1);
        PKSquareActivity square = Robolectric.buildActivity(PKSquareActivity.class, open).setup().get();
        RecyclerView list = found(() -> {
            RecyclerView l = square.findViewById(R.id.square_list);
            return l != null && l.getAdapter() != null && l.findViewHolderForAdapterPosition(0) != null ? l : null;
        });
        assertEquals(1, list.getAdapter().getItemCount());
        TextView starter = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.left_launch_name);
        assertEquals("challenger", starter.getText().toString());
    }
}
