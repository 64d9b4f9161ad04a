/*
 * Shows a host's fan-group screen: the companion starter puts the host uid into the intent,
 * onCreate reads it back, looks up the header views and starts one request. On success the header
 * is filled from the response, and the fragment container gets either the joined or the joining
 * fragment, chosen by the joined flag. On failure the server message is shown, and onFinish hides
 * the progress indicator that initData showed. hostUid is shared by the request and the
 * member-list click.
 */
package com.melnotia.maimai.regiment.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnotia.maimai.AppConstants
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.api.RegimentRequests
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.regiment.fragment.ActivityJoinedFragment
import com.melnotia.maimai.regiment.fragment.ActivityJoiningFragment
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.widget.HeadView
import com.melnotia.maimai.utils.SpanUtils

class RegimentInfoActivity : BaseActivity() {

    private var headView: HeadView? = null
    private var avatarIv: ImageView? = null
    private var nameTv: TextView? = null
    private var gapValueTv: TextView? = null
    private var scoreTv: TextView? = null
    private var rankTv: TextView? = null
    private var peopleTv: TextView? = null

    /**
     * Stays 0 when the intent has no KEY_UID extra, and that 0 is then sent with the request.
     */
    private var hostUid: Long = 0

    /**
     * Must equal the literal key that startActivity in the companion object writes, since the two
     * strings are kept separately.
     */
    private val keyUid = "KEY_UID"

    override fun getLayoutId(): Int {
        return R.layout.activity_regimentinfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let {
            if (it.hasExtra(keyUid)) {
                hostUid = intent?.getLongExtra(keyUid, 0) ?: 0
            }
        }

        // initView has to run before initData, because the success callback writes into the views
        // it looks up.
        initView()
        initData()
        initListener()
    }

    private fun initData() {
        showProgress()
        fetchRegimentInfo()
    }

    fun fetchRegimentInfo() {
        // The returned subscription is passed to addObserver right after subscribing.
        val subscription = RegimentRequests.getRegimentInfo(hostUid).subscribeWith(object : HttpResponseObserver<HttpResponse<RegimentInfo>>() {
            override fun onSuccess(response: HttpResponse<RegimentInfo>?) {
                super.onSuccess(response)
                val info = response?.data
                setUpHeader(info)

                // A null info and a false joined flag both lead to the joining fragment, whose
                // bundle is then built from a possibly null info.
                if (info != null && info.joined) {
                    setFragment(
                        ActivityJoinedFragment::class.java,
                        R.id.layout_fragment, "ActivityJoinedFragment", ActivityJoinedFragment.getBundle(info)
                    )
                } else {
                    setFragment(
                        ActivityJoiningFragment::class.java,
                        R.id.layout_fragment, "ActivityJoiningFragment", ActivityJoiningFragment.getBundle(info)
                    )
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
        })
        addObserver(subscription)
    }

    private fun setUpHeader(info: RegimentInfo?) {
        ImageLoader.loadImage(this, avatarIv, info?.fansGroupHostInfo?.hostAvatar)
        nameTv?.text = info?.fansGroupHostInfo?.groupName

        // A missing gap value falls back to 0, so the else branch still shows "0" highlighted.
        val gapValue = info?.fansGroupHostInfo?.gapValue ?: 0L

        // Only rank 1 shows the top-1 text; a null or other rank goes to the gap message.
        if (info?.fansGroupHostInfo?.groupRank == 1) {
            gapValueTv?.text = ResourceUtils.getString(R.string.current_rank_top1)
        } else {
            val strGapValue = ResourceUtils.getString(R.string.regiment_gap_value, gapValue.toString())
            // The same number string is both formatted into the message and passed as the part to
            // color, so a gap of 250 colors "250" inside the formatted text.
            gapValueTv?.text = SpanUtils.highlightText(strGapValue, gapValue.toString(), Color.parseColor("#84F8FE"))
        }
        // When info or fansGroupHostInfo is null, these fields are left empty.
        scoreTv?.text = info?.fansGroupHostInfo?.groupIntimacyValue?.toString() ?: ""
        rankTv?.text = info?.fansGroupHostInfo?.groupRank?.toString() ?: ""
        peopleTv?.text = info?.fansGroupHostInfo?.groupFansNum?.toString() ?: ""
    }

    private fun initListener() {

        //点击事件
        findViewById<View>(R.id.layout_score)?.setOnClickListener {
            // The score and rank rows open the same web page.
            AppRouter.openWeb(getContext(), "", com.melnotia.maimai.UrlConfig.UrlStrings.rankGroupUrl)
        }
        findViewById<View>(R.id.layout_rank)?.setOnClickListener {
            AppRouter.openWeb(getContext(), "", com.melnotia.maimai.UrlConfig.UrlStrings.rankGroupUrl)
        }
        findViewById<View>(R.id.layout_people)?.setOnClickListener {
            // Reads hostUid when clicked, so it uses the value parsed in onCreate.
            RegimentMemberActivity.startActivity(getContext(), hostUid, 0)
        }
    }

    private fun initView() {
        headView = findViewById(R.id.head_regimentinfo)
        avatarIv = findViewById(R.id.iv_avatar)
        nameTv = findViewById(R.id.tv_name)
        gapValueTv = findViewById(R.id.tv_gap_name)
        scoreTv = findViewById(R.id.tv_num_score)
        rankTv = findViewById(R.id.tv_num_rank)
        peopleTv = findViewById(R.id.tv_num_people)
    }

    companion object {
        /**
         * An Application context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added. A
         * null context makes the launch do nothing, and the custom transition is applied only when
         * the caller is an Activity.
         */
        fun startActivity(context: Context?, hostUid: Long) {
            val intent = Intent(context, RegimentInfoActivity::class.java)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("KEY_UID", hostUid)
            context?.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
            }
        }
    }
}
