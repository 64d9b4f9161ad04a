/*
 * Launches the app as a manual run: it grants permissions, resolves the launcher activity or the
 * class named in launch.activity, and lets the main looper run until that activity finishes. It
 * then follows and builds the screen it started, can click a view named in launch.click, and
 * prints each step and visible view tree to standard output. grantPermissions is public and
 * static, so tests such as NewUserRewardTest call it before starting a screen. dump walks a view
 * tree depth-first and prints the visible part.
 */
package com.melnotia.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.melnotia.home.HomeTestApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test (surefire's patterns skip it): starts the app from its manifest under Robolectric,
 * the Application first (KitoApplication, with the setting that LaunchMain published written in
 * before its onCreate reads the URLs), then the launcher activity (or -Dlaunch.activity), lets
 * its clock run until it finishes and starts the screen it opened (the splash routes), optionally
 * clicks -Dlaunch.click=<id name>, and prints the log and the view tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class AppStart {

    @Test
    public void launch() throws Exception {
        // Robolectric's log output is sent to standard output, so it interleaves with the "=="
        // lines.
        ShadowLog.stream = System.out;
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getName());
        System.out.println("== granted " + grantPermissions());
        String name = System.getProperty("launch.activity", "");
        if (name.isEmpty()) {
            // setPackage limits the query to this app's own activities, and the first match found
            // is the one launched.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                System.out.println("== no launcher activity in the manifest");
                return;
            }
            name = found.get(0).activityInfo.name;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== " + name + " is not in the build yet (README: What is built)");
            return;
        }
        System.out.println("== launching " + cls.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        dump(activity.getWindow().getDecorView(), "");
        // Each round sleeps 50 ms of real time for background threads and advances the looper 100
        // ms, so the loop gives up after 100 rounds, about 10 s of looper time.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A started intent is followed only once the first activity is finishing, which is how the
        // splash hands over.
        Intent routed = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        if (routed != null && routed.getComponent() != null) {
            System.out.println("== routed to " + routed.getComponent().getClassName());
            // The intent is passed to the build so the routed screen gets its extras, then 20
            // rounds give it about 2 s of looper time.
            activity = Robolectric.buildActivity(Class.forName(routed.getComponent().getClassName()).asSubclass(Activity.class), routed).setup().get();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            dump(activity.getWindow().getDecorView(), "");
        }
        String click = System.getProperty("launch.click", "");
        if (!click.isEmpty()) {
            // The id name is resolved in the app's own package.
            int id = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
            System.out.println("== clicking @id/" + click);
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After the click, a started screen is built from the intent it recorded, and the tree
            // dumped is that screen's.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("== started " + next.getComponent().getClassName());
                Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(started, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            dump(activity.getWindow().getDecorView(), "");
        }
    }

    /**
     * A user allows what the app asks for: grants the permissions the manifest requests that this
     * SDK lets an app have (from API 33 on, storage reads are media permissions and never granted).
     */
    public static List<String> grantPermissions() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> granted = new ArrayList<>();
        for (String name : info.requestedPermissions) {
            // A name ending in _EXTERNAL_STORAGE is dropped only on SDK 33 or later; for example,
            // READ_EXTERNAL_STORAGE is granted at SDK 30 but skipped at 33.
            if (!(name.endsWith("_EXTERNAL_STORAGE") && Build.VERSION.SDK_INT >= 33)) {
                granted.add(name);
            }
        }
        // Granting through the shadow makes the app's permission checks report these names as
        // granted.
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        return granted;
    }

    /**
     * An invisible view is skipped along with its whole subtree, and each level of depth adds two
     * spaces of indent.
     */
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = "";
        // Only positive ids are looked up, and an id with no resource entry throws, leaving the
        // name empty.
        if (v.getId() > 0) {
            try {
                name = " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                name = "";
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + name + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
