package com.melnotia.maimai.browser

import androidx.fragment.app.FragmentActivity

import com.billy.cc.core.component.u2bd

/**
 * Each helper sends a fixed action string to "CarComponent". Only initCar passes the activity,
 * which may be null.
 */
class CarComponentUtils {
    companion object {
        fun initCar(activity: FragmentActivity?) {
            u2bd.ʻ("CarComponent")
                .ʻ(activity)
                .ʻ("CarInit")
                .ʾ()
                .ᵢ()
        }

        fun openCar() {
            u2bd.ʻ("CarComponent")
                .ʻ("CarOpen")
                .ʾ()
                .ᵢ()
        }

        fun closeCar() {
            u2bd.ʻ("CarComponent")
                .ʻ("CarClose")
                .ʾ()
                .ᵢ()
        }

        fun clearCar() {
            u2bd.ʻ("CarComponent")
                .ʻ("CarClear")
                .ʾ()
                .ᵢ()
        }
    }
}
