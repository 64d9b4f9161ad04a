/*
 * Shows a help dialog that joins three help strings with line breaks and closes when its confirm
 * button is tapped. After the activity is created, the window gets a transparent background, a
 * half-strength dim and a fixed width with content height. It is pinned to the top of the screen,
 * below the top bar height plus a fixed offset.
 */
package com.melnotia.maimai.roulette.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.roulette.R;

public class RouletteQuestionDialog extends BaseDialogFragment {

    /**
     * Does nothing when activity is null. showAllowingStateLoss lets the dialog show even after
     * the activity has saved its state.
     */
    public static void show(FragmentActivity activity) {
        if (activity == null) return;
        RouletteQuestionDialog dialog = new RouletteQuestionDialog();
        dialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "RouletteQuestionDialog");
    }

    public RouletteQuestionDialog() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_roulette_question, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setWindowStyle reads getDialog().getWindow(), so it needs the dialog to exist, as it
        // does by this callback.
        setWindowStyle();
        findViewById(R.id.btn_roulettequestion_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        TextView tv_roulette_question_tips = (TextView) findViewById(R.id.tv_roulette_question_tips);
        // The three detail strings are joined with newline characters into one text block.
        tv_roulette_question_tips.setText(ResourceUtils.getString(R.string.room_roulette_question_detail_1) + "\n" + ResourceUtils.getString(R.string.room_roulette_question_detail_2) + "\n" + ResourceUtils.getString(R.string.room_roulette_question_detail_3));
    }

    private void setWindowStyle() {
        Window window = getDialog().getWindow();
        // A transparent window background lets only the layout's own drawing show behind the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.5f;
        layoutParams.gravity = Gravity.TOP;
        // With Gravity.TOP, y is the distance from the top edge: the top bar height plus the dp66
        // dimension.
        layoutParams.y = ResourceUtils.getDimenPixelSize(R.dimen.home_page_top_bar_height) + ResourceUtils.getDimenPixelSize(R.dimen.dp66);
        layoutParams.width = ResourceUtils.getDimenPixelSize(R.dimen.dp290);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
}
