/*
 * View animation helpers built on the legacy Animation classes and on property animators.
 * rotateView and pulseScale run a short rotation or scale about the view's centre that reverses on
 * each repeat, with the repeat count derived from a total length; animateToRect and
 * animateBetweenRects move and scale a view between screen rectangles with an AnimatorSet and
 * return it already started. The remaining methods measure a view's on-screen rectangle, detach a
 * view from its parent, shift a rectangle in place, and control an ImageView drawable that can
 * animate.
 */
package com.melnotia.maimai.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.melnotia.log.Logger;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.ui.StatusBarUtils;

public class ViewAnimationUtils {

    /**
     * The second argument is the total running time in seconds; the swing angle defaults to 40
     * degrees.
     */
    public static void rotateView(View view, int duraSeconds) {
        rotateView(view, duraSeconds, 40);
    }

    public static void rotateView(View view, int dura, float angle) {
        if (view == null) {
            return;
        }
        // Each swing lasts 60 ms, so a 2-second run gives 2 * 1000 / 60 = 33 repeats.
        int duraMS = 60;
        startRotation(view, dura, duraMS, angle);
    }

    public static void startRotation(View view, int dura, int duraMS, float ang) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        // Rotates from 0 to ang degrees about the centre of the view itself.
        Animation rotate = new RotateAnimation(0, ang, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setDuration(duraMS);
        // Integer division rounds the repeat count down, and a dura of 0 gives a single swing with
        // no repeats.
        rotate.setRepeatCount(dura * 1000 / duraMS);
        rotate.setRepeatMode(Animation.REVERSE);// 设置反方向执行
        view.startAnimation(rotate);
    }

    /**
     * The view starts at toRect and animates back to where it is now at full scale over 500 ms;
     * the set is started before it is returned.
     */
    public static AnimatorSet animateToRect(View view, Rect toRect, Animator.AnimatorListener animatorListener) {
        if (view == null || toRect == null) {
            return null;
        }
        Rect originRect = new Rect();
        view.getGlobalVisibleRect(originRect);
        int screenX = (int) view.getX();
        int screenY = (int) view.getY();

        // getGlobalVisibleRect is in window coordinates while getX and getY are relative to the
        // parent, so this difference converts toRect's corner into the parent's coordinate space.
        int xOffset = originRect.left - screenX;
        int yOffset = originRect.top - screenY;

        int toX = toRect.left - xOffset;
        int toY = toRect.top - yOffset;
        float scaleXValue = (float) toRect.width() / (float) originRect.width() ;
        float scaleYValue = (float) toRect.height() / (float) originRect.height();
        // With the pivot at the centre, scaling by s moves the visible left edge by (1 - s) *
        // width / 2, so that amount is subtracted to land the scaled edge on toRect; e.g. width
        // 200 and toRect width 100 give s 0.5 and an offset of 50.
        int horizontalPivotOffset = (int) ((1 - scaleXValue) * view.getWidth() / 2);
        int verticalPivotOffset = (int) ((1 - scaleYValue) * view.getHeight() / 2);
        int adjustX = toX - horizontalPivotOffset;
        int adjustY = toY - verticalPivotOffset;

        AnimatorSet animatorTogether = new AnimatorSet();
        ObjectAnimator xEnd = ObjectAnimator.ofFloat(view, View.X, adjustX, screenX);
        ObjectAnimator yEnd = ObjectAnimator.ofFloat(view, View.Y, adjustY, screenY);
        ObjectAnimator xScale = ObjectAnimator.ofFloat(view, View.SCALE_X, scaleXValue, 1.0f);
        ObjectAnimator yScale = ObjectAnimator.ofFloat(view, View.SCALE_Y, scaleYValue, 1.0f);
        animatorTogether.playTogether(xEnd, yEnd, xScale, yScale);
        animatorTogether.setDuration(500);
        if (animatorListener != null) {
            animatorTogether.addListener(animatorListener);
        }
        animatorTogether.start();
        return animatorTogether;
    }

