/*
 * Hosts two list pages, a music library and pop songs, in a ViewPager with a tab strip above it.
 * titles supplies both the tab labels and the page titles, in the same order as the fragments
 * list, so index 0 is MyAudioFragment and index 1 is HotAudioFragment. The activity finishes
 * itself when a room join leaves the user without play-mix permission, or when a room-type notice
 * of type 20 or 21 arrives.
 */
package com.melnotia.maimai.module.mix;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseFragmentAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.mix.fragment.HotAudioFragment;
import com.melnotia.maimai.module.mix.fragment.MyAudioFragment;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MixAudioActivity extends BaseActivity {

    /**
     * Intent key whose string value is stored in coverUrl during onCreate.
     */
    public static final String EXTRA_AUDIO_COVER_URL = "AUDIO_COVER_URL";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mix_audio;
    }

    /**
     * Sets the status bar colour and the light-bar flag directly, then returns false.
     */
    @Override
    public boolean useImmersionMode() {
        StatusBarUtils.setStatusBarColor(this, 0, null);
        StatusBarUtils.setLightStatusBar(this, false);
        return false;
    }

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the extra is absent, so coverUrl can be null after this
        // line despite its empty default.
        coverUrl = getIntent().getStringExtra(EXTRA_AUDIO_COVER_URL);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public String coverUrl = "";

    private void init() {
        bindViews();
    }

    /**
     * Built during construction, before onCreate runs. Its order must match setupFragments,
     * because the fragment adapter, the tab count and the tab labels all read it.
     */
    String[] titles = new String[]{ResourceUtils.getString(R.string.room_music_library), ResourceUtils.getString(R.string.room_pop_songs)};

    private void bindViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.mic_mixaudio);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate either list.
        viewPager.setOffscreenPageLimit(2);
        setupFragments(viewPager);
        initMagicIndicator();
        // Returning false never consumes touches, so swiping between pages still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    List<Fragment> fragments;

    private void setupFragments(ViewPager viewPager) {
        fragments = new ArrayList<>();
        MyAudioFragment myAudioFragment = new MyAudioFragment();
        fragments.add(myAudioFragment);
        HotAudioFragment hotAudioFragment = new HotAudioFragment();
        fragments.add(hotAudioFragment);
        viewPager.setAdapter(new BaseFragmentAdapter(getSupportFragmentManager(), fragments, titles));
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two tabs across the indicator's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ResourceUtils.getColor(R.color.white_transparent_40));
                simplePagerTitleView.setSelectedColor(ResourceUtils.getColor(R.color.music_select_color));
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab moves the pager; ViewPagerHelper.bind below keeps the tab
                        // colour and the underline in step with swipes.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator lineIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY fixes the underline at the dp25 width rather than at the title's
                // width.
                lineIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                lineIndicator.setLineWidth(getResources().getDimensionPixelOffset(R.dimen.dp25));
                lineIndicator.setLineHeight(getResources().getDimensionPixelOffset(R.dimen.dp1));
                lineIndicator.setColors(ResourceUtils.getColor(R.color.music_select_color));
                return lineIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionNotify(ChatRoomEvents.RoomJoinEvent event) {
        // On joining a room, the permission is read again from the current room info, and the
        // screen closes unless it is CanPlay.
        EPermissionPlayMix playMixPermission = RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo());
        if (playMixPermission != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeRoomTypeNotify(ChangeRoomTypeNotify notify) {
        // Only notice types 20 and 21 close the screen; any other type is ignored.
        if (notify.eType == 20 || notify.eType == 21) {
            finish();
        }
    }
}
