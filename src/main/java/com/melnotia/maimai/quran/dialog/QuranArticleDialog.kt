/*
 * A bottom-anchored dialog lists the articles held by QuranManager, lets the user search them
 * through QuranApi, and opens a QuranSectionDialog for a tapped article. onViewCreated registers
 * the dialog with QuranManager, and onDestroyView removes it. onActivityCreated builds the views,
 * fills the adapter and wires the listeners, and it embeds a QuranPlayingFragment in the playing
 * slot. Search results replace the adapter data, and clearing the search field restores the full
 * list. onUpdate and the first real layout both call scrollToPlayIndex, which finds the playing
 * article off the UI thread and scrolls to it on the UI thread.
 */
package com.melnotia.maimai.quran.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.DensityUtils
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.adapter.QuranArticleAdapter
import com.melnotia.maimai.quran.api.QuranApi
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.fragment.QuranPlayingFragment
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.utils.ThreadUtils2

class QuranArticleDialog : BaseDialog(), QuranManager.SingListener {
    private var articleAdapter: QuranArticleAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var searchBtn: View? = null
    private var searchEt: EditText? = null
    override fun getLayoutId(): Int {
        return R.layout.quran_dialog_article
    }

    /**
     * The order matters: initData binds the adapter to the RecyclerView that initView looks up,
     * and initListener attaches click handlers to that adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
        setFragment(QuranPlayingFragment::class.java, R.id.layout_playing, "ArticlePlaying")
    }

    private fun initView() {
        recyclerView = findViewById(R.id.rcv_article_list)
        searchBtn = findViewById(R.id.btn_quran_search)
        searchEt = findViewById(R.id.et_quran_search)
        // The scroll waits until the list has a nonzero measured height, so the visible-range
        // check has real positions. The listener removes itself, so this path runs only once.
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (recyclerView?.measuredHeight ?: 0 > 0) {
                    recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    scrollToPlayIndex()
                }
            }
        })
    }

    private fun initData() {
        articleAdapter = QuranArticleAdapter()
        if (null != articleAdapter) {
            articleAdapter?.bindToRecyclerView(recyclerView)
        }
        if (null != articleAdapter) {
            // The loading spinner is the first empty view. adapterIfEmpty replaces it with the
            // empty layout if the manager's article list is null or empty.
            val root = LayoutInflater.from(context).inflate(R.layout.loading_circle, null)
            articleAdapter?.setEmptyView(root)
        }
        if (null != articleAdapter) {
            // A null QuranInfo passes null here, which leaves the adapter with no rows.
            articleAdapter?.setNewInstance(QuranManager.instance.getQuranInfo()?.articles)
        }
        adapterIfEmpty()
    }

    private fun initListener() {
        if (null != articleAdapter) {
            // The tapped article is looked up by its adapter position, so after a search it comes
            // from the result list.
            articleAdapter?.setOnItemClickListener { adapter, view, position ->
                val article = articleAdapter?.getItem(position)
                QuranSectionDialog.show(fragmentManager, article)
            }
        }
        searchBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val searchKey = searchEt?.text?.toString()
                // A blank key sends no request. Clearing the field is handled by the text watcher
                // instead.
                if (!TextUtils.isEmpty(searchKey)) {
                    searchArticleByKey(searchKey)
                }
            }
        })
        searchEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's search action goes through the button, so both paths share the
                // blank-key check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchBtn?.performClick()
                    return true
                }
                return false
            }
        })
        searchEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // An emptied field restores the full article list from QuranManager without a
                // network call, but it does not swap the empty view back.
                if (s?.length ?: 0 <= 0) {
                    articleAdapter?.setNewInstance(QuranManager.instance.getQuranInfo()?.articles)
                }
            }
        })
    }

    private fun searchArticleByKey(key: String?) {
        if (null != searchEt) {
            KeyboardUtils.hideSoftInput(searchEt!!)
        }
        // A null key is sent as an empty string, and the subscription is handed to addObserver.
        addObserver(QuranApi.searchArticles(key ?: "").subscribeWith(object : HttpResponseObserver<HttpResponse<List<QuranArticle>>?>() {
            override fun onSuccess(response: HttpResponse<List<QuranArticle>>?) {
                super.onSuccess(response)
                if (null != articleAdapter) {
                    // A null response or null data clears the list. Otherwise the results are
                    // copied into a new ArrayList.
                    articleAdapter?.setNewInstance(if (response == null || response.data == null) null else ArrayList(response.data))
                }
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
            }

            // Once the request ends, a search with zero matches leaves empty data, so the empty
            // layout is shown.
            override fun onFinish() {
                super.onFinish()
                adapterIfEmpty()
            }
        }))
    }

    /**
     * A null adapter, null data or an empty list all count as empty. With a null adapter, the safe
     * call does nothing.
     */
    private fun adapterIfEmpty() {
        if (null == articleAdapter || null == articleAdapter!!.data || articleAdapter!!.data.isEmpty()) {
            articleAdapter?.setEmptyView(LayoutInflater.from(context).inflate(R.layout.quran_layout_empty, null))
        }
    }

