/*
 * Shows song countries as a tab strip over a swipeable pager and keeps a jukebox track count on
 * screen. The navigator adapter reads countryList lazily, so it shows no tabs until the country
 * response arrives and notifyDataSetChanged rebuilds them. That response also builds one page
 * fragment per country, in the same order as the tabs. initView runs before initData so the
 * navigator and pager exist when the response is handled. The fragment listens to SingManager for
 * track updates from initListener until onDestroyView.
 */
package com.melnotia.maimai.sing.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.BaseFragmentAdapter
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.SingManager
import com.melnotia.maimai.sing.api.SingNetAgent
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SingCountry
import com.melnotia.maimai.sing.bean.SingCountryData
import com.melnotia.maimai.sing.dialog.SongListDialog
import com.melnotia.maimai.ui.widget.PTViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class SongCountryFragment : BaseFragment(), SingManager.SingListener {
    private var magicIndicator: MagicIndicator? = null
    private var commonNavigator: CommonNavigator? = null

    private var viewPager: PTViewPager? = null
    private var songListView: View? = null
    private var songNumTv: TextView? = null

    /**
     * Stays null until the country response arrives, and the adapter reports zero tabs while it is
     * null.
     */
    private var countryList: List<SingCountry>? = null
    private var fragmentAdapter: BaseFragmentAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.sing_dialog_fragment_country
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()
        initData()
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with addListener in initListener, so SingManager stops calling onUpdate once the
        // views are gone.
        SingManager.instance.removeListener(this)
    }

    private fun initView() {
        magicIndicator = findViewById(R.id.mi_sing_country) as MagicIndicator?
        viewPager = findViewById(R.id.vp_sing_country) as PTViewPager?
        songListView = findViewById(R.id.layout_sing_country_songlist)
        songNumTv = findViewById(R.id.tv_sing_country_listnum) as TextView?

        commonNavigator = CommonNavigator(context)
        commonNavigator?.let {
            it.adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return countryList?.size ?: 0
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                    val simplePagerTitleView: SimplePagerTitleView = ColorTransitionPagerTitleView(context)
                    // Adjust mode is set from the response and spreads the tabs across the full
                    // width, so each title needs only 2dp side padding. Scrolling tabs get 10dp
                    // instead.
                    if (commonNavigator?.isAdjustMode() == true) {
                        simplePagerTitleView.setPadding(
                            ResourceUtils.dp(2f),
                            0,
                            ResourceUtils.dp(2f),
                            0
                        )
                    } else {
                        simplePagerTitleView.setPadding(
                            ResourceUtils.dp(10f),
                            0,
                            ResourceUtils.dp(10f),
                            0
                        )
                    }
                    simplePagerTitleView.normalColor = Color.parseColor("#6C6C6C")
                    simplePagerTitleView.selectedColor = Color.parseColor("#FF5977")
                    // The navigator only asks for indexes below getCount, so get(index) stays in
                    // range while countryList is unchanged.
                    simplePagerTitleView.text = countryList?.get(index)?.name
                    simplePagerTitleView.textSize = 16f
                    simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // A tap on a title moves the pager. ViewPagerHelper.bind carries the
                            // other direction, so swipes update the indicator.
                            viewPager?.setCurrentItem(index)
                        }
                    })
                    return simplePagerTitleView
                }

                override fun getIndicator(context: Context): IPagerIndicator? {
                    val indicator = LinePagerIndicator(context)
                    // MODE_EXACTLY draws the line at the fixed lineWidth of 18dp rather than the
                    // width of the title text.
                    indicator.mode = LinePagerIndicator.MODE_EXACTLY
                    indicator.lineWidth = ResourceUtils.dp(this@SongCountryFragment.context, 18f).toFloat()
                    indicator.lineHeight = ResourceUtils.dp(4f).toFloat()
                    indicator.roundRadius = ResourceUtils.dp(this@SongCountryFragment.context, 2f).toFloat()
                    indicator.setColors(Color.parseColor("#FF5977"))
                    return indicator
                }
            }
        }

        magicIndicator?.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun initData() {
        // The result is handed to addObserver, and the response comes through typed as Any, so
        // onSuccess casts it before use.
        addObserver(SingNetAgent.getCountrySongs(0, 0, "")
            .subscribeWith(object : HttpResponseObserver<Any>() {
                override fun onSuccess(rsp: Any?) {
                    val response = rsp as HttpResponse<SingCountryData?>?

                    handleResponse(response)
                }

                override fun onFailure(e: BaseException?) {
                    e?.showServerMsg()
                }

                fun handleResponse(
                    response: HttpResponse<SingCountryData?>?
                ) {
                    // A null response or null data ends handling here without an error, and the
                    // tab strip stays empty.
                    val data = response?.data ?: return

                    if (data.countryList != null) {
                        countryList = data.countryList

                        commonNavigator?.let {
                            // Three or fewer countries fill the width: three gives adjust mode,
                            // while four gives scrolling tabs. This must be set before
                            // notifyDataSetChanged so the rebuilt titles pick the matching
                            // padding.
                            it.setAdjustMode(data.countryList!!.size <= 3)
                        }
                        commonNavigator?.notifyDataSetChanged()

                        // Pages are created in countryList order, so pager position n shows the
                        // country named by tab n.
                        val fragmentList = mutableListOf<Fragment>()
                        for (songCountry in countryList!!) {
                            fragmentList.add(SongCountryItemFragment.newInstance(songCountry))
                        }
                        // Each response builds a fresh adapter, and assigning it replaces any
                        // earlier pages in the pager.
                        fragmentAdapter = BaseFragmentAdapter(childFragmentManager, fragmentList, ArrayList())
                        viewPager?.adapter = fragmentAdapter
                    }
                }

            }))
    }

    private fun initListener() {
        SingManager.instance.addListener(this)

        songListView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog is shown through this fragment's own fragmentManager, not
                // childFragmentManager.
                SongListDialog.show(fragmentManager, false)
            }
        })
    }

    override fun onUpdate(jukebox: Jukebox?) {
        songNumTv?.visibility = View.VISIBLE
        // A null jukebox or null track list shows "0", and a jukebox with 5 tracks shows "5". The
        // view is made visible on the first update.
        songNumTv?.text = (if (jukebox == null || jukebox.tracks == null) 0 else jukebox.tracks!!.size).toString()
    }

    /**
     * Timeouts from SingManager are ignored here.
     */
    override fun onTimeout() {
    }

    companion object {
        const val TAG = "SongCountryFragment"
    }
}
