package com.melnotia.maimai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.melnotia.maimai.animation.AnimationCallback;
import com.melnotia.maimai.net.model.gd.RewardItem;

import java.util.List;

/**
 * The turning disc of a prize wheel: typeNum equal sectors in the given colours with their labels
 * (or the main image, when one is set, with the ring image around it). rotateTo turns it at least
 * minTimes whole turns and stops with the chosen sector under the pointer at the top, then tells
 * the AnimationCallback. Sector 0 starts under the pointer; later ones follow clockwise.
 */
public class WheelSurfPanView extends View {

    private static final Integer[] DEFAULT_COLORS = {Color.parseColor("#FFF4C84F"), Color.parseColor("#FFFFFFFF")};

    private Integer[] mColors = DEFAULT_COLORS;
    private String[] mDeses;
    private int mHuanImgRes;
    private int mMainImgRes;
    private int mMinTimes = 3;
    private int mTextColor = Color.BLACK;
    private float mTextSize;
    private int mType = 1;
    /** Milliseconds for each whole turn of the spin. */
    private int mVarTime = 75 * 10;
    private int mTypeNum = 6;
    private List<RewardItem> rewardItems;

    private AnimationCallback rotateListener;
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Rect imageRect = new Rect();
    private Bitmap mainImage;
    private Bitmap huanImage;
    private float currentAngle;
    private ValueAnimator animator;

    public WheelSurfPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setRotateListener(AnimationCallback rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void setmColors(Integer[] colors) {
        if (colors.length > 0) {
            mColors = colors;
        }
    }

    public void setmDeses(String[] deses) {
        mDeses = deses;
    }

    public void setmHuanImgRes(Integer huanImgRes) {
        mHuanImgRes = huanImgRes;
    }

    public void setmMainImgRes(Integer mainImgRes) {
        mMainImgRes = mainImgRes;
    }

    public void setmMinTimes(int minTimes) {
        mMinTimes = minTimes;
    }

    public void setmTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setmTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void setmType(int type) {
        mType = type;
    }

    public void setmVarTime(int varTime) {
        mVarTime = varTime;
    }

    public void setmTypeNum(int typeNum) {
        mTypeNum = typeNum;
    }

    public void setRewardItems(List<RewardItem> rewardItems) {
        this.rewardItems = rewardItems;
    }

    /**
     * Takes the settings made so far: loads the images and redraws. With reward items and no
     * sector count of its own, there is one sector per reward.
     */
    public void apply() {
        if (rewardItems != null && !rewardItems.isEmpty() && mTypeNum <= 0) {
            mTypeNum = rewardItems.size();
        }
        mainImage = mMainImgRes != 0 ? BitmapFactory.decodeResource(getResources(), mMainImgRes) : null;
        huanImage = mHuanImgRes != 0 ? BitmapFactory.decodeResource(getResources(), mHuanImgRes) : null;
        invalidate();
    }

    /**
     * Spins to sector pos (0-based). A spin already running is replaced.
     */
    public void rotateTo(final int pos) {
        if (mTypeNum <= 0) {
            return;
        }
        final int target = ((pos % mTypeNum) + mTypeNum) % mTypeNum;
        float sector = 360f / mTypeNum;
        // Sector i is centred at i * sector clockwise from the top, so turning the disc
        // anticlockwise by that much (clockwise by 360 - it) brings it under the pointer.
        float stopAngle = (360f - target * sector) % 360f;
        float start = currentAngle % 360f;
        float turns = Math.max(1, mMinTimes);
        float end = turns * 360f + stopAngle + (stopAngle < start ? 360f : 0f);
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration((long) (mVarTime * (end - start) / 360f));
        animator.addUpdateListener(animation -> {
            currentAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAngle = currentAngle % 360f;
                if (rotateListener != null) {
                    rotateListener.onRotateEnd(target, labelAt(target));
                }
            }
        });
        animator.start();
    }

    private String labelAt(int index) {
        return mDeses != null && index < mDeses.length ? mDeses[index] : null;
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        if (huanImage != null) {
            imageRect.set((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
            canvas.drawBitmap(huanImage, null, imageRect, null);
            // The ring takes the outer eighth; the disc turns inside it.
            radius = radius * 7 / 8;
        }
        canvas.save();
        canvas.rotate(currentAngle, cx, cy);
        if (mainImage != null) {
            imageRect.set((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
            canvas.drawBitmap(mainImage, null, imageRect, null);
        } else if (mTypeNum > 0) {
            drawSectors(canvas, cx, cy, radius);
        }
        canvas.restore();
    }

    private void drawSectors(Canvas canvas, float cx, float cy, float radius) {
        float sector = 360f / mTypeNum;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        textPaint.setColor(mTextColor);
        textPaint.setTextSize(mTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mTypeNum; i++) {
            // Canvas angles start at 3 o'clock; sector i is centred i * sector from 12 o'clock.
            float startAngle = -90f + i * sector - sector / 2;
            sectorPaint.setColor(mColors[i % mColors.length]);
            boolean rare = rewardItems != null && i < rewardItems.size() && rewardItems.get(i) != null
                    && rewardItems.get(i).rare;
            // Rare prizes stand out by a darker sector.
            sectorPaint.setAlpha(rare ? 200 : 255);
            canvas.drawArc(oval, startAngle, sector, true, sectorPaint);
            String label = labelAt(i);
            if (label != null) {
                Path arc = new Path();
                RectF textOval = new RectF(cx - radius * 0.8f, cy - radius * 0.8f, cx + radius * 0.8f, cy + radius * 0.8f);
                arc.addArc(textOval, startAngle, sector);
                canvas.drawTextOnPath(label, arc, 0, mTextSize, textPaint);
            }
        }
    }
}
