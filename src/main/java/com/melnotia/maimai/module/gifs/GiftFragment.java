/*
 * Shows one gift tab as a ViewPager of grid pages, each holding up to spanCount × rowCount = 8
 * gifts, with a dot indicator bound to the pager. onCreate reads the tab, the gift list and a
 * pending gift id from the arguments, and onActivityCreated binds the views and builds the pages.
 * Once the pages exist and the fragment is visible, selectInitialGift picks the pending gift or
 * the first one. The selection lives in selectedGift/selectedIndex and is pushed to the listener
 * and to every page adapter. Tapping the already-selected gift runs its click-type action instead,
 * and refreshGifts rebuilds all pages from a new list.
 */
package com.melnotia.maimai.module.gifs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dallevex.keke.R;
import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.common.util.ListUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.gifs.lucky.LuckyGiftDialog;
import com.melnotia.maimai.module.gifs.widget.GiftTab;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.ui.CustomIndicator;
import com.melnotia.maimai.ui.dialog.ImageViewDialog;
import com.melnotia.maimai.ui.widget.webview.HalfWebViewDialog;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class GiftFragment extends BaseFragment {

    /**
     * Rows per page; together with spanCount it sets the page size of 8 used both for splitting
     * into pages and for converting between page and global indexes.
     */
    private final int rowCount = 2;

    /**
     * 列数
     */
    private final int spanCount = 4;

    public static final String GIFT_TAB_KEY = "KEY_GIFT_TAB";

    public static final String GIFT_LIST_KEY = "KEY_GIST_LIST_DATA";

    public static final String GIFT_ID_KEY = "KEY_GIFT_ID";

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private GiftTab giftTab;

    /**
     * Starts empty so setupPager can loop even when the arguments carry no list; onCreate replaces
     * it only with a non-empty list.
     */
    private List<UserGift> gifts = new ArrayList<>();

    /**
     * Index of the selected gift across all pages, not within one page: the second cell of the
     * second page is 1 + 1 × 8 = 9.
     */
    private int selectedIndex = 0;

    /** 当前选中元素 */
    private UserGift selectedGift;

    /** 当前要选中礼物 */
    private long pendingGiftId;

    private GiftSelectListener listener;

    /**
     * One adapter per built page, in page order; createGiftPage appends to it, and setupPager
     * drops the previous build's adapters after adding the new ones.
     */
    private List<GiftGridAdapter> gridAdapters = new ArrayList<>();

    private EmotionPagerAdapter pagerAdapter;

    /** ViewPager 初始化完成 */
    private boolean pagerReady = false;

    private TextView centerTipView;

    public static GiftFragment newInstance(){
        GiftFragment fragment = new GiftFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null){
            giftTab = (GiftTab) bundle.getSerializable(GIFT_TAB_KEY);
            // getLong yields 0 when the key is absent, which selectInitialGift treats as no
            // pending gift.
            pendingGiftId = bundle.getLong(GIFT_ID_KEY);
            List<UserGift> gifts=  bundle.getParcelableArrayList(GIFT_LIST_KEY);
            if(gifts != null && gifts.size() > 0){
                this.gifts = gifts;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        bindViews();
        setupPager();


        // When a page comes into view its adapter is rebound, so its highlight matches the latest
        // selected id; the catch absorbs a position with no matching adapter.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPage = 0;
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(final int position) {
                currentPage = position;
                try{
                    gridAdapters.get(position).notifyDataSetChanged();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void bindViews() {
        centerTipView = findViewById(R.id.fragment_gift_center_tip);
        viewPager = findViewById(R.id.fragment_vp_gift);
        magicIndicator = findViewById(R.id.mic_gift_fragment);
    }

    /**
     * The empty-list tip is shown only on a tab of type 2 whose list is null or empty; every other
     * case hides it first.
     */
    private void updateTipVisibility() {
        centerTipView.setVisibility(View.GONE);
        if (null != giftTab && giftTab.getType() == 2){
            if (null == gifts || gifts.size() <= 0){
                centerTipView.setVisibility(View.VISIBLE);
                centerTipView.setText(ResourceUtils.getString(R.string.room_gifts_will_be_placed_here));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTipVisibility();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        selectInitialGift();
    }

    /**
     * Called both from onVisible and at the end of setupPager, so only the later of the two finds
     * pagerReady and visibility both true and does the work. A gift is chosen only while none is
     * selected, but the current selection is re-reported to the listener and the adapters on every
     * successful call.
     */
    private void selectInitialGift() {
        if (pagerReady && isFragmentVisible()) {

            if (null == selectedGift && null != gifts && gifts.size() > 0){
                if (pendingGiftId > 0){
                    // The pending id is wrapped in a new UserGift and located with indexOf; if it
                    // is not in the list, the first gift is used instead.
                    int index = gifts.indexOf(new UserGift(pendingGiftId));
                    if(index >= 0){
                        selectedGift = gifts.get(index);
                        selectedIndex = index;
                        // Jumps to the page holding the gift: for index 13 that is 13 / 8 = page
                        // 1.
                        if (null != viewPager)viewPager.setCurrentItem(index / (spanCount * rowCount));
                    }else {
                        selectedGift = ListUtils.getSafe(gifts,0);
                    }
                    // Cleared whether or not the gift was found, so the lookup happens at most
                    // once.
                    pendingGiftId = 0;
                }else selectedGift = ListUtils.getSafe(gifts,0);
            }
            if (null != selectedGift){
                if (null != listener) listener.onGiftSelected(selectedGift,selectedIndex);
                setSelectedGiftId(selectedGift.getGift().getGid());
            }
        }
    }

    /**
     * Splits gifts into consecutive pages of 8 (20 gifts give pages of 8, 8 and 4), builds a grid
     * for each, then installs a fresh pager adapter and indicator. staleCount records how many
     * adapters belong to the previous build, before new pages append theirs.
     */
    private void setupPager() {
        int staleCount = gridAdapters.size();
        List<RecyclerView> pagerDatas = new ArrayList<>();
        List<UserGift> pagerData = new ArrayList<>();

        /** 分页处理 */
        for (UserGift gift : gifts) {
            pagerData.add(gift);
            if(pagerData.size() == spanCount*rowCount){
                RecyclerView pageView = createGiftPage(pagerData);
                if(pageView == null) {
                    continue;
                }
                pagerDatas.add(pageView);
                pagerData = new ArrayList<>();
            }
        }

        // The last, partly filled page still gets its own grid.
        if(pagerData.size() > 0){
            RecyclerView pageView = createGiftPage(pagerData);
            if(pageView != null) pagerDatas.add(pageView);
        }

        if(getContext() == null) return;
        // Removes only the previous build's adapters, which sit ahead of the ones just appended,
        // so gridAdapters again matches the pages in order.
        gridAdapters.subList(0, staleCount).clear();

        //viewPager添加数据
        pagerAdapter = new EmotionPagerAdapter(pagerDatas);
        viewPager.setAdapter(pagerAdapter);

        /**
         * 绑定定位导航器
         */
        CustomIndicator navigator = new CustomIndicator(getContext());
        // One indicator dot per page; the sizes and spacing are given in dp and converted to
        // pixels.
        navigator.mItemCount=pagerAdapter.getCount();
        navigator.mSpacing = ResourceUtils.dpToPx(getContext(),15f);
        navigator.mNormalColor= Color.parseColor("#c2c2c2");
        navigator.mIndicatorColor=ResourceUtils.getColor(R.color.app_fg_status);
        navigator.mItemWidth= ResourceUtils.dpToPx(getContext(),6f);
        navigator.mHeight= ResourceUtils.dpToPx(getContext(),6f);
        navigator.mRadius= ResourceUtils.dpToPx(getContext(),3f);
        navigator.notifyDataSetChanged();
        magicIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Set only after the new adapter is installed, so the selectInitialGift call that follows
        // can move the pager to a page that exists.
        pagerReady = true;
        selectInitialGift();
    }

    /**
     * Builds one 4-column grid page for the given gifts and registers its adapter in gridAdapters.
     * Returns null without a context, and the caller then skips the page.
     */
    private RecyclerView createGiftPage(List<UserGift> pagerData) {
        Context context = getContext();
        if(context == null) return null;
        RecyclerView rcPage = new RecyclerView(context);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context,spanCount);

        rcPage.setLayoutManager(layoutManager);

        /**
         * 第一行与第二行的底部距离
         */
        rcPage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                /**第一行*/
                if ((parent.getChildAdapterPosition(view)/spanCount) == 0){
                    outRect.bottom = ResourceUtils.dpToPx(getContext(),10);
                }
            }
        });

        final GiftGridAdapter gridAdapter = new GiftGridAdapter();
        gridAdapter.bindToRecyclerView(rcPage);
        gridAdapter.setNewInstance(pagerData);
        gridAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UserGift item = (UserGift) adapter.getItem(position);
                if(item != null && item.getGift() != null){
                    Gift gift = item.getGift();
                    //选中具体礼物
                    if (null == selectedGift
                            || null == selectedGift.getGift()
                            || selectedGift.getGift().getGid() != gift.getGid()){
                        selectedGift = item;
                        selectedIndex = position + viewPager.getCurrentItem() * (spanCount * rowCount);
                        if (null != listener) {
                            listener.onGiftSelected(item,selectedIndex);
                        }
                        setSelectedGiftId(gift.getGid());
                    }else {
                        //对已选中处理
                        switch (gift.getClickType()){
                            case 2:
                                if (!TextUtils.isEmpty(gift.getToUrl())){
                                    Navigator.openWebViewWithView(getActivity(), "",gift.getToUrl(),null);
                                }
                                break;
                            case 3:
                                if (!TextUtils.isEmpty(gift.getToUrl())){
                                    if (null != getActivity()){
                                        ImageViewDialog.LAUNCHER.show(getActivity().getSupportFragmentManager(),gift.getToUrl());
                                    }
                                }
                                break;
                            case 4:
                                if (!TextUtils.isEmpty(gift.getToUrl())){
                                    if (null != getActivity()){
                                        HalfWebViewDialog.Companion.show(getActivity().getSupportFragmentManager(),gift.getToUrl(),false);
                                    }
                                }
                                break;
                            case 1:
                                LuckyGiftDialog.Companion.show(getFragmentManager(),gift.getGid());
                                break;
                            default:
                                break;
                        }

                    }
                }
            }
        });
        gridAdapters.add(gridAdapter);
        return rcPage;
    }

    /**
     * Replaces the list and rebuilds every page; selectedGift is kept, so the rebuild's
     * selectInitialGift re-reports it rather than picking a new one.
     */
    public void refreshGifts(List<UserGift> gifts) {

        this.gifts = gifts;
        updateTipVisibility();
        setupPager();
    }

    /**
     * Every page's adapter gets the id and is fully rebound, so the old highlight is cleared on
     * whichever page held it.
     */
    public void setSelectedGiftId(long giftId){
        if(gridAdapters != null){
            for (GiftGridAdapter gridAdapter : gridAdapters) {
                gridAdapter.setSelectedGiftId(giftId);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setListener(GiftSelectListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener =null;
    }

    /**
     * 礼物选中事件
     */
    public static interface GiftSelectListener{
        /**
         * The second argument receives selectedIndex, the gift's index across all pages, not a
         * page number.
         */
        void onGiftSelected(UserGift userGift,int pageIndex);
    }

}
