/*
 * Shows a vertically snapping list of user voice clips, plays the clip under the snap position,
 * and reacts to taps on each item's chat, follow, like, avatar, report and record controls. Pages
 * come from MaiMaiAgent.getVoices. The first page may be drawn from a disk cache before the
 * network answer replaces it. Playback goes through an AudioPlayer whose messages reach the static
 * PlaybackHandler, which redraws the progress, wave and rotation views of the playing row. Scroll,
 * snap and lifecycle callbacks all meet in playVoice and resetPlayback, while playingPosition and
 * the adapter's selected position tie them together.
 */
package com.melnotia.maimai.module.main.home2.voice.list;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.utils.ClickUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.db.AppDatabase;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.floatwindow.FloatMessages;
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.main.home2.voice.record.TabVoiceRecordActivity;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.jce.ERelaType;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.ui.widget.BGAProgressBar;
import com.melnotia.maimai.ui.widget.MultiStateView;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.CacheUtil;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.RtlUtil;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for both the adapter's load-more module and the SmartRefreshLayout
 * pull-to-refresh, so each new page and each full reload goes through loadVoices.
 */
public class TabVoiceFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabvoice;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    private static final String TAG = "TabVoiceFragment";

    /**
     * Key for CacheUtil.saveList and loadList, which holds a copy of the last non-empty first page
     * returned by the network.
     */
    public static final String KEY_VOICE_LIST = "Key_Voice_List";

    /**
     * Views are looked up and wired here rather than in onCreateView, so every view field stays
     * null until this runs; the null checks elsewhere rely on that.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
        setupViews();
    }

    private MultiStateView multiStateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private void findViews() {
        multiStateView = (MultiStateView) findViewById(R.id.msv_tabvoice);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_tabvoice);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_tabvoice);
        guideView = findViewById(R.id.iv_voice_guide);
        roomGuideView = findViewById(R.id.layout_voice_guide_room);
    }

    /**
     * Created in setupViews and shared with the player's handler, the snap helper and the scroll
     * listener, which all address rows by adapter position.
     */
    private TabVoiceAdapter adapter;
    private TabVoiceSnapHelper snapHelper;

    /**
     * Holds the last dialog shown so a new chat tap can dismiss it before another request starts.
     */
    private TabVoiceChatDialog chatDialog;

    private void setupViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The list scrolls by itself inside the refresh layout, so nested scrolling is turned off.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TabVoiceAdapter(mContext);
        adapter.setSexFilter(sexFilter);
        // Load-more fires once ten or fewer items remain below the visible ones, so the next page
        // is requested before the user reaches the end.
        adapter.getLoadMoreModule().setPreLoadNumber(10);
        adapter.bindToRecyclerView(recyclerView);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        // Only the views listed here report taps to the listener below; a new clickable view in
        // the item layout must also be added to this list.
        adapter.addChildClickViewIds(R.id.voice_chat, R.id.voice_follow, R.id.voice_sex, R.id.voice_avatar, R.id.voice_like_img, R.id.voice_play_shadow_view, R.id.voice_pause_shadow_view, R.id.iv_voice_report, R.id.btn_voice_record);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer adapter field is used because the callback parameter of the same name
                // is the raw BaseQuickAdapter type. A null item means the position no longer
                // matches the data, so the tap is dropped.
                final UserVoice userVoice = TabVoiceFragment.this.adapter.getItemOrNull(position);
                if (userVoice == null) {
                    return;
                }
                // Any tap on the same view within 1000 ms of the previous one is ignored, which
                // stops double requests for chat, like and follow.
                if (ClickUtils.isFastClick(view, 1000L)) return;

                // The BaseActivity check is needed because the chat branch casts getActivity() to
                // BaseActivity when it opens an existing chat.
                if (view.getId() == R.id.voice_chat && getActivity() instanceof BaseActivity) {
                    if (chatDialog != null) {
                        chatDialog.dismissAllowingStateLoss();
                    }

                    AppState.chatLocation = "voice";
                    // Creates the chat session first, then looks up the local conversation list on
                    // an IO thread. If a stored conversation has the returned gid, the chat screen
                    // opens directly; on a failed request, an empty match or a database error, the
                    // quick chat dialog is shown instead.
                    addObserver(MaiMaiAgent.createChatSession(UserSession.getUid(), userVoice.uid)
                            .subscribeWith(new HttpResponseObserver<HttpResponse<Conversation>>() {
                                @Override
                                public void onSuccess(HttpResponse<Conversation> response) {
                                    Observable.create(new ObservableOnSubscribe<List<Conversation>>() {
                                        @Override
                                        public void subscribe(ObservableEmitter<List<Conversation>> emitter) throws Exception {
                                            List<Conversation> listAll = AppDatabase
                                                    .getInstance(AppContext.get()).conversationDao()
                                                    .loadAll(UserSession.getUid());
                                            emitter.onNext(listAll);
                                            emitter.onComplete();
                                        }
                                    }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<List<Conversation>>() {
                                                @Override
                                                public void accept(List<Conversation> conversations) throws Exception {
                                                    boolean handle = false;
                                                    // Linear scan for a conversation whose gid equals
                                                    // the gid in the server response; a null gid on a
                                                    // stored conversation never matches.
                                                    if (!conversations.isEmpty()) {
                                                        for (Conversation conv : conversations) {
                                                            if (conv.gid != null && conv.gid.equals(response.data.gid)) {
                                                                handle = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (handle) {
                                                        UserZoneActivity.startChat((BaseActivity) getActivity(),
                                                                userVoice.uid, "",
                                                                new Callback<Integer, Object>() {
                                                                    @Override
                                                                    public void onCallback(Integer integer, Object o) {
                                                                        // Result code 1000 from the chat launcher produces a
                                                                        // "please try again" toast; other codes are ignored
                                                                        // here.
                                                                        if (integer == 1000) {
                                                                            com.blankj.utilcode.util.ToastUtils.showShort(R.string.please_try_again);
                                                                        }
                                                                    }
                                                                });
                                                    } else {
                                                        showChatDialog(userVoice);
                                                    }
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    // A failed database read falls back to the dialog,
                                                    // so the user still gets a way to chat.
                                                    showChatDialog(userVoice);
                                                }
                                            });
                                }

                                @Override
                                public void onFailure(BaseException be) {
                                    showChatDialog(userVoice);
                                }
                            })
                    );
                } else if (view.getId() == R.id.voice_follow) {
                    // Marks the cached list as stale so the next first-page load passes
                    // forceRefresh to the server.
                    forceRefresh = true;
                    followUser(userVoice, position);
                } else if (view.getId() == R.id.voice_sex) {
                    // Each tap moves the filter one step through 0, 1, 2 and back: 0 becomes 1, 1
                    // becomes 2, 2 becomes 0. Any other value is left as it is.
                    switch (sexFilter) {
                        case 0:
                            sexFilter = 1;
                            break;
                        case 1:
                            sexFilter = 2;
                            break;
                        case 2:
                            sexFilter = 0;
                            break;
                        default:
                            break;
                    }
                    // autoRefresh triggers onRefresh, which resets paging to the first page and
                    // reloads with the new filter.
                    refreshLayout.autoRefresh();
                } else if (view.getId() == R.id.voice_avatar) {
                    // An avatar whose owner is in a room enters that room; any other avatar opens
                    // the user's profile. Each path records "voice" as its entry source in
                    // AppState.
                    if (userVoice.inRoom) {
                        AppState.roomEntryLocation = "voice";
                        ChatRoomLauncher.enterRoom((FragmentActivity) mContext, userVoice.roomId);
                    } else {
                        Navigator.openUserZone(mContext, userVoice.uid);
                        AppState.profileLocation = "voice";
                    }
                } else if (view.getId() == R.id.voice_like_img) {
                    forceRefresh = true;
                    // Without a network the tap shows the -1 error toast and leaves the like state
                    // and count untouched.
                    if (!NetUtils.isNetworkAvailable()) {
                        ToastUtils.showToast(ResourceUtils.getString(R.string.comm_error_code, new Object[]{"-1"}));
                        return;
                    }
                    // The frame animation plays only when going from unliked to liked. The heart
                    // is hidden during it and shown again 1200 ms later, when the animation view
                    // is removed.
                    if (!userVoice.like) {
                        final ImageView likeAnim = (ImageView) TabVoiceFragment.this.adapter.getViewByPosition(position, R.id.voice_like_anim);
                        final Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.anim_voice_like);
                        if (likeAnim != null && drawable instanceof AnimationDrawable) {
                            likeAnim.setVisibility(View.VISIBLE);
                            AnimationDrawable ad = (AnimationDrawable) drawable;
                            likeAnim.setImageDrawable(ad);
                            ad.start();

                            view.setVisibility(View.INVISIBLE);

                            ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        view.setVisibility(View.VISIBLE);
                                    }
                                    if (likeAnim != null) {
                                        likeAnim.setVisibility(View.GONE);
                                    }
                                }
                            }, 1200);
                        }
                    }
                    // Sends the new state, which is the opposite of the current like flag, before
                    // the local fields are flipped below. The reply is not used to correct the
                    // count.
                    addObserver(MaiMaiAgent.likeVoice(userVoice.uid, !userVoice.like)
                            .subscribeWith(new HttpResponseObserver<HttpResponse<String>>() {
                                @Override
                                public void onSuccess(HttpResponse<String> response) {
                                }

                                @Override
                                public void onFailure(BaseException be) {
                                    be.printStackTrace();
                                }
                            })
                    );
                    // The count changes before the flag flips, so the current flag gives the
                    // direction: like false with likes 9 becomes 10; like true with likes 10
                    // becomes 9.
                    userVoice.likes = userVoice.like ? userVoice.likes - 1 : userVoice.likes + 1;
                    TextView voiceLikeNum = (TextView) TabVoiceFragment.this.adapter.getViewByPosition(position, R.id.voice_like_num);
                    if (voiceLikeNum != null) {
                        // A count that goes below zero is still stored but shown as 0.
                        if (userVoice.likes < 0) {
                            voiceLikeNum.setText(TextFormatUtils.formatCompactCount(0));
                        } else {
                            voiceLikeNum.setText(TextFormatUtils.formatCompactCount(userVoice.likes));
                        }
                    }
                    // The flag is flipped only after the request and count update above have read
                    // the old value.
                    userVoice.like = !userVoice.like;

                    ImageView voiceLikeImg = (ImageView) TabVoiceFragment.this.adapter.getViewByPosition(position, R.id.voice_like_img);
                    if (voiceLikeImg != null) {
                        if (userVoice.like) {
                            voiceLikeImg.setImageResource(R.drawable.ic_voice_item_like);
                        } else {
                            voiceLikeImg.setImageResource(R.drawable.ic_voice_item_unlike);
                        }
                    }

                    // The same uid can appear in several rows, so the new count and flag are
                    // copied to every matching item, not just the tapped one.
                    List<UserVoice> items = TabVoiceFragment.this.adapter.getData();
                    for (UserVoice voice : items) {
                        if (voice.uid == userVoice.uid) {
                            voice.likes = userVoice.likes;
                            voice.like = userVoice.like;
                        }
                    }
                } else if (view.getId() == R.id.voice_play_shadow_view) {
                    // Playback starts only when no room or single chat is active; otherwise the
                    // exit dialog takes over and the clip is not played here.
                    boolean needExit = showExitRoomDialog();
                    if (!needExit) {
                        playVoice(position);
                    }
                } else if (view.getId() == R.id.voice_pause_shadow_view) {
                    // The pause view stops and resets the tapped row rather than pausing in place;
                    // the progress bar goes back to zero.
                    resetPlayback(position);
                } else if (view.getId() == R.id.iv_voice_report) {
                    ReportActivity.Companion.navToReport(mContext, 5, userVoice.uid);
                } else if (view.getId() == R.id.btn_voice_record) {
                    TabVoiceRecordActivity.Companion.start(AppContext.findActivity(mContext));
                }
            }
        });

        // Fires when a fling or drag settles on a row. That row becomes the selected position, and
        // the row that was playing is reset, so at most one row shows playback state.
        snapHelper = new TabVoiceSnapHelper();
        snapHelper.setOnSnapPositionListener(new TabVoiceSnapHelper.OnSnapPositionListener() {
            @Override
            public void onSnapPosition(int position) {
                // The first snap forward while the swipe guide is visible turns the guide off for
                // good by clearing the ShowVoiceListGuide preference.
                if (position > adapter.getSelectedPosition() && isGuideShowing()) {
                    PreferenceUtils.putBoolean(mContext, "ShowVoiceListGuide", false);
                    hideGuide();
                }
                TabVoiceFragment.this.adapter.setSelectedPosition(position);
                // Resets by playingPosition, not by the new position, because the old row is the
                // one still showing progress and wave.
                resetPlayback(playingPosition);
            }
        });
        snapHelper.attachToRecyclerView(recyclerView);

        // Debounces autoplay. Each time scrolling goes idle, the selected row is played 500 ms
        // later, and any new scroll movement before then cancels the pending run. Dragging also
        // hides the room guide until the next idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private Runnable pendingRunnable;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any runnable still pending is removed before a new one is posted, so two idle
                // events never queue two plays.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (pendingRunnable != null) {
                        ThreadUtils2.removeFromMainThread(pendingRunnable);
                        pendingRunnable = null;
                    }
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                // Autoplay is skipped while in a room or a single chat; the room
                                // guide is still updated.
                                if (!QuitRoomFloatWindow.isInRoom() && !ComponentLauncher.isChatting()) {
                                    Logger.tag(TAG).info("自动播放:" + adapter.getSelectedPosition());
                                    playVoice(adapter.getSelectedPosition());
                                }
                            }
                            updateRoomGuide();
                        }
                    };
                    ThreadUtils2.runOnUiThreadDelayed(pendingRunnable, 500);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The room guide points at the selected row, so it is hidden while the user
                    // drags to another one.
                    hideRoomGuide();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any movement after idle cancels the pending autoplay; the next SCROLL_STATE_IDLE
                // posts a fresh one.
                if (pendingRunnable != null) {
                    ThreadUtils2.removeFromMainThread(pendingRunnable);
                    pendingRunnable = null;
                }
            }
        });

        // Only the layout's pull-to-refresh is used; paging at the bottom is handled by the
        // adapter's load-more module instead.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this);

        // The very first load also reads the cached list, so rows can appear before the network
        // replies.
        loadVoices(true);
    }

    /**
     * A new dialog instance is created for each call and replaces the reference kept in
     * chatDialog. showAllowingStateLoss lets it appear after the fragment's state has been saved.
     */
    private void showChatDialog(UserVoice userVoice) {
        chatDialog = TabVoiceChatDialog.newInstance(userVoice);
        chatDialog.showAllowingStateLoss(getChildFragmentManager(), "TabVoiceChatDialog");
    }

    /**
     * Created together with waveView and handed to the player, which posts its playback messages
     * here.
     */
    private PlaybackHandler playbackHandler;

    // Message codes from the player: 4 start, 2 prepared, 1 progress, 3 pause, 0 complete, -28 error
    private static class PlaybackHandler extends Handler {

        /**
         * Held so the handler can look up row views by position; the handler never changes the
         * list data itself.
         */
        private TabVoiceAdapter adapter;

        public PlaybackHandler(TabVoiceAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * progress and duration come from the message obj field for codes 1 and 2. position is
         * taken only from code 4, so every later message for a clip applies to the row whose start
         * was last announced.
         */
        private int progress;
        private int duration;
        private int position;

        /**
         * A row that has scrolled out of layout has no views, so a message for it is dropped
         * without touching any state except position.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapter == null) {
                return;
            }

            // Position is read before the view lookup so that a start message updates it even if
            // that row's views are missing.
            if (msg.what == 4) {
                position = msg.arg1;
            }

            final BGAProgressBar progressBar = (BGAProgressBar) adapter.getViewByPosition(position, R.id.voice_progressbar);
            final View playView = adapter.getViewByPosition(position, R.id.voice_play_shadow_view);
            final View pauseView = adapter.getViewByPosition(position, R.id.voice_pause_shadow_view);
            final View voiceView = adapter.getViewByPosition(position, R.id.voice_voice);
            final View loadingView = adapter.getViewByPosition(position, R.id.voice_loading_shadow_view);

            // All five views must exist; if any is missing the message is dropped and the row
            // keeps its previous look.
            if (progressBar == null || playView == null || pauseView == null || voiceView == null || loadingView == null) {
                return;
            }

            // Complete, error and pause all return the row to its idle look: wave cleared,
            // progress 0, play view shown, loading hidden and the voice icon rotation cancelled
            // and set back to 0.
            if (msg.what == -28 || msg.what == 0 || msg.what == 3) {

                if (msg.what == 0) {
                    Logger.tag(TAG).info("播放结束：" + position);
                } else if (msg.what == -28) {
                    Logger.tag(TAG).info("播放错误：" + position);
                } else if (msg.what == 3) {
                    Logger.tag(TAG).info("播放暂停：" + position);
                }

                // An error toast appears only for playback errors while the device is offline;
                // other errors just reset the row.
                if (msg.what == -28 && !NetUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.comm_error_code, new Object[]{"-1"}));
                }

                adapter.clearWave(position);
                progressBar.setProgress(0);
                playView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                voiceView.animate().cancel();
                voiceView.setRotation(0);
            } else if (msg.what == 1) {
                // Percent of the clip played: progress 1500 with duration 6000 gives 1500 / 6000 ×
                // 100 = 25.
                progress = (int) msg.obj;
                progressBar.setProgress((int) ((progress * 1f / duration) * 100));
            } else if (msg.what == 2) {
                Logger.tag(TAG).info("播放准备好了：" + position);
                // The duration stored here is the divisor for every later progress message of the
                // same clip.
                duration = (int) msg.obj;
                adapter.loadWave(position);
                playView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                // Spins the voice icon one turn per 5000 ms of audio over the clip's length:
                // duration 7500 gives 7500 / 5000 × 360 = 540 degrees over 7.5 s.
                if (duration > 0) {
                    voiceView.animate().rotation(((float) duration / 5000)*360).setDuration(duration).start();
                }
            } else if (msg.what == 4) {
                Logger.tag(TAG).info("播放开始：" + position);
                UserVoice userVoice = adapter.getItemOrNull(position);
                // The loading view is shown only when this check through u2bd on the voice value
                // returns false, or when the row has no item.
                boolean inCache = userVoice != null && com.shuyu.waveview.u2bd.ʻ().ʻ(AppContext.get()).ʼ(userVoice.voice);
                if (inCache) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    playView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Created lazily by playVoice, set to null in onDestroyView, and reused for every row in
     * between.
     */
    private com.shuyu.waveview.AudioPlayer waveView;
    /**
     * Last row passed to playVoice. resetPlayback uses it when a snap, pause or hide needs to
     * clear the row that was playing.
     */
    private int playingPosition;

    /**
     * Rows with no item or an empty voice value are skipped. Otherwise ʻ is called on any existing
     * player, a player and handler are created if none exist, the URL derived through u2bd from
     * the voice value is handed to the player, and a code 4 message tells the handler which row
     * started.
     */
    private void playVoice(int position) {
        UserVoice userVoice = adapter.getItemOrNull(position);
        if (userVoice == null || TextUtils.isEmpty(userVoice.voice)) {
            return;
        }

        if (waveView != null) {
            waveView.ʻ();
        }

        // The handler and player are built as a pair. Queued messages of an old handler are
        // cleared first so they cannot draw on rows of the new one.
        if (waveView == null) {
            if (playbackHandler != null) {
                playbackHandler.removeCallbacksAndMessages(null);
            }
            playbackHandler = new PlaybackHandler(adapter);
            waveView = new com.shuyu.waveview.AudioPlayer(mContext, playbackHandler);
        }

        // Set before the player call so resetPlayback addresses this row even if playback never
        // gets going.
        playingPosition = position;
        // Neighbouring rows are passed on with all false, so the row being played is left to the
        // call below.
        preloadVoices(position, false);
        String url = com.shuyu.waveview.u2bd.ʻ()
                .ʻ(mContext)
                .ʻ(userVoice.voice);
        waveView.ʻ(url);

        // The start message is posted here, not by the player, so the handler learns the row
        // position before any player message arrives.
        if (playbackHandler != null) {
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = playingPosition;
            playbackHandler.sendMessage(message);
        }
    }

    /**
     * For position 5 this walks 3, 4, 5, 6 and 7, skips 5 unless all is true, and hands each
     * remaining row's voice value to ʽ through u2bd. Positions before 0 or past the end give a
     * null item and are skipped.
     */
    private void preloadVoices(int position, boolean all) {
        if (adapter == null) {
            return;
        }
        int range = 2;
        int begin = position - range;
        int end = position + range;
        for (int i = begin; i <= end; i++) {
            // With all false the centre row is left out; every call in this class passes false.
            if (!all && position == i) continue;

            UserVoice userVoice = adapter.getItemOrNull(i);
            if (userVoice == null || TextUtils.isEmpty(userVoice.voice)) continue;

            com.shuyu.waveview.u2bd.ʻ()
                    .ʻ(mContext).ʽ(userVoice.voice);
        }
    }

    /**
     * Calls ʻ on the player even when the adapter is gone, then puts the given row back to its
     * idle look if its views exist.
     */
    private void resetPlayback(int position) {
        if (waveView != null) {
            waveView.ʻ();
        }
        // The wave is cleared even if the row's views are off screen; only the view changes below
        // depend on them being present.
        if (adapter == null) {
            return;
        }
        adapter.clearWave(position);
        BGAProgressBar progressBar = (BGAProgressBar) adapter.getViewByPosition(position, R.id.voice_progressbar);
        View playView = adapter.getViewByPosition(position, R.id.voice_play_shadow_view);
        View pauseView = adapter.getViewByPosition(position, R.id.voice_pause_shadow_view);
        if (progressBar != null && playView != null && pauseView != null) {
            progressBar.setProgress(0);
            playView.setVisibility(View.VISIBLE);
            pauseView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts at 1 and goes up once for each successful network page. While it is 1, a response is
     * treated as the first page and replaces the list.
     */
    private int loadedPages = 1;
    /**
     * Next page number to ask for. A full page of 20 moves it forward; a short or empty page sends
     * it back to 1.
     */
    private int requestPage = 1;
    private final int pageSize = 20;
    /**
     * True asks the server to skip any cached copy on the next first-page load. It is set after
     * likes and follows and cleared once a non-empty first page is shown.
     */
    private boolean forceRefresh = true;
    /**
     * 0, 1 or 2, cycled by the sex filter tap and sent with every page request.
     */
    private int sexFilter = 0;

    /**
     * Setting loadedPages back to 1 makes the next response replace the whole list and restarts
     * paging from page 1.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadedPages = 1;
        loadVoices(false);
    }

    /**
     * Uses the current page counters, so it appends unless the list was refreshed in between.
     */
    @Override
    public void onLoadMore() {
        loadVoices(false);
    }

    /**
     * On the first page the forceRefresh field is read into a local of the same name and
     * requestPage is forced to 1; later pages always send false. loadCache is honoured only for
     * the first page.
     */
    private void loadVoices(boolean loadCache) {
        boolean forceRefresh = false;
        if (loadedPages == 1) {
            forceRefresh = this.forceRefresh;
            requestPage = 1;

            // The cache read runs on its own thread alongside the network call;
            // handleVoiceResponse keeps the cached rows from counting as a loaded page.
            if (loadCache) {
                loadCachedVoices();
            }
        }

        // The room guide is hidden while loading and shown again, if the selected row is in a
        // room, from onFinish.
        hideRoomGuide();
        addObserver(MaiMaiAgent.getVoices(requestPage, pageSize, sexFilter, forceRefresh, 0, 0)
                .subscribeWith(new HttpResponseObserver<HttpResponse<List<UserVoice>>>() {
                    @Override
                    public void onSuccess(HttpResponse<List<UserVoice>> response) {
                        // The response may arrive after the views are gone, in which case it is
                        // dropped.
                        if (adapter == null || multiStateView == null) return;
                        handleVoiceResponse(response, false);
                    }

                    @Override
                    public void onFailure(BaseException be) {
                        // The error state appears only when a first-page load fails and the list
                        // is still empty, so cached rows stay visible after a failed refresh.
                        if (loadedPages == 1 && adapter != null && adapter.getData().size() <= 0 && multiStateView != null) {
                            multiStateView.setViewState(2);
                        }
                        // A failed later page marks load-more as failed, so the adapter can offer
                        // to retry.
                        if (loadedPages > 1 && adapter != null) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                        if (!NetUtils.isNetworkAvailable()) {
                            ToastUtils.showToast(ResourceUtils.getString(R.string.comm_error_code, new Object[]{"-1"}));
                        }
                    }

                    // Runs after both success and failure, so the refresh spinner always stops and
                    // the room guide matches the selected row.
                    @Override
                    public void onFinish() {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }

                        updateRoomGuide();
                    }
                })
        );
    }

    /**
     * Reads the stored list on a new thread and hands it to handleVoiceResponse on the main thread
     * marked as from cache. If nothing is stored the stream just completes and the list is
     * untouched.
     */
    private void loadCachedVoices() {
        Observable.create(new ObservableOnSubscribe<HttpResponse<List<UserVoice>>>() {
            @Override
            public void subscribe(ObservableEmitter<HttpResponse<List<UserVoice>>> emitter) throws Exception {
                List<UserVoice> userVoices = CacheUtil.loadList(UserVoice.class, KEY_VOICE_LIST);
                // The cached list is wrapped in a fresh HttpResponse so the same handler can
                // process cached and network data.
                if (userVoices != null) {
                    HttpResponse<List<UserVoice>> httpResponse = new HttpResponse<>();
                    httpResponse.data = userVoices;
                    emitter.onNext(httpResponse);
                } else {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResponse<List<UserVoice>>>() {
                    @Override
                    public void accept(HttpResponse<List<UserVoice>> listHttpResponse) throws Exception {
                        handleVoiceResponse(listHttpResponse, true);
                    }
                });
    }

    /**
     * Pages are sorted by loadedPages. While it is 1, a non-empty response replaces the list,
     * selects row 0 and may start playback; an empty one shows the error state and clears the
     * list. Later network pages are appended, and cached data for a later page is ignored.
     */
    private void handleVoiceResponse(HttpResponse<List<UserVoice>> response, boolean fromCache) {
        // A cached response never increments loadedPages, so the network reply that follows it is
        // still handled as page one and replaces the cached rows.
        if (loadedPages == 1) {
            adapter.setSexFilter(sexFilter);

            if (response != null && response.data != null && response.data.size() > 0) {
                multiStateView.setViewState(0);
                // Only network data moves the page counters; cached rows are only shown.
                if (!fromCache) {
                    loadedPages++;
                }
                // Cleared for cached data too, so if the cache answers before the network the
                // server request has already been sent with the old value.
                forceRefresh = false;
                // Scrolling to the top before swapping the data keeps the snap position and the
                // selected row 0 in step.
                recyclerView.scrollToPosition(0);
                adapter.setNewInstance(response.data);
                adapter.getLoadMoreModule().loadMoreComplete();
                // A full page of 20 means more may follow, so requestPage goes to 2; 7 items means
                // the end was reached and the next load starts at page 1 again.
                if (response.data.size() >= pageSize) {
                    if (!fromCache) {
                        requestPage++;
                    }
                } else {
                    if (!fromCache) {
                        requestPage = 1;
                    }
                }

                adapter.setSelectedPosition(0);
                // Row 0 plays only when the fragment is visible and no room or single chat is
                // active.
                if (isFragmentVisible() && !QuitRoomFloatWindow.isInRoom() && !ComponentLauncher.isChatting()) {
                    playVoice(0);
                }
                // A copy of the list is saved in the background so later appends to the adapter's
                // list do not change what is written.
                if (!fromCache) {
                    final List<UserVoice> cachedList = new ArrayList<>(response.data);
                    ThreadUtils2.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            CacheUtil.saveList(cachedList, KEY_VOICE_LIST);
                        }
                    });
                }
            } else {
                // Clearing the current list before setting null empties the adapter even if it
                // keeps the same list object.
                multiStateView.setViewState(2);
                adapter.getData().clear();
                adapter.setNewInstance(null);
            }
        } else {
            // Cached data must not be appended to a list that already holds network pages.
            if (fromCache) {
                return;
            }
            adapter.getLoadMoreModule().loadMoreComplete();
            if (response != null && response.data != null && response.data.size() > 0) {
                loadedPages++;
                if (response.data.size() >= pageSize) {
                    requestPage++;
                } else {
                    requestPage = 1;
                }
                adapter.addData(response.data);
            } else {
                // An empty later page still increments loadedPages, so the next load is not
                // mistaken for a first page, and paging restarts at 1.
                loadedPages++;
                requestPage = 1;
            }
        }
    }

    /**
     * Checks the network, then refuses rela values 5 and 1 with different toasts. Otherwise it
     * sends one attention update for this uid with an empty removal list and, on success, hides
     * the follow button and sets rela to 3 on every row with that uid.
     */
    private void followUser(final UserVoice userVoice, final int listPosition) {
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.comm_error_code, new Object[]{"-1"}));
            return;
        }

        // Values 5 and 1 stop the request before it is sent; each shows its own failure message.
        if (userVoice.rela == 5) {
            ToastUtils.showToast(R.string.zone_follow_fail);
            return;
        }

        if (userVoice.rela == 1) {
            ToastUtils.showToast(R.string.zone_follow_fail_ban);
            return;
        }

        // The update call takes separate add and remove lists; only the add list is filled here.
        final ArrayList<Long> followUids = new ArrayList<>();
        final ArrayList<Long> unfollowUids = new ArrayList<>();

        followUids.add(userVoice.uid);

        addObserver(MaiMaiAgent.userRelationUpdate(WupHelper.getLoginUserId().lUid, ERelaType.ERelaAttention.value(), followUids, unfollowUids)
                .subscribeWith(new HttpResponseObserver<HttpResponse<EditRelaListRsp>>() {
                    @Override
                    public void onSuccess(HttpResponse<EditRelaListRsp> response) {
                        ToastUtils.showToast(R.string.succeed);

                        if (adapter != null) {
                            // 3 is the same value the EventBus handler writes when a relation is
                            // enabled, so both paths leave the rows in the same state.
                            userVoice.rela = 3;
                            View follow = adapter.getViewByPosition(listPosition, R.id.voice_follow);
                            if (follow != null) {
                                follow.setVisibility(View.GONE);
                            }

                            // Other rows with the same uid are updated in data only; their follow
                            // button is redrawn the next time they are bound.
                            List<UserVoice> items = adapter.getData();
                            for (UserVoice voice : items) {
                                if (voice.uid == userVoice.uid) {
                                    voice.rela = userVoice.rela;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(BaseException be) {
                        be.printStackTrace();
                        // The generic failure toast appears only when the exception did not
                        // already show the server's own message.
                        if (!be.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }
                })
        );
    }

    /**
     * Leaving the screen stops the talking animation, resets the playing row and hides the swipe
     * guide, the same steps as becoming invisible in a pager.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTalkingAnimation();
        resetPlayback(playingPosition);
        hideGuide();
    }

    /**
     * Visible again restarts the talking animation, replays the selected row unless a room or chat
     * is active, and shows the guide if still enabled. Unlike onResume this path does not check
     * isFragmentVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            startTalkingAnimation();

            // The adapter is null until onActivityCreated, and this callback can come before it.
            if (adapter != null && !QuitRoomFloatWindow.isInRoom() && !ComponentLauncher.isChatting()) {
                playVoice(adapter.getSelectedPosition());
            }

            showGuideAnimation();
        } else {
            stopTalkingAnimation();
            resetPlayback(playingPosition);
            hideGuide();
        }
    }

    /**
     * Playback restarts only if the fragment is also visible, so a resumed fragment on a hidden
     * page stays silent.
     */
    @Override
    public void onResume() {
        super.onResume();
        startTalkingAnimation();

        if (isFragmentVisible() && adapter != null && !QuitRoomFloatWindow.isInRoom() && !ComponentLauncher.isChatting()) {
            playVoice(adapter.getSelectedPosition());
        }

        showGuideAnimation();
    }

    /**
     * Applies only to the selected row and only when its user is in a room. The talking frame
     * animation is started, reusing the drawable already on the view if it is an
     * AnimationDrawable, and the avatar pulses.
     */
    private void startTalkingAnimation() {
        if (adapter == null) {
            return;
        }
        int position = adapter.getSelectedPosition();
        final UserVoice userVoice = adapter.getItemOrNull(position);
        if (userVoice == null) {
            return;
        }
        final ImageView voiceAvatar = (ImageView) adapter.getViewByPosition(position, R.id.voice_avatar);
        final ImageView voiceTalking = (ImageView) adapter.getViewByPosition(position, R.id.voice_talking);
        if (voiceAvatar == null || voiceTalking == null) {
            return;
        }
        if (userVoice.inRoom) {
            voiceTalking.setVisibility(View.VISIBLE);
            Drawable drawable;
            // Reusing the existing AnimationDrawable avoids loading a new one every time the
            // screen resumes.
            if (voiceTalking.getDrawable() instanceof AnimationDrawable) {
                drawable = voiceTalking.getDrawable();
            } else {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.anim_voice_talking);
                voiceTalking.setImageDrawable(drawable);
            }
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }

            // Shrinks the avatar to 90% around its centre and back, 500 ms each way, until the
            // animation is cleared.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setDuration(500);
            voiceAvatar.startAnimation(scaleAnimation);
        }
    }

    /**
     * Passes the selected row's view holder to the adapter's resetItemAnimation. The holder can be
     * null when the row is not laid out.
     */
    private void stopTalkingAnimation() {
        if (recyclerView == null || adapter == null) {
            return;
        }
        int position = adapter.getSelectedPosition();
        // An out-of-range selected position, such as when the list is empty, skips the lookup.
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        // Looks up by adapter position, so the holder matches the row that startTalkingAnimation
        // animated.
        BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        adapter.resetItemAnimation(holder);
    }

    /**
     * Calls ʼ on the player and drops it, so the next playVoice builds a new player and handler.
     * Pending handler messages are cleared so none arrive for destroyed rows.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (waveView != null) {
            waveView.ʼ();
            waveView = null;
        }
        if (playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns false and does nothing when neither a room nor a single chat is active. Otherwise it
     * shows a confirm dialog and returns true so the caller skips playback; confirming leaves the
     * room or closes the chat, then plays the selected row.
     */
    private boolean showExitRoomDialog() {
        if (!QuitRoomFloatWindow.isInRoom() && !ComponentLauncher.isChatting()) {
            return false;
        }
        PTPowerDialog.Companion.builder(getActivity())
                .content(R.string.exit_room_can_use_function)
                .cancel(R.string.cancel)
                .sure(R.string.exit, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Room state is checked first, so with both active only the room is left.
                        if (QuitRoomFloatWindow.isInRoom()) {
                            RoomInfo currentRoom = RoomManagerUtils.getRoomInfo();
                            // The exit message is sent only when room info exists with a non-zero
                            // lUid; the float window close message is sent in every room case.
                            if (currentRoom != null && currentRoom.lUid != 0) {
                                sendMessage(new FloatMessages.ExitRoomMessage(currentRoom.lUid));
                            }
                            sendMessage(new FloatMessages.FloatCloseMessage());
                        } else if (ComponentLauncher.isChatting()) {
                            ComponentLauncher.closeSingleChat();
                        }

                        // Plays the adapter's selected row, which may differ from the row whose
                        // play view was tapped.
                        if (adapter != null) {
                            playVoice(adapter.getSelectedPosition());
                        }
                    }
                })
                .show();
        return true;
    }

    /**
     * EventBus delivers relation changes made elsewhere on the main thread. Every row with the
     * matching uid gets rela 3 when enabled or 0 otherwise and is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditRelaListResponse(RoomMessageWrappers.IdFlagHolder idFlagHolder) {
        if (idFlagHolder == null || adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            UserVoice item = adapter.getItemOrNull(i);
            if (item == null) continue;
            if (item.uid == idFlagHolder.id) {
                // notifyItemChanged rebinds the row so the follow button reflects the new rela.
                item.rela = idFlagHolder.enabled ? 3 : 0;
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Swipe hint shown until the user first snaps forward; its bounce animator is stored in the
     * view's tag.
     */
    private View guideView;

    private boolean isGuideShowing() {
        return guideView != null && guideView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the hint only when the fragment is visible and the ShowVoiceListGuide preference is
     * still true, which is its default.
     */
    private void showGuideAnimation() {
        if (guideView != null && isFragmentVisible()) {
            if (PreferenceUtils.getBoolean(mContext, "ShowVoiceListGuide", true)) {
                guideView.setVisibility(View.VISIBLE);
                // Moves the hint up 15 dp and back down every 1500 ms, repeating without end until
                // hideGuide cancels it.
                ObjectAnimator animator = ObjectAnimator.ofFloat(guideView, "translationY", 0, -ResourceUtils.dp2px(mContext, 15f), 0);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(1500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
                // The animator is kept on the view so hideGuide can cancel it without another
                // field.
                guideView.setTag(R.id.key_voice_scale_anim, animator);
            }
        }
    }

    /**
     * Hides the hint and cancels the stored animator if there is one; calling it when nothing is
     * showing has no effect.
     */
    private void hideGuide() {
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
            Object animObj = guideView.getTag(R.id.key_voice_scale_anim);
            if (animObj instanceof ObjectAnimator) {
                ((ObjectAnimator) animObj).cancel();
            }
        }
    }

    private TextView roomGuideDescView;
    private View roomGuideView;

    /**
     * Rebuilds the room prompt for the selected row. When that user is in a room the prompt slides
     * in, a tap enters the room, and the text appears after the slide. Otherwise the tap handler
     * is removed and visibility is left as hideRoomGuide set it.
     */
    private void updateRoomGuide() {
        if (roomGuideView == null || adapter == null) {
            return;
        }

        // The description view is looked up the first time it is needed, not in findViews.
        if (roomGuideDescView == null) {
            roomGuideDescView = (TextView) findViewById(R.id.tv_voice_guide_room_desc);
        }
        // Text is cleared so it only shows once the slide-in has finished.
        roomGuideDescView.setText("");

        UserVoice userVoice = adapter.getItemOrNull(adapter.getSelectedPosition());
        // The item is kept in a final local so the click handler enters the room of the row that
        // was selected when the prompt was built.
        if (userVoice != null && userVoice.inRoom) {
            final UserVoice item = userVoice;
            roomGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.roomEntryLocation = "voice";
                    ChatRoomLauncher.enterRoom((FragmentActivity) mContext, item.roomId);
                    FirstTimeTracker.trackFirstEvent("Click_Voice_EntryGuide");
                }
            });
            roomGuideView.clearAnimation();
            roomGuideView.setVisibility(View.VISIBLE);
            // Slides in from one full width off the left edge, or off the right edge in
            // right-to-left layouts, to its resting place over 500 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, RtlUtil.isRtlLayout() ? 1f : -1f, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(500);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view may have been released by the time the slide ends, hence the null
                    // check.
                    if (roomGuideDescView != null) {
                        roomGuideDescView.setText(ResourceUtils.getString(R.string.tab_voice_come_and_chat));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            roomGuideView.startAnimation(translateAnimation);
        } else {
            // Without this a stale listener could still enter the room of a row that is no longer
            // selected.
            roomGuideView.setOnClickListener(null);
        }
    }

    /**
     * INVISIBLE keeps the prompt's space in the layout, and the cleared animation stops a slide
     * that is still running.
     */
    private void hideRoomGuide() {
        if (roomGuideView == null) {
            return;
        }
        roomGuideView.clearAnimation();
        roomGuideView.setVisibility(View.INVISIBLE);
    }
}
