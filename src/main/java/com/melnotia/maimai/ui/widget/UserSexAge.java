/*
 * Small badge that shows a sex icon and an age on a colored background, inflated from a layout
 * into this LinearLayout. setSexAge picks the background color and icon from the sex code and
 * shows the age only when it is positive. Each call first makes the badge visible, so a badge
 * hidden by an earlier call can reappear.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;

import tv.master.common.R;

public class UserSexAge extends LinearLayout {
    private PowerLinearLayout container;
    private ImageView sexIcon;
    private TextView ageText;

    public UserSexAge(Context context) {
        super(context);
        initView();
    }

    public UserSexAge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserSexAge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.sex_age, this, true);
        container = findViewById(R.id.user_sex_and_age_container);
        sexIcon = findViewById(R.id.user_sex);
        ageText = findViewById(R.id.user_age);
    }

    public void setSexAge(int sex, int age) {
        // Returns without changing anything if the layout lacked any of the three views.
        if (container == null || sexIcon == null || ageText == null) {
            return;
        }
        this.setVisibility(VISIBLE);
        // Codes 1 and 2 choose the girl and boy drawables, each with its own background color.
        // Every other value hides the icon and uses a third color.
        if (sex == 1) {
            container.setBgColor(Color.parseColor("#FF7397"));
            sexIcon.setVisibility(VISIBLE);
            sexIcon.setImageResource(R.drawable.girl);
            // The text is set even for zero or negative ages and only visibility hides it; for
            // example, age 0 sets "0" but shows nothing.
            ageText.setText("" + age);
            if(age>0){
                ageText.setVisibility(VISIBLE);
            }else {
                ageText.setVisibility(GONE);
            }
        } else if (sex == 2) {
            container.setBgColor(Color.parseColor("#36BCFF"));
            sexIcon.setVisibility(VISIBLE);
            sexIcon.setImageResource(R.drawable.boy);
            ageText.setText("" + age);
            if(age>0){
                ageText.setVisibility(VISIBLE);
            }else {
                ageText.setVisibility(GONE);
            }
        } else {

            container.setBgColor(Color.parseColor("#04DEC8"));
            sexIcon.setVisibility(GONE);
            ageText.setText("" + age);
            if(age>0){
                ageText.setVisibility(VISIBLE);
            }else {
                ageText.setVisibility(GONE);
                // With an unknown sex and no age nothing is left to show, so the whole widget is
                // hidden until a later call shows it again.
                this.setVisibility(GONE);
            }
        }
    }


}
