/*
 * Runs a shared YouTube player inside a chat room, where the room owner picks and controls videos
 * and the other members follow what the server reports. init wires the views, the event bus and a
 * polling task. Once the player reports ready, the controls are built and the server's current
 * video state is fetched and applied. The owner's play, pause and seek actions update currentVideo
 * and are pushed to the server, while non-owners take their state from VideoInfoNotify and
 * NextVideoInfoNotify events. When a video ends, a finish view counts down and then plays the next
 * queued video. release undoes what init set up, so init can run again afterwards.
 */
package com.melnotia.maimai.module.chatroom.youtobevideo;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.chatroom.viewcomponents.KitoYoutobeVideoView;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.NextVideoInfoNotify;
import com.melnotia.maimai.net.model.jce.VideoInfoNotify;
import com.melnotia.maimai.net.model.video.NextVideoInfo;
import com.melnotia.maimai.net.model.video.VideoInfo;
import com.melnotia.maimai.net.model.video.YoutubeVideo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.common.utils.ClickUtils;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import org.greenrobot.eventbus.Subscribe;

public class YoutubeVideoController {
    Activity activity;
    BaseFragment fragment;
    KitoYoutobeVideoView videoView;
    KitoVideoFragment videoFragment;
    /**
     * The video being shown, kept in step with the player and the server; null means nothing is
     * playing, and most sync and play-state paths return early on null.
     */
    VideoInfo currentVideo;
    PlayerControls controller;
    VideoQueue videoList;

    YouTubePlayerView youTubePlayerView;
    YouTubePlayer player;
    AbstractYouTubePlayerListener playerListener;
    VideoPollingTask pollingTask;
    /**
     * Set when a play starts, so the sync waits for onVideoDuration and the server receives a real
     * duration instead of the one before loading.
     */
    boolean syncPending = false;

    /**
     * Guards init against a second call until release clears it again.
     */
    boolean initialized = false;
    int pendingCount = 0;
    /**
     * Only setReady sets this, and fetchVideoInfo does nothing until it is true.
     */
    boolean ready = false;
    /**
     * The pending delayed task that resets the player's scale; it is kept so that each visibility
     * change can cancel it before scheduling a new one.
     */
    Runnable hideRunnable;
    CountDownTimer countDownTimer;
    View customPlayerUi;

