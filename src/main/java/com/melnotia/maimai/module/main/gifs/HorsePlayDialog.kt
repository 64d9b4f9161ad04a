/*
 * show puts the mount into the arguments Bundle as a Serializable, and onCreate reads it back, so
 * it survives the dialog being recreated. onViewCreated builds a HorseGiftView for it inside the
 * container and closes the dialog when the effect reports its end. onDestroyView stops the effect
 * and drops the view, so every way of closing, whether tap, end or otherwise, goes through the
 * same clean-up.
 */
package com.melnotia.maimai.module.main.gifs

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.module.gifs.widget.AnimListener
import com.melnotia.maimai.module.gifs.widget.HorseGiftView
import com.melnotia.maimai.net.model.HorseInfo

/**
 * Previews a mount (horse): plays its entrance effect full screen over the current page and
 * closes when the effect ends. A tap outside the effect closes it early.
 */
class HorsePlayDialog : BaseDialog() {

    private var horseInfo: HorseInfo? = null
    private var horseView: HorseGiftView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_horse_play
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun bindMessages(): Boolean {
        return false
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams) {
        // With dimAmount 0 nothing is darkened, and the page stays fully visible under the effect.
        lp.dimAmount = 0f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the argument is missing; the view is then built with a null mount.
        horseInfo = arguments?.getSerializable(KEY_HORSE) as HorseInfo?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = view.findViewById<FrameLayout>(R.id.fl_horse_play)
        // The click listener is on the root view that fills the screen.
        view.setOnClickListener { dismissAllowingStateLoss() }
        horseView = HorseGiftView(context, null, horseInfo).apply {
            addListener(object : AnimListener {
                override fun onAnimationStart() {
                }

                override fun onAnimationEnd() {
                    // The end can come after the host has saved its state; the allowing-state-loss
                    // dismiss avoids the IllegalStateException that dismiss() would throw then.
                    dismissAllowingStateLoss()
                }
            })
            attach(container)
        }
    }

    override fun onDestroyView() {
        // Stopped before super.onDestroyView, while the view still exists; nulling the field
        // afterwards keeps the destroyed view from being held.
        horseView?.stop()
        horseView = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "HorsePlayDialog"
        private const val KEY_HORSE = "horse_info"

        @JvmStatic
        fun show(fragmentManager: FragmentManager?, horseInfo: HorseInfo?) {
            // A null manager or a null mount shows nothing.
            if (fragmentManager == null || horseInfo == null) return
            val dialog = HorsePlayDialog()
            dialog.arguments = Bundle().apply { putSerializable(KEY_HORSE, horseInfo) }
            dialog.showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
