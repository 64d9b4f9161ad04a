/*
 * Builds a RecyclerView with CardLayoutManager under Robolectric, wires it to
 * CardItemTouchHelperCallback, and swipes the card at adapter position 0 four times. The test lays
 * the list out by hand at 800x1200 and calls onSwiped directly instead of using a touch gesture.
 * The listener records each swiped item and sets a flag in onEmpty, and the test checks both at
 * the end.
 */
package com.melnotia.maimai.module.main.home2.voice.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The voice-card stack: three cards show, the top one swipes off, and the listener hears when the
 * stack is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class CardStackTest {

    @Test
    public void topCardSwipesOffUntilTheStackIsEmpty() {
        // setup() takes the activity through create, start and resume, so it has a window to hold
        // the list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView stack = new RecyclerView(activity);
        activity.setContentView(stack, new FrameLayout.LayoutParams(800, 1200));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c", "d"))) {
            @Override
            protected void convert(BaseViewHolder holder, String item) {
                holder.setText(android.R.id.text1, item);
            }
        };
        // The layout manager and the adapter are both set before the first layout pass. A
        // RecyclerView with no layout manager lays out no children.
        stack.setLayoutManager(new CardLayoutManager(stack));
        stack.setAdapter(adapter);
        final List<String> swiped = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag. Captured locals must be
        // effectively final.
        final boolean[] empty = {false};
        CardItemTouchHelperCallback<String> callback = new CardItemTouchHelperCallback<>(stack, adapter,
                new CardSwipeListener<String>() {
                    @Override
                    public void onSwipeProgress(RecyclerView.ViewHolder viewHolder, float progress, int direction) {
                    }

                    @Override
                    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, String item, int direction) {
                        swiped.add(item);
                    }

                    @Override
                    public void onEmpty() {
                        empty[0] = true;
                    }
                });

        layout(stack);
        // The adapter holds four items, so this checks that the layout manager attaches only
        // MAX_SHOW_COUNT of them.
        assertEquals(CardLayoutManager.MAX_SHOW_COUNT, stack.getChildCount());
        for (int i = 0; i < 4; i++) {
            // Each round lays the list out again so that the holder found for position 0 reflects
            // the adapter after the previous removal.
            layout(stack);
            RecyclerView.ViewHolder top = stack.findViewHolderForAdapterPosition(0);
            assertNotNull(top);
            // This skips the ItemTouchHelper gesture: the callback alone must remove the front
            // item and tell the listener.
            callback.onSwiped(top, ItemTouchHelper.LEFT);
        }
        // The order a, b, c, d shows that each swipe took whatever item was at position 0 at that
        // moment.
        assertEquals(Arrays.asList("a", "b", "c", "d"), swiped);
        assertTrue(empty[0]);
    }

    /**
     * Forces a synchronous measure and layout at the same 800x1200 as the content layout params.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1200);
    }
}
