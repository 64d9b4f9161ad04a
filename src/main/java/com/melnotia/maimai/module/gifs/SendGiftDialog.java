/*
 * Bottom-anchored dialog for choosing a gift, a count and recipients in a room, then handing a
 * send request to GiftMessageManager. The static show methods pass the recipient, starting tab
 * position and a gift id through the fragment arguments. onCreate reads the recipient and
 * position, and onActivityCreated builds the views, tabs and listeners in that order. A ViewPager
 * of gift tabs reports the selected gift and tab back into shared fields (currentTab, giftId,
 * giftNum), and updateSendPanel redraws the count and send controls from those fields. onStart
 * reloads the wallet balance and gift counts, and an event-bus handler refreshes the tab contents.
 */
package com.melnotia.maimai.module.gifs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.events.GiftUpdateEvent;
import com.melnotia.maimai.events.GameEvents;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.module.gifs.base.GiftBase;
import com.melnotia.maimai.module.gifs.base.GiftTabHolder;
import com.melnotia.maimai.module.gifs.widget.GiftNumPopup;
import com.melnotia.maimai.module.gifs.widget.GiftSelectUserLayout;
import com.melnotia.maimai.module.gifs.widget.GiftTab;
import com.melnotia.maimai.module.gifs.widget.gesturegift.GestureGiftDrawLayout;
import com.melnotia.maimai.module.gifs.widget.gesturegift.GiftDrawLayout;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.GiftCountList;
import com.melnotia.maimai.net.model.GiftNum;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.net.model.WalletInfo;
import com.melnotia.maimai.net.model.jce.GiftDrawTrack;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.PTViewPager;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.GsonUtils;
import com.melnotia.maimai.utils.PageUrlUtil;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendGiftDialog extends BaseDialog {

    private static final String TAG = "SendGiftDialog";

    /**
     * Bundle keys for the arguments; KEY_GIFTID is only read in initTabs, while the other two are
     * read in onCreate.
     */
    private static final String KEY_USER_INFO = "USER_INFO";
    private static final String KEY_POSITION = "KEY_POSITION";
    private static final String KEY_GIFTID = "KEY_GIFTID";

    /**
     * Opens on position 1, which initTabs fills with the type-1 tab, and passes 0 as the gift id
     * to the adapter.
     */
    public static void show(FragmentManager manager, RoomUserInfo userInfo) {
        show(manager, userInfo, 1, 0L);
    }

    public static void show(FragmentManager manager, RoomUserInfo userInfo, long keyGiftId) {
        show(manager, userInfo, 1, keyGiftId);
    }

    public static void show(FragmentManager manager, RoomUserInfo userInfo, int position, long keyGiftId) {
        if (manager == null) {
            return;
        }
        // A visible instance already under TAG makes this call do nothing, so repeated taps do not
        // stack dialogs.
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment instanceof SendGiftDialog && fragment.isVisible()) {
            return;
        }
        SendGiftDialog dialog = new SendGiftDialog();
        Bundle args = new Bundle();
        // A null recipient leaves the key absent, and onCreate then keeps userInfo as null.
        if (userInfo != null) {
            args.putSerializable(KEY_USER_INFO, userInfo);
        }
        args.putInt(KEY_POSITION, position);
        args.putLong(KEY_GIFTID, keyGiftId);
        dialog.setArguments(args);
        // The state-loss variant lets the dialog be shown even after the host has saved its state.
        dialog.showAllowingStateLoss(manager, TAG);
    }

    /**
     * View references are filled in initViews, which runs after onViewCreated, so every reader of
     * these fields checks for null or runs only after initViews.
     */
    private View giftLayout;
    private GiftSelectUserLayout selectUserLayout;
    private GiftDrawLayout drawLayout;
    private MagicIndicator indicator;
    private PTViewPager viewPager;
    private GiftPanelAdapter panelAdapter;
    private CommonNavigator navigator;
    private PowerTextView sendButton;
    private TextView numText;
    private PowerLinearLayout numLayout;
    private GiftNumPopup numPopup;
    private ImageView packButton;
    private TextView balanceText;

    /**
     * Shared selection state: currentTab follows the pager page, giftNum is the count to send, and
     * giftId is -1 until a gift is picked.
     */
    private GiftTab currentTab;
    /**
     * The draw tab sets this to 0 and then to the count its drawing reports; the other tabs reset
     * it to 1 and change it through the count popup.
     */
    private int giftNum = 1;
    /**
     * Holds the position from the arguments until initTabs moves the pager there, and after that
     * follows every page change.
     */
    private int selectedPosition = 1;
    private long giftId = -1;
    private RoomUserInfo userInfo;
    private List<GiftNum> giftNums = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_seat_gift;
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    public int getWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        // Full screen height minus the status bar, so the dialog fills the screen below the status
        // bar while the panel itself sits at the bottom.
        return ScreenUtils.getScreenHeight(mActivity) - StatusBarUtils.getStatusBarHeight(mActivity);
    }

    @Override
    public boolean bindMessages() {
        return true;
    }

    /**
     * Static copy of the latest user gift list, set in loadGiftCount and cleared in onDestroyView,
     * so it is shared by every instance and is null when no dialog view exists.
     */
    public static List<UserGift> gifts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(KEY_USER_INFO)) {
                userInfo = (RoomUserInfo) arguments.getSerializable(KEY_USER_INFO);
            }
            // getInt returns 0 when the key is absent, but show always writes it.
            selectedPosition = arguments.getInt(KEY_POSITION);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is installed here but checks panelAdapter and giftLayout for null, because
        // those are only assigned later in onActivityCreated.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The check leaves out the draw tab (type 4), so touches on the drawing area never
                // close the dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN && panelAdapter != null && giftLayout != null && currentTab != null
                        && currentTab.getType() != 4) {
                    // Raw screen coordinates are compared with the panel's visible rect; when the
                    // rect is null every down touch closes the dialog.
                    Rect rect = ViewAnimationUtils.getVisibleRect(giftLayout);
                    // a touch outside the gift panel closes the dialog
                    if (rect == null || !rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        dismissAllowingStateLoss();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Notifies the server that the panel is open; closeGiftPanel in onDestroyView pairs with
        // it.
        addObserver(MaiMaiAgent.openGiftPanel().subscribeWith(new HttpResponseObserver<HttpResponse<Object>>() {

        }));
    }

    @Override
    public void setupLayoutParams(WindowManager.LayoutParams params) {
        super.setupLayoutParams(params);
        params.windowAnimations = R.style.DialogBottomShow;
        // Starts with no dimming, and updateDimAmount later raises it for the draw tab.
        params.dimAmount = 0f;
        params.gravity = Gravity.BOTTOM;
    }


    /**
     * Dims the background to 0.5 only while the draw tab is current and clears it on every other
     * tab; it does nothing until the adapter and current tab exist.
     */
    private void updateDimAmount() {
        if (panelAdapter == null || currentTab == null) {
            return;
        }
        if (currentTab.getType() == 4) {
            setDimAmount(0.5f);
        } else {
            setDimAmount(0f);
        }
    }

    /**
     * Builds seven tabs in a fixed order, so pager positions follow it: 0 draw (type 4), 1 all
     * (type 1), 2 type 5, 3 type 3, 4 type 6, 5 type 7, 6 pack (type 2).
     */
    private void initTabs() {
        List<GiftTab> tabs = new ArrayList<>();
        GiftTab drawTab = new GiftTab();
        drawTab.setType(4);
        drawTab.setTabName(ResourceUtils.getString(R.string.drawlist));
        drawTab.setSelectDrawable(R.drawable.ic_gift_draw_p);
        drawTab.setNormalDrawable(R.drawable.ic_gift_draw_n);
        tabs.add(drawTab);
        GiftTab allTab = new GiftTab();
        allTab.setType(1);
        allTab.setTabName(ResourceUtils.getString(R.string.gift_all));
        allTab.setSelectDrawable(R.drawable.ic_room_gift_p);
        allTab.setNormalDrawable(R.drawable.ic_room_gift_n);
        tabs.add(allTab);
        GiftTab lightTab = new GiftTab();
        lightTab.setType(5);
        lightTab.setTabName(ResourceUtils.getString(R.string.activity));
        lightTab.setSelectDrawable(R.drawable.huo1);
        lightTab.setNormalDrawable(R.drawable.huo);
        tabs.add(lightTab);
        GiftTab vipTab = new GiftTab();
        vipTab.setType(3);
        vipTab.setTabName(ResourceUtils.getString(R.string.aristocracy));
        vipTab.setSelectDrawable(R.drawable.huangguan1);
        vipTab.setNormalDrawable(R.drawable.huangguan);
        tabs.add(vipTab);
        GiftTab noblestTab = new GiftTab();
        noblestTab.setType(6);
        noblestTab.setTabName(ResourceUtils.getString(R.string.aristocracy));
        noblestTab.setSelectDrawable(R.drawable.guoqi1);
        noblestTab.setNormalDrawable(R.drawable.guoqi);
        tabs.add(noblestTab);

        //add Mingren

        GiftTab mingrenTab = new GiftTab();
        mingrenTab.setType(7);
        mingrenTab.setTabName(ResourceUtils.getString(R.string.aristocracy));
        mingrenTab.setSelectDrawable(R.drawable.mingren1);
        mingrenTab.setNormalDrawable(R.drawable.mingren);
        tabs.add(mingrenTab);

        GiftTab packTab = new GiftTab();
        packTab.setType(2);
        packTab.setTabName(ResourceUtils.getString(R.string.gift_pack));
        packTab.setSelectDrawable(R.drawable.ic_room_backpack_p);
        packTab.setNormalDrawable(R.drawable.ic_room_backpack_n);
        tabs.add(packTab);

        Bundle arguments = getArguments();
        // The gift id from the arguments goes only to the adapter; a missing bundle gives 0.
        long keyGiftId = arguments != null ? arguments.getLong(KEY_GIFTID, 0) : 0;
        panelAdapter = new GiftPanelAdapter(getChildFragmentManager(), tabs, keyGiftId);
        panelAdapter.bindViewPager(viewPager);
        panelAdapter.setListener(new GiftPanelAdapter.GiftPanelSelectListener() {
            @Override
            public void onGiftSelected(UserGift userGift, int type, int position) {
                Gift gift = userGift.getGift();
                // The GiftBase message is sent before the null check, so listeners hear about a
                // selection even when it has no gift.
                sendMessage(new GiftBase(gift));
                if (gift == null) {
                    return;
                }
                drawLayout.setGift(gift);
                // Setting giftId is what enables the send button and the count popup.
                giftId = gift.getGid();
                updateSendPanel(gift);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                currentTab = panelAdapter.getTab(selectedPosition);
                sendMessage(new GiftTabHolder(currentTab));
                // On the draw tab the count starts at 0 because the drawing has no gifts yet;
                // every other tab starts at 1.
                if (currentTab != null && currentTab.getType() == 4) {
                    if (drawLayout != null) {
                        drawLayout.open();
                    }
                    giftNum = 0;
                    updateSendPanel(null);
                } else {
                    if (drawLayout != null) {
                        drawLayout.close();
                    }
                    giftNum = 1;
                    updateSendPanel(null);
                }
                // The dim level depends on the new currentTab, so it is updated after currentTab
                // is set.
                updateDimAmount();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        navigator = new CommonNavigator(mActivity);
        // Without adjust mode the titles keep their own width and the bar scrolls when they do not
        // fit.
        navigator.setAdjustMode(false);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return panelAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // No title view is built for position 6, the pack tab; the separate pack button is
                // how that page is reached.
                if (position == 6) {
                    return null;
                }
                CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                final ImageView iconView = new ImageView(context);
                // Each title is an icon 40dp wide and 20dp high with 10dp of padding on each side,
                // so the image gets 20dp of width.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ResourceUtils.dp(40),
                        ResourceUtils.dp(20));
                iconView.setLayoutParams(layoutParams);
                iconView.setPadding(ResourceUtils.dp(10), 0, ResourceUtils.dp(10), 0);
                iconView.setImageResource(panelAdapter.getTab(position).getNormalDrawable());
                titleView.setContentView(iconView, layoutParams);

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching without smooth scrolling matches the pager, which has swiping
                        // turned off in initViews.
                        viewPager.setCurrentItem(position, false);
                    }
                });
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        iconView.setImageResource(panelAdapter.getTab(index).getSelectDrawable());
                        // Choosing any titled tab puts the pack button back to its normal icon;
                        // the pack button's own handler sets the pressed icon.
                        packButton.setImageResource(R.drawable.ic_room_backpack_n);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        iconView.setImageResource(panelAdapter.getTab(index).getNormalDrawable());
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(ResourceUtils.dp(10));
                // The line height is 0dp, so the indicator takes part in the layout but draws no
                // visible line.
                indicator.setLineHeight(ResourceUtils.dp(0));
                indicator.setRoundRadius(ResourceUtils.dp(1.5f));
                indicator.setColors(ResourceUtils.getColor(R.color.color_04dec8));
                return indicator;
            }
        });
        indicator.setNavigator(navigator);
        // Binding passes pager scroll and selection to the indicator so the title icons swap
        // between the select and normal drawables.
        ViewPagerHelper.bind(indicator, viewPager);
        // An out-of-range position leaves the pager on its default page and currentTab null, and
        // then updateDimAmount and updateSendPanel do nothing.
        if (selectedPosition >= 0 && selectedPosition < panelAdapter.getCount()) {
            // currentTab is set here directly as well, because whether setCurrentItem calls
            // onPageSelected depends on whether the page actually changes; for example, position 0
            // may already be current and fire nothing.
            viewPager.setCurrentItem(selectedPosition, false);
            currentTab = panelAdapter.getTab(selectedPosition);
        }

        updateDimAmount();
    }

    /**
     * Redraws the count box and send button from currentTab and giftNum; the gift argument only
     * matters outside the draw tab, where a type-3 gift forces the count to 1.
     */
    private void updateSendPanel(Gift gift) {
        if (numLayout == null || sendButton == null || numText == null || panelAdapter == null || currentTab == null) {
            return;
        }
        ViewGroup.LayoutParams params = numLayout.getLayoutParams();
        // Draw tab: the count text is hidden, the button is rounded on all corners, and the muted
        // colours show that nothing is drawn yet (giftNum of 0 or less).
        if (currentTab.getType() == 4) {
            numText.setVisibility(View.GONE);
            sendButton.setRoundRadiusWithRefresh(ResourceUtils.dp(15), false);
            if (giftNum <= 0) {
                numLayout.setBorderColorWithRefresh(Color.parseColor("#3D9189"), false);
                sendButton.setBgColor(Color.parseColor("#3D9189"));
                sendButton.setTextColor(Color.parseColor("#CCCCCC"));
            } else {
                numLayout.setBorderColorWithRefresh(Color.parseColor("#04DEC8"), false);
                sendButton.setBgColor(Color.parseColor("#04DEC8"));
                sendButton.setTextColor(ResourceUtils.getColor(R.color.white));
            }
            // The box narrows to 80dp when the count text is hidden and widens to 102dp when it is
            // shown.
            params.width = ResourceUtils.dp(80);
            numLayout.setLayoutParams(params);
        } else {
            numLayout.setBorderColorWithRefresh(Color.parseColor("#04DEC8"), false);
            params.width = ResourceUtils.dp(102);
            numLayout.setLayoutParams(params);
            numText.setVisibility(View.VISIBLE);
            // Radii are given per corner, so the button is rounded only on its outer side next to
            // the count text.
            sendButton.setRoundRadiusArrayWithRefresh(new int[]{0, ResourceUtils.dp(15), ResourceUtils.dp(15), 0}, false);
            sendButton.setBgColor(Color.parseColor("#04DEC8"));
            sendButton.setTextColor(ResourceUtils.getColor(R.color.white));
            boolean showArrows = true;
            // For a type-3 gift the count is fixed at 1 and the arrow is removed; the numText
            // click handler also refuses the popup for these gifts.
            if (gift != null && gift.getType() == 3) {
                giftNum = 1;
                numText.setCompoundDrawables(null, null, null, null);
                showArrows = false;
            }
            if (showArrows) {
                Drawable drawable = ResourceUtils.getDrawable(R.drawable.ic_arrow_up);
                // setCompoundDrawables draws nothing unless the bounds are set, so the intrinsic
                // size is applied first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // In right-to-left layouts the arrow goes on the left side so it stays at the
                // trailing end.
                if (RtlUtil.isRtlLayout()) {
                    numText.setCompoundDrawables(drawable, null, null, null);
                } else {
                    numText.setCompoundDrawables(null, null, drawable, null);
                }
            }
            numText.setText(giftNum + "");
        }
    }

    private void initViews() {
        giftLayout = findViewById(R.id.gift_ly);
        drawLayout = findViewById(R.id.layout_gift_draw);
        balanceText = findViewById(R.id.dialog_gift_balance);
        packButton = findViewById(R.id.iv_user_pack);
        numLayout = findViewById(R.id.gift_num_num_num);
        numText = findViewById(R.id.dialog_gift_num);
        sendButton = findViewById(R.id.dialog_gift_send);
        selectUserLayout = findViewById(R.id.layout_gift_select_user);
        // The recipient from the arguments, possibly null, seeds the recipient picker, and the
        // send handler reads the chosen ids from it.
        selectUserLayout.setUserInfo(userInfo);
        indicator = findViewById(R.id.mic_seat_gift);
        viewPager = findViewById(R.id.fragment_vp_host_gift);
        // Swiping is off, so pages change only through title clicks, the pack button or code.
        viewPager.setCanScroll(false);

        setFragment(GiftTabInfoFragment.class, R.id.layout_gift_tab_fragment, "GiftTabInfoFragment");
        // Resets the selection so the send button asks for a gift until one is picked in this
        // view.
        giftId = -1;

        giftNums.clear();
        // The popup and its click handler share this list, so a popup position maps directly to a
        // count entry.
        giftNums = GiftManager.getGiftNums();
        numPopup = new GiftNumPopup(getContext(), giftNums, new GiftItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The count becomes the chosen entry's number; passing null as the gift keeps the
                // arrow visible.
                giftNum = giftNums.get(position).number;
                updateSendPanel(null);
            }
        });

        // Tabs need viewPager and indicator assigned above, and the listeners need numPopup and
        // drawLayout, so this order must be kept.
        initTabs();
        bindListeners();
        updateSendPanel(null);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and each one stops the send: no gift chosen, no recipient,
                // too few drawn gifts on the draw tab, and a missing required level on the type-3
                // tab.
                if (giftId == -1) {
                    ToastUtils.showToast(R.string.room_gift_please_choose);
                    return;
                }
                if (selectUserLayout.getSelectIds().size() == 0) {
                    ToastUtils.showToast(R.string.room_user_isnot_exist_try_again);
                    return;
                }
                // The draw tab needs at least 10 drawn gifts; 0 gets the nothing-drawn message,
                // while 1 to 9 get the at-least-10 message.
                if (currentTab != null && currentTab.getType() == 4 && giftNum < 10) {
                    if (giftNum <= 0) {
                        ToastUtils.showToast(R.string.you_draw_not_yet);
                    } else {
                        ToastUtils.showToast(R.string.draw_least_10_gifts);
                    }
                    return;
                }
                // Below level 1 the user gets a dialog offering to open the activation page
                // instead of sending.
                if (currentTab != null && currentTab.getType() == 3 && !PageUrlUtil.isAtLeastLevel1(AppState.userInfo.get().aristocracyLevel)) {
                    PTPowerDialog.Companion.builder(getActivity())
                            .content(R.string.need_aristocracy_ornot)
                            .cancel(R.string.cancel)
                            .sure(R.string.activate_now, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Navigator.openWebViewWithView(getActivity(), ResourceUtils.getString(R.string.aristocracy), PageUrlUtil.buildUrlWithId(1), null);
                                }
                            }).show();
                    return;
                }
                // The event holds the gift, count, recipient ids, current room and the select-all
                // flag; the draw track is added below.
                final GameEvents.RoomStateEvent event = new GameEvents.RoomStateEvent(giftId, giftNum, selectUserLayout.getSelectIds(), AppState.currentRoomId, selectUserLayout.isSelectAll());

                // Analytics failures are caught and ignored, so tracking can never stop the send.
                try {
                    AnalyticsTracker.getInstance()
                            .logSpendCredits(getActivity(), giftId + "", giftId + "", currentTab.getType() + "", 0.00d);
                    AnalyticsTracker.getInstance().logEvent("logSpendCreditsEvent");
                } catch (Throwable ignored) {

                }

                // On the draw tab the drawn points and panel ratio are serialized to JSON in the
                // event name field, so the receiver can replay the shape.
                if (currentTab != null && currentTab.getType() == 4 && drawLayout != null) {
                    GiftDrawTrack track = new GiftDrawTrack();
                    track.ratio = drawLayout.getDrawPanelRatio();
                    track.trackList = drawLayout.getDrawPoints();
                    event.name = GsonUtils.toJson2(track);
                }
                GiftMessageManager.getInstance().sendGift(event);
                // The dialog closes right after handing off the event, without waiting for a
                // result.
                dismissAllowingStateLoss();
            }
        });
        findViewById(R.id.ll_roomgift_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openRecharge(mActivity, null);
            }
        });
        numText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift is looked up again by id, so if no gift is selected or the id does not
                // resolve, the popup stays closed; it is also blocked on the draw tab and for
                // type-3 gifts.
                Gift gift = GiftManager.getGiftById(giftId);
                if (gift == null || currentTab == null || currentTab.getType() == 4 || gift.getType() == 3) {
                    return;
                }
                numPopup.showBelow(findViewById(R.id.dialog_gift_num_ll_line));
            }
        });
        drawLayout.setOnStatusListener(new GestureGiftDrawLayout.OnStatusListener() {
            @Override
            public void onNumberUpdate(int num) {
                // Drawing updates are ignored unless the draw tab is current, so the count of
                // another tab is never overwritten.
                if (currentTab == null || currentTab.getType() != 4) {
                    return;
                }
                // The count follows the drawing, so updateSendPanel switches the button to active
                // colours once the count is above 0.
                giftNum = num;
                updateSendPanel(null);
            }

            @Override
            public void onMaxNumber() {
                ToastUtils.showToast(R.string.draw_gift_exceed_100);
            }

            @Override
            public void onClose() {
                // Closing the drawing surface closes the whole dialog.
                dismissAllowingStateLoss();
            }
        });

        packButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    packButton.setImageResource(R.drawable.ic_room_backpack_p);
                    // Position 6 is the pack tab, which has no title in the indicator; the pressed
                    // icon is set here and cleared when another title is chosen.
                    viewPager.setCurrentItem(6, false);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        loadWallet();
        loadGiftCount();
    }

    private void loadWallet() {
        addObserver(MaiMaiAgent.getWallet()
                .subscribeWith(new HttpResponseObserver<HttpResponse<WalletInfo>>() {
                    @Override
                    public void onSuccess(HttpResponse<WalletInfo> walletInfoHttpResponse) {
                        showWallet(walletInfoHttpResponse);
                    }

                    @Override
                    public void onFailure(BaseException exception) {
                        // On failure the balance area shows the recharge label, and a toast
                        // appears only when the error has a message.
                        balanceText.setText(ResourceUtils.getString(R.string.recharge));
                        if (!TextUtils.isEmpty(exception.getMessage())) {
                            ToastUtils.showToast(exception.getMessage());
                        }
                    }

                    public void showWallet(HttpResponse<WalletInfo> walletInfoHttpResponse) {
                        WalletInfo walletInfo = walletInfoHttpResponse.data;
                        if (walletInfo != null) {
                            // The amount is shown with digit grouping; a response with no data
                            // falls back to the recharge label.
                            long balance = walletInfo.getAmount();
                            balanceText.setText(TextFormatUtils.formatGroupedNumber(balance));
                        } else {
                            balanceText.setText(ResourceUtils.getString(R.string.recharge));
                        }
                    }
                }));
    }

    private void loadGiftCount() {
        addObserver(MaiMaiAgent.getGiftCount()
                .subscribeWith(new HttpResponseObserver<HttpResponse<GiftCountList>>() {
                    @Override
                    public void onSuccess(HttpResponse<GiftCountList> giftCountListHttpResponse) {
                        handleGiftCount(giftCountListHttpResponse);
                    }

                    @Override
                    public void onFailure(BaseException exception) {
                        exception.printStackTrace();
                    }

                    public void handleGiftCount(HttpResponse<GiftCountList> giftCountListHttpResponse) {
                        // Counts are ignored if the adapter is not built yet; otherwise they
                        // update the static gifts list and are pushed into the tabs.
                        if (giftCountListHttpResponse.data != null && panelAdapter != null) {
                            gifts = GiftManager.toUserGifts(giftCountListHttpResponse.data);
                            panelAdapter.updateSendGifts(gifts);
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static list keeps old counts out of the next dialog, which reloads them in
        // onStart.
        gifts = null;
        // Tells the server the panel is closed, matching openGiftPanel in onActivityCreated; this
        // subscription is not added with addObserver.
        MaiMaiAgent.closeGiftPanel().subscribe(new HttpResponseObserver<HttpResponse<Object>>() {
        });
    }

    /**
     * Delivered on the main thread, so the adapter can refresh its tab views directly; it is
     * skipped before initTabs has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftUpdateEvent(GiftUpdateEvent event) {
        if (panelAdapter != null) {
            panelAdapter.refreshTabGifts();
        }
    }
}
