/*
 * Checks two reporting paths under NetDataTestApplication. FirstTimeTracker events are counted
 * from Robolectric's captured log lines under the FirebaseAnalytics tag. The AppReporter client
 * error is read from the backend's ReportState once it arrives.
 */
package com.melnotia.maimai.netdata;

import static org.junit.Assert.assertEquals;

import com.melnotia.backend.Backend;
import com.melnotia.backend.endpoints.NetDataEndpoints;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.AppReporter;
import com.melnotia.maimai.analytics.FirstTimeTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Analytics events reach the analytics stand-in (first-time events once per user) and reports reach the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetDataTestApplication.class)
public class AnalyticsTest {

    /**
     * The trailing space after the name stops a longer event name with the same start from being
     * counted too.
     */
    private static long logged(String event) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith("event " + event + " ")).count();
    }

    @Test
    public void firstTimeEventOncePerUser_andReportsReachServer() {
        // The uid is set first because the first-time record is kept per user.
        UserSession.setUid(4242);
        FirstTimeTracker.trackFirstEvent("Login");
        FirstTimeTracker.trackFirstEvent("Login");
        // The two calls give one FirstLogin and two Login entries: the plain event is logged every
        // time, the first-time event only once for this uid.
        assertEquals(1, logged("FirstLogin"));
        assertEquals(2, logged("Login"));

        AppReporter.report(AppReporter.WALLET_TYPE, "recharge failed");
        NetDataEndpoints.ReportState reports = Backend.shared().state.feature(NetDataEndpoints.ReportState.class);
        // The report is sent off the test thread. waitUntil polls in real time and then drains the
        // main looper.
        MainLooper.waitUntil(() -> !reports.clientErrors.isEmpty());
        assertEquals("recharge failed", reports.clientErrors.get(0).get("msg").getAsString());
    }
}
