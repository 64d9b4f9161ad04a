/*
 * A bottom-anchored dialog for sending equipment items to users picked in a room. onCreate reads
 * the target user and starting tab from the arguments and builds one tab entry per type in the
 * equip config's tab list. onActivityCreated then styles the window and wires the views: a pager
 * that can't be swiped, an icon tab strip bound to it, a quantity popup fed from the config's
 * number list, a recharge link and a send button. A panel selection is stored in selectedEquip,
 * and the send button needs that item and at least one selected user id before it posts the
 * request. onStart fetches the wallet balance each time the dialog starts.
 */
package com.melnotia.maimai.module.equip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.gift.EquipManager;
import com.melnotia.maimai.module.gifs.GiftItemClickListener;
import com.melnotia.maimai.module.gifs.widget.GiftSelectUserLayout;
import com.melnotia.maimai.module.gifs.widget.GiftNumPopup;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Equip;
import com.melnotia.maimai.net.model.EquipConfig;
import com.melnotia.maimai.net.model.GiftNum;
import com.melnotia.maimai.net.model.WalletInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.widget.PTViewPager;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class SendEquipDialog extends BaseDialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String USER_INFO_KEY = "USER_INFO";
    private static final String KEY_POSITION_KEY = "KEY_POSITION";

    PTViewPager viewPager;
    EquipPanelAdapter panelAdapter;

    private MagicIndicator magicIndicator;
    private View rootView;
    private RoomUserInfo userInfo;

    private TextView balanceText;
    private TextView numText;

    private EquipConfig equipConfig;

    /**
     * Tab index to open first; initViews applies it only when it lies between 0 and the page count
     * minus one.
     */
    private int position = 0;
    private GiftSelectUserLayout userSelectLayout;
    /**
     * Stays null until a panel reports a selection; setupContent resets it to null, and the send
     * button refuses to send while it is null.
     */
    private Equip selectedEquip;
    /**
     * Quantity to send: 1 until a row in the quantity popup replaces it. setupContent does not
     * reset it.
     */
    private int selectedNum = 1;

    private GiftNumPopup giftAdapter;
    /**
     * One GiftNum per entry of the config's numList, rebuilt in setupContent; popup row positions
     * index straight into this list.
     */
    private List<GiftNum> gifNums = new ArrayList<>();

    /**
     * Built in onCreate from the config's tab list and handed to the panel adapter.
     * getItemDrawable indexes it by tab position, so its order must match the pager's pages.
     */
    List<EquipItem> equipItems;
    private View sendButton;

    public SendEquipDialog() {
    }


    public static SendEquipDialog newInstance(RoomUserInfo userInfo) {
        // Opens on the first tab.
        return newInstance(userInfo, 0);
    }

    public static SendEquipDialog newInstance(RoomUserInfo userInfo,int position) {
        SendEquipDialog fragment = new SendEquipDialog();
        Bundle args = new Bundle();
        args.putSerializable(USER_INFO_KEY, userInfo);
        args.putInt(KEY_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PopMenuNoDim);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // userInfo stays null when the key is absent, and getInt yields 0 when the position
            // key is missing.
            if (bundle.containsKey(USER_INFO_KEY))
                userInfo = (RoomUserInfo) bundle.getSerializable(USER_INFO_KEY);
            position = bundle.getInt(KEY_POSITION_KEY);
        }
        // The config is read once per creation. Both the tab list and the quantity list come from
        // this snapshot, so a null config gives no tabs and no quantities.
        equipConfig = EquipManager.getEquipConfig();
        equipItems = buildEquipItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(true);
        // The inflated view is cached, so a later onCreateView on the same instance returns the
        // same view instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_seat_equip, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window is styled before setupContent looks up and wires the views in the layout
        // returned by onCreateView.
        setupWindow();
        setupContent();
    }

    private void setupWindow() {
        Window window = getDialog().getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // A transparent window background lets the layout draw its own backdrop. Together with
        // dimAmount 0, the room behind stays undimmed.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.DialogBottomShow;

        lp.dimAmount = 0;
        // Pinned to the bottom, full width and only as tall as its content, sliding in with the
        // DialogBottomShow animation.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    public void show(FragmentActivity mActivity) {
        // A null activity is ignored and nothing is shown.
        if (mActivity == null) return;
        showAllowingStateLoss(mActivity.getSupportFragmentManager(), "SendGiftDialog");
    }

    private void initViews() {

        magicIndicator = (MagicIndicator) findViewById(R.id.mic_seat_gift);
        userSelectLayout = (GiftSelectUserLayout) findViewById(R.id.layout_gift_select_user);
        userSelectLayout.setUserInfo(userInfo);
        viewPager = (PTViewPager) findViewById(R.id.fragment_vp_host_gift);
        // Swiping is off, so in this code pages change only through tab clicks or the initial
        // setCurrentItem.
        viewPager.setCanScroll(false);
        panelAdapter = new EquipPanelAdapter(getChildFragmentManager(), equipItems);
        panelAdapter.setViewPager(viewPager);
        // On selection the item is stored and an up arrow is put on the quantity text: on the left
        // in RTL layouts, otherwise on the right. The null check matters because initViews runs
        // before setupContent assigns numText.
        panelAdapter.setListener(new EquipPanelAdapter.OnPanelEquipSelectListener() {
            @Override
            public void onEquipSelected(Equip equip, int position, int category) {
                selectedEquip = equip;
                if (numText != null) {
                    Drawable arrow = ResourceUtils.getDrawable(R.drawable.ic_arrow_up);
                    arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
                    if (RtlUtil.isRtlLayout()) {
                        numText.setCompoundDrawables(arrow, null, null, null);
                    } else {
                        numText.setCompoundDrawables(null, null, arrow, null);
                    }

                }
            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode spreads the tabs evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return panelAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // Each tab swaps its icon between the selected and normal drawables as the
                // selection moves, alongside the colour transition between the two colours set
                // below.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context) {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        RtlUtil.setCompoundDrawablesMirrored(this, null, getItemDrawable(index, true), null, null);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        RtlUtil.setCompoundDrawablesMirrored(this, null, getItemDrawable(index, false), null, null);
                    }
                };
                simplePagerTitleView.setText(panelAdapter.getPageTitle(position));
                simplePagerTitleView.setTextSize(13);
                simplePagerTitleView.setPadding(0, 0, 0, 0);
                simplePagerTitleView.setNormalColor(Color.parseColor("#9694A1"));
                simplePagerTitleView.setSelectedColor(ResourceUtils.getColor(R.color.white));
                simplePagerTitleView.setIncludeFontPadding(false);
                // Tabs start with the normal icon; onSelected replaces it when the strip marks a
                // tab as selected.
                RtlUtil.setCompoundDrawablesMirrored(simplePagerTitleView, null, getItemDrawable(position, false), null, null);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the final parameter captured per tab, so each tab opens its
                        // own page.
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            private Drawable getItemDrawable(int index, boolean selected) {
                // Relies on equipItems being in page order. The icon is sized to a 25dp square,
                // and a null drawable is returned as-is with no bounds set.
                EquipItem equipItem = equipItems.get(index);
                Drawable drawable = ResourceUtils.getDrawable(selected ? equipItem.drawableSelect : equipItem.drawableNormal);
                if (drawable != null) {
                    drawable.setBounds(0, 0, ResourceUtils.dpToPx(mActivity, 25), ResourceUtils.dpToPx(mActivity, 25));
                }
                return drawable;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is supplied, so selection shows only through title colour and icon.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the tab strip in step with the pager's current page.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // An out-of-range start, for example 5 with three tabs, is ignored and the pager keeps its
        // default page.
        if (position >= 0 && position < panelAdapter.getCount()) {
            viewPager.setCurrentItem(position);
        }
    }

    private synchronized void setupContent() {

        // Clearing the selection and the quantity list first means a repeated call neither sends a
        // stale item nor duplicates popup rows.
        selectedEquip = null;
        gifNums.clear();
        if (equipConfig != null && equipConfig.numList != null) {
            for (Integer num : equipConfig.numList) {
                GiftNum giftNum = new GiftNum();
                giftNum.number = num;
                gifNums.add(giftNum);
            }
        }
        // initViews runs before numText is looked up, which is why the selection listener checks
        // numText for null.
        initViews();
        balanceText = (TextView) findViewById(R.id.dialog_gift_balance);
        numText = (TextView) findViewById(R.id.dialog_gift_num);
        sendButton = findViewById(R.id.dialog_gift_send);
        // Shows the current quantity, 1 on first open.
        updateNumText(selectedNum);
        giftAdapter = new GiftNumPopup(getContext(), gifNums, new GiftItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a numList of [1, 10, 99], tapping the third row sets selectedNum to 99 and
                // the text to "99".
                selectedNum = gifNums.get(position).number;
                updateNumText(selectedNum);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no item chosen the dialog stays open and only a toast appears.
                if (selectedEquip == null) {
                    ToastUtils.showToast(R.string.room_gift_please_choose);
                } else {
                    // The dialog is dismissed before recipients are checked. An empty selection
                    // therefore closes it and shows a toast without sending anything.
                    dismissAllowingStateLoss();
                    if (userSelectLayout.getSelectIds().size() == 0) {
                        ToastUtils.showToast(R.string.room_user_isnot_exist_try_again);
                        return;
                    }
                    // The select-all flag travels with the id list.
                    sendEquip(selectedEquip, selectedNum, userSelectLayout.getSelectIds(), userSelectLayout.isSelectAll());

                }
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
                giftAdapter.showBelow(findViewById(R.id.dialog_gift_num_ll_line));
            }
        });
    }

    /**
     * Static and using only its parameters, so the response handlers touch no dialog views after
     * dismissal. Success does nothing. On failure the exception message is toasted only when
     * showServerMsg() returns false.
     */
    private static void sendEquip(Equip selectedEquip, int selectedNum, List<Long> userIds, boolean selectAll) {
        // The room id is read at send time, not when the dialog was created.
        MaiMaiAgent.sendEquip(userIds, selectedEquip, selectedNum, RoomManagerUtils.getRoomId(), selectAll).subscribe(new HttpResponseObserver<HttpResponse<Object>>() {
            @Override
            public void onSuccess(HttpResponse<Object> response) {
            }

            @Override
            public void onFailure(BaseException e) {
                if (!e.showServerMsg()) {
                    ToastUtils.showToast(e.getMessage());
                }
            }
        });
    }

    private void updateNumText(int number) {
        // Converts the count to plain decimal text, e.g. 10 becomes "10".
        String numberText = number + "";
        numText.setText(numberText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the balance is fetched again whenever the dialog becomes started
        // again.
        loadWalletBalance();
    }

    private void loadWalletBalance() {
        addObserver(
                MaiMaiAgent.getWallet()
                        .subscribeWith(new HttpResponseObserver<HttpResponse<WalletInfo>>() {
                            @Override
                            public void onSuccess(HttpResponse<WalletInfo> response) {
                                WalletInfo info = response.data;
                                // When the response carries no data, the recharge label is shown
                                // in place of a number.
                                if (null != info) {
                                    long amount = info.getAmount();
                                    balanceText.setText(TextFormatUtils.formatGroupedNumber(amount));
                                } else {
                                    balanceText.setText(ResourceUtils.getString(R.string.recharge));
                                }
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                // Failure falls back to the recharge label too, and a toast
                                // appears only when the message is non-empty.
                                balanceText.setText(ResourceUtils.getString(R.string.recharge));
                                if (!TextUtils.isEmpty(e.getMessage())) {
                                    ToastUtils.showToast(e.getMessage());
                                }
                            }
                        })
        );
    }

    /**
     * Produces one EquipItem per tabList entry, in the same order and including duplicates. Type
     * codes 1 to 5 set a name and a selected/normal icon pair. Any other code still adds an item
     * with only equipType set. With a null config or tab list the result is empty, so no tabs are
     * built.
     */
    private List<EquipItem> buildEquipItems() {
        List<EquipItem> equipItemList = new ArrayList<>();
        if (null != equipConfig && null != equipConfig.tabList) {
            for (Integer type : equipConfig.tabList) {
                EquipItem equipItem = new EquipItem();
                equipItem.equipType = type;
                switch (type) {
                    case 4:
                        equipItem.name = ResourceUtils.getString(R.string.equip_bubble);
                        equipItem.drawableSelect = R.drawable.ic_equip_bubble_select;
                        equipItem.drawableNormal = R.drawable.ic_equip_bubble_normal;
                        break;
                    case 1:
                        equipItem.name = ResourceUtils.getString(R.string.equip_headware);
                        equipItem.drawableSelect = R.drawable.ic_equip_headwear_select;
                        equipItem.drawableNormal = R.drawable.ic_equip_headwear_normal;
                        break;
                    case 3:
                        equipItem.name = ResourceUtils.getString(R.string.equip_profile);
                        equipItem.drawableSelect = R.drawable.ic_equip_profile_select;
                        equipItem.drawableNormal = R.drawable.ic_equip_profile_normal;
                        break;
                    case 2:
                        equipItem.name = ResourceUtils.getString(R.string.equip_ride);
                        equipItem.drawableSelect = R.drawable.ic_equip_horse_select;
                        equipItem.drawableNormal = R.drawable.ic_equip_horse_normal;
                        break;
                    case 5:
                        equipItem.name = ResourceUtils.getString(R.string.equip_wave);
                        equipItem.drawableSelect = R.drawable.ic_equip_wave_select;
                        equipItem.drawableNormal = R.drawable.ic_equip_wave_normal;
                        break;
                    default:
                        break;
                }
                equipItemList.add(equipItem);
            }
        }
        return equipItemList;
    }
}
