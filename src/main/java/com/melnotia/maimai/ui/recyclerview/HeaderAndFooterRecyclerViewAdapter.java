/*
 * Reports one extra position, the footer, after the wrapped adapter's items whenever a footer view
 * is set. Because the footer comes last, every inner position keeps its number. Row types, view
 * holders and binding are passed straight to the inner adapter. Change events from the inner
 * adapter are relayed by an observer registered in the constructor.
 */
package com.melnotia.maimai.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list adapter and shows a footer view (see RecyclerViewFooters) below its items. The
 * wrapped adapter's changes are passed on.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type that marks the footer row; the inner adapter's own types are returned
     * unchanged, so they must differ from this value.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    private View footerView;

    /**
     * Inner positions equal outer positions, so range events pass through with the same numbers.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is relayed as a full refresh, not as a moved range.
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(dataObserver);
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // Setting or clearing the footer changes the count by one, so every row is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 20 inner items plus a footer gives 21 rows, and the footer sits at position
        // 20.
        return innerAdapter.getItemCount() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (footerView != null && position == innerAdapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return innerAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // A view can have only one parent, so the footer is detached from any earlier parent
            // before it is wrapped again.
            if (footerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer holder is never bound; the inner adapter never sees its position.
        if (holder.itemView == footerView) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }
}
