/*
 * onInitView first moves the title strip below the status bar, then builds both pages and their
 * titles into one BaseFragmentAdapter on the child fragment manager. A CommonNavigator makes one
 * title view for each page of that same adapter, so the titles and the pages stay in the same
 * order and count. ViewPagerHelper.bind then links the strip to the pager, so a swipe moves the
 * selection among the titles, and a tap on a title moves the pager.
 */
package com.melnotia.maimai.module.main;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.BaseFragmentAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.main.home2.ExploreFragment;
import com.melnotia.maimai.module.main.home2.HomeChatFragment;
import com.melnotia.maimai.module.main.tab.widget.HomeScaleTitleView;
import com.melnotia.maimai.ui.StatusBarUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home tab: the room list (HomeChatFragment) and explore (ExploreFragment) pages, with their
 * titles in a 59dp header over the top of the pages, below the status bar. The pages keep that
 * much room free at their top.
 */
public class MainFragment extends BaseFragment {

    private ViewPager viewPager;
    private BaseFragmentAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void onInitView() {
        viewPager = findViewById(R.id.main_viewpager);
        MagicIndicator indicator = findViewById(R.id.main_indicator);
        // The cast requires the indicator's parent in the layout to be a FrameLayout; any other
        // parent throws ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        // The header starts right under the status bar: with a 24px bar, its top edge is at 24px.
        params.topMargin = StatusBarUtils.getStatusBarHeight(getContext());
        indicator.setLayoutParams(params);

        List<Fragment> pages = new ArrayList<>();
        pages.add(new HomeChatFragment());
        pages.add(new ExploreFragment());
        // The titles are given in the same order as the pages: index 0 is HomeChatFragment with
        // the popular title, index 1 is ExploreFragment with the explore title.
        pagerAdapter = new BaseFragmentAdapter(getChildFragmentManager(), pages,
                Arrays.asList(ResourceUtils.getString(R.string.popular), ResourceUtils.getString(R.string.explore)));
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive while another is shown, so
        // switching never rebuilds one.
        viewPager.setOffscreenPageLimit(pages.size());

        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Read from the pager adapter, so adding a page there also adds its title.
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                HomeScaleTitleView titleView = new HomeScaleTitleView(context, 20, 17);
                // Unselected titles take this fixed colour and the selected one white; the
                // navigator switches between them as the page changes.
                titleView.setNormalColor(Color.parseColor("#C8FCF4"));
                titleView.setSelectedColor(Color.WHITE);
                titleView.setText(pagerAdapter.getPageTitle(index));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final and captured per title, so each title moves the pager to
                        // its own page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // With no indicator, a title's colour is what marks the current page.
                return null;
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }
}
