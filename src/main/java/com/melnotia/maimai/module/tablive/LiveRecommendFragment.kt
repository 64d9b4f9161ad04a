/*
 * Shows a paged list of recommended activities in a pull-to-refresh list, and lets the user
 * enroll, cancel enrollment, enter a started room, open a host's profile or report an entry.
 * onViewCreated builds the refresh listener and the adapter first, and every later load relies on
 * that adapter existing. loadData always restarts from page 1 and replaces the list, while
 * loadMoreData appends the next page. Both loads share page, hasMore and two disposables, and
 * loadData cancels any pending page request. The two event handlers, visibility changes and
 * pull-to-refresh all funnel into loadData.
 */
package com.melnotia.maimai.module.tablive

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Date
import kotlinx.android.synthetic.main.fragment_live_recommend.*
import org.greenrobot.eventbus.Subscribe

class LiveRecommendFragment : BaseFragment() {

    lateinit var adapter: ActivityItemAdapter
    /**
     * Only one report popup is kept, so a new report tap can dismiss the previous one before
     * showing another.
     */
    var pop: ReportPop? = null
    /**
     * One-based page index of the last page requested: loadData resets it to 1 and loadMoreData
     * advances it.
     */
    var page = 1
    val size = 20
    /**
     * Set after each response: true only when that page came back full, i.e. at least size items.
     */
    var hasMore = true
    private var loadDisposable: Disposable? = null
    private var moreDisposable: Disposable? = null

