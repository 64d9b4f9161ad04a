/*
 * Turns a handleShare bridge request into a ShareManager share for facebook or whatsapp. The
 * outcome goes back to the page through handleShareCb as JSON with the type and a code. Empty
 * data, an unknown type or malformed JSON returns without sharing and without any reply.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import android.text.TextUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.melnotia.kito.share.ShareCallback
import com.melnotia.kito.share.ShareInfo
import com.melnotia.kito.share.ShareManager
import com.melnotia.log.Logger
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler
import org.json.JSONException
import org.json.JSONObject

class ShareHandler : BaseWebViewHandler() {

    public override fun handler(data: String?, function: CallBackFunction?) {
        if (TextUtils.isEmpty(data)) return
        try {
            // This shadows the string parameter with the parsed object.
            val data = JSONObject(data)
            val shareType = data.optString("type")
            var shareInfo: ShareInfo? = null
            // Any other type, including a missing one (optString gives ""), leaves shareInfo null
            // and ends the call.
            when(shareType){
                "facebook" -> shareInfo = ShareInfo(1)
                "whatsapp" -> shareInfo = ShareInfo(3)
            }
            if(shareInfo == null) return
            // Missing keys become empty strings, not errors.
            val url = data.optString("url")
            val title = data.optString("title")
            val content = data.optString("message")
            val cover = data.optString("imgUrl")
            shareInfo.url = url
            shareInfo.cover = cover
            shareInfo.title = title
            shareInfo.content = content

            ShareManager.share(webViewFragment?.get()?.mActivity, shareInfo, object : ShareCallback {
                override fun onSuccess() {
                    Logger.tag(TAG).info("Share onSuccess")
                    // The codes are 0 for success, 1 for cancel and 2 for error.
                    onShareCallback(shareType, 0)
                }

                override fun onCancel() {
                    Logger.tag(TAG).info("Share onCancel")
                    onShareCallback(shareType, 1)
                }

                override fun onError(e: Exception) {
                    Logger.tag(TAG).info("Share onError")
                    onShareCallback(shareType, 2)

                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
    private fun onShareCallback(type: String, code: Int) {
        try {
            val json = JSONObject()
            json.put("type", type)
            json.put("code", code)
            // For example, a cancelled whatsapp share sends {"type":"whatsapp","code":1}. The null
            // callback ignores any reply.
            webView?.callHandler("handleShareCb", json.toString(), null)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun handleName(): String {
        return "handleShare"
    }

    companion object {
        private const val TAG = "ShareHandler"
    }
}
