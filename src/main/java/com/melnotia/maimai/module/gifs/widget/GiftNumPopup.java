/*
 * Pops up a narrow list of gift quantities below an anchor view; tapping a row passes the click to
 * the caller's listener and then dismisses the popup. The adapter keeps the very list given to the
 * constructor. The caller can therefore change that list, and showBelow refreshes the rows and
 * resizes the window to match before showing. The window is focusable, has a transparent
 * background and accepts outside touches, so touching elsewhere closes it.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.gifs.GiftItemClickListener;
import com.melnotia.maimai.net.model.GiftNum;

import java.util.List;

public class GiftNumPopup extends PopupWindow {

    private View contentView;
    private ListView listView;
    private GiftNumAdapter adapter;

    public GiftNumPopup(Context context, List<GiftNum> data, final GiftItemClickListener listener) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.send_gift_num_list, null);
        listView = (ListView) contentView.findViewById(R.id.gift_num_list);
        adapter = new GiftNumAdapter(context, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs before the dismissal, receiving the adapter position
                // as the id.
                listener.onItemClick(parent, view, position, id);
                GiftNumPopup.this.dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ResourceUtils.dp2px(context, 50.0F));
        // The height is one SizeUtils.dp2px(32.0F) per row plus SizeUtils.dp2px(12.0F), based on the list
        // size at construction.
        setHeight(SizeUtils.dp2px(32.0F) * data.size() + SizeUtils.dp2px(12.0F));
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable, here fully transparent, is what lets outside touches close the
        // window.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showBelow(View view) {
        // Calls made while the popup is already showing are ignored, so its size does not change
        // on screen.
        if (!isShowing()) {
            refreshAdapter();
            // The height is recomputed from the current list size; for example, 5 entries give 5 ×
            // 32dp + 12dp = 172dp, in pixels.
            setHeight(SizeUtils.dp2px(32.0F) * adapter.gifNums.size() + SizeUtils.dp2px(12.0F));
            // START|TOP gravity with zero offsets places the popup directly below the anchor,
            // aligned to its start edge.
            PopupWindowCompat.showAsDropDown(this, view, 0, 0, Gravity.START | Gravity.TOP);
        }
    }

    private class GiftNumAdapter extends BaseAdapter {

        private List<GiftNum> gifNums;
        private LayoutInflater inflater;

        public GiftNumAdapter(Context context, List<GiftNum> data) {
            gifNums = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return gifNums.size();
        }

        @Override
        public Object getItem(int i) {
            return gifNums.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id, so the id the listener receives equals the
            // position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused when one is given; a new row is inflated only otherwise.
            if (view == null) {
                view = inflater.inflate(R.layout.gift_num_item, viewGroup, false);
            }
            TextView num = (TextView) view.findViewById(R.id.gift_num_num);
            GiftNum giftNum = gifNums.get(i);
            // A null entry is replaced by a fresh GiftNum, so the row shows that object's default
            // number instead of failing.
            if (giftNum == null) {
                giftNum = new GiftNum();
            }
            // String concatenation turns the number into text for the row.
            num.setText(giftNum.number + "");
            return view;
        }
    }
}
