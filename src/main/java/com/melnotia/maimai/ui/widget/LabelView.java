/*
 * A text label whose background is a two-color gradient chosen by one of the GRADIENT_* constants.
 * setLabel maps the constant to a color pair, hands the pair to the PowerTextView parent and sets
 * the text. Every draw resets the corner radius to half the measured height, so the ends stay
 * round at any height. Text is centered from construction.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

/**
 * 标签
 *
 */
public class LabelView extends PowerTextView {

    /**
     * Values 2 through 11, and any other integer not listed below, give the same colors as this
     * constant.
     */
    public static final int GRADIENT_DEFAULT = 1;

    //粉-蓝
    public static final int GRADIENT_PINK_BLUE = 12;
    //粉-黄
    public static final int GRADIENT_PINK_YELLOW = 13;
    //红-黄
    public static final int GRADIENT_RED_YELLOW = 14;
    //青-蓝
    public static final int GRADIENT_TEAL_BLUE = 15;
    //红-粉
    public static final int GRADIENT_RED_PINK = 16;
    //珊瑚-红
    public static final int GRADIENT_CORAL_RED = 17;
    //黄-绿
    public static final int GRADIENT_YELLOW_GREEN = 18;
    //天蓝-蓝
    public static final int GRADIENT_SKY_BLUE = 19;
    //紫-青
    public static final int GRADIENT_PURPLE_CYAN = 20;
    //薰衣草-蓝
    public static final int GRADIENT_LAVENDER_BLUE = 21;
    //橙-粉
    public static final int GRADIENT_ORANGE_PINK = 22;

    //棕色
    public static final int GRADIENT_BROWN = 23;

    //桃色
    public static final int GRADIENT_PEACH = 24;



    public LabelView(Context context) {
        super(context);
        initView();
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors, so text is centered however the view is created.
     */
    private void initView(){
        setGravity(Gravity.CENTER);
    }


    /**
     * 不同背景色的标签
     * @param labelName
     * @param gradientType 背景色渐变类型
     */
    public void setLabel(String labelName, int gradientType) {
        // Starts with the default pair, so the array is filled even before the switch runs; the
        // default branch writes the same two values again.
        int[] color = new int[]{Color.parseColor("#EF86E8"), Color.parseColor("#FF6E92")};
        // Each case overwrites both entries and is matched on the constant values above, so the
        // constants and cases must stay in step.
        switch (gradientType) {
            case GRADIENT_PINK_BLUE:
                color[0] = Color.parseColor("#EF86C5");
                color[1] = Color.parseColor("#857AFF");
                break;
            case GRADIENT_PINK_YELLOW:
                color[0] = Color.parseColor("#EF86E4");
                color[1] = Color.parseColor("#FFE961");
                break;
            case GRADIENT_RED_YELLOW:
                color[0] = Color.parseColor("#EF7F6E");
                color[1] = Color.parseColor("#FFE77A");
                break;
            case GRADIENT_TEAL_BLUE:
                color[0] = Color.parseColor("#86EFD9");
                color[1] = Color.parseColor("#7AA2FF");
                break;
            case GRADIENT_RED_PINK:
                color[0] = Color.parseColor("#FFA1E7");
                color[1] = Color.parseColor("#C77FFF");
                break;
            case GRADIENT_CORAL_RED:
                color[0] = Color.parseColor("#FF9281");
                color[1] = Color.parseColor("#FF6565");
                break;
            case GRADIENT_YELLOW_GREEN:
                color[0] = Color.parseColor("#FFE56C");
                color[1] = Color.parseColor("#A4DE68");
                break;
            case GRADIENT_SKY_BLUE:
                color[0] = Color.parseColor("#6BC8FF");
                color[1] = Color.parseColor("#65A1FF");
                break;
            case GRADIENT_PURPLE_CYAN:
                color[0] = Color.parseColor("#9E6EFF");
                color[1] = Color.parseColor("#75CEFF");
                break;
            case GRADIENT_LAVENDER_BLUE:
                color[0] = Color.parseColor("#ACBCFF");
                color[1] = Color.parseColor("#899FFE");
                break;
            case GRADIENT_ORANGE_PINK:
                color[0] = Color.parseColor("#FFB16B");
                color[1] = Color.parseColor("#FF7794");
                break;
            case GRADIENT_BROWN:
                color[0] = Color.parseColor("#AA7B66");
                color[1] = Color.parseColor("#87523A");
                break;

            case GRADIENT_PEACH:
                color[0] = Color.parseColor("#FFC586");
                color[1] = Color.parseColor("#FF9C6C");
                break;
            case GRADIENT_DEFAULT:
            default:
                color[0] = Color.parseColor("#EF86E8");
                color[1] = Color.parseColor("#FF6E92");
                break;
        }
        // The background is set before the text; a new two-entry array is built on each call, so
        // no label is given the array passed to another label.
        setBgGradientColorWithRefresh(color, false);
        setText(labelName);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on every draw, before super.onDraw, so the radius follows the current measured
        // height; for example, a label 48 pixels tall gets radius 24, and an odd height such as 45
        // gets 22 by integer division.
        setRoundRadiusWithRefresh(getMeasuredHeight()/2,false);
        super.onDraw(canvas);
    }
}
