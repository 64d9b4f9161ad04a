/*
 * Forwards Car lifecycle requests to the component registered as "CarComponent" through the CC
 * component bus. Each helper builds one call naming a single action and fires it, ignoring the
 * returned result.
 */
package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.CC

class CarComponentUtils {
    companion object {
        /**
         * Only this action supplies a context, which is the possibly null activity passed in.
         */
        fun initCar(activity: FragmentActivity?) {
            CC.obtainBuilder("CarComponent")
                .setContext(activity)
                .setActionName("CarInit")
                .build()
                .call()
        }

        fun openCar() {
            CC.obtainBuilder("CarComponent")
                .setActionName("CarOpen")
                .build()
                .call()
        }

        fun closeCar() {
            CC.obtainBuilder("CarComponent")
                .setActionName("CarClose")
                .build()
                .call()
        }

        fun clearCar() {
            CC.obtainBuilder("CarComponent")
                .setActionName("CarClear")
                .build()
                .call()
        }
    }
}
