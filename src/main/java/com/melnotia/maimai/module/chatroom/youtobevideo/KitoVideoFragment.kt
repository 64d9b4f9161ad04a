/*
 * Shows a bottom dialog that loads the current room's video sources into tabbed pages and offers a
 * keyword search with paged results. loadData fetches the sources first; its success handler
 * builds the pager, and the pager then builds the tab indicator. A search uses the fields key,
 * pageToken and isloading: doSearch starts the query, setupRecyclerView shows the first page, and
 * loadMore appends later pages until no token comes back. Tapping any result posts a VideoQueue
 * through EventBusHelper. The posted queue holds the tapped item and the whole result list.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.BottomDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.video.YoutubeData
import com.melnotia.maimai.net.model.video.YoutubeSearchData
import com.melnotia.maimai.net.model.video.YoutubeVideo
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.DateTimeUtils
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_video_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Built through newInstance and shown as a bottom dialog; the fields below are shared between the
 * source tabs and the search list.
 */
class KitoVideoFragment : BottomDialog() {
    /**
     * Holds one source name per tab, in the same order as fragments, so the adapter can pair each
     * page with its title.
     */
    private var titles: Array<String>? = null
    /**
     * The last submitted search text; loadMore reuses it, so later pages follow the submitted
     * query even if the edit text has changed since.
     */
    var key: String? = null
    /**
     * Only doSearch checks this flag; loadMore does not check it.
     */
    var isloading: Boolean = false
    /**
     * The next-page token from the latest search response; when it is null or empty, no more pages
     * are requested.
     */
    var pageToken: String? = null
    private var fragments: ArrayList<androidx.fragment.app.Fragment> = ArrayList()
    private var adapter: BaseFragmentAdapter? = null
    /**
     * Set when loadData succeeds, and read by setupViewPager just after.
     */
    private var youtubeData: YoutubeData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    /**
     * The dialog has a fixed 472dp height.
     */
    override fun getHeight(): Int {
        return ResourceUtils.dp(472f)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(STYLE_NO_FRAME, R.style.DialogBottomShow)
        val dialog = super.onCreateDialog(savedInstanceState)
        // Keeps the dialog from resizing or panning when the keyboard opens for the search field.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        return dialog
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request runs in the background, so the listeners below are wired before any data
        // arrives.
        loadData()
        setupAgreeView()
        setupListener()
    }

    private fun setupAgreeView() {
        // Sets the checkbox icon from the stored agreement flag each time the view is created.
        if (AppState.youtobeAgree.get()) {
            agree_icon.setImageResource(R.drawable.cb_unselected)
        } else {
            agree_icon.setImageResource(R.drawable.cb_unselect)
        }

        // Clearing the agreement happens at once; setting it first needs the user to confirm in a
        // dialog, and cancelling leaves the flag as it was.
        ll_agree.setOnClickListener {
            val current = AppState.youtobeAgree.get()
            if (current) {
                AppState.youtobeAgree.set(!current)
                // the icon follows the value from before the toggle
                if (current) {
                    agree_icon.setImageResource(R.drawable.cb_unselect)
                } else {
                    agree_icon.setImageResource(R.drawable.cb_unselected)
                }
            } else {
                PTPowerDialog.builder(activity)
                    .title(ResourceUtils.getString(R.string.youtobe_agree_tip))
                    .cancel(ResourceUtils.getString(R.string.cancel))
                    .sure(ResourceUtils.getString(R.string.ok), View.OnClickListener {
                        // Reads the flag again when OK is tapped, instead of reusing current, so
                        // the toggle applies to the value at that moment.
                        val result = AppState.youtobeAgree.get()
                        AppState.youtobeAgree.set(!result)
                        if (result) {
                            agree_icon.setImageResource(R.drawable.cb_unselect)
                        } else {
                            agree_icon.setImageResource(R.drawable.cb_unselected)
                        }
                    })
                    .show()
            }
        }

        agree1.setOnClickListener(View.OnClickListener {
            Navigator.openWebViewWithView(activity, "", "https://www.youtube.com/t/terms", null)
        })
    }

    private fun showList() {
        progress_content.visibility = View.GONE
        list_content.visibility = View.VISIBLE
        recycler_search_view.visibility = View.GONE
    }

    /**
     * Unlike showList, this also shows go_search, the button that leads back to the tabs.
     */
    private fun showSearchList() {
        go_search.visibility = View.VISIBLE
        progress_content.visibility = View.GONE
        list_content.visibility = View.GONE
        recycler_search_view.visibility = View.VISIBLE
    }

