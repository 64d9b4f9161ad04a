/*
 * Drives three widgets inside an activity that setUp builds fresh before each test: SwitchButton,
 * MultiStateView and the wheel TimePicker dialog. Each test attaches its widget to that activity
 * and acts on it as a user or caller would. Every callback value goes into a local list, so the
 * order of notifications can be checked as one string. findButton walks the dialog's view tree so
 * the test can tap the confirm button by its text.
 */
package com.melnotia.maimai.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnotia.maimai.ui.wheelpicker.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The rules the toolkit's widgets rest on: a switch flips on a tap and reports it, a state view
 * shows the content only in the content state, the date picker hands back the date it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so widgets attached later
        // live in a real window.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void switchFlipsOnATapAndTellsItsListener() {
        SwitchButton button = new SwitchButton(activity);
        activity.setContentView(button);
        List<Boolean> changes = new ArrayList<>();
        // The listener appends each new checked value, so the list keeps notifications in the
        // order they came.
        button.setOnCheckedChangeListener((b, checked) -> changes.add(checked));

        // performClick acts as a tap; it must turn the unchecked switch on and report true.
        button.performClick();
        assertTrue(button.isChecked());
        // The change made in code must notify too: the expected list [true, false] has one entry
        // from the tap and one from this call.
        button.setCheckedImmediately(false);

        assertEquals("[true, false]", changes.toString());
        assertFalse(button.isChecked());
    }

    @Test
    public void stateViewShowsContentOnlyInTheContentState() {
        MultiStateView states = new MultiStateView(activity);
        TextView content = new TextView(activity);
        // The first child added becomes the view for state 0, the content state, as getView(0)
        // confirms below.
        states.addView(content);
        TextView empty = new TextView(activity);
        // Registers a second view for state 2; the test checks only that it shows in state 2 and
        // hides in state 0.
        states.setViewForState(empty, 2);
        List<Integer> seen = new ArrayList<>();
        states.setStateListener(seen::add);

        // Moving to state 2 must hide the content and show the view registered for 2; moving back
        // to 0 reverses both.
        states.setViewState(2);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        states.setViewState(0);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(content, states.getView(0));
        // No view was registered for state 3, so getView returns null.
        assertNull("no loading view was given", states.getView(3));
        // The listener saw each setViewState call once, in call order.
        assertEquals("[2, 0]", seen.toString());
    }

    @Test
    public void datePickerHandsBackTheDateItShows() {
        List<Date> picked = new ArrayList<>();
        // The type array turns on the first three wheels and turns off the last three; the labels
        // are blank and the wheels do not wrap around.
        TimePicker picker = new TimePicker.Builder(activity, (date, v) -> picked.add(date))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCyclic(false)
                .build();
        Calendar birthday = Calendar.getInstance();
        birthday.set(1998, Calendar.FEBRUARY, 14);
        // setDate runs before show so the dialog opens on 14 February 1998; confirming hands the
        // shown date to the listener.
        picker.setDate(birthday);
        picker.show();
        // Idling the main looper runs the posted work, so the dialog is showing before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirm button is found by the platform's OK string; tapping it must close the
        // dialog and pass the date to the listener.
        findButton(dialog.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();

        assertFalse(dialog.isShowing());
        // Only year, month and day are compared, because the last three wheels were turned off.
        Calendar got = Calendar.getInstance();
        got.setTime(picked.get(0));
        assertEquals(1998, got.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, got.get(Calendar.MONTH));
        assertEquals(14, got.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Depth-first search for the first Button whose text equals text, returning null when none
     * matches; contentEquals compares the String with the button's CharSequence directly.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order, so the earliest match in the tree wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
