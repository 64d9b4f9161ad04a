package com.melnotia.kito.share

import android.app.Activity
import com.melnotia.maimai.net.model.jce.RoomInfo
import com.melnotia.maimai.utils.PlaneUrlUtil

/**
 * Shares a room: its name and the link that opens it, through the system's share sheet.
 */
class RoomShareHelper {
    companion object {
        fun shareRoom(activity: Activity?, roomInfo: RoomInfo?) {
            if (activity == null || roomInfo == null || roomInfo.lUid <= 0) {
                return
            }
            val info = ShareInfo(ShareInfo.TYPE_SYSTEM)
            info.title = roomInfo.sName
            info.content = roomInfo.sName
            info.cover = roomInfo.sCoverUrl
            info.url = PlaneUrlUtil.buildRoomUrl(roomInfo.lUid)
            ShareManager.share(activity, info, null)
        }
    }
}
