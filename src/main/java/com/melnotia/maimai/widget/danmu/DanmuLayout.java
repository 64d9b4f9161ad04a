/*
 * Scrolls broadcast items across a two-lane strip. Items arrive as messages on an internal Handler
 * and fill a small ring buffer. Once the layout first gets a height, a repeating tick moves every
 * active view a few pixels, recycles views that have passed the far edge, and keeps a lane busy
 * while one of its views is still within a minimum gap of the entry edge. Each free lane triggers
 * a show-next message, which takes the next buffered item, binds it to a pooled or new DanmuView
 * and places it just outside the entry edge.
 */
package com.melnotia.maimai.widget.danmu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.util.Pools;

import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.utils.BoundedRingBuffer;
import com.melnotia.maimai.utils.RingBuffer;
import com.melnotia.maimai.utils.RtlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmuLayout extends FrameLayout {
    private static final String TAG = "DanmuLayout";

    /**
     * Caps both the view pool size and the child count check in showNextDanmu.
     */
    private static final int MAX_DANMU_COUNT = 10;

    /**
     * Codes for the internal handler; ARG_LIST and ARG_ITEM travel in arg1 of MSG_SET_DATA to say
     * whether obj is a whole list or one item.
     */
    private static final int MSG_TICK = 1;
    private static final int MSG_SET_DATA = 2;
    private static final int MSG_SHOW_NEXT = 3;


    private static final int ARG_LIST = 1;
    private static final int ARG_ITEM = 2;

    private DanmuViewPool viewPool;
    private DanmuLayoutHandler handler;

    //两个渠道
    private DanmuChannel[] channels;

    /**
     * Items waiting to be shown, created with capacity argument 6; a null from next() means there
     * is nothing to show.
     */
    private RingBuffer<BroadcastItem> dataQueue;

    //正在显示中的item
    private List<DanmuView> activeViews;

    /**
     * Per-tick map from lane index to whether that lane may take a new item; allocated lazily on
     * the first tick and reset to true for every lane at the start of each tick.
     */
    private SparseBooleanArray channelUsed;

    /**
     * Distance of 20 dp that a lane's newest view must travel past the entry edge before the lane
     * accepts another item.
     */
    private float minGap;

    /**
     * running gates the rescheduling of ticks; awaitingLayout blocks showNextDanmu while a freshly
     * added view waits for its first layout, so that its width is known.
     */
    private boolean running = false;
    private boolean awaitingLayout = false;
    /**
     * Overwritten in initLayout; a frameDelay of 0 posts ticks back to back while anything moves.
     */
    private float speed = 5f;
    private int frameDelay = 0;

    /**
     * When true, views enter at the left edge and move right; otherwise they enter at the right
     * edge and move left.
     */
    private boolean rtl = true;

    public DanmuLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public DanmuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DanmuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        viewPool = new DanmuViewPool(MAX_DANMU_COUNT);
        activeViews = new ArrayList<>();
        dataQueue = new BoundedRingBuffer<>(6);
        // The handler is created here, so it binds to the looper of the thread constructing the
        // view.
        handler = new DanmuLayoutHandler();
        channels = new DanmuChannel[2];
        minGap = dp(20);
        // Pixels moved per tick: one dp less one pixel but at least one pixel, e.g. 2px at density 3.
        speed = Math.max(1f, dp(1) - 1);
        rtl = RtlUtil.isRtlLayout();
        // Clipping is off so views placed partly outside the bounds while entering or leaving are
        // still drawn.
        setClipChildren(false);
        setClipToPadding(false);
        addLayoutListener();
    }

    public void addLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for the first layout with a non-zero height, then removes itself, so lanes
                // are built and the tick loop started only once.
                if (getHeight() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initChannels();
                    running = true;
                    handler.sendEmptyMessage(MSG_TICK);
                }
            }
        });
    }

    private void initChannels() {
        // Lane tops step by 18 dp plus a 27 dp gap: lane 0 sits at 18 dp and lane 1 at 63 dp, i.e.
        // 54 px and 189 px at density 3.
        float h = dp(18);
        float hegap = dp(27);
        for (int i = 0; i < channels.length; i++) {
            DanmuChannel dc = new DanmuChannel();
            dc.index = i;
            dc.free = true;
            dc.topOffset = h * (i + 1) + hegap * i;
            channels[i] = dc;
        }
    }


    public void pause() {
        // Stops only the tick loop; show-next and data messages already queued still run.
        running = false;
        if (handler != null) {
            handler.removeMessages(MSG_TICK);
        }
    }

    public void resume() {
        // Repeated calls can queue extra ticks, but each tick removes pending ticks before
        // scheduling the next, so one chain remains.
        running = true;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_TICK);
        }
    }

    //填充第一次进来的数据
    public void setNewInstance(List<BroadcastItem> items) {
        // Only a message is posted, so the buffer is changed on the handler's thread whatever
        // thread calls this.
        sendMessage(MSG_SET_DATA, ARG_LIST, items);
    }

    //有新的item上来
    public void setFirstData(BroadcastItem item) {
        sendMessage(MSG_SET_DATA, ARG_ITEM, item);
    }

    private void sendMessage(int msg, int arg, Object object) {
        Message message = Message.obtain();
        message.what = msg;
        message.arg1 = arg;
        message.obj = object;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    private void showNextDanmu() {
        // While a new view waits for layout no item is taken; a later tick posts show-next again.
        if (awaitingLayout) {
            return;
        }
        final BroadcastItem item = dataQueue.next();
        if (item == null) {
            return;
        }

        final DanmuChannel channel = getEmptyChannel();
        if (channel == null) {
            return;
        }

        DanmuView view = viewPool.acquire();
        if (view == null) {
            // A view is created only while the layout has at most 10 children, so creation stops
            // once the eleventh child exists.
            if (getChildCount() > MAX_DANMU_COUNT) {
                return;
            } else {
                view = new DanmuView(getContext());
            }
        }

        // A view without a parent is new: it is added invisible and placed only after its first
        // layout, because the entry position needs its measured width. Pooled views keep their
        // parent and are placed at once.
        if (view.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(view, lp);
            view.setVisibility(INVISIBLE);
            awaitingLayout = true;

            //重新测量一次获取item的宽度
            final DanmuView addedView = view;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    addedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    awaitingLayout = false;
                    // The lane is looked up again because each tick rewrites the free flags while
                    // the view waits; if none is free, showOnChannel offers the view back to the
                    // pool.
                    DanmuChannel channel = getEmptyChannel();
                    showOnChannel(addedView, channel, item);

                }
            });

        } else {
            showOnChannel(view, channel, item);
        }
    }

    //把信息View填入渠道里
    private void showOnChannel(DanmuView view, DanmuChannel channel, BroadcastItem item) {
        if (view == null) {
            return;
        }
        // With no lane or no item, the view is offered back to the pool instead of being shown.
        if (channel == null || item == null) {

            recycleView(view);
            return;
        }

        // Marking the lane busy here keeps the next show-next message of the same tick from
        // picking it too.
        channel.free = false;
        view.setDanmuChannel(channel);
        view.setData(item);
        view.active = true;
        // Starts just outside the entry edge: at minus the view width when moving right, or at the
        // layout width when moving left.
        view.setX(rtl ? -view.getDanmuWidth() : getWidth());
        activeViews.add(view);
    }

    private void moveDanmus() {
        if (channelUsed == null) {
            channelUsed = new SparseBooleanArray(channels.length);
        }
        //先假设所有渠道都是空闲的
        for (int i = 0, len = channels.length; i < len; i++) {
            // append replaces the value of an existing key, so the map keeps one entry per lane.
            channelUsed.append(i, true);
        }

        boolean isMoving = false;

        Iterator<DanmuView> iterator = activeViews.iterator();
        while (iterator.hasNext()) {
            DanmuView view = iterator.next();
            // Recycled views have no lane and are inactive, so they are skipped.
            if (view.getDanmuChannel() != null && view.active) {
                view.setVisibility(VISIBLE);

                view.setY(view.getDanmuChannel().topOffset);
                if (rtl) {
                    view.setX(view.getX() + speed);
                } else {
                    view.setX(view.getX() - speed);
                }
                // The lane index is read before recycling below clears the view's channel.
                int channelIdx = view.channel.index;
                if (rtl) {
                    //如果越出了layout的右边界隐藏出去
                    if (view.getX() >= getWidth()) {
                        iterator.remove();
                        recycleView(view);
                    }
                } else {
                    //如果越出了layout的左边界隐藏出去
                    if (view.getX() <= -view.getDanmuWidth()) {
                        iterator.remove();
                        recycleView(view);
                    }
                }

                // Moving right, the lane stays busy until the view's left edge passes 20 dp: a 300
                // px view starting at -300 px needs 180 ticks at 2 px per tick to reach 60 px at
                // density 3.
                if (rtl) {
                    //离起始边界太近时不能使用这个渠道
                    if (view.getX() <= minGap) {
                        channelUsed.append(channelIdx, false);
                    }
                } else {
                    // Moving left, the lane is busy while the view's right edge plus 20 dp still
                    // reaches the layout width.
                    if (view.getX() + view.getDanmuWidth() + minGap >= getWidth()) {
                        channelUsed.append(channelIdx, false);
                    }
                }
                isMoving = true;
            }
        }

        // Copies this tick's verdict into each lane and posts one show-next message per free lane;
        // lanes are null before the first layout and are skipped.
        for (int i = 0, len = channels.length; i < len; i++) {
            DanmuChannel channel = channels[i];
            if (channel == null) {
                continue;
            }
            channel.free = channelUsed.get(i);
            if (channel.free) {
                handler.sendEmptyMessage(MSG_SHOW_NEXT);
            }
        }

        // With nothing moving the loop slows to one tick every 200 ms; removing pending ticks
        // first keeps a single tick in flight.
        if (running) {
            handler.removeMessages(MSG_TICK);
            handler.sendEmptyMessageDelayed(MSG_TICK, isMoving ? frameDelay : 200);
        }
    }

    /**
     * Returns the lowest-index free lane, or null when all are busy.
     */
    private DanmuChannel getEmptyChannel() {

        for (int i = 0, len = channels.length; i < len; i++) {
            DanmuChannel channel = channels[i];
            if (channel.free) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Clears the lane and data and deactivates the view, but leaves it attached at its current
     * position; callers remove it from activeViews themselves.
     */
    private void recycleView(DanmuView view) {
        if (view == null) {
            return;
        }
        // reset view
        view.setDanmuChannel(null);
        view.setData(null);
        view.active = false;
        if (viewPool != null) {
            viewPool.tryRelease(view);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All messages, ticks included, are dropped here, and the layout listener has already
        // removed itself, so scrolling restarts only through resume().
        clearAll();
    }

    private class DanmuLayoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TICK:
                    moveDanmus();
                    break;
                case MSG_SET_DATA:
                    // A list goes to the buffer through setAll and a single item through push; any
                    // other obj is ignored.
                    if (msg.arg1 == ARG_LIST && msg.obj instanceof List) {
                        List<BroadcastItem> items = (List) msg.obj;
                        dataQueue.setAll(items);
                    } else if (msg.arg1 == ARG_ITEM && msg.obj instanceof BroadcastItem) {
                        BroadcastItem item = (BroadcastItem) msg.obj;
                        dataQueue.push(item);
                    }
                    break;
                case MSG_SHOW_NEXT:
                    showNextDanmu();
                    break;
            }
        }
    }

    /**
     * tryRelease always returns false and catches the exception SimplePool throws for an instance
     * that is already pooled, so recycling a view twice only prints a stack trace.
     */
    private class DanmuViewPool extends Pools.SimplePool<DanmuView> {
        public DanmuViewPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public boolean release(DanmuView instance) {
            return tryRelease(instance);
        }

        public boolean tryRelease(DanmuView instance) {
            try {
                super.release(instance);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                return false;
            }
        }
    }


    /**
     * Converts dp to pixels with the current display density.
     */
    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Drops every pending message, including ticks, and all queued items, and hides and recycles
     * the moving views. Views remain children of the layout.
     */
    public void clearAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dataQueue != null) {
            dataQueue.clear();
        }
        if (activeViews != null) {
            for (DanmuView view : activeViews) {
                view.setVisibility(INVISIBLE);
                recycleView(view);
            }
            activeViews.clear();
        }
        // Reset so a later show-next is not blocked by a view that was waiting for layout.
        awaitingLayout = false;
    }

    /**
     * A horizontal lane with its Y offset, its index into channels and whether it may take a new
     * item; index stays -1 until initChannels assigns it.
     */
    public static class DanmuChannel {
        public float topOffset;
        public int index = -1;
        public boolean free = true;
    }
}
