/*
 * Each call adds one 24dp oval child at the bottom centre and starts a 2.5 second animation that
 * raises it, moves it sideways by a random amount and fades it out. Once the animation ends, the
 * bubble is removed, so bubbles don't pile up as children.
 */
package com.melnotia.maimai.widget.likeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * The room's "like" bubbles: each like adds a small coloured bubble at the bottom that floats up,
 * drifts sideways and fades out, then is removed.
 */
public class KsgLikeView extends FrameLayout {

    /**
     * Bubble colours; addFavor picks one at random and addFavorIcon picks one from the icon value.
     */
    private static final int[] COLORS = {
            Color.parseColor("#FF82DB"), Color.parseColor("#7DA3FF"), Color.parseColor("#04DEC8"),
            Color.parseColor("#EE62D8"), Color.parseColor("#FFB300")};
    private static final long DURATION_MS = 2500;

    private final Random random = new Random();

    public KsgLikeView(Context context) {
        this(context, null);
    }

    public KsgLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One like in a random colour. */
    public void addFavor() {
        addBubble(COLORS[random.nextInt(COLORS.length)]);
    }

    /** One like of the given icon kind (the kind picks the colour). */
    public void addFavorIcon(int icon) {
        // floorMod keeps the index within 0 to 4 even for a negative icon, so -1 picks the last
        // colour, while 7 picks index 2.
        addBubble(COLORS[Math.floorMod(icon, COLORS.length)]);
    }

    private void addBubble(int color) {
        // The 24dp size in pixels; at density 2 this is 48.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        final View bubble = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        bubble.setBackground(shape);
        addView(bubble, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // The bubble rises the view's full height, or six bubble sizes if that is larger, so it
        // still moves when the view hasn't been laid out yet (height 0, size 48 gives -288).
        float rise = -Math.max(getHeight(), size * 6);
        // nextFloat lies in [0,1), so the drift falls between -2 and +2 bubble sizes, about -96 to
        // +96 pixels for size 48.
        float drift = (random.nextFloat() - 0.5f) * size * 4;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(bubble, View.TRANSLATION_Y, 0f, rise),
                ObjectAnimator.ofFloat(bubble, View.TRANSLATION_X, 0f, drift),
                ObjectAnimator.ofFloat(bubble, View.ALPHA, 1f, 0f));
        set.setDuration(DURATION_MS);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the animation finishes and drops the bubble from this layout.
                removeView(bubble);
            }
        });
        set.start();
    }
}
