/*
 * Handles handleButtons bridge calls that set the copy button's visibility and a custom icon
 * button. It keeps both settings per page URL, so that onPageStart can restore them when a page
 * loads again. initHandler must run first. It finds the custom button and makes a click call the
 * page's rightIconCb handler, but only when an icon was set for the current URL. goBack drops the
 * entries for the current URL, and onDestroy clears both maps.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.collection.ArrayMap
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.dallevex.keke.R
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler

class CustomButtonHandler : BaseWebViewHandler() {
    private var customButton: ImageView? = null
    // Per page url: the custom icon url and the copy button visibility set from JS
    private val iconUrlMap = ArrayMap<String?, String?>()
    private val copyButtonVisibleMap = ArrayMap<String?, Boolean?>()

    override fun initHandler(fragment: PTWebViewFragment?) {
        super.initHandler(fragment)
        // Stays null if the fragment or its view is missing, and every later use of the button is
        // null-safe.
        customButton = fragment?.view?.findViewById(R.id.comm_custom_btn)
        customButton?.setOnClickListener {
            actionToJs()
        }
    }

    public override fun handler(data: String?, function: CallBackFunction?) {
        if (TextUtils.isEmpty(data)) {
            function?.onCallBack("handleButtons:failed")
            return
        }
        try {
            val dataMap = Gson().fromJson(data, HashMap::class.java)
            if (dataMap.containsKey("copyButtonVisible")) {
                // Gson parses JSON numbers in a raw map as Double, so 1 becomes 1.0 and any other
                // number hides the button. A non-number value throws ClassCastException, and the
                // catch below reports it to JS.
                val isVisible = (dataMap["copyButtonVisible"] as Double?) == 1.0
                webViewFragment?.get()?.copyButton?.visibility = if(isVisible) View.VISIBLE else View.GONE
                copyButtonVisibleMap[webView?.url] = isVisible
            }
            if (dataMap.containsKey("customIconUrl")) {
                val url = dataMap["customIconUrl"] as String?
                if (!TextUtils.isEmpty(url)) {
                    customButton?.visibility = View.VISIBLE
                    // The icon is keyed by the URL at the time of the call. Page starts and clicks
                    // look it up by that URL.
                    iconUrlMap[webView?.url] = url!!
                    GlideUtils.loadImage(webViewFragment?.get()?.mActivity, customButton, url)
                }
            }
            function?.onCallBack("handleButtons:success")
        } catch (e: Exception) {
            // The reply carries the exception's text, for example
            // "handleButtons:java.lang.ClassCastException: ...".
            function?.onCallBack("handleButtons:$e")
        }
    }

    override fun onPageFinish(url: String?) {
        super.onPageFinish(url)
        // Hides the button on pages that never set an icon, even if it was shown while the page
        // loaded.
        if (!iconUrlMap.containsKey(webView?.url)) customButton?.visibility = View.GONE
    }

    override fun onPageStart(url: String?) {
        super.onPageStart(url)
        if(iconUrlMap.containsKey(webView?.url)) customButton?.visibility = View.VISIBLE
        else customButton?.visibility = View.GONE
        // A page with no stored choice gets the copy button shown by default. A stored false hides
        // it.
        if(copyButtonVisibleMap.containsKey(webView?.url)) webViewFragment?.get()?.copyButton?.visibility = if(copyButtonVisibleMap[webView?.url]!!) View.VISIBLE else View.GONE
        else webViewFragment?.get()?.copyButton?.visibility = View.VISIBLE
    }

    override fun goBack() {
        super.goBack()
        // The keys are read after super.goBack() has run, so whichever URL webView reports then
        // loses its entries.
        iconUrlMap.remove(webView?.url)
        copyButtonVisibleMap.remove(webView?.url)
    }

    override fun onDestroy() {
        super.onDestroy()
        copyButtonVisibleMap.clear()
        iconUrlMap.clear()
    }

    private fun actionToJs() {
        // Sends an empty payload and ignores the page's reply.
        if (iconUrlMap.containsKey(webView?.url)) webView?.callHandler("rightIconCb", "") { }
    }

    override fun handleName(): String {
        return "handleButtons"
    }
}
