/*
 * Shows a horizontal strip of recommended rooms, with a header cell for the signed-in user's own
 * room placed before the items loaded from the server. onActivityCreated builds the adapter,
 * attaches the header and click handlers, then loads the list; a pull-down refresh event loads it
 * again. A follow tap sends a relation update and, on success, sets the matching item's followed
 * flag; IdFlagHolder events run the same search and update. Item indexes get headerLayoutCount
 * added before notifyItemChanged, because the header sits before the data items. Cell width
 * depends on the item count and is set both for the header and in the adapter's convert.
 */
package com.melnotia.maimai.module.main.home2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers
import com.melnotia.maimai.net.NetUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.home.HomeTopRecBean
import com.melnotia.maimai.net.model.home.HomeTopRecUser
import com.melnotia.maimai.net.model.jce.ERelaType
import com.melnotia.maimai.net.model.jce.EditRelaListRsp
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.user.login.LoginInterface
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.WupHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeRecommendFragment : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private var listAdapter: HomeFocusAdapter? = null
    /**
     * Header cell, inflated once in onActivityCreated and filled in again by each updateMeView
     * call.
     */
    private var meView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_recommend
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only looked up here; layout manager and adapter are attached in onActivityCreated.
        recyclerView = view.findViewById<View>(R.id.rcv_home_focus) as RecyclerView?
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        listAdapter = HomeFocusAdapter()
        recyclerView?.let { listAdapter?.bindToRecyclerView(it) }

        // Inflated with no parent, so it has no layout params until setHeaderView adds it. That is
        // why updateMeView runs only after that call and checks lp for null.
        meView = LayoutInflater.from(mContext).inflate(R.layout.mine_scroll_item, null)
        // Index 0 with horizontal orientation puts the own-room cell left of every recommended
        // item.
        listAdapter?.setHeaderView(meView!!, 0, LinearLayout.HORIZONTAL)
        updateMeView()

        listAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val topRecBean: HomeTopRecBean? = listAdapter?.getItem(position)
                topRecBean?.let {
                    // The first-event tracking is skipped when the tapped room id equals the
                    // user's own uid, but the room is entered either way.
                    if (it.roomId != UserSession.getUid().toLong()) {
                        FirstTimeTracker.trackFirstEvent("Click_Firstpage_RecommendedUsers")
                    }
                    ChatRoomLauncher.enterRoom(activity, it.roomId)
                }

            }
        })

        // The add icon must be registered as a child click view for its taps to reach
        // onItemChildClick below.
        listAdapter?.addChildClickViewIds(R.id.iv_home_focus_add)
        listAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.getId() == R.id.iv_home_focus_add) {
                    addFollow(listAdapter?.getItem(position))
                }
            }
        })

        getFocusList()
    }

    /**
     * Pull-down refresh on the home chat screen reloads this strip too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownRefreshEvent(onDownRefreshEvent: HomeChatFragment.OnDownRefreshEvent) {
        getFocusList()
    }

    private fun updateMeView() {
        // Items are sized so that 5 fit the screen, or 5.5 once the list scrolls
        var width: Int
        // Worked example on a 1080 px wide screen: a count above 4 gives 1080 / 5.5 = 196 px, so a
        // partial cell hints at scrolling; otherwise 1080 / 5 = 216 px. The count is the adapter's
        // getItemCount.
        if ((listAdapter?.getItemCount() ?: 0) > 4) {
            width = (ScreenUtils.getScreenWidth(AppContext.getContext()) / 5.5f).toInt()
        } else {
            width = (ScreenUtils.getScreenWidth(AppContext.getContext()) / 5f).toInt()
        }

        val lp: ViewGroup.LayoutParams? = meView?.getLayoutParams()
        if (lp != null) {
            lp.width = width
        }
        meView?.setLayoutParams(lp)

        val imageView: ImageView? = meView?.findViewById<View>(R.id.scroll_item_img) as ImageView?
        val contentView: TextView? = meView?.findViewById<View>(R.id.scroll_item_content) as TextView?
        val waveView: View? = meView?.findViewById(R.id.iv_home_focus_wave)
        val addView: ImageView? = meView?.findViewById(R.id.iv_home_focus_add)
        // The header reuses the item layout, so the follow icon is turned into a my-room badge and
        // the wave view is hidden.
        addView?.setImageResource(R.drawable.ic_home_recommend_myroom)
        waveView?.setVisibility(View.GONE)
        contentView?.setText(ResourceUtils.getString(R.string.home_myroom))
        GlideUtils.loadCenterCropImage(mContext, imageView, AppState.userInfo.get().sAvatar, R.drawable.ic_mine_avatar)
        // The click handler is on the avatar image only, not the whole cell. It opens the room
        // whose id is the user's uid.
        imageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ChatRoomLauncher.enterRoom(activity, UserSession.getUid().toLong())
            }
        })
    }

    private fun getFocusList() {
        // The request is registered through addObserver. Results arrive in onSuccess or onFailure.
        addObserver(MaiMaiAgent.getTopRecList().subscribeWith(object : HttpResponseObserver<HttpResponse<List<HomeTopRecBean>>>() {
            override fun onSuccess(response: HttpResponse<List<HomeTopRecBean>>?) {
                handleTopRecResponse(response)
            }

            override fun onFailure(e: BaseException?) {
                // On failure the error is only logged, and the list keeps whatever it showed
                // before.
                e?.printStackTrace()
            }

            private fun handleTopRecResponse(response: HttpResponse<List<HomeTopRecBean>>?) {
                if (listAdapter != null) {
                    // A null response or null data is passed on as null to setNewInstance.
                    val data: MutableList<HomeTopRecBean>? = response?.data?.toMutableList()
                    listAdapter!!.setNewInstance(data)
                }
                // Runs even without an adapter, so the header width follows the new item count
                // after every load.
                updateMeView()
            }
        }))
    }

    /**
     * Returns without a request when the item has no user. When offline it shows the error text
     * with code "-1" and makes no request.
     */
    private fun addFollow(topRecBean: HomeTopRecBean?) {
        val user: HomeTopRecUser? = topRecBean?.user
        if (user == null) {
            return
        }
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.comm_error_code, "-1"))
            return
        }
        val userId: Long = user.userid
        // One target uid goes in uids; relayUids is sent empty.
        val uids: MutableList<Long?> = ArrayList<Long?>()
        val relayUids: MutableList<Long?> = ArrayList<Long?>()
        uids.add(userId)
        // The relation type is ERelaAttention; the request also carries the logged-in user's lUid.
        addObserver(MaiMaiAgent.userRelationUpdate(WupHelper.getLoginUserId().lUid,
                ERelaType.ERelaAttention.value(), uids, relayUids)
                .subscribeWith(object : HttpResponseObserver<HttpResponse<EditRelaListRsp>>() {
                    override fun onSuccess(httpResponse: HttpResponse<EditRelaListRsp>?) {
                        handleFollowResponse(httpResponse)
                    }

                    override fun onFailure(e: BaseException) {
                        e.printStackTrace()
                        // The generic failure toast appears only when showServerMsg returns false.
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed)
                        }
                    }

                    // The response body is not read. Success is taken as followed, and the first
                    // data item whose user id equals the captured userId is marked.
                    private fun handleFollowResponse(httpResponse: HttpResponse<EditRelaListRsp>?) {
                        ToastUtils.showToast(R.string.succeed)
                        val topRecBeans: MutableList<HomeTopRecBean> = listAdapter!!.data
                        var i: Int = 0
                        for (bean in topRecBeans) {
                            val userInfo: HomeTopRecUser? = bean.user
                            if (userInfo != null && userInfo.userid == userId) {
                                topRecBeans.get(i).followed = true
                                // i is a data index, so the header count is added to get the
                                // adapter position. For example, with one header and a match at
                                // data index 2, item 3 is redrawn.
                                listAdapter?.notifyItemChanged(i + (listAdapter?.headerLayoutCount ?: 0))
                                break
                            }
                            i++
                        }
                    }
                }))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditRelaListResponse(editRelaListResponse: RoomMessageWrappers.IdFlagHolder) {
        val topRecBeans: MutableList<HomeTopRecBean> = listAdapter!!.data
        var i: Int = 0
        for (bean in topRecBeans) {
            val userInfo: HomeTopRecUser? = bean.user
            if (userInfo != null && userInfo.userid == editRelaListResponse.id) {
                topRecBeans.get(i).followed = editRelaListResponse.enabled
                listAdapter?.notifyItemChanged(i + (listAdapter?.headerLayoutCount ?: 0))
                break
            }
            i++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun UpdateUserAvatarSuccessed(event: LoginInterface.AvatarUpdatedEvent) {
        updateMeView()
    }

    /**
     * Inner class so convert can use the fragment's mContext.
     */
    inner class HomeFocusAdapter : PTBaseAdapter<HomeTopRecBean, BaseViewHolder>(R.layout.mine_scroll_item) {
        override fun convert(helper: BaseViewHolder, item: HomeTopRecBean) {
            var width: Int
            // Same width rule as updateMeView, so the header and the items share one cell width.
            if (getItemCount() > 4) {
                width = (ScreenUtils.getScreenWidth(AppContext.getContext()) / 5.5f).toInt()
            } else {
                width = (ScreenUtils.getScreenWidth(AppContext.getContext()) / 5f).toInt()
            }
            val view: View = helper.itemView
            val lp: ViewGroup.LayoutParams? = view.getLayoutParams()
            (lp as RecyclerView.LayoutParams).width = width
            val imageView: ImageView? = helper.getViewOrNull(R.id.scroll_item_img)
            val waveView: View? = helper.getViewOrNull(R.id.iv_home_focus_wave)
            val addView: View? = helper.getViewOrNull(R.id.iv_home_focus_add)
            // showWave is compared with true, so a null value hides the wave.
            if (item.showWave == true) {
                waveView?.setVisibility(View.VISIBLE)
            } else {
                waveView?.setVisibility(View.GONE)
            }
            // Items already followed hide the add icon, so only unfollowed users can be followed
            // from here.
            if (item.followed) {
                addView?.setVisibility(View.GONE)
            } else {
                addView?.setVisibility(View.VISIBLE)
            }
            // With no user, the avatar and name are not set by this call and keep the holder's
            // previous content.
            if (item.user != null) {
                GlideUtils.loadCenterCropImage(mContext, imageView, item.user.avatar, R.drawable.ic_mine_avatar)
                helper.setText(R.id.scroll_item_content, item.user.nick)
            }
        }
    }
}
