/*
 * Shows a joined member's fans-group status inside a dialog page, from a RegimentInfo passed in
 * its arguments. getBundle builds those arguments, onCreate reads them back, and onActivityCreated
 * then binds views, fills them and attaches click listeners. initView must run first because the
 * later steps only reach views through the fields it sets. The page shows the viewer's avatar,
 * medal, level, rank, level progress and task list, plus the host's avatar, group name and group
 * rank. Tapping a task's action button opens a profile, room or web page, or starts the gift flow,
 * then closes the enclosing RegimentDialog.
 */
package com.melnotia.maimai.regiment.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.events.GameEvents
import com.melnotia.maimai.net.model.jce.RoomUserInfo
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.activity.RegimentMemberActivity
import com.melnotia.maimai.regiment.adapter.JoinedTaskAdapter
import com.melnotia.maimai.regiment.bean.FansGroupTask
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.regiment.dialog.RegimentDialog
import com.melnotia.maimai.browser.AppRouter
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.FansMemberMedalView
import com.melnotia.maimai.ui.widget.RoundProgressView
import java.io.Serializable

class DialogJoinedFragment : BaseFragment() {
    private var myAvatarIv: ImageView? = null
    private var fansMedalView: FansMemberMedalView? = null
    private var myLevelTv: TextView? = null
    private var myRankTv: TextView? = null
    private var progressView: RoundProgressView? = null
    private var levelProgressTv: TextView? = null
    private var levelNextTv: TextView? = null
    private var taskRcv: RecyclerView? = null

    private var hostAvatarIv: ImageView? = null
    private var groupNameTv: TextView? = null
    private var groupRankTv: TextView? = null

    /**
     * Stays null when no KEY_DATA argument was given; then every view is filled from null values,
     * and toString on a null level or rank puts the text "null" into the formatted strings.
     */
    private var regimentInfo: RegimentInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the value stored under the same key by getBundle.
        if (arguments != null && requireArguments().containsKey(KEY_DATA)) {
            regimentInfo = arguments?.getSerializable(KEY_DATA) as RegimentInfo?
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_regiment_dialog_joined

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Each cast is nullable, so a view id missing from the layout leaves its field null, and
        // later safe calls skip that view.
        myAvatarIv = findViewById(R.id.iv_my_avatar) as ImageView?
        fansMedalView = findViewById(R.id.view_fansmedal) as FansMemberMedalView?
        myLevelTv = findViewById(R.id.tv_my_level) as TextView?
        myRankTv = findViewById(R.id.tv_my_rank) as TextView?
        progressView = findViewById(R.id.view_progress) as RoundProgressView?
        levelProgressTv = findViewById(R.id.tv_level_progress) as TextView?
        levelNextTv = findViewById(R.id.tv_level_next) as TextView?
        taskRcv = findViewById(R.id.rcv_task) as RecyclerView?

        hostAvatarIv = findViewById(R.id.iv_host_avatar) as ImageView?
        groupNameTv = findViewById(R.id.tv_group_name) as TextView?
        groupRankTv = findViewById(R.id.tv_group_rank) as TextView?
    }

