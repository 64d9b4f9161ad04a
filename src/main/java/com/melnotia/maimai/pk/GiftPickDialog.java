/*
 * A full-screen dialog where the user picks the gift for a PK match and then starts it. Gifts from
 * GiftManager are split into pages of eight, each a four-column grid with its own GiftGridAdapter.
 * Selection is shared through userGift, unlimitSelected and the adapter list: tapping a cell
 * clears the unlimited flag and highlights that gid on every page, and switching unlimited back on
 * clears the pick. The start button copies the gift, the unlimited flag, the type and the duration
 * into the PKManager singleton. Depending on the current room and seat, it then either starts the
 * match or shows a prompt.
 */
package com.melnotia.maimai.pk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.chatui.adapter.EmotionPagerAdapter;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.PkEnterRoomEvent;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.ui.CustomIndicator;
import com.melnotia.maimai.ui.widget.CustomGridView;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class GiftPickDialog extends BaseDialogFragment {
    /**
     * Match length and kind, read from the arguments in onCreate and copied to PKManager when the
     * match starts.
     */
    private int duration;
    private int type;

    /**
     * The gift picked by tapping a cell, or null when none is picked; if unlimitSelected is true
     * at start time, it is replaced by the first gift in the list.
     */
    private UserGift userGift;

    private ViewPager viewPager;
    private MagicIndicator mMagicIndicator;
    private EmotionPagerAdapter pagerAdapter;
    private List<UserGift> allGifts = new ArrayList<>();

    /**
     * One adapter per page, filled by createEmotionGridView so a selection change can be pushed to
     * every page at once.
     */
    private List<GiftGridAdapter> gridAdapters = new ArrayList<>();
    private TextView pkGold;
    private ImageView select_pk_limit;
    private View rootView;
    private View startPk;
    /**
     * Starts true, so with no tap the first gift in the list is used.
     */
    boolean unlimitSelected = true;

    //创建dialog
    public static GiftPickDialog create(int type, int duration) {
        // Type and duration travel in the arguments bundle, which survives fragment recreation;
        // onCreate reads them back.
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("duration", duration);
        GiftPickDialog fragment = new GiftPickDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PopMenuNoDim);
        // type falls back to 1 when the key is absent, while duration falls back to 0.
        type = getArguments().getInt("type", 1);
        duration = getArguments().getInt("duration");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(true);

        // Order matters: the gifts must be loaded before setupView pages them, and initView must
        // find the views that setupView then wires.
        initData();
        initWindow();
        initView(inflater, container);
        setupView();
        return rootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.dialog_pick_gift, container, false);
        viewPager = rootView.findViewById(R.id.gift_container);
        mMagicIndicator = rootView.findViewById(R.id.pickgift_mic);
        startPk = rootView.findViewById(R.id.start_a_pk);
        pkGold = rootView.findViewById(R.id.pk_gold);
        select_pk_limit = rootView.findViewById(R.id.select_pk_umlimit);
        // Each newly built view starts with no gift picked.
        userGift = null;
    }

    private void initData() {
        allGifts = GiftManager.getNormalUserGifts();

    }

    private void setupView() {
        setupViewState();
        setupViewPager();
        startPk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlimited mode overrides any tapped cell and takes the first gift, provided the
                // list is not empty.
                if (unlimitSelected && allGifts != null && allGifts.size() > 0) {
                    userGift = allGifts.get(0);
                }
                // Reached when unlimited is off and nothing was tapped, or when the list is empty:
                // a toast asks for a gift and nothing is started.
                if (userGift == null || userGift.getGift() == null) {
                    ToastUtils.showToast(R.string.pk_select_gift);
                    return;
                }
                // The choice is written to the singleton before the room checks, so whichever
                // branch runs next finds it already set.
                PKManager.getInstance().giftId = userGift.getGift().getGid();
                PKManager.getInstance().unlimitGift = unlimitSelected;
                PKManager.getInstance().type = type;
                PKManager.getInstance().minutes = duration;
                // A room id of zero or less means the user is in no room, so they are prompted to
                // enter their own room first.
                if (AppState.currentRoomId <= 0) {
                    //没有直播弹框
                    PkMessageDialog.Companion.show(GiftPickDialog.this, PkMessageDialog.Companion.getEnter_myroom_start(), null);
                } else if (AppState.currentRoomId != UserSession.getUid() && RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) == null) {
                    // Reached when the user is in another user's room without a seat. In v2 mode,
                    // types 2 and 4 may start anyway; other types prompt the user to take a seat
                    // first.
                    if (PKManager.getInstance().isV2 && (type == 2 || type == 4)) {

                        PKManager.getInstance().startPk((BaseActivity) getActivity(), getDisposeComposite(), new Callback<Integer, String>() {
                            @Override
                            public void onCallback(Integer integer, String s) {
                                // Returns without touching the dialog when it is no longer
                                // attached to an activity; otherwise it clears the pick and
                                // closes.
                                if (getActivity() == null) return;
                                userGift = null;
                                dismissAllowingStateLoss();
                            }
                        });
                    } else {
                        //没有上麦
                        PkMessageDialog.Companion.show(GiftPickDialog.this, PkMessageDialog.Companion.getEnter_room_mic_start(), null);
                    }
                } else if (AppState.currentRoomId == UserSession.getUid()) {
                    //房主没开
                    EventBusHelper.postMessage(new PkEnterRoomEvent(UserSession.getUid(), PkMessageDialog.Companion.getEnter_myroom_start()));
                } else {
                    // Remaining case: in another user's room and seated there, so the match starts
                    // at once.
                    PKManager.getInstance().startPk((BaseActivity) getActivity(), getDisposeComposite(), new Callback<Integer, String>() {
                        @Override
                        public void onCallback(Integer integer, String s) {
                            if (getActivity() == null) return;
                            userGift = null;
                            dismissAllowingStateLoss();
                        }
                    });
                }
            }
        });
    }

    private void setupViewState() {
        select_pk_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning unlimited off only swaps the icon and leaves no gift picked. Turning it
                // back on clears the highlight on every page and drops the picked gift.
                if (unlimitSelected) {
                    unlimitSelected = false;
                    select_pk_limit.setImageResource(R.drawable.unselect_arrow);
                } else {
                    notifyGridAdapterWithSelectGid(-1L);
                    userGift = null;
                    unlimitSelected = true;
                    select_pk_limit.setImageResource(R.drawable.select_arrow);
                }
            }
        });
        // Sets the icon to match the flag's current value when the view is built.
        if (unlimitSelected) {
            select_pk_limit.setImageResource(R.drawable.select_arrow);
        } else {
            select_pk_limit.setImageResource(R.drawable.unselect_arrow);
        }
    }

    private void setupViewPager() {
        List<GridView> dataList = new ArrayList<>();
        List<UserGift> userGifts = new ArrayList<>();
        // Example: 19 gifts give pages of 8, 8 and 3; the two full pages are built inside the
        // loop, and the remaining 3 are built after it.
        for (UserGift userGift : allGifts) {
            userGifts.add(userGift);
            if (userGifts.size() == 8) {
                GridView gridView = createEmotionGridView(userGifts);
                if (gridView == null) {
                    continue;
                }
                dataList.add(gridView);
                userGifts = new ArrayList<>();
            }
        }

        if (userGifts.size() > 0) {
            GridView gridView = createEmotionGridView(userGifts);
            if (gridView != null) {
                dataList.add(gridView);
            }
        }

        // Concatenating with an empty string turns the configured gold amount into text.
        pkGold.setText(""+AppState.appConfigCache.pkGameGolds);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                oldPagerPos = position;
                try {
                    // Redraws the page's adapter when that page comes into view, so it shows the
                    // current selection; adapters and pages are added together in
                    // createEmotionGridView, so their indexes line up.
                    gridAdapters.get(position).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pagerAdapter = new EmotionPagerAdapter(dataList);
        viewPager.setAdapter(pagerAdapter);

        // One dot per page; the sizes are converted from dp so they scale with screen density.
        CustomIndicator indicator = new CustomIndicator(getContext());
        indicator.mItemCount = pagerAdapter.getCount();
        indicator.mSpacing = ResourceUtils.dp2px(getContext(),15);
        indicator.mNormalColor = Color.parseColor("#c2c2c2");
        indicator.mIndicatorColor = ResourceUtils.getColor(R.color.app_fg_status);
        indicator.mItemWidth = ResourceUtils.dp2px(getContext(),6);
        indicator.mHeight = ResourceUtils.dp2px(getContext(),6);
        indicator.mRadius = ResourceUtils.dp2px(getContext(),3);
        indicator.notifyDataSetChanged();
        mMagicIndicator.setNavigator(indicator);
        ViewPagerHelper.bind(mMagicIndicator, viewPager);
    }


    /**
     * Returns null when the fragment has no context, and the callers then skip that page.
     */
    private GridView createEmotionGridView(List<UserGift> userGifts) {
        Context context = getContext();
        if (context == null) return null;
        CustomGridView gridView = new CustomGridView(context);
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing(ResourceUtils.dp2px(getContext(),10));
        GiftGridAdapter gridAdapter = new GiftGridAdapter(context, userGifts);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from this grid's own adapter, so the position is relative to this
                // page.
                UserGift userGift = ((GiftGridAdapter) parent.getAdapter()).getItem(position);
                Gift gift = userGift.getGift();
                // Highlights the tapped gid on every page, which also removes any earlier
                // highlight on other pages, then turns unlimited off so the start button uses this
                // gift.
                notifyGridAdapterWithSelectGid(gift.getGid());
                GiftPickDialog.this.userGift = userGift;
                unlimitSelected = false;
                select_pk_limit.setImageResource(R.drawable.unselect_arrow);
            }
        });
        // Recorded so that selection changes and page switches can reach this adapter.
        gridAdapters.add(gridAdapter);
        return gridView;
    }


    /**
     * Sets the same gid on every page's adapter and redraws each one; passing -1 clears all
     * highlights.
     */
    public void notifyGridAdapterWithSelectGid(long gid) {
        if (gridAdapters != null) {
            for (GiftGridAdapter gridAdapter : gridAdapters) {
                gridAdapter.setSelectGid(gid);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化window
     */
    private void initWindow() {
        // Makes the window transparent, undimmed and full screen so the layout draws the panel
        // itself, and applies the bottom-show animation style.
        int animStyle = R.style.DialogBottomShow;
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics def = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(def);

        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = animStyle;
        params.dimAmount = 0f;
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

}
