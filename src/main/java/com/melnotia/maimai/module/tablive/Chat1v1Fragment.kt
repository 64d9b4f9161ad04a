/*
 * Builds a three-page tab screen: a PTViewPager holds three child fragments, and a MagicIndicator
 * strip of title pills sits above it. onViewCreated must create the adapter before the indicator,
 * because the indicator reads its page count and titles from fragmentAdapter. Each title view is
 * kept in a map by page index, so the selection callbacks can restyle the right pill. The header's
 * visibility comes from AppState and is rechecked on setup, on lazyData and on each onVisible once
 * the view exists.
 */
package com.melnotia.maimai.module.tablive

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.analytics.AnalyticsTracker
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * Also listens for bottom-navigation tab selection, which only logs an analytics event here.
 */
class Chat1v1Fragment : BaseFragment(), BottomNavBarView.TabSelectedListener {

    override fun getLayoutId() = R.layout.fragment_tab_live

    /**
     * Assigned in setupViewPager. Reading it earlier, for example from the navigator adapter,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentAdapter: BaseFragmentAdapter


    companion object {
        /**
         * Attaches an empty Bundle, so arguments is never null for this fragment.
         */
        fun create(): Chat1v1Fragment {
            val fragment = Chat1v1Fragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before bindIndicator, which needs fragmentAdapter and the pager's adapter to be
        // set.
        setupViewPager()
        bindIndicator()
        // Uses the same event name that onTabSelected logs through AnalyticsTracker.
        FirstTimeTracker.trackFirstEvent("Show_1v1Chat")
    }

    private fun setupViewPager() {


        // Titles are matched to pages by position, so this order must follow the order of the
        // fragments list below.
        val titles = listOf(BaseApplication.getStringRes(R.string.host_host),BaseApplication.getStringRes(R.string.host_order)
                ,BaseApplication.getStringRes(R.string.host_detail))

        val fragments = ArrayList<Fragment>().apply {

            add(HostListFragment.create())
            add(HostServiceFragment.create())
            add(HostServiceHistoryFragment.create())
        }


        // childFragmentManager keeps the pages owned by this fragment rather than by the activity.
        fragmentAdapter = BaseFragmentAdapter(childFragmentManager,fragments,titles)
        requireView().findViewById<PTViewPager>(R.id.live_viewpager).adapter = fragmentAdapter
        // With three pages and a limit of 3, every page is within range of any current page, so
        // all of them stay alive once created.
        requireView().findViewById<PTViewPager>(R.id.live_viewpager).offscreenPageLimit = 3
        requireView().findViewById<PTViewPager>(R.id.live_viewpager).setCanScroll(false)
        updateHeader()
    }

    // The tab header is only shown to single-chat hosts.
    private fun updateHeader(){
        if (AppState.userInfo?.get()?.singleChatHost!!){
            requireView().findViewById<MagicIndicator>(R.id.live_header).visibility = View.VISIBLE
        }else{
            requireView().findViewById<MagicIndicator>(R.id.live_header).visibility = View.GONE
        }
    }

    private fun bindIndicator() {
        // Holds the title view for each page index, so onSelected and onDeselected, which get only
        // an index, can find the view to restyle. A later getTitleView call for the same index
        // replaces the entry.
        val hashMap: MutableMap<Int, PowerTextView> = mutableMapOf()
        val commonNavigator = CommonNavigator(context).apply {
            // Adjust mode spreads the titles across the navigator's width instead of letting them
            // scroll.
            isAdjustMode = true

            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return fragmentAdapter.count
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val simplePagerTitleView = CommonPagerTitleView(context)
                    val titleText = PowerTextView(context).apply {
                        hashMap[index] = this
                        setTextColor(Color.parseColor("#FFFFFFFF"))
                        this.setPadding(0,0,0,0)
                        this.setTextSize(15f)
                        this.width = ResourceUtils.dp(87f)
                        this.height = ResourceUtils.dp(26f)
                        this.text = fragmentAdapter.getPageTitle(index)
                        this.gravity = Gravity.CENTER
                        setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // Tapping a title moves the pager to that title's page;
                                // ViewPagerHelper then passes the change back to the indicator.
                                requireView().findViewById<PTViewPager>(R.id.live_viewpager).setCurrentItem(index)
                            }
                        })
                    }

                    // Same 87×26 dp size as the text view, centred inside the
                    // CommonPagerTitleView.
                    val titlePagerLayoutParams = FrameLayout.LayoutParams(ResourceUtils.dp(87f), ResourceUtils.dp(26f)).apply {
                        gravity = Gravity.CENTER
                    }
                    simplePagerTitleView.setContentView(titleText, titlePagerLayoutParams)
                    simplePagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener{
                        // The selected pill gets white text, a 2 dp white border, a translucent
                        // white fill and 15 dp rounded corners.
                        override fun onSelected(index: Int, totalCount: Int) {
                            hashMap[index]?.apply {
                                this.setTextColor(Color.parseColor("#FFFFFFFF"))
                                borderColor = Color.parseColor("#FFFFFFFF")
                                bgColor = Color.parseColor("#4dffffff")
                                borderWidth = ResourceUtils.dp(2f)
                                roundRadius = ResourceUtils.dp(15f).toFloat()
                            }
                        }

                        // The deselected pill gets fully transparent border and fill, zero border
                        // width and square corners, so only the tinted text shows.
                        override fun onDeselected(index: Int, totalCount: Int) {
                            hashMap[index]?.apply {
                                this.setTextColor(Color.parseColor("#FFC4FCF4"))
                                borderColor = Color.parseColor("#00000000")
                                bgColor = Color.parseColor("#00000000")
                                borderWidth = 0
                                roundRadius = ResourceUtils.dp(0f).toFloat()
                            }
                        }

                        // Left empty, so the styling switches at once on select or deselect rather
                        // than fading during a swipe.
                        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        }

                        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        }

                    }
                    return simplePagerTitleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        // A zero-height line keeps the indicator from drawing a visible underline;
                        // the pill styling marks the selection instead.
                        lineHeight = ResourceUtils.dp(this@Chat1v1Fragment.context, 0f).toFloat()
                        setColors(Color.parseColor("#FFC4FCF4"))
                        mode = LinePagerIndicator.MODE_EXACTLY
                    }
                }

            }
        }



        requireView().findViewById<MagicIndicator>(R.id.live_header).navigator= commonNavigator
        // Links pager scroll and selection events to the indicator, which drives the onSelected
        // and onDeselected callbacks above.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.live_header), requireView().findViewById<PTViewPager>(R.id.live_viewpager))
    }

    /**
     * Called when the bottom navigation selects this tab.
     */
    override fun onTabSelected() {
        AnalyticsTracker.getInstance().logEvent2("Show_1v1Chat")
    }

    override fun lazyData() {
        super.lazyData()
        // Rechecks the header, since the AppState user info may have changed after the view was
        // set up.
        updateHeader()
    }

    override fun onVisible() {
        super.onVisible()
        // updateHeader calls requireView, which throws before the view exists, so the check waits
        // until the fragment is created.
        if (isFragmentCreated()){
            updateHeader()
        }
    }

    override fun useImmersionMode(): Boolean =
        false
}
