/*
 * Shows a centered PK box dialog that draws the match held in the PKManager singleton. The starter
 * is on the left and the accepter on the right, each with gift images, ranking avatars and gift
 * totals, plus a progress bar whose split point carries an animated spark. setupView binds the
 * views once and calls update, which reads pkGameInfo and switches between a waiting layout
 * (launch state) and a live layout (pking or start state). EventBus subscribers on the main thread
 * re-run update or rewrite the countdown text. Clicks do not change the match directly; they post
 * events, open confirmation dialogs, or call PKManager to accept or close the PK.
 */
package com.melnotia.maimai.pk;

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

import androidx.fragment.app.FragmentActivity;

import com.melnotia.log.Logger;
import com.melnotia.maimai.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameInfoEvent;
import com.melnotia.maimai.events.GameInfoFlagEvent;
import com.melnotia.maimai.events.PkOpenSendGiftEvent;
import com.melnotia.maimai.events.PlayerEvent;
import com.melnotia.maimai.events.PkTimeLeftEvent;
import com.melnotia.maimai.events.MySeatChangedEvent;
import com.melnotia.maimai.events.ToggleGameEvent;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PKingboxDialog extends BaseDialogFragment {
    /**
     * Builds the fragment with an empty argument Bundle; this class never reads those arguments,
     * so everything it shows comes from PKManager when the view is built.
     */
    public static PKingboxDialog newInstance() {
        PKingboxDialog frag = new PKingboxDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
    /**
     * Sets up the window before it is shown. Touching outside does not cancel it, the background
     * is transparent so only the inflated layout's own background shows, and gravity is centered.
     * Sizing is left to onStart.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lays = window.getAttributes();
        lays.gravity = Gravity.CENTER;

        window.setAttributes(lays);
        return dialog;
    }

    /**
     * Makes the window wrap its content on every start. This runs after super.onStart, when the
     * dialog window exists; the null check covers a fragment used without a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static final String TAG = "BugHammerDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Inflates the box layout without attaching it to the container and fills it at once, so the
     * first frame already shows pkGameInfo if it is set. The value returned by super.onCreateView
     * is discarded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_pkbox, container, false);
        setupView(view);
        return view;
    }

    /**
     * Writes each countdown tick only while PKManager is not calculating the result. Once
     * isCalPkResult is set, the calculating text put there by setupCaling is kept rather than
     * overwritten by the next tick. The null check covers events that arrive before setupView has
     * bound leave_time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeLeave(PkTimeLeftEvent event) {
        if (!PKManager.getInstance().isCalPkResult && leave_time != null) {
            leave_time.setText("" + event.text);
        }
    }

    /**
     * Redraws the whole box whenever game info changes. It is skipped while the fragment is
     * detached or has no view, since update touches the bound views and needs an activity for
     * image loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameInfoNotify(GameInfoEvent event) {
        Logger.debug("==onGameInfoNotify==, onGameInfoNotify=%s", event.info);
        if (getActivity() != null && getView() != null) {
            update(getView());
        }
    }

    /**
     * A GameInfoFlagEvent only swaps the countdown label for the calculating text and does not
     * call update. The rest of the box keeps its last state until a GameInfoEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkRsult(GameInfoFlagEvent event) {
        if (getActivity() != null && getView() != null) {
            Logger.debug("==eventPkOverStatus==, eventPkOverStatus=%s", event);
            setupCaling();
        }
    }

    /**
     * Called from setupView after update, so a box opened mid-calculation shows the calculating
     * text at once, and from onPkRsult when the flag event arrives.
     */
    private void setupCaling() {
        if (PKManager.getInstance().isCalPkResult && leave_time != null) {
            leave_time.setText(ResourceUtils.getString(R.string.pk_cal));
        }
    }

    /**
     * Stops the spark animation when the view hierarchy is torn down. setupView starts a fresh one
     * on the next onCreateView, so the old AnimationDrawable is not left running.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    /**
     * Binds the view fields, fills them via update, then wires listeners and starts the spark. The
     * order matters: update and updateProgress read these fields, and update returns early if
     * right_container, pk_right_container or either send button is still null.
     */
    private void setupView(View rootView) {

        // Closing goes through PKManager.closePkingBox instead of dismissing this fragment
        // directly.
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PKManager.getInstance().closePkingBox();
            }
        });
        GlideUtils.loadView(getContext(), rootView.findViewById(R.id.layout_pk_bg),
                GlideUtils.getDrawableUri(R.drawable.pkbg));
        pk_waiting = rootView.findViewById(R.id.pk_waiting);
        right_container = rootView.findViewById(R.id.right_container);
        pking_left_avatar = rootView.findViewById(R.id.pking_left_avatar);
        pking_left_gift = rootView.findViewById(R.id.left_gift);
        pking_right_gift = rootView.findViewById(R.id.right_gift);
        pking_right_avatar = rootView.findViewById(R.id.pking_right_avatar);
        pking_left_name = rootView.findViewById(R.id.pking_left_name);
        pking_right_name = rootView.findViewById(R.id.pking_right_name);
        pking_left_id = rootView.findViewById(R.id.pking_left_id);
        pking_right_id = rootView.findViewById(R.id.pking_right_id);
        leave_time = rootView.findViewById(R.id.leave_time);
        gift_left_count = rootView.findViewById(R.id.gift_left_count);
        gift_right_count = rootView.findViewById(R.id.gift_right_count);
        gift_spark = rootView.findViewById(R.id.gift_spark);
        pking_progress = rootView.findViewById(R.id.pking_progress);
        k1 = rootView.findViewById(R.id.k1);
        k2 = rootView.findViewById(R.id.k2);
        k3 = rootView.findViewById(R.id.k3);

        kk1 = rootView.findViewById(R.id.kk1);
        kk2 = rootView.findViewById(R.id.kk2);
        kk3 = rootView.findViewById(R.id.kk3);
        medalImg_view_left = rootView.findViewById(R.id.medalImg_view_left);
        pklevel_left = rootView.findViewById(R.id.pklevel_left);
        medalImg_view_right = rootView.findViewById(R.id.medalImg_view_right);
        pklevel_right = rootView.findViewById(R.id.pklevel_right);

        pk_right_container = rootView.findViewById(R.id.pk_right_container);
        pk_send_left = rootView.findViewById(R.id.pk_send_left);
        pk_send_right = rootView.findViewById(R.id.pk_send_right);
        pk_send_text_left = rootView.findViewById(R.id.pk_send_text_left);
        pk_send_text_right = rootView.findViewById(R.id.pk_send_text_right);
        update(rootView);
        setupCaling();
        // Tapping an avatar passes that side's PlayerInfo to sendMessage as a PlayerEvent: the
        // starter on the left, the accepter on the right. Nothing happens while pkGameInfo is
        // null.
        pking_left_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PKManager.getInstance().pkGameInfo != null) {
                    sendMessage(new PlayerEvent(PKManager.getInstance().pkGameInfo.starter));
                }
            }
        });

        pking_right_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PKManager.getInstance().pkGameInfo != null) {
                    sendMessage(new PlayerEvent(PKManager.getInstance().pkGameInfo.accepter));
                }
            }
        });

        // The pk_fire background is cast to AnimationDrawable and kept in frameAnimation so
        // onDestroyView can stop it. A drawable of another type would throw ClassCastException
        // here.
        gift_spark.setBackgroundResource(R.drawable.pk_fire);
        frameAnimation = (AnimationDrawable) gift_spark.getBackground();
        frameAnimation.start();

        // Left send button. While AppState.sendNotTips is false, it shows a
        // PkSendGiftMessageDialog created with code 1000 as a child fragment. A callback result of
        // 1000 posts ToggleGameEvent(true, pkGameInfo); any other result posts
        // ToggleGameEvent(false, pkGameInfo).
        pk_send_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppState.sendNotTips.get()) {
                    PkSendGiftMessageDialog pkSendGiftMessageDialog = PkSendGiftMessageDialog.Companion.create(1000, "");
                    pkSendGiftMessageDialog.show(PKingboxDialog.this.getChildFragmentManager(), "PkSendGiftMessageDialog");
                    pkSendGiftMessageDialog.setCallBack(new Callback<Integer, Object>() {
                        @Override
                        public void onCallback(Integer result, Object msg) {
                            if (result == 1000) {
                                EventBusHelper.postMessage(new ToggleGameEvent(true, PKManager.getInstance().pkGameInfo));
                            }else {
                                EventBusHelper.postMessage(new ToggleGameEvent(false, PKManager.getInstance().pkGameInfo));
                            }
                        }
                    });
                }else {
                    // With tips off, an unlimited-gift match posts the starter's uid as a
                    // PkOpenSendGiftEvent. Otherwise a ToggleGameEvent is posted directly.
                    if (PKManager.getInstance().pkGameInfo != null && PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                        EventBusHelper.postMessage(new PkOpenSendGiftEvent(PKManager.getInstance().pkGameInfo.starter.uid));
                    }else {
                        EventBusHelper.postMessage(new ToggleGameEvent(true, PKManager.getInstance().pkGameInfo));
                    }
                }
            }
        });
        // Right send button, mirroring the left one. Its dialog uses code 1001, yet the callback
        // still maps result 1000 to true and anything else to false. With tips off, an
        // unlimited-gift match posts the accepter's uid; otherwise it posts ToggleGameEvent(false,
        // pkGameInfo), where the left button posts true.
        pk_send_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppState.sendNotTips.get()) {
                    PkSendGiftMessageDialog pkSendGiftMessageDialog = PkSendGiftMessageDialog.Companion.create(1001, "");
                    pkSendGiftMessageDialog.show(PKingboxDialog.this.getChildFragmentManager(), "PkSendGiftMessageDialog");
                    pkSendGiftMessageDialog.setCallBack(new Callback<Integer, Object>() {
                        @Override
                        public void onCallback(Integer result, Object msg) {
                            if (result == 1000) {
                                EventBusHelper.postMessage(new ToggleGameEvent(true, PKManager.getInstance().pkGameInfo));
                            }else {
                                EventBusHelper.postMessage(new ToggleGameEvent(false, PKManager.getInstance().pkGameInfo));
                            }

                        }
                    });
                }else {
                    if (PKManager.getInstance().pkGameInfo != null && PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                        EventBusHelper.postMessage(new PkOpenSendGiftEvent(PKManager.getInstance().pkGameInfo.accepter.uid));
                    }else {
                        EventBusHelper.postMessage(new ToggleGameEvent(false, PKManager.getInstance().pkGameInfo));
                    }
                }
            }
        });
    }


    /**
     * Tells whether uid sits in any seat of the current room by scanning the values of
     * mSeatUserInfos and comparing lUid. Returns false when RoomManagerUtils has no room info or
     * no seat matches; the seat keys are not looked at.
     */
    private boolean isUserInRoom(long uid) {
        if (RoomManagerUtils.getRoomInfo() != null) {
            for (Map.Entry<Integer, RoomUserInfo> entry : RoomManagerUtils.getRoomInfo().mSeatUserInfos.entrySet()) {
                RoomUserInfo userInfo = entry.getValue();
                if (userInfo.lUid == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Re-renders the box from PKManager.pkGameInfo and changes nothing if the fragment is
     * detached, the views are unbound or there is no game info. Otherwise it refreshes ranking
     * avatars, hides the send controls and right-side details, fills the left side from the
     * starter, then chooses a layout by state. In any state other than launch, pking or start, the
     * send controls stay hidden.
     */
    private void update(View rootView) {
        if (getActivity() == null || rootView == null) {
            return;
        }
        if (right_container == null || pk_right_container == null || pk_send_right == null || pk_send_left == null) {
            return;
        }
        if (PKManager.getInstance().pkGameInfo == null) {
            return;
        }
        setupRank();
        // Controls tied to the accepter start hidden, so a return to waiting, or a missing
        // accepter, leaves no stale buttons visible.
        pk_right_container.setVisibility(View.GONE);
        pk_send_right.setVisibility(View.GONE);
        pk_send_left.setVisibility(View.GONE);
        pk_send_text_right.setVisibility(View.GONE);
        pk_send_text_left.setVisibility(View.GONE);
        if (PKManager.getInstance().pkGameInfo.starter != null) {
            // giftId is narrowed to int for the lookup. A known gift puts its URL in both gift
            // images; for an unlimited-gift match the next block issues a second load of
            // PKManager.giftUrl into the same views.
            Gift gift = GiftManager.getGiftById((int) PKManager.getInstance().pkGameInfo.giftId);
            if (gift != null) {
                GlideUtils.loadImage(getActivity(), pking_left_gift, gift.getGUrl());
                GlideUtils.loadImage(getActivity(), pking_right_gift, gift.getGUrl());
            }

            if (PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                GlideUtils.loadImage(getActivity(), pking_left_gift, PKManager.getInstance().giftUrl);
                GlideUtils.loadImage(getActivity(), pking_right_gift, PKManager.getInstance().giftUrl);
            }
            // Fills the left side from the starter: avatar with a placeholder and a white border
            // of dp(3), medal, "LV" plus pkLevel, nickname, and "ID: " plus kitoId.
            GlideUtils.loadImageWithSizes(getActivity(), pking_left_avatar, PKManager.getInstance().pkGameInfo.starter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp(3.0F), R.color.white);
            GlideUtils.loadImage(getActivity(), medalImg_view_left, PKManager.getInstance().pkGameInfo.starter.medalImg);
            pklevel_left.setText("LV" + PKManager.getInstance().pkGameInfo.starter.pkLevel);
            pking_left_name.setText(PKManager.getInstance().pkGameInfo.starter.nickname);
            pking_left_id.setText("ID: " + PKManager.getInstance().pkGameInfo.starter.kitoId);
        }
        // Each update in launch state installs a new click listener in place of the old one. The
        // listener reads pkGameInfo again at tap time instead of capturing it.
        if (PKManager.getInstance().pkGameInfo.isLaunchPk()) {

            pk_waiting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PKManager.getInstance().pkGameInfo == null) {
                        return;
                    }
                    // A user who has no seat, and for whom AppState.currentRoomId differs from their
                    // uid, must first take a seat. A confirmation is shown, then the first empty
                    // seat is requested, and the PK is accepted only after the seat update
                    // succeeds.
                    if (AppState.currentRoomId != UserSession.getUid() && RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) == null) {
                        //上麦
                        if (getContext() instanceof FragmentActivity) {
                            // The confirmation is shown with code -1001. Its callback ignores code
                            // and msg, so any callback from it goes on to the seat request. If
                            // getFirstEmptySeat returns -1 no seat is free: the user sees no_seat
                            // and no request is sent.
                            PkMessageDialog.Companion.show(PKingboxDialog.this, -1001, new Callback<Integer, String>() {
                                @Override
                                public void onCallback(Integer code, String msg) {
                                    int seatIndex = RoomManagerUtils.getFirstEmptySeat();
                                    if (seatIndex == -1) {
                                        com.blankj.utilcode.util.ToastUtils.showLong(R.string.no_seat);
                                        return;
                                    }
                                    // Asks for seatIndex for the current user, passing the uid
                                    // twice and 1 as the last argument. The subscription is handed
                                    // to addObserver. On failure the error message is toasted only
                                    // when showServerMsg returns false.
                                    addObserver(MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), seatIndex, 1)
                                            .subscribeWith(new HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                                                @Override
                                                public void onFailure(BaseException err) {
                                                    if (!err.showServerMsg()) {
                                                        ToastUtils.showToast(err.getMessage());
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(HttpResponse<OnRoomSeatRsp> response) {
                                                    // On success the seat change is broadcast, campCode
                                                    // is reset to 0, and the PK is accepted. Casting
                                                    // getActivity to BaseActivity throws
                                                    // ClassCastException if the host is another activity
                                                    // type; the catch logs any Throwable instead of
                                                    // letting it escape the network callback.
                                                    try {
                                                        Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", response);
                                                        MySeatChangedEvent.dispatch(true);
                                                        PKManager.getInstance().campCode = 0;
                                                        PKManager.getInstance().acceptPk((BaseActivity) PKingboxDialog.this.getActivity(), PKingboxDialog.this.getDisposeComposite(),null);
                                                    } catch (Throwable e) {
                                                        Logger.tag("MaiMaiAgent").debug("acceptPk after seat update failed %s", e);
                                                    }
                                                }
                                            }));
                                }
                            });
                        }
                    } else {
                        // Already seated, or currentRoomId equals the user's uid: campCode is
                        // reset to 0 and the PK is accepted at once, just as on the seat-request
                        // path.
                        PKManager.getInstance().campCode = 0;
                        PKManager.getInstance().acceptPk((BaseActivity) getActivity(), getDisposeComposite(),null);
                    }
                }
            });
            // Waiting layout: the accept view takes the right side's place. The spark sits at the
            // midpoint because updateProgress uses half the width in launch state.
            pk_waiting.setVisibility(View.VISIBLE);
            right_container.setVisibility(View.GONE);
            updateProgress();
        } else if (PKManager.getInstance().pkGameInfo.isPking() || PKManager.getInstance().pkGameInfo.isStart()) {
            // The live layout needs both players. If either is null, this branch draws nothing and
            // the send controls stay hidden from the reset above.
            if (PKManager.getInstance().pkGameInfo.starter != null && PKManager.getInstance().pkGameInfo.accepter != null) {
                // The right gift image is loaded again here, with the same giftId-then-giftUrl
                // rule as the left side.
                Gift gift = GiftManager.getGiftById((int) PKManager.getInstance().pkGameInfo.giftId);
                if (gift != null) {
                    GlideUtils.loadImage(getActivity(), pking_right_gift, gift.getGUrl());
                }
                if (PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                    GlideUtils.loadImage(getActivity(), pking_right_gift, PKManager.getInstance().giftUrl);
                }
                // Fills the right side from the accepter with the same fields as the left. It then
                // swaps the waiting view for the live container and shows all four send controls,
                // which the per-side checks below narrow.
                pk_right_container.setVisibility(View.VISIBLE);
                GlideUtils.loadImageWithSizes(getActivity(), pking_right_avatar, PKManager.getInstance().pkGameInfo.accepter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp(3.0F), R.color.white);
                GlideUtils.loadImage(getActivity(), medalImg_view_right, PKManager.getInstance().pkGameInfo.accepter.medalImg);
                pklevel_right.setText("LV" + PKManager.getInstance().pkGameInfo.accepter.pkLevel);
                pking_right_name.setText(PKManager.getInstance().pkGameInfo.accepter.nickname);
                pking_right_id.setText("ID: " + PKManager.getInstance().pkGameInfo.accepter.kitoId);
                pk_waiting.setVisibility(View.GONE);
                right_container.setVisibility(View.VISIBLE);
                pk_send_right.setVisibility(View.VISIBLE);
                pk_send_text_right.setVisibility(View.VISIBLE);
                pk_send_left.setVisibility(View.VISIBLE);
                pk_send_text_left.setVisibility(View.VISIBLE);
                // A side's send button shows only when that side is not the current user and the
                // side's roomId equals AppState.currentRoomId. Otherwise it stays hidden.
                if (PKManager.getInstance().pkGameInfo.starter.uid == UserSession.getUid()) {
                    pk_send_left.setVisibility(View.GONE);
                    pk_send_text_left.setVisibility(View.GONE);

                } else if (PKManager.getInstance().pkGameInfo.starter.roomId != AppState.currentRoomId) {
                    pk_send_left.setVisibility(View.GONE);
                    pk_send_text_left.setVisibility(View.GONE);
                } else {
                    pk_send_left.setVisibility(View.VISIBLE);
                    pk_send_text_left.setVisibility(View.VISIBLE);
                }


                if (PKManager.getInstance().pkGameInfo.accepter.uid == UserSession.getUid()) {
                    pk_send_right.setVisibility(View.GONE);
                    pk_send_text_right.setVisibility(View.GONE);
                } else if (PKManager.getInstance().pkGameInfo.accepter.roomId != AppState.currentRoomId) {
                    pk_send_right.setVisibility(View.GONE);
                    pk_send_text_right.setVisibility(View.GONE);
                } else {
                    pk_send_right.setVisibility(View.VISIBLE);
                    pk_send_text_right.setVisibility(View.VISIBLE);
                }
                // Totals are shown as raw amounts; updateProgress derives the bar split again from
                // the same two numbers.
                gift_left_count.setText("" + PKManager.getInstance().pkGameInfo.starter.amount);
                gift_right_count.setText("" + PKManager.getInstance().pkGameInfo.accepter.amount);
                updateProgress();
            }
        }
    }

    /**
     * Loads the top three ranking avatars per side, with a placeholder: k1 to k3 for the starter,
     * kk1 to kk3 for the accepter. A list shorter than three throws at the first missing index.
     * With two entries, k1 and k2 load and k3 keeps its old image. The starter block catches only
     * IndexOutOfBoundsException and the accepter block catches any Throwable, so a null pkGameInfo
     * must be ruled out first, as update does.
     */
    private void setupRank() {
        try {
            PlayerInfo info = PKManager.getInstance().pkGameInfo.starter;
            if (info != null && info.rankingList != null) {
                GlideUtils.loadCenterCropImage(getActivity(), k1, info.rankingList.get(0).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), k2, info.rankingList.get(1).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), k3, info.rankingList.get(2).avatar, R.drawable.kongtouxiang);
            }
        } catch (IndexOutOfBoundsException e) {
        }

        try {
            PlayerInfo info = PKManager.getInstance().pkGameInfo.accepter;
            if (info != null && info.rankingList != null) {
                GlideUtils.loadCenterCropImage(getActivity(), kk1, info.rankingList.get(0).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), kk2, info.rankingList.get(1).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), kk3, info.rankingList.get(2).avatar, R.drawable.kongtouxiang);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Places the spark and sizes the left count bar inside a posted Runnable, so pking_progress
     * has been laid out and getWidth returns its measured width rather than 0. The Runnable checks
     * pkGameInfo and the views again because they may change between posting and running. In
     * states other than launch, pking or start, nothing is moved.
     */
    private void updateProgress() {
        pking_progress.post(new Runnable() {
            @Override
            public void run() {
                if (PKManager.getInstance().pkGameInfo == null || pking_progress == null || gift_spark == null) {
                    return;
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gift_spark.getLayoutParams();
                int pkProgressContainerWidth = pking_progress.getWidth();
                // Integer division happens before the float conversion: a width of 301 gives 150,
                // not 150.5. This half width is the default split and is used unchanged in launch
                // state.
                float tempWidth = pkProgressContainerWidth / 2;
                if (PKManager.getInstance().pkGameInfo.isLaunchPk()) {
                    gift_left_count.setWidth((int) tempWidth);
                    if (RtlUtil.isRtlLayout()) {
                        layoutParams.setMargins(0, 0, (int) getLeft(pkProgressContainerWidth, tempWidth), 0);
                    } else {
                        layoutParams.setMargins((int) getLeft(pkProgressContainerWidth, tempWidth), 0, 0, 0);

                    }
                } else if (PKManager.getInstance().pkGameInfo.isPking() || PKManager.getInstance().pkGameInfo.isStart()) {
                    // with no gifts on either side the bar stays split in the middle
                    if (PKManager.getInstance().pkGameInfo.starter != null &&
                            PKManager.getInstance().pkGameInfo.accepter != null &&
                            PKManager.getInstance().pkGameInfo.starter.amount == PKManager.getInstance().pkGameInfo.accepter.amount &&
                            PKManager.getInstance().pkGameInfo.accepter.amount == 0 && PKManager.getInstance().pkGameInfo.starter.amount == 0) {
                        tempWidth = pkProgressContainerWidth / 2;
                    } else if (PKManager.getInstance().pkGameInfo.starter != null && PKManager.getInstance().pkGameInfo.accepter != null) {
                        // The left share is the starter's fraction of the combined amount, scaled
                        // to the width. Starter 30, accepter 70 and width 300 give 30 * 300 / 100
                        // = 90. A zero starter against a non-zero accepter gives 0, and the
                        // reverse gives the full width; getLeft then keeps the spark inside the
                        // bar.
                        tempWidth = PKManager.getInstance().pkGameInfo.starter.amount * pkProgressContainerWidth / (PKManager.getInstance().pkGameInfo.starter.amount + PKManager.getInstance().pkGameInfo.accepter.amount);
                    }

                    // gift_left_count is sized to the starter's share, so it fills the left part
                    // of the bar. In right-to-left layouts the same offset becomes a right margin,
                    // measured from the right edge.
                    gift_left_count.setWidth((int) tempWidth);
                    if (RtlUtil.isRtlLayout()) {

                        layoutParams.setMargins(0, 0, (int) getLeft(pkProgressContainerWidth, tempWidth), 0);
                    } else {
                        layoutParams.setMargins((int) getLeft(pkProgressContainerWidth, tempWidth), 0, 0, 0);
                    }
                }
            }


        });

    }


    /**
     * Returns the spark's start offset. It centers the spark on the split by subtracting half of
     * dp(18), then clamps to the range 0 to width - dp(18). Example, if dp(18) is 54 and width is
     * 300: a split of 90 gives 63, a split of 300 gives 273 clamped to 246, and a split of 0 gives
     * -27 clamped to 0.
     */
    private float getLeft(int pkProgressContainerWidth, float tempWidth) {
        float left = tempWidth - ResourceUtils.dp(18.0F) / 2;
        float totalWidth = pkProgressContainerWidth - ResourceUtils.dp(18.0F);
        if (left > totalWidth) {
            left = totalWidth;
        }
        if (left < 0) {
            left = 0;
        }
        return left;
    }

    /**
     * View references bound once in setupView from dialog_pkbox. They are null until then, which
     * is why the handlers and update check these fields or the fragment's view before use. The k
     * and kk views hold the starter's and accepter's ranking avatars.
     */
    ImageView medalImg_view_left, medalImg_view_right;
    TextView pklevel_left, pklevel_right;
    TextView leave_time, pking_left_name, pking_left_id, pking_right_id, pking_right_name, gift_left_count, gift_right_count;
    ImageView pking_left_avatar, pking_right_avatar, k1, k2, k3, pking_left_gift, pking_right_gift, gift_spark, kk1, kk2, kk3;
    View right_container, pk_waiting, pking_progress, pk_right_container, pk_send_left, pk_send_right, pk_send_text_left, pk_send_text_right;

    @Override
    public boolean bindMessages() {
        return true;
    }

    /**
     * The spark's frame animation, started in setupView and stopped in onDestroyView.
     */
    AnimationDrawable frameAnimation;
}
