/*
 * Hosts three child pages in a swipe-disabled pager under a tab header, where tapping a title
 * switches pages. On view creation the adapter is built first, then the header, which reads the
 * adapter's count and titles, and then page 1 is selected. Each page change posts a PairIntEvent
 * whose second value depends on whether the page title equals the official string. When the bottom
 * navigation selects this tab, an analytics event is logged and the call is passed to the current
 * child page if it listens for it too.
 */
package com.melnotia.maimai.module.tablive

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dallevex.keke.R
import com.melnotia.maimai.analytics.AnalyticsTracker
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.events.PairIntEvent
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView
import com.melnotia.maimai.module.main.tab.widget.HomeScaleTitleView
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.utils.RoleFlags
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Implements the bottom-bar listener so that the host can call onTabSelected each time this tab is
 * chosen.
 */
class TabLiveFragment : BaseFragment(), BottomNavBarView.TabSelectedListener {


    /**
     * Assigned only in setupViewPager, so bindIndicator and onTabSelected throw
     * UninitializedPropertyAccessException if they run before onViewCreated has built it.
     */
    lateinit var fragmentAdapter: BaseFragmentAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        RoleFlags.setRoleFlag("personal", "party", true)
        // The (1, 0) value is the same one onPageSelected posts for any page whose title is not
        // the official one.
        EventBusHelper.postMessage(PairIntEvent(1, 0))
        FirstTimeTracker.trackFirstEvent("Show_Party")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same live_header id is later read as a MagicIndicator, so the header gets status bar
        // padding before the navigator is attached.
        val huiTabLayout: View = findViewById(com.melnotia.kitolite.R.id.live_header)
        StatusBarUtils.setStatusBarPadding(activity, huiTabLayout)
        setupViewPager()
        // Must follow setupViewPager, because the navigator adapter reads fragmentAdapter for its
        // count and titles.
        bindIndicator()

        // Opens on index 1, the 1v1 page, rather than the official page at index 0.
        view.findViewById<PTViewPager>(R.id.live_viewpager).setCurrentItem(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_live
    }

    override fun useImmersionMode(): Boolean {
        return false
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViewPager() {
        val official = BaseApplication.getStringRes(R.string.official)
        val host1v1 = BaseApplication.getStringRes(R.string.host_1v1)
        val party = BaseApplication.getStringRes(R.string.tab_name_Live)
        // Title order must match the fragment order below, since the adapter pairs them by index.
        val titles = listOf( official, host1v1,party)
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(LiveOfficialFragment.create())
        fragmentList.add(Chat1v1Fragment.create())
        fragmentList.add(LiveRecommendFragment.create())
        fragmentAdapter = BaseFragmentAdapter(childFragmentManager, fragmentList as List<Fragment>, titles)
        requireView().findViewById<PTViewPager>(R.id.live_viewpager).adapter = fragmentAdapter
        // With only two other pages, a limit of 3 keeps every page alive, so switching tabs never
        // recreates a child.
        requireView().findViewById<PTViewPager>(R.id.live_viewpager).offscreenPageLimit = 3
        // Swiping is off, so page changes come only from title taps or from code.
        requireView().findViewById<PTViewPager>(R.id.live_viewpager).setCanScroll(false)
    }

    private fun bindIndicator() {
        val indicator = CommonNavigator(context)
        indicator.isAdjustMode = true
        indicator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return fragmentAdapter.count
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = HomeScaleTitleView(context, 20, 17)
                titleView.setNormalColor(Color.parseColor("#C8FCF4"))
                titleView.setPadding(0, 0, 0, 0)
                titleView.setSelectedColor(ResourceUtils.getColor(R.color.white))
                titleView.textSize = 17f
                // The title is copied into a builder so that an image span can be appended without
                // changing the adapter's title.
                val builder = SpannableStringBuilder(fragmentAdapter.getPageTitle(index))
                // The official tab gets an icon appended after its title
                if (TextUtils.equals(fragmentAdapter.getPageTitle(index), BaseApplication.getStringRes(R.string.official))) {
                    val drawable = mContext.resources.getDrawable(R.drawable.ic_home_live_official)
                    drawable.setBounds(0, 0, ResourceUtils.dpToPx(mContext, 21f), ResourceUtils.dpToPx(mContext, 18f))
                    val span = ImageSpan(drawable)
                    // The space is a placeholder that the icon replaces; for a one-character title
                    // the length becomes 2 and the span covers [1, 2).
                    builder.append(" ")
                    builder.setSpan(span, builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                titleView.text = builder
                // Each title view captures its own index, so a tap jumps straight to that page.
                titleView.setOnClickListener { requireView().findViewById<PTViewPager>(R.id.live_viewpager).currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // A line height of 0 dp gives the indicator no visible height, even though width,
                // colour and radius are set.
                indicator.lineHeight = ResourceUtils.dpToPx(getContext(), 0f).toFloat()
                indicator.lineWidth = ResourceUtils.dpToPx(getContext(), 21f).toFloat()
                indicator.setColors(ResourceUtils.getColor(R.color.white))
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = ResourceUtils.dpToPx(getContext(), 2f).toFloat()
                return indicator
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.live_header).navigator = indicator
        // Binding passes the pager's scroll and selection to the header, so the highlighted title
        // follows the current page.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.live_header), requireView().findViewById<PTViewPager>(R.id.live_viewpager))
        requireView().findViewById<PTViewPager>(R.id.live_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The official page is matched by title text, not by position, so the check only
                // works while that title is unique and equal to the string resource.
                if (TextUtils.equals(fragmentAdapter.getPageTitle(position), BaseApplication.getStringRes(R.string.official))){
                    EventBusHelper.postMessage(PairIntEvent(1, -1))
                } else {
                    EventBusHelper.postMessage(PairIntEvent(1, 0))
                }
            }

        })
    }


    override fun onTabSelected() {
        // Logged on every selection, unlike the one-time event tracked in onActivityCreated.
        AnalyticsTracker.getInstance().logEvent2("Show_Party")
        // Forward the selection to the currently shown child page
        val fragment = fragmentAdapter.currentFragment
        if (fragment is BottomNavBarView.TabSelectedListener){
            fragment.onTabSelected()
        }
    }


}
