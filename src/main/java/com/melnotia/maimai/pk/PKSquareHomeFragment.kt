/*
 * Shows the PK square screen: four buttons that start a PK, a header with the current ranking, and
 * a two-page pager with tabs that holds the fighting page and the PK list. When the activity is
 * ready, the fragment binds its views, attaches click and refresh listeners, and requests the PK
 * list. It also builds the two child pages and links the tab indicator to the pager. One list
 * response feeds both child pages and the rank header. A chosen PK type goes through an optional
 * duration dialog and then a gift picker.
 */
package com.melnotia.maimai.pk

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.events.NetworkStatusEvent
import com.melnotia.maimai.events.NetworkChangeEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.pk.GameInfo
import com.melnotia.maimai.net.model.pk.GameInfoWrapper
import com.melnotia.maimai.net.model.pk.PkRankConfig
import com.melnotia.maimai.pk.net.PKRequests
import com.melnotia.maimai.pk2.SelectDurationDialog
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.widget.HeadView
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.Callback
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.greenrobot.eventbus.Subscribe
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.pk.PKManager
import com.melnotia.maimai.browser.AppRouter as Router

/**
 * Keeps the views, the child pages and the last parsed PK lists as fields, and the network
 * callbacks and click handlers read them.
 */
class PKSquareHomeFragment : BaseFragment() {

    /**
     * Holds the gift picker that is currently shown, so that opening a new one first removes this
     * one from the activity's fragment manager.
     */
    internal var giftPickDialog: GiftPickDialog? = null

    private var viewPager: PTViewPager? = null
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var rankHeader: View? = null
    private var rank1: ImageView? = null
    private var rank2: ImageView? = null
    private var rank3: ImageView? = null
    private var tablayout: MagicIndicator? = null
    private var headView: HeadView? = null

    /**
     * Both lists are rebuilt on each successful list response; pking keeps only the entries that
     * are not launch PKs.
     */
    internal var pking: MutableList<GameInfo>? = null
    internal var launch: MutableList<GameInfo>? = null

