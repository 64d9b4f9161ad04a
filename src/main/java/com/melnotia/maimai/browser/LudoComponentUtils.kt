/*
 * Sends Ludo requests (open, init, close, square and clear) to "LudoComponent" over the CC bus.
 * Each one is a one-off call identified only by its action name. Results are discarded, so callers
 * get no signal of whether the component handled the action.
 */
package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class LudoComponentUtils {
    companion object {
        /**
         * 打开Ludo游戏
         */
        fun openLudo() {
            CC.obtainBuilder("LudoComponent")
                .setActionName("LudoOpen")
                .build()
                .call()
        }

        /**
         * 初始化Ludo
         */
        fun initLudo(activity: FragmentActivity?) {
            // Init and square are the only calls given the caller's activity as context, and a
            // null activity is passed through as is.
            CC.obtainBuilder("LudoComponent")
                .setContext(activity)
                .setActionName("LudoInit")
                .build()
                .call()
        }

        /**
         * 关闭Ludo
         */
        fun closeLudo() {
            CC.obtainBuilder("LudoComponent")
                .setActionName("LudoClose")
                .build()
                .call()
        }

        /**
         * 打开Ludo广场
         */
        fun openSquare(activity: FragmentActivity?) {
            CC.obtainBuilder("LudoComponent")
                .setContext(activity)
                .setActionName("LudoSquare")
                .build()
                .call()
        }

        /**
         * 清除Ludo数据
         */
        fun clearLudo() {
            CC.obtainBuilder("LudoComponent")
                .setActionName("LudoClear")
                .build()
                .call()
        }
    }
}
