/*
 * Shows one room's ranking for the tab index and room id passed to newInstance, as a three-place
 * header over a list of the remaining entries. When the view is created, initViews binds the
 * widgets; then onActivityCreated builds the adapter and, by tab index, loads either the
 * contribution ranking or the charm ranking. The charm ranking gets a two-title indicator whose
 * clicks call selectTab, which shows the today or history list from the stored response. Both
 * paths end in setRankList, which fills the header and adapter and keeps rankList for the avatar
 * click handlers.
 */
package com.melnotia.maimai.module.chatroom.rank.room;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ListUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.UserRoomRankRev;
import com.melnotia.maimai.net.http.UserRoomRankRevRsp;
import com.melnotia.maimai.net.http.UserRoomRankRsp;
import com.melnotia.maimai.net.http.UserRoomRankVo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.TextFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ChatRoomRankFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_INDEX = "Index";
    private static final String ARG_ROOM_ID = "RoomId";

    /**
     * Compared against RoomRankTab.TYPE_CONTRIBUTE and TYPE_CHARM to pick which ranking is loaded
     * and which level image the header shows.
     */
    private int tabIndex;
    private long roomId;

    /**
     * Titles for the charm ranking indicator; a title's position in this list is the index handed
     * to selectTab.
     */
    private List<RoomRankTab> tabs = new ArrayList<>();

    private MagicIndicator magicIndicator;
    /**
     * Created in setupTabs only, so it stays null on the contribution tab and selectTab checks it
     * first.
     */
    private FragmentContainerHelper indicatorHelper;

    private RecyclerView recyclerView;
    private View headerView;
    private ImageView levelImage;
    private View firstContainer;
    private ImageView firstAvatar;
    private TextView firstName;
    private TextView firstCoin;
    private View secondContainer;
    private ImageView secondAvatar;
    private TextView secondName;
    private TextView secondCoin;
    private View thirdContainer;
    private ImageView thirdAvatar;
    private TextView thirdName;
    private TextView thirdCoin;
    private ChatRoomRankAdapter adapter;
    private TextView emptyText;
    /**
     * Full list last passed to setRankList; header avatar clicks index into it, and the adapter is
     * given the part after its first three entries.
     */
    private List<UserRoomRankVo> rankList;
    private View incomeLayout;
    private IconTextLayout incomeView;

    /**
     * Charm ranking response, kept so that switching tabs can redisplay today or history without
     * another request.
     */
    private UserRoomRankRsp rankData;

    /**
     * The values go into the arguments bundle, not straight into fields, so that onCreate reads
     * them back.
     */
    public static ChatRoomRankFragment newInstance(int tabIndex, long roomId) {
        ChatRoomRankFragment fragment = new ChatRoomRankFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_INDEX, tabIndex);
        bundle.putLong(ARG_ROOM_ID, roomId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If either key is missing, both fields keep their defaults of 0, and tab index 0 equals
        // TYPE_CONTRIBUTE.
        Bundle bundle = getArguments();

        if (bundle != null
                && bundle.containsKey(ARG_INDEX)
                && bundle.containsKey(ARG_ROOM_ID)) {
            tabIndex = bundle.getInt(ARG_INDEX);
            roomId = bundle.getLong(ARG_ROOM_ID);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before onActivityCreated, because setupRecycler and setRankList use the views
        // bound here.
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Creates the adapter and attaches the header; both requests below depend on it when they
        // return.
        setupRecycler();

        // A tab index other than these two loads nothing, so the header stays hidden and the list
        // stays empty.
        switch (tabIndex) {
            case RoomRankTab.TYPE_CONTRIBUTE:
                // The income row is shown only on the contribution ranking; its value comes from
                // the response's totalAmount.
                incomeLayout.setVisibility(View.VISIBLE);
                addObserver(MaiMaiAgent.getRoomRankReceive(roomId)
                        .subscribeWith(new HttpResponseObserver() {
                            @Override
                            public void onSuccess(Object data) {
                                handleReceive((HttpResponse<UserRoomRankRevRsp>) data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                super.onFailure(e);
                                e.showServerMsg();
                            }

                            // Runs the base success handling first, then posts the response on the
                            // event bus, updates the income total and hands the reward ratios to
                            // the host activity when it is a ChatRoomRankActivity.
                            public void handleReceive(HttpResponse<UserRoomRankRevRsp> rsp) {
                                super.onSuccess(rsp);
                                if (rsp.data != null) {
                                    EventBusHelper.postMessage(rsp.data);
                                    if (incomeView != null) {
                                        incomeView.setText(TextFormatUtils.formatCompactCount(rsp.data.totalAmount));
                                    }
                                }
                                if (rsp.data != null && getActivity() instanceof ChatRoomRankActivity) {
                                    ChatRoomRankActivity activity = (ChatRoomRankActivity) getActivity();
                                    activity.setRewardRatios(rsp.data.rewardRatios);
                                }
                                // Stays null when data or its list is missing or empty, and
                                // setRankList shows the empty message for null.
                                List<UserRoomRankVo> rankRsp = null;
                                if (rsp.data != null && !ListUtils.isEmpty(rsp.data.list)) {
                                    rankRsp = new ArrayList<>();
                                    // Each received entry is turned into the UserRoomRankVo type
                                    // by its transfer method, keeping the server's order, so the
                                    // first three become the header.
                                    for (UserRoomRankRev rev : rsp.data.list) {
                                        rankRsp.add(rev.transfer());
                                    }
                                }
                                setRankList(rankRsp);
                            }
                        }));
                break;
            case RoomRankTab.TYPE_CHARM:
                // Sets up the today and total titles before the request, so they appear while the
                // data loads.
                setupTabs();
                addObserver(MaiMaiAgent.getRoomRank(roomId)
                        .subscribeWith(new HttpResponseObserver() {
                            @Override
                            public void onSuccess(Object data) {
                                handleRank((HttpResponse<UserRoomRankRsp>) data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                super.onFailure(e);
                                e.showServerMsg();
                            }

                            public void handleRank(HttpResponse<UserRoomRankRsp> rsp) {
                                super.onSuccess(rsp);
                                // Replaces any earlier response and opens the first title, which
                                // shows today's list.
                                rankData = rsp.data;
                                selectTab(0);
                            }
                        }));
                break;
        }
    }

    /**
     * The index is a title position, not a RoomRankTab type: 0 is the first title added (today)
     * and 1 the second (total); any other index only moves the indicator.
     */
    private void selectTab(int index) {
        if (indicatorHelper != null) {
            // Moves the indicator to the title even when no data has arrived yet.
            indicatorHelper.handlePageSelected(index);
        }
        if (rankData != null) {
            // Sets the adapter's tab type to the title position, before the new list is set.
            adapter.tabType = index;
            switch (index) {
                case 1:
                    // Copied into a new list, so the sublist handed to the adapter in setRankList
                    // is backed by this copy and not by the response.
                    setRankList(new ArrayList<>(rankData.richHistory));
                    break;
                case 0:
                    setRankList(new ArrayList<>(rankData.richToday));
                    break;
            }
        }
    }

    private void setupTabs() {
        magicIndicator.setVisibility(View.VISIBLE);

        // Both tabs are added with no parent; their order decides the indexes that selectTab maps
        // to today and history.
        tabs.add(new RoomRankTab(null, RoomRankTab.TYPE_TODAY, ResourceUtils.getString(R.string.day_list)));
        tabs.add(new RoomRankTab(null, RoomRankTab.TYPE_ALL, ResourceUtils.getString(R.string.total_list)));

        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // Adjust mode lets the two titles share the navigator width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs == null ? 0 : tabs.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabs.get(index).name);
                simplePagerTitleView.setNormalColor(ResourceUtils.getColor(R.color.white_transparent_70));
                simplePagerTitleView.setSelectedColor(ResourceUtils.getColor(R.color.white));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An IndexOutOfBoundsException raised by selectTab is caught here and
                        // dropped, so such a click changes nothing.
                        try {
                            selectTab(index);
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(UIUtil.dip2px(getContext(), 2.0));
                indicator.setColors(ResourceUtils.getColor(R.color.white));
                // Wrap-content mode sizes the line to the title text, not to the whole tab.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The helper needs the navigator already set on the indicator, since selectTab drives the
        // indicator through it.
        indicatorHelper = new FragmentContainerHelper(magicIndicator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // Puts the divider drawable only between titles, so with two tabs there is one divider.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(UIUtil.dip2px(getContext(), 1.0));
        titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.line_roomrank_divider));
    }

    private void initViews() {
        magicIndicator = findViewById(R.id.mi_send_indicator);
        emptyText = findViewById(R.id.tv_fragment_roomrank_none_text);

        recyclerView = findViewById(R.id.rcv_fragment_roomrank);
        // Inflated with no parent; setupRecycler later adds it to the adapter as its header.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.header_fragment_roomrank, null);
        levelImage = headerView.findViewById(R.id.iv_roomrank_level);
        firstContainer = headerView.findViewById(R.id.pll_roomrank_one);
        firstAvatar = headerView.findViewById(R.id.iv_roomrank_one_avatar);
        firstName = headerView.findViewById(R.id.tv_roomrank_one_name);
        firstCoin = headerView.findViewById(R.id.tv_roomrank_one_coin);
        secondContainer = headerView.findViewById(R.id.pll_roomrank_two);
        secondAvatar = headerView.findViewById(R.id.iv_roomrank_two_avatar);
        secondName = headerView.findViewById(R.id.tv_roomrank_two_name);
        secondCoin = headerView.findViewById(R.id.tv_roomrank_two_coin);
        thirdContainer = headerView.findViewById(R.id.pll_roomrank_three);
        thirdAvatar = headerView.findViewById(R.id.iv_roomrank_three_avatar);
        thirdName = headerView.findViewById(R.id.tv_roomrank_three_name);
        thirdCoin = headerView.findViewById(R.id.tv_roomrank_three_coin);
        // The size checks stop a click on an empty podium place from reading past the end of
        // rankList, for example a second-avatar click when only one entry was loaded.
        firstAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankList != null && rankList.size() >= 1) {
                    onUserClick(rankList.get(0));
                }
            }
        });
        secondAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankList != null && rankList.size() >= 2) {
                    onUserClick(rankList.get(1));
                }
            }
        });
        thirdAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankList != null && rankList.size() >= 3) {
                    onUserClick(rankList.get(2));
                }
            }
        });
        incomeLayout = findViewById(R.id.layout_room_rank_income);
        incomeView = findViewById(R.id.itl_room_rank_income);
    }

    /**
     * Expects initViews to have run, since it uses recyclerView and headerView.
     */
    private void setupRecycler() {
        adapter = new ChatRoomRankAdapter(null, tabIndex);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only rows at or after the header count get 15dp side insets; the header keeps
                // full width, and a view with no adapter position gives -1, so it gets none.
                int position = parent.getChildAdapterPosition(view);
                if (position >= adapter.getHeaderLayoutCount()) {
                    outRect.left = outRect.right = ResourceUtils.dpToPx(getContext(), 15.0F);
                }
            }
        });
        adapter.bindToRecyclerView(recyclerView);
        adapter.setHeaderView(headerView);
        // The header stays hidden until setRankList receives a non-empty list.
        headerView.setVisibility(View.GONE);
    }

    /**
     * A null or empty list hides the header and shows the empty message; otherwise the header
     * shows up to three entries and the adapter gets the rest.
     */
    public void setRankList(List<UserRoomRankVo> list) {
        rankList = list;

        if (list != null && list.size() > 0) {
            headerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // Only the contribution and charm indexes set a level image; other values leave it as
            // it was.
            switch (tabIndex) {
                case RoomRankTab.TYPE_CONTRIBUTE:
                    levelImage.setImageResource(R.drawable.bg_roomrank_contribute_level);
                    break;
                case RoomRankTab.TYPE_CHARM:
                    levelImage.setImageResource(R.drawable.bg_roomrank_charm_level);
                    break;
            }
            // Each podium place is shown only if the list reaches it; with two entries, first and
            // second are filled and the third place is hidden.
            if (rankList.size() >= 1) {
                firstContainer.setVisibility(View.VISIBLE);
                UserRoomRankVo firstRankVo = rankList.get(0);
                GlideUtils.loadCenterCropImage(mContext, firstAvatar, firstRankVo.avatar, R.drawable.ic_mine_avatar);
                firstName.setText(firstRankVo.nick);
                firstCoin.setText(TextFormatUtils.formatCompactCount(firstRankVo.gift));
            } else {
                firstContainer.setVisibility(View.GONE);
            }
            if (rankList.size() >= 2) {
                secondContainer.setVisibility(View.VISIBLE);
                UserRoomRankVo secondRankVo = rankList.get(1);
                GlideUtils.loadCenterCropImage(mContext, secondAvatar, secondRankVo.avatar, R.drawable.ic_mine_avatar);
                secondName.setText(secondRankVo.nick);
                secondCoin.setText(TextFormatUtils.formatCompactCount(secondRankVo.gift));
            } else {
                secondContainer.setVisibility(View.GONE);
            }
            if (rankList.size() >= 3) {
                thirdContainer.setVisibility(View.VISIBLE);
                UserRoomRankVo thirdRankVo = rankList.get(2);
                GlideUtils.loadCenterCropImage(mContext, thirdAvatar, thirdRankVo.avatar, R.drawable.ic_mine_avatar);
                thirdName.setText(thirdRankVo.nick);
                thirdCoin.setText(TextFormatUtils.formatCompactCount(thirdRankVo.gift));
            } else {
                thirdContainer.setVisibility(View.GONE);
            }
        } else {
            headerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(ResourceUtils.getString(R.string.nothing_is_here));
        }

        // The top three are shown in the header, the rest in the list
        if (rankList != null && rankList.size() >= 3) {
            // The sublist is a view of rankList from index 3; with five entries the adapter shows
            // two rows, and with exactly three it gets an empty list.
            adapter.setNewInstance(rankList.subList(3, rankList.size()));
            adapter.addChildClickViewIds(R.id.iv_item_roomrank_avatar);
            // Registered again on each call; the clicked row's entry is taken from the adapter,
            // which holds only entries after the top three.
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    UserRoomRankVo rankVo = ChatRoomRankFragment.this.adapter.getItem(position);
                    onUserClick(rankVo);
                }
            });
        } else {
            // Fewer than three entries fit entirely in the header, so the list is cleared.
            adapter.setNewInstance(null);
        }
    }

    private void onUserClick(UserRoomRankVo rankVo) {
        // Null can come from the adapter lookup, and a null context means there is nothing to open
        // the user page from, so both cases do nothing.
        if (rankVo == null) {
            return;
        }
        if (mContext != null) {
            Navigator.openUserZone(mContext, rankVo.userId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_roomrank;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    /**
     * Describes a ranking tab: TYPE_CONTRIBUTE and TYPE_CHARM are used as the fragment's tab
     * index, while TYPE_TODAY and TYPE_ALL tag the charm ranking's titles.
     */
    public static class RoomRankTab implements Serializable {
        public int type;
        public String name;
        /**
         * Set by the three-argument constructor; this fragment always passes null.
         */
        public ChatRoomRankFragment.RoomRankTab parent;

        public RoomRankTab(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public RoomRankTab(ChatRoomRankFragment.RoomRankTab parent, int type, String name) {
            this.type = type;
            this.name = name;
            this.parent = parent;
        }

        public static final int TYPE_CONTRIBUTE = 0;
        public static final int TYPE_CHARM = 1;
        public static final int TYPE_TODAY = 2;
        public static final int TYPE_ALL = 3;
    }
}
