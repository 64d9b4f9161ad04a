package com.melnotia.maimai.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.ui.glide.GlideUtils

/**
 * Shows one picture from a URL in the middle of the screen (a gift's picture page). A tap closes
 * it.
 */
class ImageViewDialog : BaseDialog() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_image_view
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        lp.gravity = Gravity.CENTER
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = view.findViewById<ImageView>(R.id.iv_image_view)
        GlideUtils.loadImage(context, imageView, arguments?.getString(KEY_URL))
        view.setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object LAUNCHER {
        private const val TAG = "ImageViewDialog"
        private const val KEY_URL = "KeyUrl"

        fun show(fragmentManager: FragmentManager?, url: String?) {
            // A null manager or an empty URL shows nothing.
            if (fragmentManager == null || TextUtils.isEmpty(url)) {
                return
            }
            val dialog = ImageViewDialog()
            dialog.arguments = Bundle().apply { putString(KEY_URL, url) }
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
