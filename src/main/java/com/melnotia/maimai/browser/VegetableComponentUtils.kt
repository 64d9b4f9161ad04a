/*
 * Forwards open, init, close and clear actions to "VegetableComponent" over the CC bus, making one
 * fresh call per method and ignoring the result. It has the same shape as the Lucky Number helper.
 */
package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class VegetableComponentUtils {
    companion object {
        /**
         * 打开Vegetable
         */
        fun openVegetable() {
            CC.obtainBuilder("VegetableComponent")
                .setActionName("VegetableOpen")
                .build()
                .call()
        }

        /**
         * 初始化Vegetable
         */
        fun initVegetable(activity: FragmentActivity?) {
            // Only init supplies a context: the caller's activity, which may be null and is
            // forwarded without a check.
            CC.obtainBuilder("VegetableComponent")
                .setContext(activity)
                .setActionName("VegetableInit")
                .build()
                .call()
        }

        /**
         * 关闭Vegetable
         */
        fun closeVegetable() {
            CC.obtainBuilder("VegetableComponent")
                .setActionName("VegetableClose")
                .build()
                .call()
        }

        /**
         * 清除缓存
         */
        fun clearVegetable() {
            CC.obtainBuilder("VegetableComponent")
                .setActionName("VegetableClear")
                .build()
                .call()
        }

    }
}
