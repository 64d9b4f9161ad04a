/*
 * Shows one toast at a time from anywhere in the app. Every show or showToast overload ends in
 * showToast(String, boolean), which drops empty text and posts a ToastRunnable through
 * MainThread.post. That runnable cancels the previous toast, builds a new one from the application
 * context and schedules a hide 3,000 ms later. The runnables share lastMessage, currentToast and
 * isShowing to skip repeats of text that is already on screen.
 */
package com.melnotia.maimai.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SizeUtils;
import com.melnotia.maimai.common.util.MainThread;
import com.melnotia.maimai.common.util.ResourceUtils;

/**
 * Toast工具类
 * 此Toast与{@link com.melnotia.maimai.utils.ToastUtils}有所区别，将会是单例
*/
public class ToastUtils {

    /**
     * Written by makeToast and compared with new text to skip repeats.
     */
    private static String lastMessage;

    /**
     * 使用{@link com.blankj.utilcode.util.Utils}同一的ApplicationContext
     */
    private static Toast currentToast;

    private static final int DURATION_LONG = Toast.LENGTH_LONG;

    /**
     * Toast显示时间 3 秒
     */
    private static final int DISPLAY_MILLIS = 3000;

    /**
     * 是否正在显示Toast
     */
    private static boolean isShowing;

    /**
     * Toast 隐藏,不再显示
     */
    private static final Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag lets the same text be shown again on the next call.
            isShowing = false;
            if (currentToast != null) {
                currentToast.cancel();
            }
        }
    };

    /**
     * 显示Toast信息
     *
     * @param messageId  内容ID
     * @param centerText 信息显示是否居中
     */
    public static void showToast(int messageId, boolean centerText) {
        showToast(ResourceUtils.getString(messageId), centerText);
    }

    /**
     * 显示吐司
     *
     * @param message
     * @param centerText 信息显示是否居中
     */
    public static void showToast(String message, boolean centerText) {

        if (TextUtils.isEmpty(message)) {
            return;
        }

        // All toast state changes happen in the posted runnable, not on the caller's thread.
        MainThread.post(new ToastRunnable(message, centerText));
    }

    /**
     * 显示吐司,注意资源来源
     *
     * @param messageId 消息id
     */
    public static void showToast(int messageId) {
        showToast(ResourceUtils.getString(messageId));
    }

    /**
     * 显示吐司
     *
     * @param message 消息
     */
    public static void showToast(String message) {
        showToast(message, false);
    }

    public static void show(int messageId) {
        showToast(messageId);
    }

    public static void show(String message) {
        showToast(message);
    }

    /**
     * Toast运行任务
     */
    private static class ToastRunnable implements Runnable {

        private String message;
        private boolean centered;

        public ToastRunnable(String message, boolean centered) {
            this.message = message;
            this.centered = centered;
        }

        @Override
        public void run() {

            // The same text is dropped while a toast is up, so two "Saved" requests within 3,000
            // ms produce one toast.
            if (message.equals(lastMessage) && isShowing) {
                return;
            }

            // The old toast is cancelled before it is replaced, so only the newest one stays
            // visible.
            if (currentToast != null) {
                currentToast.cancel();
            }

            isShowing = true;
            // 制作Toast
            currentToast = makeToast(message);


            if (centered) {
                // Centre gravity with a y offset of -50 dp places the toast above the middle.
                currentToast.setGravity(Gravity.CENTER, 0, SizeUtils.dp2px(-50.0F));
            }

            currentToast.show();

            // Captured so the timer can tell whether a newer toast has taken over.
            final Toast shownToast = currentToast;
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, with toast A at 0 ms and B at 2,000 ms, A's timer at 3,000 ms
                    // finds B current and does nothing; B's timer hides B at 5,000 ms.
                    if (currentToast == shownToast) {
                        hideToastRunnable.run();
                    }
                }
            }, DISPLAY_MILLIS);
        }

        /**
         * Also writes lastMessage and currentToast, so run depends on these side effects as well
         * as on the return value.
         */
        private static Toast makeToast(String message) {
            // 1.记录最后一个Toast,为了避免显示过多Toast的消息
            lastMessage = message;
            // 2.显示Toast
            currentToast = Toast.makeText(Utils.getApp(), message, DURATION_LONG);
            // 3.返回生成的Toast
            return currentToast;
        }

    }

    /** Same as showToast(String). */
    public static void showMessage(String message) {
        showToast(message);
    }
}
