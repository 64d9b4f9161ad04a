/*
 * Hosts two ranking pages for one room in a swipeable pager with a tab strip above it. onCreate
 * reads the title and room id from the intent, finds the views, then builds both pages as
 * ChatRoomRankFragment instances for indices 0 and 1 that share the room id. Selecting a page
 * recolors the selected tab's clip color, the background gradient and the title bar's right image.
 * The right image opens a rules dialog showing rewardRatios, which other code must supply through
 * setRewardRatios.
 */
package com.melnotia.maimai.module.chatroom.rank.room;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseFragmentAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.http.UserRoomRankRevRsp;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.PTViewPager;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class ChatRoomRankActivity extends BaseActivity {
    public static final String EXTRA_ROOM_ID = "roomId";
    public static final String EXTRA_TITLE = "title";
    private PowerLinearLayout gradientLayout;
    private HeadView titleBar;
    private MagicIndicator indicator;
    private PTViewPager viewPager;

    private CommonNavigator navigator;
    private BaseFragmentAdapter pagerAdapter;
    private String title;
    private long roomId;
    /**
     * Null until setRewardRatios is called; the rules dialog receives whatever is stored at click
     * time, possibly null.
     */
    private List<UserRoomRankRevRsp.RewardRatio> rewardRatios;
    public void setRewardRatios(List<UserRoomRankRevRsp.RewardRatio> rewardRatios) {
        this.rewardRatios = rewardRatios;
    }


    /**
     * These lists run in parallel: titles.get(i) labels fragments.get(i), and the indicator reads
     * titles by pager position.
     */
    private List<String> titles = new ArrayList<>(2);
    private List<Fragment> fragments = new ArrayList<>(2);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_roomrank;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing extra leaves roomId at 0 and title null; neither is checked here.
        roomId = getIntent().getLongExtra(EXTRA_ROOM_ID,0);
        // initViews must run first, because setupViews uses every view it assigns.
        initViews();
        setupViews();
    }

    @Override
    public boolean useImmersionMode() {
        // Makes the status bar transparent with non-light icons, and pads the title bar by the
        // status bar height so it is not drawn underneath.
        StatusBarUtils.transparentStatusBar(this);
        StatusBarUtils.setLightStatusBar(this, false);
        StatusBarUtils.setStatusBarPadding(this, findViewById(R.id.hv_roomrank_titlebar));
        return false;
    }

    private void initViews() {
        gradientLayout = findViewById(R.id.layout_roomrank_main);
        titleBar = findViewById(R.id.hv_roomrank_titlebar);
        indicator = findViewById(R.id.mi_roomrank_indicator);
        viewPager = findViewById(R.id.vp_room_rank);
    }

    private void setupViews() {
        titleBar.setTitleText(title);
        titleBar.setRightImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomRankRuleDialog.Companion.show(getSupportFragmentManager(),rewardRatios);
            }
        });
        titles.add(ResourceUtils.getString(R.string.charm_list));
        titles.add(ResourceUtils.getString(R.string.contribution_list));
        // Index 0 gets the charm_list title and index 1 contribution_list; the index is passed as
        // newInstance's first argument along with the room id.
        fragments.add(ChatRoomRankFragment.newInstance(0,roomId));
        fragments.add(ChatRoomRankFragment.newInstance(1,roomId));
        // The adapter must exist before setupIndicator, whose getCount reads pagerAdapter.
        pagerAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        setupIndicator();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each case sets the clip color only on the title view at the selected position;
                // the other tab keeps the clip color it last had. Page 0 restores
                // btn_question_white as the right image, page 1 sets it to resource 0, and other
                // positions change nothing.
                switch (position) {
                    case 0: {
                        ((ClipPagerTitleView) navigator.getPagerTitleView(position)).setClipColor(ResourceUtils.getColor(R.color.color_80abfe));
                        int[] gradientColors = new int[]{Color.parseColor("#7DA2FF"), Color.parseColor("#9BFFFB")};
                        gradientLayout.setBgGradientColor(gradientColors);
                        titleBar.setRightImg(R.drawable.btn_question_white);
                    }
                    break;
                    case 1: {
                        ((ClipPagerTitleView) navigator.getPagerTitleView(position)).setClipColor(ResourceUtils.getColor(R.color.color_ee62d8));
                        int[] gradientColors = new int[]{Color.parseColor("#FD63D3"), Color.parseColor("#815BFF")};
                        gradientLayout.setBgGradientColor(gradientColors);
                        titleBar.setRightImg(0);
                    }
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    private void setupIndicator() {
        navigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs across the indicator's width instead of letting them
        // scroll.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // Every tab starts with clip color color_80abfe, the same color page 0 uses. A tap
                // switches the pager to the position captured for that tab.
                ClipPagerTitleView pagerTitleView = new ClipPagerTitleView(context);
                pagerTitleView.setText(titles.get(position));
                pagerTitleView.setTextColor(ResourceUtils.getColor(R.color.white));
                pagerTitleView.setClipColor(ResourceUtils.getColor(R.color.color_80abfe));
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return pagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Worked sizes: a 37dp base and a 1dp margin give a line height of 37 − 2 = 35dp
                // and a radius of 17.5dp, a fully rounded pill offset by 1dp.
                float width = ResourceUtils.dp(getContext(), 37f);
                float margin = ResourceUtils.dp(getContext(), 1f);
                float height = width - margin * 2;
                indicator.setLineHeight(height);
                indicator.setRoundRadius(height / 2);
                indicator.setYOffset(margin);
                indicator.setColors(ResourceUtils.getColor(R.color.white));
                return indicator;
            }
        });
        indicator.setNavigator(navigator);
        // bind forwards the pager's scroll and selection events to the indicator, so the pill
        // follows swipes.
        ViewPagerHelper.bind(indicator, viewPager);
    }
}
