package com.melnotia.maimai.utils;

/**
 * A short toast, under the name some screens use; the work is ToastUtils'.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void showToast(String message) {
        ToastUtils.showToast(message);
    }

    public static void showToast(int messageId) {
        ToastUtils.showToast(messageId);
    }
}
