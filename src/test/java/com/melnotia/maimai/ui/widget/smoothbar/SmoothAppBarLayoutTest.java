/*
 * Builds a CoordinatorLayout holding a SmoothAppBarLayout with SmoothAppBarBehavior above a
 * RecyclerView with ScrollingViewBehavior. It then checks the bar's bound list, its scroll range
 * and its offset as it is scrolled both ways. A second test puts three fixed-size children in a
 * FlowLayout to check how rows wrap. Both tests idle the main looper after setContentView so that
 * measure and layout have run before any size or position is read. RowsAdapter supplies plain 60px
 * rows so the list has enough content to scroll.
 */
package com.melnotia.maimai.ui.widget.smoothbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.melnotia.maimai.ui.widget.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SmoothAppBarLayout lays out over its list, binds the list beside it, and scrolls away by
 * the drag up to its scroll range (its height less the part that stays shown); FlowLayout wraps its
 * children into rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SmoothAppBarLayoutTest {

    @Test
    public void barBindsItsListAndScrollsWithinItsRange() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CoordinatorLayout root = new CoordinatorLayout(activity);
        SmoothAppBarLayout bar = new SmoothAppBarLayout(activity);
        // The shown height is the part that stays on screen; with a 300px bar the range works out
        // to 300 - 56 = 244.
        bar.setShowHeight(56);
        CoordinatorLayout.LayoutParams barParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        barParams.setBehavior(new SmoothAppBarBehavior());
        root.addView(bar, barParams);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RowsAdapter(50));
        CoordinatorLayout.LayoutParams listParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list carries ScrollingViewBehavior beside the bar; the test expects the bar to bind
        // this list as its scroll view.
        listParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        root.addView(list, listParams);
        // 50 rows of 60px make 3000px of content, more than the 800px window, so the list can
        // scroll.
        activity.setContentView(root, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(300, bar.getHeight());
        assertSame("the list beside the bar is bound", list, bar.getScrollView());
        assertEquals(244, bar.getScrollRange());
        assertTrue("the list lays out its rows", list.getChildCount() > 0);

        // The offset is negative as the bar moves up: scrolling by 100 gives -100.
        bar.scrollAppBarBy(100);
        assertEquals(-100, bar.getCurOffset());
        // Another 1000 would pass the range, so the offset is clamped at -244 rather than reaching
        // -1100.
        bar.scrollAppBarBy(1000);
        assertEquals("stops at the part that stays shown", -244, bar.getCurOffset());
        // Scrolling back by more than the offset clamps at 0, the fully open position, and the
        // list is then at its top and cannot scroll further up.
        bar.scrollAppBarBy(-1000);
        assertEquals(0, bar.getCurOffset());
        assertFalse(list.canScrollVertically(-1));
    }

    @Test
    public void flowLayoutWrapsChildrenThatDoNotFitIntoTheNextRow() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FlowLayout flow = new FlowLayout(activity);
        View[] tags = new View[3];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = new View(activity);
            // Each child is 120x40 with zero margins, so positions depend on the widths alone.
            flow.addView(tags[i], new ViewGroup.MarginLayoutParams(120, 40));
        }
        // A width of 300 fits two 120px children (240) but not a third (360), so the third wraps;
        // the height wraps to two rows of 40, 80 in all.
        activity.setContentView(flow, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, tags[0].getTop());
        assertEquals(tags[0].getRight(), tags[1].getLeft());
        assertEquals(0, tags[1].getTop());
        assertEquals("the third does not fit in 300px and starts a new row", 0, tags[2].getLeft());
        assertEquals(40, tags[2].getTop());
        assertEquals(80, flow.getHeight());
    }

    /**
     * Supplies count rows, each a TextView 60px tall whose text is "row" plus its position.
     */
    private static class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        RowsAdapter(int count) {
            this.count = count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
