/*
 * Stand-in for the eu.davidea:flipview library (its Maven Central build is Java 21 bytecode, which
 * this Java 17 build can't load): only the members this app calls. A card with a front (a plain
 * back side) and a rear image; flip turns it over with a half-turn animation, flipSilently without.
 */
package eu.davidea.flipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FlipView extends FrameLayout {
    private final View frontView;
    private final ImageView rearView;
    private boolean flipped;

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontView = new View(context);
        frontView.setBackgroundColor(Color.DKGRAY);
        rearView = new ImageView(context);
        rearView.setVisibility(GONE);
        addView(frontView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rearView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The image shown once the card is turned over. */
    public void setRearImage(int imageResId) {
        rearView.setImageResource(imageResId);
    }

    public boolean isFlipped() {
        return flipped;
    }

    /** Turns the card to its rear (true) or front (false) side, with an animation. */
    public void flip(final boolean showRear) {
        if (showRear == flipped) {
            return;
        }
        ObjectAnimator firstHalf = ObjectAnimator.ofFloat(this, View.ROTATION_Y, 0f, 90f).setDuration(150);
        firstHalf.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipSilently(showRear);
                ObjectAnimator.ofFloat(FlipView.this, View.ROTATION_Y, -90f, 0f).setDuration(150).start();
            }
        });
        flipped = showRear;
        firstHalf.start();
    }

    /** Turns the card to its rear (true) or front (false) side at once. */
    public void flipSilently(boolean showRear) {
        flipped = showRear;
        frontView.setVisibility(showRear ? GONE : VISIBLE);
        rearView.setVisibility(showRear ? VISIBLE : GONE);
    }
}
