/*
 * Shows a web page in a bottom-anchored dialog that fills the screen below the status bar, with
 * the page in a shorter frame inside it. The companion show methods pack the URL and the
 * twiceConfirm flag into arguments, which onCreate reads back. onActivityCreated then calls
 * initView, which sizes the frame and attaches a child PTWebViewFragment, and installs the
 * outside-touch and back-key handlers. Every close path ends in dismissAllowingStateLoss, which
 * also removes the child fragment. When twiceConfirm is set, outside touches and unhandled back
 * presses ask through a PTPowerDialog before closing.
 */
package com.melnotia.maimai.ui.widget.webview

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.module.chatroom.VoiceChatActivity
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout
import com.melnotia.maimai.utils.ViewAnimationUtils

class HalfWebViewDialog : BaseDialog() {

    /**
     * Set from the arguments, and replaced by setUrl when an already visible dialog is reused.
     */
    private var url: String? = null
    /**
     * Stays false when the argument is absent; when true, back presses are also routed through
     * confirmation.
     */
    private var twiceConfirm = false
    private var webViewLayout: PowerFrameLayout? = null
    private var webViewFragment: PTWebViewFragment? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each field is read only when its key is present, so a missing argument leaves url null
        // and twiceConfirm false.
        if (arguments != null && arguments!!.containsKey(KEY_URl)) {
            url = arguments!!.getString(KEY_URl)
        }
        if (arguments != null && arguments!!.containsKey(KEY_TWICECONFIRM)) {
            twiceConfirm = arguments!!.getBoolean(KEY_TWICECONFIRM)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView runs before the touch listener is installed, because the listener measures
        // webViewLayout's on-screen rectangle on every touch.
        initView()
        val view = view
        if (view != null) {
            // A touch outside the web view closes the dialog, asking first when twiceConfirm is set
            view.setOnTouchListener(object : View.OnTouchListener {

                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                        // Raw coordinates are compared with the frame's rectangle; if
                        // getVisibleRect gives null, the touch is not consumed and nothing closes.
                        val visibleRect = ViewAnimationUtils.getVisibleRect(webViewLayout)
                        if (visibleRect != null) {
                            val isInside = visibleRect.contains(event.rawX.toInt(), event.rawY.toInt())
                            if (!isInside) {
                                if (twiceConfirm) {
                                    showTwictConfirmDialog()
                                } else {
                                    dismissAllowingStateLoss()
                                }
                                // Only the down event of an outside touch is consumed; touches
                                // inside the frame return false and reach the web view.
                                return true
                            }
                        }
                    }
                    return false
                }
            })
        }
        val dialog = dialog
        if (dialog != null) {
            // Without twiceConfirm the listener returns false, so the dialog's default back
            // handling closes it directly.
            dialog.setOnKeyListener { dialog1, keyCode, event ->
                if (twiceConfirm) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Only the first down event acts; key repeats and the up event fall
                        // through to the consuming return below.
                        if (event!!.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                            // The web view gets the back press first; confirmation appears only
                            // when it does not handle it. Every back event is consumed here, so the
                            // dialog never closes without confirmation.
                            if (webViewFragment != null && !webViewFragment!!.handleBackPressed()) {
                                showTwictConfirmDialog()
                                return@setOnKeyListener true
                            }
                        }
                        return@setOnKeyListener true
                    }
                }
                false
            }
        }
    }

    private fun showTwictConfirmDialog() {
        PTPowerDialog.builder(activity)
            .content(R.string.whether_close_page)
            .cancel(R.string.cancel)
            .sure(R.string.ok, object : View.OnClickListener {

                override fun onClick(v: View?) {
                    dismissAllowingStateLoss()
                }
            }).show()
    }

    /**
     * The dialog background is transparent only when hosted by VoiceChatActivity.
     */
    override fun isTransparent(): Boolean {
        return activity is VoiceChatActivity
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_room_webview
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        // Example: a 2340 px screen with an 80 px status bar gives a 2260 px window.
        return ScreenUtils.getScreenHeight(context) - StatusBarUtils.getStatusBarHeight(context)
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // Anchors the window to the bottom edge and dims what lies behind it to 30 percent.
        params?.gravity = Gravity.BOTTOM
        params?.dimAmount = 0.3f
        params?.windowAnimations = R.style.DialogBottomShow
    }

    private fun initView() {
        webViewLayout = findViewById(R.id.content_webview)
        progressBar = findViewById(R.id.content_webview_progress)
        var layoutParams: ViewGroup.LayoutParams? = webViewLayout?.layoutParams
        if (activity is VoiceChatActivity) {
            // Example: on a 2000 px screen where 35 dp is 105 px, the frame is 1000 + 105 = 1105
            // px high.
            layoutParams?.height = ScreenUtils.getScreenHeight(context) / 2 + ResourceUtils.dp2px(context, 35f)
        } else {
            // The multiplication comes before the integer division, so a 2000 px screen gives 1400
            // px rather than 0.
            layoutParams?.height = ScreenUtils.getScreenHeight(context) * 7 / 10
        }
        webViewLayout?.layoutParams = layoutParams
        // The fragment is configured without a title bar and with JavaScript turned off.
        val config = PTWebViewConfig(url)
        config.showTitle = false
        config.enableJavascript = false
        webViewFragment = PTWebViewFragment.newInstance(config)
        // When the fragment asks to close, the whole dialog is dismissed and the request always
        // reports success.
        webViewFragment?.setDismissCallback(object : PTWebViewFragment.DismissCallback() {
            override fun canDismiss(): Boolean {
                dismissAllowingStateLoss()
                return true
            }

        })
        webViewFragment?.setPageListener(object : WebViewListener {

            // This flag belongs to this listener object, so makeWebViewTransparent runs only on
            // the first progress callback.
            private var transparentApplied = false

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (!transparentApplied) {
                    transparentApplied = true
                    if (webViewFragment != null) {
                        webViewFragment!!.makeWebViewTransparent()
                    }
                }
            }

            // Two seconds after a title arrives, the frame background is cleared and the progress
            // bar hidden, each only if its view was found.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                webViewLayout?.postDelayed(object : Runnable {
                    override fun run() {
                        if (webViewLayout != null) {
                            webViewLayout!!.setBgColor(ResourceUtils.getColor(R.color.transparent))
                        }
                        if (progressBar != null) {
                            progressBar!!.visibility = View.GONE
                        }
                    }
                }, 2000)
            }

            override fun onReceivedError(view: WebView?, exception: Exception?) {
            }
        })
        // The fragment fills the frame's container id, with 0 used when the frame was not found.
        childFragmentManager.beginTransaction()
            .replace(webViewLayout?.id ?: 0, webViewFragment!!)
            .commitAllowingStateLoss()
    }

    /**
     * Clearing history keeps a back press from returning to the page that was shown before.
     */
    fun setUrl(url: String?) {
        this.url = url
        webViewFragment?.loadUrlAndClearHistory(this.url)
    }

    /**
     * The dialog is dismissed first, then the child web view fragment is removed with its own
     * transaction.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        if (webViewFragment != null && childFragmentManager != null) {
            childFragmentManager?.beginTransaction()
                ?.remove(webViewFragment!!)
                ?.commitAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "HalfWebViewDialog"
        private const val KEY_URl = "KeyUrl"
        private const val KEY_TWICECONFIRM = "KeyTwiceConfirm"

        /**
         * Uses twiceConfirm = false.
         */
        fun show(fragmentManager: FragmentManager?, url: String?) {
            show(fragmentManager, url, false)
        }

        fun show(fragmentManager: FragmentManager?, url: String?, twiceConfirm: Boolean) {
            // A null manager or a null or empty URL shows nothing.
            if (fragmentManager == null || TextUtils.isEmpty(url)) {
                return
            }
            val fragment = fragmentManager.findFragmentByTag(TAG)
            // A visible instance is reused and only its URL changes; the twiceConfirm passed here
            // is ignored in that case.
            if (fragment is HalfWebViewDialog && fragment.isVisible) {
                fragment.setUrl(url)
                return
            }
            val halfWebViewDialog = HalfWebViewDialog()
            val bundle = Bundle()
            bundle.putString(KEY_URl, url)
            bundle.putBoolean(KEY_TWICECONFIRM, twiceConfirm)
            halfWebViewDialog.arguments = bundle
            // Shown under TAG so the lookup above can find this instance on a later call.
            halfWebViewDialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
