/*
 * Shows a dialog of broadcast messages where the user reads recent broadcasts and sends a small or
 * a big one. Views and listeners are bound in onViewCreated. onActivityCreated then builds the
 * list, wires pull-to-refresh, fetches data, starts a 2-second timer and fetches the silent
 * status. Two pieces of state drive the screen: broadcastData, which holds counts and prices from
 * the server, and the adapter's list of BroadcastItem. The timer removes expired user broadcasts
 * from that list and posts a ProgressUpdateEvent so each BroadMsgProgressBar redraws. Sending goes
 * from onSendClick, through an optional confirmation, to sendBroadcast, and ends with a fresh
 * loadData.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.events.SilentUpdateEvent;
import com.melnotia.maimai.module.chatroom.dialog.RoomMoreDialog;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.broadcat.BroadcastData;
import com.melnotia.maimai.net.http.broadcat.BroadcastInfo;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.model.SilentBean;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.RefreshTask;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ToastHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全局广播
 */
public class BroadMsgFragment extends BaseDialogFragment {

    private static final String TAG = "BroadMsgFragment";
    /**
     * Each call creates a new instance and shows it as a dialog under the tag "BroadMsgFragment".
     * Nothing is passed in; all data is fetched once the view exists.
     */
    public static void showBroadMsg(FragmentManager fragmentManager) {
        BroadMsgFragment broadMsgFragment = new BroadMsgFragment();
        broadMsgFragment.setShowsDialog(true);
        broadMsgFragment.showAllowingStateLoss(fragmentManager, "BroadMsgFragment");
    }

