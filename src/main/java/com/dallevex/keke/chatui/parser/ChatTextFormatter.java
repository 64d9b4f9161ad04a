/*
 * Turns chat text containing :name: codes into SpannableStrings. Each code that EmotionRegistry
 * knows is covered by an EmojiSpan holding its image, sized as a square by one of three dimension
 * resources. Codes the registry doesn't know stay as plain characters. stripEmojis and
 * containsEmoji reuse the same pattern.
 */
package com.dallevex.keke.chatui.parser;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.blankj.utilcode.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.master.module.im.R;

/**
 * 将表情和字符串拼接
 */

public class ChatTextFormatter {
    /**
     * Matches a colon, a run of letters, digits or underscores, and another colon, and captures
     * the name between the colons. Because of CASE_INSENSITIVE, ':Smile:' matches and captures
     * 'Smile'.
     */
    private static final String EMOJI_REGEX = ":([a-z0-9_]*):";
    public static Pattern emojiPattern;

    static {
        emojiPattern = Pattern.compile(EMOJI_REGEX, Pattern.CASE_INSENSITIVE);
    }

    /**
     * Null gives an empty SpannableString. Otherwise every registered code gets an image whose
     * square side comes from R.dimen.dp20.
     */
    public static SpannableString formatLarge(CharSequence text) {
        if (text == null) {
            return new SpannableString("");
        }
        SpannableString spanStr = new SpannableString(text);
        Matcher matcher = emojiPattern.matcher(spanStr);
        while (matcher.find()) {
            // The lookup is case-sensitive against the registry's lowercase keys. So ':Smile:'
            // finds nothing and stays as text, even though the pattern matched it.
            DrawableRef ref = EmotionRegistry.get(matcher.group(1));
            if (ref != null) {
                Drawable dra = EmotionRegistry.toDrawable(ref);
                // Replaces the intrinsic bounds that toDrawable set, forcing a square of the
                // dimension's pixel size whatever the image's own shape.
                dra.setBounds(0, 0, Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp20), Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp20));
                spanStr.setSpan(new EmojiSpan(dra), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spanStr;
    }

    /**
     * Same steps as formatLarge, but the square side comes from R.dimen.dp16.
     */
    public static SpannableString formatMedium(CharSequence text) {
        if (text == null) {
            return new SpannableString("");
        }
        SpannableString spanStr = new SpannableString(text);
        Matcher matcher = emojiPattern.matcher(spanStr);
        while (matcher.find()) {
            DrawableRef ref = EmotionRegistry.get(matcher.group(1));
            if (ref != null) {
                Drawable dra = EmotionRegistry.toDrawable(ref);
                dra.setBounds(0, 0, Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp16), Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp16));
                spanStr.setSpan(new EmojiSpan(dra), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spanStr;
    }

    /**
     * Same steps as formatLarge, but the square side comes from R.dimen.dp24.
     */
    public static SpannableString formatSmall(CharSequence text) {
        if (text == null) {
            return new SpannableString("");
        }
        SpannableString spanStr = new SpannableString(text);
        Matcher matcher = emojiPattern.matcher(spanStr);
        while (matcher.find()) {
            DrawableRef ref = EmotionRegistry.get(matcher.group(1));
            if (ref != null) {
                Drawable dra = EmotionRegistry.toDrawable(ref);
                dra.setBounds(0, 0, Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp24), Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp24));
                spanStr.setSpan(new EmojiSpan(dra), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spanStr;
    }

    /**
     * Removes every pattern match, whether registered or not: 'a:smile:b:Foo:c' becomes 'abc'.
     */
    public static String stripEmojis(String text) {
        SpannableString spanStr = new SpannableString(text);
        Matcher matcher = emojiPattern.matcher(spanStr);
        return matcher.replaceAll("");
    }

    /**
     * The characters of a formatted text without its spans: emotion images go back to their
     * :name: codes. Null gives an empty string.
     */
    public static String toPlainText(CharSequence text) {
        return text == null ? "" : text.toString();
    }

    /**
     * Unlike stripEmojis, this counts only codes found in the registry: ':Foo:' alone gives false
     * and ':smile:' gives true.
     */
    public static boolean containsEmoji(String text) {
        Matcher matcher = emojiPattern.matcher(text);
        while (matcher.find()) {
            if (EmotionRegistry.get(matcher.group(1)) != null) {
                return true;
            }
        }
        return false;
    }
}
