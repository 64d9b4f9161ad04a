/*
 * Models one chat message with its sender, id, type tag, timestamp, content, ban flag and send
 * status. Identity is the message id alone, so collections treat copies of one message as one
 * entry. The type predicates compare the tag with the TEXT, IMG and ENTITY constants, and
 * convertLastChatMessage relies on them to build a conversation preview. isSelf checks the sender
 * against the logged-in uid from UserSession.
 */
package com.melnotia.maimai.net.model.im;

import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseApplication;

import java.io.Serializable;

import tv.master.common.R;

public class ChatMessage implements Serializable {
    /**
     * Sentinel id: isResellerInfo reports a message whose mid is -1010 as reseller info rather
     * than an ordinary message.
     */
    public static final int RESELLER = -1010;

    /**
     * Values for the status field; setStatus stores any int without checking it against these.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_FAILURE = 2;

    public static final String TEXT = "TEXT";
    public static final String IMG = "IMG";
    public static final String ENTITY = "ENTITY";

    private String gid;
    private Sender sender;
    private long mid;
    private String type; //消息类型 TEXT = 文字; IMG = 图片; ENTITY
    private long createTime; // 消息时间
    private String content;
    private boolean ban;
    private int status;
    private String imageUrl;
    private String tips;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isBan() {
        return ban;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return this.gid;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public Sender getSender() {
        return this.sender;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getMid() {
        return this.mid;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long time) {
        this.createTime = time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Image messages become a localized placeholder and text messages keep their content. Every
     * other type, a null type included, becomes the literal [ENTITY]. Each result keeps
     * createTime.
     */
    public LastChatMessage convertLastChatMessage() {
        if (isImage()) {
            return new LastChatMessage(createTime, BaseApplication.getStringRes(R.string.img_content));
        } else if (isTEXT()) {
            return new LastChatMessage(createTime, content);
        } else {
            return new LastChatMessage(createTime, "[ENTITY]");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage that = (ChatMessage) o;
        // Only mid is compared, so two messages with the same id but different content or status
        // are equal.
        return mid == that.mid;
    }

    @Override
    public int hashCode() {
        // Gives the same value as Long.hashCode on mid, consistent with equals.
        return new Long(mid).hashCode();
    }

    public boolean isSelf() {
        // Dereferences getSender() directly, so a message without a sender throws
        // NullPointerException here.
        return UserSession.getUid() == getSender().getUid();
    }

    public boolean isResellerInfo() {
        return mid == RESELLER;
    }

    public boolean isImage() {
        // The constant is the receiver, so a null type yields false instead of throwing.
        return IMG.equals(getType());
    }

    public boolean isTEXT() {
        return TEXT.equals(getType());
    }

    public boolean isENTITY() {
        return ENTITY.equals(getType());
    }

    @Override
    public String toString() {
        // Leaves out status, imageUrl and tips; sender prints through its own toString.
        final StringBuffer sb = new StringBuffer("ChatMessage{");
        sb.append("gid = '").append(gid).append('\'');
        sb.append(",sender = '").append(sender).append('\'');
        sb.append(",mid = '").append(mid).append('\'');
        sb.append(",type = '").append(type).append('\'');
        sb.append(",time = '").append(createTime).append('\'');
        sb.append(",content = '").append(content).append('\'');
        sb.append(",ban = '").append(ban).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
