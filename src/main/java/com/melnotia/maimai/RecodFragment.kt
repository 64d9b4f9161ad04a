/*
 * Shows a bottom dialog with two swipeable tabs, each hosting a record fragment built from a Tab
 * descriptor. onViewCreated first fills mTabs, then attaches a MagicIndicator navigator to the tab
 * strip and binds it to the PTViewPager, then installs the pager adapter. The navigator adapter
 * and the pager adapter both read the same mTabs list, so the tab strip and the pages agree on
 * count, order and titles. The back button dismisses the dialog.
 */
package com.melnotia.maimai

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.ui.widget.PTViewPager
import java.util.ArrayList
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class RecodFragment  : BottomDialog() {
    companion object {

        @JvmStatic
        fun newInstance(): RecodFragment =
            RecodFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }

    /**
     * Holds one entry per tab; the list position is both the title index in the navigator and the
     * page index in the pager.
     */
    private val mTabs = ArrayList<Tab>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gdrecod
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mTabs must be filled before the navigator and pager adapter are attached, because both
        // report their count and titles from it.
        initialTabs()
        setupTabLayout()
        setupViewpager()
        view.findViewById<ImageView>(R.id.back_btn)?.setOnClickListener {
            // Allowing state loss lets the dismissal go ahead even if the dialog's state has
            // already been saved.
            dismissAllowingStateLoss()
        }
    }
    private fun initialTabs(){
        val drawRecordArgs = Bundle()
        // The "type" value travels in the bundle that Tab.createFragment hands to the new fragment
        // as its arguments.
        drawRecordArgs.putInt("type",0)
        mTabs.add(Tab("DrawRecordFragment", ResourceUtils.getString(R.string.Draw_record),
            DrawRecordFragment::class.java, drawRecordArgs))

        val scoreRecordArgs = Bundle()
        scoreRecordArgs.putInt("type",1)
        mTabs.add(Tab("ScoreRecordFragment", ResourceUtils.getString(R.string.Divide_reward_record),
            ScoreRecordFragment::class.java, scoreRecordArgs))


    }

    private fun setupTabLayout() {
        //设置导航
        val commonNavigator = CommonNavigator(mActivity)
        // Adjust mode spreads the titles across the full width of the strip instead of letting
        // them scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTabs.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // This title view blends its text from normalColor to selectedColor as the pager
                // scrolls toward its page.
                val simplePagerTitleView: SimplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#F3BEE7")
                simplePagerTitleView.selectedColor = Color.parseColor("#FFFFFF")
                simplePagerTitleView.text = mTabs[index].pageTitle
                simplePagerTitleView.setTextSize(14f)
                // Tapping a title jumps the pager to that index; the bind below then moves the
                // indicator line to match.
                simplePagerTitleView.setOnClickListener {
                    requireView().findViewById<PTViewPager>(R.id.viewpager)
                        .currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 19dp lineWidth rather than matching
                // each title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = ResourceUtils.dp2px(19f).toFloat()
                indicator.lineHeight = ResourceUtils.dp2px(3f).toFloat()
                indicator.setColors(Color.parseColor("#FFADAD"))
                return indicator
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.tab_layout).navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator so it follows swipes.
        ViewPagerHelper.bind(
            requireView().findViewById(R.id.tab_layout),
            requireView().findViewById(R.id.viewpager)
        )
    }

    private fun setupViewpager() {

        // childFragmentManager makes the page fragments children of this dialog rather than of the
        // activity.
        val rankAdapter =
            RankFragmentPagerAdapter(
                activity, childFragmentManager, mTabs

            )
        val viewPager = requireView().findViewById<PTViewPager>(R.id.viewpager)
        viewPager.adapter = rankAdapter
    }

    /**
     * Describes one tab: its title plus the fragment class and argument bundle used to build its
     * page.
     */
    internal class Tab {
        val tag: String
        val pageTitle: String
        val clss: Class<*>
        val args: Bundle

        constructor(tag: String, pageTitle: String, clss: Class<*>, args: Bundle) {
            this.tag = tag
            this.pageTitle = pageTitle
            this.clss = clss
            this.args = args
        }

        /**
         * Fragment.instantiate creates the class by name through its no-argument constructor and
         * sets args as its arguments; every call passes the same Bundle instance.
         */
        fun createFragment(context: Context): Fragment {
            return Fragment.instantiate(context, clss.name, args)
        }

    }


    internal class RankFragmentPagerAdapter(fm: FragmentManager, tabs: ArrayList<Tab>) :
        FragmentPagerAdapter(fm) {
        private var mTabs: ArrayList<Tab> = ArrayList()

        private var context: Context? = null

        init {
            this.mTabs = tabs
        }

        /**
         * The context stored here is the one getItem relies on, and fm must be non-null.
         */
        constructor(context: Context?, fm: FragmentManager?, tabs: ArrayList<Tab>) : this(fm!!, tabs) {
            this.context = context
        }

        /**
         * FragmentPagerAdapter calls this only when the manager holds no fragment for position i
         * yet, so each page is normally built once.
         */
        override fun getItem(i: Int): Fragment {
            return mTabs[i].createFragment(context!!)

        }

        override fun getCount(): Int {
            return mTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTabs[position].pageTitle
        }


    }


}
