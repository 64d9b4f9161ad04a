/*
 * Generic envelope for API answers, where data carries the typed payload.
 */
package com.melnotia.maimai.net.http;

import com.melnotia.maimai.utils.GsonUtils;

import java.io.Serializable;

/**
 * The envelope of every API answer: {"code":200,"message":"...","success":true,"data":{...}}.
 */
public class HttpResponse<T> implements Serializable {
    public static final int CODE_OK = 200;

    public int code;
    public String message;
    public boolean success;
    public T data;

    /**
     * Success means exactly code 200. The success field is never read here, so a reply with
     * success true but another code still counts as not ok.
     */
    public static boolean isOk(int code) {
        return code == CODE_OK;
    }

    /**
     * Instance form of the same check, applied to this reply's own code.
     */
    public boolean isOk() {
        return isOk(code);
    }

    @Override
    public String toString() {
        return GsonUtils.toJson2(this);
    }
}
