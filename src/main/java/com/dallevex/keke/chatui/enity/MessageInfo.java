/*
 * A Serializable chat-room list item holding an int type code, such as the TYPE_ constants below,
 * and an untyped payload object.
 */
package com.dallevex.keke.chatui.enity;

import java.io.Serializable;

/**
 * 聊天室列表类型,聊天消息和赠送礼物消息
 */

public class MessageInfo implements Serializable {
    //简单类型
    public static final int TYPE_SIMPLE = 1;
    //系统消息
    public static final int TYPE_SYSTEM = 2;
    //赠送礼物
    public static final int TYPE_GIFT = 3;
    //表情
    public static final int TYPE_EXPRESSION = 4;
    //公告
    public static final int TYPE_NOTICE = 5;
    //广播
    public static final int TYPE_BROADCAST = 6;
    //福袋
    public static final int TYPE_LUCKYBAG = 7;
    //图片消息
    public static final int TYPE_IMAGE = 8;
    //进场消息
    public static final int TYPE_ENTER = 9;
    // PK消息
    public static final int TYPE_PKSTART = 10;
    private int type;
    private Object data;

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    /**
     * Type and payload can only be set together, so a reader can switch on getType and then cast
     * getData. Serializing succeeds only if the payload is itself serializable.
     */
    public void setData(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
