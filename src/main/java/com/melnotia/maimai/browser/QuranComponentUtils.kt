/*
 * Drives "QuranComponent" over the CC bus. Init hands over the host activity and a FrameLayout,
 * destroy and clear send bare actions, and a query reports whether playback is running.
 */
package com.melnotia.maimai.browser

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class QuranComponentUtils {
    companion object {
        // 应用内在线释听功能
        fun initQuran(activity: FragmentActivity?, singView: FrameLayout) {
            // The container view is sent as a param keyed by the action name "QuranInit". The
            // activity may be null, but the view may not, because its type is non-null.
            CC.obtainBuilder("QuranComponent")
                .setContext(activity)
                .setActionName("QuranInit")
                .addParam("QuranInit",singView)
                .build()
                .call()
        }
        // 应用内在线释听功能
        fun destroyQuran() {
            CC.obtainBuilder("QuranComponent")
                .setActionName("QuranDestroy")
                .build()
                .call()
        }

        fun clearQuran(){
            CC.obtainBuilder("QuranComponent")
                .setActionName("QuranClear")
                .build()
                .call()
        }

        fun quranRoomIsPlaying(): Boolean {
            // Reads the "QuranIsPlaying" item from the call result and falls back to false when
            // the result holds no such item.
            return CC.obtainBuilder("QuranComponent")
                .setActionName("QuranIsPlaying")
                .build()
                .call()
                .getDataItem<Boolean>("QuranIsPlaying", false)
        }

    }
}
