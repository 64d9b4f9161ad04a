/*
 * Draws a pill-shaped badge with a small icon and a compact like count, and can pulse the icon in
 * a loop to draw attention. The view starts invisible and builds its two children in code.
 * onMeasure rounds the ends to half the height, and setLikeValue updates the text and starts or
 * stops the pulse. Detaching from the window discards the animator, so the next animated update
 * rebuilds it.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResUtils;
import com.melnotia.maimai.ui.widget.SafeImageView;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.utils.NumberFormatUtils;

/**
 * 直播间点赞值View
 */
public class ChatLikeValueView extends PowerLinearLayout {

    private ImageView pulseIcon;
    private TextView valueText;
    private ObjectAnimator pulseAnimator;

    public ChatLikeValueView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public ChatLikeValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ChatLikeValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        // Stays hidden until a caller makes it visible, because setLikeValue never changes
        // visibility.
        setVisibility(INVISIBLE);
        setBgColor(ResUtils.getColor(R.color.white_transparent_20));

        pulseIcon = new SafeImageView(context);
        pulseIcon.setImageResource(R.drawable.ic_likevalue);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ResUtils.dpToPx(getContext(), 10), ResUtils.dpToPx(getContext(), 10));
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(pulseIcon, 0, lp);

        valueText = new TextView(context);
        valueText.setTextColor(ResUtils.getColor(R.color.white));
        valueText.setTextSize(10);
        valueText.setSingleLine(true);
        LinearLayout.LayoutParams textLp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.setMarginStart(ResUtils.dpToPx(getContext(), 2));
        textLp.gravity = Gravity.CENTER_VERTICAL;
        addView(valueText, 1, textLp);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The radius comes from the height spec, not the measured height. A 24px spec gives a
        // radius of 12, which makes fully round ends, while a spec of size 0 leaves the radius
        // unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height > 0) {
            setRoundRadius(height / 2);
        }
    }

    public void setLikeValue(long value, boolean anime) {
        // The count text is updated on every call, whether or not the pulse changes.
        valueText.setText(NumberFormatUtils.formatCompactCount(value));
        if (anime) {
            // Built once on first use and then reused. Each cycle scales the icon from 1 to 1.4
            // and back to 1 over 1000 ms, and it repeats until paused or cancelled.
            if (pulseAnimator == null) {
                PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.4f, 1f);
                PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.4f, 1f);
                pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(pulseIcon, holderX, holderY);
                pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
                pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                pulseAnimator.setInterpolator(new AccelerateInterpolator());
                pulseAnimator.setDuration(1000L);
                pulseAnimator.start();
            } else {
                pulseAnimator.start();
            }
        } else {
            if (pulseAnimator != null) {
                // On KitKat and later the animator is paused and kept for reuse. Older versions
                // lack pause, so there it is cancelled and dropped, and the next animated call
                // builds a new one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    pulseAnimator.pause();
                } else {
                    pulseAnimator.cancel();
                    pulseAnimator = null;
                }
            }
            // The scale is reset explicitly, because stopping mid-cycle could leave the icon
            // enlarged.
            pulseIcon.setScaleX(1f);
            pulseIcon.setScaleY(1f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An infinite animator would keep running after detach. Cancelling and nulling it means a
        // later animated update starts from a fresh animator.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }
}
