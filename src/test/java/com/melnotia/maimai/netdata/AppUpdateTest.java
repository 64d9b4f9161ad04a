/*
 * Runs the update flow end to end. The backend publishes version 99.0.0, and the download
 * service's binder is registered with the shadow application so binding to DownloadAppService
 * connects. UpdateManager is then initialised, given AppUpdateChecker and asked to check. The test
 * waits for UpdateDialog to start, posts a download StatusEvent on the default EventBus, and
 * follows ProgressEvents until one other than STATE_PROGRESS arrives. Finally the cached APK must
 * be non-empty, and no further activity may be started.
 */
package com.melnotia.maimai.netdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.melnotia.appupdate.DownloadAppService;
import com.melnotia.appupdate.UpdateDialog;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.appupdate.event.ProgressEvent;
import com.melnotia.appupdate.event.StatusEvent;
import com.melnotia.backend.Backend;
import com.melnotia.backend.endpoints.NetDataEndpoints;
import com.melnotia.maimai.update.AppUpdateChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The checker asks the backend, the dialog offers the update, the file is downloaded, and an APK not signed like the app is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetDataTestApplication.class)
public class AppUpdateTest {
    /**
     * EventBus subscriber for download progress. CopyOnWriteArrayList lets events be added from a
     * posting thread while the test thread reads the list.
     */
    public static class Progress {
        final List<ProgressEvent> got = new CopyOnWriteArrayList<>();

        @Subscribe public void on(ProgressEvent e) { got.add(e); }
    }

    @Test
    public void checkOffersUpdate_downloadsIt_andRefusesForeignSignature() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.shared().state.feature(NetDataEndpoints.UpdateState.class).publish("99.0.0", "Faster rooms", false);
        Intent bind = new Intent(app, DownloadAppService.class);
        // Robolectric does not start a real service on bind. This maps the intent to the binder of
        // a directly built service, so bindService reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DownloadAppService.class),
                Robolectric.buildService(DownloadAppService.class).create().get().onBind(bind));
        Progress progress = new Progress();
        // The subscriber is registered before the download starts, so no early progress event is
        // missed.
        EventBus.getDefault().register(progress);

        UpdateManager manager = UpdateManager.getInstance();
        manager.init();
        manager.setChecker(new AppUpdateChecker());
        manager.checkUpdate();
        // peek does not consume the started activity, so the loop can look at it repeatedly until
        // it is UpdateDialog.
        MainLooper.waitUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && UpdateDialog.class.getName().equals(next.getComponent().getClassName());
        });
        // Consuming the dialog here means the later assertNull sees only activities started after
        // this point.
        shadowOf(app).getNextStartedActivity();
        assertEquals("99.0.0", manager.getChecker().newVersionName());

        EventBus.getDefault().post(new StatusEvent(StatusEvent.STATE_DOWNLOAD));
        // Waits until the last event is no longer STATE_PROGRESS, that is, until the download has
        // ended one way or the other.
        MainLooper.waitUntil(() -> !progress.got.isEmpty() && progress.got.get(progress.got.size() - 1).state != ProgressEvent.STATE_PROGRESS);
        assertEquals(ProgressEvent.STATE_FINISHED, progress.got.get(progress.got.size() - 1).state);
        // The downloaded file is expected at update.apk in the external cache directory.
        File apk = new File(app.getExternalCacheDir(), "update.apk");
        assertTrue(apk.length() > 0);
        // the file carries no signature of this app: nothing is handed to the installer
        assertNull(shadowOf(app).getNextStartedActivity());
        // Unregistering keeps this subscriber off the default bus, which outlives the test.
        EventBus.getDefault().unregister(progress);
    }
}
