/*
 * Shows the current member's standing in a fan group (avatar, medal, level, rank, progress toward
 * the next level) plus a task list, and lets the member follow tasks, open the rank and rules web
 * pages, browse members or quit. The data arrives as a serialized RegimentInfo put into the
 * arguments by getBundle and read back in onCreate. onActivityCreated then binds views, fills them
 * and attaches listeners, in that order. Quitting sends exitGroup and, on success, asks a hosting
 * RegimentInfoActivity to refetch, which is how the screen refreshes.
 */
package com.melnotia.maimai.regiment.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.activity.RegimentInfoActivity
import com.melnotia.maimai.regiment.activity.RegimentMemberActivity
import com.melnotia.maimai.regiment.adapter.JoinedTaskAdapter
import com.melnotia.maimai.regiment.api.RegimentRequests
import com.melnotia.maimai.regiment.bean.FansGroupTask
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.FansMemberMedalView
import com.melnotia.maimai.ui.widget.RoundProgressView
import com.melnotia.maimai.utils.ToastUtils

/**
 *  粉丝团活跃度(我是成员)
 * */
class ActivityJoinedFragment : BaseFragment() {

    companion object {
        private const val KEY_DATA = "KEY_DATA"
        const val TAG = "ActivityJoinedFragment"

        /**
         * Pairs with onCreate, which reads the same KEY_DATA; a null info is stored as well and
         * simply leaves regimentInfo null.
         */
        fun getBundle(info: RegimentInfo?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(KEY_DATA, info)
            return bundle
        }
    }

    /**
     * Stays null when the arguments lack KEY_DATA; every later read uses safe calls, with 0 as the
     * fallback host uid.
     */
    private var regimentInfo: RegimentInfo? = null

