/*
 * Builds the gold draw's prize board in code as rows of slots. Each slot is a frame with a 56dp
 * image, a white count at its bottom end and a yellow rare label at its top start. ensureSlots
 * creates slots on demand whenever an index or label list reaches past the current count, and it
 * keeps imgs, nums and rares index-aligned with slots. A spin animates an integer that moves a
 * single highlight slot by slot, while a mark lights several slots at once and clears them after a
 * delay. Both paths finish in end, which calls the listener if there is one.
 */
package com.melnotia.maimai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gold draw's prize board: one slot per reward (image, count and rare label), laid out in rows.
 * A highlight runs round the slots and stops on a given one (spinTo, or spinMultiTo, which is
 * quicker); markResults / markMultiResults light the won slots. Each listener fires once its
 * animation has ended.
 */
public class WheelView extends LinearLayout {
    /**
     * Slots per row: ensureSlots starts a new row whenever a slot's index is a multiple of this.
     */
    private static final int COLUMNS = 4;
    private static final int TURNS = 2;
    /**
     * Total spin times in milliseconds, fixed whatever the slot count, so a larger board steps
     * faster.
     */
    private static final long SPIN_MS = 3000;
    private static final long MULTI_SPIN_MS = 1500;
    /**
     * How long marked slots stay lit before all are cleared and the listener fires.
     */
    private static final long MARK_MS = 600;
    private static final int HIGHLIGHT = Color.parseColor("#80FFD54F");

    public interface OnEndListener {
        void onEnd();
    }

    /**
     * These four lists grow together in ensureSlots, so index i names the same slot in each.
     */
    private final List<FrameLayout> slots = new ArrayList<>();
    private final List<ImageView> imgs = new ArrayList<>();
    private final List<TextView> nums = new ArrayList<>();
    private final List<TextView> rares = new ArrayList<>();
    /**
     * The running spin, kept so a new spin or detaching from the window can cancel it.
     */
    private ValueAnimator spin;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The live list, which holds only the slots made so far.
     */
    public List<ImageView> getImgs() {
        return imgs;
    }

    /**
     * The image of slot index; slots up to index are made when missing.
     */
    public ImageView getItemImage(int index) {
        // A negative index returns null and creates no slots.
        if (index < 0) {
            return null;
        }
        // For example, index 5 on an empty board builds six slots: a full row of four and a second
        // row of two.
        ensureSlots(index + 1);
        return imgs.get(index);
    }

    public void setRares(List<String> labels) {
        if (labels == null) {
            return;
        }
        // A null or empty label hides that slot's rare text; slots past the list keep their
        // previous label.
        ensureSlots(labels.size());
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            rares.get(i).setText(label);
            rares.get(i).setVisibility(label == null || label.isEmpty() ? GONE : VISIBLE);
        }
    }

    public void setNum(List<String> labels) {
        if (labels == null) {
            return;
        }
        // Slots past the list keep their previous count text.
        ensureSlots(labels.size());
        for (int i = 0; i < labels.size(); i++) {
            nums.get(i).setText(labels.get(i));
        }
    }

    public void spinTo(int index, OnEndListener listener) {
        run(index, SPIN_MS, listener);
    }

    public void spinMultiTo(int index, OnEndListener listener) {
        run(index, MULTI_SPIN_MS, listener);
    }

    public void markResults(List<Integer> indexes, OnEndListener listener) {
        mark(indexes, listener);
    }

    /**
     * Marks the same way as markResults; only the spins differ, by duration.
     */
    public void markMultiResults(List<Integer> indexes, OnEndListener listener) {
        mark(indexes, listener);
    }

    private void run(final int index, long duration, final OnEndListener listener) {
        if (spin != null) {
            // Cancelling fires the old spin's cancel callback first, so its listener never gets
            // onEnd.
            spin.cancel();
        }
        final int count = slots.size();
        // With no slots or a negative index, the highlight is cleared and the listener is told at
        // once, with no animation.
        if (count == 0 || index < 0) {
            highlight(-1);
            end(listener);
            return;
        }
        // Runs from 0 through two full laps plus the target. With 8 slots and index 3 the value
        // goes 0..19, and 19 % 8 stops on slot 3; index 11 also stops on slot 3.
        spin = ValueAnimator.ofInt(0, TURNS * count + index % count);
        spin.setDuration(duration);
        spin.setInterpolator(new DecelerateInterpolator());
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each value maps to a slot by modulo, so the highlight wraps round the board.
                highlight((int) animation.getAnimatedValue() % count);
            }
        });
        spin.addListener(new AnimatorListenerAdapter() {
            // Per-spin flag: ValueAnimator calls onAnimationEnd after onAnimationCancel too, so
            // without it a replaced or detached spin would still report its end.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    highlight(index % count);
                    end(listener);
                }
            }
        });
        spin.start();
    }

    private void mark(List<Integer> indexes, final OnEndListener listener) {
        for (int i = 0; i < slots.size(); i++) {
            // Marks replace any spin highlight; indexes at or beyond the slot count light nothing.
            slots.get(i).setBackgroundColor(indexes != null && indexes.contains(i) ? HIGHLIGHT : Color.TRANSPARENT);
        }
        // After MARK_MS every slot is cleared, so the marks are shown briefly rather than kept.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                highlight(-1);
                end(listener);
            }
        }, MARK_MS);
    }

    private void end(OnEndListener listener) {
        if (listener != null) {
            listener.onEnd();
        }
    }

    /**
     * -1 matches no slot, so it clears every slot.
     */
    private void highlight(int index) {
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).setBackgroundColor(i == index ? HIGHLIGHT : Color.TRANSPARENT);
        }
    }

    private void ensureSlots(int count) {
        while (slots.size() < count) {
            int i = slots.size();
            LinearLayout row;
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // Relies on the last child being the row that ensureSlots added most recently.
                row = (LinearLayout) getChildAt(getChildCount() - 1);
            }
            FrameLayout slot = new FrameLayout(getContext());
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // 56dp converted to pixels with the screen density.
            int size = (int) (56 * getResources().getDisplayMetrics().density);
            slot.addView(img, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            TextView num = new TextView(getContext());
            num.setTextColor(Color.WHITE);
            slot.addView(num, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            TextView rare = new TextView(getContext());
            rare.setTextColor(Color.YELLOW);
            rare.setVisibility(View.GONE);
            slot.addView(rare, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            // Zero width with weight 1 shares a row equally, so slots in a short last row come out
            // wider than in full rows.
            row.addView(slot, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            slots.add(slot);
            imgs.add(img);
            nums.add(num);
            rares.add(rare);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spin != null) {
            // Cancelling sets the spin's flag, so a board leaving the screen does not call its
            // listener.
            spin.cancel();
        }
        super.onDetachedFromWindow();
    }
}
