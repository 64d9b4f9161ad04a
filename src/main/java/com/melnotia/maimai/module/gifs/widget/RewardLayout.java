package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.gifs.pojo.GiftRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The column of gift rows in a room ("A sent B 3 x gift"). At most MAX_ROWS rows show at once;
 * a gift that the adapter calls the same as a shown one adds to that row's combo instead of a
 * new row. A row leaves when it has not been refreshed for its stay time; waiting gifts then
 * take the free rows. The adapter fills and animates the rows.
 */
public class RewardLayout extends LinearLayout {

    /**
     * Fills and animates the rows of a RewardLayout.
     */
    public interface GiftAdapter<T extends GiftRecord> {
        /** Fills a new row (a fresh or reused view) for data. */
        View getView(View v, T data);

        /** newData is the same as the shown last: updates the row (combo count). */
        View updateView(View view, T last, T newData);

        void animateIn(View v);

        AnimationSet getExitAnimation();

        boolean isSame(T data, T other);

        /** The row keeps its own copy of the data. */
        T copy(T data);

        void onItemShown(T data);

        void onItemHidden(T data);
    }

    private static final int MAX_ROWS = 3;
    private static final long DEFAULT_STAY = 3000L;
    private static final long TICK = 300L;

    private GiftAdapter adapter;
    private final List<View> rows = new ArrayList<>();
    private final LinkedList<GiftRecord> waiting = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean paused;
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            removeExpiredRows();
            if (!rows.isEmpty() || !waiting.isEmpty()) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public RewardLayout(Context context) {
        this(context, null);
    }

    public RewardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setGiftAdapter(GiftAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <T extends GiftRecord> void addGift(T data) {
        if (data == null || adapter == null || released) {
            return;
        }
        for (View row : rows) {
            GiftRecord shown = (GiftRecord) row.getTag(R.id.room_gift_rewardlayout);
            if (shown != null && adapter.isSame(shown, data)) {
                adapter.updateView(row, shown, data);
                shown.setTheLatestRefreshTime(System.currentTimeMillis());
                return;
            }
        }
        if (rows.size() < MAX_ROWS && !paused) {
            showRow(data);
        } else {
            waiting.add(data);
        }
        startTicking();
    }

    /** Rows stay as they are and new gifts wait until resume. */
    public void pause() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        paused = false;
        if (released) return;
        // Time spent paused does not count against the shown rows.
        long now = System.currentTimeMillis();
        for (View row : rows) {
            GiftRecord shown = (GiftRecord) row.getTag(R.id.room_gift_rewardlayout);
            if (shown != null) shown.setTheLatestRefreshTime(now);
        }
        showWaiting();
        startTicking();
    }

    /** Drops every row and waiting gift; nothing is shown after this. */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
        for (View row : rows) {
            row.clearAnimation();
        }
        rows.clear();
        removeAllViews();
    }

    @SuppressWarnings("unchecked")
    private void showRow(GiftRecord data) {
        GiftRecord own = adapter.copy(data);
        if (own == null) own = data;
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_reward_gift, this, false);
        row = adapter.getView(row, own);
        if (own.getTheGiftStay() <= 0) own.setTheGiftStay(DEFAULT_STAY);
        own.setTheLatestRefreshTime(System.currentTimeMillis());
        own.setTheCurrentIndex(rows.size());
        row.setTag(R.id.room_gift_rewardlayout, own);
        rows.add(row);
        addView(row);
        adapter.animateIn(row);
        adapter.onItemShown(own);
    }

    private void showWaiting() {
        while (!paused && !released && rows.size() < MAX_ROWS && !waiting.isEmpty()) {
            addGift(waiting.poll());
        }
    }

    @SuppressWarnings("unchecked")
    private void removeExpiredRows() {
        if (paused || released) return;
        long now = System.currentTimeMillis();
        for (final View row : new ArrayList<>(rows)) {
            final GiftRecord shown = (GiftRecord) row.getTag(R.id.room_gift_rewardlayout);
            if (shown == null || now - shown.getTheLatestRefreshTime() < shown.getTheGiftStay()) {
                continue;
            }
            rows.remove(row);
            AnimationSet exit = adapter.getExitAnimation();
            if (exit == null) {
                removeView(row);
                adapter.onItemHidden(shown);
                continue;
            }
            exit.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removed after the current drawing pass, not from inside it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            removeView(row);
                        }
                    });
                    adapter.onItemHidden(shown);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            row.startAnimation(exit);
        }
        for (int i = 0; i < rows.size(); i++) {
            GiftRecord shown = (GiftRecord) rows.get(i).getTag(R.id.room_gift_rewardlayout);
            if (shown != null) shown.setTheCurrentIndex(i);
        }
        showWaiting();
    }

    private void startTicking() {
        if (paused || released) return;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }
}
