/*
 * Hosts a pager of three recharge-detail lists (all, recharge, silver) under a tab strip of
 * titles. initView wires a navigator adapter that reads typeList each time it is asked, then binds
 * the indicator to the pager. initData afterwards fills typeList, builds one
 * RechargeDetailFragment per tab and notifies the navigator. Until initData runs, the adapter
 * reports zero tabs.
 */
package com.melnotia.maimai.wallet

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.ui.widget.PTViewPager
import com.melnotia.maimai.wallet.bean.DetailTab
import com.melnotia.maimai.wallet.fragment.RechargeDetailFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class RechargeDetailActivity : BaseActivity() {

    private var magicIndicator: MagicIndicator? = null
    private var commonNavigator: CommonNavigator? = null
    private var viewPager: PTViewPager? = null
    private var fragmentAdapter: BaseFragmentAdapter? = null
    /**
     * Shared by the navigator adapter and the fragment list, so title i and page i always describe
     * the same tab.
     */
    private var typeList: MutableList<DetailTab> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet_detail_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        magicIndicator = findViewById(R.id.mi_recharge_detail)
        viewPager = findViewById(R.id.vp_recharge_detail)
        commonNavigator = CommonNavigator(context)
        // getTitleView below reads this flag to choose title padding, so with true the 2dp branch
        // is taken.
        commonNavigator?.setAdjustMode(true)
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Returns 0 while initView runs and 3 once initData has filled the list. The
                // navigator only asks again after notifyDataSetChanged.
                return typeList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val pagerTitleView: SimplePagerTitleView = ColorTransitionPagerTitleView(context)
                // Titles get 2dp side padding when isAdjustMode() returns true, otherwise 10dp.
                if (commonNavigator?.isAdjustMode() == true) {
                    pagerTitleView.setPadding(
                        ResourceUtils.dp2px(2f), 0, ResourceUtils.dp2px(2f), 0
                    )
                } else {
                    pagerTitleView.setPadding(
                        ResourceUtils.dp2px(10f), 0, ResourceUtils.dp2px(10f), 0
                    )
                }
                pagerTitleView.setNormalColor(Color.parseColor("#AAA8B1"))
                pagerTitleView.setSelectedColor(Color.parseColor("#333333"))
                // index stays below getCount(), so it is a valid typeList position.
                pagerTitleView.text = typeList[index].name
                pagerTitleView.textSize = 16f
                pagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // A tap moves the pager. The reverse direction, where a swipe updates the
                        // highlighted title, comes from ViewPagerHelper.bind below.
                        viewPager?.currentItem = index
                    }
                })
                return pagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed lineWidth of 18dp instead of
                // sizing it to the title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = ResourceUtils.dp2px(this@RechargeDetailActivity.context, 18f).toFloat()
                indicator.lineHeight = ResourceUtils.dp2px(4f).toFloat()
                indicator.roundRadius = ResourceUtils.dp2px(this@RechargeDetailActivity.context, 2f).toFloat()
                indicator.setColors(Color.parseColor("#04DEC8"))
                return indicator
            }
        }

        magicIndicator?.navigator = commonNavigator
        // Forwards the pager's scroll and page-change events to the indicator, so swipes move the
        // underline and the title colors.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun initData() {
        val all = DetailTab().apply {
            name = ResourceUtils.getString(R.string.recharge_detail_all)
            // List order sets both page and title order: all is 0, recharge is 1 and silver is 2.
            // Each fragment receives its whole DetailTab, including this type value.
            type = "all"
        }
        typeList.add(all)

        val recharge = DetailTab().apply {
            name = ResourceUtils.getString(R.string.recharge_detail_recharge)
            type = "recharge"
        }
        typeList.add(recharge)

        val silver = DetailTab().apply {
            name = ResourceUtils.getString(R.string.Silver)
            type = "silver"
        }
        typeList.add(silver)

        val fragmentItemList: MutableList<Fragment> = ArrayList()
        // Builds the fragments from the same typeList in the same order, which keeps pages aligned
        // with titles.
        for (detailTab in typeList) {
            fragmentItemList.add(RechargeDetailFragment.newInstance(detailTab))
        }
        fragmentAdapter = BaseFragmentAdapter(supportFragmentManager, fragmentItemList, ArrayList())
        viewPager?.adapter = fragmentAdapter

        // Must run after typeList is filled. Without it the strip keeps the zero-tab layout it
        // built when the navigator was attached in initView.
        commonNavigator?.notifyDataSetChanged()
    }
}
