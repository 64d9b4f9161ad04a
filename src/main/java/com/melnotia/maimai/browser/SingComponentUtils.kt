/*
 * Drives "SingComponent" over the CC bus. Init passes the host activity and a FrameLayout, while
 * destroy, clear and search send bare actions, and singRoomIsPlaying queries playback state. It
 * mirrors the Quran helper action for action, with search as the one extra call.
 */
package com.melnotia.maimai.browser

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class SingComponentUtils {
    companion object {
        // 应用内在线释听功能
        fun initSing(activity: FragmentActivity?, singView: FrameLayout) {
            // The FrameLayout is non-null and travels as a param under the key "SingInit". Only
            // the activity may be null.
            CC.obtainBuilder("SingComponent")
                .setContext(activity)
                .setActionName("SingInit")
                .addParam("SingInit",singView)
                .build()
                .call()
        }
        // 应用内在线释听功能
        fun destroySing() {
            CC.obtainBuilder("SingComponent")
                .setActionName("SingDestroy")
                .build()
                .call()
        }

        fun clearSing(){
            CC.obtainBuilder("SingComponent")
                .setActionName("SingClear")
                .build()
                .call()
        }

        fun openSingSearch() {
            CC.obtainBuilder("SingComponent")
                .setActionName("SingOpenSearch")
                .build()
                .call()
        }

        fun singRoomIsPlaying(): Boolean {
            // Returns the "SingIsPlaying" item of the call result, or false when the result
            // carries no such item.
            return CC.obtainBuilder("SingComponent")
                .setActionName("SingIsPlaying")
                .build()
                .call()
                .getDataItem<Boolean>("SingIsPlaying", false)
        }

    }
}