    private var myAvatarIv: ImageView? = null
    private var fansMedalView: FansMemberMedalView? = null
    private var myLeveTv: TextView? = null
    private var myRankTv: TextView? = null
    private var progressView: RoundProgressView? = null
    private var levelProgressTv: TextView? = null
    private var levelNextTv: TextView? = null
    private var taskRcv: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only assigns when the key is present, so missing arguments keep the null default instead
        // of failing.
        arguments?.run {
            if (containsKey(KEY_DATA)) {
                regimentInfo = getSerializable(KEY_DATA) as RegimentInfo?
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_regiment_activity_joined
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first because initData and initListener read the view fields it
        // assigns.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        myAvatarIv = findViewById(R.id.iv_my_avatar)
        fansMedalView = findViewById(R.id.view_fansmedal)
        myLeveTv = findViewById(R.id.tv_my_level)
        myRankTv = findViewById(R.id.tv_my_rank)
        progressView = findViewById(R.id.view_progress)
        levelProgressTv = findViewById(R.id.tv_level_progress)
        levelNextTv = findViewById(R.id.tv_level_next)
        taskRcv = findViewById(R.id.rcv_task)
    }

    private fun initData() {
        val info = regimentInfo?.fansGroupUserInfo

        GlideUtils.loadImage(context, myAvatarIv, info?.userAvatar)
        fansMedalView?.setData(info?.fansGroupMemberMedal)

        // When info is null, the safe call yields null and toString() turns it into the text
        // "null" inside the formatted string.
        myLeveTv?.text = ResourceUtils.getString(R.string.regiment_level_, info?.userLevel.toString())

        val rankStr = ResourceUtils.getString(R.string.regiment_ranking_, info?.userRank.toString())
        myRankTv?.text = rankStr

        // A maxed-out member gets a full ring and no next-level label, since there is no further
        // level to show.
        if (info?.fullLevel == true) {
            progressView?.progress = 100
            levelProgressTv?.text = "Lv.${info.userLevel}"
            levelNextTv?.text = ""
        } else {
            // Missing values fall back to 0 and 100, so absent info shows 0%. Converting to Float
            // before dividing keeps fractions: 30 of 120 gives 30/120*100 = 25.0, drawn as 25 with
            // the label "Lv.3(30/120)" when the level is 3.
            val userIntimacyValue: Long = info?.userIntimacyValue ?: 0
            val nextLevelNeedValue: Long = info?.nextLevelNeedValue ?: 100
            val percent = userIntimacyValue.toFloat() / nextLevelNeedValue * 100
            progressView?.progress = percent.toInt()
            levelProgressTv?.text = "Lv.${info?.userLevel}" + '(' + userIntimacyValue + '/' + nextLevelNeedValue + ')'
            levelNextTv?.text = "Lv.${info?.nextLevel}"
        }

        // The adapter is built anew on each initData call and fed the task list directly, with no
        // copy made here.
        val adapter = JoinedTaskAdapter()
        adapter.bindToRecyclerView(taskRcv)
        adapter.setNewInstance(info?.taskList)
        adapter.addChildClickViewIds(R.id.btn_action_go)
        // Taps on finished tasks are ignored. Otherwise jumpType picks the target: profile and
        // room parse jumpValue as an id (0 when null), gift opens the host's room, and web opens
        // jumpValue as a URL. Any other jumpType does nothing.
        adapter.setOnItemChildClickListener { _, view, position ->
            val fansGroupTask = adapter.getItem(position)
            if (fansGroupTask?.finish == true) {
                return@setOnItemChildClickListener
            } else {
                when (view.id) {
                    R.id.btn_action_go -> {
                        when (fansGroupTask?.jumpType) {
                            FansGroupTask.JUMP_TYPE_PROFILE -> {
                                AppRouter.openPersonalPage(context, fansGroupTask.jumpValue?.toLong() ?: 0)
                            }
                            FansGroupTask.JUMP_TYPE_GIFT -> {
                                val uid = regimentInfo?.fansGroupHostInfo?.hostUid ?: 0
                                AppRouter.openRoom(activity, uid)
                            }
                            FansGroupTask.JUMP_TYPE_ROOM -> {
                                AppRouter.openRoom(context as FragmentActivity, fansGroupTask.jumpValue?.toLong() ?: 0)
                            }
                            FansGroupTask.JUMP_TYPE_WEB -> {
                                AppRouter.openWeb(context, "", fansGroupTask.jumpValue)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initListener() {
        // Opens the member list keyed by the host uid, not the viewer's own.
        myRankTv?.setOnClickListener {
            val uid = regimentInfo?.fansGroupHostInfo?.hostUid ?: 0
            RegimentMemberActivity.startActivity(context, uid, 0)
        }

        // Both web links pass an empty title and a URL taken from UrlConfig.
        findViewById<View>(R.id.layout_host_rank)?.setOnClickListener {
            AppRouter.openWeb(context, "", UrlConfig.UrlStrings.rankGroupUrl)
            //跳转web
        }
        findViewById<View>(R.id.iv_question)?.setOnClickListener {
            //跳转web规则
            AppRouter.openWeb(context, "", UrlConfig.UrlStrings.rankGroupRulesUrl)
        }

        // Quitting is gated behind a confirmation dialog; quitRegiment runs only from its sure
        // button.
        findViewById<View>(R.id.btn_quit)?.setOnClickListener {
            val groupName = regimentInfo?.fansGroupHostInfo?.groupName
            PTPowerDialog.builder(activity)
                    .content(ResourceUtils.getString(R.string.regiment_if_quit, groupName.toString()))
                    .cancel(R.string.cancel)
                    .sure(R.string.ok, View.OnClickListener { quitRegiment() })
                    .show()
        }
    }

    private fun quitRegiment() {
        // The progress indicator is paired with dismissPregress in onFinish, so it is cleared
        // after both success and failure.
        showPregress()
        val hostUid = regimentInfo?.fansGroupHostInfo?.hostUid ?: 0

        addObserver(RegimentRequests.exitGroup(hostUid).subscribeWith(object : HttpResponseObserver<HttpResponse<Any>>() {
            override fun onSuccess(bean: HttpResponse<Any>?) {
                super.onSuccess(bean)
                ToastUtils.showToast(R.string.succeed)
                // The refresh happens only when the host is RegimentInfoActivity; under any other
                // activity the fragment keeps showing stale membership data.
                activity?.run { if (this is RegimentInfoActivity) this.fetchRegimentInfo() }
            }

            override fun onFailure(baseException: BaseException?) {
                super.onFailure(baseException)
                baseException?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                dismissPregress()
            }
        }))
    }

    /**
     * Adds nothing beyond the base behaviour; the view fields keep their references after the view
     * is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
