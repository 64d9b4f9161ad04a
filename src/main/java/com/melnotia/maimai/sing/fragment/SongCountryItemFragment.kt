/*
 * Shows a paged list of songs for one country, which is passed in through the fragment arguments.
 * When the view is created, it reads the country, binds a SearchSongAdapter to the RecyclerView,
 * requests the first page and registers with SingManager. Load-more requests then fetch the later
 * pages. pageIndex is shared by the request and handleData, which advances it only when a page
 * returns songs. SingManager updates redraw the list, and the listener is removed in
 * onDestroyView.
 */
package com.melnotia.maimai.sing.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.adapter.SearchSongAdapter
import com.melnotia.maimai.sing.api.SingNetAgent
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SingCountry
import com.melnotia.maimai.sing.bean.SingCountryData
import com.melnotia.maimai.sing.bean.SingSong

class SongCountryItemFragment : BaseFragment(), SingManager.SingListener {

    private var songCountry: SingCountry? = null

    private val defaultPageIndex: Int = 1//默认首页
    /**
     * Page number sent with the next request; it starts at 1 and rises by one for each non-empty
     * page.
     */
    private var pageIndex: Int = 1
    private val pageSize: Int = 20

    private var recyclerView: RecyclerView? = null

    private var songAdapter: SearchSongAdapter? = null

    override fun getLayoutId(): Int = R.layout.sing_fragment_country

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, songCountry stays null and the request is sent with a null country
        // code.
        if (arguments?.containsKey(KEY_SING_COUNTRY) == true) {
            songCountry = arguments?.getSerializable(KEY_SING_COUNTRY) as SingCountry
        }

        // initView must run first so the adapter binds to the found RecyclerView, and initListener
        // needs the adapter that initData creates.
        initView()
        initData()

        initListener()

        SingManager.instance.addListener(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        SingManager.instance.removeListener(this)
    }

    private fun initView() {
        recyclerView = findViewById(R.id.rcv_sing_country) as RecyclerView?
    }

    private fun initData() {
        songAdapter = SearchSongAdapter()
        songAdapter?.bindToRecyclerView(recyclerView)
        pageIndex = defaultPageIndex
        getCountrySongList()
    }

    private fun initListener() {
        songAdapter?.loadMoreModule?.setOnLoadMoreListener { getCountrySongList() }
    }

    private fun getCountrySongList() {
        addObserver(SingNetAgent.getCountrySongs(pageIndex, pageSize, songCountry?.countryCode).subscribeWith(object : HttpResponseObserver<HttpResponse<SingCountryData>>() {
            override fun onFinish() {
                super.onFinish()
                // The empty view is added only after a request has finished, so it is not shown
                // before the first data arrives.
                if (songAdapter?.hasEmptyView() != true) {
                    songAdapter?.setEmptyView(LayoutInflater.from(context).inflate(R.layout.sing_layout_empty, null))
                }
            }

            override fun onSuccess(response: HttpResponse<SingCountryData>?) {
                val songList = response?.data?.songList
                handleData(songList)
            }

            override fun onFailure(exception: BaseException?) {
                exception?.showServerMsg()
            }
        }))
    }

    private fun handleData(list: List<SingSong>?) {
        // On the first page, an empty result ends loading; otherwise pageIndex moves to 2. The
        // list replaces the adapter content, and load-more is turned off if the items do not fill
        // a page.
        if (pageIndex == defaultPageIndex) {
            if (ListUtils.isEmpty(list)) {
                songAdapter?.loadMoreModule?.loadMoreEnd()
            } else {
                pageIndex++
            }
            songAdapter?.setNewInstance(list?.toMutableList())
            songAdapter?.loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            recyclerView?.scrollToPosition(0)
        } else {
            if (!list.isNullOrEmpty()) {
                pageIndex++
                if (list.size >= pageSize) {
                    songAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    songAdapter?.loadMoreModule?.loadMoreEnd()
                }
                songAdapter?.addData(list)
            } else {
                songAdapter?.loadMoreModule?.loadMoreEnd()
            }
        }

    }

    override fun onUpdate(jukebox: Jukebox?) {
        // Any jukebox change refreshes every row rather than single items.
        songAdapter?.notifyDataSetChanged()
    }

    override fun onTimeout() {
    }

    companion object {
        private const val KEY_SING_COUNTRY = "KEY_SING_COUNTRY"

        fun newInstance(songCountry: SingCountry?) =
                SongCountryItemFragment().apply {
                    // A null country leaves arguments unset, which the check in onViewCreated
                    // handles.
                    songCountry?.let {
                        val bundle = Bundle()
                        bundle.putSerializable(KEY_SING_COUNTRY, it)
                        arguments = bundle
                    }
                }
    }
}
