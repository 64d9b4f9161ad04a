/*
 * Builds a ValueAnimator that counts from one number string to another. createAnimator checks both
 * strings with isNumeric, parses them to BigDecimal, and pairs them with BigDecimalEvaluator under
 * an accelerate-decelerate interpolator. It returns null instead of an animator when either string
 * is empty or the pair is rejected, so callers must check before starting it.
 */
package com.melnotia.maimai.luckynumber.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.math.BigDecimal;

/**
 * 数字动画器
 */
public class NumberAnimator {

    // 创建ValueAnimator
    public static ValueAnimator createAnimator(String start, String end) {
        // 数字动画起始值（原来数字）
        // 数字动画终点值（更新后数字）
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end) || !isNumeric(start, end)) {
            // For example, start "5" with end "7.5" ends here with null, because an integer may be
            // mixed with a decimal only when start is exactly "0".
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new BigDecimalEvaluator(),
                new BigDecimal(start), new BigDecimal(end));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    private static boolean isNumeric(String start, String end) {
        // 判断是否为数字\浮点数 均可以处理
        String regex = "-?\\d*";
        // Decimal form: either a non-zero integer part followed by a dot, or "0." followed by at
        // least one non-zero digit, so "0.00" does not match.
        String dotRegex = "-?[1-9]\\d*\\.\\d*|-?0\\.\\d*[1-9]\\d*";
        if (end.matches(regex) && start.matches(regex)) {
            return true;
        }
        // Lets a count grow from "0" to a decimal such as "2.5", which the integer-only check
        // above rejects.
        if ("0".equals(start) && end.matches(dotRegex)) {
            return true;
        }
        if (end.matches(dotRegex) && start.matches(dotRegex)) {
            return true;
        }
        return false;
    }

    private static class BigDecimalEvaluator implements TypeEvaluator {

        /**
         * @param fraction   动画完成度
         * @param startValue 动画起始值
         * @param endValue   动画结束值
         */
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            BigDecimal startDecimal = (BigDecimal) startValue;
            BigDecimal endDecimal = (BigDecimal) endValue;

            // 总增加值 = 动画结束值 - 动画起始值
            BigDecimal totalOffset = endDecimal.subtract(startDecimal);

            // 当前增加值 = 总增加值 * 动画完成度
            BigDecimal currentValue = totalOffset.multiply(new BigDecimal(fraction));

            // 当前执行值 = 动画起始值 + 当前增加值
            currentValue = startDecimal.add(currentValue);

            // Linear blend start + (end - start) * fraction, where fraction has already been
            // shaped by the interpolator; for example, 3 to 10 at 0.5 gives 3 + 7 * 0.5 = 6.5. new
            // BigDecimal(float) takes the float's exact binary value, so the result's scale can be
            // long.
            return currentValue;
        }
    }

}
