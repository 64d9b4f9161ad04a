package com.melnotia.maimai.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.melnotia.maimai.common.util.ResourceUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import tv.master.common.R;

/**
 * 文本格式化工具
 */
public class TextFormatUtils {

    /**
     * 千位
     */
    public static final long THOUSAND = 1000L;

    /**
     * 百万
     */
    public static final long MILLION = 1000000L;

    /**
     * 十亿
     */
    public static final long BILLION = 1000000000L;

    /**
     * 数字格式化
     * 格式化后，如果大于1k，就会变成几k，超过1m，就变成几m
     *
     * @param count 要进行格式化的数字
     * @return 格式化后的字符串
     */
    public static String formatCompactCount(long count) {
        // 小于1k
        if (count < THOUSAND) {
            // Zero and negative counts also land here and come back unchanged.
            return count + "";
        }

        // 1w以下，精确小数点
        if (count < THOUSAND * 10) {
            // Locale.ENGLISH keeps '.' as the separator on every device locale. "#.#" keeps one
            // decimal and drops a trailing zero, so 1234 gives "1.2" and 2000 gives "2" before the
            // suffix.
            return new DecimalFormat("#.#",
                    new DecimalFormatSymbols(Locale.ENGLISH))
                    .format(count * 1.0f / THOUSAND) + ResourceUtils.getString(R.string.thousand);
        }

        // 100w以下，四舍五入取整
        if (count < MILLION) {
            // This rounds to whole thousands, so 999,500 gives 1000 with the thousand suffix
            // instead of moving to the million branch.
            return Math.round(count * 1.0f / THOUSAND) + ResourceUtils.getString(R.string.thousand);
        }

        // 1000w以下，精确小数点
        if (count < MILLION * 10) {
            return new DecimalFormat("#.#",
                    new DecimalFormatSymbols(Locale.ENGLISH))
                    .format(count * 1.0f / MILLION) + ResourceUtils.getString(R.string.million);
        }

        // 10亿以下，四舍五入取整
        if (count < BILLION) {
            return Math.round(count * 1.0f / MILLION) + ResourceUtils.getString(R.string.million);
        }

        // This uses the same one-decimal rule as the thousand and million branches, for 1 to under
        // 10 billion.
        if (count < BILLION * 10) {
            return new DecimalFormat("#.#",
                    new DecimalFormatSymbols(Locale.ENGLISH))
                    .format(count * 1.0f / BILLION) + ResourceUtils.getString(R.string.billion);
        }

        // 100亿及以上，四舍五入取整
        return Math.round(count * 1.0f / BILLION) + ResourceUtils.getString(R.string.billion);
    }

    /**
     * 数字格式化 1,000,000
     */
    public static String formatGroupedNumber(long num) {
        // The grouping size comes from the last group in the pattern, so a comma goes every three
        // digits: 1234567 gives "1,234,567".
        DecimalFormat df = new DecimalFormat("#,###,###",
                new DecimalFormatSymbols(Locale.ENGLISH));
        return df.format(num);
    }

    /**
     * 截取文本，尊重UTF-16 Surrogate Pair
     *
     * @param text   文本
     * @param length 截取长度
     * @return 截取后的文本
     */
    public static String truncateText(String text, int length) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // length is measured in chars, not code points. A negative length throws from
        // codePointCount.
        if (length >= text.length()) {
            return text;
        }

