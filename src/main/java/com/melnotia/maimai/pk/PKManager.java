/*
 * Tracks the PK game of the current room and keeps the full PK box, the floating small box and the
 * result dialog in step with it. onStart registers for bus events and creates the hidden small
 * box, and each onResume fetches the status again; onStop unregisters and resets all game state.
 * Notifications and responses are funnelled into pkGameInfo, which drives a countdown; when it
 * runs out, the result is queried ten seconds later and handed to handlePkResult. isV2 chooses the
 * endpoints, the dialog classes and how a game is matched to the room, and most callbacks do
 * nothing once baseActivity is null.
 */
package com.melnotia.maimai.pk;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.browser.AppRouter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameInfoEvent;
import com.melnotia.maimai.events.GameInfoFlagEvent;
import com.melnotia.maimai.events.PkTimeLeftEvent;
import com.melnotia.maimai.events.MySeatChangedEvent;
import com.melnotia.maimai.events.GameVisibilityEvent;
import com.melnotia.maimai.floatingview.FloatingMagnetListener;
import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.floatingview.pk.PKFloatManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GameIPKWin2Notify;
import com.melnotia.maimai.net.model.jce.GameIPKWinNotify;
import com.melnotia.maimai.net.model.jce.GameInfo2Notify;
import com.melnotia.maimai.net.model.jce.GameInfoNotify;
import com.melnotia.maimai.net.model.jce.GameWinNotify;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.NewPk;
import com.melnotia.maimai.pk.net.PKRequests;
import com.melnotia.maimai.pk2.PKingbox1v1DialogV2;
import com.melnotia.maimai.pk2.PKingbox1vs1DialogV2InRoom;
import com.melnotia.maimai.pk2.PKingboxMultiDialogV2;
import com.melnotia.maimai.pk2.PKingboxMultiDialogV2InRoom;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class PKManager {
    /**
     * Eagerly created single instance; the constructor is private, so getInstance is the only way
     * in.
     */
    private static volatile PKManager sManager = new PKManager();
    /**
     * Result dialog currently shown; its dismiss listener clears this reference again.
     */
    private BaseDialogFragment pKingResultDialog;
    /**
     * True from openPkingBox until closePkingBox; while true, updateSmallBox hides the floating
     * box so the two never show together.
     */
    private boolean isPkingBoxShowing = false;
    /**
     * Full PK box fragment, placed in fl_room_toplayout and removed through the activity it was
     * attached to.
     */
    BaseDialogFragment pKingboxDialog;
    /**
     * Carries the posted box opening, the 200 ms delayed start and accept requests and the 10 s
     * result query. stopCountDown removes every pending callback on it, so any of those still
     * waiting is dropped.
     */
    private Handler mainHandler = new Handler();
    /**
     * Game this manager tracks; null means no PK. Each place that sets or clears it does the same
     * to newPkGameInfo.
     */
    public GameInfo pkGameInfo = null;
    public GameInfo newPkGameInfo = null;
    /**
     * Last result received; updateSmallBox hides the small box for a game with this gameId, and
     * pkOver skips its query when it matches.
     */
    public GameWinNotify pkGameWinInfo = null;
    /**
     * Set once the countdown reaches zero; cleared on the next stopCountDown.
     */
    public boolean isCalPkResult = false;
    /**
     * Activity from onStart or onResume; null after onStop, which makes the pending network
     * callbacks return early.
     */
    private BaseActivity baseActivity;
    /**
     * giftId, type, unlimitGift and minutes are the settings sent by startPk.
     */
    public long giftId;
    /** Icon of the gift side in an unlimited-gift PK; the room sets it from its game config. */
    public String giftUrl;
    public int type;
    public boolean unlimitGift;
    public int minutes;
    /**
     * campCode and seat are sent by acceptPk; campCode goes back to 0 when a game is abandoned or
     * on onStop.
     */
    public int campCode;
    public int seat;
    private CountDownTimer countDownTimer;
    /**
     * Fire frame animation on the small box, started in setupSmallBox and stopped in onStop.
     */
    private AnimationDrawable frameAnimation;

    /**
     * Chooses the status endpoint, the box dialog classes and the isCurrentRoomNotify rule.
     * checkVersion sets it, and startPk or acceptPk turn it on when the server answers with code
     * 12013.
     */
    public boolean isV2 = false;
    public static PKManager getInstance() {
        return sManager;
    }

    private PKManager() {


    }

    /**
     * Registration must come before any notify can reach this object, and setupSmallBox must
     * create the floating view before updateSmallBox can look for it.
     */
    public void onStart(final BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        EventBusHelper.registerMessageReceiver(PKManager.this);
        setupSmallBox();
        setListener(baseActivity);
    }


    /**
     * Refreshes the activity reference and reloads the PK state, so a game that changed while
     * paused is picked up.
     */
    public void onResume(final BaseActivity baseActivity) {
        this.baseActivity = baseActivity;

        fetchPkInfo(baseActivity);
    }

    /**
     * Tears down in reverse of onStart: stops bus delivery, the animation and the floating view,
     * then the timer and both dialogs. Clearing the game fields and the activity last makes later
     * callbacks no-ops.
     */
    public void onStop(BaseActivity activity) {
        EventBusHelper.unregisterMessageReceiver(this);
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        PKFloatManager.getInstance().remove();

        stopCountDown();
        // closePkingBox runs updateSmallBox, but the magnet view was removed just above, so that
        // call returns at once.
        closePkingBox();
        closePkingResultBox();

        campCode = 0;

        pkGameInfo = null;
        pkGameWinInfo = null;
        newPkGameInfo = null;

        baseActivity = null;
    }

    /**
     * A tap on the small box opens the full box; the following updateSmallBox then hides the small
     * box, because isPkingBoxShowing is already true.
     */
    private void setListener(final BaseActivity baseActivity) {
        PKFloatManager.getInstance().setListener(new FloatingMagnetListener() {
            @Override
            public void onClick(FloatingMagnetView view) {
                openPkingBox(baseActivity);
                updateSmallBox(pkGameInfo);

            }

            @Override
            public void onRemove(FloatingMagnetView view) {

            }
        });
    }

    /**
     * The floating view is created here but kept GONE until updateSmallBox finds a game for this
     * room. The sparks animation starts at once.
     */
    private void setupSmallBox() {
        PKFloatManager.getInstance().show();
        View view = PKFloatManager.getInstance().getMagnetView();
        if (view != null) {
            view.setVisibility(View.GONE);
            ImageView smallSparks = (ImageView) view.findViewById(R.id.small_sparks);
            smallSparks.setBackgroundResource(R.drawable.pk_fire);
            frameAnimation = (AnimationDrawable) smallSparks.getBackground();
            frameAnimation.start();
        }
    }

    /**
     * Both branches handle the response the same way and differ only in the status endpoint. A
     * null activity is ignored; the request is tied to the activity's observers.
     */
    private void fetchPkInfo(final BaseActivity activity) {
        if (activity == null) {
            return;
        }
        if (isV2){
            activity.addObserver(MaiMaiAgent.pkStatusV2(AppState.currentRoomId).subscribeWith(new HttpResponseObserver<HttpResponse<GameInfo>>() {
                @Override public void onSuccess(final HttpResponse<GameInfo> response) {
                    Logger.debug("==/room/game/pk/info==" + response);

                    try {
                        // No data, or an activity gone since the request, means no game to show,
                        // so the box is closed.
                        if (response.data == null || baseActivity == null || activity == null) {
                            closePkingBox();
                            return;
                        }
                        pkGameInfo = response.data;
                        newPkGameInfo = response.data;
                        // Clears the old timer and every pending handler callback before the new
                        // state is applied.
                        stopCountDown();
                        // A game that is neither launched, started nor in progress counts as idle;
                        // the box is closed and the small box refreshed.
                        if (!pkGameInfo.isLaunchPk() && !pkGameInfo.isStart() && !pkGameInfo.isPking()) {
                            closePkingBox();
                            updateSmallBox(pkGameInfo);
                        } else {
                            GlideUtils.preloadSvga(baseActivity, "https://static.pkgame.example/games/pk/camp_draw.svga");
                            GlideUtils.preloadSvga(baseActivity, "https://static.pkgame.example/games/pk/camp_red.svga");
                            GlideUtils.preloadSvga(baseActivity, "https://static.pkgame.example/games/pk/camp_blue.svga");
                            // startCountDown empties mainHandler first, so the box opening is
                            // posted after it; posted before, it would be removed at once.
                            startCountDown();
                            mainHandler.post(new Runnable() {
                                @Override public void run() {
                                    openPkingBox(activity);
                                    updateSmallBox(pkGameInfo);
                                }
                            });
                        }
                    } catch (Throwable th) {}
                }
            }));
            return;
        }
        activity.addObserver(MaiMaiAgent.pkStatus(AppState.currentRoomId).subscribeWith(new HttpResponseObserver<HttpResponse<GameInfo>>() {
            @Override public void onSuccess(final HttpResponse<GameInfo> response) {
                Logger.debug("==/room/game/pk/info==" + response);

                try {
                    if (response.data == null || baseActivity == null || activity == null) {
                        closePkingBox();
                        return;
                    }
                    pkGameInfo = response.data;
                    newPkGameInfo = response.data;
                    stopCountDown();
                    if (!pkGameInfo.isLaunchPk() && !pkGameInfo.isStart() && !pkGameInfo.isPking()) {
                        closePkingBox();
                        updateSmallBox(pkGameInfo);
                    } else {
                        GlideUtils.preloadSvga(baseActivity, "https://static.pkgame.example/games/pk/camp_draw.svga");
                        GlideUtils.preloadSvga(baseActivity, "https://static.pkgame.example/games/pk/camp_red.svga");
                        GlideUtils.preloadSvga(baseActivity, "https://static.pkgame.example/games/pk/camp_blue.svga");
                        startCountDown();
                        mainHandler.post(new Runnable() {
                            @Override public void run() {
                                openPkingBox(activity);
                                updateSmallBox(pkGameInfo);
                            }
                        });
                    }
                } catch (Throwable th) {}
            }
        }));
    }

    /**
     * Called with a successful start response. It adopts the game and shows the full box and the
     * countdown; a null game or a missing activity leaves everything as it was.
     */
    public void handleStartPk(GameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        if (baseActivity == null) {
            return;
        }

        Logger.debug("PKManager.handleStartPk: " + gameInfo);
        pkGameInfo = gameInfo;
        newPkGameInfo = gameInfo;
        openPkingBox(baseActivity);
        startCountDown();
        updateSmallBox(pkGameInfo);
    }

    /**
     * Same steps as handleStartPk, run for the game returned by a successful accept.
     */
    public void handleAcceptPk(GameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        if (baseActivity == null) {
            return;
        }

        Logger.debug("PKManager.handleAcceptPk: " + gameInfo);
        pkGameInfo = gameInfo;
        newPkGameInfo = gameInfo;

        openPkingBox(baseActivity);
        startCountDown();
        updateSmallBox(pkGameInfo);
    }

    /**
     * Notifications with type 3 or 4 are dropped here and never reach handleGameInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameInfoNotify(GameInfoNotify gameInfoNotify) {
        Logger.debug("==pk状态变化.onGameInfoNotify==, onGameInfoNotify=%s", gameInfoNotify);
        if (gameInfoNotify.type == 3 || gameInfoNotify.type == 4) {
            return;
        }
        handleGameInfo(gameInfoNotify);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameInfo2Notify(GameInfo2Notify gameInfo2Notify) {
        Logger.debug("==pk状态变化.onGameInfo2Notify==, onGameInfoNotify=%s", gameInfo2Notify);
        handleGameInfo(gameInfo2Notify);
        GlideUtils.preloadSvga(baseActivity, "https://static.pkgame.example/games/pk/camp_draw.svga");
        GlideUtils.preloadSvga(baseActivity, "https://static.pkgame.example/games/pk/camp_red.svga");
        GlideUtils.preloadSvga(baseActivity, "https://static.pkgame.example/games/pk/camp_blue.svga");
    }

    /**
     * Acts only on the tracked game's gameId and only when winCamp is null; every other notify of
     * this kind is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameIPKWinNotify(GameIPKWinNotify gameIPKWinNotify) {
        Logger.debug("==pk状态变化.GameIPKWinNotify==, GameIPKWinNotify=%s", gameIPKWinNotify);

        if (pkGameInfo == null) {
            return;
        }

        if (pkGameInfo.gameId != gameIPKWinNotify.gameId) {
            return;
        }

        if (gameIPKWinNotify.winCamp != null) {
            return;
        }

        handlePkResult(gameIPKWinNotify, pkGameInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameIPKWin2Notify(GameIPKWin2Notify gameIPKWin2Notify) {
        Logger.debug("==pk状态变化.GameIPKWin2Notify==, GameIPKWin2Notify=%s", gameIPKWin2Notify);

        if (pkGameInfo == null) {
            return;
        }

        if (pkGameInfo.gameId != gameIPKWin2Notify.gameId) {
            return;
        }

        handlePkResult(gameIPKWin2Notify, pkGameInfo);
    }

    /**
     * Picks which notifies change the tracked game. The current room always counts. With no game
     * tracked, a launched or started game (or one with such an inner game) counts too, and after
     * that any game where the starter or the accepter is in this room.
     */
    private void handleGameInfo(GameInfo gameInfo) {

        // A V2 notify wraps the real game in its game field; the wrapper's roomId is copied into
        // it before the room checks run.
        if (gameInfo instanceof GameInfo2Notify) {
            // V2PK处理
            GameInfo tmp = gameInfo.game;
            tmp.roomId = gameInfo.roomId;
            gameInfo = tmp;
        }

        if (gameInfo.roomId == AppState.currentRoomId) {
            onGameInfo(gameInfo);
        } else if (pkGameInfo == null && gameInfo.isLaunchPk()) {
            // 当前没有pking，且pk开始
            onGameInfo(gameInfo);
        } else if (pkGameInfo == null && gameInfo.game != null && gameInfo.game.isLaunchPk()) {
            // 当前没有pking，且pk开始
            onGameInfo(gameInfo);
        } else if (pkGameInfo == null && gameInfo.isStart()) {
            // 当前没有pking，且pk开始
            onGameInfo(gameInfo);
        } else if (pkGameInfo == null && gameInfo.game != null && gameInfo.game.isStart()) {
            // 当前没有pking，且pk开始
            onGameInfo(gameInfo);
        } else if (gameInfo.starter != null && gameInfo.starter.roomId == AppState.currentRoomId) {
            // 发起方是当前房间
            onGameInfo(gameInfo);
        } else if (gameInfo.accepter != null && gameInfo.accepter.roomId == AppState.currentRoomId) {
            // 接收方是当前房间
            onGameInfo(gameInfo);
        }
    }

    /**
     * Abandon wipes all game state. Launch, start and in-progress adopt the game and restart the
     * countdown, and any other state leaves the tracked game unchanged. In every case
     * GameInfoEvent is posted with the tracked game, which may be null.
     */
    private void onGameInfo(GameInfo gameInfo) {
        if (gameInfo.isAbandon()) {
            closePkingBox();
            stopCountDown();
            pkGameInfo = null;
            newPkGameInfo = null;
            campCode = 0;
            updateSmallBox(null);
        } else if (gameInfo.isStart() || gameInfo.isLaunchPk() || gameInfo.isPking()) {
            pkGameInfo = gameInfo;
            newPkGameInfo = gameInfo;
            startCountDown();
            updateSmallBox(pkGameInfo);
        }

        EventBusHelper.postMessage(new GameInfoEvent(pkGameInfo));
    }

    /**
     * removeCallbacksAndMessages(null) removes every pending message on the handler, not just
     * timer work, so the result query and the delayed start and accept requests are dropped too.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mainHandler.removeCallbacksAndMessages(null);
        isCalPkResult = false;
    }

    /**
     * Remaining time is gameTotalSeconds minus playingSeconds, counted in seconds. For example 300
     * total and 120 played gives 180, so the timer runs 180000 ms and ticks once a second. Zero or
     * less finishes at once.
     */
    private void startCountDown() {
        stopCountDown();

        if (pkGameInfo == null) {
            return;
        }

        long timeStartMs = pkGameInfo.gameTotalSeconds - pkGameInfo.playingSeconds;
        if (timeStartMs <= 0) {
            handleTimeFinish();
        } else {
            countDownTimer = new CountDownTimer(1000 * timeStartMs, 1000) {
                @Override public void onTick(long millisUntilFinished) {
                    countDownTime(millisUntilFinished);
                }

                @Override public void onFinish() {
                    handleTimeFinish();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * An abandoned game at time-out is wiped without a result. Otherwise GameInfoFlagEvent(true)
     * marks the end and pkOver schedules the result lookup.
     */
    private void handleTimeFinish() {
        if (pkGameInfo == null) {
            return;
        }

        isCalPkResult = true;

        if (pkGameInfo.isAbandon() || pkGameInfo.isAbandon()) {
            pkGameInfo = null;
            newPkGameInfo = null;
            campCode = 0;

            closePkingBox();
            updateSmallBox(pkGameInfo);
            stopCountDown();
            return;
        } else {
            EventBusHelper.postMessage(new GameInfoFlagEvent(pkGameInfo, true));
            pkOver(pkGameInfo);
        }
    }

    /**
     * In V2, a notify belongs to this room when its gameId equals the tracked game's. Otherwise it
     * belongs when the starter or the accepter room is the current room, and a null game never
     * matches.
     */
    private boolean isCurrentRoomNotify(GameInfo gameInfo) {
        if (isV2){
            return  gameInfo != null && gameInfo.gameId == pkGameInfo.gameId;
        }
        if (gameInfo != null && gameInfo.starter != null && gameInfo.starter.roomId == AppState.currentRoomId) {
            // 当前回调在当前房间，且当前房间是发起方
            return true;
        } else if (gameInfo != null && gameInfo.accepter != null && gameInfo.accepter.roomId == AppState.currentRoomId) {
            // 当前回调在当前房间，且当前房间是接收方
            return true;
        }


        return false;
    }

    /**
     * Formats the remaining milliseconds as mm:ss in UTC so no zone offset shifts them; 179000 ms
     * shows as 02:59.
     */
    private void countDownTime(long timeStartMs) {
        String formatTime = DateTimeUtils.formatMillisInZone(timeStartMs, "mm:ss", DateTimeUtils.UTC_ZONE);

        EventBusHelper.postMessage(new PkTimeLeftEvent(formatTime));
    }

    /**
     * The lookup waits ten seconds after time-out and is skipped when a result for this game
     * already arrived by notify. A failed lookup still calls handlePkResult, with null, which
     * closes the box without a result dialog.
     */
    private void pkOver(final GameInfo gameInfo) {
        // 延迟10秒后查询pk结果
        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (gameInfo == null) {
                    return;
                }

                if (baseActivity == null) {
                    return;
                }

                if (pkGameWinInfo != null && pkGameWinInfo.gameId == gameInfo.gameId) {
                    return;
                }

                baseActivity.addObserver(MaiMaiAgent.pkRusult(gameInfo.gameId)
                    .subscribeWith(new HttpResponseObserver<HttpResponse<GameIPKWinNotify>>() {
                        @Override public void onFailure(BaseException error) {
                            Logger.debug(error, "==pk游戏结束.pkRusult==, onFailure");
                            if (baseActivity == null) {
                                return;
                            }

                            handlePkResult(null, gameInfo);
                        }

                        @Override public void onSuccess(HttpResponse<GameIPKWinNotify> response) {
                            Logger.debug("==pk游戏结束.pkRusult== onSuccess, gameIPKWinNotify=%s", response.data);
                            try {
                                if (baseActivity == null) {
                                    return;
                                }

                                handlePkResult(response.data, gameInfo);
                            } catch (Throwable e) {
                            }
                        }
                    }));
            }
        }, 10 * 1000);
    }

    /**
     * When the result is for the tracked game, the box and the timer are closed and the result is
     * stored; a result dialog opens only when a result exists. When the gameId differs, a new game
     * may already be running: its small box is kept if it is active, and otherwise everything is
     * closed.
     */
    private void handlePkResult(GameWinNotify gameWinNotify, GameInfo gameInfo) {
        if (pkGameInfo != null && pkGameInfo.gameId == gameInfo.gameId) {
            closePkingBox();
            updateSmallBox(null);
            stopCountDown();
            pkGameWinInfo = gameWinNotify;
            if (gameWinNotify != null) {
                openPkingResultBox(baseActivity);
            }
        } else {
            // 当前可能已是下一局
            if (pkGameInfo != null && (pkGameInfo.isStart() || pkGameInfo.isLaunchPk() || pkGameInfo.isPking())) {
                updateSmallBox(pkGameInfo);
            } else {
                closePkingBox();
                updateSmallBox(null);
                stopCountDown();
            }
        }
    }

    /**
     * The small box is shown only for a game of this room (see isCurrentRoomNotify) that is
     * launched, started or in progress, while the full box is hidden and no result for that gameId
     * is stored. Types 3 and 4 also show the roomType badge.
     */
    private void updateSmallBox(GameInfo gameInfo) {
        View view = PKFloatManager.getInstance().getMagnetView();
        if (view == null || baseActivity == null) {
            return;
        }
        if (isCurrentRoomNotify(gameInfo)) {
            // 当前回调在当前房间
            if (!isPkingBoxShowing && (pkGameWinInfo == null || pkGameWinInfo.gameId != gameInfo.gameId)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            if (gameInfo.type == 3 || gameInfo.type == 4) {
                view.findViewById(R.id.roomType).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.roomType).setVisibility(View.GONE);
            }
            ImageView left_avatar = (ImageView) view.findViewById(R.id.left_avatar);
            TextView left_gift = (TextView) view.findViewById(R.id.left_gift);
            ImageView right_avatar = (ImageView) view.findViewById(R.id.right_avatar);
            TextView right_gift = (TextView) view.findViewById(R.id.right_gift);
            // If the layout lacks any of the four views, the visibility set above stays and no
            // values are filled in.
            if (left_gift == null || right_gift == null || left_avatar == null || right_avatar == null) {
                return;
            }
            if (gameInfo.isLaunchPk()) {
                setupSmallValue(gameInfo, left_avatar, left_gift, right_avatar, right_gift);
            } else if (gameInfo.isPking() || gameInfo.isStart()) {
                setupSmallValue(gameInfo, left_avatar, left_gift, right_avatar, right_gift);
            } else {
                view.setVisibility(View.GONE);
            }
        } else {

            view.setVisibility(View.GONE);
        }
    }

    /**
     * The left side shows the starter, the right side the accepter, with avatar and totalPrice. A
     * missing side has both its views hidden.
     */
    private void setupSmallValue(GameInfo gameInfo, final ImageView left_avatar, TextView left_gift, ImageView right_avatar, TextView right_gift) {
        if (gameInfo.starter != null) {
            left_avatar.setVisibility(View.VISIBLE);
            left_gift.setVisibility(View.VISIBLE);
            GlideUtils.loadImageWithSizes(baseActivity, left_avatar, gameInfo.starter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp2px(2.0F), R.color.white);
            left_gift.setText(gameInfo.starter.totalPrice + "");
        } else {
            left_avatar.setVisibility(View.GONE);
            left_gift.setVisibility(View.GONE);
        }

        if (gameInfo.accepter != null) {
            right_avatar.setVisibility(View.VISIBLE);
            right_gift.setVisibility(View.VISIBLE);
            GlideUtils.loadImageWithSizes(baseActivity, right_avatar, gameInfo.accepter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp2px(2.0F), R.color.white);
            right_gift.setText(gameInfo.accepter.totalPrice + "");
        } else {
            right_avatar.setVisibility(View.GONE);
            right_gift.setVisibility(View.GONE);
        }
    }


    public boolean isPkingBoxShowing() {
        return isPkingBoxShowing;
    }

    public void openPkSquare(BaseActivity activity, int forceTabOnCreate) {
        PKSquareActivity.open(activity, forceTabOnCreate);
    }

    public void closePKSquareActivity() {
        EventBusHelper.postMessage(new PKSquareActivity.Close());
    }

    /**
     * Removes any earlier box through its own activity and then picks the class. V2 picks by type
     * 1 to 4. Otherwise types 3 and 4 get PKingbox2Dialog and everything else, including no game,
     * gets PKingboxDialog.
     */
    public void openPkingBox(BaseActivity activity) {
        if (activity == null) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        // Set before the fragment is added so that the updateSmallBox calls that follow hide the
        // floating box.
        isPkingBoxShowing = true;
        if (pKingboxDialog != null && pKingboxDialog.mActivity != null) {
            pKingboxDialog.mActivity.getSupportFragmentManager().beginTransaction().remove(pKingboxDialog).commitAllowingStateLoss();
        }
        if (isV2){
            if (pkGameInfo != null) {
                if (pkGameInfo.type == 3) {
                    pKingboxDialog = PKingboxMultiDialogV2.newInstance(pkGameInfo);
                } else if (pkGameInfo.type == 4) {
                    pKingboxDialog = PKingboxMultiDialogV2InRoom.newInstance(pkGameInfo);
                } else if (pkGameInfo.type == 1) {
                    pKingboxDialog = PKingbox1v1DialogV2.newInstance();
                } else if (pkGameInfo.type == 2) {
                    pKingboxDialog = PKingbox1vs1DialogV2InRoom.newInstance();
                }
            }
        }else {
            if (pkGameInfo != null && (pkGameInfo.type == 4 || pkGameInfo.type == 3)){
                pKingboxDialog = PKingbox2Dialog.newInstance(pkGameInfo);
            }else {
                pKingboxDialog = PKingboxDialog.newInstance();
            }
        }

        if (pKingboxDialog != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // replace clears anything else in the container, and commitAllowingStateLoss lets the
            // commit run after the activity state is saved.
            ft.replace(R.id.fl_room_toplayout, pKingboxDialog);
            ft.commitAllowingStateLoss();
            // Tells listeners a game view is now on screen; closePkingBox sends false.
            GameVisibilityEvent.dispatch(true);
        }
    }

    public void checkAndAcceptFromMessage(BaseActivity activity){
        // When AppState.currentRoomId differs from the user's uid and the user holds no seat, take a
        // seat first, then accept.
        if (AppState.currentRoomId !=  UserSession.getUid() && RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) == null) {
            // Both branches use the activity's composite, so disposing it cancels the seat request
            // and the accept.
            getInstance().openMICAndAccept(activity, activity.getDisposeComposite());
        }else {
            getInstance().acceptPk(activity, activity.getDisposeComposite(), null);
        }
    }

    /**
     * Takes the first empty seat, where -1 means none and only a toast is shown. After the seat
     * update succeeds, MySeatChangedEvent is sent and the start request follows; a failed update
     * shows the error unless the server message was already shown.
     */
    public void openMICAndStart(final BaseActivity activity, final CompositeDisposable disposeComposite) {
        final int seat = RoomManagerUtils.getFirstEmptySeat();
        if (seat == -1) {
            com.blankj.utilcode.util.ToastUtils.showLong(R.string.no_seat);
        } else {
            disposeComposite.add(MaiMaiAgent.roomSeatMemberUpdate(
                UserSession.getUid(), UserSession.getUid(), seat, 1)
                .subscribeWith(new HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                    @Override public void onFailure(BaseException error) {
                        if (!error.showServerMsg()) {
                            ToastUtils.showToast(error.getMessage());
                        }
                    }

                    @Override public void onSuccess(HttpResponse<OnRoomSeatRsp> response) {
                        Logger
                            .tag("MaiMaiAgent")
                            .debug("/room/seat/member/update %s", response);
                        MySeatChangedEvent.dispatch(true);
                        startPk(activity, disposeComposite, null);
                    }
                }));
        }
    }


    /**
     * Same seat-taking flow as openMICAndStart, but the seat is looked up again for the request
     * and the accept follows on success.
     */
    public void openMICAndAccept(final BaseActivity activity, final CompositeDisposable disposeComposite) {
        if (RoomManagerUtils.getFirstEmptySeat() == -1) {
            com.blankj.utilcode.util.ToastUtils.showLong(R.string.no_seat);
        } else {
            disposeComposite.add(MaiMaiAgent.roomSeatMemberUpdate(
                UserSession.getUid(), UserSession.getUid(), RoomManagerUtils.getFirstEmptySeat(), 1)
                .subscribeWith(new HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                    @Override public void onFailure(BaseException error) {
                        if (!error.showServerMsg()) {
                            ToastUtils.showToast(error.getMessage());
                        }
                    }

                    @Override public void onSuccess(HttpResponse<OnRoomSeatRsp> response) {
                        Logger
                            .tag("MaiMaiAgent")
                            .debug("/room/seat/member/update %s", response);
                        MySeatChangedEvent.dispatch(true);
                        acceptPk(activity, disposeComposite, null);
                    }
                }));
        }
    }

    /**
     * Sends the start request 200 ms later with the stored giftId, type, unlimitGift and minutes.
     * It is skipped if the composite is null or disposed by then, or if stopCountDown cleared the
     * handler first.
     */
    public void startPk(final BaseActivity activity, final CompositeDisposable compositeDisposable, final Callback<Integer, String> callback) {
        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (compositeDisposable == null || compositeDisposable.isDisposed()) {
                    return;
                }

                compositeDisposable.add(PKRequests.startPk(giftId, type, unlimitGift, minutes)
                    .subscribeWith(new HttpResponseObserver<HttpResponse<GameInfo>>() {
                        @Override public void onFailure(BaseException error) {
                            if (activity == null || compositeDisposable.isDisposed()) {
                                return;
                            }
                            // Code 12013 turns on V2 and asks the user to try again, so the next
                            // attempt goes through the V2 paths.
                            if (error.getmErrCode() == 12013) {
                                isV2 = true;
                                ToastUtils.showToast(R.string.game_error_try);
                                return;
                            }

                            Logger.debug(error, "PKRequests.startPk");
                            // Code 11000 offers a dialog that leads to the recharge page; other
                            // errors get a generic toast unless the server message was already
                            // shown.
                            if (error.getmErrCode() == 11000) {
                                PTPowerDialog.Companion
                                    .builder(activity)
                                    .content(R.string.Insufficient_golds_recharge_now)
                                    .cancel(R.string.cancel)
                                    .sure(R.string.recharge, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppRouter.openRecharge(activity);
                                        }
                                    })
                                    .show();
                            } else if (!error.showServerMsg()) {
                                ToastUtils.showToast(R.string.failed);
                            }
                        }

                        @Override public void onSuccess(HttpResponse<GameInfo> response) {
                            try {
                                if (activity == null || compositeDisposable.isDisposed()) {
                                    return;
                                }
                                // The PK square is closed before the box opens; the callback
                                // receives 1000 and an empty string.
                                PKManager.getInstance().closePKSquareActivity();
                                PKManager.this.handleStartPk(response.data);
                                if (callback != null) {
                                    callback.onCallback(1000, "");
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }));
            }
        }, 200);
    }

    /**
     * Sends the accept 200 ms later with newPkGameInfo's gameId, campCode and seat, and only while
     * a game is tracked and the composite is live. The callback gets the response code and data,
     * or the error code and error.
     */
    public void acceptPk(final BaseActivity activity, final CompositeDisposable compositeDisposable, final Callback<Integer, Object> callback) {
        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (compositeDisposable == null || compositeDisposable.isDisposed()) {
                    return;
                }
                if (pkGameInfo == null) {
                    return;
                }
                Logger.debug("gameId : %s,  campCode: %s, seat:  %s",newPkGameInfo.gameId, campCode, seat);
                compositeDisposable.add(PKRequests.acceptPk(newPkGameInfo.gameId, campCode, seat)
                    .subscribeWith(new HttpResponseObserver<HttpResponse<GameInfo>>() {
                        // Code 12008 also counts as success, so such a response reaches onSuccess
                        // instead of onFailure.
                        @Override public boolean isOk(int code) {
                            return super.isOk(code) || code == 12008;
                        }

                        @Override public void onFailure(BaseException error) {
                            if (compositeDisposable.isDisposed()) {
                                return;
                            }
                            if (error.getmErrCode() == 12013) {
                                isV2 = true;
                                ToastUtils.showToast(R.string.game_error_try);
                                return;
                            }
                            // Code 12007 shows the server text. The generic toast below can follow
                            // it when the server message was not already shown.
                            if (error.getmErrCode() == 12007) {
                                ToastUtils.showToast(error.getMessage());
                            }
                            if (!error.showServerMsg()) {
                                ToastUtils.showToast(R.string.something_is_wrong);
                            }
                            if (callback != null) {
                                callback.onCallback(error.getmErrCode(), error);
                            }
                        }

                        @Override public void onSuccess(HttpResponse<GameInfo> response) {
                            try {
                                if (compositeDisposable.isDisposed()) {
                                    return;
                                }
                                // isOk is checked again because a response can reach here with a
                                // code that is not a success; its message is then shown instead of
                                // opening the box.
                                if (isOk(response.code)) {
                                    PKManager.getInstance().closePKSquareActivity();
                                    handleAcceptPk(response.data);
                                } else {
                                    ToastUtils.showToast(response.message);
                                }
                                if (callback != null) {
                                    callback.onCallback(response.code, response.data);
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }));
            }
        }, 200);
    }

    /**
     * The flag is cleared first so that updateSmallBox can show the small box again for a game
     * that is still running.
     */
    public void closePkingBox() {
        isPkingBoxShowing = false;
        updateSmallBox(pkGameInfo);
        // Removal needs the dialog's activity. The reference is cleared and GameVisibilityEvent(false) is
        // sent either way.
        if (pKingboxDialog != null && pKingboxDialog.mActivity != null) {
            FragmentTransaction ft = pKingboxDialog.mActivity.getSupportFragmentManager().beginTransaction();
            ft.remove(pKingboxDialog);
            ft.commitAllowingStateLoss();
        }
        pKingboxDialog = null;
        GameVisibilityEvent.dispatch(false);
    }

    /**
     * Any earlier result dialog is dismissed with its listener removed first, so it cannot clear
     * the new reference. Null winner and winCamp mean a draw; types 3 and 4 use the "2" dialog
     * variants.
     */
    public void openPkingResultBox(BaseActivity activity) {
        if (pKingResultDialog != null) {
            pKingResultDialog.setOnDismissListener(null);
            pKingResultDialog.dismissAllowingStateLoss();
        }

        if (pkGameWinInfo == null || activity == null) {
            return;
        }

        if (pkGameWinInfo.winner == null && pkGameWinInfo.winCamp == null) {
            // 平局
            if (pkGameInfo.type == 3 || pkGameInfo.type == 4){
                pKingResultDialog = PKingDraw2Dialog.newInstance();
            }else {
                pKingResultDialog = PKingDrawDialog.newInstance();
            }
            pKingResultDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "PKingDrawDialog");
        } else {
            if (pkGameInfo.type == 3 || pkGameInfo.type == 4){
                pKingResultDialog = PKingWin2Dialog.newInstance();
            }else {
                pKingResultDialog = PKingWinDialog.newInstance();
            }
            pKingResultDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "PKingWinDialog");
        }
        pKingResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                pKingResultDialog = null;
            }
        });
    }

    /**
     * The room owner counts as an admin; anyone else is checked against the room's admin list.
     */
    public boolean isAdmin(long uid) {
        if (RoomManagerUtils.isOwnerUid(uid)) {
            return true;
        }
        return RoomUtils.isAdmin(RoomManagerUtils.getRoomInfo(), uid);
    }

    /**
     * Dismisses and forgets the result dialog; with none showing, it does nothing.
     */
    public void closePkingResultBox() {
        if (pKingResultDialog != null) {
            pKingResultDialog.dismissAllowingStateLoss();
            pKingResultDialog = null;
        }
    }

    /**
     * Last flags returned by checkVersion.
     */
    public NewPk newPk;

    /**
     * The request is not tied to any disposable. A response without data leaves isV2 and newPk as
     * they were; otherwise enabledMulti becomes isV2.
     */
    public void checkVersion() {
        MaiMaiAgent.isNewPkOpen().subscribe(new HttpResponseObserver<HttpResponse<NewPk>>() {
            @Override
            public void onSuccess(HttpResponse<NewPk> response) {
                if (response.data == null){
                    return ;
                }
                Logger.debug("新PK是否打开: result = %", response.data.enabledMulti);
                isV2 = response.data.enabledMulti;
                newPk = response.data;
            }
        });
    }

}