    /**
     * The view must already be measured, since both scales are the rect sizes divided by the
     * measured width and height.
     */
    public static AnimatorSet animateBetweenRects(View view, Rect from, Rect to, long duration, Animator.AnimatorListener animatorListener) {
        if (view == null || from == null || to == null) {
            return null;
        }
        // The pivot is forced to the centre because the position corrections below assume scaling
        // about the centre.
        view.setPivotX(view.getMeasuredWidth() / 2.0f);
        view.setPivotY(view.getMeasuredHeight() / 2.0f);
        float fromXScaleValue = (float) from.width() / (float) view.getMeasuredWidth() ;
        float fromYScaleValue = (float) from.height() / (float) view.getMeasuredHeight();
        float toXScaleValue = (float) to.width() / (float) view.getMeasuredWidth() ;
        float toYScaleValue = (float) to.height() / (float) view.getMeasuredHeight();

        float fromScreenX = from.left;
        float fromScreenY = from.top;
        float toScreenX = to.left;
        float toScreenY = to.top;
        // The starting scale is applied at once rather than waiting for the first animation frame.
        view.setScaleX(fromXScaleValue);
        view.setScaleY(fromYScaleValue);

        // The branch is chosen by the horizontal scales alone, and the vertical correction follows
        // it. E.g. measured width 100, from width 50 at left 0, to width 100: scales 0.5 and 1,
        // offset (1 - 0.5) * 100 = 50, so the start X becomes -25 and the half-size view's visible
        // left edge sits at 0.
        if (toXScaleValue - fromXScaleValue < 0) { //toRect is smaller, shrink
            float widthOffset = (fromXScaleValue - toXScaleValue) * from.width();
            float heightOffset = (fromYScaleValue - toYScaleValue) * from.height();
            toScreenX -= widthOffset / 2;
            toScreenY -= heightOffset / 2;
        } else {  //fromRect is smaller, enlarge
            float widthOffset = (toXScaleValue - fromXScaleValue) * to.width();
            float heightOffset = (toYScaleValue - fromYScaleValue) * to.height();
            fromScreenX -= widthOffset / 2;
            fromScreenY -= heightOffset / 2;
        }

        Logger.tag("ViewUtils").info("fromX:" + fromScreenX + " , fromY:" + fromScreenY + " , toX:" + toScreenX + " , toY:" + toScreenY );
        AnimatorSet animatorTogether = new AnimatorSet();
        ObjectAnimator xEnd = ObjectAnimator.ofFloat(view, View.X, fromScreenX, toScreenX);
        ObjectAnimator yEnd = ObjectAnimator.ofFloat(view, View.Y, fromScreenY, toScreenY);
        ObjectAnimator xScale = ObjectAnimator.ofFloat(view, View.SCALE_X, fromXScaleValue, toXScaleValue);
        ObjectAnimator yScale = ObjectAnimator.ofFloat(view, View.SCALE_Y, fromYScaleValue, toYScaleValue);
        animatorTogether.playTogether(xEnd, yEnd, xScale, yScale);
        animatorTogether.setDuration(duration);
        if (animatorListener != null) {
            animatorTogether.addListener(animatorListener);
        }
        animatorTogether.start();
        return animatorTogether;
    }

    /**
     * Scales from 1 to scale and back about the centre; duration is the total and pulseDuration
     * one leg, so 1000 and 250 give 4 repeats, and a pulseDuration of 0 throws ArithmeticException
     * from the long division.
     */
    public static void pulseScale(View view, float scale, long duration, long pulseDuration) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        Animation animation = new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(pulseDuration);
        animation.setRepeatCount((int)(duration / pulseDuration));
        animation.setRepeatMode(Animation.REVERSE);// 设置反方向执行
        view.startAnimation(animation);
    }

    /**
     * Unlike the rect helpers, this set is returned without being started, so the caller must call
     * start.
     */
    public static Animator animateScale(View targetView, float fromScale, float toScale, long duration){
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(targetView, "scaleX", fromScale, toScale);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(targetView, "scaleY", fromScale, toScale);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(scaleXAnim, scaleYAnim);
        animSet.setDuration(duration);
        return animSet;
    }

    /**
     * The global visible rectangle is shifted down by the status bar height, moving top and bottom
     * together so its size is unchanged.
     */
    public static Rect getVisibleRect(View view) {
        if (view == null) {
            return null;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(AppContext.getContext());
        rect.top += statusBarHeight;
        rect.bottom += statusBarHeight;
        return rect;
    }


    /**
     * Returns false when the view is null or its parent is not a ViewGroup, as for a view that has
     * no parent.
     */
    public static boolean removeFromParent(View view) {
        boolean success = false;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
            success = true;
        }
        return success;
    }

    /**
     * Does nothing unless the current drawable implements Animatable, such as an animated vector
     * drawable; the stop and isRunning helpers below use the same check.
     */
    public static void startDrawableAnimation(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof Animatable) {
            ((Animatable)imageView.getDrawable()).start();
        }
    }

    public static void stopDrawableAnimation(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof Animatable) {
            ((Animatable)imageView.getDrawable()).stop();
        }
    }

    public static boolean isDrawableAnimating(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof Animatable) {
            return ((Animatable)imageView.getDrawable()).isRunning();
        }
        return false;
    }

    /**
     * Only Animatable2Compat drawables hold animation callbacks that can be cleared here.
     */
    public static void clearDrawableCallbacks(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof Animatable2Compat) {
            ((Animatable2Compat)imageView.getDrawable()).clearAnimationCallbacks();
        }
    }

    /**
     * Shifts the rect in place by subtracting the offsets, so positive values move it left and up;
     * e.g. left 100 with offsetX 30 becomes 70. The same object is returned, and null passes
     * through.
     */
    public static Rect offsetRect(Rect rect, int offsetX, int offsetY) {
        if (rect != null) {
            rect.left -= offsetX;
            rect.right -= offsetX;
            rect.top -= offsetY;
            rect.bottom -= offsetY;
        }
        return rect;
    }
}
