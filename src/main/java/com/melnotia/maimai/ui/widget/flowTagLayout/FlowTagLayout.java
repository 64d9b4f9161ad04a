/*
 * Builds one child view per adapter item and keeps a list of checked flags whose indexes match the
 * children's. The adapter's data observer rebuilds every child on any change, which also resets
 * the flags from FlowTagAdapter. A tap goes through onTagClick, which applies the checked mode,
 * updates the flags and the children's selected state, and reports the checked positions.
 * onMeasure and onLayout apply the same wrapping test: a tag goes to a new row when it would pass
 * the inner width and its row is not empty.
 */
package com.melnotia.maimai.ui.widget.flowTagLayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its adapter's tag views out left to right, wrapping into new rows, and lets the user check
 * them: none, one or several at a time (the checked mode).
 */
public class FlowTagLayout extends ViewGroup {

    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    private ListAdapter adapter;
    private int tagCheckedMode = FLOW_TAG_CHECKED_NONE;
    /** Non-zero: tapping the checked tag in single mode unchecks it. */
    private int tagDoubleCancel;
    private OnTagSelectListener onTagSelectListener;
    /**
     * One flag per child, rebuilt together with the children in reloadTags.
     */
    private final List<Boolean> checked = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadTags();
        }

        @Override
        public void onInvalidated() {
            reloadTags();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The observer moves to the new adapter, so the old adapter can no longer rebuild this
            // layout.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reloadTags();
    }

    public void setTagCheckedMode(int tagCheckedMode) {
        this.tagCheckedMode = tagCheckedMode;
    }

    public void setmTagDoubleCancel(int tagDoubleCancel) {
        this.tagDoubleCancel = tagDoubleCancel;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    private void reloadTags() {
        removeAllViews();
        checked.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so the adapter makes new views on every reload.
            View tag = adapter.getView(i, null, this);
            // Adapters that are not a FlowTagAdapter start with nothing checked.
            boolean isChecked = adapter instanceof FlowTagAdapter && ((FlowTagAdapter) adapter).isChecked(i);
            checked.add(isChecked);
            tag.setSelected(isChecked);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(position);
                }
            });
            addView(tag);
        }
    }

    private void onTagClick(int position) {
        if (tagCheckedMode == FLOW_TAG_CHECKED_NONE) {
            return;
        }
        boolean wasChecked = checked.get(position);
        if (tagCheckedMode == FLOW_TAG_CHECKED_SINGLE) {
            // In single mode, a tap on the checked tag is ignored unless tagDoubleCancel is
            // non-zero. In that case the loop below unchecks it too, since i == position &&
            // !wasChecked is then false for every i.
            if (wasChecked && tagDoubleCancel == 0) {
                return;
            }
            // Tapping tag 2 while tag 0 is checked gives the flags false, false, true, and the
            // listener then gets [2].
            for (int i = 0; i < checked.size(); i++) {
                setChecked(i, i == position && !wasChecked);
            }
        } else {
            setChecked(position, !wasChecked);
        }
        // Positions are collected in ascending order from the flags after the change.
        if (onTagSelectListener != null) {
            List<Integer> selected = new ArrayList<>();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.get(i)) {
                    selected.add(i);
                }
            }
            onTagSelectListener.onTagSelect(this, selected);
        }
    }

    private void setChecked(int position, boolean isChecked) {
        checked.set(position, isChecked);
        // Relies on child index being equal to adapter position, which reloadTags sets up by
        // adding children in order.
        getChildAt(position).setSelected(isChecked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row breaks before a tag that would overflow, but never before a row's first tag,
            // so a tag wider than the row gets a row of its own. With maxWidth 100 and tags 40, 50
            // and 30 wide, the rows are [40, 50] and [30], and usedWidth is 90. An UNSPECIFIED
            // width keeps every tag in one row.
            if (!unbounded && lineWidth + w > maxWidth && lineWidth > 0) {
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last row is never closed inside the loop, so it is added here.
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, so the right limit is counted from
        // its left edge.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins offset the child inside the slot that w and h reserve for it.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * These four overrides make every child carry MarginLayoutParams, since measuring and layout
     * cast each child's params to it.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
