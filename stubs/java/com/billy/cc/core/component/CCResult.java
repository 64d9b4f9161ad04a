// Stand-in for the CC component bus library: only the members this app calls.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of one component call: a code and the data items the component added.
 */
public class CCResult {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_BUSINESS = 1;
    public static final int CODE_ERROR_NO_COMPONENT_FOUND = -5;
    public static final int CODE_ERROR_UNSUPPORTED_ACTION_NAME = -12;
    public static final int CODE_ERROR_CALLBACK_NOT_INVOKED = -10;

    private final int code;
    private final Map<String, Object> data = new HashMap<>();
    private String errorMessage;

    CCResult(int code) {
        this.code = code;
    }

    public static CCResult success() {
        return new CCResult(CODE_SUCCESS);
    }

    public static CCResult errorUnsupportedActionName() {
        return new CCResult(CODE_ERROR_UNSUPPORTED_ACTION_NAME);
    }

    public static CCResult error(String message) {
        CCResult result = new CCResult(CODE_ERROR_BUSINESS);
        result.errorMessage = message;
        return result;
    }

    static CCResult error(int code) {
        return new CCResult(code);
    }

    public CCResult addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key, T defaultValue) {
        Object value = data.get(key);
        return value == null ? defaultValue : (T) value;
    }

    @Override
    public String toString() {
        // Prints a plain text form, while the CC library's CCResult prints its fields as a JSON
        // object.
        return "CCResult{code=" + code + ", errorMessage=" + errorMessage + ", data=" + data + "}";
    }
}
