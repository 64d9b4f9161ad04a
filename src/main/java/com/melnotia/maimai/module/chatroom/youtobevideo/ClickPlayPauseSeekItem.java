/*
 * Holds a Type tag paired with an int value as a plain mutable pair; toString prints both fields
 * for logging.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo;

public class ClickPlayPauseSeekItem {
    public Type type;
    public int value;

    public ClickPlayPauseSeekItem(Type type, int value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return "ChangeViewItem{" +
                "type=" + type +
                ", value=" + value +
                '}';
    }

    enum Type{
        Idel(0),
        Play(1) ,
        Pause(2),
        Seek(3);
        /**
         * Each constant's numeric code runs 0 to 3 in declaration order, so here it equals
         * ordinal().
         */
        public final int val;

        Type(int val) {
            this.val = val;
        }
    }
}
