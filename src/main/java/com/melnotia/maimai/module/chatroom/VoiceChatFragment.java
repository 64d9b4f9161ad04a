/*
 * Runs the voice chat room screen. On view creation it binds the room's child views into one
 * ChatRoomViews holder, lays them out by room type and fetches the room info, then subscribes to
 * the view model's streams. A fetched response goes through handleRoomInfo, which either enters
 * the room or only refreshes the views. Entering starts the audio engine, joins the IM channel,
 * runs any pending action and sets the seated flag. Fetch errors go to handleError, which retries,
 * shows a dialog or closes the activity. Room state is read from and written to the static holders
 * RoomManagerUtils and AppState, and setRoomId must be called before the view is created because
 * initViews and loadRoomInfo both read roomId.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import com.dallevex.keke.R;
import com.dallevex.keke.chatui.parser.ChatTextFormatter;
import com.melnotia.kito.share.RoomShareHelper;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.MixAudioListener;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameEvents;
import com.melnotia.maimai.events.RoomEnteredEvent;
import com.melnotia.maimai.events.MySeatChangedEvent;
import com.melnotia.maimai.floatingview.pk.PKFloatManager;
import com.melnotia.maimai.module.chatroom.dialog.EnterRoomMessageDialog;
import com.melnotia.maimai.module.chatroom.dialog.LockRoomDialog;
import com.melnotia.maimai.module.chatroom.dialog.RoomMoreDialog;
import com.melnotia.maimai.module.chatroom.dialog.RoomPwInputDialog;
import com.melnotia.maimai.module.chatroom.fragment.RoomMultiStyleFragment;
import com.melnotia.maimai.module.chatroom.notice.EnterRoomNotice;
import com.melnotia.maimai.module.chatroom.viewcomponents.BottomView;
import com.melnotia.maimai.module.chatroom.viewcomponents.ChatRoomViews;
import com.melnotia.maimai.module.chatroom.viewcomponents.GiftView;
import com.melnotia.maimai.module.chatroom.viewcomponents.HeaderView;
import com.melnotia.maimai.module.chatroom.viewcomponents.InputView;
import com.melnotia.maimai.module.chatroom.viewcomponents.KitoYoutobeVideoView;
import com.melnotia.maimai.module.chatroom.viewcomponents.MessageView;
import com.melnotia.maimai.module.chatroom.viewcomponents.OverlapView;
import com.melnotia.maimai.module.chatroom.viewcomponents.SeatView;
import com.melnotia.maimai.module.chatroom.viewcomponents.SingView;
import com.melnotia.maimai.module.chatroom.viewcomponents.TopView;
import com.melnotia.maimai.module.gift.EquipManager;
import com.melnotia.maimai.module.gifs.GiftMessageManager;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.module.notify.RoomNotifier;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp;
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.TokenChangeNotify;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.pk.PkMessageDialog;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import io.agora.openacall.KitoAudioEngine;
import io.agora.openacall.OpenCallManager;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered with OpenCallManager only between onResume and onPause. As a MixAudioListener it
 * forwards each loaded mix file to the seat view and ignores state changes.
 */
public class VoiceChatFragment extends BaseFragment implements MixAudioListener {

    private static final String TAG = "VoiceChatFragment";
    /**
     * Only one message dialog is kept: showMessageDialog dismisses this one before replacing it.
     */
    EnterRoomMessageDialog enterRoomMessageDialog;
    /**
     * Like the message dialog, a new password dialog dismisses and replaces the previous one.
     */
    RoomPwInputDialog roomPwInputDialog;
    private long roomId;
    private ChatRoomViews viewComponents;
    /**
     * The starting 24 is replaced in initViews by the status bar height, which is the base offset
     * for every margin set in updateLayout.
     */
    private int topMargin = 24;
    /**
     * Built in initViews with the same view holder and roomId as this fragment, and released
     * through onCleared in onDestroyView.
     */
    private VoiceChatNotifyHandleCenter presenter;
    /**
     * Filled lazily by getViewModel. The instance is scoped to the activity, so it is shared with
     * anything else that asks the same activity for it.
     */
    private VoiceChatViewModel viewModel;
    /**
     * Reloads allowed after socket timeouts. Because the check is a post-decrement, the value 3
     * gives three reloads (3, 2 and 1 pass), and the fourth timeout, at 0, shows the dialog.
     * handleRoomInfo resets it to 3 on every response.
     */
    int retryCount = 3;
    /**
     * These subscriptions live as long as the fragment view and are cleared in onDestroyView.
     */
    private final CompositeDisposable viewDisposables = new CompositeDisposable();

