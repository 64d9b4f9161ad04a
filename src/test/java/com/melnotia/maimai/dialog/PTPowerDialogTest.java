/*
 * Shows PTPowerDialog on a plain AppCompatActivity through its builder, then idles the main looper
 * so the dialog fragment has a view. It reads the title, content and button texts by id and clicks
 * a button, then checks that its callback ran and that the dialog left the activity. A second
 * dialog, built without a title, checks that the title view is not visible and that cancel calls
 * back. The clicks list is shared by both dialogs, so the second check sees the first click too.
 */
package com.melnotia.maimai.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnotia.log.LogConfig;
import com.melnotia.log.Logger;
import com.melnotia.maimai.common.app.AppContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tv.master.common.R;

/**
 * PTPowerDialog shows its title, message and buttons; each button calls back and closes
 * the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PTPowerDialogTest {

    /**
     * Gives each test a fresh folder for the log file, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // No application class is configured here, so AppContext and Logger are set up by hand
        // before any dialog is built.
        AppContext.init(activity);
        Logger.init(new LogConfig.Builder(activity).setFile(folder.newFile("app.log")).build());
    }

    @Test
    public void showsTitleMessageAndButtonsAndEachButtonCallsBack() {
        List<String> clicks = new ArrayList<>();
        PTPowerDialog dialog = PTPowerDialog.Companion.builder(activity)
                .title("Leave the room?")
                .content("Your seat will be given up.")
                .cancel("Stay", v -> clicks.add("cancel"))
                .sure("Leave", v -> clicks.add("sure"))
                .show();
        // show only commits the fragment. Idling runs the pending transaction, so getView is not
        // null on the next line.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getView();
        assertNotNull("the dialog is shown", root);
        assertEquals("Leave the room?", ((TextView) root.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Your seat will be given up.", ((TextView) root.findViewById(R.id.tv_dialog_content)).getText().toString());
        TextView cancel = root.findViewById(R.id.btn_dialog_cancel);
        TextView sure = root.findViewById(R.id.btn_dialog_ok);
        assertEquals("Stay", cancel.getText().toString());
        assertEquals("Leave", sure.getText().toString());

        sure.performClick();
        // Idling lets the dismissal run. Without it isAdded could still be true.
        shadowOf(Looper.getMainLooper()).idle();
        // Only "sure" is recorded, so clicking one button does not fire the other's callback.
        assertEquals("[sure]", clicks.toString());
        assertFalse("the dialog closed", dialog.isAdded());

        PTPowerDialog second = PTPowerDialog.Companion.builder(activity)
                .content("Delete this message?")
                .cancel("No", v -> clicks.add("cancel"))
                .sure("Yes", v -> clicks.add("sure"))
                .show();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = second.getView().findViewById(R.id.tv_dialog_title);
        // Either GONE or INVISIBLE passes. Only VISIBLE fails.
        assertTrue("no title, no title row", title.getVisibility() != View.VISIBLE);
        ((TextView) second.getView().findViewById(R.id.btn_dialog_cancel)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list carries the first dialog's "sure", so the cancel click makes it "[sure,
        // cancel]".
        assertEquals("[sure, cancel]", clicks.toString());
        assertFalse(second.isAdded());
    }
}
