package com.melnotia.maimai.net.model.im;

import java.io.Serializable;

/**
 * The last message of a conversation, as shown in the conversation list.
 */
public class LastChatMessage implements Serializable {
    public long createTime;
    public String content;

    public LastChatMessage() {
    }

    public LastChatMessage(long createTime, String content) {
        this.createTime = createTime;
        this.content = content;
    }
}
