/*
 * A focusable popup that inflates the cp_remove_pop layout and reports any tap on its content
 * through the callback, passing code 1 and the tapped view; show places it below the anchor,
 * aligned to the anchor's end edge.
 */
package com.melnotia.maimai.module.friendship;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

import com.dallevex.keke.R;
import com.melnotia.maimai.utils.Callback;

public class RemovePopup extends PopupWindow {
    public RemovePopup(Context context, Callback<Integer, View> callback) {
        super(context);

        View contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.cp_remove_pop, null);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback){
                    callback.onCallback(1,v);
                }
            }
        });

        setContentView(contentView);

        //设置PopupWindow可获取焦点
        setFocusable(true);
        //设置PopupWindow点击其他地方消失
        setOutsideTouchable(true);
        // A non-null background, here fully transparent, lets outside touches dismiss the popup on
        // older platform versions without drawing a visible frame.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void show(View anchor) {
        PopupWindowCompat.showAsDropDown(this, anchor, 0, 0,
                Gravity.END);
    }
}