    private fun placeholder() {
    }

    private fun showLoading() {
        // Only shows the spinner; the later call to showList or showSearchList hides it again.
        progress_content.visibility = View.VISIBLE
    }

    private fun loadData() {
        showLoading()
        val observable =
            MaiMaiAgent.getVideos(AppState.currentRoomId, 0)
        addObserver(observable.subscribeWith(object : HttpResponseObserver<HttpResponse<YoutubeData>>() {
            override fun onSuccess(response: HttpResponse<YoutubeData>?) {
                // With a null response, the pager is not built, but onFinish still switches to the
                // list view.
                if (response != null) {
                    youtubeData = response.data
                    setupViewPager()
                }
            }

            override fun onFinish() {
                super.onFinish()
                showList()
            }
        }))
    }

    private fun setupViewPager() {
        friend_viewpager.apply {
            // Keeps up to two pages on each side of the current tab alive.
            offscreenPageLimit = 2
        }
        // If sourceList is null, none of this runs: titles, fragments and adapter keep their old
        // values, and no indicator is set up.
        youtubeData?.sourceList?.let {
            titles = ArrayList<String>().apply {
                it.forEach { source ->
                    this.add(source.name)
                }
            }.toTypedArray()
            // Clearing the list first means that building the pager again does not add duplicate
            // pages.
            fragments.clear()
            it.forEach { source ->
                fragments.add(VideoListFragment.newInstance(source.source).apply {
                    // Only the page whose source equals youtubeData.source gets the preloaded
                    // videos. For example, with sources a and b and a source of b, page b gets the
                    // videos and page a gets null.
                    data = ((if (source.source == youtubeData?.source) youtubeData?.videos else null))
                })
            }
            adapter = BaseFragmentAdapter(
                childFragmentManager,
                fragments,
                titles
            )
            friend_viewpager.adapter = adapter
            setupIndicator()
        }

    }

