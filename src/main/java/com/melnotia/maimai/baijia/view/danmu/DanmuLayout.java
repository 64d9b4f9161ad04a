/*
 * Runs a one-lane scrolling banner of ActivityRank entries on a handler loop. Data arrives through
 * setNewInstance or setFirstData, which post messages so the ring buffer is changed only inside
 * DanmuHandler. Once the layout first has a height, the channels are built and MSG_UPDATE starts
 * tick. Each tick moves every active DanmuView by speed, recycles views past the far edge, and
 * posts MSG_ADD_DANMU for each channel whose last view has cleared safeDistance. addDanmu pulls
 * the next entry and takes a pooled or new DanmuView, and placeDanmu puts it just outside the
 * starting edge; recycled views stay attached as children and are reused from ViewPool.
 */
package com.melnotia.maimai.baijia.view.danmu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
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
    private static final String TAG = "DanmuLayout";
    private static final int MAX_VIEWS = 15;//控制最多同时显示的弹幕数量
    /**
     * While false, tick does not schedule the next MSG_UPDATE, so the loop stops after the current
     * tick.
     */
    private boolean running = false;
    //每次刷新移动的像素距离
    private float speed = 1;
    /**
     * Gap in pixels that a channel's latest view must clear from its starting edge before the
     * channel accepts another view.
     */
    private float safeDistance;
    private ViewPool viewPool;
    /**
     * Views that are placed and moving; a view joins in placeDanmu and leaves when tick or
     * release2 recycles it.
     */
    private List<DanmuView> danmuViews;
    private RingBuffer<ActivityRank> rankQueue;

    //间隔时间
    private int interval = 0;
    private DanmuHandler handler;
    private static final int MSG_UPDATE = 1;
    private static final int MSG_SET_DATA = 2;
    private static final int MSG_ADD_DANMU = 3;
    private static final int MODE_LIST = 1;
    private static final int MODE_SINGLE = 2;
    /**
     * Lanes a view can run in; the one slot stays null until initChannels runs on first layout.
     */
    private DanmuChannel[] channels;
    /**
     * Scratch map, rebuilt each tick, from channel index to whether any view still blocks that
     * channel's starting edge.
     */
    private SparseBooleanArray channelAvailable;

    /**
     * True moves views rightward from x = -width; set from RtlUtil.isRtlLayout() in init.
     */
    private boolean leftToRight = true;

    public DanmuLayout(Context context) {
        super(context);
        init(context);
    }


    public DanmuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public DanmuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        viewPool = new ViewPool(MAX_VIEWS);
        danmuViews = new ArrayList<>();
        rankQueue = new BoundedRingBuffer<>(10);
        handler = new DanmuHandler();
        channels = new DanmuChannel[1];
        safeDistance = dpToPx(20);
        // One dp per tick, so on a screen of density 3.0 a view moves 3px on each update.
        speed = dpToPx(1);
        leftToRight = RtlUtil.isRtlLayout();
        setClipChildren(false);
        setClipToPadding(false);
        setupLayoutListener();
    }


    public void setupLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout can run first with zero height; the listener stays until a real height
                // exists, then removes itself so channels are built and the loop is started once.
                if (getHeight() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initChannels();
                    running = true;
                    handler.sendEmptyMessage(MSG_UPDATE);
                }
            }
        });
    }

    private void initChannels() {
        float h = dpToPx(0);
        float height = dpToPx(26);
        for (int i = 0; i < channels.length; i++) {
            DanmuChannel channel = new DanmuChannel();
            channel.index = i;
            channel.available = true;
            // With the gap h at 0dp, channel i sits at i * 26dp, so the single channel has y = 0.
            channel.y = (i + 1) * h + i * height;
            channels[i] = channel;
        }
    }

    public void pause() {
        running = false;
        if (handler != null) {
            // Removing the queued update stops the loop now instead of after one more tick.
            handler.removeMessages(MSG_UPDATE);
        }
    }

    public void resume() {
        running = true;
        if (handler != null) {
            // This can add a second MSG_UPDATE to a running loop; the next tick removes the extra
            // one.
            handler.sendEmptyMessage(MSG_UPDATE);
        }
    }

    public void setNewInstance(List<ActivityRank> danmuList) {
        sendMessage(MSG_SET_DATA, MODE_LIST, danmuList);
    }

    public void setFirstData(ActivityRank rank) {
        sendMessage(MSG_SET_DATA, MODE_SINGLE, rank);
    }

    /**
     * Messages run on the looper of the thread that built the view, so rankQueue is changed only
     * there.
     */
    private void sendMessage(int what, int arg1, Object data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = data;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    private void addDanmu() {
        final ActivityRank rank = rankQueue.next();
        // An empty queue ends the call before any channel or view is touched.
        if (rank == null) {
            return;
        }
        DanmuChannel channel = getEmptyChannel();
        if (channel == null) {
            return;
        }
        DanmuView danmuView = (DanmuView) viewPool.acquire();
        if (danmuView == null) {
            // With no pooled view, a new one is made only while there are at most 15 children; at
            // 16 or more this entry is not shown.
            if (getChildCount() > MAX_VIEWS) {
                return;
            }
            DanmuView view = new DanmuView(getContext());
            danmuView = view;
        }
        // A new view has no parent and no size yet, so placing it waits for its first layout; a
        // pooled view is still attached and is placed at once.
        if (danmuView.getParent() == null) {
            addView(danmuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // Kept hidden until tick first moves it, after placeDanmu has set its start position.
            danmuView.setVisibility(INVISIBLE);
            final DanmuView addedView = danmuView;
            // The channel stays reserved until this view is placed, so later ticks do not fill it.
            final DanmuChannel reserved = channel;
            reserved.available = false;
            reserved.pending = true;
            danmuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so placement runs only once even if layout passes repeat.
                    addedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The reserved channel is released and used for placement.
                    reserved.pending = false;
                    placeDanmu(addedView, reserved, rank);
                }
            });
        } else {
            placeDanmu(danmuView, channel, rank);
        }
    }

    private void placeDanmu(DanmuView danmuView, DanmuChannel channel, ActivityRank rank) {
        if (danmuView == null) {
            return;
        }
        // A missing channel or rank sends the view back to the pool instead of leaving it attached
        // and unused.
        if (channel == null || rank == null) {
            recycleView(danmuView);
            return;
        }
        channel.available = false;
        danmuView.setDanmuChannel(channel);
        danmuView.setData(rank);
        danmuView.inUse = true;
        // Starts fully outside the entry edge: a 200px view in a 1080px layout starts at -200 when
        // moving right, or at 1080 when moving left.
        danmuView.setX(leftToRight ? -danmuView.getDanmuWidth() : getWidth());
        // Only views in this list are moved by tick.
        danmuViews.add(danmuView);
    }

    private void tick() {
        if (channelAvailable == null) {
            channelAvailable = new SparseBooleanArray(channels.length);
        }
        for (int i = 0, len = channels.length; i < len; i++) {
            // append overwrites the value for an existing key, so each tick starts with every
            // channel free.
            channelAvailable.append(i, true);
        }
        boolean needFlush = false;
        Iterator<DanmuView> iterator = danmuViews.iterator();
        while (iterator.hasNext()) {
            DanmuView danmuView = iterator.next();
            if (danmuView.getDanmuChannel() == null || !danmuView.inUse) {
                continue;
            }
            needFlush = true;
            danmuView.setVisibility(VISIBLE);
            // Y is set on every tick, which also applies the new channel of a reused view.
            danmuView.setY(danmuView.getDanmuChannel().y);
            if (leftToRight) {
                danmuView.setX(danmuView.getX() + speed);
            } else {
                danmuView.setX(danmuView.getX() - speed);
            }
            // Read before the recycle below, which clears the view's channel.
            int index = danmuView.channel.index;
            if (leftToRight) {
                // Once the left edge reaches the layout width, the view is fully off screen and
                // goes back to the pool.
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
            if (leftToRight) {
                // While the left edge is still within safeDistance of x = 0, a new view would
                // overlap this one; with safeDistance 60px, a view at x = 40 blocks its channel
                // and one at x = 61 does not.
                if (danmuView.getX() <= safeDistance) {
                    channelAvailable.append(index, false);
                }
            } else {
                // Mirror check for leftward travel: with width 1080, a 200px view and safeDistance
                // 60, x = 850 gives 1110 and blocks the channel, while x = 800 gives 1060 and
                // frees it.
                if (danmuView.getX() + danmuView.getDanmuWidth() + safeDistance >= getWidth()) {
                    channelAvailable.append(index, false);
                }
            }
        }
        for (int i = 0, len = channels.length; i < len; i++) {
            DanmuChannel channel = channels[i];
            if (channel != null) {
                // A channel reserved for a view that is still waiting for layout stays closed even
                // when nothing moves in it.
                channel.available = channelAvailable.get(i) && !channel.pending;
                if (channel.available) {
                    // One add request per free channel; addDanmu returns early if the queue is
                    // empty.
                    handler.sendEmptyMessage(MSG_ADD_DANMU);
                }
            }
        }
        if (running) {
            // Dropping queued updates first keeps at most one MSG_UPDATE pending.
            handler.removeMessages(MSG_UPDATE);
            // Ticks come every interval ms while anything is moving; an idle layout polls every
            // 200 ms.
            handler.sendEmptyMessageDelayed(MSG_UPDATE, needFlush ? interval : 200);
        }
    }

    /**
     * Returns the free channel with the lowest index, or null when every channel is taken or
     * reserved.
     */
    private DanmuChannel getEmptyChannel() {
        for (int i = 0, len = channels.length; i < len; i++) {
            DanmuChannel channel = channels[i];
            if (channel.available) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The view stays a child of this layout; clearing its data blanks the avatar and text before
     * the view is pooled.
     */
    private void recycleView(DanmuView danmuView) {
        if (danmuView == null) {
            return;
        }
        danmuView.setDanmuChannel(null);
        danmuView.setData(null);
        danmuView.inUse = false;
        if (viewPool != null) {
            viewPool.releaseSafely(danmuView);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release2();
    }

    private float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * Called on detach. Stops all pending messages, drops queued data and recycles tracked views.
     */
    public void release2() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (rankQueue != null) {
            rankQueue.clear();
        }
        if (danmuViews != null) {
            for (DanmuView danmuView : danmuViews) {
                recycleView(danmuView);
                // Hidden so that a view recycled mid-screen is not seen while it waits in the
                // pool.
                danmuView.setVisibility(INVISIBLE);
            }
            danmuViews.clear();
        }
    }

    private class DanmuHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE:
                    tick();
                    break;
                case MSG_SET_DATA:
                    // A mode whose payload does not match its type is ignored.
                    if (msg.arg1 == MODE_LIST && msg.obj instanceof List) {
                        List<ActivityRank> list = (List<ActivityRank>) msg.obj;
                        rankQueue.setAll(list);
                    } else if (msg.arg1 == MODE_SINGLE && msg.obj instanceof ActivityRank) {
                        ActivityRank rank = (ActivityRank) msg.obj;
                        rankQueue.push(rank);
                    }
                    break;
                case MSG_ADD_DANMU:
                    addDanmu();
                    break;
            }
        }
    }

    private class ViewPool extends Pools.SimplePool {

        public ViewPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        public boolean releaseSafely(DanmuView instance) {
            try {
                // Exceptions from SimplePool.release, such as for an instance already in the pool,
                // are caught so recycling does not throw.
                super.release(instance);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            } catch (Throwable ignore) {
                return false;
            }
            return false;
        }

        @Override
        public boolean release(Object instance) {
            return releaseSafely((DanmuView) instance);
        }
    }

    /**
     * Lane state shared by the layout and its views: tick recomputes available, pending marks a
     * lane reserved for a view awaiting its first layout, and y is the lane's top offset in
     * pixels.
     */
    public static class DanmuChannel {
        public int index = -1;
        public boolean available = true;
        public boolean pending = false;
        public float y;
    }
}
