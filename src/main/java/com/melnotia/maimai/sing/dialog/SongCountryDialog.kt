/*
 * Bottom-anchored dialog that hosts SongCountryFragment and offers entry points to song search,
 * music upload and an add-song FAQ page. Its height is the screen height minus 220dp and the
 * status bar, with full width and the DialogBottomShow animation. onActivityCreated first runs
 * initSearchViews, which finds the no-song text and attaches the fragment, then sets the click
 * listeners. A ChangeRoomTypeNotify with any eType other than 20 closes it, and the companion show
 * skips opening when a visible instance already holds the tag.
 */
package com.melnotia.maimai.sing.dialog

import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.activity.SongSearchActivity
import com.melnotia.maimai.sing.activity.UploadMusicActivity
import com.melnotia.maimai.sing.fragment.SongCountryFragment
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SongCountryDialog : BaseDialog() {

    /**
     * Kept as a field because initSearchViews assigns it and onActivityCreated attaches its
     * listener afterwards; reversing that order would leave the listener unset.
     */
    private var noSongTv: TextView? = null

    override fun getLayoutId(): Int = R.layout.sing_dialog_search

    override fun bindMessages(): Boolean = true

    override fun canceledOnTouchOutside() = true

    override fun getWidth() = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Example: a 2000px screen, 220dp at density 3 (660px) and a 75px status bar give a 1265px
     * dialog.
     */
    override fun getHeight() = ScreenUtils.getScreenHeight(context) -
            ResourceUtils.dpToPx(220f) - StatusBarUtils.getStatusBarHeight(context)

    override fun isTransparent() = true

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before the listener setup below, which relies on noSongTv being found here.
        initSearchViews()

        findViewById<View>(R.id.layout_search_song)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SongSearchActivity.start(context)
            }
        })

        noSongTv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppRouter.openFaq(activity, ResourceUtils.getString(R.string.i_want_add_song))
            }
        })
        findViewById<ImageView>(R.id.btn_upload)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                UploadMusicActivity.start(activity)
            }
        })
    }

    private fun initSearchViews() {
        noSongTv = findViewById<TextView>(R.id.tv_search_song_no)
        // Assigns rather than combines, so the paint's flags become the underline flag alone.
        noSongTv?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        // The fragment is added under the tag "SongCountryFragment" into the dialog's container.
        setFragment(SongCountryFragment::class.java, R.id.fragment_sing_dialog_country,
                "SongCountryFragment")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
        // Only eType 20 keeps the dialog open; dismissAllowingStateLoss lets the close go through
        // even after state has been saved.
        if (changeRoomTypeNotify.eType != 20) {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "SongCountryDialog"

        /**
         * Returns early only for a visible SongCountryDialog under TAG; a hidden one or another
         * fragment type with that tag does not stop a new instance.
         */
        fun show(manager: FragmentManager?) {
            val fragment = manager?.findFragmentByTag(TAG)
            if (fragment is SongCountryDialog && fragment.isVisible) {
                return
            }
            SongCountryDialog().showAllowingStateLoss(manager, TAG)
        }
    }
}
