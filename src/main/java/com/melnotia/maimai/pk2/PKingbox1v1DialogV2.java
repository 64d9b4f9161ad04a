/*
 * Shows a one-on-one PK between a starter (left side) and an accepter (right side), drawn from the
 * shared `PKManager` singleton's `pkGameInfo`. `onCreateView` inflates the layout, and `initViews`
 * binds every view field, runs a first `refreshViews`, wires the click handlers and starts the
 * spark animation. Main-thread event-bus handlers keep the dialog current: a `GameInfoEvent`
 * re-runs `refreshViews`, a `PkTimeLeftEvent` updates the countdown and a `GameInfoFlagEvent`
 * shows the calculating text. `refreshViews` picks a waiting state (`isLaunchPk`) or a battle
 * state (`isPking`/`isStart`), and `updateProgressLayout` sizes the gift bar from both players'
 * `totalPrice`. State is shared through `PKManager` (`pkGameInfo`, `isCalPkResult`, `giftUrl`,
 * `campCode`) and `AppState` (`sendNotTips`, `currentRoomId`).
 */
package com.melnotia.maimai.pk2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameInfoEvent;
import com.melnotia.maimai.events.MySeatChangedEvent;
import com.melnotia.maimai.events.ToggleGameEvent;
import com.melnotia.maimai.events.PlayerEvent;
import com.melnotia.maimai.events.PkOpenSendGiftEvent;
import com.melnotia.maimai.events.PkTimeLeftEvent;
import com.melnotia.maimai.events.GameInfoFlagEvent;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.pk.PkMessageDialog;
import com.melnotia.maimai.pk.PkSendGiftMessageDialog;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PKingbox1v1DialogV2 extends BaseDialogFragment {

    private static final String TAG = "BugHammerDialogFragment";

    /**
     * The empty argument bundle means `getArguments()` returns a non-null `Bundle` for instances
     * made here, even though no arguments are read.
     */
    public static PKingbox1v1DialogV2 newInstance( ) {
        PKingbox1v1DialogV2 fragment = new PKingbox1v1DialogV2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public boolean bindMessages() {
        return true;
    }



    /**
     * Touches outside the dialog do not dismiss it. The transparent window background lets the
     * layout's own artwork show without the default dialog frame, and the window is centred on
     * screen.
     */
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        return dialog;
    }

    /**
     * The window size is set here, after `super.onStart()`, when the dialog window exists.
     * `getDialog()` is null when the fragment is not being shown as a dialog, so the call is
     * guarded.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * `initViews` runs before the view is returned, so every view field is assigned before
     * `refreshViews` or any click handler uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.dialog_pkbox, container, false);
        initViews(view);
        return view;
    }

    /**
     * Countdown text from the event is ignored while `isCalPkResult` is set, so the calculating
     * text placed by `showPkCalculating` is not overwritten. The null check covers events that
     * arrive before `initViews` has assigned `leaveTimeText`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeLeave(PkTimeLeftEvent event) {
        if (!PKManager.getInstance().isCalPkResult) {
            if (leaveTimeText != null)
                leaveTimeText.setText("" + event.text);
        }
    }

    /**
     * The event's info is only logged. The refresh reads `PKManager`'s `pkGameInfo` instead, and
     * it is skipped when the fragment is detached or has no view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameInfoNotify(GameInfoEvent gameInfoEvent) {
        Logger.debug("==onGameInfoNotify==, onGameInfoNotify=%s", gameInfoEvent.info);
        if (getActivity() != null && getView() != null) {
            refreshViews(getView());
        }
    }

    /**
     * The flag event itself is only logged. Whether the calculating text appears depends on
     * `PKManager`'s `isCalPkResult` at the time the event is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkRsult(GameInfoFlagEvent eventInfo) {
        if (getActivity() != null && getView() != null) {
            Logger.debug("==eventPkOverStatus==, eventPkOverStatus=%s", eventInfo);
            showPkCalculating();
        }
    }

    /**
     * Does nothing when `isCalPkResult` is false, so it is safe to call whether or not a result is
     * being calculated.
     */
    private void showPkCalculating() {
        if (PKManager.getInstance().isCalPkResult) {
            if (leaveTimeText != null)
                leaveTimeText.setText(ResourceUtils.getString(R.string.pk_cal));
        }
    }


    /**
     * Stops the spark animation started in `initViews`. `sparkAnimation` stays null if the view
     * was never created, hence the check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != sparkAnimation) {
            sparkAnimation.stop();
        }
    }


    /**
     * `waitingView` is shown in the launch (waiting) state and `rightContainer` in the battle
     * state; `refreshViews` switches the two as a pair.
     */
    View waitingView;
    View rightContainer;

    ImageView leftAvatar;
    ImageView leftGift;
    ImageView rightGift;

    ImageView rightAvatar;
    TextView leftName, rightName, leftId, rightId;
    TextView leaveTimeText;
    TextView leftGiftCount;
    TextView rightGiftCount;
    ImageView giftSpark;
    View progressView;
    /**
     * The three rank images per side show the first three entries of that player's `rankingList`.
     */
    ImageView leftRank1;
    ImageView leftRank2;
    ImageView leftRank3;
    ImageView rightRank1;
    ImageView rightRank2;
    ImageView rightRank3;
    ImageView leftMedal;
    TextView leftLevel;
    ImageView rightMedal;
    TextView rightLevel;
    /**
     * `pkRightContainer` is hidden on every refresh and made visible only in the battle branch of
     * `refreshViews`.
     */
    View pkRightContainer;
    /**
     * Each send button has a text label, and `refreshViews` always changes their visibility
     * together.
     */
    View leftSendButton;
    View leftSendTextView;
    View rightSendButton;
    View rightSendTextView;

    private void initViews(View view) {
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button hands closing to `PKManager` rather than calling dismiss here.
                PKManager.getInstance().closePkingBox();
            }
        });
        GlideUtils.loadView(getContext(), view.findViewById(R.id.layout_pk_bg), GlideUtils.getDrawableUri(R.drawable.pkbg));
        waitingView = view.findViewById(R.id.pk_waiting);
        rightContainer = view.findViewById(R.id.right_container);

        leftAvatar = view.findViewById(R.id.pking_left_avatar);
        leftGift = view.findViewById(R.id.left_gift);
        rightGift = view.findViewById(R.id.right_gift);
        rightAvatar = view.findViewById(R.id.pking_right_avatar);
        leftName = view.findViewById(R.id.pking_left_name);
        rightName = view.findViewById(R.id.pking_right_name);
        leftId = view.findViewById(R.id.pking_left_id);
        rightId = view.findViewById(R.id.pking_right_id);
        leaveTimeText = view.findViewById(R.id.leave_time);
        leftGiftCount = view.findViewById(R.id.gift_left_count);
        rightGiftCount = view.findViewById(R.id.gift_right_count);
        giftSpark = view.findViewById(R.id.gift_spark);
        progressView = view.findViewById(R.id.pking_progress);
        leftRank1 = view.findViewById(R.id.k1);
        leftRank2 = view.findViewById(R.id.k2);
        leftRank3 = view.findViewById(R.id.k3);
        rightRank1 = view.findViewById(R.id.kk1);
        rightRank2 = view.findViewById(R.id.kk2);
        rightRank3 = view.findViewById(R.id.kk3);

        leftMedal = view.findViewById(R.id.medalImg_view_left);
        leftLevel = view.findViewById(R.id.pklevel_left);
        rightMedal = view.findViewById(R.id.medalImg_view_right);
        rightLevel = view.findViewById(R.id.pklevel_right);
        pkRightContainer = view.findViewById(R.id.pk_right_container);

        leftSendButton = view.findViewById(R.id.pk_send_left);
        rightSendButton = view.findViewById(R.id.pk_send_right);
        leftSendTextView = view.findViewById(R.id.pk_send_text_left);
        rightSendTextView = view.findViewById(R.id.pk_send_text_right);

        // Runs after all fields are assigned, so the null guards in `refreshViews` pass.
        // `showPkCalculating` follows so that a dialog opened during result calculation shows the
        // calculating text at once.
        refreshViews(view);
        showPkCalculating();

        leftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PKManager.getInstance().pkGameInfo != null) {
                    // `pkGameInfo` is re-read at click time, because it can change or become null
                    // after the view was built.
                    sendMessage(new PlayerEvent(PKManager.getInstance().pkGameInfo.starter));
                }
            }
        });
        rightAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PKManager.getInstance().pkGameInfo != null) {
                    sendMessage(new PlayerEvent(PKManager.getInstance().pkGameInfo.accepter));
                }
            }
        });
        // `getBackground()` is cast to `AnimationDrawable`, so the `pk_fire` resource must be an
        // animation drawable, or this line throws `ClassCastException`.
        giftSpark.setBackgroundResource(R.drawable.pk_fire);
        sparkAnimation = (AnimationDrawable) giftSpark.getBackground();
        sparkAnimation.start();

        leftSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When `sendNotTips` is false, a confirmation dialog created with code 1000 is
                // shown first. The callback posts `ToggleGameEvent(true)` when it receives 1000
                // and `ToggleGameEvent(false)` otherwise.
                if (!AppState.sendNotTips.get()) {
                    PkSendGiftMessageDialog dialog = PkSendGiftMessageDialog.Companion.create(
                            1000,
                            "");
                    dialog.show(getChildFragmentManager(), "PkSendGiftMessageDialog");
                    dialog.setCallBack(new Callback<Integer, Object>() {
                        @Override
                        public void onCallback(Integer integer, Object o) {
                            if (integer == 1000) {
                                EventBusHelper.postMessage(new ToggleGameEvent(true, PKManager.getInstance().pkGameInfo));
                            } else {
                                EventBusHelper.postMessage(new ToggleGameEvent(false, PKManager.getInstance().pkGameInfo));
                            }
                        }
                    });
                } else {
                    // For an unlimited-gift game, the target player's uid is posted as a PkOpenSendGiftEvent
                    // instead of a ToggleGameEvent.
                    if (PKManager.getInstance().pkGameInfo != null && PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                        EventBusHelper.postMessage(new PkOpenSendGiftEvent(PKManager.getInstance().pkGameInfo.starter.uid));
                    } else {
                        // Without the prompt and without an unlimited gift, the left (starter)
                        // button posts `ToggleGameEvent` with true.
                        EventBusHelper.postMessage(new ToggleGameEvent(true, PKManager.getInstance().pkGameInfo));
                    }
                }
            }
        });

        rightSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button, but the prompt is created with code 1001. The callback
                // still compares the result with 1000, exactly as the left button's callback does.
                if (!AppState.sendNotTips.get()) {
                    PkSendGiftMessageDialog dialog = PkSendGiftMessageDialog.Companion.create(
                            1001,
                            "");
                    dialog.show(getChildFragmentManager(), "PkSendGiftMessageDialog");
                    dialog.setCallBack(new Callback<Integer, Object>() {
                        @Override
                        public void onCallback(Integer integer, Object o) {
                            if (integer == 1000) {
                                EventBusHelper.postMessage(new ToggleGameEvent(true, PKManager.getInstance().pkGameInfo));
                            } else {
                                EventBusHelper.postMessage(new ToggleGameEvent(false, PKManager.getInstance().pkGameInfo));
                            }
                        }
                    });
                } else {
                    // For an unlimited-gift game, this side posts the accepter's uid in a
                    // `PkOpenSendGiftEvent`.
                    if (PKManager.getInstance().pkGameInfo != null && PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                        EventBusHelper.postMessage(new PkOpenSendGiftEvent(PKManager.getInstance().pkGameInfo.accepter.uid));
                    } else {
                        // Without the prompt and without an unlimited gift, the right (accepter)
                        // button posts `ToggleGameEvent` with false, where the left button posts
                        // true.
                        EventBusHelper.postMessage(new ToggleGameEvent(false, PKManager.getInstance().pkGameInfo));
                    }
                }
            }
        });
    }

    private void refreshViews(View view) {
        // Returns early when the fragment is detached, when `initViews` has not yet assigned the
        // fields, or when there is no game. Event handlers can call this at any of those times.
        if (getActivity() == null
                || view == null
                || rightContainer == null
                || pkRightContainer == null
                || rightSendButton == null
                || leftSendButton == null
                || PKManager.getInstance().pkGameInfo == null) {
            return;
        }

        // Ranking avatars are loaded in every state, before the state branches below.
        loadRankingAvatars();

        // All send controls and the right info container start hidden on every refresh, so each
        // branch turns on only what its state needs. A state that matches neither branch leaves
        // them all hidden.
        pkRightContainer.setVisibility(View.GONE);
        rightSendButton.setVisibility(View.GONE);
        leftSendButton.setVisibility(View.GONE);
        rightSendTextView.setVisibility(View.GONE);
        leftSendTextView.setVisibility(View.GONE);

        if (PKManager.getInstance().pkGameInfo.starter != null) {
            // `giftId` is cast to `int` for the lookup; if no gift matches, the gift images keep
            // whatever they already showed.
            Gift gift = GiftManager.getGiftById((int) PKManager.getInstance().pkGameInfo.giftId);
            if (gift != null) {
                GlideUtils.loadImage(getActivity(), leftGift, gift.getGUrl());
                GlideUtils.loadImage(getActivity(), rightGift, gift.getGUrl());
            }
            // For an unlimited-gift game, `PKManager`'s `giftUrl` is loaded afterwards into the
            // same two views, replacing the catalogue gift image.
            if (PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                GlideUtils.loadImage(getActivity(), leftGift, PKManager.getInstance().giftUrl);
                GlideUtils.loadImage(getActivity(), rightGift, PKManager.getInstance().giftUrl);
            }

            GlideUtils.loadImageWithSizes(getActivity(), leftAvatar, PKManager.getInstance().pkGameInfo.starter.avatar, R.drawable.ic_mine_avatar,
                    ResourceUtils.dp(3.0F), R.color.white);
            GlideUtils.loadImage(getActivity(), leftMedal, PKManager.getInstance().pkGameInfo.starter.medalImg);
            leftLevel.setText("LV" + PKManager.getInstance().pkGameInfo.starter.pkLevel);
            leftName.setText(PKManager.getInstance().pkGameInfo.starter.nickname);
            leftId.setText("ID: " + PKManager.getInstance().pkGameInfo.starter.kitoId);
        }

        // Waiting state: no accepter is shown yet, and tapping the waiting view starts the accept
        // flow.
        if (PKManager.getInstance().pkGameInfo.isLaunchPk()) {
            // 等待PK
            waitingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game is re-read on each tap, because the state captured when the
                    // listener was created may be stale by then.
                    GameInfo gameInfo = PKManager.getInstance().pkGameInfo;
                    if (gameInfo == null) {
                        return;
                    }
                    // The user may accept directly when AppState.currentRoomId equals their uid or
                    // they already hold a seat. Otherwise the prompt below makes them take a seat
                    // first.
                    if (AppState.currentRoomId == UserSession.getUid() || RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) != null) {
                        // Both accept paths store the bravo camp's `campCode` on `PKManager`
                        // before calling `acceptPk`.
                        PKManager.getInstance().campCode = gameInfo.bravoCamp.campCode;
                        PKManager.getInstance().acceptPk(
                                (BaseActivity) getActivity(),
                                getDisposeComposite(),
                                null);
                    } else {
                        // The take-a-seat prompt only appears when the context is a
                        // `FragmentActivity`; otherwise the tap does nothing.
                        if (getContext() instanceof FragmentActivity) {
                            PkMessageDialog.Companion.show(PKingbox1v1DialogV2.this, -1001, new Callback<Integer, String>() {
                                @Override
                                public void onCallback(Integer integer, String o) {
                                    // The callback ignores its arguments and takes the first empty
                                    // seat. A result of -1 means no seat is free, so the user gets
                                    // a toast and nothing is requested.
                                    int freeSeat = RoomManagerUtils.getFirstEmptySeat();
                                    if (freeSeat == -1) {
                                        com.blankj.utilcode.util.ToastUtils.showLong(R.string.no_seat);
                                        return;
                                    }
                                    // `addObserver` registers the subscription with the fragment's
                                    // base class. The `gameInfo` captured at the tap is the one
                                    // used after the seat request succeeds.
                                    addObserver(MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), freeSeat, 1).subscribeWith(new HttpResponseObserver() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            handleResponse((HttpResponse<OnRoomSeatRsp>) o);
                                        }

                                        @Override
                                        public void onFailure(BaseException error) {
                                            // A local toast with the error message is shown only
                                            // when `showServerMsg()` returns false.
                                            if (!error.showServerMsg()) {
                                                ToastUtils.showToast(error.getMessage());
                                            }
                                        }

                                        // After a successful seat update, it announces the seat
                                        // change, then accepts in the same order as the direct
                                        // path. Any `Throwable` here is logged and shown as a
                                        // generic failure toast.
                                        public void handleResponse(HttpResponse<OnRoomSeatRsp> resp) {
                                            try {
                                                Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", resp);
                                                MySeatChangedEvent.dispatch(true);
                                                PKManager.getInstance().campCode = gameInfo.bravoCamp.campCode;
                                                PKManager.getInstance().acceptPk(
                                                        (BaseActivity) getActivity(),
                                                        getDisposeComposite(),
                                                        null);
                                            } catch (Throwable throwable) {
                                                Logger.tag("MaiMaiAgent").debug("accept after seat update failed %s", throwable);
                                                ToastUtils.showToast(R.string.failed);
                                            }
                                        }
                                    }));
                                }
                            });
                        }
                    }
                }
            });
            // The right container stays hidden until an accepter exists. `updateProgressLayout`
            // splits the bar evenly in this state.
            waitingView.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.GONE);
            updateProgressLayout();
        } else if ((PKManager.getInstance().pkGameInfo.isPking() || PKManager.getInstance().pkGameInfo.isStart())
                && PKManager.getInstance().pkGameInfo.starter != null
                && PKManager.getInstance().pkGameInfo.accepter != null) {
            // The battle branch needs both players. The left side was already filled above, so
            // only the right gift image and the accepter's details are loaded here.
            Gift gift = GiftManager.getGiftById((int) PKManager.getInstance().pkGameInfo.giftId);
            if (gift != null) {
                GlideUtils.loadImage(getActivity(), rightGift, gift.getGUrl());
            }
            if (PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                GlideUtils.loadImage(getActivity(), rightGift, PKManager.getInstance().giftUrl);
            }
            // `pkRightContainer` was hidden at the top of the refresh and is shown again only
            // here.
            pkRightContainer.setVisibility(View.VISIBLE);
            GlideUtils.loadImageWithSizes(getActivity(), rightAvatar, PKManager.getInstance().pkGameInfo.accepter.avatar,
                    R.drawable.ic_mine_avatar, ResourceUtils.dp(3.0F), R.color.white);

            GlideUtils.loadImage(getActivity(), rightMedal, PKManager.getInstance().pkGameInfo.accepter.medalImg);
            rightLevel.setText("LV" + PKManager.getInstance().pkGameInfo.accepter.pkLevel);
            rightName.setText(PKManager.getInstance().pkGameInfo.accepter.nickname);
            rightId.setText("ID: " + PKManager.getInstance().pkGameInfo.accepter.kitoId);

            waitingView.setVisibility(View.GONE);
            rightContainer.setVisibility(View.VISIBLE);

            rightSendButton.setVisibility(View.VISIBLE);
            rightSendTextView.setVisibility(View.VISIBLE);
            leftSendButton.setVisibility(View.VISIBLE);
            leftSendTextView.setVisibility(View.VISIBLE);

            // A side's send button is hidden when that player is the current user, or when the
            // player's roomId differs from AppState.currentRoomId. It is shown only in the remaining
            // case.
            if (PKManager.getInstance().pkGameInfo.starter.uid == UserSession.getUid()) {
                leftSendButton.setVisibility(View.GONE);
                leftSendTextView.setVisibility(View.GONE);
            } else if (PKManager.getInstance().pkGameInfo.starter.roomId != AppState.currentRoomId) {
                leftSendButton.setVisibility(View.GONE);
                leftSendTextView.setVisibility(View.GONE);
            } else {
                leftSendButton.setVisibility(View.VISIBLE);
                leftSendTextView.setVisibility(View.VISIBLE);
            }

            if (PKManager.getInstance().pkGameInfo.accepter.uid == UserSession.getUid()) {
                rightSendButton.setVisibility(View.GONE);
                rightSendTextView.setVisibility(View.GONE);
            } else if (PKManager.getInstance().pkGameInfo.accepter.roomId != AppState.currentRoomId) {
                rightSendButton.setVisibility(View.GONE);
                rightSendTextView.setVisibility(View.GONE);
            } else {
                rightSendButton.setVisibility(View.VISIBLE);
                rightSendTextView.setVisibility(View.VISIBLE);
            }

            // Each side's running total is shown as text, and the bar is then resized from the
            // same totals.
            leftGiftCount.setText("" + PKManager.getInstance().pkGameInfo.starter.totalPrice);
            rightGiftCount.setText("" + PKManager.getInstance().pkGameInfo.accepter.totalPrice);
            updateProgressLayout();
        }
    }

    /**
     * Each side is wrapped in its own try block, so a failure on the left still lets the right
     * load. A list with fewer than three entries throws at the first missing index after the
     * earlier images load. For example, two entries fill rank 1 and rank 2 and leave rank 3
     * unchanged. The left catch covers only `IndexOutOfBoundsException`, and the right covers any
     * `Throwable`.
     */
    private void loadRankingAvatars() {
        try {
            PlayerInfo starter = PKManager.getInstance().pkGameInfo.starter;
            if (starter != null && starter.rankingList != null) {
                GlideUtils.loadCenterCropImage(getActivity(), leftRank1, starter.rankingList.get(0).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), leftRank2, starter.rankingList.get(1).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), leftRank3, starter.rankingList.get(2).avatar, R.drawable.kongtouxiang);
            }
        } catch (IndexOutOfBoundsException e) {
        }

        try {
            PlayerInfo accepter = PKManager.getInstance().pkGameInfo.accepter;
            if (accepter != null && accepter.rankingList != null) {
                GlideUtils.loadCenterCropImage(getActivity(), rightRank1, accepter.rankingList.get(0).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), rightRank2, accepter.rankingList.get(1).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), rightRank3, accepter.rankingList.get(2).avatar, R.drawable.kongtouxiang);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Started in `initViews` and stopped in `onDestroyView`.
     */
    AnimationDrawable sparkAnimation;

    //更新送礼进度条
    private void updateProgressLayout() {
        // `post` runs the work later on the UI thread after pending layout, so `getWidth()`
        // returns the measured width rather than 0 on first display.
        progressView.post(new Runnable() {
            @Override
            public void run() {
                // The posted task can run after the game has ended or been cleared, so it
                // re-checks state before using it.
                if (PKManager.getInstance().pkGameInfo == null || progressView == null || giftSpark == null) {
                    return;
                }
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) giftSpark.getLayoutParams();
                int rootWidth = progressView.getWidth();
                // `rootWidth / 2` is integer division before the float conversion. For example, a
                // width of 301 gives 150.
                float leftCount = rootWidth / 2;
                // Waiting state: the left bar fills half the width, and the spark sits centred on
                // that midpoint.
                if (PKManager.getInstance().pkGameInfo.isLaunchPk()) {
                    leftGiftCount.setWidth((int) leftCount);
                    if (RtlUtil.isRtlLayout()) {
                        frameLayoutParams.setMargins(0, 0, (int) computeIconOffset(rootWidth, leftCount), 0);
                    } else {
                        frameLayoutParams.setMargins((int) computeIconOffset(rootWidth, leftCount), 0, 0, 0);
                    }
                } else if (PKManager.getInstance().pkGameInfo.isPking() || PKManager.getInstance().pkGameInfo.isStart()) {
                    // With both players present, this condition reduces to "at least one total is
                    // non-zero". When both totals are 0, `leftCount` stays at half the width and
                    // the division below is never reached with a zero sum.
                    if ((PKManager.getInstance().pkGameInfo.starter == null
                            || PKManager.getInstance().pkGameInfo.accepter == null
                            || PKManager.getInstance().pkGameInfo.starter.totalPrice
                            != PKManager.getInstance().pkGameInfo.accepter.totalPrice
                            || PKManager.getInstance().pkGameInfo.accepter.totalPrice != 0
                            || PKManager.getInstance().pkGameInfo.starter.totalPrice != 0)
                            && PKManager.getInstance().pkGameInfo.starter != null
                            && PKManager.getInstance().pkGameInfo.accepter != null) {
                        // The left fill is the starter's share of the combined total, scaled to
                        // the width, with the product computed before the division. For example,
                        // totals of 300 and 100 with a width of 400 give 300 × 400 / 400 = 300.
                        leftCount = PKManager.getInstance().pkGameInfo.starter.totalPrice * rootWidth / (PKManager.getInstance().pkGameInfo.starter.totalPrice + PKManager.getInstance().pkGameInfo.accepter.totalPrice);
                    }
                    // The left count `TextView`'s width acts as the bar fill, and its right edge
                    // is where the spark icon is centred.
                    leftGiftCount.setWidth((int) leftCount);
                    // In right-to-left layouts the same offset is applied as a right margin, so
                    // the icon mirrors to the other side.
                    if (RtlUtil.isRtlLayout()) {
                        frameLayoutParams.setMargins(0, 0, (int) computeIconOffset(rootWidth, leftCount), 0);
                    } else {
                        frameLayoutParams.setMargins((int) computeIconOffset(rootWidth, leftCount), 0, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * Centres an 18dp icon on the given boundary, then clamps it inside the bar. If `dp(18)` were
     * 54 px and the width 400: 300 becomes 273; 395 becomes 368, which is capped at 346; and 10
     * becomes -17, which is raised to 0. The zero clamp runs last, so a bar narrower than the icon
     * gives 0.
     */
    private float computeIconOffset(int rootWidth, float offset) {
        offset = offset - (ResourceUtils.dp(18.0F) / 2);
        float rightMaxOffset = rootWidth - ResourceUtils.dp(18.0F);
        if (offset > rightMaxOffset) {
            offset = rightMaxOffset;
        }
        if (offset < 0) {
            offset = 0;
        }
        return offset;
    }
}
