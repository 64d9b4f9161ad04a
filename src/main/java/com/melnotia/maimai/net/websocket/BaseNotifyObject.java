package com.melnotia.maimai.net.websocket;

import com.google.gson.annotations.Expose;
import com.melnotia.maimai.utils.GsonUtils;

/**
 * Generic JSON envelope for websocket notifications. toString renders it through
 * GsonUtils.toExposedJson, and MessageDispatcher.onNotify overwrites command with the notification
 * uri after parsing.
 */
public class BaseNotifyObject<T> {
    @Expose
    public int code;
    @Expose
    public T data;
    @Expose
    public int messageId;
    @Expose
    public long command;
    @Expose
    public String message;
    @Expose
    public boolean success;

    @Override
    public String toString() {
        return GsonUtils.toExposedJson(this);
    }
}