    @Override
    public boolean bindMessages() {
        return true;
    }
    private PowerRelativeLayout broadContainer;
    private HeadView headView;
    private RecyclerView recyclerView;
    private EditText editView;
    private PowerTextView sendButton;
    private SmartRefreshLayout refreshLayout;
    private View selectContainer;
    private TextView smallCountText;
    private TextView bigCountText;
    private ImageView smallIcon;
    private ImageView bigIcon;
    private ImageView smallSelected;
    private ImageView bigSelected;
    private LinearLayoutManager layoutManager;
    private BroadMsgAdapter adapter;
    /**
     * Non-null only between startRefreshTimer and stopRefreshTimer. Because stopRefreshTimer sets
     * it back to null, a restart never leaves two timers ticking.
     */
    private Timer refreshTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_broad_msg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, or the frameless
        // input style would not apply to it.
        setStyle(STYLE_NO_FRAME, R.style.InputDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window is resized only when this fragment is nested in a RoomMoreDialog; as a
        // standalone dialog it keeps the size given by its style.
        if(getParentFragment() instanceof RoomMoreDialog) {
            setupDialogWindow();
        }
        // initList must run before loadData and before the timer starts, because their callbacks
        // call the adapter. initRefresh relies on refreshLayout, which initViews already bound in
        // onViewCreated.
        initList();
        initRefresh();
        loadData();
        startRefreshTimer();

        // On success the server's silent time is copied into the shared user info. onFinish
        // re-applies the input state whether the request succeeded or failed.
        addObserver(MaiMaiAgent.getSilentStatus().subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((HttpResponse<SilentBean>) data);
            }

            public void handleResponse(HttpResponse<SilentBean> result) {
                SilentBean silentBean = result.data;
                if(silentBean != null) {
                    UserInfo userInfo = AppState.userInfo.get();
                    // The object returned by get() is changed in place and then written back with
                    // set.
                    userInfo.silentTime = silentBean.getSilentAtSeconds();

                    AppState.userInfo.set(userInfo);
                }
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                updateInputState();
            }
        }));
        // Applies the cached silent state at once, so the input is locked or unlocked correctly
        // before the status request returns.
        updateInputState();
    }

    /**
     * Makes the dialog a transparent, undimmed bottom sheet at full width and three fifths of the
     * screen height. For example, a 2000 px screen gives (int)(2000 * 3 / 5) = 1200 px. The
     * keyboard listener in initViews restores this same height when the keyboard closes. The
     * method does nothing when there is no dialog or window yet.
     */
    private void setupDialogWindow() {
        if(getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();

        if(window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.windowAnimations = R.style.DialogBottomShow;
        wl.dimAmount = 0;
        wl.gravity = Gravity.BOTTOM;

        wl.width = WindowManager.LayoutParams.MATCH_PARENT;

        wl.height = (int) (ScreenUtils.getScreenHeight(mActivity) * 3f / 5f);
        window.setAttributes(wl);
    }

    /**
     * Changes only the window height and leaves the other attributes set by setupDialogWindow as
     * they are. It does nothing without a dialog or window.
     */
    private void setDialogHeight(int height) {
        if(getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();

        if(window == null) {
            return;
        }
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = height;
        window.setAttributes(wl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSilentUpdateEvent(SilentUpdateEvent event) {
        updateInputState();
    }

    /**
     * While the user is silenced, the edit box cannot take focus, so a tap goes to the click
     * listener instead of opening the keyboard. The listener shows the server's silentContent, or
     * a default string when that is empty. When not silenced, focus is restored and the listener
     * is removed. The method returns early if called before initViews has bound editView.
     */
    private void updateInputState() {
        if(editView == null) {
            return;
        }
        boolean isSilent = AppState.userInfo.get().isSilent();

        if(isSilent) {
            editView.setCursorVisible(false);//设置输入框中的光标不可见
            editView.setFocusable(false);//无焦点
            editView.setFocusableInTouchMode(false);//触摸时也得不到焦点
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = AppState.userInfo.get().silentContent;
                    if(!TextUtils.isEmpty(content)) {
                        ToastHelper.showToast(AppState.userInfo.get().silentContent);
                    } else {
                        ToastHelper.showToast(R.string.you_are_silented_to_use_this);
                    }
                }
            });
        } else {
            editView.setCursorVisible(true);
            editView.setFocusable(true);
            editView.setFocusableInTouchMode(true);
            editView.setOnClickListener(null);
        }
    }

    /**
     * Stops any previous timer first. Then it ticks at once (delay 0) and every 2000 ms after
     * that, deleting user broadcasts whose elapsed seconds have reached getDelInterval. It removes
     * items through the adapter's own list iterator, so the shown list itself shrinks. For
     * example, with delInterval 60, an item at 61 s is removed, while one at 59 s stays and its
     * bar reads 98%.
     */
    private void startRefreshTimer() {
        stopRefreshTimer();

        RefreshTask timerTask = new RefreshTask() {
            @Override
            public void onTick() {
                if(adapter == null) {
                    return;
                }

                Iterator<BroadcastItem> iterator = adapter.getData().iterator();

                boolean hasDelete = false;

                while(iterator.hasNext()) {
                    BroadcastItem broadCastItem = iterator.next();
                    if (BroadcastHelper.isUserBroadcast(broadCastItem)) {
                        int elapsedSeconds = BroadcastHelper.getElapsedSeconds(broadCastItem);
                        if (elapsedSeconds >= broadCastItem.getDelInterval()) {
                            iterator.remove();
                            hasDelete = true;
                        }
                    }
                }

                // The adapter is refreshed only if an item was removed. The progress event below
                // is posted on every tick, so the bars advance even when nothing expires.
                if(hasDelete) {
                    adapter.notifyDataSetChanged();
                }
                sendMessage(new BroadMsgProgressBar.ProgressUpdateEvent());
            }
        };
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(timerTask,0, 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the timer here keeps ticks from touching the adapter after the view is gone.
        // The keyboard listener registered in initViews is released on the same activity window.
        stopRefreshTimer();
        KeyboardUtils.unregisterSoftInputChangedListener(mActivity.getWindow());
    }

    private void stopRefreshTimer() {
        if(refreshTimer != null) {
            // cancel stops future ticks, purge drops the cancelled task from the timer's queue,
            // and nulling the field marks that no timer is running.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * Null until getBroadcastData succeeds. While it is null, onSendClick returns silently, the
     * keyboard panel keeps its old count texts, and addBroadcastItems skips its expiry filter. A
     * successful send replaces it with the counts returned by the send call.
     */
    BroadcastData broadcastData;

    // 2: small broadcast, sent without confirmation; 1: big broadcast
    private int broadcastType = 2;

    /**
     * Binds all views and listeners. Nested in a RoomMoreDialog, the header is white with black
     * text, has no back button and no divider, and the container gets rounded corners. Standalone,
     * the back button finishes the host activity, but only when that host is a BaseActivity. The
     * small broadcast is selected by default each time the view is created.
     */
    private void initViews() {

        broadContainer = (PowerRelativeLayout) findViewById(R.id.broad_container);
        headView = (HeadView) findViewById(R.id.comm_title_ll);
        recyclerView = (RecyclerView) findViewById(com.melnotia.kitolite.R.id.recycler_view);
        editView = (EditText) findViewById(R.id.edit_view);
        sendButton = (PowerTextView) findViewById(R.id.send_broadcast);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        headView.setTitleText(ResourceUtils.getString(R.string.broadcast));

        if(getParentFragment() instanceof RoomMoreDialog) {
            headView.setCanBack(false);
            headView.setLine(0);
            headView.setHeadBg(R.color.white);
            headView.setTitleColor(Color.BLACK);

            int[] radii = new int[4];

            radii[0] = ResourceUtils.dpToPx(mActivity, 20);
            radii[1] = ResourceUtils.dpToPx(mActivity, 20);
            radii[2] = 0;
            radii[3] = 0;


            broadContainer.setRoundRadius(radii);
        } else {
            headView.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActivity instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) mActivity;
                        baseActivity.finish(true);
                    }
                }
            });
        }

        selectContainer = findViewById(R.id.bd_select_contaner);
        smallCountText = (TextView) findViewById(R.id.bc_small_count);
        bigCountText = (TextView) findViewById(R.id.bc_big_count);
        smallIcon = (ImageView) findViewById(R.id.bc_small_icon);
        bigIcon = (ImageView) findViewById(R.id.bc_big_icon);
        smallSelected = (ImageView) findViewById(R.id.gb_small_selected);
        bigSelected = (ImageView) findViewById(R.id.gb_big_selected);

        KeyboardUtils.registerSoftInputChangedListener(mActivity, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int keyboardSize) {
                // A positive size means the keyboard is open. The type-select panel is then shown
                // with fresh counts, and the dialog is stretched to the full screen height.
                if(keyboardSize > 0) {
                    Logger.tag(TAG).debug("onKeyboardShown keyboardSize = %s", keyboardSize);
                    selectContainer.setVisibility(View.VISIBLE);

                    if(broadcastData != null) {
                        smallCountText.setText(ResourceUtils.getString(R.string.speaker_num, "" + broadcastData.trumpetNum));
                        // The big broadcast price is shown grouped by TextFormatUtils, followed by
                        // the gold label; the small count is shown as a plain number.
                        bigCountText.setText(TextFormatUtils.formatGroupedNumber(broadcastData.bigBroadcastAmount) + " " + ResourceUtils.getString(R.string.golds_message));
                    }

                    setDialogHeight(ScreenUtils.getScreenHeight(mActivity));
                } else {
                    Logger.tag(TAG).debug("onKeyboardClosed");
                    selectContainer.setVisibility(View.GONE);
                    // When the keyboard closes, the height goes back to three fifths only for the
                    // nested sheet. A standalone dialog keeps whatever height it had.
                    if(getParentFragment() instanceof RoomMoreDialog) {
                        setDialogHeight((int) (ScreenUtils.getScreenHeight(mActivity) * 3f / 5f));
                    }
                }
            }
        });

        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the button colour follows the text length. onSendClick checks for empty
                // text again on its own.
                if(charSequence != null) {
                    if (charSequence.length() > 0) {
                        sendButton.setBgColor(ResourceUtils.getColor(R.color.app_fg_status));
                    } else {
                        sendButton.setBgColor(ResourceUtils.getColor(R.color.color_d7dbdb));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((View)smallIcon.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is the small broadcast, which is sent without a confirmation dialog. The
                // tick images are swapped so that exactly one option looks selected.
                broadcastType = 2;

                smallSelected.setImageResource(R.drawable.gb_selected);
                bigSelected.setImageResource(R.drawable.gb_unselected);
            }
        });

        ((View)bigIcon.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the big broadcast, which onSendClick confirms with its gold price
                // before sending.
                broadcastType = 1;

                smallSelected.setImageResource(R.drawable.gb_unselected);
                bigSelected.setImageResource(R.drawable.gb_selected);
            }
        });

        findViewById(R.id.send_broadcast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick(v);
            }
        });

        broadcastType = 2;

        smallSelected.setImageResource(R.drawable.gb_selected);
        bigSelected.setImageResource(R.drawable.gb_unselected);
    }

    /**
     * Fires two independent requests whose answers may arrive in either order. Failures are
     * ignored, so the previous broadcastData and list stay in place. If the list arrives before
     * broadcastData, addBroadcastItems keeps expired items, and the next timer tick removes them.
     */
    private void loadData() {
        addObserver(MaiMaiAgent.getBroadcastData().subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((HttpResponse<BroadcastData>) data);
            }

            public void handleResponse(HttpResponse<BroadcastData> result) {
                if (result.isOk()) {
                    Logger.debug("broadcastDataHttpResponse %s", result);
                    broadcastData = result.data;
                }
            }

            @Override
            public void onFailure(BaseException e) {
            }
        }));


        addObserver(MaiMaiAgent.broadcastList(0, 20).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((HttpResponse<List<BroadcastItem>>) data);
            }

            public void handleResponse(HttpResponse<List<BroadcastItem>> response) {
                Logger.tag(TAG).debug("broadcastList data = %s", response);
                if (response.isOk() && response.data != null) {
                    // Clears the list before adding, so a reload after sending replaces the old
                    // items instead of duplicating them.
                    adapter.replaceData(new ArrayList<BroadcastItem>(1));

                    addBroadcastItems(response.data);

                    // Jumps to the last position, where the list's end is.
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }

            @Override
            public void onFailure(BaseException e) {
            }
        }));
    }

    /**
     * Drops expired user broadcasts from the given list itself, then inserts what is left at index
     * 0, ahead of the items already shown. The expiry check runs only once broadcastData has
     * loaded. Non-user broadcasts are never filtered here.
     */
    private void addBroadcastItems(List<BroadcastItem> items) {
        Iterator<BroadcastItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            BroadcastItem broadCastItem = iterator.next();
            if (BroadcastHelper.isUserBroadcast(broadCastItem)) {
                int elapsedSeconds = BroadcastHelper.getElapsedSeconds(broadCastItem);
                if (broadcastData != null && elapsedSeconds >= broadCastItem.getDelInterval()) {
                    iterator.remove();
                }
            }
        }

        adapter.addData(0, items);
    }

    /**
     * Returns the first adapter item only when there are at least two items. With zero or one item
     * it returns null, and the refresh then ends without a request.
     */
    private BroadcastItem getLatestItem() {
        BroadcastItem item = null;
        if(adapter.getItemCount() > 1) {
            item = adapter.getItem(0);
        }

        return item;
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Pull-to-refresh asks for 20 items, using the first shown item's id as the anchor,
            // and prepends what comes back. finishRefresh is reached on every path: onFinish
            // covers both success and failure, and the else branch covers having no anchor.
            // Without it the spinner would keep turning.
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {

                BroadcastItem latestItem = getLatestItem();
                if(latestItem != null) {
                    Logger.tag(TAG).debug("onRefresh %s", latestItem.getBroadcastId());
                    addObserver(MaiMaiAgent.broadcastList(latestItem.getBroadcastId(), 20).subscribeWith(new HttpResponseObserver() {
                        @Override
                        public void onSuccess(Object data) {
                            handleResponse((HttpResponse<List<BroadcastItem>>) data);
                        }

                        public void handleResponse(HttpResponse<List<BroadcastItem>> response) {
                            Logger.tag(TAG).debug("broadcastList onRefresh %s", response);
                            if (response.isOk() && response.data != null) {
                                addBroadcastItems(response.data);
                            }
                        }

                        @Override
                        public void onFailure(BaseException e) {

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            refreshlayout.finishRefresh();
                        }
                    }));
                } else {
                    refreshlayout.finishRefresh();
                }
            }
        });
    }

    private void initList() {
        layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BroadMsgAdapter();
        recyclerView.setAdapter(adapter);

        // With no item animator, inserts and removals from refreshes and timer ticks are not
        // animated.
        recyclerView.setItemAnimator(null);
    }

    /**
     * Does nothing until broadcastData has loaded, and shows a toast for empty text. Type 2 sends
     * at once; otherwise a confirmation showing the price comes first. Since the select listeners
     * only set 1 or 2, the price shown here is bigBroadcastAmount. The text is read once into
     * content, so edits made while the dialog is open are not sent.
     */
    public void onSendClick(View view) {
        if(broadcastData == null) {
            return;
        }

        final String content = editView.getText().toString();

        if(TextUtils.isEmpty(content)) {
            ToastUtils.showToast(R.string.this_cannot_be_empty);
        } else {

            if(broadcastType == 2){
                sendBroadcast(content);
            } else {
                String golds = "" + (broadcastType == 1 ? broadcastData.bigBroadcastAmount : broadcastData.smallBroadcastAmount);
                String message = broadcastType == 1 ?
                        ResourceUtils.getString(R.string.bc_pay_howmuch_golds_to_send, golds) :
                        ResourceUtils.getString(R.string.bc_pay_howmuch_golds_to_send_default, golds);
                PTPowerDialog.Companion.builder(mActivity)
                        .content(message)
                        .cancel(R.string.cancel)
                        .sure(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendBroadcast(content);
                            }
                        }).show();
            }
        }
    }

    private void sendBroadcast(final String content) {
        // broadcastType is read when the request is made, not when Send was tapped. If the user
        // switches type while the confirmation is open, the newly chosen type is sent.
        addObserver(MaiMaiAgent.sendBroadcast(content, broadcastType).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((HttpResponse<BroadcastInfo>) data);
            }

            @Override
            public void onFailure(BaseException e) {
                Logger.tag(TAG).debug(e, "sendBroadcast error");
                if(!TextUtils.isEmpty(e.getMessage())) {
                    ToastHelper.showToast(e.getMessage());
                } else {
                    ToastUtils.showToast(R.string.failed);
                }
            }

            @Override
            public boolean isOk(int code) {
                if(code == 11000) {
                    return true;
                } else {
                    return super.isOk(code);
                }
            }

            public void handleResponse(HttpResponse<BroadcastInfo> result) {
                Logger.tag(TAG).debug("sendBroadcast content=%s result=%s", content, result);
                // On success the text is cleared, the keyboard is hidden, the counts are taken
                // from the reply, and loadData reloads both the counts and the list.
                if (result.isOk()) {
                    ToastUtils.showToast(R.string.succeed);

                    editView.setText("");
                    cn.dreamtobe.kpswitch.util.KeyboardUtil.hideKeyboard(editView);

                    broadcastData = result.data.broadcastData;

                    loadData();
                } else if (result.code == 11000) {
                    PTPowerDialog.Companion.builder(mActivity)
                            .content(result.message)
                            .cancel(R.string.cancel)
                            .sure(R.string.recharge, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Navigator.openRecharge(mActivity, null);
                                }
                            }).show();
                }else {
                    ToastUtils.showToast(result.message);
                }
            }
        }));
    }
}
