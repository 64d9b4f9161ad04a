/*
 * Describes one image entry: its text code, drawable resource id, an emoji flag, and the order
 * that EmotionRegistry.getAll sorts by.
 */
package com.dallevex.keke.chatui.parser;

public class DrawableRef {
    public String code;
    public boolean emoji;
    public int resId;
    public int order;    // emoji排列顺序

    public static DrawableRef create(String code, int resId, boolean emoji, int order) {
        DrawableRef dr = new DrawableRef();
        dr.code = code;
        dr.resId = resId;
        dr.emoji = emoji;
        dr.order = order;
        return dr;
    }
}
