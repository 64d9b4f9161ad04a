/*
 * Shows a popup list of integers in which the item equal to selectedNum is highlighted. Tapping a
 * row reports its view, position and value to the listener, then closes the popup. All setup
 * happens in the constructor: adapter, click handling, a fixed 239×120dp size, focus and
 * outside-touch dismissal. showAt only places the popup below an anchor view.
 */
package com.melnotia.maimai.roulette.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.roulette.R;

import java.util.List;

public class SelectNumPopup extends PopupWindow {
    public interface OnNumSelectedListener {
        void onNumSelected(View anchor, int position, int value);
    }

    /**
     * numbers both fills the list and resolves the clicked value, so the reported value always
     * matches the tapped row's position.
     */
    public SelectNumPopup(final Context context, final int selectedNum, final List<Integer> numbers, final OnNumSelectedListener listener) {

        super(context);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.popwin_select_num, null);
        RecyclerView mListView = (RecyclerView) layoutView.findViewById(R.id.lv_popwin_select_num);
        PTBaseAdapter numAdapter = new PTBaseAdapter<Integer, BaseViewHolder>(R.layout.popwin_select_num_item) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                renderItem(helper, item);
            }

            protected void renderItem(BaseViewHolder helper, Integer item) {
                super.convert(helper, item);
                // Items are compared by int value, so if numbers holds duplicates, every copy of
                // the selected value is highlighted.
                if (selectedNum == item.intValue()) {
                    helper.itemView.setBackgroundColor(Color.parseColor("#E29EFF"));
                } else {
                    helper.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
                helper.setText(R.id.gift_num_num, item + "");
            }
        };
        numAdapter.bindToRecyclerView(mListView);
        numAdapter.setNewInstance(numbers);
        numAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (listener != null) {
                    // The clicked row view is passed as the anchor argument.
                    listener.onNumSelected(view, position, numbers.get(position));
                }
                // The popup closes after a tap even when no listener was given.
                dismiss();
            }
        });

        setWidth(ResourceUtils.dpToPx(context, 239f));
        setHeight(ResourceUtils.dpToPx(context, 120f));
        // Being focusable and touchable outside, with a background drawable set, lets a tap
        // outside the popup dismiss it.
        setFocusable(true);
        setContentView(layoutView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopMenu);
    }

    public void showAt(View anchor) {
        // Drops the popup below the anchor with no horizontal shift, 4.5dp lower, with the dp
        // value converted using the anchor's context.
        PopupWindowCompat.showAsDropDown(this, anchor, 0, ResourceUtils.dpToPx(anchor.getContext(), 4.5f), Gravity.NO_GRAVITY);
    }
}
