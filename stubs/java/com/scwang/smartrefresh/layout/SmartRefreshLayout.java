// Stand-in for the SmartRefreshLayout 1.x library: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.u2bb.u2bc_2;
import com.scwang.smartrefresh.layout.u2bb.u2c8;

/**
 * Shows its content child and lets the user pull it down to refresh. A pull past the trigger
 * distance, or autoRefresh, shows the header, moves the content below it and calls the refresh
 * listener; finishRefresh puts both back.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static u2bc_2 defaultHeaderCreator;

    private final int touchSlop;
    private final float triggerDistance;
    private final float maxDragDistance;
    private u2c8 header;
    private OnRefreshListener refreshListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * density;
        maxDragDistance = 120 * density;
    }

    public static void setDefaultRefreshHeaderCreator(u2bc_2 creator) {
        defaultHeaderCreator = creator;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** Kept as set; this layout offers no load-more footer of its own. */
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        // The library uses this flag to turn pull-up loading on or off. Here the flag is stored
        // but never read, and pulling up does nothing.
        enableLoadMore = enabled;
        return this;
    }

    /** Starts a refresh as if the user had pulled; false when refreshing is off or running. */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing) {
            return false;
        }
        // The header opens at once, with no animation. The library animates the header open before
        // the listener is told.
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The content jumps back to the top at once and the header is hidden straight away. The
        // library animates the header closed instead.
        refreshing = false;
        moveContent(0);
        if (header != null) {
            header.getView().setVisibility(GONE);
        }
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addHeader();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addHeader();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableRefresh || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getContent();
                boolean contentAtTop = content == null || !content.canScrollVertically(-1);
                if (event.getY() - downY > touchSlop && contentAtTop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableRefresh || refreshing) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(0, Math.min((event.getY() - downY) / 2, maxDragDistance));
                moveContent(offset);
                if (header != null) {
                    header.getView().setVisibility(offset > 0 ? VISIBLE : GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                View content = getContent();
                if (content != null && content.getTranslationY() >= triggerDistance) {
                    startRefresh();
                } else {
                    finishRefresh();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRefresh() {
        refreshing = true;
        addHeader();
        float offset = triggerDistance;
        if (header != null) {
            View headerView = header.getView();
            headerView.setVisibility(VISIBLE);
            if (headerView.getHeight() > 0) {
                offset = headerView.getHeight();
            }
        }
        moveContent(offset);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void addHeader() {
        // With no creator set, this layout never gets a header. The library falls back to a
        // built-in default header in that case.
        if (header != null || defaultHeaderCreator == null) {
            return;
        }
        header = defaultHeaderCreator.ʻ(getContext(), this);
        if (header == null || header.getView() == null) {
            header = null;
            return;
        }
        View headerView = header.getView();
        headerView.setVisibility(GONE);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private View getContent() {
        View headerView = header == null ? null : header.getView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    private void moveContent(float offset) {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }
}
