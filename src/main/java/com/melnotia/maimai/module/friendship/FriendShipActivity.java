/*
 * Hosts the friends, following and followers lists as three swipeable pages under a tab strip.
 * onCreate reads the starting tab from the tabNum extra, builds the localized titles, and then
 * creates one FriendshipFragment per page with friendType 2, 3 and 4. It wires the pager to a
 * MagicIndicator tab bar and keeps the header title in step with the selected page. The header's
 * right icon opens SearchActivity.
 */
package com.melnotia.maimai.module.friendship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseFragmentAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.search.SearchActivity;
import com.melnotia.maimai.ui.widget.HeadView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 关注，粉丝
 */

public class FriendShipActivity extends BaseActivity{
    private HeadView headView;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private BaseFragmentAdapter pagerAdapter;
    /**
     * Page titles in pager order, matching the fragment order built in initViews.
     */
    String[] titles;
    /**
     * Page to open first. ViewPager clamps values outside 0 to 2 to the nearest page.
     */
    private int tabIndex=0;

    /**
     * iTab is a page position (0 friends, 1 following, 2 followers), not a FriendType value.
     */
    public static void start(Activity from, int iTab) {
        Intent intent = new Intent(from, FriendShipActivity.class);
        intent.putExtra("tabNum", iTab);
        Navigator.startActivityWithTransition(from, intent, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: titles must exist before initViews builds the pager adapter and tab
        // titles from them.
        readTabNum();
        initTitles();
        initViews();
    }

    private void initTitles() {
        titles = new String[]{getString(R.string.friends), getString(R.string.following), getString(R.string.followers)};
    }

    private void readTabNum() {
        if (getIntent() != null) {
            tabIndex = getIntent().getIntExtra("tabNum", 0);
        }
    }

    private void initViews() {
        magicIndicator = (MagicIndicator) findViewById(com.melnotia.kitolite.R.id.mic_friendship);
        headView = (HeadView) findViewById(R.id.friend_head);

        headView.setRightImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getContext(), 1);
            }
        });

        viewPager = findViewById(com.melnotia.kitolite.R.id.friend_viewpager);
        // With three pages, a limit of 2 keeps the other two pages loaded from any page, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);

        fragments = new ArrayList<>();
        // i runs from 2 to 4, the FriendType codes for friends, following and followers, so page
        // position p carries type p + 2. For example, page 1 gets 3, TYPE_FOLLOWING, matching
        // titles[1].
        for (int i = 2; i <= 4; i++) {
            FriendshipFragment fragment = new FriendshipFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("friendType", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        pagerAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        initNavigator();

        //page切换
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions follow the same order as titles. Any other position leaves the header
                // unchanged.
                switch (position) {
                    case 0:
                        headView.setTitleText(getString(R.string.friends));
                        break;
                    case 1:
                        headView.setTitleText(getString(R.string.following));
                        break;
                    case 2:
                        headView.setTitleText(getString(R.string.followers));
                        break;
                    default:
                }
            }
        });
        // This is called after the listener is attached so that a nonzero starting tab also
        // updates the header title.
        viewPager.setCurrentItem(tabIndex);
    }

    /**
     * 设置指示器
     */
    private void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs evenly across the bar's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the pager adapter, so tabs and pages stay in one-to-one
                // order.
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The color-transition title blends between the normal and selected colors as the
                // pager scrolls.
                SimplePagerTitleView scaleTitleView = new ColorTransitionPagerTitleView(context);
                scaleTitleView.setNormalColor(ResourceUtils.getColor(R.color.tab_unselect_color));
                scaleTitleView.setSelectedColor(ResourceUtils.getColor(R.color.tab_select_color));
                scaleTitleView.setText(pagerAdapter.getPageTitle(index));
                scaleTitleView.setTextSize(16f);
                scaleTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final, so each tab's click listener selects its own page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return scaleTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY uses the fixed 18dp line width set below rather than the
                // title width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(ResourceUtils.dp2px(getContext(), 18f));
                indicator.setLineHeight(SizeUtils.dp2px(4.0f));
                indicator.setRoundRadius(ResourceUtils.dp2px(getContext(), 2f));
                indicator.setColors(ResourceUtils.getColor(R.color.color_04dec8));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, so the line
        // and title colors follow swipes as well as tab clicks.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friendship;
    }
}
