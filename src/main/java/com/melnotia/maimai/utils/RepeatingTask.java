/*
 * Runs a runnable repeatedly on a Handler bound to the thread that created the task. start posts a
 * message, and each message runs the runnable and reposts itself after the delay. stop removes
 * pending messages and clears the runnable.
 */
package com.melnotia.maimai.utils;

import android.os.Handler;
import android.os.Message;

public class RepeatingTask {

    private int mDelayMillis;
    private Runnable mRunnable;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mRunnable != null) {
                mRunnable.run();
                sendEmptyMessageDelayed(0, mDelayMillis);
            }
        }
    };

    public void setDelay(int millis) {
        mDelayMillis = millis;
    }

    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    public void stop() {
        mHandler.removeMessages(0);
        mRunnable = null;
    }

    public void start() {
        mHandler.sendEmptyMessage(0);
    }
    public void startLoop(int delay, Runnable runnable) {
        // Stopping first keeps a single message chain. Calling start twice without stop would run
        // the runnable twice per period.
        stop();
        setRunnable(runnable);
        setDelay(delay);
        start();
    }
}
