/*
 * Shows the PK games in a RecyclerView and swaps in an empty view when there are none. It also
 * lets the user accept a waiting game. A list given to updateData is stored even before the views
 * exist, and onActivityCreated later binds the views, builds the adapter and applies that stored
 * list. EventBus notifications add, reorder or remove games directly in the adapter's own list,
 * finish events drop expired games, and a timer sends a CountDownTimeView tick event every second.
 * Accepting writes the chosen game, camp, type and first free seat into the PKManager singleton,
 * then either shows a prompt, posts an enter-room event or sends the accept request.
 */
package com.melnotia.maimai.pk;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.R;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.PkEnterRoomEvent;
import com.melnotia.maimai.events.PlayerEvent;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GameInfoNotify;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.view.CountDownTimeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PKSquareFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Last list passed to updateData, kept so setData can apply it once the views have been found.
     */
    private List<GameInfo> data;
    /**
     * Shown in place of the list whenever there are no games to show.
     */
    private View enptyView;
    private Adapter adapter;
    /**
     * Created in onCreate; onDestroy drops its pending callbacks and sets it to null.
     */
    private Handler mainHandler;
    /**
     * Drives the once-a-second tick events; it is null while no timer is running.
     */
    private Timer timer;

    public static PKSquareFragment create() {
        return new PKSquareFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pk_square;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler();
    }

    /**
     * Stores the list before the view check, so a call made before onActivityCreated is not lost:
     * it returns early, and setData applies the stored list once the views exist.
     */
    public void updateData(List<GameInfo> data) {
        this.data = data;
        if (recyclerView == null || enptyView == null) {
            return;
        }
        if (data == null || data.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            enptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            enptyView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setNewInstance(data);
        }
    }

    /**
     * Same visibility switch as updateData but with no null-view guard, because it is only called
     * from onActivityCreated after initView has found both views.
     */
    private void setData() {
        if (data == null || data.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            enptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            enptyView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setNewInstance(data);
        }
    }

    /**
     * Order matters: initView finds the views that setupList binds the adapter to and setData
     * toggles, and the timer starts only once the list exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setupList();
        setupView();
        setData();
        startTimerTask();
    }

    /**
     * Cancels any earlier timer first so repeated calls never stack two tick streams; the first
     * tick fires at once and then every 1000 ms on the Timer's own thread, not the main thread.
     */
    private void startTimerTask() {
        cancelTimer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                sendMessage(new CountDownTimeView.CountDownTickEvent());
            }
        };

        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 0, 1000);

    }

    /**
     * Does nothing when no timer exists; otherwise it stops future runs, purges the cancelled task
     * and marks the timer as not running.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void setupList() {
        adapter = new Adapter();
        adapter.bindToRecyclerViewWithLinearLayoutManager(recyclerView);
        // Only taps on the waiting_pk_accept child reach handleAccept; other taps in the row are
        // not routed here.
        adapter.addChildClickViewIds(R.id.waiting_pk_accept);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                handleAccept(adapter, position);
            }
        });


    }

    /**
     * pkGameInfo is set only when no game is held yet, while newPkGameInfo is always overwritten.
     * campCode comes from bravoCamp or falls back to 0. seat becomes the first empty slot among
     * bravoCamp seats 0 to 3 and stays 0 if none of the four is empty; for example, seats [A,
     * null, B, null] give seat 1.
     */
    private void handleAccept(BaseQuickAdapter adapter, int position) {
        GameInfo gameInfo = (GameInfo) adapter.getItem(position);
        if (gameInfo != null) {
            if (PKManager.getInstance().pkGameInfo == null) {
                PKManager.getInstance().pkGameInfo = gameInfo;
            }
            PKManager.getInstance().newPkGameInfo = gameInfo;

            int targetCamp = 0;
            if (gameInfo != null && gameInfo.bravoCamp != null) {
                targetCamp = gameInfo.bravoCamp.campCode;
            }
            PKManager.getInstance().campCode = targetCamp;
            PKManager.getInstance().type = gameInfo.type;
            PKManager.getInstance().seat = 0;

            if (gameInfo.bravoCamp != null && gameInfo.bravoCamp.seats != null) {
                for (int i = 0; i < 4; i++) {
                    PlayerInfo playerInfo = gameInfo.bravoCamp.seats.get(i);
                    if (playerInfo == null) {
                        PKManager.getInstance().seat = i;
                        break;
                    }
                }
            }
        }
        // With currentRoomId at 0 or below, the enter_myroom_accept prompt is shown. If it differs
        // from getUid() and that uid holds no seat, the mic prompt is shown. Otherwise the accept
        // continues.
        if (AppState.currentRoomId <= 0) {
            PkMessageDialog.Companion.show(this, PkMessageDialog.Companion.getEnter_myroom_accept(), null);
        } else if (AppState.currentRoomId != UserSession.getUid() &&
        RoomManagerUtils.getSeatInfoByUid(UserSession.getUid()) == null) {
            PkMessageDialog.Companion.show(this, PkMessageDialog.Companion.getEnter_room_mic_accept(), null);
        } else {
            // In the user's own room, an enter-room event carrying the enter_myroom_accept prompt
            // is posted instead of sending the request; any other room where the user holds a seat
            // goes to PKManager.acceptPk.
            if (AppState.currentRoomId == UserSession.getUid()) {
                EventBusHelper.postMessage(new PkEnterRoomEvent(UserSession.getUid(), PkMessageDialog.Companion.getEnter_myroom_accept()));
            } else {
                PKManager.getInstance().acceptPk((BaseActivity) getActivity(), getDisposeComposite(), new Callback<Integer, Object>() {
                    @Override
                    public void onCallback(Integer integer, Object o) {
                        // Code 12007 drops the tapped game from the list. Code 12008 treats the
                        // returned GameInfo as a broadcast. Code 200 posts a PlayerEvent for the
                        // accepter only when accepter.roomId equals currentRoomId.
                        if (integer == 12007) {
                            // Removes the game captured when the row was tapped, found by equals,
                            // then redraws the whole list.
                            adapter.getData().remove(gameInfo);
                            adapter.notifyDataSetChanged();
                        } else if (integer == 12008) {
                            handleNotify((GameInfo) o);
                        } else if (integer == 200) {
                            if (AppState.currentRoomId == ((GameInfo) o).accepter.roomId) {
                                sendMessage(new PlayerEvent(((GameInfo) o).accepter, true));
                            }
                        }
                    }
                });
            }
        }

    }

    private void setupView() {

    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.square_list);
        enptyView = findViewById(R.id.no_data);
    }

    /**
     * Runs on the main thread. It removes the finished game by equals, and an event without a game
     * changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkFinish(CountDownTimeView.CountDownFinishedEvent event) {
        if (event.gameInfo != null) {
            adapter.getData().remove(event.gameInfo);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * GameInfoNotify is passed where a GameInfo is expected, so it is a GameInfo and goes through
     * the same handling as accept code 12008.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastNotify(GameInfoNotify broadcastNotify) {
        Logger.debug("==PKSquareFragment.onBroadcastNotify==, broadcastNotify=%s", broadcastNotify);
        handleNotify(broadcastNotify);
    }

    /**
     * Does nothing once the fragment is detached or its view is gone. Games are matched with
     * contains, indexOf and remove, so matching follows GameInfo.equals. An abandoned game is
     * removed. A started game replaces any older copy unless that copy is already started, pking
     * or abandoned. A launched game is added only when it is absent, and a pking notice leaves the
     * list as it is.
     */
    private void handleNotify(GameInfo broadcastNotify) {
        if (getActivity() == null || getView() == null || recyclerView == null ||
                broadcastNotify.starter == null) {
            return;
        }
        List<GameInfo> items = adapter.getData();
        if (broadcastNotify == null || items == null) return;
        if (broadcastNotify.isAbandon()) {
            if (items.contains(broadcastNotify)) {
                items.remove(broadcastNotify);
                adapter.notifyDataSetChanged();
            }
        } else if (broadcastNotify.isStart()) {
            if (items.contains(broadcastNotify)) {
                GameInfo gameInfo = items.get(items.indexOf(broadcastNotify));
                if (gameInfo.isStart() || gameInfo.isPking() || gameInfo.isAbandon()) {
                    return;
                }
            }
            // Drops the old copy, if any, before regrouping so the started game is not listed
            // twice.
            items.remove(broadcastNotify);
            // launched games stay on top, the newly started game goes first among the rest
            List<GameInfo> launchedGames = new ArrayList<>();
            List<GameInfo> otherGames = new ArrayList<>();
            for (GameInfo gameInfo : items) {
                if (gameInfo.isLaunchPk()) {
                    launchedGames.add(gameInfo);
                } else {
                    otherGames.add(gameInfo);
                }
            }

            // Example: with items [L1, X, L2, Y], where the L games are launched, the result is
            // [L1, L2, started, X, Y].
            otherGames.add(0, broadcastNotify);
            launchedGames.addAll(otherGames);
            // Refills the same list object the adapter returned, so notifyDataSetChanged shows the
            // new order.
            items.clear();
            items.addAll(launchedGames);
            adapter.notifyDataSetChanged();

        } else if (broadcastNotify.isLaunchPk()) {
            if (!items.contains(broadcastNotify)) {
                // A new launch offer goes to index 0, ahead of every other game.
                adapter.getData().add(0, broadcastNotify);
                adapter.notifyDataSetChanged();
            }
        } else if (broadcastNotify.isPking()) {
        }
        // Every branch ends here except the early return for an already-started game, so the empty
        // view always matches the list.
        if (items.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            enptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            enptyView.setVisibility(View.GONE);
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks with the view, then subscribes to the square-leave request without any
        // result or error handler.
        cancelTimer();
        MaiMaiAgent.pkSquareLeave().subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
    }

    /**
     * Each row layout holds both a waiting card and a pking card, and convert shows at most one of
     * them according to the game's state.
     */
    class Adapter extends PTBaseAdapter<GameInfo, BaseViewHolder> {
        public Adapter() {
            super(R.layout.pk_square_item);
        }


        @Override
        protected void convert(BaseViewHolder helper, final GameInfo item) {
            if (item == null) return;
            GameInfo lastItem = null;
            // Position 1 is treated as the first row for the header checks below; lastItem is the
            // item of the row above and is read only when the position is above 1.
            final int position = helper.getAdapterPosition();
            if (position > 1) {
                lastItem = getItem(position - 1);
            }

            View waitingPkView = helper.getView(R.id.waiting_pk);
            View pkingView = helper.getView(R.id.pking);
            View topView1 = helper.getView(R.id.header1);
            View topView2 = helper.getView(R.id.header2);
            View roomIv1 = helper.getView(R.id.tag_room);
            View roomIv2 = helper.getView(R.id.tag_room1);
            CountDownTimeView countDownTimeView = helper.getView(R.id.count_time);
            // Binds the row's countdown view to this game so the per-second ticks can update it.
            countDownTimeView.setGameInfo(item);
            // Types 3 and 4 show both room tags; every other type hides both.
            if (item.type == 3 || item.type == 4) {
                roomIv1.setVisibility(View.VISIBLE);
                roomIv2.setVisibility(View.VISIBLE);
            } else {
                roomIv1.setVisibility(View.GONE);
                roomIv2.setVisibility(View.GONE);
            }


            //发起PKing用户
            if (item.isLaunchPk()) {
                waitingPkView.setVisibility(View.VISIBLE);
                pkingView.setVisibility(View.GONE);
                // Launched games are sorted to the top by handleNotify, so header1 appears only on
                // the first row.
                if (position == 1) {
                    topView1.setVisibility(View.VISIBLE);
                } else {
                    topView1.setVisibility(View.GONE);
                }
            } else if (item.isStart() || item.isPking()) {
                waitingPkView.setVisibility(View.GONE);
                pkingView.setVisibility(View.VISIBLE);
                // header2 marks where the launched games end. Example: rows [L, L, S, S] at
                // positions 1 to 4 show header1 at 1 and header2 at 3, where the row above is
                // launched.
                if (position == 1) {
                    topView2.setVisibility(View.VISIBLE);
                } else if (lastItem != null && lastItem.isLaunchPk() && (item.isStart() || item.isPking())) {
                    topView2.setVisibility(View.VISIBLE);
                } else {
                    topView2.setVisibility(View.GONE);
                }
            } else {
                // Any other state hides both cards, leaving the row without content.
                waitingPkView.setVisibility(View.GONE);
                pkingView.setVisibility(View.GONE);
            }


            if (item.isLaunchPk() && item.starter != null) {
                ImageView avatarIv = helper.getView(R.id.waiting_pk_avatar);
                ImageView giftIv = helper.getView(R.id.waiting_pk_gift);
                GlideUtils.loadCenterCropImage(getActivity(), avatarIv, item.starter.avatar, R.drawable.ic_mine_avatar);
                // An unlimited-gift game uses PKManager.giftUrl and the plain launched text.
                // Otherwise the gift is looked up by giftId cast to int, and if GiftManager has no
                // such gift, neither the gift image nor the message is set here.
                if (item.isUnlimitGift()) {
                    GlideUtils.loadImage(getActivity(), giftIv, PKManager.getInstance().giftUrl);
                    helper.setText(R.id.waiting_pk_message, ResourceUtils.getString(R.string.pk_launched));
                } else {
                    if (GiftManager.getGiftById((int) item.giftId) != null) {
                        String url = GiftManager.getGiftById((int) item.giftId).getGUrl();
                        GlideUtils.loadImage(getActivity(), giftIv,
                                url, R.drawable.ic_gift_default);
                        helper.setText(R.id.waiting_pk_message, ResourceUtils.getString(R.string.pk_launched) + " " + GiftManager.getGiftById((int) item.giftId).getGiftName());
                    }
                }
                helper.setText(R.id.left_launch_name, item.starter.nickname);

                // Tapping the starter's avatar posts a PlayerEvent for the starter.
                avatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(new PlayerEvent(item.starter, true));
                    }
                });


            } else if ((item.isStart() || item.isPking()) && item.starter != null) {
                ImageView leftAvatarIv = helper.getView(R.id.pking_left_avatar);
                ImageView rightAvatarIv = helper.getView(R.id.pking_right_avatar);
                GlideUtils.loadCenterCropImage(getActivity(), leftAvatarIv, item.starter.avatar, R.drawable.ic_mine_avatar);
                GlideUtils.loadCenterCropImage(getActivity(), rightAvatarIv, item.accepter.avatar, R.drawable.ic_mine_avatar);
                helper.setText(R.id.pking_left_name, item.starter.nickname);
                helper.setText(R.id.pking_right_name, item.accepter.nickname);
                helper.setText(R.id.pking_left_id, "ID: " + item.starter.kitoId);
                helper.setText(R.id.pking_right_id, "ID: " + item.accepter.kitoId);


                leftAvatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(new PlayerEvent(item.starter, true));
                    }
                });
                rightAvatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(new PlayerEvent(item.accepter, true));
                    }
                });
            }
        }
    }
}
