/*
 * Holds a type code, such as TYPE_EMOJI or TYPE_GIF, and a possibly styled text.
 */
package com.dallevex.keke.chatui.enity;

public class TextMessageInfo {
    public static final int TYPE_EMOJI = 4113;
    public static final int TYPE_GIF = 4114;
    public int type;
    public CharSequence text;

}