    public void init(Activity activity, BaseFragment fragment, KitoYoutobeVideoView videoView) {
        // A second init before release returns here, so the event bus registration and the polling
        // task are not duplicated.
        if (initialized) return;
        Logger.debug("video ==> %s", "init");
        initialized = true;
        // Registers the @Subscribe handlers below; release unregisters them, and these two calls
        // must stay paired.
        EventBusHelper.registerMessageReceiver(this);
        this.activity = activity;
        this.fragment = fragment;
        this.videoView = videoView;
        this.youTubePlayerView = videoView.getYoutobeVideoView();
        this.customPlayerUi = videoView.getCustomPlayerUi();
        // setupPlayerUi needs youTubePlayerView and customPlayerUi assigned first, because it
        // inflates the custom UI and attaches the ready listener.
        setupPlayerUi();
        initDefaultView();

        pollingTask = new VideoPollingTask();
        pollingTask.startPolling();
        pollingTask.setPollingListener(new VideoPollingTask.PollingListener() {
            @Override
            public void onPolling(VideoInfo videoInfo) {
                // Polled info goes to handlePoll, which logs it only after a sync has succeeded.
                handlePoll(videoInfo);
            }

            @Override
            public void onTimeout() {

            }
        });
    }
    /**
     * Refreshes from the server only after setReady has been called and a video is already known;
     * the response goes through updateVideoInfo, which reuses the player when the video id is
     * unchanged. A failure only shows a toast.
     */
    public void fetchVideoInfo(){
        if (!ready) return;


        if (currentVideo!=null){
            fragment.addObserver(MaiMaiAgent.getVideoInfo().subscribeWith(new HttpResponseObserver() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse((HttpResponse<VideoInfo>) response);
                }
                public void handleResponse(HttpResponse<VideoInfo> resp) {
                    updateVideoInfo(resp.data);
                }
                public void onFailure(BaseException e) {
                    ToastUtils.showToast(R.string.failed);
                }
            }));
        }

    }
    public void setReady(){
        this.ready=true;
    }
    /**
     * Returns true when the press was used to leave fullscreen, so the caller should not run its
     * own back handling; otherwise it returns false and changes nothing.
     */
    public boolean onBackPressed() {
        if (controller != null && controller.isFullscreen()) {
            controller.setFullscreen(false);
            controller.hide();
            videoView.showDefaultView();
            return true;
        }
        return false;
    }


    private void initDefaultView() {
        showPlayView();
    }

    /**
     * Runs once the player is ready, because applyVideoInfo returns early while player is null. On
     * failure it falls back to the choose view so the user can pick a video.
     */
    private void fetchInitialVideoInfo() {
        fragment.addObserver(MaiMaiAgent.getVideoInfo().subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<VideoInfo>) response);
            }
            public void handleResponse(HttpResponse<VideoInfo> resp) {
                applyVideoInfo(resp.data);
            }
            public void onFailure(BaseException e) {
                showChooseView();
            }
        }));
    }

    /**
     * Only the owner sends state, and only when a video is set. Play/pause state, position,
     * duration and title all come from currentVideo, so the callers set those fields before
     * calling. Success sets synced, which lets handlePoll start logging.
     */
    private void syncVideoInfo() {
        Logger.debug("video ==> syncVideoInfo currentVideoInfo=%s", currentVideo);
        if(currentVideo==null)return;
        if(!RoomUtils.isCurrentUserOwner()) return;

        fragment.addObserver(MaiMaiAgent.syncVideoInfo(currentVideo.videoId, currentVideo.playedSeconds, currentVideo.duration, currentVideo.title, currentVideo.state).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HttpResponse<VideoInfo>) response);
            }
            public void handleResponse(HttpResponse<VideoInfo> resp) {
                Logger.debug("video ==> syncVideoInfo result %s", resp.data);
                synced = true;
            }
            public void onFailure(BaseException e) {
            }
        }));
    }

    /**
     * Each call creates a new list fragment and replaces the reference, so hideVideoList dismisses
     * only the latest one.
     */
    public void showVideoList() {
        videoFragment = KitoVideoFragment.newInstance();
        videoFragment.showAllowingStateLoss(fragment.getChildFragmentManager(), "KitoVideoFragment");
    }

    public void hideVideoList() {
        if (videoFragment != null) {
            videoFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Shows a toast when getNextVideo finds no queue or no current video.
     */
    public void playNextVideo() {
        YoutubeVideo v = getNextVideo();
        if(v!=null)
            playVideo(v);
        else{
            ToastUtils.showToast(R.string.video_No_more);
        }

    }

    private void openVideoListFragment() {
        // Opens the room's video list only while both the activity and the fragment are still
        // attached, which release breaks by setting them to null.
        if (!(activity == null || fragment == null)) {
            VideoListFragment.Companion.showChangeRoom(activity, fragment);
        }
    }

    public YouTubePlayerView getYoutubePlayerView() {
        return youTubePlayerView;
    }

    private void setupPlayerUi() {
        // Only the owner sees the switch button, though its click handler is set for every user.
        if (RoomUtils.isCurrentUserOwner()) {
            videoView.findViewById(R.id.select_close).setVisibility(View.VISIBLE);
        } else {
            videoView.findViewById(R.id.select_close).setVisibility(View.GONE);
        }
        videoView.findViewById(R.id.select_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoListFragment();
            }
        });

        videoView.getInitButton().setOnClickListener(this::onInitButtonClick);
        youTubePlayerView.inflateCustomPlayerUi(R.layout.my_youtobe_player_ui1);

        // onReady order matters: player is stored before createController uses it, and the initial
        // fetch runs after the controller exists so applyVideoInfo can set its title.
        playerListener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                Logger.debug("video ==> %s", "onReady");
                player = youTubePlayer;
                createController();
                if (controller != null) {
                    controller.onPlayerReady();
                }
                // fetch video info from server when player is ready
                fetchInitialVideoInfo();
                setupPlayerListener();
            }
        };
        youTubePlayerView.addYouTubePlayerListener(playerListener);
    }

    private void onInitButtonClick(View v) {
        showVideoList();
    }

    /**
     * Second listener, added after ready, that keeps currentVideo's position and duration current
     * and moves on when a video ends.
     */
    private void setupPlayerListener() {
        player.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float v) {
                // Keeps the position in whole seconds, so a seek or pause sync sends the latest
                // point, e.g. 12.8 becomes 12.
                if (currentVideo != null) currentVideo.playedSeconds = (int) v;
            }
            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                Logger.debug("video ==> %s state=%s", "onStateChange", state);
                // At the end of a video the next queued video is pushed. With no next video,
                // currentVideo is cleared and pushVideo(null) shows the owner the choose view.
                if (state == PlayerConstants.PlayerState.ENDED) {
                    YoutubeVideo video = getNextVideo();
                    if (video == null) {
                        currentVideo = null;
                    }
                    pushVideo(video);
                }
            }
            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float v) {
                Logger.debug("video ==> %s duration=%s", "onVideoDuration", v);
                if (currentVideo != null) currentVideo.duration = (int) v;
                // Completes the sync deferred by playVideo or a Play click, once the loaded
                // video's duration is known; the flag is cleared first so it fires once per play.
                if (syncPending) {
                    syncPending = false;
                    syncVideoInfo();
                }
            }
            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
                Logger.debug("video ==> %s error=%s", "onError", error.toString());
            }
        });
    }

    /**
     * Builds the controls from the custom UI and registers them as both a player listener and a
     * fullscreen listener; release removes both. The player volume starts at the controller's
     * value.
     */
    private void createController() {
        controller = new PlayerControls(activity, customPlayerUi, player, youTubePlayerView, RoomUtils.isCurrentUserOwner());
        player.addListener(controller);
        player.setVolume(controller.getVolume());
        youTubePlayerView.addFullScreenListener((YouTubePlayerFullScreenListener) controller);
        controller.setOnPlayPauseClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the room's default view in fullscreen and shows it otherwise.
                if (controller.isFullscreen()) {
                    videoView.hideDefaultView();
                } else {
                    videoView.showDefaultView();
                }
            }
        });
        controller.setVisibilityListener(new PlayerControls.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible,boolean isManual) {
                // Any pending reset is cancelled first, so only the most recent visibility change
                // can schedule one.
                if (hideRunnable != null) {
                    ThreadUtils2.removeFromMainThread(hideRunnable);
                    hideRunnable = null;
                }
                // Schedules a scale reset 5000 ms later when the controls are shown, or on any
                // automatic change, as long as the controller allows auto hide.
                if (hideRunnable == null && (visible || !isManual) && controller.canAutoHide()) {
                    hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            setViewScale(false, 1f, youTubePlayerView);
                        }
                    };
                    ThreadUtils2.runOnUiThreadDelayed(hideRunnable, 5000);
                }
                // A manual show shrinks the player to 0.7, and a manual hide puts it back to full
                // size.
                if (isManual) {
                    setViewScale(visible, 0.7f, youTubePlayerView);
                }
            }

        });
    }

    /**
     * When bigger is false, the scale argument is ignored and every view is reset to 1; null
     * entries are skipped.
     */
    private void setViewScale(boolean bigger,float scale,View... views){
        for(View v:views){
            if(v!=null){
                if(bigger){
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }else{
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
            }
        }
    }

    void showPlayView() {
        // Posted to the view's queue so the change runs on the UI thread even when called from
        // network callbacks; it hides both overlays and leaves the player showing.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                if(videoView !=null && videoView.getChooseContainer() != null){
                    videoView.getChooseContainer().setVisibility(View.GONE);
                }
                if(videoView !=null && videoView.getFinishContainer() != null){
                    videoView.getFinishContainer().setVisibility(View.GONE);
                }
                Logger.debug("video ==> showPlayView");
            }
        });
    }

    void showChooseView() {
        videoView.post(new Runnable() {
            @Override
            public void run() {
                // A post queued before release can run after videoView is cleared, so it returns
                // here on null.
                if (videoView == null) return;
                videoView.getChooseContainer().setVisibility(View.VISIBLE);
                videoView.getFinishContainer().setVisibility(View.GONE);
                Logger.debug("video ==> showChooseView");
                // The owner gets the start button, while other members get a list button that only
                // opens the video list.
                if(RoomUtils.isCurrentUserOwner()){
                    videoView.findViewById(R.id.init_but).setVisibility(View.VISIBLE);
                    videoView.findViewById(R.id.list).setVisibility(View.GONE);
                }else{
                    videoView.findViewById(R.id.init_but).setVisibility(View.GONE);
                    videoView.findViewById(R.id.list).setVisibility(View.VISIBLE);
                    videoView.findViewById(R.id.list).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showVideoList();
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the owner acts here. The next video is sent to the server, and the finish view is shown
     * locally without waiting for the response.
     */
    void pushVideo(YoutubeVideo video) {
        if(RoomUtils.isCurrentUserOwner()){
            if (video == null) {
                // no more videos, show the choose view
                showChooseView();
                return;
            }
            fragment.addObserver(MaiMaiAgent.pushVideoInfo(video.videoId, video.title, video.thumbnail, video.viewCount, video.duration).subscribeWith(new HttpResponseObserver() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse((HttpResponse<NextVideoInfo>) response);
                }
                public void handleResponse(HttpResponse<NextVideoInfo> resp) {
                    Logger.debug("video ==> pushVideoInfo result %s", resp.data);
                }
                public void onFailure(BaseException e) {
                }
            }));
            postShowFinish(video);
        }
    }

    void postShowFinish(YoutubeVideo video) {
        videoView.post(() -> showFinishView(video));
    }

    private void showFinishView(YoutubeVideo video) {
        // Already showing, so a second call does not restart the countdown or rebind the buttons.
        if(videoView.getFinishContainer().getVisibility()==View.VISIBLE){
            return;
        }
        // The current video is paused while the finish overlay covers it.
        if (player != null) {
            player.pause();
        }
        videoView.getChooseContainer().setVisibility(View.GONE);
        videoView.getFinishContainer().setVisibility(View.VISIBLE);
        Logger.debug("video ==> showFinishView");
        ImageView post = (ImageView) videoView.getFinishContainer().findViewById(R.id.post);
        TextView videoTitle1 = (TextView) videoView.getFinishContainer().findViewById(R.id.video_title);
        TextView videoTitle2 = (TextView) videoView.getFinishContainer().findViewById(com.facebook.R.id.title);
        TextView views = (TextView) videoView.getFinishContainer().findViewById(R.id.views);
        TextView duration = (TextView) videoView.getFinishContainer().findViewById(R.id.duration);

        GlideUtils.loadImageWithRadius(activity, post, video.thumbnail, ResourceUtils.dpToPx(2.0F));
        videoTitle2.setText(""+video.title);
        views.setText(video.viewCount+ResourceUtils.getString(R.string.video_view));
        // Seconds become milliseconds and are formatted in UTC so no zone offset shifts the value.
        // For example, 125 becomes "02:05" and 3725 becomes "01:02:05".
        duration.setText(DateTimeUtils.formatMillisInZone(video.duration*1000,video.duration>=3600?"HH:mm:ss":"mm:ss",DateTimeUtils.UTC_ZONE));

        // The label starts at 5 to match the 5000 ms countdown below.
        videoTitle1.setText(ResourceUtils.getString(R.string.video_next_s,""+5));

        // Click event of to next video poster
        post.setOnClickListener(v -> onFinishPosterClick(video, v));
        videoView.getFinishContainer().findViewById(R.id.finish_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoList();
            }
        });
        videoView.getFinishContainer().findViewById(R.id.finish_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(video);
            }
        });

        // Next poster auto play after 5 seconds
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining seconds use integer division, so 4999 ms shows as 4 and the label
                // never reads 5 after the first tick.
                String na=ResourceUtils.getString(R.string.video_next_s,""+(millisUntilFinished/1000));
                videoTitle1.setText(na);
            }

            @Override
            public void onFinish() {
                // When the timer runs out the video plays automatically. Since playVideo returns
                // at once for non-owners, only the owner's timer changes anything.
                playVideo(video);
            }
        };
        countDownTimer.start();

        // Non-owners cannot start playback, so their play button is hidden.
        if(!RoomUtils.isCurrentUserOwner()){
            videoView.getFinishContainer().findViewById(R.id.finish_play).setVisibility(View.GONE);
        }

    }

    private void onFinishPosterClick(YoutubeVideo video, View v) {
        playVideo(video);
    }

    // ************************ Event handler ********************************************

    @Subscribe
    public void onAction(EventAction e) {
        Logger.debug("video ==> onAction value=%s", e);
        if (e.action == EventAction.Action.ShowList) {
            showVideoList();
        } else if (e.action == EventAction.Action.HideList) {
            hideVideoList();
        } else if (e.action == EventAction.Action.PlayNext) {
            playNextVideo();
        } else if (e.action == EventAction.Action.Back) {
            videoView.showDefaultView();
        } else if (e.action == EventAction.Action.CloseRoom) {
            videoView.closeRoom();
        } else if (e.action == EventAction.Action.Switch) {
            openVideoListFragment();
        }else if (e.action == EventAction.Action.Sync) {
            // Rapid repeated taps on the sync action are ignored, so repeat requests are not
            // queued.
            if(ClickUtils.isFastClick()) return;
            // Same refresh as fetchVideoInfo, but without the ready and currentVideo checks.
            fragment.addObserver(MaiMaiAgent.getVideoInfo().subscribeWith(new HttpResponseObserver() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse((HttpResponse<VideoInfo>) response);
                }
                public void handleResponse(HttpResponse<VideoInfo> resp) {
                    updateVideoInfo(resp.data);
                }
                public void onFailure(BaseException e) {
                    ToastUtils.showToast(R.string.failed);
                }
            }));
        }
    }

    /**
     * Finds the current video in the queue by a probe that carries only its id, then steps one
     * place forward and wraps around. With three videos, index 2 gives index 0, and a missing id
     * (indexOf returns -1) also gives index 0, the first video.
     */
    public YoutubeVideo getNextVideo() {
        if (videoList == null || currentVideo == null) return null;
        YoutubeVideo target = new YoutubeVideo();
        target.videoId = currentVideo.videoId;
        int idx = videoList.videos.indexOf(target);
        idx = (idx + 1) % videoList.videos.size();
        return videoList.videos.get(idx);
    }

    @Subscribe
    public void onClickVideoListItem(VideoQueue videoQueue) {
        // The video service agreement must be accepted, and only the owner can start a video.
        if(!AppState.youtobeAgree.get()){
            ToastUtils.showToast(R.string.video_service_please);
            return;
        }
        if(!RoomUtils.isCurrentUserOwner()){
            ToastUtils.showToast(R.string.video_home_play_please);
            return;
        }
        // Picking the video that is already playing just closes the list and does not restart it.
        if (currentVideo != null && videoQueue.video.videoId.equals(currentVideo.videoId)) {
            hideVideoList();
            return;
        }
        // The tapped item's queue becomes the list that getNextVideo walks.
        videoList = videoQueue;
        playVideo(videoQueue.video);
    }

    @Subscribe
    public void onClickPlayPauseSeekItem(ClickPlayPauseSeekItem value) {
        // Play only marks a sync as pending until the new duration arrives, while pause and seek
        // sync at once with the updated state or position.
        if (currentVideo == null) return;
        Logger.debug("video ==> onChangeViewItem value=%s", value);
        if (value.type == ClickPlayPauseSeekItem.Type.Play) {
            currentVideo.state = value.type.val;
            syncPending = true;
        } else if (value.type == ClickPlayPauseSeekItem.Type.Pause) {
            currentVideo.state = value.type.val;
            syncVideoInfo();
        } else if (value.type == ClickPlayPauseSeekItem.Type.Seek) {
            currentVideo.playedSeconds = value.value;
            syncVideoInfo();
        }
    }

    @Subscribe
    public void onVideoInfoNotify(VideoInfoNotify videoInfoNotify) {
        Logger.debug("video ==> onVideoInfoNotify videoInfoNotify=%s", videoInfoNotify);
        // The owner drives the state, so only other members apply server notifications.
        if(RoomUtils.isCurrentUserOwner()) return;
        if (videoInfoNotify.info != null) updateVideoInfo(videoInfoNotify.info);
    }

    /**
     * Owner-only. Any finish countdown is cancelled so it cannot start a second video, and synced
     * is reset so handlePoll stays quiet until the new sync succeeds.
     */
    private void playVideo(YoutubeVideo video) {
        if(!RoomUtils.isCurrentUserOwner()) return;
        if (countDownTimer != null) countDownTimer.cancel();
        synced = false;
        currentVideo = new VideoInfo();
        currentVideo.videoId = video.videoId;
        currentVideo.title = video.title;
        currentVideo.createTime = (int) System.currentTimeMillis();
        Logger.debug("video ==> onClickViewItem");
        if (player != null) {
            // Loads from the start. syncPending then defers the server update until
            // onVideoDuration supplies the real duration.
            player.loadVideo(currentVideo.videoId, 0.0F);
            controller.setTitle(currentVideo.title);
            currentVideo.state = ClickPlayPauseSeekItem.Type.Play.val;
            syncPending = true;
            showPlayView();
            hideVideoList();
        }else{
            ToastUtils.showToast(R.string.video_PlayError);
        }
    }

    /**
     * Unlike updateVideoInfo, this always reloads or cues from the server data, even when the id
     * matches the current video.
     */
    private void applyVideoInfo(VideoInfo videoInfo) {
        // Ignored until the player is ready. State 0 shows the choose view but keeps the info.
        // States 1 and 2 load the video at playedSeconds, through player.loadVideo and player.cueVideo
        // respectively. State 3 clears the current video. Any other state leaves currentVideo
        // unchanged.
        if (player == null) return;
        Logger.debug("video ==> %s", videoInfo);
        if (videoInfo != null) {
            if (videoInfo.state == 0) {
                showChooseView();
                currentVideo = videoInfo;
            } else if (videoInfo.state == 1) {
                currentVideo = videoInfo;
                player.loadVideo(videoInfo.videoId, videoInfo.playedSeconds);
                controller.setTitle(currentVideo.title);
                showPlayView();
                synced = false;
            } else if (videoInfo.state == 2) {
                currentVideo = videoInfo;
                player.cueVideo(videoInfo.videoId, videoInfo.playedSeconds);
                controller.setTitle(currentVideo.title);
                showPlayView();
                synced = false;
            } else if (videoInfo.state == 3) {
                currentVideo = null;
            }
        } else {
            currentVideo = null;
            showChooseView();
        }
    }

    /**
     * When the incoming id matches the current video, the player is reused and only repositioned.
     * For example, a notification for the same id with the play value at 42 reloads at second 42,
     * while the pause value cues there instead. Any other state shows the choose view. A different
     * id, or a null on either side, goes through applyVideoInfo.
     */
    private void updateVideoInfo(VideoInfo videoInfo) {
        if (player == null) return;
        if (currentVideo != null && videoInfo != null && currentVideo.videoId.equals(videoInfo.videoId)) {
            currentVideo = videoInfo;
            if (videoInfo.state == ClickPlayPauseSeekItem.Type.Play.val) {
                player.loadVideo(currentVideo.videoId, videoInfo.playedSeconds);
                showPlayView();
                synced = false;
            } else if (currentVideo.state == ClickPlayPauseSeekItem.Type.Pause.val) {
                player.cueVideo(currentVideo.videoId, videoInfo.playedSeconds);
                showPlayView();
                synced = false;
            } else {
                currentVideo = videoInfo;
                showChooseView();
            }
        } else {
            currentVideo = videoInfo;
            applyVideoInfo(videoInfo);
        }
    }

    @Subscribe
    public void onNextVideoInfoNotify(NextVideoInfoNotify nextVideoInfoNotify) {
        Logger.debug("video ==> onNextVideoInfoNotify NextVideoInfoNotify=%s", nextVideoInfoNotify);
        // Only other members act on this, building a poster from the notification and showing the
        // finish view for it.
        if(RoomUtils.isCurrentUserOwner()) return;
        if (nextVideoInfoNotify.info != null) {
            YoutubeVideo v = new YoutubeVideo();
            v.videoId = nextVideoInfoNotify.info.videoId;
            v.title = nextVideoInfoNotify.info.title;
            v.viewCount = nextVideoInfoNotify.info.viewCount;
            v.thumbnail = nextVideoInfoNotify.info.thumbnail;
            v.duration = nextVideoInfoNotify.info.duration;
            postShowFinish(v);
        }
    }

    private boolean synced=false;
    // polled info is only logged, and only after a successful sync
    private void handlePoll(VideoInfo videoInfo) {
        if(!synced)return;

        Logger.debug("video ==> handlePoll %s", videoInfo);
    }

    /**
     * Unregisters from the event bus first so no handler runs on cleared fields. Listeners come
     * off the view before it is released. The controller is removed from the player, which onReady
     * set before creating the controller, and the countdown and polling are stopped. Resetting
     * initialized lets a later init start over.
     */
    public void release() {
        Logger.debug("video ==> %s", "destroy");
        EventBusHelper.unregisterMessageReceiver(this);
        activity = null;
        fragment = null;
        if (youTubePlayerView != null) {
            if (controller != null) youTubePlayerView.removeFullScreenListener((YouTubePlayerFullScreenListener) controller);
            if (playerListener != null) youTubePlayerView.removeYouTubePlayerListener(playerListener);
            youTubePlayerView.release();
        }
        if (controller != null) player.removeListener(controller);
        if (countDownTimer!=null) countDownTimer.cancel();
        if (pollingTask != null) pollingTask.stopPolling();

        countDownTimer=null;
        youTubePlayerView = null;
        playerListener = null;
        controller = null;
        videoView = null;
        player = null;
        videoFragment = null;
        currentVideo = null;
        initialized = false;
    }

}
