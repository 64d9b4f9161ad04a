package com.melnotia.maimai.module.chatroom.pojo;

/**
 * JSON content of a room expression message: which emoji was played and the random frame it
 * landed on.
 */
public class ExpressionContentInfo {
    private int emojiId;
    private int randNum;

    public int getEmojiId() {
        return emojiId;
    }

    public int getRandNum() {
        return randNum;
    }
}
