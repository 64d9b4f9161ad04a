/*
 * Shows a host task badge: a 22dp icon with a centred digit over it, chosen from the ratio of
 * stars earned to the maximum. setHostTask hides the view unless the task data is present,
 * official and has a positive maximum. It then maps the ratio to one of four tiers.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResUtils;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * 主播任务展示
 */
public class HostTaskView extends FrameLayout {

    private ImageView taskIcon;
    private TextView taskText;

    public HostTaskView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HostTaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HostTaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        taskIcon = new ImageView(context);
        LayoutParams lp = new LayoutParams(ResUtils.dpToPx(context, 22), ResUtils.dpToPx(context, 22));
        addView(taskIcon, lp);
        taskText = new TextView(context);
        taskText.setTextColor(Color.parseColor("#CC812D"));
        taskText.setTextSize(9);
        taskText.getPaint().setFakeBoldText(true);
        LayoutParams textLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The icon stays at the frame's default top-start position, while this centres the digit
        // within the frame.
        textLp.gravity = Gravity.CENTER;
        addView(taskText, textLp);

    }

    public void setHostTask(RoomUserInfo info) {
        // maxStar is checked to be above zero before dividing, so the ratio is always finite.
        if (info != null && info.hostTask != null && info.hostTask.official && info.hostTask.maxStar > 0) {
            setVisibility(VISIBLE);
            // Multiplying by 1f forces float division. With plain ints, 3 of 5 stars would give 0
            // instead of 0.6.
            float rate = info.hostTask.star * 1f /info.hostTask.maxStar;
            // A ratio of 0 or below shows the empty icon with no digit, and up to 0.5 shows tier
            // 1. Above 0.5 but under 1 shows tier 2, so 3 of 5 gives 0.6 and tier 2. A ratio of 1
            // or more, including stars above the maximum, shows tier 3.
            if (rate <= 0f) {
                taskIcon.setImageResource(R.drawable.ic_hosttask_0);
                taskText.setText("");
            } else if (rate > 0f && rate <= 0.5f) {
                taskIcon.setImageResource(R.drawable.ic_hosttask_1);
                taskText.setText("1");
            } else if (rate > 0.5f && rate < 1f) {
                taskIcon.setImageResource(R.drawable.ic_hosttask_2);
                taskText.setText("2");
            } else {
                taskIcon.setImageResource(R.drawable.ic_hosttask_3);
                taskText.setText("3");
            }
        } else {
            setVisibility(GONE);
        }
    }
}
