/*
 * Connects a web page's image-upload requests to the native photo picker and sends the uploaded
 * image URLs back to the page. Two bridge handlers open the host activity's take-photo dialog, one
 * for square images and one for non-square. Results arrive later as ImageUploadedEvent on the main
 * thread and are passed to the page's uploadImageCb handler.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.ImageUploadedEvent
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewMultiHandler
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * <pre>
 * Description: 处理网页发起的图片上传请求，并把上传后的图片地址回传给网页
 * </pre>
 *
 */
class UploadImageHandler : BaseWebViewMultiHandler() {

    override fun initHandler(webViewFragment: PTWebViewFragment?) {
        super.initHandler(webViewFragment)
        registerHandler(
            "handleUploadImage"
        ) { _, _ -> selectUploadImage(false) }
        registerHandler(
            "handleUploadSquareImage"
        ) { _, _ -> selectUploadImage(true) }
        // Paired with the unregister in onDestroy. While registered, every ImageUploadedEvent is forwarded
        // to the page as uploadImageCb, not just results of this handler's request.
        EventBusHelper.registerMessageReceiver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterMessageReceiver(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uploadImageCb(event: ImageUploadedEvent) {
        sendImageUrl(event.url)
    }

    private fun sendImageUrl(url: String) {
        // With no webView attached, nothing is sent, and the empty callback ignores whatever the
        // page replies.
        webView?.callHandler(
            "uploadImageCb", url
        ) { }
    }

    private fun selectUploadImage(square: Boolean) {
        val fragment = webViewFragment?.get()
        val activity = fragment?.mActivity
        // Only a TakePhotoActivity host shows the dialog; with any other host the request is
        // dropped and the page never gets a callback.
        if (activity is TakePhotoActivity) {
            activity.showTakePhotoDialog(if (square) 1005 else 1006)
        }
    }
}