    override fun onUpdate(quranInfo: QuranInfo?) {
        // The list is refilled only when it is empty, so active search results survive a playback
        // update. The redraw below still runs in both cases.
        if (ListUtils.isEmpty(articleAdapter?.data)) {
            articleAdapter?.setNewInstance(QuranManager.instance.getQuranInfo()?.articles)
        }
        articleAdapter?.notifyDataSetChanged()
        scrollToPlayIndex()
    }

    /**
     * The index is -1 when the adapter or its data is null, or when indexOf does not find the
     * playing article. A -1 index never scrolls.
     */
    private fun scrollToPlayIndex() {
        ThreadUtils2.runOnBackground(object : Runnable {
            override fun run() {
                var i = -1
                if (null != articleAdapter && articleAdapter?.data != null) {
                    val article = QuranManager.instance.findArticleBySection(QuranManager.instance.getQuranInfo()?.playingSection)
                    i = articleAdapter?.data?.indexOf(article) ?: -1
                }
                // The UI step is skipped once the dialog is detached.
                if (isDetached) {
                    return
                }
                val position = i
                ThreadUtils2.runOnUiThread(object : Runnable {
                    override fun run() {
                        val manager:LinearLayoutManager? = recyclerView?.layoutManager as LinearLayoutManager?
                        val first:Int = manager?.findFirstVisibleItemPosition() ?: 0
                        val last:Int = manager?.findLastVisibleItemPosition()?:0
                        // Scroll only when the playing article lies outside the visible range
                        if (position >= 0 && (position < first || position > last)) {
                            recyclerView?.smoothScrollToPosition(position)
                        }
                    }
                })
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is paired with removal in onDestroyView, so onUpdate only touches the views
        // while they exist.
        QuranManager.instance.addListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        QuranManager.instance.removeListener(this)
    }

    override fun setupLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setupLayoutParams(lp)
        // The window sits at the bottom of the screen and uses the DialogBottomShow animation
        // style.
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.DialogBottomShow
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    protected override fun isTransparent(): Boolean {
        return true
    }

    override fun onTimeout() {

    }

    override fun bindMessages(): Boolean {
        return true
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        // The height is the screen height minus 220dp and the status bar. For example, a 2000px
        // screen at density 3 (660px) with an 80px status bar gives 1260px.
        return ScreenUtils.getScreenHeight(context) - DensityUtils.dp2px(220f) - StatusBarUtils.getStatusBarHeight(context)
    }

    companion object {
        private const val TAG = "QuranArticleDialog"
        /**
         * A new dialog is shown only when no visible QuranArticleDialog with this tag exists.
         * Using showAllowingStateLoss means the show is not refused after the host has saved its
         * state.
         */
        fun show(fragmentManager: FragmentManager?) {
            var f: Fragment? = null
            if (null != fragmentManager) {
                f = fragmentManager.findFragmentByTag(TAG)
            }
            if (null != f && f is QuranArticleDialog && f.isVisible) {
                return
            }
            QuranArticleDialog().showAllowingStateLoss(fragmentManager, TAG)
        }
    }
}
