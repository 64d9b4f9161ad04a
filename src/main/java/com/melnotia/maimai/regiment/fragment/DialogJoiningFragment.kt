package com.melnotia.maimai.regiment.fragment

import android.os.Bundle
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.regiment.dialog.RegimentDialog

/**
 * The not-joined page inside the room's fans club dialog; after joining, the dialog reloads.
 */
class DialogJoiningFragment : ActivityJoiningFragment() {

    companion object {
        fun getBundle(info: RegimentInfo?): Bundle {
            return ActivityJoiningFragment.getBundle(info)
        }
    }

    override fun onJoined() {
        (parentFragment as? RegimentDialog)?.fetchRegimentInfo()
    }
}
