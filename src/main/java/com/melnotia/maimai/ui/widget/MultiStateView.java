package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one of four states of a screen part: the content (its children from the layout), an
 * error, an empty or a loading view. A state without a view of its own just hides the content.
 * The listener hears each change of state.
 */
public class MultiStateView extends FrameLayout {

    private static final int VIEW_STATE_CONTENT = 0;
    private static final int VIEW_STATE_ERROR = 1;
    private static final int VIEW_STATE_EMPTY = 2;
    private static final int VIEW_STATE_LOADING = 3;

    public interface StateListener {
        void onStateChanged(int viewState);
    }

    private final SparseArray<View> stateViews = new SparseArray<>();
    private int viewState = VIEW_STATE_CONTENT;
    private StateListener stateListener;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        if (state == viewState) {
            return;
        }
        viewState = state;
        showState();
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /** The view shown for a state: the first content child for VIEW_STATE_CONTENT. */
    public View getView(int state) {
        if (state == VIEW_STATE_CONTENT) {
            for (int i = 0; i < getChildCount(); i++) {
                if (stateViews.indexOfValue(getChildAt(i)) < 0) {
                    return getChildAt(i);
                }
            }
            return null;
        }
        return stateViews.get(state);
    }

    /** Adds (or replaces) the view shown for an error, empty or loading state. */
    public void setViewForState(View view, int state) {
        View old = stateViews.get(state);
        if (old != null) {
            removeView(old);
        }
        stateViews.put(state, view);
        addView(view);
        showState();
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    private void showState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int index = stateViews.indexOfValue(child);
            boolean forState = index >= 0;
            boolean show = forState ? stateViews.keyAt(index) == viewState : viewState == VIEW_STATE_CONTENT;
            child.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