    var pKSquareFragment: PKSquareFragment? = null
    var pKSquareFightingFragment: PKSquareFightingFragment? = null
    private var mainHandler: Handler? = null
    /**
     * Filled once per fragment instance, so a view that is created again reuses the same child
     * fragment objects.
     */
    private val mTabs = ArrayList<Fragment>()
    /**
     * The order matches mTabs: index 0 is the fighting page and index 1 is the PK list.
     */
    private val titles = listOf<String>(
        ResourceUtils.getString(R.string.pk_fighting),
        ResourceUtils.getString(R.string.pk_list)
    )
    /**
     * Index of the page shown first; it stays 0 when no "tab" argument is passed.
     */
    var tab = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_pk_square_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainHandler = Handler()
        val bundle = arguments
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, which also selects the first page.
            this.tab = bundle.getInt("tab")
        }
    }

    /**
     * Fills the rank header from the list response and makes it open the rank's web page when
     * tapped.
     */
    private fun setupUI4Rank(pkRank: PkRankConfig?) {
        // The network callback can arrive after the view is gone, so nothing is touched then.
        if (activity == null || view == null || rankHeader == null) {
            return
        }
        rankHeader?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pkRank?.let {
                    Router.openWeb(activity, it.name, it.url)
                }
            }
        })
        // get(n) on a users list with fewer than three entries throws; the catch keeps the avatars
        // already loaded. For example, with two users, rank1 and rank2 load and rank3 is skipped.
        try {
            val startend = requireView()
                .findViewById<TextView>(R.id.startend)
            startend.setText(pkRank?.timeStr)
            GlideUtils.loadImage(activity, rank1, pkRank?.users?.get(0)?.headPortrait)
            GlideUtils.loadImage(activity, rank2, pkRank?.users?.get(1)?.headPortrait)
            GlideUtils.loadImage(activity, rank3, pkRank?.users?.get(2)?.headPortrait)
        } catch (ignore: Throwable){
            ignore.printStackTrace()
        }
    }

    /**
     * The order matters: initView must fill the view fields before setupView and the tab code use
     * them. loadData runs before the child pages exist, but its callback reaches them through safe
     * calls.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        FirstTimeTracker.trackFirstEvent("Show_PKSquare")
        initView()
        setupView()
        loadData()
        initialTabs()
        setupTabLayout()
        setupViewpager()
        viewPager?.let {
            it.setCurrentItem(this.tab)
        }
    }

    private fun initialTabs() {
        // The guard stops the same pages from being added twice when the view is rebuilt.
        if (mTabs.isNotEmpty()) {
            return
        }
        pKSquareFightingFragment = PKSquareFightingFragment.create()
        pKSquareFragment = PKSquareFragment.create()
        mTabs.add(pKSquareFightingFragment!!)
        mTabs.add(pKSquareFragment!!)
    }

    private fun setupTabLayout() {
        val commonNavigator = CommonNavigator(activity)
        // Adjust mode spreads both titles across the indicator width.
        commonNavigator.setAdjustMode(true)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = SimplePagerTitleView(context)
                titleView.text = titles[index]
                // A title tap moves the pager, and the binding below keeps the indicator in step
                // with swipes.
                titleView.setOnClickListener { viewPager?.currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context)
            }
        })
        tablayout?.setNavigator(commonNavigator)
        ViewPagerHelper.bind(tablayout, viewPager)
    }

    private fun setupViewpager() {
        // The pager uses the child fragment manager, so the pages are nested inside this fragment.
        val scheduleFragmentPagerAdapter = RankFragmentPagerAdapter(childFragmentManager)
        viewPager?.adapter = scheduleFragmentPagerAdapter
    }

    /**
     * Only rankHeader is searched for the three avatar views, so they stay null when the header is
     * missing.
     */
    private fun initView() {
        this.headView = findViewById(R.id.comm_title_ll) as HeadView?
        this.smartRefreshLayout = findViewById(R.id.refreshLayout) as SmartRefreshLayout?
        this.rankHeader = findViewById(R.id.pk_rank_header)
        this.tablayout = findViewById(R.id.tablayout) as MagicIndicator?
        this.viewPager = findViewById(R.id.viewpager) as PTViewPager?
        this.rank1 = rankHeader?.findViewById(R.id.ic_rank_top3_first)
        this.rank2 = rankHeader?.findViewById(R.id.ic_rank_top3_two)
        this.rank3 = rankHeader?.findViewById(R.id.ic_rank_top3_three)
        // When this screen is nested in a parent fragment, it pads the header for the status bar
        // and hides the back action.
        if (parentFragment is Fragment) {
            StatusBarUtils.adjustStatusBar(activity, headView)
            headView?.setCanBack(false)
        }
    }

    /**
     * Requests the PK list; its result is stored in the fields and passed to both child pages and
     * the rank header.
     */
    private fun loadData() {
        addObserver(PKRequests.pklist(1, 100).subscribeWith(
            object : HttpResponseObserver<HttpResponse<GameInfoWrapper>>() {
                // The base finish handling and the end of the refresh animation run only while the
                // view is still alive.
                override fun onFinish() {
                    if (activity != null && view != null && smartRefreshLayout != null) {
                        super.onFinish()
                        smartRefreshLayout?.finishRefresh()
                    }
                }

                override fun onSuccess(listHttpResponse: HttpResponse<GameInfoWrapper>) {
                    Logger.debug("==pklist== listHttpResponse=%s", listHttpResponse)
                    try {
                        // A response without data or a pkList leaves the earlier lists and pages
                        // unchanged.
                        if (activity != null && view != null && smartRefreshLayout != null
                            && listHttpResponse.data != null && listHttpResponse.data.pkList != null
                        ) {
                            // Entries are split and then joined with launch PKs first. For
                            // example, [A pk, B launch, C pk] gives launch = [B, A, C] and pking =
                            // [A, C].
                            launch = ArrayList<GameInfo>()
                            pking = ArrayList<GameInfo>()
                            for (item in listHttpResponse.data.pkList) {
                                if (item.isLaunchPk) launch
                                    ?.add(item) else pking?.add(item)
                            }
                            launch?.addAll(pking as ArrayList<GameInfo>)
                            pKSquareFragment?.updateData(launch)
                            // The fighting page is updated only when combat info is present, so it
                            // keeps its earlier data otherwise.
                            if (listHttpResponse.data.userCombatInfo != null) {
                                pKSquareFightingFragment?.setData(listHttpResponse.data.userCombatInfo)
                            }
                            setupUI4Rank(listHttpResponse.data.pkRankConfig)
                        }
                    } catch (e: Throwable) {

                    }
                }

            }
        ))
    }

    /**
     * Each of the four entry buttons passes its own type number, 1 to 4, to the dialog flow.
     */
    private fun setupView() {
        requireView().findViewById<LinearLayout>(R.id.pk1v1)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (activity == null) {
                    return
                }
                showSelectGiftDialog(1)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.pk1v1room)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (activity == null) {
                    return
                }
                showSelectGiftDialog(2)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.pkroom)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (activity == null) {
                    return
                }
                showSelectGiftDialog(3)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.pkroomonly)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (activity == null) {
                    return
                }
                showSelectGiftDialog(4)
            }
        })

        smartRefreshLayout?.let {
            // A pull to refresh sends the list request again; the observer ends the refresh in
            // onFinish.
            it.setOnRefreshListener {
                loadData()
            }
        }
        headView?.setBackListener(View.OnClickListener {
        })
    }

    private fun showSelectGiftDialog(type: Int) {
        // Types 2 and 4 ask for a duration first when the v2 flag is set; all other cases go
        // straight to the gift picker with a maximum duration of 0.
        if (PKManager.getInstance().isV2 &&
            (type == 2 || type == 4)
        ) {
            // pk v2
            val uid = UserSession.getUid()
            // Non-admins are refused only while AppState.currentRoomId is positive.
            if (!PKManager.getInstance().isAdmin(uid) && AppState.currentRoomId > 0) {
                ToastUtils.showToast(R.string.no_permission)
                return
            }
            // The callback is attached right after the dialog is shown; only a result code of 1
            // goes on to the picker.
            val dialog = SelectDurationDialog()
            dialog.showAllowingStateLoss(childFragmentManager, "SelectDurationDialog")
            dialog.setOnCallback(object : Callback<Int, String> {
                override fun onCallback(code: Int?, dur: String?) {
                    if (code == 1) {
                        showGiftSelect(type, Integer.parseInt(dur))
                    }
                }
            })
        } else {
            // normal pk
            showGiftSelect(type, 0)
        }
    }

    private fun showGiftSelect(type: Int, maxDuration: Int) {
        try {
            val transaction = activity?.supportFragmentManager?.beginTransaction()
            // The earlier picker is removed in its own transaction before the new one is created
            // and shown.
            if (giftPickDialog != null && transaction != null) {
                transaction.remove(giftPickDialog as Fragment)
                transaction.commitAllowingStateLoss()
            }
            // Any error while creating or showing the picker is caught and ignored, so a tap can
            // silently do nothing.
            giftPickDialog = GiftPickDialog.create(type, maxDuration)
            if (giftPickDialog != null) {
                giftPickDialog!!.showAllowingStateLoss(
                    activity?.supportFragmentManager, "GiftPickDialog"
                )
            }
        } catch (e: Throwable) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tells the server that the user has left the square each time the view is destroyed; the
        // result is not observed.
        MaiMaiAgent.pkSquareLeave().subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending messages so that no queued work runs after the fragment is gone.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }

    @Subscribe
    override fun onNetWorkChange(onNetConnected: NetworkChangeEvent) {
        // A connection change event reloads the list.
        loadData()
    }

    @Subscribe
    override fun onNetWorkChange(onNetDisConnect: NetworkStatusEvent) {
    }

    /**
     * Serves the pages from mTabs and the titles from titles, so both lists must stay the same
     * length and order.
     */
    inner class RankFragmentPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return mTabs[position]
        }

        override fun getCount(): Int {
            return mTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

}
