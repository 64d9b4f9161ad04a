/*
 * A horizontal danmu (bullet-comment) strip that scrolls rank entries across two fixed rows. Every
 * pass goes through a main-thread Handler: MSG_SET_DATA fills a bounded ring buffer of ranks,
 * MSG_UPDATE_POSITIONS moves each active DanmuView by mSpeed and reschedules itself, and MSG_SPAWN
 * pulls the next rank into a free channel. A channel is free once the view in it has moved more
 * than mSafeGap away from the entry edge. Views that leave the screen are reset and returned to a
 * small pool. The tick loop starts only after the first layout gives the strip a height.
 */
package com.melnotia.maimai.luckynumber.danmu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.util.Pools;

import com.melnotia.maimai.net.model.bj.ActivityRank;
import com.melnotia.maimai.utils.BoundedRingBuffer;
import com.melnotia.maimai.utils.RingBuffer;
import com.melnotia.maimai.utils.RtlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmuLayout extends FrameLayout {

    /**
     * Message codes handled by MessageHandler; every change to the lists and channels happens
     * inside those handler calls.
     */
    private static final int MSG_UPDATE_POSITIONS = 1;
    private static final int MSG_SET_DATA = 2;
    private static final int MSG_SPAWN = 3;
    /**
     * While false, updatePositions still runs once but stops posting the next tick.
     */
    private boolean mRunning = false;
    /**
     * True between adding a fresh child and its first layout; it blocks any other spawn, so only
     * one view is ever waiting for its width.
     */
    private boolean mAwaitingLayout = false;
    private static final String TAG = "DanmuLayout";
    /**
     * Caps both the pool size and the number of children before a new view is refused.
     */
    private static final int MAX_DANMU_VIEWS = 15;

    /**
     * 弹幕滚动的速度
     */
    private float mSpeed = 5;


    /**
     * 弹幕滚动的延迟
     */
    private int mDelay = 0;

    /**
     * 水平方向漂浮的间隔
     */
    private float mSafeGap;

    /**
     * Two rows, filled by initChannels only after the first layout with a height, so they are null
     * before then.
     */
    private Channel[] mChannels;
    private ViewPool mViewPool;
    private List<DanmuView> mDanmuViews;

    private RingBuffer<ActivityRank> mRankQueue;

    private MessageHandler mHandler;


    public DanmuLayout(Context context) {
        super(context);
        initView(context);
    }

    public DanmuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DanmuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mViewPool = new ViewPool(MAX_DANMU_VIEWS);
        mDanmuViews = new ArrayList<>();
        // Holds at most 10 ranks; spawnDanmu reads them through next().
        mRankQueue = new BoundedRingBuffer<>(10);
        mHandler = new MessageHandler();

        mChannels = new Channel[2];
        mSafeGap = dpToPx(39);

        // Pixels moved per tick, here one dp.
        mSpeed = dpToPx(1);
        mRightToLeft = RtlUtil.isRtlLayout();

        setClipChildren(false);
        setClipToPadding(false);
        observeLayout();
    }


    /**
     * Waits for a layout pass with a real height, builds the channels once, then removes itself
     * and starts the tick loop.
     */
    public void observeLayout() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initChannels();

                    mRunning = true;
                    mHandler.sendEmptyMessage(MSG_UPDATE_POSITIONS);
                }
            }
        });

    }

    private void initChannels() {
        float gap = dpToPx(10);
        float height = dpToPx(26);
        for (int i = 0; i < 2; i++) {
            Channel channel = new Channel();
            channel.index = i;
            channel.available = true;
            // Rows stack with a 10dp gap above each one: row 0 sits at 10dp and row 1 at 10*2 + 26
            // = 46dp.
            channel.yPosition = gap * (i + 1) + height * i;
            mChannels[i] = channel;
        }
    }


    /**
     * Stops the loop by dropping the pending tick; queued spawn and data messages still run.
     */
    public void pause() {
        mRunning = false;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_POSITIONS);
        }
    }

    public void resume() {
        mRunning = true;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_UPDATE_POSITIONS);
        }

    }

    public void setNewInstance(List<ActivityRank> rankList) {
        // arg1 of 1 replaces the whole queue, while 2 in setFirstData pushes a single rank.
        postMessage(MSG_SET_DATA, 1, rankList);
    }

    public void setFirstData(ActivityRank rank) {
        postMessage(MSG_SET_DATA, 2, rank);
    }

    private void postMessage(int type, int arg, Object obj) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = arg;
        msg.obj = obj;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }


    /**
     * Takes the next rank, a free channel and a view, in that order, and does nothing if any of
     * them is missing.
     */
    private void spawnDanmu() {
        if (mAwaitingLayout) return;

        final ActivityRank bean = mRankQueue.next();
        if (bean == null) return;

        final Channel channel = getEmptyChannel();
        if (channel == null) {
            return;
        }

        DanmuView view = mViewPool.acquire();
        final DanmuView finalView;
        if (view != null) {
            finalView = view;
        } else if (getChildCount() <= MAX_DANMU_VIEWS) {
            finalView = new DanmuView(getContext());
        } else {
            return;
        }

        // A view with no parent has never been laid out, so its width is 0; it is added hidden and
        // bound only after its own layout pass.
        if (finalView.getParent() == null) {
            addView(finalView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            finalView.setVisibility(View.INVISIBLE);
            mAwaitingLayout = true;
            //新添加的弹幕宽度是0 ，需要等待布局之后才能设置位移
            finalView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mAwaitingLayout = false;
                    // The channel is looked up again because ticks may have run in between; if
                    // none is free, bindDanmu recycles the view.
                    Channel channel = getEmptyChannel();
                    bindDanmu(finalView, channel, bean);
                }
            });
        } else {
            bindDanmu(finalView, channel, bean);
        }
    }

    private boolean mRightToLeft ;

    /**
     * Claims the channel and places the view just outside the entry edge, so the next tick starts
     * moving it in.
     */
    private void bindDanmu(DanmuView danmuView, final Channel channel, ActivityRank rank) {
        if (danmuView == null) return;
        if (channel == null || rank == null) {
            recycleView(danmuView);
            return;
        }

        channel.available = false;
        danmuView.setDanmuChannel(channel);
        danmuView.setData(rank);
        danmuView.active = true;
        // Left to right places the left edge at the strip width; right to left places it at minus
        // its width, just off the left side.
        danmuView.setX(mRightToLeft ? -danmuView.getDanmuWidth() : getWidth());
        mDanmuViews.add(danmuView);
    }


    private SparseBooleanArray mChannelAvailable;

    /**
     * Runs once per tick: it moves every active view, recycles those that have left, and works out
     * which channels can take a new view.
     */
    private void updatePositions() {
        if (mChannelAvailable == null) {
            mChannelAvailable = new SparseBooleanArray(mChannels.length);
        }
        int size = mChannels.length;
        for (int i = 0; i < size; i++) {
            // Every channel starts as free on each tick; append overwrites any existing key.
            mChannelAvailable.append(i, true);
        }
        boolean invalidate = false;
        Iterator<DanmuView> iterator = mDanmuViews.iterator();
        while (iterator.hasNext()) {
            DanmuView danmuView = iterator.next();
            if (danmuView.getDanmuChannel() == null || !danmuView.active) {
                continue;
            }

            invalidate = true;

            danmuView.setVisibility(View.VISIBLE);
            danmuView.setY(danmuView.getDanmuChannel().yPosition);
            if (mRightToLeft) {
                danmuView.setX(danmuView.getX() + mSpeed);
            } else {
                danmuView.setX(danmuView.getX() - mSpeed);
            }

            // 把移动出屏幕的弹幕移出队列
            int index = danmuView.channel.index;

            // The index is read before recycling, which clears the view's channel, so a view
            // leaving on this tick can still mark its row.
            if (mRightToLeft) {
                if (danmuView.getX() >= getWidth()) {
                    iterator.remove();
                    recycleView(danmuView);
                }
            } else {
                if (danmuView.getX() <= -danmuView.getDanmuWidth()) {
                    iterator.remove();
                    recycleView(danmuView);
                }
            }


            // 判断channel是否已可用 //为了确保弹幕不重叠，即只有在弹幕移动超过 mSafeGap 距离后 channel 才可用
            if (mRightToLeft) {
                if (danmuView.getX() <= mSafeGap) {
                    mChannelAvailable.append(index, false);
                }
            } else {
                // Example: strip 1080px, view 300px, gap 117px (39dp at density 3); the row stays
                // busy until x drops to 663 or below.
                if (danmuView.getX() + danmuView.getDanmuWidth() + mSafeGap >= getWidth()) {
                    mChannelAvailable.append(index, false);
                }
            }

        }

        //update channels
        size = mChannels.length;
        for (int i = 0; i < size; i++) {
            Channel channel = mChannels[i];
            if (channel == null) {
                continue;
            }
            channel.available = mChannelAvailable.get(i);
            if (channel.available) {
                // Posts one spawn per free channel; each spawn fills only the first free channel
                // it finds.
                mHandler.sendEmptyMessage(MSG_SPAWN);
            }
        }


        if (mRunning) {
            mHandler.removeMessages(MSG_UPDATE_POSITIONS);
            // With any view moving, the next tick follows at once (mDelay is 0); when idle, the
            // loop polls every 200ms.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_POSITIONS, invalidate ? mDelay : 200);
        }
    }

    /**
     * Returns the lowest-index free channel, or null; it assumes initChannels has already run.
     */
    private Channel getEmptyChannel() {
        int size = mChannels.length;
        for (int i = 0; i < size; i++) {
            Channel channel = mChannels[i];
            if (channel.available) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Clears the channel, data and active flag so updatePositions skips the view, then offers it
     * to the pool. The child stays attached and is reused later.
     */
    private void recycleView(DanmuView danmuView) {
        if (danmuView == null) {
            return;
        }

        danmuView.setDanmuChannel(null);
        danmuView.setData(null);
        danmuView.active = false;
        if (mViewPool != null) {
            mViewPool.tryRelease(danmuView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop and empties the queue once the strip leaves the window.
        clearAll();
    }

    /**
     * One horizontal row: its fixed y, its position in mChannels, and whether a new view may enter
     * it.
     */
    public static class Channel {
        public int index = -1;
        public boolean available = true;
        public float yPosition;

    }


    /**
     * Created with no Looper argument, so it binds to the thread that builds the layout and runs
     * every message there.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_POSITIONS: {
                    updatePositions();
                }
                break;
                case MSG_SET_DATA: {
                    if (msg.arg1 == 1 && msg.obj instanceof List) {
                        List<ActivityRank> rankList = (List<ActivityRank>) msg.obj;
                        mRankQueue.setAll(rankList);
                    } else if (msg.arg1 == 2 && msg.obj instanceof ActivityRank) {
                        ActivityRank rank = (ActivityRank) msg.obj;
                        mRankQueue.push(rank);
                    }

                }
                break;

                case MSG_SPAWN: {
                    spawnDanmu();
                }
                break;
            }
        }
    }


    private class ViewPool extends Pools.SimplePool<DanmuView> {
        @Override
        public boolean release(DanmuView instance) {
            return tryRelease(instance);
        }

        public ViewPool(int poolSize) {
            super(poolSize);
        }

        /**
         * Pools.SimplePool.release throws when an instance is already pooled; this catches that so
         * recycling does not throw.
         */
        public boolean tryRelease(DanmuView instance) {
            try {
                try {
                    super.release(instance);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
            }
            return false;
        }
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    /**
     * Drops all pending messages, including the tick loop, plus queued ranks, and hides and
     * recycles the moving views. Child views stay attached.
     */
    public void clearAll() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mRankQueue != null) {
            mRankQueue.clear();
        }

        if (mDanmuViews != null) {
            for (DanmuView danmuView : mDanmuViews) {
                danmuView.setVisibility(View.INVISIBLE);
                recycleView(danmuView);
            }
            mDanmuViews.clear();
        }
        // Resetting this flag lets spawning resume even if a pending child layout never arrives.
        mAwaitingLayout = false;
    }
}
