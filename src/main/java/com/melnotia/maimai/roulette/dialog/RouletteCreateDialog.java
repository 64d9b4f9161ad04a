/*
 * Shows a full-screen dialog where the user picks a consumption type, an amount from that type's
 * values and a featured checkbox, then requests a new wheel through createLuckWheel. show() packs
 * the config list into the arguments and onCreate reads it back. onViewCreated binds the views and
 * sets up dismissal on outside touches, and onActivityCreated then builds the type grid and the
 * listeners. typeAdapter's selected position indexes consumeList, and goldText holds the chosen
 * amount as text, which getSelectedAmount parses. On a response with data, the wheel info is
 * stored in RouletteManager and the dialog closes, which fires the dismiss listener.
 */
package com.melnotia.maimai.roulette.dialog;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.browser.AppRouter;
import com.melnotia.maimai.common.util.ListUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.roulette.adapter.ConsumeTypeAdapter;
import com.melnotia.maimai.roulette.bean.ConsumeConfig;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.master.RouletteManager;
import com.melnotia.maimai.roulette.api.RouletteApiClient;
import com.melnotia.maimai.roulette.api.RouletteBaseCallback;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RouletteCreateDialog extends BaseDialog {
    private static final String KEY_DATA_ARG = "KEY_DATA";

    /**
     * Its on-screen bounds decide whether a touch on the full-screen root counts as outside the
     * dialog.
     */
    private View mainLayout;    //RouletteCreate的View

    private ConsumeTypeAdapter typeAdapter;

    private View goldLayout;
    private IconTextLayout goldText;
    private CheckBox roomerCheckBox;

    private View startButton;

    private RecyclerView typeRecycler;

    /**
     * Null until onCreate finds it in the arguments. It stays null if show() was not used.
     */
    private List<ConsumeConfig> consumeList;

    private DismissListener dismissListener;

    /**
     * Called from onDismiss on every dismissal: a successful start, an outside touch or any other
     * close.
     */
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Does nothing when activity is null. The cast requires listdata to be an ArrayList of
     * Parcelable items. showAllowingStateLoss lets the dialog appear even after the activity has
     * saved its state.
     */
    public static void show(FragmentActivity activity, List<ConsumeConfig> listdata, DismissListener dismissListener) {
        if (activity == null) return;
        RouletteCreateDialog dialog = new RouletteCreateDialog();
        Bundle arg = new Bundle();
        arg.putParcelableArrayList(KEY_DATA_ARG, (ArrayList<? extends Parcelable>) listdata);
        dialog.setArguments(arg);
        dialog.setDismissListener(dismissListener);
        dialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "RouletteCreateDialog");
    }

    public RouletteCreateDialog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(KEY_DATA_ARG)) {
            consumeList = getArguments().getParcelableArrayList(KEY_DATA_ARG);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_roulette_create;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();

        // The window fills the screen, so an outside tap lands on the root view. Any touch whose
        // raw screen point falls outside mainLayout's visible rectangle closes the dialog.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                // getGlobalVisibleRect gives screen coordinates, which matches getRawX/getRawY
                // rather than the view-relative getX/getY.
                mainLayout.getGlobalVisibleRect(rect);
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    dismissAllowingStateLoss();
                }
                // Returning false leaves the event unconsumed, so touches inside mainLayout still
                // reach its children.
                return false;   //注意false
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These must run after bindViews in onViewCreated, because both use typeRecycler, goldText
        // and the other bound views.
        setupTypeList();
        setupListeners();
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean canceledOnTouchOutside() {
        return true;
    }

    @Override
    public void setupLayoutParams(WindowManager.LayoutParams params) {
        super.setupLayoutParams(params);
        params.dimAmount = 0f;  //去除背景灰色
    }

    private void bindViews() {
        mainLayout = findViewById(R.id.mainlayout_roulettecreate);
        goldLayout = findViewById(R.id.layout_roulettecreate_gold);
        goldText = (IconTextLayout) findViewById(R.id.itl_roulettecreate_gold);
        roomerCheckBox = (CheckBox) findViewById(R.id.cb_roulettecreate_roomer);
        startButton = findViewById(R.id.btn_roulettecreate_start);
        typeRecycler = (RecyclerView) findViewById(R.id.rcv_type);
    }

    /**
     * Uses one grid column per config, so all types sit in a single row; with 3 configs the span
     * count is 3. A null or empty list sets no layout manager here. Item 0 is selected by default,
     * so its first value fills goldText.
     */
    private void setupTypeList() {
        typeAdapter = new ConsumeTypeAdapter();
        if (!ListUtils.isEmpty(consumeList)) {
            GridLayoutManager layoutManager = new GridLayoutManager(mActivity, consumeList.size());
            typeRecycler.setLayoutManager(layoutManager);
        }
        typeAdapter.bindToRecyclerView(typeRecycler);
        typeAdapter.setNewInstance(consumeList);
        ConsumeConfig currentConfig = typeAdapter.getItem(0);
        if (currentConfig != null && goldText != null) {
            Integer selectedNumGold = ListUtils.getOrNull(currentConfig.values, 0);
            if (selectedNumGold != null) {
                goldText.setText(selectedNumGold + "");
            }
        }
    }

    /**
     * Returns the amount shown in goldText, or 0 when goldText or its text is null or the text
     * holds a non-digit character.
     */
    private int getSelectedAmount() {
        if (goldText != null && goldText.getText() != null && TextUtils.isDigitsOnly(goldText.getText())) {
            return Integer.parseInt(goldText.getText());
        }
        return 0;
    }

    private void setupListeners() {
        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The selection moves before the config is checked, so the highlight follows the
                // tap even when getItem returns null.
                typeAdapter.setSelectedPosition(position);
                ConsumeConfig clickConfig = typeAdapter.getItem(position);
                if (clickConfig != null && goldText != null) {
                    // The icon is chosen the same way as in ConsumeTypeAdapter, and an unknown
                    // type keeps the previous icon. The amount then resets to the first value of
                    // the tapped type.
                    switch (clickConfig.consumeType) {
                        case 1:
                            goldText.setIcon(R.drawable.ic_gold);
                            break;
                        case 2:
                            goldText.setIcon(R.drawable.ic_silver);
                            break;
                        case 3://道具
                            goldText.setIcon(R.drawable.ic_draw_ticket);
                            break;
                    }
                    Integer selectedNumGold = ListUtils.getOrNull(clickConfig.values, 0);
                    if (selectedNumGold != null) {
                        goldText.setText(selectedNumGold + "");
                    }
                }
            }
        });

        // The whole row toggles the checkbox, so tapping its label works too.
        findViewById(R.id.ll_roulettecreate_roomer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomerCheckBox.setChecked(!roomerCheckBox.isChecked());
            }
        });

        // Opens a popup with the selected type's values and marks the current amount in it. The
        // chosen value is written back into goldText. Nothing happens when the selected index has
        // no config.
        goldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = typeAdapter.getSelectedPosition();
                ConsumeConfig consumeConfig = ListUtils.getOrNull(consumeList, selectedIndex);
                if (consumeConfig == null) {
                    return;
                }
                int selectedNumGold = getSelectedAmount();
                SelectNumPopup selectNumPopup = new SelectNumPopup(mActivity, selectedNumGold,
                        ListUtils.getOrNull(consumeList, selectedIndex).values, new SelectNumPopup.OnNumSelectedListener() {
                    @Override
                    public void onNumSelected(View anchor, int position, int value) {
                        goldText.setText(value + "");
                    }
                });
                selectNumPopup.showAt(v);
            }
        });

        // Sends the selected type, the parsed amount and the checkbox state to createLuckWheel.
        // The subscription is handed to addObserver.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = typeAdapter.getSelectedPosition();
                ConsumeConfig consumeConfig = ListUtils.getOrNull(consumeList, selectedIndex);
                if (consumeConfig == null) {
                    return;
                }
                boolean featured = roomerCheckBox.isChecked();
                int consumeType = ListUtils.getOrNull(consumeList, selectedIndex).consumeType;
                int selectedNumGold = getSelectedAmount();

                addObserver(
                        RouletteApiClient.createLuckWheel(consumeType, selectedNumGold, featured)
                                .subscribeWith(new RouletteBaseCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        // The cast is unchecked. It relies on createLuckWheel
                                        // emitting an HttpResponse of RouletteInfo.
                                        HttpResponse<RouletteInfo> response = (HttpResponse<RouletteInfo>) o;
                                        handleSuccess(response);
                                    }

                                    @Override
                                    public void onFailure(BaseException e) {
                                        // This error code shows a dialog offering a recharge, and
                                        // its confirm button opens the recharge screen.
                                        if (e.getmErrCode() == 10009) {
                                            PTPowerDialog.Companion.builder(mActivity)
                                                    .content(R.string.insufficient_golds_recharge_now)
                                                    .cancel(R.string.cancel)
                                                    .sure(R.string.recharge, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            AppRouter.openRecharge(mActivity);
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            // For other errors, the toast appears only when
                                            // showServerMsg returns false.
                                            if (!e.showServerMsg())
                                                ToastUtils.showToast(e.getMessage());
                                        }
                                    }

                                    public void handleSuccess(HttpResponse<RouletteInfo> response) {
                                        // Only a response with data stores the wheel info and
                                        // closes the dialog. A response without data leaves the
                                        // dialog open with no message.
                                        if (response.data != null) {
                                            RouletteManager.getInstance().setRouletteInfo(response.data);
                                            dismissAllowingStateLoss();
                                        }
                                    }
                                })
                );
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the base dismissal, whatever caused the close.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