    companion object {
        private const val TAG = "BillingManager"
        /**
         * Joins each require value of the item with "/", then drops the trailing separator:
         * ["A","B"] builds "A/B/" and returns "A/B". A null item, a null list or an empty list
         * gives "".
         */
        fun actCat(item: ActivityItem?): String {
             val builder = StringBuilder()
              if(item?.requireList!=null){
                  for(temp in item?.requireList!!){
                      builder.append(temp.require).append("/")
                      }
              }
            val ret:String = if(builder.isNotEmpty()) builder.toString().substring(0,builder.length-1) else ""
            return ret
        }

        /**
         * Attaches an empty arguments Bundle, so code reading arguments gets a non-null Bundle.
         */
        fun create(): LiveRecommendFragment {
            var fragment = LiveRecommendFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun useImmersionMode(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_recommend
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSmartRefreshLayout()
        setRecyclerView()
    }

    //设置活动下拉刷新
    private fun setSmartRefreshLayout() {
        // The refresh indicator is closed as soon as the request starts, without waiting for the
        // response.
        live_smart_refresh_layout.setOnRefreshListener {
            loadData()
            live_smart_refresh_layout.finishRefresh()
        }
    }

    override fun lazyData() {
        super.lazyData()
        // loadData reads the lateinit adapter and the layout's views, which exist only once
        // onViewCreated has run, so calls before that or after the view is gone are skipped.
        if (view != null) {
            loadData()
        }

    }

    override fun onDestroyView() {
        // Disposing both requests stops their callbacks from touching the adapter and views after
        // the view is destroyed.
        loadDisposable?.dispose()
        moreDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onVisible() {
        super.onVisible()
        if (view != null) {
            loadData()
        }
    }

    @Subscribe
    fun on(liveJoinEvent: LiveJoinEvent) {
        loadData()
    }

    @Subscribe
    fun onPublics(livePublishEvent: LivePublishEvent) {
        loadData()
    }

    private fun loadData() {
        page = 1
        // A page request still in flight is cancelled and its footer closed, so an older page
        // cannot be appended to the fresh first page and the footer does not stay in its loading
        // state.
        if (moreDisposable?.isDisposed == false) {
            moreDisposable?.dispose()
            adapter.loadMoreModule.loadMoreComplete()
        }
        // Only the latest first-page request may deliver, so repeated triggers cannot interleave
        // their results.
        loadDisposable?.dispose()
        loadDisposable = MaiMaiAgent.activityRecommend(page, size)
            .subscribe(Consumer { response ->
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                updateActivityItem(response.data)
                // With size 20, a full page of 20 leaves hasMore true, while 13 items set it false
                // and the next load-more ends the list.
                hasMore = response.data.size >= size
                // Stores the current time in whole seconds, then asks for the party unread state
                // to be fetched.
                AppState.userTime.set(System.currentTimeMillis() / 1000)
                TabUnreadManager().fetchPartyNew()
            }, Consumer {
                // On failure the current rows are kept and only the empty view is shown.
                empty.visibility = View.VISIBLE
            })
    }

    private fun loadMoreData() {
        if (hasMore) {
            // The page is advanced before the request; on failure it is stepped back, so a failed
            // page 2 returns page to 1 and the next scroll asks for page 2 again.
            page++
            moreDisposable = MaiMaiAgent.activityRecommend(page, size)
                .subscribe(Consumer { response ->
                    updateActivityItem(response.data)
                    hasMore = response.data.size >= size
                    adapter.loadMoreModule.loadMoreComplete()
                    AppState.userTime.set(System.currentTimeMillis() / 1000)
                    TabUnreadManager().fetchPartyNew()
                }, Consumer {
                    page--
                    if (adapter.data.isEmpty()) {
                        empty.visibility = View.VISIBLE
                    }
                    adapter.loadMoreModule.loadMoreFail()
                })
        } else {
            // No further pages: the footer switches to its end state and no request is made.
            adapter.loadMoreModule.loadMoreEnd()
        }
    }

    private fun updateActivityItem(list: List<ActivityItem>?) {
        // A response that arrives while the fragment is not visible is dropped. After loadData
        // that leaves the cleared list empty until the next load.
        if (!isFragmentVisible()) return
        // The list must be non-null; a null list throws here.
        adapter.addData(list!!)
        // Empty-view visibility follows the adapter's total contents, not only this response.
        if (adapter.data.isEmpty()) {
            empty.visibility = View.VISIBLE
        } else {
            empty.visibility = View.GONE
        }
    }

    /**
     * Binds one ActivityItem per row of R.layout.activity_item, and its row state changes when the
     * click handler in setRecyclerView flips joined and redraws.
     */
    class ActivityItemAdapter : PTBaseAdapter<ActivityItem, BaseViewHolder>(R.layout.activity_item) {
        override fun convert(holder: BaseViewHolder?, item: ActivityItem?) {
            bindItem(holder, item)
        }

        protected fun bindItem(holder: BaseViewHolder?, item: ActivityItem?) {
            val context = holder?.itemView?.context
            GlideUtils.loadCenterCropImage(
                context,
                holder?.getViewOrNull<ImageView>(R.id.live_avatar),
                item?.user?.avatar,
                R.drawable.ic_mine_avatar
            )
            holder?.setText(R.id.live_name, item?.user?.nick)
            holder?.setText(R.id.live_title, item?.topic)
            // startTime and createTime are taken as seconds and multiplied by 1000 for Date, which
            // expects milliseconds. The !! means a row needs a non-null item with both times set.
            holder?.setText(
                R.id.live_time,
                DateTimeUtils.formatShortDateTime(Date(item?.startTime!! * 1000))
            )
            holder?.setText(
                R.id.live_public_time,
                BaseApplication.getStringRes(R.string.Published_at) + " " + DateTimeUtils.formatShortDateTime(
                    Date(item?.createTime!! * 1000)
                )
            )
            holder?.setText(R.id.live_cat, actCat(item))
            holder?.setText(R.id.live_note, item?.description)

            //本人的活动不显示更多按钮
            if (item?.user?.uid == UserSession.getUid()) {
                holder?.setGone(R.id.live_more, true)
            } else {
                holder?.setGone(R.id.live_more, false)
            }

            val m_left_sex = holder?.getViewOrNull<PowerImageView>(com.melnotia.kitolite.R.id.left_sex)
            // gender 2 shows the boy image, gender 1 the girl image, and any other value hides the
            // badge. Every branch sets visibility, so a recycled row never keeps an old badge.
            if (item?.user?.gender == 2) {
                m_left_sex?.setBgColor(Color.parseColor("#FF36BCFF"))
                m_left_sex?.setImageResource(R.drawable.boy)
                m_left_sex?.visibility = View.VISIBLE
            } else if (item?.user?.gender == 1) {
                m_left_sex?.setBgColor(Color.parseColor("#FFFF7397"))
                m_left_sex?.setImageResource(R.drawable.girl)
                m_left_sex?.visibility = View.VISIBLE
            } else {
                m_left_sex?.visibility = View.GONE
            }

            val live_go = holder?.getViewOrNull<PowerLinearLayout>(R.id.live_go)
            val live_go_text = holder?.getViewOrNull<TextView>(R.id.live_go_text)
            val live_white_gif = holder?.getViewOrNull<AudioRateView>(R.id.live_white_gif)
            val live_userLevelView = holder?.getViewOrNull<UserLevelView>(R.id.live_userLevelView)

            if(live_userLevelView != null){
                // Missing level values fall back to 0; the icon is passed through as it is.
                live_userLevelView?.setUserIcons(item?.user?.aristocracyLevel ?: 0,item?.user?.aristocracyIcon,item?.user?.richLevel ?: 0,item?.user?.charmLevel ?: 0)
            }

            // The action button has three states: started shows enter with the animated view
            // running; not started and not joined shows Enroll; not started and joined shows
            // Enrolled. Stopping the animation in the other two states keeps recycled rows from
            // animating.
            if (item?.started == true) {
                live_go?.setBgColor(Color.parseColor("#FFF7C300"))
                live_go_text?.setText(BaseApplication.getStringRes(R.string.enter))
                live_go_text?.setTextColor(Color.parseColor("#FFFFFFFF"))
                live_white_gif?.setVisibility(View.VISIBLE)
                live_white_gif?.start()
            } else {
                live_white_gif?.setVisibility(View.GONE)
                live_white_gif?.stop()
                if (item?.joined == false) {
                    live_go?.setBgColor(Color.parseColor("#FF44D7B6"))
                    live_go_text?.setText(BaseApplication.getStringRes(R.string.Enroll))
                    live_go_text?.setTextColor(Color.parseColor("#FFFFFFFF"))
                } else {
                    live_go?.setBgColor(Color.parseColor("#00C6FCF4"))
                    live_go_text?.setText(BaseApplication.getStringRes(R.string.Enrolled))
                    live_go_text?.setTextColor(Color.parseColor("#FF44D7B6"))
                }
            }
        }
    }


    private fun setRecyclerView() {
        adapter = ActivityItemAdapter()
        adapter.bindToRecyclerViewWithLinearLayoutManager(live_recommend_recycler_view)
        adapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreData()
        }
        // Only these three view ids reach the child click listener below; taps elsewhere in a row
        // are not handled by it.
        adapter.addChildClickViewIds(R.id.live_avatar, R.id.live_go, R.id.live_more)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.live_more) {//Report
                pop?.dismiss()
                // The position may no longer map to an item, so a missing item shows no popup.
                val item = adapter.getItemOrNull(position) as ActivityItem?
                if (item != null) {
                    pop = ReportPop(activity, item)
                    pop?.showAtAnchor(view)
                }
            } else if (view.id == R.id.live_avatar) {
                val item = adapter.getItemOrNull(position) as ActivityItem?
                val uid = item?.user?.uid ?: 0L
                // A missing user or uid 0 leaves the tap ignored instead of opening a profile.
                if (uid == 0L) return@setOnItemChildClickListener
                Navigator.openUserZone(activity, item!!.user?.uid!!)
            } else {//go
                val item = adapter.getItemOrNull(position) as ActivityItem?
                if (item != null && item.started) { //进入活动
                    ChatRoomLauncher.enterRoom(activity, item.roomId)
                } else if (item != null && !item.joined) { //报名
                    // The branch order decides the action: a started item always enters the room,
                    // even if it is not joined, and only a not-started, not-joined item enrolls.
                    addObserver(MaiMaiAgent.activityReg(item.activityId)
                        .subscribeWith(object : BaseObserver<HttpResponse<String>>() {
                            override fun onSuccess(t: HttpResponse<String>?) {
                                // The request does not reload the list. The row is updated locally
                                // by setting joined and redrawing, and other listeners are told
                                // through EnrollChangedEvent.
                                EventBusHelper.postMessage(EnrollChangedEvent())
                                item.joined = true
                                adapter.notifyDataSetChanged()
                                ToastUtils.showToast(R.string.succeed)
                            }

                            override fun onFailure(e: BaseException?) {
                                // If the error does not display a server message itself, a generic
                                // failure toast is shown.
                                if (!e?.showServerMsg()!!) {
                                    ToastUtils.showToast(R.string.failed)
                                }
                            }
                        }))
                } else {//取消报名
                    // Cancelling needs confirmation, and the request is sent only from the sure
                    // callback.
                    PTPowerDialog.builder(activity)
                        .content(R.string.cancel_enrollment)
                        .cancel(R.string.cancel)
                        .sure(R.string.ok) {
                            addObserver(MaiMaiAgent.activityCancelReg(
                                item?.activityId ?: 0
                            )
                                .subscribeWith(object :
                                    BaseObserver<HttpResponse<String>>() {
                                    override fun onSuccess(t: HttpResponse<String>?) {
                                        // Mirrors enrollment: joined is cleared locally so the row
                                        // flips back to Enroll on redraw.
                                        item?.joined = false
                                        adapter.notifyDataSetChanged()
                                        ToastUtils.showToast(R.string.succeed)
                                        EventBusHelper.postMessage(EnrollChangedEvent())
                                    }

                                    override fun onFailure(e: BaseException?) {
                                        // Same rule as enrollment: the generic toast appears only
                                        // when no server message was shown.
                                        if (!e?.showServerMsg()!!) {
                                            ToastUtils.showToast(R.string.failed)
                                        }
                                    }

                                }))
                        }
                        .show()
                }
            }
        }
    }

}
