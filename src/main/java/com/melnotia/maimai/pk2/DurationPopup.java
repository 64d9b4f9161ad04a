/*
 * Shows a dropdown with three duration choices. The defaults are 5, 15 and 30, replaced by
 * PKManager's newPk.gameTimes when that list has at least three entries. The constructor writes
 * the values into the three option views, then highlights the option matching the given number. It
 * wires each option to highlight itself and pass its value to the callback. selectDuration reads
 * the option labels, so the labels must be set before it runs. show anchors the popup below a
 * view.
 */
package com.melnotia.maimai.pk2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.Callback;

import java.util.ArrayList;
import java.util.List;

public class DurationPopup extends PopupWindow {

    PowerTextView option1;

    PowerTextView option2;

    PowerTextView option3;

    public DurationPopup(Context context, int index, Callback<Integer, Integer> callback) {
        super(context);

        // 设置加载的视图
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_duration, null);
        option1 = (PowerTextView) view.findViewById(R.id.num1);
        option2 = (PowerTextView) view.findViewById(R.id.num2);
        option3 = (PowerTextView) view.findViewById(R.id.num3);

        List<Integer> durationTip = new ArrayList<>();
        durationTip.add(5);
        durationTip.add(15);
        durationTip.add(30);
        // Only the first three entries of gameTimes are shown, so [10, 20, 40, 60] displays 10, 20
        // and 40; a shorter or missing list keeps the defaults.
        if (PKManager.getInstance().newPk != null && PKManager.getInstance().newPk.gameTimes != null && PKManager.getInstance().newPk
                .gameTimes.size() >= 3) {
            durationTip = PKManager.getInstance().newPk.gameTimes;
        }
        option1.setText("" + durationTip.get(0));
        option2.setText("" + durationTip.get(1));
        option3.setText("" + durationTip.get(2));

        // index is compared against the option values, not positions: with the defaults, 15
        // highlights the middle option, while 1 matches nothing and leaves all three unstyled.
        selectDuration(index);

        // durationTip is reassigned above, so this effectively final copy is what the anonymous
        // listeners capture.
        List<Integer> finalDurationTip = durationTip;
        option1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectDuration(finalDurationTip.get(0));
                // The chosen duration is passed as both callback arguments.
                callback.onCallback(finalDurationTip.get(0), finalDurationTip.get(0));
            }
        });
        option2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectDuration(finalDurationTip.get(1));
                callback.onCallback(finalDurationTip.get(1), finalDurationTip.get(1));
            }
        });
        option3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectDuration(finalDurationTip.get(2));
                callback.onCallback(finalDurationTip.get(2), finalDurationTip.get(2));
            }
        });

        // 设置视图
        this.setContentView(view);

        // 设置PopupWindow可获得焦点
        this.setFocusable(true);
        // 设置PopupWindow外部可触摸
        this.setOutsideTouchable(true);
        // 设置透明背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Parses each label back to an int and highlights every match in order; if two labels were
     * equal, the later highlight would unstyle the earlier one. Every call ends by dismissing the
     * popup.
     */
    private void selectDuration(int value) {
        if (value == Integer.valueOf(option1.getText().toString())) {
            highlight(option1, option2, option3);
        }
        if (value == Integer.valueOf(option2.getText().toString())) {
            highlight(option2, option1, option3);
        }
        if (value == Integer.valueOf(option3.getText().toString())) {
            highlight(option3, option2, option1);
        }
        this.dismiss();
    }

    /**
     * The first view gets white text on the accent background; the other two are reset to grey
     * text on white.
     */
    private void highlight(PowerTextView one, PowerTextView other, PowerTextView another) {
        one.setTextColor(Color.parseColor("#FFFFFFFF"));
        one.setBgColor(Color.parseColor("#10E1E6"));

        other.setTextColor(Color.parseColor("#7B7880"));
        other.setBgColor(Color.parseColor("#ffffff"));
        another.setTextColor(Color.parseColor("#7B7880"));
        another.setBgColor(Color.parseColor("#ffffff"));

    }

    public void show(View relative) {
        // 设置PopupWindow显示位置
        PopupWindowCompat.showAsDropDown(DurationPopup.this, relative, 0, 10, Gravity.START | Gravity.BOTTOM);

    }
}
