/*
 * Hosts a two-tab search screen: a ViewPager with a room-search page and a user-search page, and a
 * MagicIndicator tab strip above it. start() launches it with the tab to open on, and onCreate
 * reads that index back from the intent extras. init then builds the pager, then the tab strip,
 * then selects the requested page. The adapter's titles, the strip's titles and the fragment list
 * all follow the same order, so they must stay in step.
 */
package com.melnotia.maimai.module.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseFragmentAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.utils.ActivityUtils;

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

public class SearchActivity extends BaseActivity {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Key under which start() stores the first tab index and onCreate reads it back, so both sides
     * must use this constant.
     */
    private static final String KEY_POSITION = "KEY_POSITIION";
    /**
     * Tab selected after setup; stays 0, the room tab, when the intent carries no position.
     */
    private int initialPosition = 0;

    /**
     * Tab labels in page order: index 0 labels the room fragment and index 1 the user fragment,
     * matching setupViewPager and the strip's count.
     */
    String[] mTitles = {BaseApplication.getStringRes(R.string.search_rooms),
            BaseApplication.getStringRes(R.string.search_users)};

    /**
     * Opens the screen on the given tab; for example start(ctx, 1) opens straight onto the
     * user-search tab.
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);
        intent.putExtras(bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as an application context; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        ActivityUtils.slideInFromRight(context);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks are needed because getExtras() returns null when no extras were put; a
        // missing key leaves initialPosition at 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(KEY_POSITION)) {
                initialPosition = getIntent().getExtras().getInt(KEY_POSITION);
            }
        }
        init();
    }

    List<Fragment> fragments;

    private void init() {
        initViews();
    }

    private void initViews() {
        magicIndicator = findViewById(R.id.mic_search);
        viewPager = findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments alive while swiping, so neither
        // search page is torn down and rebuilt.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        initMagicIndicator();
        // Runs after the adapter is set and the strip is bound, so the pager has pages to select
        // and the bound listener moves the tab highlight to match; ViewPager clamps an
        // out-of-range index to a valid page.
        viewPager.setCurrentItem(initialPosition);
    }

    private void setupViewPager(ViewPager viewPager) {

        fragments = new ArrayList<>();
        SearchRoomFragment searchRoomFragment = new SearchRoomFragment();
        SearchFriendFragment searchFriendFragment = new SearchFriendFragment();
        fragments.add(searchRoomFragment);
        fragments.add(searchFriendFragment);
        // Pages come from the fragment list in the order added, and titles come from mTitles by
        // the same index.
        BaseFragmentAdapter myFragmentAdapter =  new BaseFragmentAdapter(getSupportFragmentManager(), fragments, mTitles);
        viewPager.setAdapter(myFragmentAdapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }


    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs evenly across the strip's width instead of letting it
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // One title view per label, so adding a tab needs both a label in mTitles and a
                // fragment in setupViewPager.
                return mTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // This title view blends between the normal and selected colours as the pager
                // scrolls from one page to the next.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ResourceUtils.getColor(R.color.tab_unselect_color));
                simplePagerTitleView.setSelectedColor(ResourceUtils.getColor(R.color.tab_select_color));
                simplePagerTitleView.setText(mTitles[position]);
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // fixed line width mode
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // In MODE_EXACTLY the underline uses this fixed width instead of the title's
                // width.
                indicator.setLineWidth(getResources().getDimensionPixelOffset(R.dimen.dp15));
                indicator.setLineHeight(getResources().getDimensionPixelOffset(R.dimen.dp2));
                indicator.setColors(ResourceUtils.getColor(R.color.tab_select_color));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Adds a page-change listener to the pager that passes scroll and selection events to the
        // strip, keeping the highlight in step with swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }
}
