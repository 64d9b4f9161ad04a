/*
 * One message of a FAQ chat. Its two getters derive isFromUser from sender and isImgMessage from
 * msgType, rather than returning the same-named boolean fields.
 */
package com.melnotia.maimai.net.model.faq;

import java.io.Serializable;

public class FaqChatItem implements Serializable {
    public long id;
    public boolean fromUser;
    public boolean imgMessage;
    public String msg;
    public long msgTime;
    public int msgType;
    public int sender;
    public long uid;
    public String url;

    /**
     * Only sender 1 counts as from the user.
     */
    public boolean isFromUser() {
        return sender == 1;
    }

    /**
     * msgType 2 marks an image message.
     */
    public boolean isImgMessage() {
        return msgType == 2;
    }
}
