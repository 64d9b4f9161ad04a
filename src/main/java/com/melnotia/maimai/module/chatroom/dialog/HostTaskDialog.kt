/*
 * Shows a bottom-anchored dialog with a room user's avatar and nickname above an embedded web page
 * whose URL is built from that user's id. show() packs the user into the arguments, and onCreate
 * reads it back. onActivityCreated then calls initView, which fills the header views and builds a
 * title-less PTWebViewFragment. It gives that fragment a listener that makes the web view
 * transparent on first progress, plus a dismiss callback that closes the dialog, and then places
 * it in the content container. dismissAllowingStateLoss also removes that child fragment.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment
import com.melnotia.maimai.ui.widget.webview.WebViewListener

class HostTaskDialog : BaseDialog() {



    /**
     * Set from arguments in onCreate and otherwise null, in which case the header gets null values
     * and the URL receives the string "null" as the uid.
     */
    private var userInfo: RoomUserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.containsKey(KEY_USER) == true)
            userInfo = arguments?.getSerializable(KEY_USER) as RoomUserInfo?
    }

    /**
     * initView runs here, after onCreateView, because it looks up views in the inflated layout and
     * adds a child fragment into one of them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        // Anchors the window to the screen bottom and uses the DialogBottomShow animation style.
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun getHeight(): Int {
        // Half the screen plus 35dp converted to pixels, e.g. a 1920px screen gives 960px plus
        // that converted amount.
        return ScreenUtils.getScreenHeight(context) / 2 + ResourceUtils.dp2px(context, 35f)
    }

    private fun initView() {
        GlideUtils.loadImage(context, findViewById<ImageView>(R.id.iv_hosttask_avatar), userInfo?.sAvatar, R.drawable.ic_mine_avatar)
        findViewById<TextView>(R.id.tv_hosttask_name)?.text = userInfo?.sNickName
        // The uid replaces the placeholder in the hostTaskDialog template; a null userInfo makes
        // toString() yield "null".
        val url = String.format(UrlConfig.URL.hostTaskDialog, userInfo?.lUid.toString())
        val config = PTWebViewConfig(url)
        config.showTitle = false
        webViewFragment = PTWebViewFragment.newInstance(config)
        webViewFragment?.setPageListener(object : WebViewListener {
            // makes the web view transparent only on the first progress update
            var started: Boolean = false
            override fun onReceivedError(view: WebView?, e: Exception?) {

            }

            override fun onReceivedTitle(view: WebView?, title: String?) {

            }

            // Progress updates arrive repeatedly, and the started flag limits
            // makeWebViewTransparent to the first one.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (!started) {
                    started = true
                    webViewFragment?.makeWebViewTransparent()
                }
            }
        })
        webViewFragment?.setDismissCallback(object : PTWebViewFragment.DismissCallback() {
            // When the page asks to close, the whole dialog dismisses itself and then reports
            // true.
            override fun canDismiss(): Boolean {
                dismissAllowingStateLoss()
                return true
            }
        })
        // The !! relies on the assignment above, and commitAllowingStateLoss avoids an exception
        // if state was already saved.
        childFragmentManager.beginTransaction().replace(R.id.content_hosttask, webViewFragment!!).commitAllowingStateLoss()
    }

    /**
     * Assigned in initView and read by the anonymous listener, the dismiss callback and
     * dismissAllowingStateLoss.
     */
    var webViewFragment: PTWebViewFragment? = null

    /**
     * After the dialog is dismissed, the web fragment is also removed from the child manager; the
     * null check covers a dismiss before initView has run.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        if (webViewFragment != null)
            childFragmentManager.beginTransaction().remove(webViewFragment!!).commitAllowingStateLoss()
    }

    /**
     * Tapping outside the dialog closes it.
     */
    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_hosttask
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    companion object {
        private const val KEY_USER = "KeyUser"
        /**
         * Nothing is shown when either argument is null, so the dialog never opens without a user.
         */
        fun show(fragmentManager: FragmentManager?, user: RoomUserInfo?) {
            if (fragmentManager != null && user != null) {
                val dialog = HostTaskDialog()
                val bundle = Bundle()
                bundle.putSerializable(KEY_USER, user)
                dialog.arguments = bundle
                // The tag "HostTaskDialog" identifies the dialog in the fragment manager.
                dialog.showAllowingStateLoss(fragmentManager, "HostTaskDialog")
            }

        }
    }
}
