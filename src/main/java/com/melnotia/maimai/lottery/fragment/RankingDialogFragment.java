/*
 * Shows a bottom-anchored, full-width dialog with two swipeable pages of lottery prize records and
 * a tab strip above them. onCreateView fills the shared tabs list first, then hands it to the
 * pager adapter and to the indicator adapter, so both read the same list and must be built after
 * it. Each page is a RankingFragment built from its TabInfo with a Bundle whose "type" value picks
 * which request runs and which row adapter draws the results. The indicator and the ViewPager are
 * bound, so swiping moves the tab highlight and tapping a title moves the pager.
 */
package com.melnotia.maimai.lottery.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.lottery.R;
import com.melnotia.maimai.lottery.api.LotteryRequests;
import com.melnotia.maimai.lottery.bean.GiftsItem;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.DateTimeUtils;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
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
 * Window setup is split in two: onCreateDialog sets the background and gravity, and onStart sets
 * the width once the dialog exists.
 */
public class RankingDialogFragment extends BaseDialogFragment {

    private static final String TAG = "RankingDialogFragment";

    private MagicIndicator magicIndicator;

    private ViewPager viewPager;

    /**
     * Shared by the pager adapter and the indicator adapter, which both index into it by position,
     * so its order is the tab order.
     */
    private ArrayList<TabInfo> tabs = new ArrayList<>();

    /**
     * Use this factory so the dialog has an arguments Bundle, though this code puts no values in
     * it.
     */
    public static RankingDialogFragment newInstance() {
        RankingDialogFragment dialog = new RankingDialogFragment();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.DialogRoomFrenzyEggRanking);
        dialog.setCanceledOnTouchOutside(true);

