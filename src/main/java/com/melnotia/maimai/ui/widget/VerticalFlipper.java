/*
 * A ViewFlipper that shows a list of text notices one at a time and flips between them on a timer.
 * The constructor reads styled attributes for the interval, animation duration, text size, colour,
 * gravity and single-line mode into fields, and loads the in and out animations. Callers pass a
 * list to showNotices, or call setNotices and then refreshNotices. That rebuilds one TextView per
 * notice from those fields and starts flipping only when there are two or more. A click reports
 * the TextView's index and the view to the registered listener, and getPosition reads the index
 * back from the current child's tag.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import tv.master.common.R;

public class VerticalFlipper extends ViewFlipper
{
    /**
     * The list is held by reference, and changes to it appear only after refreshNotices rebuilds
     * the children.
     */
    private List<CharSequence> notices;
    // 记录是否自定义了动画时长
    private boolean hasCustomDuration = false;
    private int interval = 3000;//滚动间隔
    private int animDuration = 1000;
    private int textSize = 15;
    private int textColor = Color.WHITE;
    private int gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    private boolean singleLine = true;
    private Context context;
    /**
     * May be null. The click handlers read this field at click time, so a listener set after
     * refreshNotices still receives clicks.
     */
    private OnItemClickListener2 onItemClickListener;//监听器

    // mvGravity 属性的取值
    private static final int VALUE_ZERO = 0;
    private static final int VALUE_ONE = 1;
    private static final int VALUE_TWO = 2;

    /**
     * An empty or null list leaves the current children in place, because refreshNotices then
     * returns false without removing anything.
     */
    public void showNotices(List<CharSequence> list) {
        setNotices(list);
        refreshNotices();
    }


    public interface OnItemClickListener2 {
        void onItemClick(int position,TextView textView);
    }

    public VerticalFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        this.context = context;
        if (notices == null) {
            notices = new ArrayList<>();
        }
        //set prop
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalViewStyle, defStyle, VALUE_ZERO);

        interval = a.getInteger(R.styleable.VerticalViewStyle_mvInterval, interval);
        // Checked before the value is read so that, without the attribute, the durations defined
        // in the animation resources stay in force instead of the 1000 ms default.
        hasCustomDuration = a.hasValue(R.styleable.VerticalViewStyle_mvAnimDuration);
        singleLine = a.getBoolean(R.styleable.VerticalViewStyle_mvSingleLine, true);
        animDuration = a.getInteger(R.styleable.VerticalViewStyle_mvAnimDuration, animDuration);

        if (a.hasValue(R.styleable.VerticalViewStyle_mvTextSize)) {

            // getDimension returns pixels; px2sp turns them back into sp, since setTextSize reads
            // its argument as sp.
            textSize = SizeUtils.px2sp(a.getDimension(R.styleable.VerticalViewStyle_mvTextSize, textSize));
        }
        textColor = a.getColor(R.styleable.VerticalViewStyle_mvTextColor, textColor);
        // The values 0, 1 and 2 give start, centred and end alignment, each vertically centred.
        // Any other value keeps the field's start default.
        int anInt = a.getInt(R.styleable.VerticalViewStyle_mvGravity, VALUE_ZERO);
        switch (anInt) {
            case VALUE_ZERO:
                gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                break;
            case VALUE_ONE:
                gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                break;
            case VALUE_TWO:
                gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                break;
        }

        // Done only after every attribute has been read, since the array must not be used once
        // recycled.
        a.recycle();
        setFlipInterval(interval);
        Animation animIn = AnimationUtils.loadAnimation(this.context, R.anim.notice_txt_in);
        if (hasCustomDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(this.context, R.anim.notice_txt_out);
        if (hasCustomDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);
    }


    /**
     * refresh
     * @return true if refresh success,or false.
     */
    public boolean refreshNotices() {
        boolean result = false;
        if (notices != null && notices.size() != 0) {
            // Clears any running flip animation from each old child before the children are
            // dropped.
            for (int rl = 0; rl < getChildCount(); rl++) {
                if (getChildAt(rl) != null) {
                    getChildAt(rl).clearAnimation();
                }
            }
            removeAllViews();
            if (getChildCount() == 0) {
                for (int i = 0; i < notices.size(); i++) {
                    TextView tv = createTextView(notices.get(i), i);
                    // Captured on each pass so each click reports its own index: the third notice
                    // reports 2.
                    final int position = i;
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(position,tv);
                            }
                        }
                    });
                    addView(tv);
                }
            }
            // With a single notice there is nothing to flip to, so the flipper stops instead of
            // cycling one child.
            if (notices.size() > 1)
            {//多于一个公告时才滚动
                startFlipping();
            } else {
                stopFlipping();
            }
            result = true;
        }
        return result;
    }

    /**
     * 依据参数生成TextView
     * @param textStr 显示文本
     * @param Tag     标记
     */
    private TextView createTextView(CharSequence textStr, int Tag) {
        TextView tv = new TextView(context);
        tv.setGravity(gravity);
        tv.setText(textStr);
        tv.setTextColor(textColor);
        tv.setTextSize(textSize);
        tv.setSingleLine(singleLine);

        // Stored as an Integer tag, which getPosition casts back to int.
        tv.setTag(Tag);
        return tv;
    }

    /**
     * 获取当前显示的是哪一个公告
     * @return 公告的标记
     */
    public int getPosition() {
        // Needs at least one child. With none, getCurrentView returns null.
        return (int) getCurrentView().getTag();
    }

    /**
     * 返回公告列表
     */
    public List<CharSequence> getNotices() {
        return notices;
    }

    public void setNotices(List<CharSequence> notices1) {
        notices = notices1;
    }

    @Override
    public void onDetachedFromWindow() {
        // An IllegalArgumentException from the superclass is swallowed here, and flipping is
        // stopped in its place.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            // An IllegalArgumentException from the superclass is swallowed, and nothing else is
            // done.
            super.onAttachedToWindow();
        } catch (IllegalArgumentException e) {
        }
    }

}
