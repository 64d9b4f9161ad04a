/*
 * Shows the in-room dialog for a one-versus-one PK, with the starter on the left and the accepter
 * on the right, all taken from the shared PKManager.getInstance().pkGameInfo. When the view is
 * created, and again on every GameInfoEvent, refreshByType reads that shared game info fresh
 * rather than any event payload. It picks the type 1 or type 2 layout, fills both player cards,
 * the gift icons and the top-three rank avatars. It then shows join targets while the PK is
 * launching, or send buttons and gift totals while it is pking or started. Timer and result-flag
 * events only rewrite the status text, and once PKManager.isCalPkResult is set the
 * result-calculation text wins over timer ticks. Clicks either post EventBus events or send
 * network requests, and failed requests end in a toast.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.melnotia.log.Logger;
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
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;
import com.melnotia.maimai.pk.PKManager;
import com.melnotia.maimai.pk.PkMessageDialog;
import com.melnotia.maimai.pk.PkSendGiftMessageDialog;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.pk.net.PKRequests;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every view field below stays null until bindViews runs inside onCreateView, so refresh code
 * guards on some of them before touching the layout.
 */
public class PKingbox1vs1DialogV2InRoom extends BaseDialogFragment {

    private static final String TAG = "BugHammerDialogFragment";

    /**
     * The avatars open a PlayerEvent for their side's player, and giftSparkImg is the animated
     * marker that adjustProgressBar slides along the progress bar to the boundary between the two
     * totals.
     */
    ImageView leftAvatar, rightAvatar, giftSparkImg;
    ImageView leftMedalImg, rightMedalImg, leftGiftImg, rightGiftImg;
    /**
     * k1Img to k3Img show the first three entries of the starter's rankingList, and kk1Img to
     * kk3Img show the first three of the accepter's, in order.
     */
    ImageView k1Img, k2Img, k3Img, kk1Img, kk2Img, kk3Img;


    TextView leftLevelText;
    TextView rightLevelText;
    TextView leftNameText;
    TextView rightNameText;
    TextView leftIdText;
    TextView rightIdText;
    TextView leaveTimeText;
    TextView leftGiftCountText;
    TextView rightGiftCountText;
    View startButton;
    View leftLeaveView;
    View rightLeaveView;
    View progressView;

    /**
     * Despite its plain name, waitingView is the right-hand empty-seat placeholder:
     * updateRightPlayer shows it when there is no accepter, and bindRightJoin makes it the right
     * join target.
     */
    View waitingView;
    View leftWaitingView;
    View leftPlayerContainer;
    View rightPlayerContainer;
    View leftPkContainer;
    View rightPkContainer;
    View leftSendView;
    View rightSendView;
    View leftSendTextView;
    View rightSendTextView;

    /**
     * Started in bindListeners and stopped in onDestroyView, so it never keeps running after the
     * views it draws into are gone.
     */
    AnimationDrawable giftSparkAnimation;