    private fun initData() {
        val userInfo = regimentInfo?.fansGroupUserInfo
        GlideUtils.loadImage(context, myAvatarIv, userInfo?.userAvatar)
        fansMedalView?.setData(userInfo?.fansGroupMemberMedal)
        myLevelTv?.text = ResourceUtils.getString(R.string.regiment_level_, userInfo?.userLevel.toString())
        myRankTv?.text = ResourceUtils.getString(R.string.regiment_ranking_, userInfo?.userRank.toString())
        // At full level the bar is fixed at 100, the progress text shows only the level, and the
        // next-level label is cleared.
        if (userInfo?.fullLevel == true) {
            progressView?.setProgress(100)
            levelProgressTv?.text = "Lv.${userInfo.userLevel}"
            levelNextTv?.text = ""
        } else {
            // Missing values default to 0 and 100, so a null userInfo gives 0/100 and a bar at 0.
            val userIntimacyValue = userInfo?.userIntimacyValue ?: 0L
            val nextLevelNeedValue = userInfo?.nextLevelNeedValue ?: 100L
            // The division is done in float before scaling, so intimacy 250 with 1000 needed gives
            // 0.25 × 100 = 25, and the text reads "Lv.3(250/1000)" for level 3.
            val v = (userIntimacyValue / nextLevelNeedValue.toFloat() * 100).toInt()
            progressView?.setProgress(v)
            levelProgressTv?.text = "Lv.${userInfo?.userLevel}($userIntimacyValue/${nextLevelNeedValue})"
            levelNextTv?.text = "Lv.${userInfo?.nextLevel}"
        }

        val adapter = JoinedTaskAdapter()
        taskRcv?.adapter = adapter
        adapter.setNewInstance(userInfo?.taskList)
        // Only btn_action_go is registered, so the listener below fires only for that child view.
        adapter.addChildClickViewIds(R.id.btn_action_go)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Finished tasks ignore taps; a null item is not filtered here and passes on to
                // the jump checks.
                val fansGroupTask = adapter.getItem(position) as FansGroupTask?
                if (fansGroupTask != null && fansGroupTask.finish) {
                    return
                }
                if (view.id == R.id.btn_action_go) {
                    val jumpType = fansGroupTask?.jumpType
                    if (jumpType == FansGroupTask.JUMP_TYPE_PROFILE) { //去主播资料页
                        // jumpValue is parsed as a number, and a null value becomes uid 0.
                        AppRouter.openPersonalPage(context, fansGroupTask!!.jumpValue?.toLong() ?: 0L)
                    } else if (jumpType == FansGroupTask.JUMP_TYPE_ROOM) { //去房间
                        val roomId = fansGroupTask!!.jumpValue?.toLong()
                        AppRouter.openRoom(context as FragmentActivity, roomId ?: 0L)
                    } else if (jumpType == FansGroupTask.JUMP_TYPE_WEB) { //打开web
                        AppRouter.openWeb(context, "", fansGroupTask!!.jumpValue)
                    } else if (jumpType == FansGroupTask.JUMP_TYPE_GIFT) { //送礼物
                        // Already inside a room activity, it posts an event carrying the host's
                        // uid and avatar instead of opening a new room; otherwise it opens the
                        // host's room.
                        if (AppRouter.isRoomActivity(activity)) {
                            val hostUserInfo = RoomUserInfo()
                            hostUserInfo.lUid = regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L
                            hostUserInfo.sAvatar = regimentInfo?.fansGroupHostInfo?.hostAvatar
                            EventBusHelper.postMessage(GameEvents.RoomUserEvent(hostUserInfo))
                        } else {
                            AppRouter.openRoom(activity, regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L)
                        }
                    }
                    // The page is dismissed after any tap on the action button, including a jump
                    // type that matches none of the branches above.
                    dismissPage()
                }
            }
        })

        GlideUtils.loadImage(context, hostAvatarIv, regimentInfo?.fansGroupHostInfo?.hostAvatar)
        groupNameTv?.text = regimentInfo?.fansGroupHostInfo?.groupName
        groupRankTv?.text = ResourceUtils.getString(R.string.regiment_ranking_, regimentInfo?.fansGroupHostInfo?.groupRank.toString())
    }

    private fun dismissPage() {
        // Dismissal only works when this page is hosted by a RegimentDialog; under any other
        // parent, nothing happens. Allowing state loss lets it run even after the host's state was
        // saved.
        val pf = parentFragment
        if (pf is RegimentDialog) {
            pf.dismissAllowingStateLoss()
        }
    }

    private fun initListener() {

        myRankTv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the member list for the host's uid, with 0 when host info is missing, and
                // a fixed 0 as the last argument.
                RegimentMemberActivity.startActivity(context, regimentInfo?.fansGroupHostInfo?.hostUid ?: 0L, 0)
            }
        })

        (findViewById(R.id.layout_host_rank) as View?)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both rank links open fixed URLs from UrlConfig with an empty title and do not
                // depend on regimentInfo.
                AppRouter.openWeb(context, "", UrlConfig.UrlStrings.rankGroupUrl)
            }
        })
        (findViewById(R.id.iv_question) as View?)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppRouter.openWeb(context, "", UrlConfig.UrlStrings.rankGroupRulesUrl)
            }
        })
    }

    companion object {
        const val TAG: String = "DialogJoinedFragment"
        private const val KEY_DATA = "KEY_DATA"

        /**
         * Build the fragment's arguments with this, so onCreate finds the info under KEY_DATA; a
         * null info is stored as null and leaves regimentInfo null.
         */
        fun getBundle(info: RegimentInfo?): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(KEY_DATA, info as Serializable?)
            return bundle
        }
    }
}
