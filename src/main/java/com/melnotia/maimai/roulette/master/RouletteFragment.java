/*
 * Runs the in-room lucky-wheel screen. It draws the shared RouletteInfo held by RouletteManager
 * and sends start, join, leave and cancel requests through RouletteApiClient. It also animates
 * eliminations pushed over EventBus. Round notifications wait in roundQueue; the Handler takes one
 * at a time and spins the wheel to a loser. The wheel's rotate-end callback then removes that
 * player, shows an overlay and, 3 seconds later, sends the Handler its next message. The integer
 * state in RouletteInfo (1, 2 or 3) decides which controls refreshView shows, and several handlers
 * set it and then refresh. State pushes that fit no handled case, such as pushes for another game,
 * are parked in pendingInfo until the current game shows its winner.
 */
package com.melnotia.maimai.roulette.master;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.browser.AppRouter;
import com.melnotia.maimai.common.util.ResUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.module.chatroom.BaseRoomGameFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.roulette.api.RouletteApiClient;
import com.melnotia.maimai.roulette.api.RouletteBaseCallback;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.dialog.RouletteCreateDialog;
import com.melnotia.maimai.roulette.dialog.RouletteQuestionDialog;
import com.melnotia.maimai.roulette.dialog.RouletteRecordDialog;
import com.melnotia.maimai.roulette.notify.RouletteRoundNotify;
import com.melnotia.maimai.roulette.notify.RouletteStateNotify;
import com.melnotia.maimai.roulette.notify.RouletteUserInfo;
import com.melnotia.maimai.roulette.widget.RotateLayoutView;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.ui.widget.IconTextLayout;
import com.melnotia.maimai.utils.GsonUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouletteFragment extends BaseRoomGameFragment {

    private FragmentActivity activity;
    /**
     * Holds the latest join, leave or close-notice dialog, so a newer dialog, refreshView or the
     * winner timer can dismiss it first. refreshView sets it to null after dismissing a visible
     * one.
     */
    private DialogFragment dialog;

    private View hideButton;
    private View closeButton;
    private View recordButton;
    private View questionButton;

    private TextView peopleText;
    private IconTextLayout rewardLayout;
    private TextView joinButton;

    private View loserLayout;
    private ImageView loserAvatar;
    private TextView loserTip;

    private View winnerLayout;
    private ImageView winnerAvatar;
    private TextView winnerTip;

    private RotateLayoutView rouletteView;

    /**
     * Holds a state push that fits no handled case in onRouletteStateNotify. It is copied into
     * RouletteManager and cleared only in the winner path of onPlayerEliminated.
     */
    private RouletteInfo pendingInfo;

    private final int delayMillis = 3000;

    public static RouletteFragment newInstance() {
        return new RouletteFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_roulette;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host for dialogs and helpers. The cast throws ClassCastException if the host
        // is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public boolean useImmersionMode() {
        // Sets a transparent status bar over this fragment's view as a side effect, then returns
        // false.
        StatusBarUtils.setStatusBarColor(activity, ResUtils.getColor(R.color.transparent), getView());
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes Show_Luckywheel to FirstTimeTracker each time the view is created.
        FirstTimeTracker.trackFirstEvent("Show_Luckywheel");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before bindListeners and checkStartGame run, because both
        // dereference the fields that initViews fills.
        initViews();
        bindListeners();
        checkStartGame();
    }

    /**
     * Refreshes the UI, then handles state 3. The owner gets RouletteCreateDialog with the
     * manager's consumeConfigs; anyone else gets a toast and the fragment is hidden. Other states
     * only refresh. The winner timer also calls this to offer a new game.
     */
    public void checkStartGame() {
        refreshView();
        if (RouletteManager.getInstance().getRouletteInfo().state == 3) {
            if (RoomManager.isRoomOwner()) {
                RouletteCreateDialog.show(activity, RouletteManager.getInstance().consumeConfigs, new RouletteCreateDialog.DismissListener() {
                    @Override
                    public void onDismissed() {
                        // If the state is still 3 when the create dialog closes, no game began and
                        // the fragment hides. Otherwise the state changed while the dialog was
                        // open, and the screen is redrawn for it.
                        if (RouletteManager.getInstance().getRouletteInfo().state == 3) {
                            RouletteManager.getInstance().hideRouletteFragment();
                        } else {
                            refreshView();
                        }
                    }
                });
            } else {
                ToastUtils.showToast(R.string.room_owner_notstart_luckywheel);
                RouletteManager.getInstance().hideRouletteFragment();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending delayed runnables and queued messages, so the loser, winner and next-round
        // steps never touch views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
        RouletteManager.getInstance().hideRouletteFragment();
    }

    private void initViews() {
        joinButton = findViewById(R.id.btn_roulette_roomowner_join);
        hideButton = findViewById(R.id.btn_roulette_gone);
        closeButton = findViewById(R.id.btn_roulette_close);
        recordButton = findViewById(R.id.btn_roulette_record);
        questionButton = findViewById(R.id.btn_roulette_question);

        rouletteView = findViewById(R.id.rlv_roulette);
        peopleText = findViewById(R.id.tv_roulette_people);
        rewardLayout = findViewById(R.id.itl_roulette_reward);

        loserLayout = findViewById(R.id.rl_roulette_loserlayout);
        loserAvatar = findViewById(R.id.iv_roulette_loser_avatar);
        loserTip = findViewById(R.id.tv_roulette_loser_tip);

        winnerLayout = findViewById(R.id.rl_roulette_winnerlayout);
        winnerAvatar = findViewById(R.id.iv_roulette_winner_avatar);
        winnerTip = findViewById(R.id.tv_roulette_winner_tip);

        adjustWheelSize();
    }

    private void adjustWheelSize() {
        View innerParent = findViewById(R.id.rl_roulette_inside_turn);
        View outerParent = findViewById(R.id.rl_roulette_outside_turn);
        // Sizes both wheel containers as squares relative to screen width. On a 1080 px wide
        // screen the inner one becomes 720 px and the outer one (int)838.08 = 838 px.
        int innerSize = (int) (ScreenUtils.getScreenWidth((Context) activity) * 0.6666667f);
        int outerSize = (int) (ScreenUtils.getScreenWidth((Context) activity) * 0.776f);
        ViewGroup.LayoutParams lp = innerParent.getLayoutParams();
        lp.width = innerSize;
        lp.height = innerSize;
        innerParent.setLayoutParams(lp);

        lp = outerParent.getLayoutParams();
        lp.width = outerSize;
        lp.height = outerSize;
        outerParent.setLayoutParams(lp);
    }

    private void bindListeners() {
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouletteManager.getInstance().hideRouletteFragment();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game is cancelled only after the user confirms in this dialog; closeGame
                // sends the request.
                PTPowerDialog.Companion.builder(activity)
                        .content(R.string.room_roulette_game_if_close)
                        .cancel(R.string.cancel)
                        .sure(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeGame();
                            }
                        })
                        .show();
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouletteRecordDialog.show(activity);
            }
        });
        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouletteQuestionDialog.show(activity);
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the room owner acts on this button. refreshView shows it only to the owner
                // in state 1, where it toggles between joining and leaving.
                if (RoomManager.isRoomOwner()) {
                    if (isSelfInGame()) {
                        showExitDialog();
                    } else {
                        showJoinDialog();
                    }
                }
            }
        });
        rouletteView.setCenterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-owner tapping the centre before a game exists only gets a toast. In state
                // 1 the owner starts the wheel, while others join or leave depending on whether
                // their uid is already in players. Taps in any other state do nothing.
                if (!RoomManager.isRoomOwner() && RouletteManager.getInstance().getRouletteInfo().state == 3) {
                    ToastUtils.showToast(R.string.room_owner_notstart_luckywheel);
                    return;
                }
                long gameId = RouletteManager.getInstance().getRouletteInfo().gameId;
                if (RouletteManager.getInstance().getRouletteInfo().state == 1) {
                    if (RoomManager.isRoomOwner()) {
                        addObserver(
                                RouletteApiClient.startLuckWheel(gameId)
                                .subscribeWith(new RouletteBaseCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        handleSuccess((HttpResponse<Object>) o);
                                    }

                                    @Override
                                    public void onFailure(BaseException be) {
                                        ToastUtils.showToast(be.getMessage());
                                    }

                                    public void handleSuccess(HttpResponse<Object> t) {
                                        ToastUtils.showToast(R.string.room_roulette_game_is_running);
                                        // The state is set locally on success, so refreshView
                                        // hides the state-1 controls at once.
                                        RouletteManager.getInstance().getRouletteInfo().state = 2;
                                        refreshView();
                                    }
                                })
                        );
                    } else {
                        if(isSelfInGame()) {
                            showExitDialog();
                        }else {
                            showJoinDialog();
                        }
                    }
                }
            }
        });
        // position is the wheel slot reported by RotateLayoutView, and it is used as an index into
        // players.
        rouletteView.setOnCallBackPosition(new RotateLayoutView.OnRotateEndListener() {
            @Override
            public void onRotateEnd(int position) {
                onPlayerEliminated(position);
            }
        });
    }

    private void showJoinDialog() {
        // Joining works only in state 1. With a positive entry cost the user first confirms an
        // amount-and-currency message; for example, consumeAmount 50 and consumeType 1 fill the
        // text with "50" and the gold string. A cost of zero or less joins straight away.
        if (RouletteManager.getInstance().getRouletteInfo().state != 1) {
            return;
        }
        if (RouletteManager.getInstance().getRouletteInfo().consumeAmount > 0) {
            // Only one confirmation stays on screen: a visible earlier dialog is dismissed before
            // the field is replaced.
            if (dialog != null && dialog.isVisible()) {
                dialog.dismissAllowingStateLoss();
            }
            dialog = PTPowerDialog.Companion.builder(activity)
                    .content(ResUtils.getString(R.string.room_roulette_join_gold_tips,
                            "" + RouletteManager.getInstance().getRouletteInfo().consumeAmount,
                            getConsumeText()))
                    .cancel(R.string.cancel)
                    .sure(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            joinGame();
                        }
                    })
                    .show();
        } else {
            joinGame();
        }
    }

    private String getConsumeText() {
        String text = "";
        // Maps consumeType 1, 2 and 3 to the gold, Silver and room_roulette_ticket strings. Any
        // other value yields an empty string, which then shows as blank in the join prompt.
        switch (RouletteManager.getInstance().getRouletteInfo().consumeType) {
            case 2:
                text = ResUtils.getString(R.string.Silver);
                break;
            case 1:
                text = ResUtils.getString(R.string.gold);
                break;
            case 3:
                text = ResUtils.getString(R.string.room_roulette_ticket);
                break;
        }
        return text;
    }

    private void joinGame() {
        addObserver(
                RouletteApiClient.applyLuckWheel(RouletteManager.getInstance().getRouletteInfo().gameId)
                .subscribeWith(new RouletteBaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((HttpResponse<Object>) o);
                    }

                    @Override
                    public void onFailure(BaseException be) {
                        // Error code 11000 gets a recharge prompt that calls
                        // AppRouter.openRecharge. Other errors are toasted only when
                        // showServerMsg() returns false.
                        if (be.getmErrCode() == 11000) {
                            PTPowerDialog.Companion.builder(activity)
                                    .content(R.string.insufficient_golds_recharge_now)
                                    .cancel(R.string.cancel)
                                    .sure(R.string.recharge, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppRouter.openRecharge(activity);
                                        }
                                    })
                                    .show();
                        } else {
                            if (!be.showServerMsg()) {
                                ToastUtils.showToast(be.getMessage());
                            }
                        }
                    }

                    public void handleSuccess(HttpResponse<Object> t) {
                        // Success only shows a toast and leaves RouletteInfo and its players
                        // unchanged.
                        ToastUtils.showToast(R.string.room_roulette_join_success);
                    }
                })
        );
    }

    private void showExitDialog() {
        // Leaving is also limited to state 1, and the leave request goes out only after this
        // confirmation.
        if (RouletteManager.getInstance().getRouletteInfo().state != 1) {
            return;
        }
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }
        dialog = PTPowerDialog.Companion.builder(activity)
                .content(R.string.room_roulette_game_if_exit)
                .cancel(R.string.cancel)
                .sure(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitGame();
                    }
                })
                .show();
    }

    private void exitGame() {
        addObserver(
                RouletteApiClient.leaveLuckWheel(RouletteManager.getInstance().getRouletteInfo().gameId)
                .subscribeWith(new RouletteBaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((HttpResponse<Object>) o);
                    }

                    @Override
                    public void onFailure(BaseException be) {
                        // As in joinGame, a failure is toasted only when showServerMsg() returns
                        // false; success only shows a toast.
                        if (!be.showServerMsg()) {
                            ToastUtils.showToast(be.getMessage());
                        }
                    }

                    public void handleSuccess(HttpResponse<Object> t) {
                        ToastUtils.showToast(R.string.room_roulette_exit_success);
                    }
                })
        );
    }

    private void onPlayerEliminated(final int index) {
        if (RouletteManager.getInstance().getRouletteInfo().players == null) {
            return;
        }
        // Rejects a position outside the list before remove(index) could throw, for example
        // position 4 with 4 players.
        if (index < 0 || index >= RouletteManager.getInstance().getRouletteInfo().players.size()) {
            return;
        }
        // Removes the player from the shared list itself, so refreshView and later rounds see one
        // player fewer.
        RouletteUserInfo loser = RouletteManager.getInstance().getRouletteInfo().players.remove(index);
        // refreshView hides both overlays, so the loser overlay is made visible only after it
        // runs.
        refreshView();
        loserLayout.setVisibility(View.VISIBLE);
        winnerLayout.setVisibility(View.GONE);
        ImageLoader.loadCenterCropImage(activity, loserAvatar, loser.avatar, R.mipmap.ic_roulette_default_avatar);
        // With two or more players left, for example 5 going down to 4, the loser overlay stays
        // for 3000 ms. Then message 0 lets the Handler take the next queued round. animating stays
        // true meanwhile, so new notifications only queue.
        if (RouletteManager.getInstance().getRouletteInfo().players.size() > 1) {
            loserTip.setText(ResUtils.getString(R.string.room_was_eliminated_continues, loser.nickname));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loserLayout.setVisibility(View.GONE);
                    handler.sendEmptyMessage(0);
                }
            }, 3000);
        } else if (RouletteManager.getInstance().getRouletteInfo().players.size() == 1) {
            // One player left ends the game: state becomes 3, and animating is cleared so a round
            // notification for a new game starts processing at once.
            RouletteManager.getInstance().getRouletteInfo().state = 3;
            animating = false;
            winnerLayout.setVisibility(View.VISIBLE);
            loserLayout.setVisibility(View.GONE);
            final RouletteUserInfo winner = RouletteManager.getInstance().getRouletteInfo().players.get(0);
            ImageLoader.loadCenterCropImage(activity, winnerAvatar, winner.avatar, R.mipmap.ic_roulette_default_avatar);
            winnerTip.setText(ResUtils.getString(R.string.room_roulette_game_who_win, winner.nickname));
            // After 3000 ms the winner overlay gives way to a parked state push if one arrived
            // meanwhile. Otherwise it calls checkStartGame, which with state 3 reopens the create
            // dialog for the owner and hides the fragment for others.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isVisible()) {
                        dialog.dismissAllowingStateLoss();
                    }
                    if (pendingInfo != null) {
                        RouletteManager.getInstance().setRouletteInfo(pendingInfo);
                        pendingInfo = null;
                        refreshView();
                    } else {
                        refreshView();
                        // 是房主就显示开始抽奖
                        checkStartGame();
                    }
                }
            }, 3000);
        }
    }

    private void closeGame() {
        addObserver(
                RouletteApiClient.cancelLuckWheel(RouletteManager.getInstance().getRouletteInfo().gameId)
                .subscribeWith(new RouletteBaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((HttpResponse<Object>) o);
                    }

                    @Override
                    public void onFailure(BaseException be) {
                        ToastUtils.showToast(be.getMessage());
                    }

                    public void handleSuccess(HttpResponse<Object> t) {
                        // Marks the game ended locally before hiding, so a later checkStartGame
                        // sees state 3.
                        RouletteManager.getInstance().getRouletteInfo().state = 3;
                        RouletteManager.getInstance().hideRouletteFragment();
                    }
                })
        );
    }

    /**
     * Rebuilds the whole screen from RouletteInfo. It first dismisses a visible dialog and hides
     * the overlays, the join and close buttons and the centre text, then shows only what the
     * current state allows.
     */
    private void refreshView() {
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
        loserLayout.setVisibility(View.GONE);
        winnerLayout.setVisibility(View.GONE);
        joinButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        rouletteView.setCenterText(0);
        int playerCount = RouletteManager.getInstance().getRouletteInfo().players == null ? 0 : RouletteManager.getInstance().getRouletteInfo().players.size();
        // Shows seats as count/maxSeat; for example, 3 players of 8 seats gives "3/8". A null list
        // counts as 0.
        peopleText.setText(playerCount + "/" + RouletteManager.getInstance().getRouletteInfo().maxSeat);
        rewardLayout.setText(RouletteManager.getInstance().getRouletteInfo().gameAmount + "");
        // The reward icon follows consumeType 1, 2 or 3. Any other value leaves the icon
        // untouched.
        switch (RouletteManager.getInstance().getRouletteInfo().consumeType) {
            case 1:
                rewardLayout.setIcon(R.drawable.ic_gold);
                break;
            case 2:
                rewardLayout.setIcon(R.drawable.ic_silver);
                break;
            case 3:
                rewardLayout.setIcon(R.drawable.ic_draw_ticket);
                break;
        }
        // Only state 1 shows controls. The owner gets close, a go label on the centre and a
        // join/cancel button; other users get a join or cancel label on the centre. States 2 and 3
        // leave all of them hidden.
        if (RouletteManager.getInstance().getRouletteInfo().state == 1) {
            if (RoomManager.isRoomOwner()) {
                closeButton.setVisibility(View.VISIBLE);
                rouletteView.setCenterText(R.string.roulette_go);
                joinButton.setVisibility(View.VISIBLE);
                if (isSelfInGame()) {
                    joinButton.setText(ResUtils.getString(R.string.cancel));
                } else {
                    joinButton.setText(ResUtils.getString(R.string.join));
                }
            } else {
                if (isSelfInGame()) {
                    rouletteView.setCenterText(R.string.cancel);
                } else {
                    rouletteView.setCenterText(R.string.join);
                }
            }
        }
        // An empty list is passed on as an empty slot list, while null returns before touching the
        // wheel.
        updatePlayers(RouletteManager.getInstance().getRouletteInfo().players);
    }

    private void updatePlayers(List<RouletteUserInfo> players) {
        if (players == null) {
            return;
        }
        // Writes the list back into RouletteInfo. refreshView passes that same list, so there the
        // assignment changes nothing.
        RouletteManager.getInstance().getRouletteInfo().players = players;
        List<RotateLayoutView.RotateItem> rotateItems = new ArrayList<>();
        // Items keep the players' order, which is the order the Handler's index and
        // onPlayerEliminated's remove rely on.
        for (RouletteUserInfo userInfo : players) {
            RotateLayoutView.RotateItem item = new RotateLayoutView.RotateItem();
            item.name = userInfo.nickname;
            item.avatarUrl = userInfo.avatar;
            rotateItems.add(item);
        }
        rouletteView.setRotateInfos(rotateItems);
    }

    private boolean isSelfInGame() {
        List<RouletteUserInfo> userInfos = RouletteManager.getInstance().getRouletteInfo().players;
        boolean selfInGame = false;
        // Compares each player's uid with the logged-in user's uid. Null or empty lists give
        // false, and the loop keeps scanning after a match without changing the result.
        long circleId = UserSession.getUid();
        if (userInfos != null && userInfos.size() > 0) {
            for (int i = 0; i < userInfos.size(); i++) {
                if (userInfos.get(i).uid == circleId) {
                    selfInGame = true;
                }
            }
        }
        return selfInGame;
    }

    private void enqueueRound(RouletteRoundNotify roundResponse) {
        if (roundResponse == null) {
            return;
        }
        // Skips a notification equal, by RouletteRoundNotify.equals, to one still waiting. Rounds
        // the Handler has already removed are no longer compared.
        if (roundQueue.contains(roundResponse)) {
            return;
        }
        roundQueue.add(roundResponse);
    }

    /**
     * Rounds waiting to be animated; the Handler takes them from the front, oldest first.
     */
    private List<RouletteRoundNotify> roundQueue = new ArrayList<>();
    /**
     * True from the moment a round is handed to the Handler until a round ends without a spin, the
     * game ends or a state-1 push resets it. While it is true, new rounds only queue.
     */
    private boolean animating = false;
    /**
     * The no-argument constructor binds the Handler to the Looper of the thread that creates the
     * fragment. Every message, whatever its what value, takes the next queued round, finds its
     * loser among players and starts a spin. Every early exit clears animating, so the next round
     * notification restarts the chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (roundQueue == null || roundQueue.size() <= 0) {
                animating = false;
                return;
            }
            RouletteRoundNotify rouletteRoundNotify = roundQueue.remove(0);
            if (rouletteRoundNotify.losers == null || rouletteRoundNotify.losers.size() <= 0) {
                animating = false;
                return;
            }
            // Picks the highest players index that matches any loser, because break leaves only
            // the inner loop; for example, players A, B, C with losers A and C gives index 2. An
            // index of -1 means no loser is on the wheel, and the round is dropped.
            int index = -1;
            List<RouletteUserInfo> itemEntities = RouletteManager.getInstance().getRouletteInfo().players;
            if (itemEntities == null) {
                animating = false;
                return;
            }
            int getSize = itemEntities.size();
            for (int i = 0; i < getSize; i++) {
                for (RouletteUserInfo userInfo : rouletteRoundNotify.losers) {
                    if (userInfo.uid == itemEntities.get(i).uid) {
                        index = i;
                        break;
                    }
                }
            }
            if (index < 0) {
                animating = false;
                return;
            }
            // Spin time is maxAnimationSeconds minus 3 when it is above 3, and unchanged
            // otherwise. For example, 8 gives spin(index, 5000), and with the 3000 ms overlay
            // afterwards the round takes 8 seconds; 2 gives 2000 ms.
            int animaionSeconds = rouletteRoundNotify.maxAnimationSeconds;
            if (rouletteRoundNotify.maxAnimationSeconds > 3) {
                animaionSeconds = rouletteRoundNotify.maxAnimationSeconds - 3;
            }
            rouletteView.spin(index, animaionSeconds * 1000);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouletteRoundNotify(RouletteRoundNotify roundResponse) {
        // Logs each notification as JSON before any filtering.
        Logger.tag("onRouletteRoundNotify").info(GsonUtils.toJson2(roundResponse));
        if (roundResponse == null) {
            return;
        }
        // Rounds for another room or game are dropped here.
        if (roundResponse.roomId != RouletteManager.getInstance().getRouletteInfo().roomId) {
            return;
        }
        if (roundResponse.gameId != RouletteManager.getInstance().getRouletteInfo().gameId) {
            return;
        }
        enqueueRound(roundResponse);
        // Any accepted round forces state 2, so the next refresh hides the state-1 controls.
        RouletteManager.getInstance().getRouletteInfo().state = 2;
        // Only an idle fragment refreshes and sends a message to the Handler. During an animation
        // the round waits in the queue until the loser overlay's timer sends the next message.
        if (!animating) {
            refreshView();
            animating = true;
            handler.sendEmptyMessage(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouletteStateNotify(RouletteStateNotify pushInfo) {
        if (pushInfo == null) {
            return;
        }
        // A state-1 push is applied directly unless local state is 2; in that case it falls
        // through to pendingInfo. Applying it first drops the old game's timers, queued rounds and
        // animating flag.
        if (pushInfo.state == 1 && RouletteManager.getInstance().getRouletteInfo().state != 2) {
            handler.removeCallbacksAndMessages(null);
            roundQueue.clear();
            animating = false;
            pushInfo.toRouletteInfo(RouletteManager.getInstance().getRouletteInfo());
            RouletteManager.getInstance().getRouletteInfo().state = 1;
            refreshView();
        } else if (pushInfo.state == 2 && pushInfo.gameId == RouletteManager.getInstance().getRouletteInfo().gameId && pushInfo.roomId == RouletteManager.getInstance().getRouletteInfo().roomId) {
            // A state-2 push for the current game sets local state 3. The owner's fragment hides
            // at once. Other users get a non-cancelable notice that uses the bet-sent-back text
            // only when they are among players and consumeAmount is above 0; its button hides the
            // fragment.
            RouletteManager.getInstance().getRouletteInfo().state = 3;
            if (!RoomManager.isRoomOwner()) {
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismissAllowingStateLoss();
                }
                String message = "";
                if (isSelfInGame() && RouletteManager.getInstance().getRouletteInfo().consumeAmount > 0) {
                    message = ResUtils.getString(R.string.lucky_wheel_was_closed_bet_sent_back);
                } else {
                    message = ResUtils.getString(R.string.lucky_wheel_was_closed);
                }
                dialog = PTPowerDialog.Companion
                        .builder(activity)
                        .cancelable(false)
                        .title((CharSequence) message)
                        .sure(R.string.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RouletteManager.getInstance().hideRouletteFragment();
                            }
                        })
                        .show();
            } else {
                RouletteManager.getInstance().hideRouletteFragment();
            }
        } else if (pushInfo.state == 3 && pushInfo.gameId == RouletteManager.getInstance().getRouletteInfo().gameId && pushInfo.roomId == RouletteManager.getInstance().getRouletteInfo().roomId) {
            // A state-3 push for the current game is copied into RouletteInfo and redrawn, and in
            // state 3 refreshView shows no controls.
            pushInfo.toRouletteInfo(RouletteManager.getInstance().getRouletteInfo());
            refreshView();
        } else {
            // Every other push, such as one for another game or a state-1 push during state 2, is
            // written into pendingInfo. The same object is reused across several pushes.
            if (pendingInfo == null) {
                pendingInfo = new RouletteInfo();
            }
            pushInfo.toRouletteInfo(pendingInfo);
        }
    }

    @Override
    public void onClickOutSide() {
        // Only asks RouletteManager to hide the fragment; no request is sent.
        RouletteManager.getInstance().hideRouletteFragment();
    }
}
