/*
 * Forwards open, init, close and clear requests to the component registered as
 * "LuckyNumberComponent" through the CC bus, so callers never reference its classes directly. Each
 * method builds a one-off call with its own action name, runs it and ignores the result.
 */
package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class LuckyNumberComponentUtils {
    companion object {

        /**
         * 打开Lucky
         */
        fun openLuckyNumber() {
            CC.obtainBuilder("LuckyNumberComponent")
                .setActionName("LuckyNumberOpen")
                .build()
                .call()
        }

        /**
         * 初始化Lucky
         */
        fun initLuckyNumber(activity: FragmentActivity?) {
            // Only this action carries a context: the caller's activity, which may be null and is
            // passed on without a check.
            CC.obtainBuilder("LuckyNumberComponent")
                .setContext(activity)
                .setActionName("LuckyNumberInit")
                .build()
                .call()
        }

        /**
         * 关闭Lucky
         */
        fun closeLuckyNumber() {
            CC.obtainBuilder("LuckyNumberComponent")
                .setActionName("LuckyNumberClose")
                .build()
                .call()
        }

        /**
         * 清除数据
         */
        fun clearLuckyNumber() {
            CC.obtainBuilder("LuckyNumberComponent")
                .setActionName("LuckyNumberClear")
                .build()
                .call()
        }
    }
}
