package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.u2bd

/**
 * Each helper sends a fixed action string to "BigWinnerComponent". Only init also passes the
 * activity, which may be null.
 */
class BigWinnerComponentUtils {
    companion object {
        fun initBigWinner(activity: FragmentActivity?) {
            u2bd.ʻ("BigWinnerComponent")
                .ʻ(activity)
                .ʻ("BigWinnerInit")
                .ʾ()
                .ᵢ()
        }

        fun openBigWinner() {
            u2bd.ʻ("BigWinnerComponent")
                .ʻ("BigWinnerOpen")
                .ʾ()
                .ᵢ()
        }

        fun closeBigWinner() {
            u2bd.ʻ("BigWinnerComponent")
                .ʻ("BigWinnerClose")
                .ʾ()
                .ᵢ()
        }

        fun clearBigWinner() {
            u2bd.ʻ("BigWinnerComponent")
                .ʻ("BigWinnerClear")
                .ʾ()
                .ᵢ()
        }
    }
}
