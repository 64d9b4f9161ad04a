/*
 * Shows a bottom-anchored dialog listing the sections of one Quran article, where the user can
 * play, pause or resume a section, switch article through a cyclic picker, and see the list scroll
 * to the section in play. The companion show methods either reuse a visible instance by rewriting
 * its arguments and calling updateArgumentData, or create a new one whose onCreate reads the
 * article and an optional start section from those arguments. onActivityCreated then builds the
 * views, the adapter and the click handlers, and setArticle fills the list and starts a background
 * check that decides whether the pack-download button shows. Between onViewCreated and
 * onDestroyView the dialog is registered with QuranManager, so playback changes arrive through
 * onUpdate, while download events arrive through the @Subscribe method.
 */
package com.melnotia.maimai.quran.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.common.util.CollectionUtils
import com.melnotia.maimai.common.util.DensityUtils
import com.melnotia.maimai.quran.QuranManager
import com.melnotia.maimai.quran.R
import com.melnotia.maimai.quran.adapter.QuranSectionAdapter
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.download.DownloadManager
import com.melnotia.maimai.quran.event.ArticleDownloadEvent
import com.melnotia.maimai.quran.fragment.QuranPlayingFragment
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.wheelpicker.OptionsPicker
import com.melnotia.maimai.utils.ThreadUtils2
import kotlinx.android.synthetic.main.quran_dialog_section.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuranSectionDialog : BaseDialog(), QuranManager.SingListener {

    private var recyclerView: RecyclerView? = null
    private var sectionAdapter: QuranSectionAdapter? = null
    private var articleNameTv: TextView? = null
    private var article: QuranArticle? = null
    /**
     * Section to scroll to once; scrollToPlayIndex consumes it and sets it back to null, after
     * which only the playing section is used.
     */
    private var initSection: Section? = null
    override fun bindMessages(): Boolean {
        return true
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.quran_dialog_section
    }

    override fun onTimeout() {

    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setBundle writes arguments only for a non-null article, so a dialog shown with a null
        // article has no arguments and both fields stay null.
        article = arguments?.getSerializable(KEY_DATA) as QuranArticle?
        initSection = arguments?.getSerializable(KEY_SECTION) as Section?
    }

    /**
     * Runs on an instance that is already showing, after show replaced its arguments; onCreate
     * does not run again, so the arguments are re-read here and the list and scroll position are
     * refreshed.
     */
    private fun updateArgumentData() {
        article = arguments?.getSerializable(KEY_DATA) as QuranArticle?
        initSection = arguments?.getSerializable(KEY_SECTION) as Section?
        setArticle(article)
        scrollToPlayIndex()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
        // Embeds the playback controls fragment into layout_playing under the tag
        // "SectionPlaying".
        setFragment(QuranPlayingFragment::class.java, R.id.layout_playing, "SectionPlaying")
    }

    private fun initView() {
        articleNameTv = findViewById(R.id.tv_article_name)
        recyclerView = findViewById(R.id.rcv_section_list)
        // Scrolling needs a measured list, so this waits for the first layout with a positive
        // height, then removes itself so the scroll happens only once.
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                if(recyclerView?.measuredHeight?:0 > 0){
                    recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    scrollToPlayIndex()
                }
            }
        })
    }

    private fun initData() {
        sectionAdapter = QuranSectionAdapter()
        sectionAdapter?.bindToRecyclerView(recyclerView)
        sectionAdapter?.addChildClickViewIds(R.id.btn_play)
        // Tapping play on the row that is already the playing section toggles it; tapping any
        // other row starts that section with false as the second argument.
        sectionAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val section = sectionAdapter?.getItem(position)
            when (view.id) {
                R.id.btn_play -> {
                    val quranInfo = QuranManager.instance.getQuranInfo()
                    if (quranInfo != null
                            && quranInfo.playingSection != null
                            && quranInfo.playingSection == section) {
                        // With no player section in the manager, the playing row is started again
                        // with true instead of being toggled.
                        if (QuranManager.instance.playerSection == null) {
                            QuranManager.instance.play(section, true)
                        } else {
                            // play status 1 = playing, 2 = paused
                            if (quranInfo.playingSection.playStatus == 1) {
                                QuranManager.instance.pause(section)
                            } else if (quranInfo.playingSection.playStatus == 2) {
                                QuranManager.instance.resume(section)
                            }
                        }
                        // Leaves the handler so only one playback call happens per tap.
                        return@setOnItemChildClickListener
                    } else {
                        QuranManager.instance.play(section, false)
                    }
                }
            }
        }
        // Called after the adapter exists, so the article read in onCreate actually reaches the
        // list.
        setArticle(article)
    }

    private fun initListener() {
        btn_back?.setOnClickListener { dismissAllowingStateLoss() }
        layout_header?.setOnClickListener { showAllArticle() }
    }

    private fun showAllArticle() {
        val articles = QuranManager.instance.getQuranInfo()?.articles
        // The picker lists every article from QuranManager and passes the chosen one to
        // setArticle; options1 indexes the same list given to setOptions.
        val picker = OptionsPicker.Builder(context,
                OptionsPicker.OnOptionsSelectListener { options1, option2, options3, v ->
                    val article = articles?.get(options1)
                    setArticle(article)
                }).setSubmitColor(Color.BLACK).setCancelColor(Color.BLACK).setCyclic(true).build<QuranArticle>()
        picker.setOptions(articles)
        // If the current article is not in the list, indexOf gives -1, takeIf turns it into null
        // and the picker starts at 0.
        picker.setSelectedOption(articles?.indexOf(article)?.takeIf { it >= 0 }?:0)
        picker.show()
    }

    private fun setArticle(article: QuranArticle?) {
        this.article = article
        articleNameTv?.text = article?.articleName
        tv_top_article_name?.text = article?.articleName
        // An article that arrives without sections gets them from QuranManager by articleSeq; this
        // writes into the passed object itself.
        if(CollectionUtils.isEmpty(article?.sections)){
            article?.sections = QuranManager.instance.findArticle(article?.articleSeq)?.sections
        }

        if (CollectionUtils.isEmpty(article?.sections)) {
            // Null or empty sections clear the adapter and show the empty layout instead.
            sectionAdapter?.setNewInstance(null)
            sectionAdapter?.setEmptyView(LayoutInflater.from(context).inflate(R.layout.quran_layout_empty, null))
        } else {
            sectionAdapter?.setNewInstance(article?.sections)
        }
        updatePackDownloadView()
    }

    /**
     * Checks download state off the main thread and applies the result on the UI thread. The loop
     * stops at the first section that is not downloaded: with three sections and the second
     * missing, it stops at the second and the button shows. Null sections leave showPack false,
     * which hides the button.
     */
    private fun updatePackDownloadView() {
        ThreadUtils2.runOnBackground(Runnable {
            var showPack = false
            val sections = article?.sections
            if (sections != null) {
                for (section in sections) {
                    if (!DownloadManager.getInstance().isDownloaded(section)) {
                        showPack = true
                        break
                    }
                }
            }
            ThreadUtils2.runOnUiThread(Runnable {
                btn_pack_download?.let {
                    if (showPack) {
                        btn_pack_download?.setArticle(article)
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
            })
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadUpdate(downloadEvent: ArticleDownloadEvent) {
        // Only state 2 for the article currently shown refreshes the button and rebinds the rows;
        // events for other articles are ignored.
        if (article != null && article == downloadEvent.article
                && downloadEvent.state == 2) {
            updatePackDownloadView()
            sectionAdapter?.notifyDataSetChanged()
        }
    }

    override fun onUpdate(quranInfo: QuranInfo?) {
        // When the playing section is numbered "001", the dialog switches to the article
        // containing it, so the list follows playback into another article; any other section only
        // rebinds the rows to show its new status.
        if (quranInfo?.playingSection != null && TextUtils.equals("001", quranInfo.playingSection?.sectionNum)) {
            setArticle(QuranManager.instance.findArticleBySection(quranInfo.playingSection as Section))
            scrollToPlayIndex()
        } else {
            sectionAdapter?.notifyDataSetChanged()
            scrollToPlayIndex()
        }
    }

    private fun scrollToPlayIndex() {
        ThreadUtils2.runOnBackground(Runnable { //切换到播放句段
            // The target is initSection if one was given, otherwise the playing section, but only
            // while its playStatus is 1.
            var curSection = initSection
            if(curSection == null){
                val playingSection = QuranManager.instance.getQuranInfo()?.playingSection
                if(playingSection == null || playingSection.playStatus != 1){
                    return@Runnable
                }
                curSection = playingSection
            }
            // Cleared before posting, so a later call falls back to the playing section.
            initSection = null
            val targetSection = curSection
            // Skips the UI work once the fragment is detached.
            if(isDetached){
                return@Runnable
            }
            ThreadUtils2.runOnUiThread(Runnable {
                // A section that is not in the data gives -1 and nothing scrolls.
                val index = sectionAdapter?.data?.indexOf(targetSection)?:-1
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager?
                val first = layoutManager?.findFirstVisibleItemPosition()?:0
                val last = layoutManager?.findLastVisibleItemPosition()?:0
                // Scrolls only when the row is off screen: with rows 3 to 9 visible, index 12
                // scrolls and index 5 does not.
                if(index >= 0 && (index < first || index > last)){
                    recyclerView?.smoothScrollToPosition(index)
                }
            })
        })
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        // Leaves room above the dialog: a 2000px screen at density 3 with a 72px status bar gives
        // 2000 - 660 - 72 = 1268px.
        return ScreenUtils.getScreenHeight(context) - DensityUtils.dp2px(220f) - StatusBarUtils.getStatusBarHeight(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeListener in onDestroyView, so QuranManager never calls onUpdate on a
        // dialog whose view is gone.
        QuranManager.instance.addListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        QuranManager.instance.removeListener(this)
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // Pins the window to the bottom and uses the bottom slide style for its animation.
        params?.gravity = Gravity.BOTTOM
        params?.windowAnimations = R.style.DialogBottomShow
    }

    companion object {

        private const val KEY_DATA = "KEY_DATA"
        private const val TAG = "QuranSectionDialog"
        private const val KEY_SECTION = "KEY_SECTION"

        fun show(fragmentManager: FragmentManager?, article: QuranArticle?) {
            show(fragmentManager, article, null)
        }

        fun show(fragmentManager: FragmentManager?, article: QuranArticle?, initSection: Section?) {
            // A visible dialog under the same tag is updated in place rather than stacking a
            // second one.
            val showFragment = fragmentManager?.findFragmentByTag(TAG)
            if (showFragment is QuranSectionDialog && showFragment.isVisible) {
                setBundle(showFragment, article, initSection)
                showFragment.updateArgumentData()
                return
            }
            val fragment = QuranSectionDialog()
            setBundle(fragment, article, initSection)
            fragment.showAllowingStateLoss(fragmentManager, TAG)
        }

        /**
         * With a null article, nothing is written and the fragment keeps any arguments it already
         * had.
         */
        private fun setBundle(fragment: QuranSectionDialog?, article: QuranArticle?, initSection: Section?) {
            if (article != null) {
                val bundle = Bundle()
                bundle.putSerializable(KEY_DATA, article)
                if(initSection != null){
                    bundle.putSerializable(KEY_SECTION, initSection)
                }
                fragment?.arguments = bundle
            }
        }
    }

}
