/*
 * Draws a horizontal row of page indicator dots as a RecyclerView whose adapter holds one image
 * item per page. Callers set the number of pages with setCount and the highlighted page with
 * setSelectedIndex. Both store the value in a field the adapter reads, then ask it to rebind every
 * dot. The dot whose position equals the selected index shows the selected drawable, and the rest
 * show the unselected one.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;

public class DotsView extends RecyclerView {

    private float dotSize;
    private float dotSpacing;

    private int pageCount = 0;
    private int spareIndex = 0;

    /**
     * Starts at -1, so no dot is highlighted until a valid index is set.
     */
    private int selectedIndex = -1;

    private DotAdapter dotAdapter = new DotAdapter();

    public DotsView(Context context) {
        super(context);
        // Created in code there is no inflation pass, so the layout manager and adapter are
        // attached here instead of in onFinishInflate.
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        setAdapter(dotAdapter);
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // When inflated from XML, the layout manager and adapter are attached once inflation finishes.
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        setAdapter(dotAdapter);
    }

    public void setSelectedIndex(int selectedIndex) {
        // Indices outside 0..pageCount-1 are ignored, so the selection must be set after setCount;
        // with a count of 3, index 3 is dropped and the previous selection stays.
        if (selectedIndex < 0 || selectedIndex >= pageCount) {
            return;
        }

        if (this.selectedIndex == selectedIndex) {
            return;
        }

        this.selectedIndex = selectedIndex;
        dotAdapter.notifyDataSetChanged();
    }

    public void setCount(int count) {
        // Negative counts are treated as zero, which leaves an empty row.
        if (count <= 0) {
            count = 0;
        }

        // The selection is not reset here, so shrinking the count can leave selectedIndex past the
        // last dot, and then no dot is highlighted.
        if (pageCount != count) {
            pageCount = count;
            dotAdapter.notifyDataSetChanged();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotsView);

        // styleable indices of the DotsView attributes
        dotSize = typedArray.getDimensionPixelSize(1, 0);
        dotSpacing = typedArray.getDimensionPixelSize(2, 0);

        typedArray.recycle();
    }

    private ImageView createDotView() {
        ImageView imageView = new SafeImageView(getContext());
        // Right padding makes dotSpacing the gap after each dot, the last one included, truncated
        // to whole pixels.
        imageView.setPadding(0, 0, (int) dotSpacing, 0);
        return imageView;
    }

    private class DotViewHolder extends ViewHolder {

        public DotViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class DotAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = createDotView();
            ViewHolder dotViewHolder = new DotViewHolder(itemView);
            itemView.setTag(dotViewHolder);

            return dotViewHolder;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Every bind reassigns the drawable, so a recycled view never keeps the previous dot's
            // selected state.
            if (selectedIndex == position) {
                ((ImageView) holder.itemView).setImageResource(R.drawable.banner_dot_select);
            } else {
                ((ImageView) holder.itemView).setImageResource(R.drawable.banner_dot_unselect);
            }
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }

}
