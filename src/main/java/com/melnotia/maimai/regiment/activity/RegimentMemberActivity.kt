/*
 * Shows a regiment member list as two swipeable pages, one for each score ranking, with a tab
 * strip above a ViewPager. onCreate reads the starting tab and host uid from the launching Intent
 * and builds the two fragments with their matching titles. It then sets the adapter, binds the
 * MagicIndicator tab strip to the pager, and only then selects the starting page. Callers launch
 * it through the companion startActivity, which writes the same extra keys that onCreate reads.
 */
package com.melnotia.maimai.regiment.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SizeUtils
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.fragment.RegimentMemberFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 成员列表： 月榜，总榜
 */
class RegimentMemberActivity : BaseActivity() {

    private var magicIndicator: MagicIndicator? = null
    private var viewPager: ViewPager? = null
    private var fragmentAdapter: BaseFragmentAdapter? = null
    /**
     * Used once, in onCreate, as the page index into the fragment list built there.
     */
    private var tab: Int = 0//0 月榜 1 总榜
    /**
     * Passed unchanged to both fragments; it is 0 when the Intent carries no uid.
     */
    private var hostUid: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_regiment_member
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // The Intent getter is nullable from Java, so a missing Intent or extra falls back to 0,
        // which opens the first page.
        this.tab = intent?.getIntExtra(tabExtraKey,0) ?: 0
        this.hostUid = intent?.getLongExtra(uidExtraKey, 0) ?: 0
        magicIndicator = findViewById(R.id.mic_regiment_member)
        viewPager = findViewById(R.id.vp_regiment_member)
        val titles: ArrayList<String> = arrayListOf(
            ResourceUtils.getString(R.string.regiment_month_score),
            ResourceUtils.getString(R.string.regiment_historic_score)
        )
        // The order must match titles: page i is labelled by titles[i]. Index 0 holds the fragment
        // built with 1 and index 1 the one built with 2, so tab 0 opens the first fragment.
        val fragmentList: ArrayList<Fragment> = arrayListOf(
            RegimentMemberFragment.get(1, hostUid),
            RegimentMemberFragment.get(2, hostUid)
        )
        fragmentAdapter = BaseFragmentAdapter(supportFragmentManager, fragmentList, titles)
        viewPager?.adapter = fragmentAdapter
        // This must run after the adapter is set, because the navigator's getCount reads
        // fragmentAdapter and would otherwise report 0 titles.
        indicatorAndViewPager()
        // The page is selected after binding, so the page-change listener that bind registers
        // moves the indicator to the starting tab.
        viewPager?.currentItem = tab
    }


    private fun indicatorAndViewPager() {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the two titles evenly across the strip's width instead of making
        // them scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Taking the count from the adapter keeps the titles and pages equal in number; it
                // is 0 while the adapter is still null.
                return fragmentAdapter?.count ?: 0
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // The title blends between the normal and selected colours as the pager scrolls,
                // driven by the listener set up in bind.
                val simplePagerTitleView: SimplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#C1C1C1")
                simplePagerTitleView.selectedColor = Color.parseColor("#150D09")
                simplePagerTitleView.text = fragmentAdapter?.getPageTitle(index)
                simplePagerTitleView.textSize = 15f
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // A tap only moves the pager; the indicator and title colours then follow
                        // through the bound listener.
                        viewPager?.currentItem = index
                    }
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 30dp lineWidth rather than at the width
                // of the title text.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = ResourceUtils.dpToPx(this@RegimentMemberActivity.context, 30f).toFloat()
                // The 2.5dp round radius below is half of this 5dp height, so the line has fully
                // rounded ends.
                indicator.lineHeight = SizeUtils.dp2px(5f).toFloat()
                indicator.roundRadius = ResourceUtils.dpToPx(this@RegimentMemberActivity.context, 2.5f).toFloat()
                indicator.setColors(Color.parseColor("#BD5FFF"))
                return indicator
            }
        }
        magicIndicator?.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator; without it the strip
        // would not track swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    companion object {
        private const val tabExtraKey = "KEY_TAB"
        private const val uidExtraKey = "KEY_UID"
        /**
         * 启动成员列表页
         */
        fun startActivity(context: Context?, hostUid: Long, tab: Int) {
            val intent = Intent(context, RegimentMemberActivity::class.java)
            // Starting an activity from a non-Activity context such as the Application needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(tabExtraKey, tab)
            intent.putExtra(uidExtraKey, hostUid)
            // With a null context nothing is launched and the call does nothing.
            context?.startActivity(intent)
            if (context is Activity) {
                // The custom enter and exit animation can only be applied when the caller is an
                // Activity.
                context.overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out)
            }
        }
    }
}
