/*
 * Shows a paged, pull-to-refresh list of official activities and lets the user enroll in, cancel
 * enrollment in, or enter each one. loadData resets to page one and clears the rows, loadMoreData
 * fetches the next page when the adapter's load-more module asks, and both hand results to
 * updateActivityItem, which appends rows and toggles the empty view. The page counter and hasMore
 * flag are shared by both loaders, and paging stops once a page returns fewer than size items. Row
 * taps are routed by child view id to a report popup, the author's profile, a web page, or the
 * enroll, cancel and enter flow, and each enrollment change posts an EnrollChangedEvent.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.EnrollChangedEvent
import com.melnotia.maimai.events.LivePublishEvent
import com.melnotia.maimai.events.LiveJoinEvent
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.module.main.TabUnreadManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityItem
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.AudioRateView
import com.melnotia.maimai.ui.widget.UserLevelView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout
import com.melnotia.maimai.utils.DateTimeUtils
import com.melnotia.maimai.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.functions.Consumer
import java.util.Date
import org.greenrobot.eventbus.Subscribe

class LiveOfficialFragment : BaseFragment() {


    /**
     * Current 1-based page. loadData resets it to 1, and loadMoreData pre-increments it before
     * each request and steps it back on failure, so a retry asks for the same page again.
     */
    var page = 1
    /**
     * Page size sent with every request, and also the hasMore threshold: a page of 20 items keeps
     * paging on, while a page of 19 ends it.
     */
    val size = 20
    /**
     * When false, loadMoreData sends no request and only tells the load-more module that the list
     * has ended.
     */
    var hasMore = true
    /**
     * Assigned in setRecyclerView from onViewCreated; every loader callback and click handler
     * reads it, so it must exist before any response arrives.
     */
    lateinit var adapter : ActivityItemAdapter
    /**
     * Popup currently on screen, kept so that opening a new one first dismisses the old one.
     */
    var pop : ReportPop? = null

    override fun getLayoutId(): Int = R.layout.fragment_live_recommend

    companion object Companion {
        private const val TAG = "BillingManager"
        fun create(): LiveOfficialFragment {
            val liveRecommendFragment = LiveOfficialFragment()
            val args = Bundle()
            liveRecommendFragment.arguments = args
            return liveRecommendFragment
        }

        /**
         * Joins the require field of every entry in requireList with "/" separators, so entries
         * "A" and "B" give "A/B". A null item, a null list or an empty list gives an empty string.
         */
        fun actCat(item: ActivityItem?): String {
            val builder = java.lang.StringBuilder()
            item?.requireList?.let {
                for (require in it) {
                    builder.append(require.require).append("/")
                }
            }
            // drop the trailing separator
            return if(builder.isNotEmpty()) {
                builder.substring(0, builder.length-1)
            } else {
                ""
            }
        }
    }

    /**
     * The refresh listener and the recycler view are set up here, before onVisible can trigger the
     * first loadData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    private fun setSmartRefreshLayout() {
        // finishRefresh runs right after the request is started, not when it returns, so the
        // spinner stops before the new rows land.
        view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout)
                .setOnRefreshListener {
                    loadData()
                    view!!.findViewById<SmartRefreshLayout>(R.id.live_smart_refresh_layout).finishRefresh()
                }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reloads from page one every time the fragment becomes visible. The work is posted to the
     * calling thread's looper and runs later, so the view null check skips it if the view has gone
     * by then.
     */
    override fun onVisible() {
        super.onVisible()
        Handler().post(object : Runnable {
            override fun run() {
                if(view != null) {
                    loadData()
                }
            }
        })
    }

    override fun useImmersionMode(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reloads the list from page one when a LiveJoinEvent is delivered.
     */
    @Subscribe
    fun on(liveJoinEvent: LiveJoinEvent) {
        loadData()
    }

    /**
     * Reloads the list from page one when a LivePublishEvent is delivered.
     */
    @Subscribe
    fun onPublics(livePublishEvent: LivePublishEvent) {
        loadData()
    }

    /**
     * Rows are cleared only while the fragment is visible, and updateActivityItem drops the data
     * otherwise, so a hidden fragment keeps its old rows. On error only the empty view is shown
     * and existing rows stay.
     */
    private fun loadData() {
        page = 1
        MaiMaiAgent.activityOfficialList(page, size)
                .subscribe(Consumer<HttpResponse<List<ActivityItem>>> { response ->
                    if (isFragmentVisible) {
                        adapter.data.clear()
                        adapter.notifyDataSetChanged()
                    }
                    updateActivityItem(response.data)
                    // Recomputed on every refresh, so load more works again after an earlier page
                    // had ended the list.
                    hasMore = response.data.size >= size
                    // Stores the fetch time in whole seconds, then asks TabUnreadManager to fetch
                    // party updates, the same as after a load-more page.
                    AppState.officialTime.set(System.currentTimeMillis() / 1000)
                    TabUnreadManager().fetchPartyNew()
                },Consumer<Throwable> {
                    view?.findViewById<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
                })
    }

    /**
     * Called by the load-more module. It requests page + 1, appends the result and reports
     * complete, fail or end back to the module.
     */
    private fun loadMoreData() {
        if (hasMore) {
            MaiMaiAgent.activityOfficialList(++page, size)
                    .subscribe(Consumer<HttpResponse<List<ActivityItem>>> { response ->
                        updateActivityItem(response.data)
                        hasMore = response.data.size >= size
                        adapter.loadMoreModule.loadMoreComplete()
                        AppState.officialTime.set(System.currentTimeMillis() / 1000)
                        TabUnreadManager().fetchPartyNew()
                    }, Consumer<Throwable> {
                        // Undoes the pre-increment so the next load-more attempt asks for the
                        // failed page again.
                        page--
                        if (adapter.data.isEmpty()) {
                            view?.findViewById<LinearLayout>(R.id.empty)?.visibility = View.VISIBLE
                        }
                        // Puts the load-more footer into its failed state. The empty view is shown
                        // only if there are no rows at all.
                        adapter.loadMoreModule.loadMoreFail()
                    })
        } else {
            adapter.loadMoreModule.loadMoreEnd()
        }
    }

    /**
     * Appends the rows and never replaces them; clearing is left to loadData. When the fragment is
     * not visible it returns at once, so that response's rows are never added.
     */
    private fun updateActivityItem(list: List<ActivityItem>?) {
        if (!isFragmentVisible) {
            return
        }
        adapter.addData(list!!)
        // The empty view follows the adapter's total contents, not only the list passed in.
        if (adapter.data.isEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
        }
    }

    /**
     * Creates the adapter, binds it to the recycler with a linear layout manager, hooks load more
     * to loadMoreData and registers the child views whose taps are handled.
     */
    private fun setRecyclerView() {
        adapter = ActivityItemAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(view!!.findViewById(R.id.live_recommend_recycler_view))
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadMoreData()
            }

        })
        // Only these four ids produce child clicks, so the last else branch below handles live_go.
        adapter.addChildClickViewIds(R.id.live_avatar, R.id.live_go, R.id.live_more, R.id.live_image)
        adapter.setOnItemChildClickListener { baseAdapter, view, position ->
            if (view.id == R.id.live_more) {
                pop?.dismiss()
                val item = baseAdapter.getItemOrNull(position) as ActivityItem?
                if (item != null) {
                    pop = ReportPop(activity, item)
                    pop?.showAtAnchor(view)
                }
            } else if (view.id == R.id.live_avatar) {
                val item = baseAdapter.getItemOrNull(position) as ActivityItem?
                val uid = item?.user?.uid ?: 0
                if (uid == 0L) return@setOnItemChildClickListener
                Navigator.openUserZone(activity, uid)
            }else if (view.id == R.id.live_image) {
                val item = baseAdapter.getItemOrNull(position) as ActivityItem?
                if (!TextUtils.isEmpty(item?.jumpUrl)) {
                    Navigator.openWebViewWithView(activity, "", item?.jumpUrl, null)
                }
            } else {
                val item = baseAdapter.getItemOrNull(position) as ActivityItem?
                if(item?.started == true) {
                    ChatRoomLauncher.enterRoom(activity, item.roomId)
                } else if(item != null && !item.joined) {
                    // On success the joined flag is changed in place and every row is redrawn,
                    // with no refetch.
                    addObserver(MaiMaiAgent.activityReg(item.activityId)
                            .subscribeWith(object : BaseObserver<HttpResponse<String>>() {
                                override fun onSuccess(response: HttpResponse<String>?) {
                                    EventBusHelper.postMessage(EnrollChangedEvent())
                                    item.joined = true
                                    baseAdapter.notifyDataSetChanged()
                                    ToastUtils.showToast(R.string.succeed)
                                }

                                override fun onFailure(e: BaseException?) {
                                    // The generic failure toast appears only when showServerMsg
                                    // returns false.
                                    if (!e!!.showServerMsg()) {
                                        ToastUtils.showToast(R.string.failed)
                                    }
                                }
                            }))
                } else {
                    // The cancel request is sent only after the user taps the confirm button in
                    // this dialog.
                    PTPowerDialog.builder(activity)
                            .content(R.string.cancel_enrollment)
                            .cancel(R.string.cancel)
                            .sure(R.string.ok) {
                                addObserver(MaiMaiAgent.activityCancelReg(item?.activityId ?: 0L)
                                        .subscribeWith(object : BaseObserver<HttpResponse<String>>() {
                                            override fun onFailure(e: BaseException?) {
                                                if (!e!!.showServerMsg()) {
                                                    ToastUtils.showToast(R.string.failed)
                                                }
                                            }

                                            override fun onSuccess(response: HttpResponse<String>?) {
                                                // Mirrors the enroll success path: the flag is
                                                // cleared locally, rows are redrawn, and an
                                                // EnrollChangedEvent is posted.
                                                item?.joined = false
                                                baseAdapter.notifyDataSetChanged()
                                                ToastUtils.showToast(R.string.succeed)
                                                EventBusHelper.postMessage(EnrollChangedEvent())
                                            }

                                        })
                                )
                            }
                            .show()
                }
            }
        }
    }

    class ActivityItemAdapter : PTBaseAdapter<ActivityItem, BaseViewHolder>(R.layout.activity_item_official) {

        /**
         * Binds one ActivityItem into a row: author, text fields, times, image, gender badge,
         * level icons, and a go button whose look follows the started and joined state.
         */
        override fun convert(holder: BaseViewHolder?, item: ActivityItem?) {
            val context = holder?.itemView?.context
            val user = item?.user
            GlideUtils.loadCenterCropImage(context, holder?.getViewOrNull<ImageView>(R.id.live_avatar), user?.avatar, R.drawable.ic_mine_avatar)
            holder?.setText(R.id.live_name, user?.nick)
            holder?.setText(R.id.live_title, item?.topic)
            // startTime and createTime are read as seconds and multiplied by 1000 because Date
            // takes milliseconds; for example 1000 becomes 1,000,000 ms.
            holder?.setText(R.id.live_time, DateTimeUtils.formatShortDateTime(Date(item!!.startTime * 1000)))
            holder?.setText(R.id.live_public_time,BaseApplication.getStringRes(R.string.Published_at) + " "+ DateTimeUtils.formatShortDateTime(Date(item!!.createTime * 1000)))
            holder?.setText(R.id.live_cat, actCat(item))
            holder?.setText(R.id.live_note, item?.description)
            GlideUtils.loadImage(mContext,holder?.getViewOrNull<ImageView>(R.id.live_image), item?.activityImgUrl)
            // The more button is hidden for the current user's own activities and for activityType
            // 2, and shown for all others.
            if (user?.uid == UserSession.getUid() || item?.activityType == 2) {
                holder?.setGone(R.id.live_more,true)
            } else {
                holder?.setGone(R.id.live_more,false)
            }
            val sex = holder?.getViewOrNull<PowerImageView>(com.melnotia.kitolite.R.id.left_sex)

            // Gender 2 shows the boy badge and 1 the girl badge; any other value, or no user,
            // hides the badge.
            if(item != null && user?.gender == 2) {
                sex?.setBgColor(Color.parseColor("#FF36BCFF"))
                sex?.setImageResource(R.drawable.boy)
                sex?.visibility = View.VISIBLE
            } else if(item != null && user?.gender == 1) {
                sex?.setBgColor(Color.parseColor("#FFFF7397"))
                sex?.setImageResource(R.drawable.girl)
                sex?.visibility = View.VISIBLE
            } else {
                sex?.visibility = View.GONE
            }

            val goView = holder?.getViewOrNull<PowerLinearLayout>(R.id.live_go)
            val goTextView = holder?.getViewOrNull<TextView>(R.id.live_go_text)
            val liveGif = holder?.getViewOrNull<AudioRateView>(R.id.live_white_gif)
            val userLevelView = holder?.getViewOrNull<UserLevelView>(R.id.live_userLevelView)
            // Missing level values fall back to 0 and a missing icon to an empty string before
            // they are passed on.
            userLevelView?.setUserIcons(user?.aristocracyLevel ?: 0, user?.aristocracyIcon ?: "", user?.richLevel ?: 0, user?.charmLevel ?: 0)
            // Started rows show the enter style with the animation running. Other rows stop and
            // hide it so that recycled holders don't keep animating, then show Enroll or Enrolled
            // from the joined flag.
            if (item?.started == true) {
                goView?.setBgColor(Color.parseColor("#FFF7C300"))
                goTextView?.setText(BaseApplication.getStringRes(R.string.enter))
                goTextView?.setTextColor(Color.parseColor("#FFFFFFFF"))
                liveGif?.visibility = View.VISIBLE
                liveGif?.start()
            } else {
                liveGif?.visibility = View.GONE
                liveGif?.stop()
                if (item != null && !item.joined) {
                    goView?.setBgColor(Color.parseColor("#FF44D7B6"))
                    goTextView?.setText(BaseApplication.getStringRes(R.string.Enroll))
                    goTextView?.setTextColor(Color.parseColor("#FFFFFFFF"))
                } else {
                    goView?.setBgColor(Color.parseColor("#00C6FCF4"))
                    goTextView?.setText(BaseApplication.getStringRes(R.string.Enrolled))
                    goTextView?.setTextColor(Color.parseColor("#FF44D7B6"))
                }
            }
            // Only a uid equal to 0 hides the go button; a null user compares as not equal to 0L,
            // so its button stays visible.
            if(user?.uid == 0L) {
                goView?.visibility = View.GONE
            } else {
                goView?.visibility = View.VISIBLE
            }
        }
    }
}