        final Window window = dialog.getWindow();
        //设置背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final WindowManager.LayoutParams attrs = window.getAttributes();
        //靠近屏幕底部。
        attrs.gravity = Gravity.BOTTOM;
        // Writing the attributes back makes the window apply the bottom gravity.
        window.setAttributes(attrs);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout is set in onStart, after the dialog is created, so the width takes effect.
        // getDialog can be null when the fragment is not shown as a dialog, hence the check.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            //设置宽度为屏宽、
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_frenzy_egg_ranking, container, false);

        magicIndicator = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);

        // Order matters: both adapters built next read tabs, so it must be filled first.
        initTabs();
        initViewPager();
        initIndicator();
        return view;
    }

    /**
     * Builds the two pages, both RankingFragment. The first gets TYPE_MY_LIST, which requests
     * fetchMyGifts. The second gets TYPE_RANKING, which requests fetchLuckyBagRank.
     */
    private void initTabs() {

        Bundle bundle = new Bundle();
        bundle.putInt("type", RankingFragment.TYPE_MY_LIST);
        tabs.add(new TabInfo("LuckyBagFragment", ResourceUtils.getString(R.string.My_Draw_records), RankingFragment.class, bundle));

        // A new Bundle is made rather than reusing the first, because each TabInfo keeps a
        // reference to its own. Reusing it would overwrite "type" and make both tabs load
        // TYPE_RANKING.
        bundle = new Bundle();
        bundle.putInt("type", RankingFragment.TYPE_RANKING);
        tabs.add(new TabInfo("RankingFragment", ResourceUtils.getString(R.string.Draw_records), RankingFragment.class, bundle));
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode spreads the titles evenly across the strip instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // Title colours fade between the normal and selected colours as the pager scrolls.
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#FF889DC5"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#ffe2f5ff"));
                colorTransitionPagerTitleView.setText(tabs.get(index).title);
                colorTransitionPagerTitleView.setTextSize(15f);
                // index is the captured tab position, so a tap jumps the pager straight to that
                // page.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below instead of the title
                // width. The 26dp by 3dp size is converted to pixels for the screen density.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(ResourceUtils.dpToPx(26.0F));
                indicator.setLineHeight(ResourceUtils.dpToPx(3.0F));
                indicator.setColors(Color.parseColor("#ff5dc1e4"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, so the line
        // and the title colours follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initViewPager() {
        // The child fragment manager ties the page fragments to this dialog fragment rather than
        // to the activity.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),tabs);
        viewPager.setAdapter(pagerAdapter);
    }


    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position. Because
     * of that, createFragment runs once per page while that page is kept.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<TabInfo> tabs = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm,ArrayList<TabInfo> tabs) {
            super(fm);
            // The caller's list replaces the field's initial empty list, so the adapter shares the
            // dialog's tabs instead of copying them.
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).createFragment(getContext());
        }

        @Override
        public int getCount() {
            return tabs.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }

    /**
     * Holds one page: the title shown in the tab strip, the fragment class to build and the
     * arguments handed to it.
     */
    final static class TabInfo {
        final String tag;
        final Class<?> fragmentClass;
        final Bundle args;
        final String title;


        TabInfo(String tag, String title,Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
            this.title = title;
        }

        /**
         * 创建fragment
         * @param context 创建fragment时候的上下文
         * @return 创建好的fragment
         */
        Fragment createFragment(Context context) {
            // The page is built by class name with args attached, which is how RankingFragment
            // later finds its type through getArguments.
            return Fragment.instantiate(context, fragmentClass.getName(), args);
        }

        String getTitle() {
            return title;
        }
    }


    /**
     * One page of the dialog. Its type, read from the arguments, decides which request runs and
     * which row adapter draws the list. The empty view appears only when a successful reply has no
     * items.
     */
    public static class RankingFragment extends Fragment {

        /**
         * These are the values stored under the "type" key. Any other value, including 0 when the
         * key is missing, sets up no adapter and no request.
         */
        public static final int TYPE_RANKING = 0x01;
        public static final int TYPE_LUCKY_BAG = 0x02;
        public static final int TYPE_MY_LIST = 0x03;

        RecyclerView recyclerView;
        View emptyView;
        int type = TYPE_RANKING;
        /**
         * Kept so onDestroyView can cancel a request still in flight. The ranking request uses
         * rankingDisposable, and the other two types share requestDisposable.
         */
        Disposable rankingDisposable;
        Disposable requestDisposable;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read here, before onCreateView, so that loadData sees the right type.
            type = getArguments().getInt("type");
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_room_frenzy_egg_ranking_list, container, false);
            initViews(view);
            return view;
        }

        private void initViews(View view) {
            recyclerView = view.findViewById(R.id.recycler_view);
            emptyView = view.findViewById(R.id.empty);

            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(manager);
            // The request starts each time the view is built, after the layout manager is in
            // place.
            loadData();

        }

        private void showEmptyView() {
            emptyView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Disposing stops a late reply from reaching the destroyed views. A null field means
            // no request was subscribed.
            if (rankingDisposable != null && !rankingDisposable.isDisposed()) {
                rankingDisposable.dispose();
            }
            if (requestDisposable != null && !requestDisposable.isDisposed()) {
                requestDisposable.dispose();
            }
        }

        /**
         * Picks one of three request-and-adapter pairs by type. Each adapter is set on the
         * RecyclerView before its request starts, so onNext can hand results straight to it.
         */
        private void loadData() {
            final String TAG = "RankingDialogFragment";
            Logger.tag(TAG).debug("Ranking loadData type %s", type);

            if (type == TYPE_RANKING) {
                final Ranking ranking = new Ranking();
                recyclerView.setAdapter(ranking);
                // With no item animator, RecyclerView does not animate rows as data arrives.
                recyclerView.setItemAnimator(null);
                LotteryRequests.fetchLuckyBagRank().subscribe(new Observer<HttpResponse<List<GiftsItem>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored for disposal in onDestroyView.
                        rankingDisposable = disposable;
                    }

                    @Override
                    public void onNext(HttpResponse<List<GiftsItem>> response) {
                        Logger.tag(TAG).debug("onNext %s  %s %s", response.code, response.message, response.data);
                        // Only code 200 is acted on. Any other code is just logged and leaves both
                        // the list and the empty view untouched.
                        if (response.code == 200) {
                            // Example: a 200 reply with 0 items calls showEmptyView, while one
                            // with 3 items passes those three to addData.
                            if (response.data.size() > 0) {
                                ranking.addData(response.data);
                            } else {
                                showEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are only logged: the list keeps what it had and the empty view is
                        // not shown.
                        Logger.tag(TAG).debug(throwable);
                    }

                    @Override
                    public void onComplete() {
                        Logger.tag(TAG).debug("onComplete");
                    }
                });
            } else if (type == TYPE_LUCKY_BAG) {
                // Same flow as the ranking branch, but with fetchLatestGifts and LuckyBag rows,
                // and the subscription goes into requestDisposable.
                final LuckyBag luckyBag = new LuckyBag();
                recyclerView.setAdapter(luckyBag);
                recyclerView.setItemAnimator(null);

                LotteryRequests.fetchLatestGifts().subscribe(new Observer<HttpResponse<List<GiftsItem>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        requestDisposable = disposable;
                    }

                    @Override
                    public void onNext(HttpResponse<List<GiftsItem>> response) {
                        Logger.tag(TAG).debug("onNext %s  %s %s", response.code, response.message, response.data);
                        if (response.code == 200) {
                            if (response.data.size() > 0) {
                                luckyBag.addData(response.data);
                            } else {
                                showEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.tag(TAG).debug(throwable);
                    }

                    @Override
                    public void onComplete() {
                        Logger.tag(TAG).debug("onComplete");
                    }
                });
            } else if (type == TYPE_MY_LIST) {
                // Same flow again with fetchMyGifts and MyList rows, also stored in
                // requestDisposable.
                final MyList mylist = new MyList();
                recyclerView.setAdapter(mylist);
                recyclerView.setItemAnimator(null);

                LotteryRequests.fetchMyGifts().subscribe(new Observer<HttpResponse<List<GiftsItem>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        requestDisposable = disposable;
                    }

                    @Override
                    public void onNext(HttpResponse<List<GiftsItem>> response) {
                        Logger.tag(TAG).debug("onNext %s  %s %s", response.code, response.message, response.data);
                        if (response.code == 200) {
                            if (response.data.size() > 0) {
                                mylist.addData(response.data);
                            } else {
                                showEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.tag(TAG).debug(throwable);
                    }

                    @Override
                    public void onComplete() {
                        Logger.tag(TAG).debug("onComplete");
                    }
                });
            }
        }

        /**
         * Row adapter for TYPE_RANKING: reward name, nickname, time, amount, avatar, gift image
         * and the optional count.
         */
        public class Ranking extends PTBaseAdapter<GiftsItem, BaseViewHolder> {

            public Ranking() {
                super(R.layout.dialog_room_frenzy_egg_ranking_list_item2);
            }

            @Override
            protected void convert(BaseViewHolder helper, GiftsItem item) {
                convertRanking(helper, item);
            }

            protected void convertRanking(BaseViewHolder helper, GiftsItem item) {

                helper.setText(R.id.name, item.getRewardName());
                helper.setText(R.id.nickname, item.getNickname());
                // createTime is in seconds, and multiplying by the long 1000L gives the
                // milliseconds Date expects while keeping the product in long arithmetic. Example:
                // 1,700,000,000 s becomes 1,700,000,000,000 ms.
                String dateString = DateTimeUtils.formatDateWithPattern(new Date(item.getCreateTime() * 1000L), DateTimeUtils.DAY_MONTH_TIME_FORMAT);
                helper.setText(R.id.gift_date, dateString);
                helper.setText(R.id.price, TextFormatUtils.formatGroupedNumber(item.getAmount()));

                // The avatar load passes ic_mine_avatar as an extra drawable argument, while the
                // gift image load below passes none.
                GlideUtils.loadCenterCropImage(mContext, (ImageView) helper.getViewOrNull(R.id.header), item.getAvatar(), R.drawable.ic_mine_avatar);
                GlideUtils.loadImage(mContext, (ImageView) helper.getViewOrNull(R.id.gift), item.getImg());

                // With a non-empty unit, the text is the count followed by the unit, so 3 and "d"
                // give "3d". With a null or empty unit it reads "x 3". A count of 0 or less hides
                // the view.
                if (item.getRewardNum() > 0) {
                    helper.setVisible(R.id.days, true);
                    if (!TextUtils.isEmpty(item.unit)) {
                        helper.setText(R.id.days, item.getRewardNum() + item.unit);
                    } else {
                        helper.setText(R.id.days, "x " + item.getRewardNum());
                    }
                } else {
                    helper.setVisible(R.id.days, false);
                }

            }
        }

        /**
         * Row adapter for TYPE_LUCKY_BAG. It shows only nickname, amount, time and avatar, with no
         * count and no gift image.
         */
        public class LuckyBag extends PTBaseAdapter<GiftsItem, BaseViewHolder> {


            public LuckyBag() {
                super(R.layout.dialog_room_frenzy_egg_ranking_list_item);
            }

            @Override
            protected void convert(BaseViewHolder helper, GiftsItem item) {
                convertLuckyBag(helper, item);
            }

            protected void convertLuckyBag(BaseViewHolder helper, GiftsItem item) {

                // This layout's gift_name view receives the nickname.
                helper.setText(R.id.gift_name, item.getNickname());
                helper.setText(R.id.gift_num, TextFormatUtils.formatGroupedNumber(item.getAmount()));
                String dateString = DateTimeUtils.formatDateWithPattern(new Date(item.getCreateTime() * 1000L), DateTimeUtils.DAY_MONTH_TIME_FORMAT);
                helper.setText(R.id.gift_date, dateString);

                GlideUtils.loadCenterCropImage(mContext, (ImageView) helper.getViewOrNull(R.id.header), item.getAvatar(), R.drawable.ic_mine_avatar);

            }
        }



        /**
         * Row adapter for TYPE_MY_LIST, used by the first tab: reward name, amount, time, count
         * and gift image, with no nickname or avatar.
         */
        public class MyList extends PTBaseAdapter<GiftsItem, BaseViewHolder> {


            public MyList() {
                super(R.layout.dialog_room_frenzy_egg_ranking_list_item1);
            }

            @Override
            protected void convert(BaseViewHolder helper, GiftsItem item) {
                convertMyList(helper, item);
            }

            protected void convertMyList(BaseViewHolder helper, GiftsItem item) {

                helper.setText(R.id.name, item.getRewardName());
                helper.setText(R.id.price, TextFormatUtils.formatGroupedNumber(item.getAmount()));
                String dateString = DateTimeUtils.formatDateWithPattern(new Date(item.getCreateTime() * 1000L), DateTimeUtils.DAY_MONTH_TIME_FORMAT);
                helper.setText(R.id.gift_date, dateString);

                // A positive count shows the view with its text. A count of 0 or less hides it.
                if (item.getRewardNum() > 0) {
                    helper.setVisible(R.id.days, true);
                    // Example: count 5 with a null unit fails this check, because
                    // TextUtils.isEmpty treats null as empty, and the text becomes "x 5".
                    if (!TextUtils.isEmpty(item.unit)) {
                        helper.setText(R.id.days, item.getRewardNum() + item.unit);
                    } else {
                        helper.setText(R.id.days, "x " + item.getRewardNum());
                    }
                } else {
                    helper.setVisible(R.id.days, false);
                }
                // lottery_ic_gift is passed as the extra drawable argument here, the way
                // ic_mine_avatar is for avatars.
                GlideUtils.loadCenterCropImage(mContext, (ImageView) helper.getViewOrNull(R.id.gift), item.getImg(), R.drawable.lottery_ic_gift);

            }
        }
    }
}