    private fun setupIndicator() {
        val cn = CommonNavigator(activity)
        // Adjust mode spreads the tab titles evenly across the indicator's width.
        cn.isAdjustMode = true
        cn.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                // The adapter is assigned in setupViewPager just before this navigator is created.
                return adapter!!.count
            }

            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                val simplePagerTitleView: SimplePagerTitleView =
                    ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor =
                    ResourceUtils.getColor(R.color.tab_unselect_color)
                simplePagerTitleView.selectedColor =
                    ResourceUtils.getColor(R.color.tab_select_color)
                simplePagerTitleView.text = adapter!!.getPageTitle(position)
                simplePagerTitleView.textSize = 16f
                // Tapping a title switches the pager to that page.
                simplePagerTitleView.setOnClickListener { v ->
                    friend_viewpager.currentItem = position
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 18dp width rather than at the width of
                // the title.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.lineWidth = ResourceUtils.dp(this@KitoVideoFragment.context, 18f).toFloat()
                linePagerIndicator.lineHeight = SizeUtils.dp2px(4f).toFloat()
                linePagerIndicator.roundRadius = ResourceUtils.dp(this@KitoVideoFragment.context, 2f).toFloat()
                linePagerIndicator.setColors(ResourceUtils.getColor(R.color.color_04dec8))
                return linePagerIndicator
            }
        }
        mic_friendship.navigator = cn
        // Keeps the indicator in step with swipes on the pager.
        ViewPagerHelper.bind(mic_friendship, friend_viewpager)
    }

    private
    fun setupListener() {
        search_bar.setOnClickListener(View.OnClickListener {
            // Opens a separate search dialog as a child of this one, instead of using the inline
            // search field.
            KitoVideoSearchFragment.newInstance()
                .showAllowingStateLoss(childFragmentManager, "KitoVideoSearchFragment")
        })

        // Reads the shared VideoListFragment.youtubeSearch value once, at setup; only a value of 1
        // shows the bar.
        if (VideoListFragment.youtubeSearch == 1) {
            search_bar?.visibility = View.VISIBLE

        } else search_bar?.visibility = View.GONE

        // The search button and the keyboard action both take the same path, and empty text starts
        // no search.
        do_search.setOnClickListener(View.OnClickListener {
            key = edit.text.toString()
            if (!TextUtils.isEmpty(key)) doSearch()
        })
        edit.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            key = edit.text.toString()
            if (!TextUtils.isEmpty(key)) doSearch()
            // Returning true consumes every editor action, even when the text is empty.
            true
        })

        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The clear button is visible only while the field has text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    cancel.visibility = View.VISIBLE
                } else cancel.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        cancel.setOnClickListener(View.OnClickListener {
            // Clearing the text fires onTextChanged, which hides this button again.
            edit.setText("")
        })

        // Leaves search mode: hides this button, clears the field and shows the tabs again, while
        // the search results stay in their adapter.
        go_search.setOnClickListener(View.OnClickListener {
            go_search.visibility = View.GONE
            edit.setText("")
            showList()
        })
    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun doSearch() {
        // Drops repeated taps while a search is pending; onFinish resets the flag.
        if (isloading) return
        isloading = true
        showLoading()

        // Starts a new query with no page token, so each search replaces the earlier results
        // instead of adding to them.
        addObserver(MaiMaiAgent.searchVideos(key, "").subscribeWith(object :
            HttpResponseObserver<HttpResponse<YoutubeSearchData>>() {
            override fun onSuccess(response: HttpResponse<YoutubeSearchData>?) {
                if (response != null) {
                    // Saves the token so that loadMore can ask for the next page.
                    pageToken = response.data.nextPageToken
                    setupRecyclerView(response.data.videos)
                }
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
            }

            override fun onFinish() {
                super.onFinish()
                isloading = false
                // Switches to the search list once the request ends, whether the request succeeded
                // or failed.
                showSearchList()
            }
        }))
    }

    private fun loadMore() {
        // With no token left, tells the list that loading has ended and sends no request.
        if (TextUtils.isEmpty(pageToken)) {
            myAdapter?.loadMoreModule?.loadMoreEnd()
            return
        }
        addObserver(MaiMaiAgent.searchVideos(key, pageToken)
            .subscribeWith(object : HttpResponseObserver<HttpResponse<YoutubeSearchData>>() {
                override fun onSuccess(response: HttpResponse<YoutubeSearchData>?) {
                    if (response != null) {
                        pageToken = response.data.nextPageToken
                        myAdapter?.addData(response.data.videos)
                        // The token in this page decides whether the list may ask for another
                        // page.
                        if (TextUtils.isEmpty(pageToken)) {
                            myAdapter?.loadMoreModule?.loadMoreEnd()
                        } else {
                            myAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                    }
                }

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    // Marks the load as failed, so the list can take a further load-more request.
                    myAdapter?.loadMoreModule?.loadMoreFail()
                }
            }))
    }

    var myAdapter: MyAdapter? = null
    /**
     * Each search builds a new adapter bound to recycler_search_view, seeds it with the first page
     * and turns on load-more, which calls loadMore.
     */
    fun setupRecyclerView(data: List<YoutubeVideo>) {
        myAdapter = MyAdapter().also { adapter ->
            adapter.bindToRecyclerViewWithLinearLayoutManager(recycler_search_view)
            adapter.setNewInstance(data.toMutableList())
            adapter.loadMoreModule?.isEnableLoadMore = true
            adapter.loadMoreModule?.setOnLoadMoreListener {
                loadMore()
            }
        }
    }

    /**
     * An inner class, so that convert can use the fragment's activity when loading images.
     */
    inner class MyAdapter : PTBaseAdapter<YoutubeVideo, BaseViewHolder>(R.layout.fragment_video_item) {
        override fun convert(holder: BaseViewHolder?, item: YoutubeVideo) {
            val post = holder?.getViewOrNull<ImageView>(R.id.post)
            GlideUtils.loadImageWithRadius(
                activity,
                post,
                item.thumbnail,
                ResourceUtils.dp(2f)
            )
            holder?.setText(R.id.title, item.title)
            holder?.setText(R.id.name, item.channelTitle.toString())
            holder?.setText(
                R.id.views,
                item.viewCount.toString() + " " + ResourceUtils.getString(R.string.video_view)
            )
            holder?.setText(
                R.id.duration,
                DateTimeUtils.formatMillisInZone(
                    item.duration.toLong() * 1000,
                    if (item.duration.toLong() >= 3600) "HH:mm:ss" else "mm:ss",
                    DateTimeUtils.UTC_ZONE
                )
            )
            // Tapping the thumbnail or the whole row posts the same VideoQueue: the tapped item
            // plus the adapter's full current list.
            post?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val it = VideoQueue(item, this@MyAdapter.data)
                    EventBusHelper.postMessage(it)
                }
            })
            holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val it = VideoQueue(item, this@MyAdapter.data)
                    EventBusHelper.postMessage(it)
                }
            })
        }

    }

    companion object {
        /**
         * Creates the dialog with an empty arguments bundle.
         */
        @JvmStatic
        fun newInstance() =
            KitoVideoFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
