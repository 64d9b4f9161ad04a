/*
 * Provides a song search screen: the user types a keyword, and each search or load-more scroll
 * requests one page of songs and shows the results in a paged list. onCreate builds the views,
 * then the adapter, then the listeners; the load-more listener is attached to the adapter, so it
 * must be set up after the adapter exists. pageIndex is shared by the search triggers, the request
 * and handleData: a new search resets it to the first page, and each non-empty result moves it
 * forward. While the screen is open it is registered with SingManager, and it redraws the list
 * whenever the jukebox changes.
 */
package com.melnotia.maimai.sing.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.adapter.SearchSongAdapter
import com.melnotia.maimai.sing.api.SingNetAgent
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SingSong

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SongSearchActivity :

    BaseActivity(),
    SingManager.SingListener {
    private var searchBtn: View? = null
    private var searchEt: EditText? = null
    private var searchRcv: RecyclerView? = null
    private var searchAdapter: SearchSongAdapter? = null
    private val defaultPageIndex = 1
    /**
     * The next page to request. It only advances after a non-empty result.
     */
    private var pageIndex = 1
    /**
     * A page shorter than this means there is nothing more to load.
     */
    private val pageSize = 20

    companion object {
        /**
         * A null context starts nothing, because startActivity is only called through a safe call.
         */
        fun start(context: Context?) {
            val intent = Intent(context, SongSearchActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.sing_activity_search
    }

    // Leave the search page once the room is no longer of type 20
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
        if (changeRoomTypeNotify.eType != 20) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData must run before initListener, or searchAdapter is still null and the load-more
        // listener is never attached.
        initView()
        initData()
        initListener()
        SingManager.instance.addListener(this)
    }

    /**
     * Also reached through the room-type handler, so the keyboard is hidden however the screen
     * closes.
     */
    override fun finish() {
        KeyboardUtils.hideSoftInput(this)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the addListener in onCreate, so SingManager stops calling back into this
        // finished screen.
        SingManager.instance.removeListener(this)
    }

    private fun initView() {
        searchBtn = findViewById(R.id.btn_sing_search)
        searchEt = findViewById(R.id.et_sing_search)
        searchRcv = findViewById(R.id.rcv_songsearch)
    }

    private fun initListener() {
        searchBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Starts a new query from the first page instead of going on from the previous
                // query's page.
                pageIndex = defaultPageIndex
                searchSong()
            }
        })

        searchEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = defaultPageIndex
                    searchSong()
                    return true
                } else {
                    return false
                }
            }
        })

        // Load-more keeps the current pageIndex, so it asks for the page after the last non-empty
        // one.
        searchAdapter?.apply {
            loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    searchSong()
                }
            })
        }
    }

    private fun initData() {
        searchAdapter = SearchSongAdapter()
        searchAdapter?.apply {
            bindToRecyclerView(searchRcv)
        }
        searchEt?.let {
            KeyboardUtils.showSoftInput(it)
        }
    }

    /**
     * Reads the search text when each request is made, so load-more uses whatever text is in the
     * box at that moment.
     */
    private fun searchSong() {
        KeyboardUtils.hideSoftInput(this)
        searchAdapter?.setSearchContent(searchEt?.text?.toString())
        addObserver(
            SingNetAgent.searchSongs(pageIndex,pageSize,searchEt?.text?.toString())
                .subscribeWith(object : HttpResponseObserver<HttpResponse<List<SingSong>>>() {
                    override fun onSuccess(data: HttpResponse<List<SingSong>>?) {
                        handleData(data?.data)
                    }

                    override fun onFailure(e: BaseException?) {
                        e?.showServerMsg()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Adds the empty-view layout only once, and only after the first request
                        // finishes, so it does not show before any search.
                        if (searchAdapter?.hasEmptyView() != true) {
                            searchAdapter?.apply {
                                setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.sing_layout_empty, null))
                            }
                        }
                    }

                })
        )
    }

    private fun handleData(songList: List<SingSong>?) {
        // Example: a first page of 20 songs moves pageIndex to 2; a later page of 20 moves it to 3
        // and keeps load-more on; a page of 7 moves it to 4 and ends load-more.
        if (pageIndex == defaultPageIndex) {
            // When the first page is empty, load-more is ended and pageIndex stays at 1.
            if (ListUtils.isEmpty(songList)) {
                searchAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            // Replaces the old query's rows instead of appending to them.
            searchAdapter?.setNewInstance(songList?.toMutableList())
            searchAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            searchRcv?.scrollToPosition(0)
        } else {
            if (songList?.isNotEmpty() == true) {
                pageIndex++
                if (songList.size >= pageSize) {
                    searchAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    searchAdapter?.loadMoreModule?.loadMoreEnd()
                }
                searchAdapter?.addData(songList)
            } else {
                // An empty or null later page ends load-more and leaves pageIndex unchanged.
                searchAdapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    /**
     * The jukebox argument is not used; all rows are redrawn so they show the current jukebox
     * state.
     */
    override fun onUpdate(jukebox: Jukebox?) {
        searchAdapter?.apply {
            notifyDataSetChanged()
        }
    }

    override fun onTimeout() {

    }
}
