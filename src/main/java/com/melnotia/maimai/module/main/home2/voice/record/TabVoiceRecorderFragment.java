/*
 * Runs a voice-recording screen: the user records an MP3 of 3 to 15 seconds, the clip is uploaded
 * to object storage, and the resulting URL is registered with the server. The saved clip can be
 * played back with avatar and wave animations, beside a swipeable stack of prompt cards. A tap on
 * the record button passes a permission check and handleRecordClick. beginRecording then starts
 * the recorder and a 200 ms Timer that advances recordedMillis and stops at the limit, and
 * stopRecording(true) leads to submitRecording. Each take goes to tempFile, and this code copies
 * it to recordFile only after the server accepts it. Pausing, hiding or destroying the view stops
 * recording without uploading.
 */
package com.melnotia.maimai.module.main.home2.voice.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.PermissionGroups;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.floatwindow.FloatMessages;
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow;
import com.melnotia.maimai.module.main.home2.voice.card.CardItemTouchHelperCallback;
import com.melnotia.maimai.module.main.home2.voice.card.CardLayoutManager;
import com.melnotia.maimai.module.main.home2.voice.card.CardSwipeListener;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.module.mine.SexSelectDialog;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.tabvoice.VoiceCard;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.BGAProgressBar;
import com.melnotia.maimai.upload.FilePathBuilder;
import com.melnotia.maimai.upload.OssManager;
import com.melnotia.maimai.upload.OssUploadCallback;
import com.melnotia.maimai.utils.FileUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.ViewAnimationUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TabVoiceRecorderFragment extends BaseFragment implements BottomNavBarView.OnLayoutDoneListener {
    private static final String TAG = "TabVoiceRecorderFragment";
    private ImageView waveView;
    private ImageView svgaView;
    private TextView nameView;
    private ImageView avatarView;

    private View avatarPlayLayout;
    private ImageView recordButton;
    private TextView timeView;
    private TextView tipsView;
    private BGAProgressBar recordProgress;
    private BGAProgressBar playProgress;
    private RecyclerView cardRecycler;

    /**
     * tempFile receives each new take and recordFile holds the accepted one. Both are named after
     * the current uid and are rebuilt by initFiles before every recording, so a change of user
     * gets new paths.
     */
    private File tempFile;
    private File recordFile;

    private com.czt.mp3recorder.MP3Recorder mp3Recorder;
    private com.shuyu.waveview.AudioPlayer audioWave;
    private RecorderCardAdapter cardAdapter;

    /**
     * The latest upload task, assigned in onStart. It is cancelled before a new upload starts and
     * in onDestroy.
     */
    private OSSAsyncTask uploadTask;

    /**
     * Limits in milliseconds: the timer stops a take at 15000, and submitRecording rejects takes
     * under 3000.
     */
    private final int maxDurationMs = 15 * 1000;
    private final int minDurationMs = 3 * 1000;

    private Timer timer;
    /**
     * Written on the Timer thread and read on the UI thread. It adds 200 ms for each tick in which
     * the recorder reported it was recording, so it counts ticks rather than measuring the audio
     * itself.
     */
    private volatile int recordedMillis;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabvoice_recorder;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mp3Recorder = new com.czt.mp3recorder.MP3Recorder();

        initFiles();
    }

    /**
     * Creates the cache directory when it is missing and derives both file paths from the uid.
     */
    private void initFiles() {
        File cacheDir = new File(AppState.getVoiceCacheDir());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        recordFile = new File(cacheDir.getAbsolutePath(), UserSession.getUid() + ".mp3");
        tempFile = new File(cacheDir.getAbsolutePath(), UserSession.getUid() + "_temp" + ".mp3");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
        updateUserInfo();

        FirstTimeTracker.trackFirstEvent("Show_Voice_Recordingpage");
    }

    /**
     * AppState.userInfo must already hold a value, because get() is dereferenced with no null
     * check.
     */
    private void updateUserInfo() {
        GlideUtils.loadCenterCropImage(mContext, avatarView, AppState.userInfo.get().sAvatar, R.drawable.ic_mine_avatar);
        nameView.setText(AppState.userInfo.get().sNick);

        // resetRecordUi shows the play overlay only when a saved recordFile of more than 1024
        // bytes exists.
        resetRecordUi();
        setupCardList();
    }

    /**
     * Wires up the card stack: CardLayoutManager lays out the cards and the ItemTouchHelper with
     * CardItemTouchHelperCallback handles swipes. The same helper is passed to the adapter so the
     * front card's scroll gesture can start a swipe.
     */
    private void setupCardList() {
        cardAdapter = new RecorderCardAdapter();
        cardRecycler.setItemAnimator(new DefaultItemAnimator());

        CardLayoutManager layoutManager = new CardLayoutManager(cardRecycler);
        cardRecycler.setLayoutManager(layoutManager);
        cardRecycler.setAdapter(cardAdapter);

        ItemTouchHelper.Callback callback = new CardItemTouchHelperCallback<VoiceCard>(cardRecycler, cardAdapter,
                new CardSwipeListener<VoiceCard>() {

                    @Override
                    public void onSwipeProgress(RecyclerView.ViewHolder viewHolder, float progress, int direction) {
                        // Fades the card as it is dragged: progress 0.5 in either direction gives
                        // alpha 1 - 0.5 * 0.2 = 0.9, and full progress gives 0.8.
                        viewHolder.itemView.setAlpha(1 - Math.abs(progress) * 0.2f);
                    }

                    @Override
                    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, VoiceCard o, int direction) {
                        // Restores full opacity, because RecyclerView may reuse this holder's view
                        // for another card.
                        viewHolder.itemView.setAlpha(1.0f);
                    }

                    @Override
                    public void onEmpty() {

                    }
                });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(cardRecycler);
        // Without this call the adapter's listener has no helper, and gestures on the front card
        // do nothing.
        cardAdapter.setItemTouchHelper(itemTouchHelper);

        loadCardList();
    }

    private void bindViews() {
        waveView = findViewById(R.id.iv_voicerecorder_wave);
        svgaView = findViewById(R.id.svga_voicerecorder);
        nameView = findViewById(R.id.tv_voicerecorder_name);
        avatarView = findViewById(R.id.iv_voicerecorder_avatar);
        avatarPlayLayout = findViewById(R.id.fl_voicerecorder_avatar_play);
        recordButton = findViewById(R.id.btn_voicerecorder_record);
        timeView = findViewById(R.id.tv_voicerecorder_time);
        tipsView = findViewById(R.id.tv_voicerecorder_tips);

        recordProgress = findViewById(R.id.pb_voicerecorder_record);
        playProgress = findViewById(R.id.pb_voicerecorder_play);
        cardRecycler = findViewById(R.id.rcv_voicerecorder_card);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If permissions are missing, a request is started, but onSucceed is empty, so the
                // user has to tap again after granting them.
                if (com.yanzhenjie.permission.AndPermission.hasPermission(mContext, PermissionGroups.STORAGE_AUDIO_PERMISSIONS)) {
                    handleRecordClick();
                } else {
                    com.yanzhenjie.permission.AndPermission.with(mContext).requestCode(200).permission(PermissionGroups.STORAGE_AUDIO_PERMISSIONS).callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, List<String> grantPermissions) {
                        }

                        @Override
                        public void onFailed(int requestCode, List<String> deniedPermissions) {
                            ToastUtils.showToast(R.string.permission_denied);
                        }
                    }).start();
                }

            }
        });

        // fl_voicerecorder_avatar_play
        avatarPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar overlay plays back the saved clip.
                startWaveRecording();
            }
        });


    }

    /**
     * Order matters here. While mp3Recorder.isRecording() is true, a tap stops and submits. Otherwise the
     * gender must be set first (0 blocks recording), and an open room or chat must be left before
     * recording.
     */
    private void handleRecordClick() {

        if (mp3Recorder.isRecording()) {
            stopRecording(true);
        } else if (AppState.userInfo.get().iGender == 0) {
            // 弹出设置性别的提示
            SexSelectDialog dialog = SexSelectDialog.newInstance();
            // A gender of 0 opens the selector and does not record; the user taps again after
            // choosing.
            dialog.showAllowingStateLoss(getChildFragmentManager(), "SexSelectDialog");
        } else if (QuitRoomFloatWindow.isInRoom() || ComponentLauncher.isChatting()) {
            PTPowerDialog.Companion.builder(getActivity())
                    .content(R.string.exit_room_can_use_function)
                    .cancel(R.string.cancel)
                    .sure(R.string.exit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The exit action leaves the room or closes the chat, then starts
                            // recording 300 ms later on the UI thread.
                            if (QuitRoomFloatWindow.isInRoom()) {
                                RoomInfo roomInfo = RoomManagerUtils.getRoomInfo();
                                // An lUid of 0 is treated as having no room id, so in that case
                                // only the float window is closed.
                                if (roomInfo != null && roomInfo.lUid != 0) {
                                    sendMessage(new FloatMessages.ExitRoomMessage(roomInfo.lUid));
                                }
                                sendMessage(new FloatMessages.FloatCloseMessage());
                            } else if (ComponentLauncher.isChatting()) {
                                ComponentLauncher.closeSingleChat();
                            }

                            ThreadUtils2.runOnUiThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    beginRecording();
                                }
                            }, 300);
                        }
                    })
                    .show();
        } else {
            beginRecording();
        }

    }

    /**
     * Creates a new player for every playback, after first passing any previous player through the
     * same call that releaseWaveRecorder uses. The Handler reacts to message codes: 1 carries the
     * position, 2 carries the total duration, and 0, 3 and -28 return the screen to the idle wave.
     */
    private void startWaveRecording() {

        if (audioWave != null) {
            audioWave.ʼ();
        }

        audioWave = new com.shuyu.waveview.AudioPlayer(mContext, new Handler() {

            // maxProgress stays 0 until a message with what 2 arrives.
            private int maxProgress;
            private int currentProgress;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // obj holds the current playback position
                        currentProgress = (int) msg.obj;
                        if (playProgress != null) {
                            // Playback as a percentage: position 3000 of 12000 gives 25.
                            playProgress.setProgress((int) (1.0f * currentProgress / maxProgress * 100));
                        }
                        break;
                    case 2:
                        // obj holds the total duration
                        maxProgress = (int) msg.obj;
                        if (svgaView != null && waveView != null && avatarPlayLayout != null && avatarView != null) {
                            GlideUtils.loadSvgaAnimated(getContext(), svgaView, "svga/voice_recorder_wave.svga");
                            waveView.setVisibility(View.GONE);
                            avatarPlayLayout.setVisibility(View.GONE);

                            if (maxProgress > 0) {
                                // The avatar turns one full circle per 5000 ms of audio over the
                                // clip's length: 10000 ms gives 720 degrees across 10 seconds. A
                                // duration of zero starts no spin.
                                avatarView.animate().rotation(maxProgress / 5000.0f * 360.0f).setDuration(maxProgress).start();
                            }
                        }
                        break;
                    case -28:
                    case 0:
                    case 3:
                        showIdleWave();
                        break;
                }
            }

        });

        // Files of 1024 bytes or less are not played, which matches the threshold resetRecordUi
        // uses to show the play overlay.
        if (FileUtils.getFileSize(recordFile) > 1024) {
            audioWave.ʻ(recordFile.getAbsolutePath());
        }
    }

    private void releaseWaveRecorder() {
        if (audioWave != null)
            audioWave.ʼ();
    }

    private void showIdleWave() {
        ViewAnimationUtils.stopDrawableAnimation(svgaView);
        if (waveView != null) {
            waveView.setVisibility(View.VISIBLE);
        }

        resetRecordUi();
    }

    /**
     * Returns the playback visuals to rest and recomputes the overlay's visibility from the saved
     * file, so the overlay appears once an upload has been accepted and copied.
     */
    private void resetRecordUi() {
        if (avatarView != null) {
            avatarView.animate().cancel();
            avatarView.setRotation(0.0f);
        }

        if (playProgress != null) {
            playProgress.setProgress(0);
        }

        if (avatarPlayLayout != null) {
            avatarPlayLayout.setVisibility(FileUtils.getFileSize(recordFile) > 1024 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Puts the UI into recording state, refreshes the file paths from the uid and cancels any
     * earlier timer, so a previous take's task cannot keep counting.
     */
    private void beginRecording() {
        GlideUtils.loadSvgaAnimated(getContext(), svgaView, "svga/voice_recorder_wave.svga");
        if (waveView != null) {
            waveView.setVisibility(View.GONE);
        }

        if (recordButton != null) {
            recordButton.setImageResource(R.drawable.btn_voice_redorder_stop);
        }

        if (avatarPlayLayout != null) {
            avatarPlayLayout.setVisibility(View.GONE);
        }

        if (playProgress != null) {
            playProgress.setProgress(0);
        }

        if (avatarView != null) {
            avatarView.animate().cancel();
            avatarView.setRotation(0.0f);
        }

        initFiles();

        mp3Recorder.ʻ(tempFile);
        try {
            releaseWaveRecorder();

            cancelTimer();

            mp3Recorder.start();

            // The timer runs on its own thread and adds 200 ms only while mp3Recorder.isRecording() is true.
            // View updates are posted back to the UI thread.
            recordedMillis = 0;
            // The local recordTimer lets the stop check on the UI thread confirm this timer is
            // still the current one. If a newer recording has replaced timer, the stale callback
            // does nothing.
            final Timer recordTimer = new Timer();
            timer = recordTimer;
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (mp3Recorder != null && mp3Recorder.isRecording()) {
                        recordedMillis += 200;
                        updateCountdownProgress();
                        updateCountdownText();
                    }

                    // After 75 ticks of 200 ms the count reaches 15000. The task cancels itself
                    // and stops with upload on the UI thread, so a full-length take is submitted
                    // automatically.
                    if (recordedMillis >= maxDurationMs) {
                        cancel();
                        ThreadUtils2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (timer == recordTimer && mp3Recorder.isRecording()) {
                                    stopRecording(true);
                                }
                            }
                        });
                    }
                }
            }, 0, 200);

        } catch (IOException e) {
            // If start throws, the timer is cancelled and the record button gets its record image
            // back.
            e.printStackTrace();
            cancelTimer();

            mp3Recorder.stop();
            recordButton.setImageResource(R.drawable.btn_voice_recorder_record);
        }
    }

    /**
     * Called by the record button, the auto-stop and the lifecycle exits; only the first two pass
     * upload as true. With upload false, the take stays in tempFile and is not sent.
     */
    private void stopRecording(boolean upload) {

        cancelTimer();

        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }

        ViewAnimationUtils.stopDrawableAnimation(svgaView);
        if (waveView != null) {
            waveView.setVisibility(View.VISIBLE);
        }

        if (recordButton != null) {
            recordButton.setImageResource(R.drawable.btn_voice_recorder_record);
        }

        if (timeView != null) {
            timeView.setVisibility(View.INVISIBLE);
        }

        if (recordProgress != null) {
            recordProgress.setProgress(0);
        }

        if (upload) {
            submitRecording();
        }
    }

    private void submitRecording() {


        // Rejects takes under 1024 bytes or under 3000 ms, so a take stopped at 2800 ms fails even
        // when the file is large. The timer has already been cancelled, so recordedMillis no
        // longer changes here.
        if (FileUtils.getFileSize(tempFile) < 1024 || recordedMillis < minDurationMs) {
            ToastUtils.showToast(R.string.too_short_to_record);

            if (tipsView != null) {
                tipsView.setText(ResourceUtils.getString(R.string.rerecord));
            }

            resetRecordUi();
            return;
        }

        if (tipsView != null) {
            tipsView.setText(ResourceUtils.getString(R.string.tap_to_record));
        }

        // Cancels an earlier upload that may still be running. uploadTask is only reassigned once
        // the new upload reports onStart.
        if (uploadTask != null) {
            OssManager.getInstance().cancelTask(uploadTask);
        }

        showPregress();

        // Whole seconds, truncated: 7800 ms is sent as 7.
        final int voiceLength = recordedMillis / 1000;

        OssManager.getInstance().uploadStatic(tempFile.getAbsolutePath(), FilePathBuilder.buildFilePath(8)
                , new OssUploadCallback() {

                    @Override
                    public void onStart(OSSAsyncTask task) {
                        uploadTask = task;
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, Throwable throwable) {
                        dismissPregress();
                        ToastUtils.showToast(R.string.publish_failed_rerecord);
                    }

                    @Override
                    public void onSuccess(String url) {
                        Logger.tag(TAG).info("oss audio url:" + url);
                        // The second stage: the storage URL and the length are sent to the server,
                        // and only the server's acceptance completes the publish.
                        addObserver(MaiMaiAgent.uploadVoice(url, voiceLength)
                                .subscribeWith(new HttpResponseObserver() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        handleUploadResponse((HttpResponse<String>) response);
                                    }

                                    @Override
                                    public void onFailure(BaseException e) {
                                        e.printStackTrace();

                                        // Error code 400 shows the server's own message; any other
                                        // failure shows the generic retry text.
                                        if (e.getmErrCode() == 400) {
                                            ToastUtils.showToast(e.getMessage());
                                        } else {
                                            ToastUtils.showToast(R.string.publish_failed_rerecord);
                                        }
                                    }

                                    public void handleUploadResponse(HttpResponse<String> response) {

                                        PTPowerDialog.Companion.builder(getActivity())
                                                .content(R.string.record_completed_released_automatically)
                                                .sure(R.string.ok)
                                                .show();

                                        // The copy and delete happen only after the server accepts
                                        // the clip, so a failed upload leaves the previous
                                        // recordFile untouched.
                                        FileUtils.copyFile(tempFile, recordFile);
                                        FileUtils.deleteFile(tempFile);

                                        resetRecordUi();
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();

                                        // Closes the progress dialog after the server call
                                        // finishes. A storage failure closes it in onFailure
                                        // instead.
                                        dismissPregress();
                                    }
                                }));
                    }

                });

    }

    /**
     * Replaces the adapter data only when the response and its list are both present. Failures are
     * only logged, and onLayoutDone retries while the list is empty.
     */
    private void loadCardList() {
        addObserver(MaiMaiAgent.getCardList().subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleCardListResponse((HttpResponse<List<VoiceCard>>) response);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
            }

            public void handleCardListResponse(HttpResponse<List<VoiceCard>> response) {

                if (response != null && response.data != null && cardAdapter != null) {
                    cardAdapter.setNewInstance(response.data);
                }

            }

        }));
    }

    private void updateCountdownProgress() {
        // Runs on the timer thread, for example 6000 of 15000 ms gives 40. The result is posted to
        // the view so the change happens on the UI thread.
        final int progress = (int) (1.0f * recordedMillis / maxDurationMs * 100);
        if (recordProgress != null) {
            recordProgress.post(new Runnable() {
                @Override
                public void run() {
                    recordProgress.setProgress(progress);

                    tipsView.setText(ResourceUtils.getString(R.string.remain_record_duration));
                }
            });
        }
    }

    private void updateCountdownText() {

        if (timeView == null) {
            return;
        }

        timeView.post(new Runnable() {
            @Override
            public void run() {
                timeView.setVisibility(View.VISIBLE);
                // Whole seconds left, rounded down: at 4200 ms recorded, 10800 ms remain and the
                // view shows 10s.
                int countdown = (maxDurationMs - recordedMillis) / 1000;
                timeView.setText(countdown + "s");
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing throws away the take in progress rather than uploading it.
        stopRecording(false);
        releaseWaveRecorder();
        showIdleWave();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the page is hidden as a tab it gets the same teardown as onPause.
        if (!isVisibleToUser) {
            stopRecording(false);
            releaseWaveRecorder();
            showIdleWave();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cancelTimer();

        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }

        if (audioWave != null) {
            audioWave.ʼ();
            // Setting audioWave to null means the next playback builds a fresh player.
            audioWave = null;
        }

    }

    @Override
    public void onDestroy() {
        // Cancels the last upload task when the fragment is destroyed.
        OssManager.getInstance().cancelTask(uploadTask);
        super.onDestroy();
    }

    private void cancelTimer() {
        // timer keeps its reference after cancel; beginRecording assigns a new Timer before
        // scheduling anything.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onLayoutDone() {

        // Called once the bottom navigation layout is done; reloads the cards if the first load
        // left the list empty.
        if (cardAdapter != null && cardAdapter.getItemCount() <= 0) {
            loadCardList();
        }

        FirstTimeTracker.trackFirstEvent("Show_Voice_Recordingpage");
    }
}
