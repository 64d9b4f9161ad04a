package com.melnotia.maimai.widget.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnotia.log.LogConfig;
import com.melnotia.log.Logger;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import tv.master.common.R;

/**
 * Queued broadcast messages come in at the right edge, scroll left across the layout and
 * leave at the left edge.
 */
@RunWith(RobolectricTestRunner.class)
// A phone screen: the layout moves its messages by 1dp less 1px a tick (2px here).
@Config(qualifiers = "xxhdpi")
public class DanmuLayoutTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppCompatActivity activity;
    private DanmuLayout layout;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppContext.init(activity);
        Logger.init(new LogConfig.Builder(activity).setFile(folder.newFile("app.log")).build());
        layout = new DanmuLayout(activity);
        activity.setContentView(layout, new FrameLayout.LayoutParams(1000, 600));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queuedMessagesScrollAcrossAndLeave() {
        List<BroadcastItem> items = new ArrayList<>();
        items.add(item("<b>Ann</b> sent a rose"));
        items.add(item("Bob joined the room"));
        layout.setNewInstance(items);

        DanmuView first = shownMessage();
        assertTrue("a message came in", first != null);
        float firstX = first.getX();
        TextView text = first.findViewById(R.id.danmu_content);
        assertTrue(text.getText().toString(), text.getText().toString().contains("Ann sent a rose")
                || text.getText().toString().contains("Bob joined the room"));
        assertTrue("it starts at the right edge", firstX >= 900);

        runTasks(50);
        assertTrue("it moves left", first.getX() < firstX);

        // At 2px a tick it crosses 1000px plus its own width, then it is taken off.
        for (int i = 0; i < 20000 && first.active; i++) {
            runTasks(1);
        }
        assertEquals("it left and was recycled", false, first.active);
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void aMessageAlsoScrollsAtDensityOne() {
        List<BroadcastItem> items = new ArrayList<>();
        items.add(item("Bob joined the room"));
        layout.setNewInstance(items);

        DanmuView shown = shownMessage();
        assertTrue("a message came in", shown != null);
        float startX = shown.getX();
        runTasks(50);
        assertTrue("it moves left at 1dp = 1px", shown.getX() < startX);
        for (int i = 0; i < 20000 && shown.active; i++) {
            runTasks(1);
        }
        assertEquals("it left and was recycled", false, shown.active);
    }

    /** Runs the layout's ticks until a message shows on a channel; null if none does within 200 ticks. */
    private DanmuView shownMessage() {
        DanmuView shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            runTasks(1);
            for (int c = 0; c < layout.getChildCount(); c++) {
                View child = layout.getChildAt(c);
                if (child instanceof DanmuView && ((DanmuView) child).active && child.getVisibility() == View.VISIBLE) {
                    shown = (DanmuView) child;
                }
            }
        }
        return shown;
    }

    private static BroadcastItem item(String content) {
        BroadcastItem item = new BroadcastItem();
        item.setBroadcastType(1);
        item.setContent(content);
        return item;
    }

    private static void runTasks(int count) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            // Runs the next message, moving the clock on to it when it is a delayed one.
            looper.runOneTask();
        }
    }
}