        // codePointCount over the first length chars counts a high surrogate left at the cut as a
        // whole code point, so offsetByCodePoints steps past its pair. The result never splits a
        // pair, and it may be one char longer than length.
        return text.substring(0, text.offsetByCodePoints(0, text.codePointCount(0, length)));
    }

    /**
     * 截取文本，尊重UTF-16 Surrogate Pair
     *
     * @param text   文本
     * @param length 截取长度
     * @return 截取后的文本
     */
    public static String truncateTextWithEllipsis(String text, int length) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        if (text.length() <= length) {
            return text;
        }

        // The ellipsis is added only when text was cut. Because of the same surrogate rule as
        // truncateText, the result can be length + 4 chars.
        return text.substring(0, text.offsetByCodePoints(0, text.codePointCount(0, length))) + "...";
    }

    /**
     * 文字高亮
     */
    public static SpannableString highlightText(final CharSequence fullText, final String keyword,
                                                final int highlightColor) {
        if (TextUtils.isEmpty(fullText)) {
            return new SpannableString("");
        }

        final SpannableString ss = new SpannableString(fullText);

        // A colour of 0 means no highlighting, so the text comes back with no spans.
        if (TextUtils.isEmpty(keyword) || highlightColor == 0) {
            return ss;
        }

        String rawString = fullText.toString();

        // Both sides are lower-cased so matching ignores case. Spans go on fullText at the same
        // indices.
        rawString = rawString.toLowerCase();
        final String lowerKeyword = keyword.toLowerCase();

        if (rawString.length() >= lowerKeyword.length()) {
            boolean next = true;
            for (int from = 0; next; ) {
                int startPos = rawString.indexOf(lowerKeyword, from);
                // indexOf returns -1 when nothing more matches, which ends the loop. from jumps
                // past each hit, so matches never overlap: "aa" in "aaa" highlights only the first
                // two chars.
                if (startPos >= from) {
                    from = startPos + lowerKeyword.length();
                    ss.setSpan(new ForegroundColorSpan(highlightColor),
                            startPos, startPos + lowerKeyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    next = false;
                }
            }
        } else if (lowerKeyword.contains(rawString)) {
            // When the keyword is longer than the text but contains all of it, the whole text is
            // highlighted. 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            ss.setSpan(new ForegroundColorSpan(highlightColor), 0, rawString.length(), 33);
        }

        return ss;
    }

    /**
     * 在文本中插入一张图片，创建SpannableString
     *
     * @param string 原始文本
     * @param insert 要替换为图片的文本
     * @return with the image span replacing the given insert string, null if the text is empty
     */
    public static SpannableString createImageSpannable(final String string, final String insert,
                                                       final Drawable drawableSpan) {
        if (TextUtils.isEmpty(string)) {
            // This returns null, unlike highlightText, so callers must check the result.
            return null;
        }

        final SpannableString spannableString = new SpannableString(string);

        return setImageSpan(spannableString, insert, drawableSpan);
    }

    /**
     * 为SpannableString中插入的字符设置图片效果的Span
     *
     * @param spannableString input text for which the image would be placed
     * @param insert          insert string within the input text; without it the text is returned unchanged
     * @param drawableSpan    image span drawable to replace the insert string; without it the text is returned unchanged
     * @return with the image span replacing the given insert string
     */
    public static SpannableString setImageSpan(final SpannableString spannableString, final String insert,
                                               final Drawable drawableSpan) {
        if (TextUtils.isEmpty(spannableString.toString()) || TextUtils.isEmpty(insert) || drawableSpan == null) {
            return spannableString;
        }

        // 设置图片Span
        final int start = spannableString.toString().indexOf(insert);
        if (start < 0) {
            return spannableString;
        }
        final int end = start + insert.length();
        // Only the first occurrence of insert gets the image. The span is set on the passed
        // object, which is also the one returned.
        final ImageSpan join = new ImageSpan(drawableSpan);
        // set image in first position
        spannableString.setSpan(join, Math.max(0, start), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 按等级设置文字颜色：1-2级红色，3级及以上黄色，否则使用默认颜色
     */
    public static void setLevelTextColor(TextView level, int levelNum,boolean isEffectLevel,int defatultColor){
        if (level == null) {
            return;
        }
        // The coloured tiers apply only when isEffectLevel is set. Levels of 0 or below fall to
        // the default colour.
        if (levelNum>= 1 && levelNum <= 2 && isEffectLevel) {
            level.setTextColor(Color.parseColor("#FF2C2C"));
        } else if (levelNum>= 3 && isEffectLevel) {
            level.setTextColor(Color.parseColor("#FFC422"));

        } else {
            level.setTextColor(defatultColor);
        }
    }

    /** Same as formatCompactCount: over 1k gives "1k" and so on. */
    public static String formatNumber(long num) {
        return formatCompactCount(num);
    }

    /** Same as formatCompactCount: over 1k gives "1k" and so on. */
    public static String formatAmount(long amount) {
        return formatCompactCount(amount);
    }
}
