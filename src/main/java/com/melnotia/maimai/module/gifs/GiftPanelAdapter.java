/*
 * Pages one GiftFragment per GiftTab in an outer ViewPager, caching each fragment by position.
 * Each fragment is created once, with arguments holding its tab and that tab's gift list:
 * SendGiftDialog.gifts for type 2, a GiftManager list for the other known types. The pending gift
 * id goes to the first type 1 fragment built. Gift selections inside a fragment are forwarded with
 * the outer tab index, and updateSendGifts and refreshTabGifts push new lists into fragments that
 * already exist.
 */
package com.melnotia.maimai.module.gifs;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.module.gifs.widget.GiftTab;
import com.melnotia.maimai.net.model.UserGift;

import java.util.ArrayList;
import java.util.List;

public class GiftPanelAdapter extends FragmentPagerAdapter {

    private List<GiftTab> tabs = new ArrayList<>();

    private FragmentManager fragmentManager;

    /**
     * Position-to-fragment cache: getItem fills it, and instantiateItem makes sure the pager shows
     * the cached instance.
     */
    private SparseArray<GiftFragment> fragments;

    private GiftPanelSelectListener listener;

    private ViewPager viewPager;

    /**
     * Handed to the first type 1 fragment created, then zeroed so no later fragment selects it
     * again.
     */
    private long pendingGiftId;

    public GiftPanelAdapter(FragmentManager fm, List<GiftTab> tabs,long pendingGiftId) {
        super(fm);

        fragmentManager = fm;
        fragments = new SparseArray<>();
        if (null != tabs) this.tabs = tabs;
        this.pendingGiftId = pendingGiftId;
    }

    /**
     * The pager is kept because forwarded selections read its current item, so this must run
     * before any gift can be selected.
     */
    public void bindViewPager(ViewPager viewPager){
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
    }

    /**
     * Only the first type 2 tab is refreshed, and the loop stops there even when its fragment is
     * not built yet; a fragment built later reads SendGiftDialog.gifts itself.
     */
    public void updateSendGifts(List<UserGift> gifts){
        if (null == fragments || null == tabs) return;
        int tabsSize = tabs.size();
        for (int i = 0 ; i < tabsSize ; i++){
            if (tabs.get(i).getType() == 2){
                if (null != fragments.get(i)) {
                    fragments.get(i).refreshGifts(gifts);
                }
                return;
            }
        }
    }

    /**
     * Reloads each built fragment from GiftManager by tab type; type 2 and unlisted types are left
     * as they are.
     */
    public void refreshTabGifts(){
        if (null == fragments || null == tabs) return;
        int tabsSize = tabs.size();
        for (int i = 0 ; i < tabsSize ; i++){
            GiftFragment giftFragment = fragments.get(i);
            if (null == giftFragment) continue;
            switch (tabs.get(i).getType()){
                /** 普通礼物 */
                case 1:{
                    giftFragment.refreshGifts(GiftManager.getNormalUserGifts());
                    break;
                }
                /** 今日之星 */
                case 3:{
                    giftFragment.refreshGifts(GiftManager.getCelebrityUserGifts());
                    break;
                }
                /** 贵族礼物 */
                case 4: {
                    giftFragment.refreshGifts(GiftManager.getAristocracyUserGifts());
                    break;
                }
                /** 幸运礼物 */
                case 5:{
                    giftFragment.refreshGifts(GiftManager.getDrawUserGifts());
                    break;
                }
                /** 活动礼物 */
                case 6:{
                    giftFragment.refreshGifts(GiftManager.getActivityUserGifts());
                    break;
                }
                /** 旗帜礼物 */
                case 7:{
                    giftFragment.refreshGifts(GiftManager.getFlagUserGifts());
                    break;
                }
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (null == fragments.get(position)){
            GiftFragment gift = GiftFragment.newInstance();
            gift.setListener(new GiftFragment.GiftSelectListener() {
                @Override
                public void onGiftSelected(UserGift userGift,int pageIndex) {
                    // The tab index is the pager's current item, i.e. the tab on screen, rather
                    // than this fragment's own position.
                    if (null != listener) listener.onGiftSelected(userGift,viewPager.getCurrentItem(),pageIndex);
                }
            });

            Bundle bundle = new Bundle();

            // Stays an empty list for a tab type not handled below.
            List<UserGift> gifts = new ArrayList<>();
            GiftTab tab = tabs.get(position);
            switch (tab.getType()){
                case 2: {
                    gifts = SendGiftDialog.gifts;
                    break;
                }
                case 6:
                    gifts = GiftManager.getActivityUserGifts();
                    break;
                case 5:
                    gifts = GiftManager.getDrawUserGifts();
                    break;
                case 4:
                    gifts = GiftManager.getAristocracyUserGifts();
                    break;
                case 7:
                    gifts = GiftManager.getFlagUserGifts();
                    break;
                case 3:
                    gifts = GiftManager.getCelebrityUserGifts();
                    break;
                case 1:
                    gifts = GiftManager.getNormalUserGifts();
                    if(pendingGiftId > 0){
                        bundle.putLong(GiftFragment.GIFT_ID_KEY,pendingGiftId);
                        pendingGiftId = 0;
                    }
                    break;

            }
            bundle.putSerializable(GiftFragment.GIFT_TAB_KEY, tab);
            // The cast needs each source list to be an ArrayList at run time; any other List type
            // throws ClassCastException here.
            bundle.putParcelableArrayList(GiftFragment.GIFT_LIST_KEY, (ArrayList<? extends Parcelable>) gifts);
            gift.setArguments(bundle);

            fragments.put(position,gift);
            return gift;
        }else {
            return fragments.get(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The superclass may hand back a fragment the FragmentManager restored by tag that is not
        // the cached one; such a fragment is removed and replaced by the cached or newly built one
        // under the same tag.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
//        全局维护关于动态加载fragment的结构变化（当前Fragment处于ViewPager的第几个位置）
        String fragmentTag = fragment.getTag();
        if(fragment == fragments.get(position)){
            return fragment;
        }else{
            FragmentTransaction ft = fragmentManager.beginTransaction();
//            从Activity的控制下剥离此Fragment
            ft.remove(fragment);
            fragment = getItem(position);
//            添加Fragment，使其获得Activity的关联
            ft.add(container.getId(),fragment,fragmentTag);
//            放入当前Activity进入“Resume”状态
            ft.attach(fragment);
            // Allows the swap to commit even after the host's state has been saved.
            ft.commitAllowingStateLoss();
            return fragment;
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    public GiftTab getTab(int position){
        return tabs.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTabName();
    }

    public void setListener(GiftPanelSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 礼物选中事件
     */
    public static interface GiftPanelSelectListener{
        void onGiftSelected(UserGift userGift,int tabIndex,int pageIndex);
    }


}
