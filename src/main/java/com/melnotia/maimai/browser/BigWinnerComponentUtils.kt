/*
 * Forwards BigWinner lifecycle requests to the component registered as "BigWinnerComponent"
 * through the CC component bus, so callers never touch that component's classes. Each helper
 * builds one call naming a single action and fires it, ignoring the returned result.
 */
package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.CC

class BigWinnerComponentUtils {
    companion object {
        /**
         * The activity may be null and goes to CC unchanged as the call context. The open, close
         * and clear actions send no context.
         */
        fun initBigWinner(activity: FragmentActivity?) {
            CC.obtainBuilder("BigWinnerComponent")
                .setContext(activity)
                .setActionName("BigWinnerInit")
                .build()
                .call()
        }

        fun openBigWinner() {
            CC.obtainBuilder("BigWinnerComponent")
                .setActionName("BigWinnerOpen")
                .build()
                .call()
        }

        fun closeBigWinner() {
            CC.obtainBuilder("BigWinnerComponent")
                .setActionName("BigWinnerClose")
                .build()
                .call()
        }

        fun clearBigWinner() {
            CC.obtainBuilder("BigWinnerComponent")
                .setActionName("BigWinnerClear")
                .build()
                .call()
        }
    }
}
