/*
 * Shows a bottom-sheet dialog that searches videos by keyword and lists the results page by page.
 * Typing switches the go_search button between a search label and a cancel label. A click copies
 * the field into key and calls search, which fetches the first page, stores the next-page token
 * and builds a fresh adapter. The adapter's load-more callback calls loadMore, which reuses key
 * and pageToken to append pages until the token comes back empty. Tapping a thumbnail posts a
 * VideoQueue built from that item and the adapter's current list.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.BottomDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.video.YoutubeSearchData
import com.melnotia.maimai.net.model.video.YoutubeVideo
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.IconTextLayout

class KitoVideoSearchFragment : BottomDialog() {
    /**
     * Token from the latest response; null or empty means there is no further page, and loadMore
     * then ends loading instead of requesting.
     */
    var pageToken:String?=null
    /**
     * Last submitted query, kept so that loadMore asks for later pages of the same search even if
     * the field has since been edited.
     */
    var key:String?=null
    /**
     * Replaced on every successful first-page search, so older results and load-more state are
     * dropped.
     */
    var myAdapter:MyAdapter?=null
override    fun getHeight(): Int {
    return ResourceUtils.dp2px(472f)
}
    override fun bindMessages(): Boolean = true

    override fun canceledOnTouchOutside(): Boolean = true
override    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // The style is set before super.onCreateDialog so that the dialog is built with it.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogBottomShow)
    val dialog = super.onCreateDialog(savedInstanceState)
    // Keeps the window from resizing when the keyboard opens, so the fixed height from getHeight
    // stays.
    dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    return dialog
}

   
    override fun getLayoutId(): Int {
      return R.layout.fragment_video_list_search
    }
    /**
     * Set when a first-page request starts and cleared on success or failure, so repeated clicks
     * while it is true are ignored; loadMore neither checks nor sets it.
     */
    var isloading=false




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchView()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onStart() {
        super.onStart()
    }

    private fun setupSearchView() {
        view?.findViewById<IconTextLayout>(R.id.do_search)?.setOnClickListener {
           key= requireView().findViewById<EditText>(R.id.edit).text.toString()
            if(!TextUtils.isEmpty(key))
            {
                search()
            }
        }
        view?.findViewById<EditText>(R.id.edit)?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Non-empty text shows the search label and the clear control; empty text turns
                // go_search into a cancel button and hides the clear control.
                if(s.length>0)
                {
                    requireView().findViewById<TextView>(R.id.go_search).setText(ResourceUtils.getString(R.string.search))
                    requireView().findViewById<TextView>(R.id.cancel).visibility=View.VISIBLE
                }
                else
                {
                    requireView().findViewById<TextView>(R.id.go_search).setText(ResourceUtils.getString(R.string.cancel))
                     requireView().findViewById<TextView>(R.id.cancel).visibility=View.GONE

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        view?.findViewById<TextView>(R.id.cancel)?.setOnClickListener {
            // Setting empty text fires onTextChanged with length 0, which restores the cancel
            // label.
            requireView().findViewById<EditText>(R.id.edit).setText("")
        }
          view?.findViewById<TextView>(R.id.go_search)?.setOnClickListener {
           key= requireView().findViewById<EditText>(R.id.edit).text.toString()
            // With an empty field this button acts as cancel and closes the dialog instead of
            // searching.
            if(!TextUtils.isEmpty(key))
            {
                search()
            }
            else
            {
                dismissAllowingStateLoss()
            }
        }
    }

    private fun search() {
        if(isloading)
        {
            return
        }
        isloading=true
  // An empty page token requests the first page of results for key.
  addObserver(MaiMaiAgent.searchVideos(key,"")
            .subscribeWith(object : HttpResponseObserver<HttpResponse<YoutubeSearchData>>() {
                override fun onSuccess(data: HttpResponse<YoutubeSearchData>?) {
                  isloading=false
                  // A null response leaves the current list untouched; isloading is already
                  // cleared above, so a new search can start.
                  if(data!=null)
                  {
                    pageToken= data.data.nextPageToken
                     setupRecycerView(data.data.videos)
                  }
                }

                override fun onFailure(e: BaseException?) {
                    isloading=false
                    super.onFailure(e)
                }
            }))
    }

    private fun loadMore() {
    // Once the last page has returned an empty or null token, loadMoreEnd stops further load-more
    // callbacks.
    if(TextUtils.isEmpty(pageToken))
    {
        myAdapter?.loadMoreModule?.loadMoreEnd()
        return
    }
  addObserver(MaiMaiAgent.searchVideos(key,pageToken)
            .subscribeWith(object : HttpResponseObserver<HttpResponse<YoutubeSearchData>>() {
                override fun onSuccess(data: HttpResponse<YoutubeSearchData>?) {
                  if(data!=null)
                  {
                    pageToken= data.data.nextPageToken
                     myAdapter?.addData(data.data.videos)
                  }
                  // Completed even when data is null, so the list can trigger another load-more
                  // attempt.
                  myAdapter?.loadMoreModule?.loadMoreComplete()
                }

                
            }))
    }

     fun setupRecycerView(data:List<YoutubeVideo>) {
        myAdapter= MyAdapter()
        // Each search binds a new adapter to the same RecyclerView.
        myAdapter?.bindToRecyclerViewWithLinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.recycler_view))
        myAdapter?.setNewInstance(data.toMutableList())
        // Load-more is enabled only after the first page is set, so loadMore always has key and a
        // prior pageToken to work from.
        myAdapter?.loadMoreModule?.isEnableLoadMore=true
         myAdapter?.loadMoreModule?.setOnLoadMoreListener{
          loadMore()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
       
    }
    companion object {
        @JvmStatic
        fun newInstance(): KitoVideoSearchFragment {
            val fragment = KitoVideoSearchFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    inner class MyAdapter : PTBaseAdapter<YoutubeVideo, BaseViewHolder>(R.layout.fragment_video_item){
        override fun convert(holder: BaseViewHolder?, item: YoutubeVideo) {
            val post = holder?.getViewOrNull<ImageView>(R.id.post)
            GlideUtils.loadImageWithRadius(activity as Context?, post, item.thumbnail, ResourceUtils.dp2px(2f))
  holder?.setText(R.id.title,item.title)
  holder?.setText(R.id.name,item.channelTitle.toString())
  holder?.setText(R.id.views,item.viewCount.toString()+" "+ResourceUtils.getString(R.string.video_view))
  post?.setOnClickListener {
    // The whole adapter list is passed with the tapped item, so the receiver gets every loaded
    // result, not just the chosen one.
    EventBusHelper.postMessage(VideoQueue(item,data))
  }
        }
    }
}