    /**
     * The room id is not taken here; call setRoomId before the view is created.
     */
    public static VoiceChatFragment newInstance() {
        return new VoiceChatFragment();
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * The order matters: initViews fills viewComponents, which updateLayout and loadRoomInfo's
     * callbacks then use. updateLayout runs before any room info is fetched, so it may pick the
     * default layout, and refreshRoom lays out again once the info arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            // A clickable root consumes touches, so taps on empty areas do not reach views
            // underneath the fragment.
            v.setClickable(true);
        }
        initViews();
        updateLayout();
        loadRoomInfo();

        // The root is cast to FrameLayout here and again in onDestroyView, so the layout root must
        // be a FrameLayout.
        PKFloatManager.getInstance().attachTo((FrameLayout) getRootView());

        // Loads the multi-style panel into the side drawer container; updateDrawerLock decides
        // whether the drawer can open.
        setFragment(RoomMultiStyleFragment.class, R.id.side_panel, "RoomMultiStyleFragment");
        observeViewModel();
        return v;
    }

    /**
     * The gift view is null-checked, but the top and video views are used directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewComponents.gift != null) {
            viewComponents.gift.onHostResume();
        }

        viewComponents.top.onHostResume();

        viewComponents.video.onHostResume();

        // Registration here is paired with unRegisterChatRoom in onPause, so this fragment only
        // receives call events while resumed.
        OpenCallManager.getInstance().registerChatRoom(this);
    }

    /**
     * Stops the gift animations and video, dismisses the entry notice and unregisters from
     * OpenCallManager. It also sends a room notification carrying the current room name whenever a
     * positive room id is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (viewComponents.gift != null) {
            viewComponents.gift.clearAnimation();
            viewComponents.gift.onHostPause();
        }

        viewComponents.video.onHostPause();

        EnterRoomNotice.dismiss(getActivity());

        if (roomId > 0) {
            RoomNotifier.sendRoomNotify(roomId, RoomUtils.getCurrentRoomName());
        }

        viewComponents.top.onHostPause();

        OpenCallManager.getInstance().unRegisterChatRoom(this);
    }

    /**
     * Releases the child views and the notify handler before super.onDestroyView. clear() disposes
     * every view subscription but leaves the composite usable, so a recreated view can add new
     * ones.
     */
    @Override
    public void onDestroyView() {
        if (viewComponents.gift != null) {
            viewComponents.gift.release();
        }
        presenter.onCleared();
        viewDisposables.clear();

        if (viewComponents.video != null) {
            viewComponents.video.onHostDestroy();
        }

        // Drops the record of the last gift sent, so it is not carried into a later screen.
        GiftMessageManager.getInstance().clearLastSentGift();

        PKFloatManager.getInstance().detachFrom((FrameLayout) getRootView());
        super.onDestroyView();
    }

    /**
     * Subscribes to five view model streams and adds each to viewDisposables. Nothing is
     * subscribed when no activity is attached yet.
     */
    private void observeViewModel() {
        if (getViewModel() == null)
            return;

        // Each emitted value is a Long and is passed to handleInvite, but the accept path does not
        // use it.
        viewDisposables.add(getViewModel().getAcceptPk().subscribe(new Consumer() {
            @Override
            public void accept(Object aLong) throws Exception {
                handleInvite((Long) aLong);
            }

            public void handleInvite(Long aLong) throws Exception {
                // If AppState.currentRoomId differs from the own uid and the user holds no seat, the
                // dialog is shown first. The accept then runs from its callback whatever the
                // dialog result. In every other case the accept runs at once.
                if (AppState.currentRoomId != UserSession.getUid()) {
                    if (RoomUtils.getSeatUserByUid(UserSession.getUid()) == null) {
                        PkMessageDialog.Companion.show(VoiceChatFragment.this, -1000, new Callback() {
                            @Override
                            public void onCallback(Object arg1, Object arg2) {
                                onPkDialogResult((Integer) arg1, (String) arg2);
                            }

                            public void onPkDialogResult(Integer result, String s) {
                                PKManager.getInstance().checkAndAcceptFromMessage((BaseActivity) getActivity());

                            }
                        });
                        // The return stops the direct accept below, so the accept runs only once,
                        // from the dialog callback.
                        return;
                    }
                }
                PKManager.getInstance().checkAndAcceptFromMessage((BaseActivity) getActivity());
            }
        }));

        // The emitted string is ignored; any emission just re-runs updateLayout against the stored
        // room info.
        viewDisposables.add(getViewModel().getSetupView().subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onLayoutChanged((String) o);
            }

            public void onLayoutChanged(String code) throws Exception {
                updateLayout();
            }
        }));

        // Any emission re-reads the stored room info and redraws the header, seats, background,
        // name, top view and drawer lock.
        viewDisposables.add(getViewModel().getRefreshAllRoomContent().subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onRoomRefresh((String) o);
            }

            public void onRoomRefresh(String code) throws Exception {
                refreshRoom();
            }
        }));

        // Starts a new fetch, which again chooses between the enter path and the refresh-only path
        // in loadRoomInfo.
        viewDisposables.add(getViewModel().getOnRoomInfoEvent().subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onRoomInfoLoad((ChatRoomEvents.GetRoomInfoEvent) o);
            }

            public void onRoomInfoLoad(ChatRoomEvents.GetRoomInfoEvent getRoomInfoEvent) throws Exception {
                loadRoomInfo();
            }
        }));

        // The field is used directly here; it is non-null because getViewModel succeeded at the
        // top of this method.
        viewDisposables.add(viewModel.getTokenChangeNotify().subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onTokenChanged((TokenChangeNotify) o);
            }

            public void onTokenChanged(TokenChangeNotify tokenChangeNotify) throws Exception {
                Logger.debug("==收到token改变==");
                // A notify whose provider equals the stored room's provider is dropped. Otherwise,
                // if the notify is for the current room, the new token and provider are written
                // into the stored room info, the audio engine is switched, and the room is entered
                // again. Because subscribedRoomId already equals this room, re-entering does not
                // join the IM channel a second time.
                if (RoomManagerUtils.getRoomInfo() != null
                        && RoomManagerUtils.getRoomInfo().tokenProvider == tokenChangeNotify.provider) {
                    Logger.debug("==收到token Provider 相等==");
                    return;
                }

                if (AppState.currentRoomId == tokenChangeNotify.roomId) {
                    Logger.debug("==收到token 进行切换==");
                    RoomManagerUtils.getRoomInfo().rtcToken = tokenChangeNotify.token;
                    RoomManagerUtils.getRoomInfo().tokenProvider = tokenChangeNotify.provider;
                    KitoAudioEngine.Companion.getInstance().switchEngine();
                    enterRoom(RoomManagerUtils.getRoomInfo());
                }
            }
        }));
    }

    /**
     * Each handler gets the back press in turn: the video view first, then the open PK box, and
     * only then the default handling. Returning true consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        if (viewComponents.video.handleBackPressed()) {
            return true;
        } else if (PKManager.getInstance().isPkingBoxShowing()) {
            // 退出PK弹框
            PKManager.getInstance().closePkingBox();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Start and stop are forwarded only to the top view; the other child views get resume, pause
     * and destroy calls.
     */
    @Override
    public void onStart() {
        super.onStart();
        viewComponents.top.onHostStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewComponents.top.onHostStop();
    }

    /**
     * Returns null until the fragment is attached to an activity, which is why callers such as
     * observeViewModel and loadRoomInfo check for null.
     */
    public VoiceChatViewModel getViewModel() {
        if (viewModel == null && getActivity() != null) {
            viewModel = ViewModelProviders.of(getActivity()).get(VoiceChatViewModel.class);
        }
        return viewModel;
    }

    /**
     * Looks up each child view by id into one ChatRoomViews holder and hands that holder to the
     * notify handler. Updates made by the handler and by this fragment therefore reach the same
     * view instances.
     */
    private void initViews() {
        if (getActivity() == null)
            return;
        getViewModel();
        viewComponents = new ChatRoomViews();
        // The measured status bar height replaces the starting margin before updateLayout uses it.
        topMargin = StatusBarUtils.getStatusBarHeight((Context) getActivity());
        viewComponents.header = (HeaderView) findViewById(R.id.chatroom_head);
        viewComponents.sing = (SingView) findViewById(R.id.singview);
        viewComponents.video = (KitoYoutobeVideoView) findViewById(R.id.videoview);
        viewComponents.seat = (SeatView) findViewById(R.id.seatView);
        viewComponents.message = (MessageView) findViewById(R.id.messageview);
        viewComponents.bottom = (BottomView) findViewById(R.id.bottomview);
        viewComponents.gift = (GiftView) findViewById(R.id.chat_room_gift_layout);
        viewComponents.input = (InputView) findViewById(R.id.inputview);
        viewComponents.overlap = (OverlapView) findViewById(R.id.overlapview);
        viewComponents.top = (TopView) findViewById(R.id.topview);

        presenter = new VoiceChatNotifyHandleCenter(viewComponents, roomId);
        presenter.init(getActivity());
    }

    /**
     * Chooses the fetch by comparing roomId with the stored room info. With no stored info, or
     * info for another room (say stored 100 while roomId is 200), it fetches and subscribes, then
     * enters through handleRoomInfo with withEnter true and requests the room config after the
     * response. If the stored room already matches, it fetches without entering and requests the
     * config at once, without waiting for the response.
     */
    public void loadRoomInfo() {
        if (getViewModel() == null)
            return;

        if (RoomManagerUtils.getRoomInfo() == null
                || RoomManagerUtils.getRoomInfo() != null && roomId != RoomManagerUtils.getRoomInfo().lUid) {
            viewDisposables.add(getViewModel().fetchRoomInfoAndSubscribe(roomId)
                    .subscribe(new Consumer<GetRoomInfoRsp>() {
                        @Override
                        public void accept(GetRoomInfoRsp getRoomInfoRsp) throws Exception {
                            onRoomInfoRsp(getRoomInfoRsp);
                        }

                        public void onRoomInfoRsp(GetRoomInfoRsp getRoomInfoRsp) throws Exception {
                            handleRoomInfo(getRoomInfoRsp, true);
                            getViewModel().getRoomConfig();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onError(throwable);
                        }

                        public void onError(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }
                    }));
        } else {//当前房间
            viewDisposables.add(getViewModel().fetchRoomInfo(roomId)
                    .subscribe(new Consumer<GetRoomInfoRsp>() {
                        @Override
                        public void accept(GetRoomInfoRsp getRoomInfoRsp) throws Exception {
                            onRoomInfoRsp(getRoomInfoRsp);
                        }

                        public void onRoomInfoRsp(GetRoomInfoRsp getRoomInfoRsp) throws Exception {
                            handleRoomInfo(getRoomInfoRsp, false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onError(throwable);
                        }

                        public void onError(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }
                    }));
            getViewModel().getRoomConfig();
        }
    }

    /**
     * Tries ChatRoomLauncher.handleEnterError first; when that returns true nothing else happens.
     * Otherwise the checks run in order: a server message closes the room; code 12006 shows the
     * re-enter-password text; a socket timeout retries; an unknown host shows the no-network
     * dialog; anything else shows the code and message. Errors that are not a BaseException close
     * the room at once.
     */
    public void handleError(Throwable throwable) {
        if (throwable instanceof BaseException) {
            BaseException baseError = (BaseException) throwable;
            if (!ChatRoomLauncher.handleEnterError(((VoiceChatActivity) getActivity()), baseError.getmErrCode())) {
                if (baseError.showServerMsg()) {
                    ChatRoomLauncher.closeRoomActivity(((VoiceChatActivity) getActivity()));
                } else if (baseError.getmErrCode() == 12006) {
                    // When this dialog is closed, its callback reopens the password dialog for
                    // code 12006.
                    showMessageDialog(12006, BaseApplication.getStringRes(R.string.error_password_input_again));
                } else if (baseError.getThrowable() instanceof SocketTimeoutException) {
                    // Counts down from 3: reloads happen while the value before decrement is 1 to
                    // 3. After that, a dialog closes the room once OK is tapped.
                    if (retryCount-- > 0) {
                        loadRoomInfo();
                    } else {
                        PTPowerDialog.Companion.builder(getActivity())
                                .content(R.string.connect_timeout)
                                .sure(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ChatRoomLauncher.closeRoomActivity(((VoiceChatActivity) getActivity()));
                                    }
                                })
                                .show();
                    }
                } else if (baseError.getThrowable() instanceof UnknownHostException) {
                    PTPowerDialog.Companion.builder(getActivity())
                            .content(R.string.no_network)
                            .sure(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ChatRoomLauncher.closeRoomActivity(((VoiceChatActivity) getActivity()));
                                }
                            })
                            .show();
                } else {
                    showMessageDialog(baseError.getmErrCode(), baseError.getMessage());
                }
            }
        } else {
            ChatRoomLauncher.closeRoomActivity(((VoiceChatActivity) getActivity()));
        }
    }

    /** The room whose IM channel this screen has joined. */
    private long subscribedRoomId;

    /**
     * retryCount is reset even when the response is for another room, so a later timeout again
     * gets three reloads. With withEnter false, only the views are refreshed.
     */
    public void handleRoomInfo(GetRoomInfoRsp getRoomInfoRsp, boolean withEnter) {
        retryCount = 3;
        // Nothing happens unless the room in the response matches AppState.currentRoomId. A locked
        // room asks for a password first, and the password dialog calls back into this method.
        if (getRoomInfoRsp.tRoomInfo.lUid == AppState.currentRoomId) {
            if (!withEnter) {
                onRoomInfoEvent(getRoomInfoRsp.tRoomInfo);
            } else if (getRoomInfoRsp.bLocked) {//需要输入密码
                showRoomPwDialog();
            } else {
                enterRoom(getRoomInfoRsp.tRoomInfo);
            }
        }
    }

    /**
     * The order matters. The engine is initialised and the room info stored before the room
     * starts, so later reads of RoomManagerUtils see this room. The entered event is posted before
     * onRoomInfoUpdated runs the pending action and refreshes the views.
     */
    private void enterRoom(RoomInfo roomInfo) {
        KitoAudioEngine.Companion.getInstance().initEngine();

        ChatRoomLauncher.updateRoomInfo(roomInfo);
        LiveRoomManager.getInstance().startRoom();
        // Joins the room's IM channel once (WebSocketManager subscribes again after each reconnect;
        // a token switch enters the room again), with the password the
        // password dialog kept for this room.
        if (subscribedRoomId != roomInfo.lUid) {
            // subscribedRoomId starts at 0, so the first room with a non-zero id always
            // subscribes; entering the same room again does not.
            subscribedRoomId = roomInfo.lUid;
            // Uses the saved password only when it belongs to this room and is non-empty. For
            // example, with a saved password "abc" for room 5, entering room 5 sends "abc", and
            // entering room 6 sends "0".
            String password = AppState.roomPassword != null && AppState.roomPassword.roomId == roomInfo.lUid
                    && !TextUtils.isEmpty(AppState.roomPassword.password) ? AppState.roomPassword.password : "0";
            LiveRoomManager.getInstance().subscribeRoom(roomInfo.lUid, password, -1);
        }

        EventBusHelper.postMessage(new RoomEnteredEvent());

        onRoomInfoUpdated(roomInfo);
    }

    /**
     * Reads the name from the stored room info; an empty name leaves the header's current name in
     * place.
     */
    public void updateRoomName() {
        if (getActivity() == null)
            return;
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(roomInfo.sName)) {
            setRoomName(ChatTextFormatter.formatLarge((CharSequence) roomInfo.sName));
        }
    }

    public void setRoomName(SpannableString roomName) {
        if (getActivity() == null)
            return;

        viewComponents.header.setRoomName(roomName);
    }

    /**
     * The input view may be absent from the layout, so the refresh is skipped then.
     */
    public void refreshInput() {
        if (getActivity() == null)
            return;

        if (viewComponents.input != null) {
            viewComponents.input.refresh();
        }
    }

    /**
     * Picks one of three layouts from the stored room's eType: 20 or 21 shows the sing view, 22
     * shows and starts the video view, and anything else, including no room info yet, hides both.
     * Seat and message margins are topMargin plus a per-layout dp offset. In the default layout
     * that is dp2px(80) and dp2px(290), so messages sit 210 dp below the seats. The bottom view is
     * told last, after every margin is final.
     */
    private void updateLayout() {
        viewComponents.header.setMarginTop(topMargin);
        if (RoomManagerUtils.getRoomInfo() != null
                && (RoomManagerUtils.getRoomInfo().eType == 20
                || RoomManagerUtils.getRoomInfo().eType == 21)) {

            viewComponents.video.setVisibility(View.GONE);
            viewComponents.sing.setVisibility(View.VISIBLE);
            viewComponents.sing.setMarginTop(topMargin + ResourceUtils.dp2px(100.0F));
            viewComponents.sing.initSing();
            viewComponents.seat.setMarginTop(topMargin + ResourceUtils.dp2px(240.0F));
            viewComponents.message.setMarginTop(topMargin + ResourceUtils.dp2px(450.0F));

            viewComponents.overlap.setVideoMode(false);
            viewComponents.overlap.setSingMode(true);

        } else if (RoomManagerUtils.getRoomInfo() != null
                && RoomManagerUtils.getRoomInfo().eType == 22) {

            viewComponents.sing.setVisibility(View.GONE);
            // setup and startPlayer run on every updateLayout call while the room type is 22, not
            // only on the first.
            viewComponents.video.setup(this);
            viewComponents.video.setVisibility(View.VISIBLE);
            viewComponents.video.startPlayer();
            viewComponents.seat.setMarginTop(topMargin + ResourceUtils.dp2px(293.0F));
            viewComponents.message.setMarginTop(topMargin + ResourceUtils.dp2px(494.0F));

            viewComponents.overlap.setSingMode(false);
            viewComponents.overlap.setVideoMode(true);

        } else {

            viewComponents.video.setVisibility(View.GONE);
            viewComponents.sing.setVisibility(View.GONE);
            viewComponents.seat.setMarginTop(topMargin + ResourceUtils.dp2px(80.0F));
            viewComponents.message.setMarginTop(topMargin + ResourceUtils.dp2px(290.0F));

            viewComponents.overlap.setVideoMode(false);
            viewComponents.overlap.setSingMode(false);
        }

        // The overlap view always sits just below the status bar, whatever the layout.
        viewComponents.overlap.setMarginTop(topMargin);

        viewComponents.bottom.onLayoutUpdated();
    }

    public void showLockDialog() {
        if (getActivity() == null)
            return;

        LockRoomDialog.newInstance().show(getActivity());
    }

    /**
     * Dismisses any earlier message dialog and shows the new one even after state is saved. The
     * callback then chooses by code: 12006 reopens the password dialog; every other code, -12007
     * included, closes the room.
     */
    private void showMessageDialog(int errCode, String msg) {
        if (getActivity() == null)
            return;

        if (enterRoomMessageDialog != null) {
            enterRoomMessageDialog.dismissAllowingStateLoss();
        }

        enterRoomMessageDialog = EnterRoomMessageDialog.newInstance(errCode, msg);
        enterRoomMessageDialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "MessageDialog");
        enterRoomMessageDialog.setCallback(new Callback() {
            @Override
            public void onCallback(Object arg1, Object arg2) {
                onMessageDialogResult((Integer) arg1, arg2);
            }

            public void onMessageDialogResult(Integer errCode, Object msg) {
                if (errCode == -12007) {
                    ChatRoomLauncher.closeRoomActivity(((VoiceChatActivity) getActivity()));
                } else if (errCode == 12006) {
                    showRoomPwDialog();
                } else {
                    ChatRoomLauncher.closeRoomActivity(((VoiceChatActivity) getActivity()));
                }
            }
        });
    }

    /**
     * On success the dialog returns a GetRoomInfoRsp, which goes back through handleRoomInfo with
     * entering on, so a room that is still locked shows this dialog again. Any other result shows
     * the 12006 message, and closing it reopens this dialog, which keeps the user in the password
     * loop until success or another exit.
     */
    private void showRoomPwDialog() {
        if (getActivity() == null)
            return;

        if (roomPwInputDialog != null) {
            roomPwInputDialog.dismissAllowingStateLoss();
        }

        roomPwInputDialog = RoomPwInputDialog.newInstance();
        roomPwInputDialog.show(getActivity().getSupportFragmentManager(), "RoomPwInputDialog");
        roomPwInputDialog.setCallback(new Callback() {
            @Override
            public void onCallback(Object arg1, Object arg2) {
                onPwResult((Integer) arg1, arg2);
            }

            public void onPwResult(Integer result, Object response) {
                if (response instanceof GetRoomInfoRsp) {
                    handleRoomInfo((GetRoomInfoRsp) response, true);
                } else {
                    showMessageDialog(12006, BaseApplication.getStringRes(R.string.error_password_input_again));
                }
            }
        });
    }

    /**
     * The owner only updates their own seat. Other users fetch the card between themselves and the
     * owner, when the owner uid is positive. The card's eRela is stored as the mode and redrawn in
     * the header, and the user refresh starts unless eRela is 2 or 3. A failed fetch only prints
     * the stack trace.
     */
    private void loadUserProfile() {
        if (getActivity() == null)
            return;

        if (RoomUtils.isCurrentUserOwner()) {//主播自己
            viewComponents.seat.updateUser(RoomManagerUtils.getRoomInfo().tOwnerInfo.lUid, true);
        } else {
            long hostId = RoomUtils.getOwnerUid(RoomManagerUtils.getRoomInfo());
            if (hostId > 0) {
                addObserver(MaiMaiAgent.userProfile(UserSession.getUid(), hostId)
                        .subscribeWith(new HttpResponseObserver() {
                            @Override
                            public void onSuccess(Object response) {
                                onUserCard((HttpResponse<GetUsrCardRsp>) response);
                            }

                            @Override
                            public void onFailure(BaseException baseException) {
                                baseException.printStackTrace();
                            }

                            public void onUserCard(HttpResponse<GetUsrCardRsp> response) {
                                if (response.data != null) {
                                    RoomManagerUtils.setMode(response.data.eRela);
                                    viewComponents.header.refreshRelation();
                                    if (response.data.eRela != 2
                                            && response.data.eRela != 3) {
                                        LiveRoomManager.getInstance().startRefreshUser();
                                    }
                                }
                            }
                        }));
            }
        }
    }

    /**
     * Drops info that is null or for another room (logging the mismatch), then stores it and
     * redraws the room.
     */
    private void onRoomInfoEvent(RoomInfo roomInfo) {
        if (roomInfo == null || getActivity() == null) {
            return;
        }

        if (roomInfo.lUid != roomId) {
            Logger.tag("VoiceChatFragment").error("getRoomInfoEvent uid is not current room");
            return;
        }

        ChatRoomLauncher.updateRoomInfo(roomInfo);

        refreshRoom();
    }

    /**
     * Reads the stored room info, not a passed one, so it shows whatever loadRoomInfo, enterRoom
     * or onRoomInfoEvent last stored. It redraws layout, online count, header, seats, background,
     * name and top view, then the drawer lock.
     */
    private void refreshRoom() {
        if (getActivity() == null)
            return;
        RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
        if (roomInfo == null || getActivity() == null) {
            return;
        }

        updateLayout();

        setOnlineNum(RoomManagerUtils.getRoomInfo().totalNum);
        viewComponents.header.refresh();
        refreshHostSeat();
        refreshSeats();
        ((VoiceChatActivity) getActivity()).updateBackground(roomInfo.sCoverUrl);

        updateRoomName();

        refreshTopView();

        boolean lockDrawer = !RoomManagerUtils.isSidePanelEnabled();
        updateDrawerLock(lockDrawer);
    }

    /**
     * Missing room info forces the drawer closed. Only a VoiceChatActivity host has the drawer, so
     * other hosts are left alone. The lock applies to the end-side drawer holding the side panel.
     */
    private void updateDrawerLock(boolean lock) {
        if (getActivity() == null)
            return;

        if (RoomManagerUtils.getRoomInfo() == null) {
            lock = true;
        }

        if (getActivity() instanceof VoiceChatActivity) {
            ((VoiceChatActivity) getActivity()).lockDrawer(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        }
    }

    private void refreshHostSeat() {
        if (getActivity() == null)
            return;

        if (viewComponents.seat != null) {
            viewComponents.seat.setHostSeatInfo(RoomManagerUtils.getRoomInfo());
        }
    }

    private void refreshSeats() {
        if (getActivity() == null)
            return;

        if (viewComponents.seat != null) {
            viewComponents.seat.setSeatInfo(RoomManagerUtils.getRoomInfo());
        }
    }

    private void refreshTopView() {
        if (getActivity() == null)
            return;

        viewComponents.top.refresh();
    }

    private void setOnlineNum(int onlineNum) {
        if (getActivity() == null)
            return;

        this.viewComponents.header.setRoomOnlineNum(onlineNum);
    }

    /**
     * A seat number of -1 refreshes only the host seat; any other number refreshes the regular
     * seats.
     */
    public void onSeatChanged(int seatNum) {
        if (getActivity() == null)
            return;

        if (seatNum == -1) {
            refreshHostSeat();
        } else {
            refreshSeats();
        }
    }

    public void onSeatsUpdated() {
        if (getActivity() == null)
            return;

        refreshHostSeat();
        refreshSeats();
    }

    public void onRoomUpdated() {
        if (getActivity() == null)
            return;

        refreshRoom();
    }

    /**
     * Shows one entry notice per user. When the current user is among them, the equip config is
     * fetched again.
     */
    public void onUsersEntered(List<RoomUserInfo> users) {
        if (getActivity() == null)
            return;

        for (RoomUserInfo user : users) {
            EnterRoomNotice.create(getActivity(), user).show();
            if (user.lUid == UserSession.getUid()) {
                EquipManager.fetchEquipConfig();
            }
        }
    }

    /**
     * The count is read from the stored room info rather than passed in, and nothing happens when
     * none is stored.
     */
    public void onOnlineNumChanged() {
        if (getActivity() == null)
            return;

        if (RoomManagerUtils.getRoomInfo() != null) {
            setOnlineNum(RoomManagerUtils.getRoomInfo().totalNum);
        }
    }

    private void handleRoomAction(RoomInfo roomInfo) {
        // pendingRoomAction is a one-shot action requested before entering. It is cleared below
        // whatever its value, so 7, or any unknown value, is consumed without effect.
        if (AppState.pendingRoomAction == 1) {
            RoomShareHelper.Companion.shareRoom(getActivity(), roomInfo);
        } else if (AppState.pendingRoomAction == 2) {
            sendMessage(new GameEvents.RoomUserEvent());
        } else if (AppState.pendingRoomAction == 3) {
            ComponentLauncher.openRoulette();
        } else if (AppState.pendingRoomAction == 4) { //抽奖
            ComponentLauncher.toggleLottery(getActivity(), 1);
        } else if (AppState.pendingRoomAction == 5) {
            ComponentLauncher.openPkSquare((Context) getActivity(), 0);
        } else if (AppState.pendingRoomAction == 6) {
            ComponentLauncher.toggleTarot();
        } else if (AppState.pendingRoomAction == 7) {
            // 7: 无操作
        } else if (AppState.pendingRoomAction == 8) {
            PKManager.getInstance().startPk((BaseActivity) getActivity(), getDisposeComposite(), null);
        } else if (AppState.pendingRoomAction == 9) {
            //先开麦再开始发起pk
            PKManager.getInstance().openMICAndStart((BaseActivity) getActivity(), getDisposeComposite());
        } else if (AppState.pendingRoomAction == 10) {
            PKManager.getInstance().acceptPk((BaseActivity) getActivity(), getDisposeComposite(), null);
        } else if (AppState.pendingRoomAction == 11) {
            //先开麦再开始接受
            PKManager.getInstance().openMICAndAccept((BaseActivity) getActivity(), getDisposeComposite());
        } else if (AppState.pendingRoomAction == 12) {
            RoomMoreDialog.Companion.show(getFragmentManager(), RoomMoreDialog.Companion.defaultPage());
        }

        // The reset means a later re-entry of the same room, such as after a token switch, does
        // not run the action again.
        AppState.pendingRoomAction = 0;
    }

    /**
     * Runs after each entry: the pending action, the seated flag, unmuting the owner, joining
     * channel 2, a view refresh, chat history, the bottom bar, the music list, the owner card and
     * the refresh timers.
     */
    public void onRoomInfoUpdated(RoomInfo roomInfo) {
        if (getActivity() == null)
            return;

        handleRoomAction(roomInfo);

        // The seated flag is on for the owner or for a user found in any seat. A missing seat
        // map counts as not seated.
        if (roomInfo.tOwnerInfo != null && roomInfo.tOwnerInfo.lUid == UserSession.getUid()) {//房主
            MySeatChangedEvent.dispatch(true);
        } else if (roomInfo.mSeatUserInfos != null) {
            boolean hasMySeat = false;
            Iterator<Map.Entry<Integer, RoomUserInfo>> iterator = roomInfo.mSeatUserInfos.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, RoomUserInfo> entry = iterator.next();
                if (entry.getValue() != null
                        && entry.getValue().lUid == UserSession.getUid()) {
                    hasMySeat = true;
                    break;
                }
            }
            if (hasMySeat) {
                MySeatChangedEvent.dispatch(true);
            } else {
                MySeatChangedEvent.dispatch(false);
            }
        } else {
            MySeatChangedEvent.dispatch(false);
        }

        // If this room has the owner marked as remotely muted, the mark is removed and the owner's
        // audio stream is unmuted.
        if (roomInfo != null && roomInfo.tOwnerInfo != null && RoomAgoraManager.getInstance().isUidRemoteMuted(roomInfo.lUid, roomInfo.tOwnerInfo.lUid)) {
            RoomAgoraManager.getInstance().removeMuteUid(roomInfo.lUid, roomInfo.tOwnerInfo.lUid);
            OpenCallManager.getInstance().muteRemoteAudioStream(roomInfo.tOwnerInfo.lUid, false);
        }

        LiveRoomManager.getInstance().joinChannel2();

        // Goes through the same room id check and full view refresh as a plain reload, so a roomId
        // that differs from roomInfo stops the refresh here.
        onRoomInfoEvent(roomInfo);

        // History is requested for this fragment's roomId, not for roomInfo.lUid.
        viewComponents.message.getHistoryChatMsg(roomId);

        viewComponents.bottom.refresh();

        // The music list is loaded only for a user who is owner, admin or speaker in this room.
        if (RoomUtils.isOwnerUid(roomInfo, UserSession.getUid())
                || RoomUtils.hasAdminRole(roomInfo, UserSession.getUid())
                || RoomUtils.hasSpeakerRole(roomInfo, UserSession.getUid())) {
            MixAudioHelper.getInstance().loadMyMusicList();
        }
        loadUserProfile();

        // Only non-owners start the room and mic refreshes.
        if (!RoomUtils.isCurrentUserOwner()) {
            LiveRoomManager.getInstance().startRefreshRoom();
            LiveRoomManager.getInstance().startRefreshMic();
        }
    }

    @Override
    public void onMixAudioState(MixAudioState state) {
    }

    /**
     * Returns early on an empty list; otherwise each file path goes to the seat view in list
     * order.
     */
    @Override
    public void onMixFilesLoaded(List<String> files) {
        if (getActivity() == null)
            return;
        if (files.size() <= 0) return;

        for (String file : files) {
            viewComponents.seat.onMixFileLoaded(file);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chatroom;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }
}
