package com.melnotia.maimai.ui.recyclerview;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reads and sets the LoadingFooter of a list whose adapter is a HeaderAndFooterRecyclerViewAdapter.
 */
public class RecyclerViewFooters {

    /**
     * The footer's state; Normal when the list has no footer.
     */
    public static LoadingFooter.State getFooterState(RecyclerView recyclerView) {
        LoadingFooter footer = getFooter(recyclerView);
        return footer == null ? LoadingFooter.State.Normal : footer.getState();
    }

    /**
     * Sets the state of a footer the list already has.
     */
    public static void setFooterState(RecyclerView recyclerView, LoadingFooter.State state) {
        LoadingFooter footer = getFooter(recyclerView);
        if (footer != null) {
            footer.setState(state);
        }
    }

    /**
     * Shows the footer in state, adding one when needed. A list shorter than a page (pageSize
     * items) gets no footer: it has no next page to wait for. errorListener is told when the
     * NetWorkError footer is tapped.
     */
    public static void setFooterState(Activity activity, RecyclerView recyclerView, int pageSize,
                                      LoadingFooter.State state, View.OnClickListener errorListener) {
        if (activity == null || activity.isFinishing() || recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) adapter;
        LoadingFooter footer = getFooter(recyclerView);
        int items = wrapper.getItemCount() - (footer == null ? 0 : 1);
        if (items < pageSize) {
            return;
        }
        if (footer == null) {
            footer = new LoadingFooter(activity);
            wrapper.setFooterView(footer);
        }
        footer.setState(state);
        footer.setOnRetryListener(state == LoadingFooter.State.NetWorkError ? errorListener : null);
        recyclerView.scrollToPosition(wrapper.getItemCount() - 1);
    }

    private static LoadingFooter getFooter(RecyclerView recyclerView) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return null;
        }
        View footer = ((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter()).getFooterView();
        return footer instanceof LoadingFooter ? (LoadingFooter) footer : null;
    }
}
