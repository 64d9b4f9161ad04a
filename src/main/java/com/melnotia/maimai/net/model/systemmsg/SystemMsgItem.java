/*
 * Serializable record of one message: title, content, cover, URL, push time, receive id and an
 * imageText flag. Each getter just returns its public field. The fields can also be read or set
 * directly, so the getters and field access stay interchangeable.
 */
package com.melnotia.maimai.net.model.systemmsg;

import java.io.Serializable;

public class SystemMsgItem implements Serializable {
    public String content;
    public String cover;
    public long pushTime;
    public long receiveId;
    public String title;
    public String url;
    public boolean imageText;

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public long getPushTime() {
        return pushTime;
    }

    public long getReceiveId() {
        return receiveId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isImageText() {
        return imageText;
    }
}
