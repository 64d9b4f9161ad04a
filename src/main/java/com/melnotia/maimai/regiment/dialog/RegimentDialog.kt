/*
 * A bottom-anchored dialog loads regiment info for a user id and shows one of two content
 * fragments depending on the result. show() packs the uid into the arguments, onCreate reads it
 * back, and onActivityCreated starts the progress indicator before fetchRegimentInfo issues the
 * request. The success callback picks the joined or joining fragment for the dialog's content
 * area, and onFinish hides the progress indicator.
 */
package com.melnotia.maimai.regiment.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.api.RegimentRequests
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.regiment.fragment.DialogJoinedFragment
import com.melnotia.maimai.regiment.fragment.DialogJoiningFragment

class RegimentDialog : BaseDialog() {

    companion object {
        private const val TAG = "RegimentDialog"
        private const val KEY_UID = "KEY_UID"

        fun show(supportFragmentManager: FragmentManager?, uid: Long) {
            val fragment = supportFragmentManager?.findFragmentByTag(TAG)
            // A new dialog is only skipped when a visible RegimentDialog already sits under this
            // tag; a hidden one with the same tag does not stop another from being shown.
            if (fragment is RegimentDialog && fragment.isVisible) {
                return
            }
            val dialogFragment = RegimentDialog().apply {
                arguments = Bundle().apply {
                    putLong(KEY_UID, uid)
                }
            }
            dialogFragment.showAllowingStateLoss(supportFragmentManager, TAG)
        }

    }

    /**
     * Stays 0 when the arguments lack KEY_UID, and that 0 is what the request then uses.
     */
    private var uid = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(KEY_UID)) {
                uid = arguments?.getLong(KEY_UID) as Long
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_regiment
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showProgress()
        fetchRegimentInfo()
    }

    fun fetchRegimentInfo() {
        // The subscription is handed to addObserver rather than kept in a field.
        addObserver(RegimentRequests.getRegimentInfo(uid).subscribeWith(object : HttpResponseObserver<HttpResponse<RegimentInfo>>() {
            override fun onSuccess(response: HttpResponse<RegimentInfo>?) {
                super.onSuccess(response)
                // A null response or null data falls to the joining branch, which receives null
                // data.
                if (response?.data?.joined == true) {
                    setFragment(DialogJoinedFragment::class.java, R.id.dialog_content_regiment, "DialogJoinedFragment", DialogJoinedFragment.getBundle(response.data))
                } else {
                    setFragment(DialogJoiningFragment::class.java, R.id.dialog_content_regiment, "DialogJoiningFragment", DialogJoiningFragment.getBundle(response?.data))
                }

                // Close the dialog when the info says the user is not the host
                response?.data?.let {
                    // When data is null this check is skipped, so the dialog stays open.
                    if (!it.authHost) {
                        dismissAllowingStateLoss()
                    }
                }
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
            }

        }))

    }




    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // Together with the MATCH_PARENT width and WRAP_CONTENT height below, this pins the dialog
        // as a full-width sheet at the bottom.
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getWidth() = ViewGroup.LayoutParams.MATCH_PARENT

}
