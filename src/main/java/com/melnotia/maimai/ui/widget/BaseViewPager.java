/*
 * A ViewPager that, once a drag listener is set and the pager rests on its last page, turns a
 * leftward horizontal swipe into drag callbacks instead of paging. A page-change listener keeps
 * atLastPage current, and onTouchEvent reports drag start, move distance and end. While dragging,
 * interception claims every event. Exceptions from the superclass touch handling are logged and
 * treated as unhandled.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnotia.log.Logger;

public class BaseViewPager extends ViewPager {

    private static final String TAG = "BaseViewPager";
    /**
     * Sentinel for no recorded start point; the start counts as unset only when both coordinates
     * equal it.
     */
    private static final float INVALID_POSITION = -1;

    private float startRawX = INVALID_POSITION;
    private float startRawY = INVALID_POSITION;
    private boolean dragging = false;// 当前正在拖拽中
    private boolean atLastPage = false;// 当前在最后一页（针对有拖拽的情况）
    private boolean canDrag = true;// 拖拽标识，如果有中断拖拽的情况，该标识会设置为false。在手指抬起时候恢复拖拽功能
    private DragListener dragListener;
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            PagerAdapter adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            // positionOffsetPixels=0表明页面刚刚好切换完成，整个ViewPager没有别的地方展示
            if (positionOffsetPixels == 0) {
                // With 5 pages, settling on item 4 sets the flag and settling on item 3 clears it.
                atLastPage = getCurrentItem() == (adapter.getCount() - 1);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
        // Removing first stops repeated calls from registering the listener twice.
        removeOnPageChangeListener(pageChangeListener);
        addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Once a drag has begun, this keeps later MOVE and UP events coming to this view's
            // onTouchEvent.
            if (dragging || super.onInterceptTouchEvent(ev)) {
                return true;
            }
        } catch (Exception e) {
            Logger.tag(TAG).error(e);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.tag(TAG).error(e);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.tag(TAG).debug("[onTouchEvent] ev=%s", ev);

        if (!canDragFromLastPage()) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Logger.tag(TAG).debug("[TestEvent] ACTION_DOWN");
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                Logger.tag(TAG).debug("[TestEvent] ACTION_MOVE");
                // The start is taken from the first MOVE, since DOWN only logs, and that move
                // still goes to the superclass.
                if (isStartUnset()) {
                    // 记录第一次进入的Event的坐标作为起点
                    startRawX = ev.getRawX();
                    startRawY = ev.getRawY();
                    return super.onTouchEvent(ev);
                }
                if (!canDrag) {
                    return super.onTouchEvent(ev);
                }
                // 如果触发了拖拽行为
                if (isHorizontalSwipe(ev)) {
                    dragging = true;
                    // isHorizontalSwipe requires that no drag is active, so this fires once per
                    // gesture and later moves reach onDragMove.
                    dragListener.onDragStart();
                    return true;
                }
                if (dragging) {
                    // 拖拽中
                    dragListener.onDragMove(startRawX - ev.getRawX());
                    return true;
                }
                // A move that neither starts nor continues a drag blocks dragging until the finger
                // lifts.
                canDrag = false;
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
                // fall through
            case MotionEvent.ACTION_CANCEL:
                Logger.tag(TAG).debug("[TestEvent] ACTION_UP or ACTION_CANCEL");
                // The start X is kept before the reset so onDragEnd gets the whole leftward
                // distance.
                float raw = startRawX;
                canDrag = true;
                startRawX = INVALID_POSITION;
                startRawY = INVALID_POSITION;
                if (!dragging) {
                    // 本次不处理拖拽事件
                    return super.onTouchEvent(ev);
                }
                // 本次可能存在过拖拽事件
                dragging = false;
                dragListener.onDragEnd(raw - ev.getRawX());
                break;
            default:
                return super.onTouchEvent(ev);
        }
        return true;
    }

    private boolean isStartUnset() {
        return startRawX == INVALID_POSITION && startRawY == INVALID_POSITION;
    }

    /**
     * 判断是否从最后一页开始拖拽事件
     *
     * @return true则可以拖拽
     */
    private boolean canDragFromLastPage() {
        if (dragListener == null) {
            return false;
        }
        PagerAdapter adapter = getAdapter();
        // The current item is checked too, since the flag changes only when a scroll settles.
        return atLastPage && adapter != null && getCurrentItem() == (adapter.getCount() - 1);
    }

    /**
     * 是否触发水平滑动
     *
     * @param ev 可用于连续触发过程中
     * @return true则触发了向左的水平拖拽
     */
    private boolean isHorizontalSwipe(MotionEvent ev) {
        // Start (300,100) and now (250,120) counts, as 50 left beats 20 vertical.
        return dragListener != null
                && dragListener.canStartDrag()
                && !dragging
                && startRawX > ev.getRawX()
                && Math.abs(startRawX - ev.getRawX()) > Math.abs(startRawY - ev.getRawY());
    }
}
