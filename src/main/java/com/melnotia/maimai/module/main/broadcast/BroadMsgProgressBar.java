/*
 * Shows how much of a user broadcast's deletion interval has passed, as a 0–100 progress, and
 * hides itself for other items or once the interval has run out. It recomputes when an item is
 * set, when it is attached to a window, and on every ProgressUpdateEvent, which the fragment's
 * timer posts every 2 seconds. It listens for that event only while attached. Each recompute
 * reports the resulting visibility to an optional listener.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.ui.widget.BGAProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BroadMsgProgressBar extends BGAProgressBar {

    private BroadcastItem broadcastItem;

    /**
     * False while detached; updateProgress then only hides the bar.
     */
    private boolean attached = false;

    public void setBroadcastItem(BroadcastItem broadcastItem) {
        this.broadcastItem = broadcastItem;
        updateProgress();
    }

    /**
     * Hides the bar when it is detached or has no item, or when the item is not a user broadcast
     * or has run past its interval. Otherwise the progress is elapsed / interval * 100, truncated
     * to an int: 30 s of 60 gives 50, and 59 s gives 98. The listener hears the visibility on
     * every call, even when it has not changed.
     */
    private void updateProgress() {
        if(!attached || broadcastItem == null) {
            setVisibility(View.GONE);

            if(visibilityListener != null) {
                visibilityListener.onVisibilityChanged(GONE);
            }
            return;
        }

        int elapsedSeconds = BroadcastHelper.getElapsedSeconds(broadcastItem);

        if(BroadcastHelper.isUserBroadcast(broadcastItem) && elapsedSeconds <= broadcastItem.getDelInterval()) {
            setVisibility(View.VISIBLE);

            float elapseRatio = elapsedSeconds * 1.0f / broadcastItem.getDelInterval();

            setProgress((int) (elapseRatio * 100));

            if(visibilityListener != null) {
                visibilityListener.onVisibilityChanged(VISIBLE);
            }
        } else {
            setVisibility(View.GONE);

            if(visibilityListener != null) {
                visibilityListener.onVisibilityChanged(GONE);
            }
        }
    }

    /**
     * Carries no data; it only tells every attached bar to recompute.
     */
    public static class ProgressUpdateEvent {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(ProgressUpdateEvent progressUpdateEvent) {
        updateProgress();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        updateProgress();
        // Registers after updateProgress, so the bar is correct even before the next timer tick.
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
        // Unregistering on detach stops bars that are no longer in a window from receiving ticks.
        EventBusHelper.unregisterMessageReceiver(this);
    }

    private OnVisibilityChangeListener visibilityListener;

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        visibilityListener = listener;
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }

    public BroadMsgProgressBar(Context context) {
        super(context);
    }

    public BroadMsgProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BroadMsgProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
