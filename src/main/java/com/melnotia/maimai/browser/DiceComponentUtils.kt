package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.u2bd

/**
 * 丢骰子组件工具类
 */
class DiceComponentUtils {
    /**
     * Each helper sends a fixed action string to "DiceComponent". Only initDice passes the
     * activity, which may be null. Changing a string changes what is sent.
     */
    companion object {
        /**
         * 初始化丢骰子
         */
        fun initDice(activity: FragmentActivity?) {
            u2bd.ʻ("DiceComponent")
                .ʻ(activity)
                .ʻ("DiceInit")
                .ʾ()
                .ᵢ()
        }

        /**
         * 打开骰子
         */
        fun openDice() {
            u2bd.ʻ("DiceComponent")
                .ʻ("DiceOpen")
                .ʾ()
                .ᵢ()
        }

        /**
         * 关闭骰子
         */
        fun closeDice() {
            u2bd.ʻ("DiceComponent")
                .ʻ("DiceClose")
                .ʾ()
                .ᵢ()
        }

        /**
         * 清除骰子
         */
        fun clearDice() {
            u2bd.ʻ("DiceComponent")
                .ʻ("DiceClear")
                .ʾ()
                .ᵢ()
        }
    }
}
