/*
 * Sends dice lifecycle actions to the component registered as "DiceComponent" over the CC
 * component bus, so callers need no reference to its classes. Each helper issues one call carrying
 * a single action name, and no helper reads the result the call returns.
 */
package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.CC

/**
 * 丢骰子组件工具类
 */
class DiceComponentUtils {
    companion object {
        /**
         * 初始化丢骰子
         */
        fun initDice(activity: FragmentActivity?) {
            // Component and action names are plain strings. They must match the names the
            // receiving component is registered and dispatches under. The activity, possibly null,
            // is the call's context.
            CC.obtainBuilder("DiceComponent")
                .setContext(activity)
                .setActionName("DiceInit")
                .build()
                .call()
        }

        /**
         * 打开骰子
         */
        fun openDice() {
            CC.obtainBuilder("DiceComponent")
                .setActionName("DiceOpen")
                .build()
                .call()
        }

        /**
         * 关闭骰子
         */
        fun closeDice() {
            CC.obtainBuilder("DiceComponent")
                .setActionName("DiceClose")
                .build()
                .call()
        }

        /**
         * 清除骰子
         */
        fun clearDice() {
            CC.obtainBuilder("DiceComponent")
                .setActionName("DiceClear")
                .build()
                .call()
        }
    }
}