    /**
     * Takes no parameters and attaches an empty Bundle; all state the dialog shows comes from
     * PKManager at refresh time, not from arguments.
     */
    public static PKingbox1vs1DialogV2InRoom newInstance() {

        PKingbox1vs1DialogV2InRoom fragment = new PKingbox1vs1DialogV2InRoom();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        //去掉系统默认的样式
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Centres the window; the size itself is set later in onStart.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_pkboxv2, container, false);
        setupViews(root);
        return root;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeLeave(PkTimeLeftEvent event) {
        if (PKManager.getInstance().isCalPkResult) {
            return;
        }
        if (leaveTimeText != null) {
            // Concatenating with an empty string turns whatever event.text holds into text,
            // including null, which shows as the word null.
            leaveTimeText.setText("" + event.text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameInfoNotify(GameInfoEvent event) {
        Logger.debug("==onGameInfoNotify==, onGameInfoNotify=%s", event.info);
        if (getActivity() != null && getView() != null) {
            refreshByType(getView());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkRsult(GameInfoFlagEvent event) {
        if (getActivity() != null && getView() != null) {
            Logger.debug("==eventPkOverStatus==, eventPkOverStatus=%s", event);

            updateResultText();

        }

    }

    /**
     * Does nothing unless isCalPkResult is set, so calling it when no result is being calculated
     * leaves the countdown text alone.
     */
    private void updateResultText() {
        if (PKManager.getInstance().isCalPkResult) {
            if (leaveTimeText != null) {
                leaveTimeText.setText(ResourceUtils.getString(R.string.pk_cal));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (giftSparkAnimation != null) {
            giftSparkAnimation.stop();
        }
    }

    private void setupViews(View root) {

        // Closing goes through PKManager rather than dismissing this fragment directly.
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PKManager.getInstance().closePkingBox();
            }
        });
        GlideUtils.loadView(getContext(), root.findViewById(R.id.layout_pk_bg), GlideUtils.getDrawableUri(R.drawable.pkbg));
        // Order matters: bindViews assigns the fields that refreshByType, updateResultText and
        // bindListeners read, and updateResultText runs after the refresh so a dialog opened
        // during result calculation shows the calculating text at once.
        bindViews(root);

        refreshByType(root);
        updateResultText();
        bindListeners();


    }

    private void bindListeners() {

        leftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PKManager.getInstance().pkGameInfo != null) {
                    // Left side always means the starter, right side the accepter; with no game
                    // info the tap does nothing.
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

        // The pk_fire drawable is cast to AnimationDrawable, so it must be an animation-list
        // resource for this cast and the start call to work.
        giftSparkImg.setBackgroundResource(R.drawable.pk_fire);
        giftSparkAnimation = (AnimationDrawable) giftSparkImg.getBackground();
        giftSparkAnimation.start();

        leftSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While sendNotTips is false, a send tap only opens the confirmation dialog and
                // returns, so the unlimited-gift branch below is never reached on that tap.
                if (!AppState.sendNotTips.get()) {
                    // The left button passes 1000 to the dialog.
                    PkSendGiftMessageDialog dialog = PkSendGiftMessageDialog.Companion.create(1000, "");
                    dialog.show(getChildFragmentManager(), "PkSendGiftMessageDialog");
                    dialog.setCallBack(new Callback() {
                        @Override
                        public void onCallback(Object successObj, Object failObj) {
                            handleCallback((Integer) successObj, failObj);
                        }

                        public void handleCallback(@Nullable Integer successObj, @Nullable Object failObj) {
                            // A result of 1000 posts ToggleGameEvent(true, …) and any other value
                            // posts ToggleGameEvent(false, …), with whatever pkGameInfo holds when
                            // the callback fires.
                            if (successObj == 1000) {
                                EventBusHelper.postMessage(new ToggleGameEvent(true, PKManager.getInstance().pkGameInfo));
                            } else {
                                EventBusHelper.postMessage(new ToggleGameEvent(false, PKManager.getInstance().pkGameInfo));
                            }
                        }
                    });
                    return;
                }


                // Unlimited-gift games post the target player's uid as a PkOpenSendGiftEvent. Other games
                // post ToggleGameEvent, with true from the left button and false from the right.
                if (PKManager.getInstance().pkGameInfo != null && PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                    EventBusHelper.postMessage(new PkOpenSendGiftEvent(PKManager.getInstance().pkGameInfo.starter.uid));
                } else {
                    EventBusHelper.postMessage(new ToggleGameEvent(true, PKManager.getInstance().pkGameInfo));
                }


            }
        });

        rightSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AppState.sendNotTips.get()) {
                    // The right button passes 1001, but its callback maps results exactly like the
                    // left one: 1000 gives true, anything else false.
                    PkSendGiftMessageDialog dialog = PkSendGiftMessageDialog.Companion.create(1001, "");
                    dialog.show(getChildFragmentManager(), "PkSendGiftMessageDialog");
                    dialog.setCallBack(new Callback() {
                        @Override
                        public void onCallback(Object successObj, Object failObj) {
                            handleCallback((Integer) successObj, failObj);
                        }

                        public void handleCallback(@Nullable Integer successObj, @Nullable Object failObj) {
                            if (successObj == 1000) {
                                EventBusHelper.postMessage(new ToggleGameEvent(true, PKManager.getInstance().pkGameInfo));
                            } else {
                                EventBusHelper.postMessage(new ToggleGameEvent(false, PKManager.getInstance().pkGameInfo));
                            }
                        }
                    });
                    return;
                }

                // Mirrors the left button with the accepter's uid and false as the toggle flag.
                if (PKManager.getInstance().pkGameInfo != null && PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
                    EventBusHelper.postMessage(new PkOpenSendGiftEvent(PKManager.getInstance().pkGameInfo.accepter.uid));
                } else {
                    EventBusHelper.postMessage(new ToggleGameEvent(false, PKManager.getInstance().pkGameInfo));
                }


            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to start the game by gameId; the success handler adds nothing to
                // the base observer and changes no view here. A failure shows the server message
                // when the exception provides one, else a generic failure toast. The request is
                // registered through addObserver.
                addObserver(PKRequests.playPkV2(PKManager.getInstance().pkGameInfo.gameId).subscribeWith(new HttpResponseObserver<HttpResponse<GameInfo>>() {
                    @Override
                    public void onSuccess(HttpResponse<GameInfo> rsp) {
                        super.onSuccess(rsp);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }
                }));


            }
        });


    }

    private void bindViews(View root) {

        waitingView = root.findViewById(R.id.pk_waiting);
        leftWaitingView = root.findViewById(R.id.pk_waiting_left);
        leftPlayerContainer = root.findViewById(R.id.left_container);
        rightPlayerContainer = root.findViewById(R.id.right_container);


        leftAvatar = root.findViewById(R.id.pking_left_avatar);
        leftGiftImg = root.findViewById(R.id.left_gift);
        rightGiftImg = root.findViewById(R.id.right_gift);
        rightAvatar = root.findViewById(R.id.pking_right_avatar);
        leftNameText = root.findViewById(R.id.pking_left_name);
        rightNameText = root.findViewById(R.id.pking_right_name);
        leftIdText = root.findViewById(R.id.pking_left_id);
        rightIdText = root.findViewById(R.id.pking_right_id);
        leaveTimeText = root.findViewById(R.id.leave_time);
        startButton = root.findViewById(R.id.start);
        leftLeaveView = root.findViewById(R.id.left_leave);
        rightLeaveView = root.findViewById(R.id.right_leave);
        leftGiftCountText = root.findViewById(R.id.gift_left_count);
        rightGiftCountText = root.findViewById(R.id.gift_right_count);
        progressView = root.findViewById(R.id.pking_progress);
        giftSparkImg = root.findViewById(R.id.gift_spark);


        k1Img = root.findViewById(R.id.k1);
        k2Img = root.findViewById(R.id.k2);
        k3Img = root.findViewById(R.id.k3);
        kk1Img = root.findViewById(R.id.kk1);
        kk2Img = root.findViewById(R.id.kk2);
        kk3Img = root.findViewById(R.id.kk3);

        leftMedalImg = root.findViewById(R.id.medalImg_view_left);
        leftLevelText = root.findViewById(R.id.pklevel_left);
        rightMedalImg = root.findViewById(R.id.medalImg_view_right);
        rightLevelText = root.findViewById(R.id.pklevel_right);

        rightPkContainer = root.findViewById(R.id.pk_right_container);
        leftPkContainer = root.findViewById(R.id.pk_left_container);

        leftSendView = root.findViewById(R.id.pk_send_left);
        rightSendView = root.findViewById(R.id.pk_send_right);
        leftSendTextView = root.findViewById(R.id.pk_send_text_left);
        rightSendTextView = root.findViewById(R.id.pk_send_text_right);


    }

    private void refreshType2(View root) {
        // Returns early if the fragment is detached, the view is not yet bound, or there is no
        // game, so refreshing before bindViews or between games is a no-op.
        if (getActivity() == null || root == null || rightPlayerContainer == null || rightPkContainer == null || rightSendView == null || leftSendView == null || PKManager.getInstance().pkGameInfo == null) {
            return;
        }

        // Rank avatars load first; their failures are swallowed inside loadRankAvatars, so they
        // cannot stop the rest of the refresh.
        loadRankAvatars();

        // Everything state-dependent is hidden first; updateLeftPlayer and updateRightPlayer then
        // show the PK containers again for whichever players exist, and the pking branch shows the
        // send views. This order keeps stale buttons from a previous state from staying visible.
        leftPkContainer.setVisibility(View.GONE);
        rightPkContainer.setVisibility(View.GONE);
        rightSendView.setVisibility(View.GONE);
        leftSendView.setVisibility(View.GONE);
        rightSendTextView.setVisibility(View.GONE);
        leftSendTextView.setVisibility(View.GONE);

        updateGiftImages();

        updateLeftPlayer();

        updateRightPlayer();

        // Launching state in type 2: both seats can be joined and the start button is offered.
        if (PKManager.getInstance().pkGameInfo.isLaunchPk()) {
            // Only admins see the start button; it is never hidden here for non-admins, and it is
            // hidden later by showPkingState once the game is pking.
            if (PKManager.getInstance().isAdmin(UserSession.getUid())) {
                startButton.setVisibility(View.VISIBLE);
            }
            bindLeftJoin();
            bindRightJoin();
            // With no scores yet, adjustProgressBar splits the bar in half in this state.
            adjustProgressBar();
        } else if (PKManager.getInstance().pkGameInfo.isPking() || PKManager.getInstance().pkGameInfo.isStart()) {
            if (PKManager.getInstance().pkGameInfo.starter != null && PKManager.getInstance().pkGameInfo.accepter != null) {
                showPkingState();
                adjustProgressBar();
            }
        }
    }

    private void refreshType1(View root) {

        if (getActivity() == null || root == null || rightPlayerContainer == null || rightPkContainer == null || rightSendView == null || leftSendView == null || PKManager.getInstance().pkGameInfo == null) {
            return;
        }

        loadRankAvatars();

        rightPkContainer.setVisibility(View.GONE);
        leftPkContainer.setVisibility(View.GONE);
        rightSendView.setVisibility(View.GONE);
        leftSendView.setVisibility(View.GONE);
        rightSendTextView.setVisibility(View.GONE);
        leftSendTextView.setVisibility(View.GONE);


        updateGiftImages();

        updateLeftPlayer();

        updateRightPlayer();

        if (PKManager.getInstance().pkGameInfo.isLaunchPk()) {
            bindRightJoin();
            adjustProgressBar();
        } else if (PKManager.getInstance().pkGameInfo.isPking() || PKManager.getInstance().pkGameInfo.isStart()) {
            if (PKManager.getInstance().pkGameInfo.starter != null && PKManager.getInstance().pkGameInfo.accepter != null) {
                showPkingState();
                adjustProgressBar();
            }
        }

    }

    private void updateLeftPlayer() {
        // Fills the left card from the starter, or, when there is none, shows the left waiting
        // placeholder and hides the card, badge, level and leave button.
        if (PKManager.getInstance().pkGameInfo.starter != null) {
            bindLeftLeave(PKManager.getInstance().pkGameInfo.starter);
            // Loads the starter avatar with ic_mine_avatar as the fallback and a white 3dp border,
            // as the size and colour arguments suggest.
            GlideUtils.loadImageWithSizes(getActivity(), leftAvatar,
                    PKManager.getInstance().pkGameInfo.starter.avatar,
                    R.drawable.ic_mine_avatar,
                    ResourceUtils.dp(3.0F),
                    R.color.white);
            GlideUtils.loadImage(getActivity(), leftMedalImg, PKManager.getInstance().pkGameInfo.starter.medalImg);
            leftLevelText.setText("LV" + PKManager.getInstance().pkGameInfo.starter.pkLevel);
            leftNameText.setText(PKManager.getInstance().pkGameInfo.starter.nickname);
            // The shown ID is the starter's kitoId, not the uid the code uses for comparisons and
            // requests.
            leftIdText.setText("ID: " + PKManager.getInstance().pkGameInfo.starter.kitoId);

            leftPkContainer.setVisibility(View.VISIBLE);
            leftWaitingView.setVisibility(View.GONE);
            leftPlayerContainer.setVisibility(View.VISIBLE);
            leftMedalImg.setVisibility(View.VISIBLE);
            leftLevelText.setVisibility(View.VISIBLE);

        } else {
            leftPkContainer.setVisibility(View.GONE);
            leftWaitingView.setVisibility(View.VISIBLE);
            leftPlayerContainer.setVisibility(View.GONE);
            leftMedalImg.setVisibility(View.GONE);
            leftLevelText.setVisibility(View.GONE);
            leftLeaveView.setVisibility(View.GONE);

        }
    }

    private void updateRightPlayer() {
        // Right-side twin of updateLeftPlayer using the accepter and the shared waitingView
        // placeholder.
        if (PKManager.getInstance().pkGameInfo.accepter != null) {
            // Gift icons are loaded again here; the callers have already called updateGiftImages
            // just before.
            updateGiftImages();
            bindRightLeave(PKManager.getInstance().pkGameInfo.accepter);
            GlideUtils.loadImageWithSizes(getActivity(), rightAvatar,
                    PKManager.getInstance().pkGameInfo.accepter.avatar,
                    R.drawable.ic_mine_avatar,
                    ResourceUtils.dp(3.0F),
                    R.color.white);
            GlideUtils.loadImage(getActivity(), rightMedalImg, PKManager.getInstance().pkGameInfo.accepter.medalImg);
            rightLevelText.setText("LV" + PKManager.getInstance().pkGameInfo.accepter.pkLevel);
            rightNameText.setText(PKManager.getInstance().pkGameInfo.accepter.nickname);
            rightIdText.setText("ID: " + PKManager.getInstance().pkGameInfo.accepter.kitoId);

            rightPkContainer.setVisibility(View.VISIBLE);
            waitingView.setVisibility(View.GONE);
            rightPlayerContainer.setVisibility(View.VISIBLE);
            rightMedalImg.setVisibility(View.VISIBLE);
            rightLevelText.setVisibility(View.VISIBLE);

        } else {
            rightPkContainer.setVisibility(View.GONE);
            waitingView.setVisibility(View.VISIBLE);
            rightPlayerContainer.setVisibility(View.GONE);
            rightMedalImg.setVisibility(View.GONE);
            rightLevelText.setVisibility(View.GONE);
            rightLeaveView.setVisibility(View.GONE);
        }
    }

    private void bindLeftLeave(PlayerInfo player) {
        // The leave button starts hidden on every refresh and is only re-shown by the branch
        // below.
        leftLeaveView.setVisibility(View.GONE);
        // Leave is offered only in type 2 games, so type 1 never shows it.
        if (PKManager.getInstance().pkGameInfo.type == 2) {

            // Only the seated player themself or an admin may remove this player.
            if ((player.uid == UserSession.getUid()) || PKManager.getInstance().isAdmin(UserSession.getUid())) {

                if (PKManager.getInstance().pkGameInfo.isLaunchPk()) {
                    leftLeaveView.setVisibility(View.VISIBLE);
                } else {
                    leftLeaveView.setVisibility(View.GONE);
                }

                // The listener is attached whenever the permission check passes, even when the
                // view stays hidden because the game is past launching.
                leftLeaveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the player captured at bind time, so a click removes the player who
                        // held the left seat at the last refresh, with the gameId read at click
                        // time.
                        addObserver(PKRequests.playLeaveV2(PKManager.getInstance().pkGameInfo.gameId, player.uid).subscribeWith(new HttpResponseObserver<HttpResponse<GameInfo>>() {
                            @Override
                            public void onSuccess(HttpResponse<GameInfo> rsp) {
                                super.onSuccess(rsp);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                if (!e.showServerMsg()) {
                                    ToastUtils.showToast(R.string.failed);
                                }
                            }
                        }));

                    }
                });
            }
        }
    }

    private void bindRightLeave(PlayerInfo player) {
        // Right-side twin of bindLeftLeave, removing the accepter.
        rightLeaveView.setVisibility(View.GONE);
        if (PKManager.getInstance().pkGameInfo.type == 2) {
            if ((player.uid == UserSession.getUid()) || PKManager.getInstance().isAdmin(UserSession.getUid())) {

                if (PKManager.getInstance().pkGameInfo.isLaunchPk()) {
                    rightLeaveView.setVisibility(View.VISIBLE);
                } else {
                    rightLeaveView.setVisibility(View.GONE);
                }

                rightLeaveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addObserver(PKRequests.playLeaveV2(PKManager.getInstance().pkGameInfo.gameId, player.uid).subscribeWith(new HttpResponseObserver<HttpResponse<GameInfo>>() {
                            @Override
                            public void onSuccess(HttpResponse<GameInfo> rsp) {
                                super.onSuccess(rsp);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                if (!e.showServerMsg()) {
                                    ToastUtils.showToast(R.string.failed);
                                }
                            }
                        }));
                    }
                });
            }
        }
    }

    private void updateGiftImages() {

        if (PKManager.getInstance().pkGameInfo == null) {
            return;
        }

        // giftId is narrowed to int and then widened to long before lookup, so values outside the
        // int range would not survive the cast. An unknown id leaves the previous icons untouched.
        Gift gift = GiftManager.getGiftById((long) (int) PKManager.getInstance().pkGameInfo.giftId);
        if (gift != null) {
            GlideUtils.loadImage(getActivity(), leftGiftImg, gift.getGUrl());
            GlideUtils.loadImage(getActivity(), rightGiftImg, gift.getGUrl());
        }

        // For unlimited-gift games PKManager.giftUrl overrides the per-game gift icon loaded just
        // above.
        if (PKManager.getInstance().pkGameInfo.isUnlimitGift()) {
            GlideUtils.loadImage(getActivity(), leftGiftImg, PKManager.getInstance().giftUrl);
            GlideUtils.loadImage(getActivity(), rightGiftImg, PKManager.getInstance().giftUrl);
        }

    }

    private void refreshByType(View root) {

        if (PKManager.getInstance().pkGameInfo == null) {
            return;
        }

        if (PKManager.getInstance().pkGameInfo.type == 1) {
            refreshType1(root);
        } else if (PKManager.getInstance().pkGameInfo.type == 2) {
            refreshType2(root);
        }


    }

    private void showPkingState() {

        updateSendState();
        startButton.setVisibility(View.GONE);


    }

    private void updateSendState() {
        // Needs both starter and accepter non-null, which both callers check first. It shows all
        // four send views and then hides per side.
        rightSendView.setVisibility(View.VISIBLE);
        rightSendTextView.setVisibility(View.VISIBLE);
        leftSendView.setVisibility(View.VISIBLE);
        leftSendTextView.setVisibility(View.VISIBLE);


        // A viewer never gets a send button for their own side. For the other side, the button
        // shows only when that player's roomId equals AppState.currentRoomId.
        if (PKManager.getInstance().pkGameInfo.starter.uid == (UserSession.getUid())) {
            leftSendView.setVisibility(View.GONE);
            leftSendTextView.setVisibility(View.GONE);
        } else {
            if (PKManager.getInstance().pkGameInfo.starter.roomId != AppState.currentRoomId) {
                leftSendView.setVisibility(View.GONE);
                leftSendTextView.setVisibility(View.GONE);
            } else {
                leftSendView.setVisibility(View.VISIBLE);
                leftSendTextView.setVisibility(View.VISIBLE);
            }
        }

        if (PKManager.getInstance().pkGameInfo.accepter.uid == (UserSession.getUid())) {
            rightSendView.setVisibility(View.GONE);
            rightSendTextView.setVisibility(View.GONE);
        } else {
            if (PKManager.getInstance().pkGameInfo.accepter.roomId != AppState.currentRoomId) {
                rightSendView.setVisibility(View.GONE);
                rightSendTextView.setVisibility(View.GONE);
            } else {
                rightSendView.setVisibility(View.VISIBLE);
                rightSendTextView.setVisibility(View.VISIBLE);
            }
        }
        // Totals are shown as raw numbers via string concatenation, with no formatting.
        leftGiftCountText.setText("" + PKManager.getInstance().pkGameInfo.starter.totalPrice);
        rightGiftCountText.setText("" + PKManager.getInstance().pkGameInfo.accepter.totalPrice);
    }


    private void bindLeftJoin() {
        // Only the left waiting placeholder becomes clickable; it is visible only while there is
        // no starter.
        leftWaitingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinLeftSeat();
            }
        });

    }

    private void joinLeftSeat() {
        // The game is captured now, and the seat callback later reads its alphaCamp from this
        // snapshot even if pkGameInfo has since changed.
        GameInfo gameInfo = PKManager.getInstance().pkGameInfo;
        if (gameInfo == null) {
            return;
        }

        // A viewer whose uid differs from AppState.currentRoomId and who holds no seat must first
        // confirm in PkMessageDialog and take a seat. Anyone else joins directly.
        if (AppState.currentRoomId != UserSession.getUid() && RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) == null) {

            // If the context is not a FragmentActivity, nothing happens and no join is attempted.
            if (getContext() instanceof FragmentActivity) {
                PkMessageDialog.Companion.show(this, -1001, new Callback() {
                    @Override
                    public void onCallback(Object successObj, Object failObj) {
                        handleCallback((Integer) successObj, (String) failObj);
                    }

                    public void handleCallback(@Nullable Integer successObj, @Nullable String failObj) {
                        // Whatever the confirmation dialog passes is not read; once it calls back,
                        // a seat is requested. A result of -1 from getFirstEmptySeat means the
                        // room is full, so a toast is shown and no request is sent.
                        int firstEmptySeat = RoomManagerUtils.getFirstEmptySeat();
                        if (firstEmptySeat == -1) {
                            com.blankj.utilcode.util.ToastUtils.showLong(R.string.no_seat);
                            return;
                        }
                        // The current user both performs and is the target of the seat update,
                        // going into the first empty seat; the final argument is passed as 1.
                        addObserver(MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), firstEmptySeat, 1).subscribeWith(new HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<OnRoomSeatRsp> rsp) {
                                handleSeatResponse(rsp);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                if (!e.showServerMsg()) {
                                    ToastUtils.showToast(e.getMessage());
                                }
                            }

                            public void handleSeatResponse(HttpResponse<OnRoomSeatRsp> rsp) {
                                // Any exception here, including one from casting the host to
                                // BaseActivity or a missing camp, is logged and shown as a toast:
                                // the seat is taken but the PK is not joined.
                                try {
                                    Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", rsp);
                                    MySeatChangedEvent.dispatch(true);
                                    PKManager.getInstance().campCode = gameInfo.alphaCamp.campCode;
                                    PKManager.getInstance().acceptPk((BaseActivity) getActivity(), getDisposeComposite(), null);
                                } catch (Throwable throwable) {
                                    Logger.tag("MaiMaiAgent").debug("accept after seat update failed %s", throwable);
                                    ToastUtils.showToast(R.string.failed);
                                }
                            }
                        }));
                    }
                });


            }
        } else {
            // Seated viewers, and users whose uid equals currentRoomId, skip the seat step and
            // join the alpha camp directly. This cast fails if the host activity is not a
            // BaseActivity, and here nothing catches that failure.
            PKManager.getInstance().campCode = gameInfo.alphaCamp.campCode;
            PKManager.getInstance().acceptPk((BaseActivity) getActivity(), getDisposeComposite(), null);
        }
    }

    private void bindRightJoin() {
        // Makes the right waiting placeholder the join target for the bravo camp.
        waitingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinRightSeat();
            }
        });
    }

    private void joinRightSeat() {
        // Same flow as joinLeftSeat, but every path joins bravoCamp instead of alphaCamp.
        GameInfo gameInfo = PKManager.getInstance().pkGameInfo;
        if (gameInfo == null) {
            return;
        }
        if (AppState.currentRoomId != UserSession.getUid() && RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) == null) {

            if (getContext() instanceof FragmentActivity) {
                PkMessageDialog.Companion.show(this, -1001, new Callback() {
                    @Override
                    public void onCallback(Object successObj, Object failObj) {
                        handleCallback((Integer) successObj, (String) failObj);
                    }

                    public void handleCallback(@Nullable Integer successObj, @Nullable String failObj) {
                        int firstEmptySeat = RoomManagerUtils.getFirstEmptySeat();
                        if (firstEmptySeat == -1) {
                            com.blankj.utilcode.util.ToastUtils.showLong(R.string.no_seat);
                            return;
                        }
                        addObserver(MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), firstEmptySeat, 1).subscribeWith(new HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<OnRoomSeatRsp> rsp) {
                                handleSeatResponse(rsp);
                            }

                            @Override
                            public void onFailure(BaseException e) {


                                if (!e.showServerMsg()) {
                                    ToastUtils.showToast(e.getMessage());
                                }
                            }

                            public void handleSeatResponse(HttpResponse<OnRoomSeatRsp> rsp) {
                                try {
                                    Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", rsp);
                                    MySeatChangedEvent.dispatch(true);
                                    // Right seat maps to the bravo camp, matching the direct path
                                    // below.
                                    PKManager.getInstance().campCode = gameInfo.bravoCamp.campCode;
                                    PKManager.getInstance().acceptPk((BaseActivity) getActivity(), getDisposeComposite(), null);
                                } catch (Throwable throwable) {
                                    Logger.tag("MaiMaiAgent").debug("accept after seat update failed %s", throwable);
                                    ToastUtils.showToast(R.string.failed);
                                }
                            }
                        }));
                    }
                });


            }
        } else {
            // Direct join for seated viewers, or when the uid equals currentRoomId, with no seat
            // request.
            PKManager.getInstance().campCode = gameInfo.bravoCamp.campCode;
            PKManager.getInstance().acceptPk((BaseActivity) getActivity(), getDisposeComposite(), null);
        }
    }

    private void loadRankAvatars() {

        try {
            PlayerInfo starter = PKManager.getInstance().pkGameInfo.starter;
            if (starter != null && starter.rankingList != null) {
                GlideUtils.loadCenterCropImage(getActivity(), k1Img, starter.rankingList.get(0).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), k2Img, starter.rankingList.get(1).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), k3Img, starter.rankingList.get(2).avatar, R.drawable.kongtouxiang);
            }
        } catch (IndexOutOfBoundsException ignored) {

        }

        try {
            // The accepter block is separate so that a short starter list does not stop the
            // accepter's avatars from loading.
            PlayerInfo accepter = PKManager.getInstance().pkGameInfo.accepter;
            if (accepter != null && accepter.rankingList != null) {
                GlideUtils.loadCenterCropImage(getActivity(), kk1Img, accepter.rankingList.get(0).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), kk2Img, accepter.rankingList.get(1).avatar, R.drawable.kongtouxiang);
                GlideUtils.loadCenterCropImage(getActivity(), kk3Img, accepter.rankingList.get(2).avatar, R.drawable.kongtouxiang);
            }
        } catch (Throwable ignored) {
        }
    }

    private void adjustProgressBar() {

        // adjust gift spark icon position


        progressView.post(new Runnable() {
            @Override
            public void run() {

                // The runnable runs later, so game state and views are checked again at that
                // point.
                if (PKManager.getInstance().pkGameInfo == null || progressView == null || giftSparkImg == null) {
                    return;
                }

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) giftSparkImg.getLayoutParams();
                int progressViewWidth = progressView.getWidth();
                // The width is halved with integer division before it becomes a float: 401 px
                // gives 200, not 200.5.
                float leftWidth = progressViewWidth / 2;
                // While launching, the bar is always split evenly and the left total's text is
                // sized to that half.
                if (PKManager.getInstance().pkGameInfo.isLaunchPk()) {
                    leftGiftCountText.setWidth((int) leftWidth);
                    if (RtlUtil.isRtlLayout()) {
                        lp.setMargins(0, 0, (int) calcMarginOffset(progressViewWidth, leftWidth), 0);
                    } else {
                        lp.setMargins((int) calcMarginOffset(progressViewWidth, leftWidth), 0, 0, 0);
                    }
                } else if (PKManager.getInstance().pkGameInfo.isPking() || PKManager.getInstance().pkGameInfo.isStart()) {
                    // Falls to the proportional split unless both players exist and both totals
                    // are 0. With 0 to 0 the bar stays at half, which also avoids dividing by zero
                    // below.
                    if (PKManager.getInstance().pkGameInfo.starter == null
                            || PKManager.getInstance().pkGameInfo.accepter == null
                            || PKManager.getInstance().pkGameInfo.starter.totalPrice != PKManager.getInstance().pkGameInfo.accepter.totalPrice
                            || PKManager.getInstance().pkGameInfo.accepter.totalPrice != 0 || PKManager.getInstance().pkGameInfo.starter.totalPrice != 0) {

                        if (PKManager.getInstance().pkGameInfo.starter != null
                                && PKManager.getInstance().pkGameInfo.accepter != null) {
                            // The left share is starter total times bar width divided by the sum
                            // of both totals. Example: totals 300 and 100 on a 400 px bar give 300
                            // * 400 / 400 = 300 px. A missing player keeps the half split.
                            leftWidth = (PKManager.getInstance().pkGameInfo.starter.totalPrice * progressViewWidth)
                                    / (PKManager.getInstance().pkGameInfo.starter.totalPrice + PKManager.getInstance().pkGameInfo.accepter.totalPrice);
                        }

                    }

                    // The left count text is stretched to the left share, so the remaining width
                    // shows the accepter's part.
                    leftGiftCountText.setWidth((int) leftWidth);
                    // In right-to-left layouts the same offset is applied as a right margin, so
                    // the marker still sits on the boundary measured from the starter's edge.
                    if (RtlUtil.isRtlLayout()) {
                        lp.setMargins(0, 0, (int) calcMarginOffset(progressViewWidth, leftWidth), 0);
                    } else {
                        lp.setMargins((int) calcMarginOffset(progressViewWidth, leftWidth), 0, 0, 0);
                    }
                }
            }
        });
    }

    private float calcMarginOffset(int progressViewWidth, float leftWidth) {
        // Centres the 18dp marker on the boundary, then clamps it into [0, width - 18dp] so it
        // never leaves the bar. Example: if dp(18) is 54 px on a 400 px bar with a 300 px share,
        // 300 - 27 = 273, within the maximum of 346. A share of 10 gives -17, which clamps to 0.
        float marginLeft = leftWidth - ResourceUtils.dp(18.0F) / 2;
        float maxMarginLeft = progressViewWidth - ResourceUtils.dp(18.0F);
        if (marginLeft > maxMarginLeft) {
            marginLeft = maxMarginLeft;
        }
        if (marginLeft < 0) {
            marginLeft = 0;
        }
        return marginLeft;
    }

    @Override
    public boolean bindMessages() {
        return true;
    }
}
