/*
 * Shows a host's fans club to a viewer who has not joined and lets them join. The RegimentInfo
 * travels in the fragment arguments through getBundle, is read back in onCreate, and its host part
 * fills the views once the activity exists. Joining goes through a confirm dialog, then joinGroup
 * with a progress indicator. On success it calls the overridable onJoined so each host screen can
 * reload itself.
 */
package com.melnotia.maimai.regiment.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.activity.RegimentInfoActivity
import com.melnotia.maimai.regiment.api.RegimentRequests
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.ToastUtils
import java.io.Serializable

/**
 * The fans club page of a viewer who has not joined yet: the club and a join button.
 */
open class ActivityJoiningFragment : BaseFragment() {

    companion object {
        const val KEY_DATA = "KEY_DATA"

        fun getBundle(info: RegimentInfo?): Bundle {
            val bundle = Bundle()
            // Stored as a Serializable under KEY_DATA; a null info is stored as null.
            bundle.putSerializable(KEY_DATA, info as Serializable?)
            return bundle
        }
    }

    protected var regimentInfo: RegimentInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so the views bound later in onActivityCreated already have it.
        regimentInfo = arguments?.getSerializable(KEY_DATA) as RegimentInfo?
    }

    override fun getLayoutId(): Int = R.layout.fragment_regiment_joining

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val hostInfo = regimentInfo?.fansGroupHostInfo
        GlideUtils.loadImage(context, findViewById(R.id.iv_host_avatar) as ImageView?, hostInfo?.hostAvatar)
        (findViewById(R.id.tv_group_name) as TextView?)?.text = hostInfo?.groupName
        (findViewById(R.id.tv_group_rank) as TextView?)?.text =
            ResourceUtils.getString(R.string.regiment_ranking_, hostInfo?.groupRank.toString())
        (findViewById(R.id.tv_price) as TextView?)?.text = ResourceUtils.getString(R.string.regiment_joining_button_tips)
        // Tapping join asks first; the request is made only from the dialog's OK button.
        findViewById<View>(R.id.btn_join)?.setOnClickListener {
            PTPowerDialog.builder(activity)
                .content(R.string.regiment_if_join)
                .cancel(R.string.cancel)
                .sure(R.string.ok, View.OnClickListener { joinRegiment() })
                .show()
        }
    }

    private fun joinRegiment() {
        // With no host info, the join request carries hostUid 0.
        val hostUid = regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L
        showPregress()
        // The subscription is handed to addObserver, and onFinish dismisses the progress shown
        // just before.
        addObserver(RegimentRequests.joinGroup(hostUid).subscribeWith(object : HttpResponseObserver<HttpResponse<Any>>() {
            override fun onSuccess(response: HttpResponse<Any>?) {
                super.onSuccess(response)
                ToastUtils.showToast(R.string.succeed)
                // Subclasses decide what reloads; for example, DialogJoiningFragment reloads the
                // room's RegimentDialog instead of the activity.
                onJoined()
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                // Shows the server's message for the failure when an exception is given.
                e?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                dismissPregress()
            }
        }))
    }

    /**
     * Reloads the host page, which then shows the joined page.
     */
    protected open fun onJoined() {
        (activity as? RegimentInfoActivity)?.fetchRegimentInfo()
    }
}
