/*
 * Closes the web view fragment and posts a RoomUserEvent on the event bus. A RoomUserInfo is
 * attached only when the data passes CommonUtils.isValidUid. Otherwise the event is posted with no
 * user, and the JS callback is never answered.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.melnotia.maimai.common.util.CommonUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.GameEvents
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler

class SendGiftHandler : BaseWebViewHandler() {
    override fun handler(data: String?, function: CallBackFunction?) {
        webViewFragment?.get()?.close()
        val msg = GameEvents.RoomUserEvent()
        if (CommonUtils.isValidUid(data)){
            RoomUserInfo().apply {
                // Long.valueOf parses the data as a decimal number and relies on the check above.
                lUid = java.lang.Long.valueOf(data!!)
            }.run {
                msg.user = this
            }
        }
        EventBusHelper.postMessage(msg)
    }

    override fun handleName(): String {
        return "sendGift"
    }
}
