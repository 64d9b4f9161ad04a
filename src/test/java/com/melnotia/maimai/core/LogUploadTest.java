/*
 * Runs LogManager end to end, from the Room database to the Backend. First the app's API URL is
 * pointed at the Backend through its remote config. Then the watch starts, two track lines are
 * inserted and must show up as two rows. The clock then moves five minutes so the upload comes
 * due. settle moves Robolectric's clock and idles every looper, because log work runs on the main
 * looper and on the log worker. The test polls until the rows are gone and then checks that the
 * Backend's LogState received both lines.
 */
package com.melnotia.maimai.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.backend.Backend;
import com.melnotia.backend.endpoints.CoreLogEndpoints;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.log.AppLogDatabase;
import com.melnotia.maimai.log.LogItem;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Job: LogManager keeps network-track lines in its Room database and uploads them to the backend,
 * which then holds them; the uploaded rows leave the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LogUploadTest {

    @Test
    public void trackLinesGoThroughTheDatabaseToTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogManager logs = LogManager.getInstance();
        logs.init(app);
        Backend backend = Backend.shared();
        // The Backend's base remote config becomes the app's UrlConfigItem. Once applyConfig runs,
        // apiUrl is the Backend's base URL, and the assert checks this before any upload is sent.
        JsonObject base = JsonParser.parseString(backend.remoteConfigBase()).getAsJsonObject();
        AppState.urlConfig.set(new Gson().fromJson(base, UrlConfigItem.class));
        UrlConfig.applyConfig();
        assertEquals(backend.baseUrl(), UrlConfig.UrlStrings.apiUrl);

        logs.startWatch();
        // Lets work that the watch posted with a delay of up to six seconds run before any line is
        // inserted.
        settle(Duration.ofSeconds(6));

        logs.insertLogItem("hs", 2, "/room/enter", 0, 0);
        logs.insertLogItem("he", 2, "/room/enter", 200, 0);
        settle(Duration.ZERO);
        // A zero step only runs work that is already due, and by then each insert has become one
        // row.
        assertEquals(2, rows(app).size());

        // Five minutes on, so the upload comes due.
        settle(Duration.ofMinutes(5));
        CoreLogEndpoints.LogState uploaded = backend.state.feature(CoreLogEndpoints.LogState.class);
        // Polls at most 100 times, each round about 50 ms of sleep plus settle's three 20 ms
        // sleeps. The loop stops as soon as no row with uri "/room/enter" is left.
        for (int i = 0; i < 100 && rows(app).stream().anyMatch(r -> "/room/enter".equals(r.uri)); i++) {
            settle(Duration.ZERO);
            Thread.sleep(50);
        }
        List<String> lines = uploaded.lines;
        // Lines use the same text as LogItem.create: type, code, uri, status and the last field,
        // joined by '|'.
        assertTrue(String.valueOf(lines), lines.stream().anyMatch(l -> l.contains("|hs|2|/room/enter|0|0")));
        assertTrue(String.valueOf(lines), lines.stream().anyMatch(l -> l.contains("|he|2|/room/enter|200|0")));
        // rows written while the upload was in flight stay for the next upload
        assertTrue("uploaded rows are deleted", rows(app).stream().noneMatch(r -> "/room/enter".equals(r.uri)));
    }

    /** The database's rows, read off the main thread as Room requires. */
    private static List<LogItem> rows(Application app) throws Exception {
        // Each call submits the query to a new single-thread executor. get() blocks until the rows
        // come back.
        return Executors.newSingleThreadExecutor().submit(() -> AppLogDatabase.getInstance(app).logDao().getAll()).get();
    }

    /** Lets the clock run on by step and every looper (main and log-worker) do its due work. */
    private static void settle(Duration step) throws InterruptedException {
        // A zero step leaves the clock where it is and only drains due work.
        if (!step.isZero()) {
            ShadowSystemClock.advanceBy(step);
        }
        // Three rounds, because work one looper runs can post more work to another. The short
        // sleep gives threads outside the loopers time to post.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            Thread.sleep(20);
        }
    }
}
