package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card with two faces: its first child is the back, its second the front, shown first.
 * flipTheView turns the card over with a half-turn about its vertical axis.
 */
public class EasyFlipView extends FrameLayout {

    private static final long FLIP_DURATION = 400;

    private View frontLayout;
    private View backLayout;
    private boolean flipped;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findFaces();
    }

    private void findFaces() {
        if (getChildCount() >= 2) {
            backLayout = getChildAt(0);
            frontLayout = getChildAt(1);
        } else if (getChildCount() == 1) {
            frontLayout = getChildAt(0);
        }
        if (frontLayout != null) {
            frontLayout.setVisibility(VISIBLE);
        }
        if (backLayout != null) {
            backLayout.setVisibility(GONE);
        }
    }

    public View getFrontLayout() {
        return frontLayout;
    }

    public View getBackLayout() {
        return backLayout;
    }

    /**
     * True while the back is shown.
     */
    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Turns the card over: the face shown is hidden half way through the turn and the other one
     * shown.
     */
    public void flipTheView() {
        final View from = flipped ? backLayout : frontLayout;
        final View to = flipped ? frontLayout : backLayout;
        flipped = !flipped;
        if (to == null) {
            return;
        }
        animate().cancel();
        setRotationY(0f);
        animate().rotationY(90f).setDuration(FLIP_DURATION / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (from != null) {
                    from.setVisibility(GONE);
                }
                to.setVisibility(VISIBLE);
                setRotationY(-90f);
                animate().rotationY(0f).setDuration(FLIP_DURATION / 2).start();
            }
        }).start();
    }

    /**
     * Shows the front again if the back is shown.
     */
    public void flipBack() {
        if (flipped) {
            flipTheView();
        }
    }
}
