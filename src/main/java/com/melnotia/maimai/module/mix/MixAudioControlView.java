/*
 * Bottom control strip for room mix audio that shows one of three panels at a time: a normal panel
 * with a rotating logo, a play controller with play, pause, next, volume and play-mode controls,
 * and a go-list panel. pendingAction records which panel is current, and showStopState,
 * showPlayState and showPauseState each hide the previous panel and reveal their own with the
 * shared enter and exit animations. Button handlers check the room's mix-play permission, drive
 * the MixAudioHelper singleton, then call refresh, which reads the helper's state back into the
 * buttons, the song text and the mode icon. goListGoView and goListButton both report to the host
 * through the Callback given to setMixAudioDelegate.
 */
package com.melnotia.maimai.module.mix;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.pojo.Callback;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.preference.bean.MixPlayMode;
import com.melnotia.maimai.ui.widget.MarqueTextView;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

/**
 * Mix 音频控制台
 */
public class MixAudioControlView extends FrameLayout {

    private ImageView backButton;
    private MarqueTextView playInfoText;
    private AppCompatSeekBar seekBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView nextButton;
    private ImageView goListButton;
    private ImageView goListBackButton;
    private ImageView playLogoView;
    /**
     * These three panels are what the show*State methods swap; each transition hides the panel of
     * the previous action and shows its own.
     */
    private View playControllerView;
    private View normalView;
    private View goListView;
    private View goListGoView;
    /**
     * One Animation instance per direction is reused for all three panels, started on whichever
     * panel is changing.
     */
    private Animation enterAnimation;
    private Animation exitAnimation;
    /**
     * Set by setMixAudioDelegate; while it is null, the go-list clicks do nothing.
     */
    private Callback delegate;
    private ImageView playModeButton;

    /**
     * Rotation run on the logo while audio plays and cleared in every other state.
     */
    private Animation logoAnimation;

    /**
     * Holds the last state passed to a show*State method, as an ACTION_ constant, so the next
     * transition knows which panel to hide; it starts at ACTION_STOP.
     */
    private int pendingAction = 0;

    /**
     * Time in milliseconds of the last accepted next click, used to drop repeats within 800 ms.
     */
    private long lastClickTime = 0L;

    /**
     * All three constructors end in initView, so the layout is inflated and wired however the view
     * is created.
     */
    public MixAudioControlView(Context context) {
        super(context);
        initView(null, 0);
    }

    public MixAudioControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public MixAudioControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    /**
     * Order matters: the layout must be inflated before findViews looks up its children, and the
     * views must be found before initState and bindListeners dereference them.
     */
    private void initView(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_chat_room_mix_audio_control, this);

        findViews();

        initPlaceholder();

        initState();

        bindListeners();
    }

    private void initPlaceholder() {
    }

    private void findViews() {
        normalView = findViewById(R.id.view_normal);
        playLogoView = findViewById(R.id.img_play_logo);
        playControllerView = findViewById(R.id.view_play_controller);
        playInfoText = findViewById(R.id.text_mix_play_info);
        backButton = findViewById(R.id.img_mix_play_back);
        seekBar = findViewById(R.id.seek_bar_mix_play);
        playButton = findViewById(R.id.img_mix_play);
        pauseButton = findViewById(R.id.img_mix_pause);
        nextButton = findViewById(R.id.img_mix_play_next);
        goListButton = findViewById(R.id.img_mix_play_go_list);
        goListView = findViewById(R.id.view_go_list);
        goListGoView = findViewById(R.id.view_go_list_go);
        goListBackButton = findViewById(R.id.img_go_list_back);
        playModeButton = findViewById(R.id.iv_mix_play_mode);

        // Animations are loaded once here and reused on every panel change.
        logoAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.roate_mix_audio_logo_playing);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_mix_audio_enter);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_mix_audio_exit);
    }

    /**
     * showStopState takes the STOP-to-STOP branch and shows the normal panel, then hideAll hides
     * every panel, so the view starts with nothing visible while pendingAction stays ACTION_STOP.
     * The seek bar starts at the stored mix volume.
     */
    private void initState() {
        showStopState();
        hideAll();
        seekBar.setProgress(AppState.mixVoice.get());
    }

    private void bindListeners() {
        normalView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is playing (noPlay or stop), tapping the normal panel opens the
                // go-list panel; in any other state it opens the play controller.
                if (MixAudioHelper.getInstance().getState() == MixAudioState.noPlay || MixAudioHelper.getInstance().getState() == MixAudioState.stop) {
                    showPauseState();
                } else {
                    showPlayState();
                }
            }
        });

        // This view and goListButton both just forward to the delegate's onComplete; what follows
        // is left to the host.
        goListGoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onComplete();
                }
            }
        });

        // Back from the controller and back from the go-list panel both return to the normal
        // panel.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopState();
            }
        });

        goListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onComplete();
                }
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClick();
            }
        });

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPauseClick();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        goListBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopState();
            }
        });

        // While the thumb moves, only voiceProgress is updated; the volume is applied once, when
        // the touch ends.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                voiceProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final progress goes to MixPlayer as the mix volume; a value of 0 also shows
                // the mute toast.
                setVoiceImg(voiceProgress);
                if (voiceProgress == 0) {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.room_mute));
                }
            }
        });

        // Draws the icon for the stored mode before any tap.
        updateModeIcon();
        // Each tap advances the cycle list to single to random to list, toasts the new mode and
        // redraws the icon; a mode outside the three is left unchanged.
        playModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = list, 2 = random, 3 = single
                switch (MixPlayMode.getMode()) {
                    case MixPlayMode.MODE_LIST:
                        MixPlayMode.setMode(MixPlayMode.MODE_SINGLE);
                        ToastUtils.showToast(R.string.mixplay_single);
                        break;
                    case MixPlayMode.MODE_RANDOM:
                        MixPlayMode.setMode(MixPlayMode.MODE_LIST);
                        ToastUtils.showToast(R.string.mixplay_list);
                        break;
                    case MixPlayMode.MODE_SINGLE:
                        MixPlayMode.setMode(MixPlayMode.MODE_RANDOM);
                        ToastUtils.showToast(R.string.mixplay_random);
                        break;
                }
                updateModeIcon();
            }
        });
    }

    /**
     * Returns early if the button was not found; a mode outside the three cases keeps the current
     * image.
     */
    private void updateModeIcon() {
        if (playModeButton == null) {
            return;
        }
        switch (MixPlayMode.getMode()) {
            case MixPlayMode.MODE_LIST:
                playModeButton.setImageResource(R.drawable.ic_mix_mode_list);
                break;
            case MixPlayMode.MODE_RANDOM:
                playModeButton.setImageResource(R.drawable.ic_mix_mode_random);
                break;
            case MixPlayMode.MODE_SINGLE:
                playModeButton.setImageResource(R.drawable.ic_mix_mode_single);
                break;
        }
    }

    /**
     * Action codes taken by setPlayState and stored in pendingAction.
     */
    private final static int ACTION_STOP = 0;
    private final static int ACTION_PLAY = 1;
    private final static int ACTION_PAUSE = 2;
    /**
     * Lets the host switch panels; any value other than the three codes is ignored.
     */
    public void setPlayState(int action) {
        switch (action) {
            case ACTION_STOP:
                showStopState();
                break;
            case ACTION_PLAY:
                showPlayState();
                break;
            case ACTION_PAUSE:
                showPauseState();
                break;
        }
    }

    /**
     * Last progress reported by the seek bar, applied as volume when tracking stops; 0 until the
     * bar first reports a change.
     */
    private int voiceProgress;

    /**
     * Passes the seek bar value unchanged to the MixPlayer singleton as the mix volume.
     */
    private void setVoiceImg(int progress) {
        MixPlayer.Companion.getInstance().setMixVolume(progress);
    }

    /**
     * Each show*State method records its own action first and then uses the previous one to pick
     * the panel to hide. For example, PLAY to STOP hides the controller and shows the normal
     * panel, while STOP to STOP only re-shows the normal panel and replays its enter animation.
     */
    private void showStopState() {
        int lastAction = pendingAction;
        pendingAction = ACTION_STOP;
        switch (lastAction) {
            case ACTION_STOP:
                setNormalVisible(true);
                break;
            case ACTION_PLAY:
                setPlayControllerVisible(false);
                setNormalVisible(true);
                break;
            case ACTION_PAUSE:
                setGoListVisible(false);
                setNormalVisible(true);
                break;
        }
    }

    /**
     * From STOP the normal panel is hidden, from PAUSE the go-list panel; the controller is shown
     * in every case, and PLAY to PLAY just replays its enter animation.
     */
    private void showPlayState() {
        int lastAction = pendingAction;
        pendingAction = ACTION_PLAY;
        switch (lastAction) {
            case ACTION_STOP:
                setNormalVisible(false);
                setPlayControllerVisible(true);
                break;
            case ACTION_PLAY:
                setPlayControllerVisible(true);
                break;
            case ACTION_PAUSE:
                setGoListVisible(false);
                setPlayControllerVisible(true);
                break;
        }
    }

    /**
     * Same pattern as showPlayState, with the go-list panel as the target.
     */
    private void showPauseState() {
        int lastAction = pendingAction;
        pendingAction = ACTION_PAUSE;
        switch (lastAction) {
            case ACTION_STOP:
                setNormalVisible(false);
                setGoListVisible(true);
                break;
            case ACTION_PLAY:
                setPlayControllerVisible(false);
                setGoListVisible(true);
                break;
            case ACTION_PAUSE:
                setGoListVisible(true);
                break;
        }
    }

    /**
     * Showing the normal panel also syncs the logo with MixAudioHelper: it rotates only if audio
     * is playing at that moment.
     */
    private void setNormalVisible(boolean isVisible) {
        if (isVisible) {
            normalView.setVisibility(VISIBLE);
            if (MixAudioHelper.getInstance().isPlaying()) {
                startLogoAnimation();
            } else {
                stopLogoAnimation();
            }
            normalView.startAnimation(enterAnimation);
        } else {
            normalView.setVisibility(GONE);
            normalView.startAnimation(exitAnimation);
        }
    }

    private void setPlayControllerVisible(boolean isVisible) {
        if (isVisible) {
            playControllerView.setVisibility(VISIBLE);
            playControllerView.startAnimation(enterAnimation);
        } else {
            playControllerView.setVisibility(GONE);
            playControllerView.startAnimation(exitAnimation);
        }
    }

    private void setGoListVisible(boolean isVisible) {
        if (isVisible) {
            goListView.setVisibility(VISIBLE);
            goListView.startAnimation(enterAnimation);
        } else {
            goListView.setVisibility(GONE);
            goListView.startAnimation(exitAnimation);
        }
    }

    /**
     * Both logo helpers return without effect when the logo view or its animation is missing.
     */
    private void startLogoAnimation() {
        if (playLogoView == null || logoAnimation == null) {
            return;
        }
        playLogoView.startAnimation(logoAnimation);
    }

    private void stopLogoAnimation() {
        if (playLogoView == null || logoAnimation == null) {
            return;
        }
        playLogoView.clearAnimation();
    }

    /**
     * The callback receives onComplete from both go-list clicks; passing null turns them off.
     */
    public void setMixAudioDelegate(Callback delegate) {
        this.delegate = delegate;
    }

    // 界面事件
    private void onPlayClick() {
        // The context is cast to FragmentActivity for the permission tip, so this view must be
        // hosted in one or the cast throws ClassCastException.
        EPermissionPlayMix pm = RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo());
        if (pm != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            ChatRoomLauncher.showPlayMixPermissionTip(pm, (FragmentActivity) getContext());
            return;
        }
        // A null or empty music list stops here with a toast, before any playback call.
        if (MixAudioHelper.getInstance().getMusicList() == null || MixAudioHelper.getInstance().getMusicList().size() <= 0) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.nothing_is_here));
            return;
        }
        // noPlay means nothing has been started, so the current mix is started; any other state is
        // toggled between playing and paused.
        if (MixAudioHelper.getInstance().getState() == MixAudioState.noPlay) {
            MixAudioHelper.getInstance().startCurrentMix();
        } else {
            MixAudioHelper.getInstance().togglePlayPause();
        }
        // Reads the helper's state back so buttons, song text and mode icon show the result of the
        // call just made.
        refresh();
    }

    /**
     * Unlike play and next, pause runs no permission check and no empty-list check.
     */
    private void onPauseClick() {
        MixAudioHelper.getInstance().togglePlayPause();
        refresh();
    }

    private void onNextClick() {
        // Drops clicks within 800 ms of the last accepted one. E.g. accepted at 1000 ms, a click
        // at 1700 (700 apart) is ignored and leaves lastClickTime at 1000, so a click at 1801 (801
        // apart) is accepted.
        if (System.currentTimeMillis() - lastClickTime <= 800) {
            return;
        }
        // The time is stored before the permission check, so a denied click also opens a new 800
        // ms window.
        lastClickTime = System.currentTimeMillis();
        EPermissionPlayMix pm = RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo());
        if (pm != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            ChatRoomLauncher.showPlayMixPermissionTip(pm, (FragmentActivity) getContext());
            return;
        }
        // Only the pause state is resumed here; noPlay and stop go straight to playNextMix.
        if (MixAudioHelper.getInstance().getState() == MixAudioState.pause) {
            MixAudioHelper.getInstance().resumeMix();
        }
        MixAudioHelper.getInstance().playNextMix();
        refresh();
    }

    /**
     * playing shows the pause button and every other state the play button. setProgress also fires
     * onProgressChanged, so voiceProgress follows the stored volume.
     */
    private void refreshButtons() {
        MixAudioState state = MixAudioHelper.getInstance().getState();

        switch (state) {
            case playing:
                playButton.setVisibility(GONE);
                pauseButton.setVisibility(VISIBLE);
                break;
            case noPlay:
            case stop:
            case pause:
                playButton.setVisibility(VISIBLE);
                pauseButton.setVisibility(GONE);
                break;
        }

        seekBar.setProgress(AppState.mixVoice.get());
    }

    /**
     * Sets the same button visibility as refreshButtons and also drives the logo and song text;
     * returns early if any of the three views is missing.
     */
    private void refreshPlayInfo() {
        if (playLogoView == null) {
            return;
        }
        if (playButton == null) {
            return;
        }
        if (pauseButton == null) {
            return;
        }
        MixAudioState state = MixAudioHelper.getInstance().getState();

        switch (state) {
            case playing:
                // Clearing first makes the rotation restart from its beginning each time a playing
                // state is refreshed.
                playLogoView.clearAnimation();
                playLogoView.startAnimation(logoAnimation);
                playButton.setVisibility(GONE);
                pauseButton.setVisibility(VISIBLE);
                break;
            case noPlay:
                playLogoView.clearAnimation();
                playButton.setVisibility(VISIBLE);
                pauseButton.setVisibility(GONE);
                break;
            case stop:
            case pause:
                playLogoView.clearAnimation();
                playButton.setVisibility(VISIBLE);
                pauseButton.setVisibility(GONE);
                break;
        }

        // With no current music, the previous text stays on screen.
        Music currMusic = MixAudioHelper.getInstance().getCurrentMusic();

        if (currMusic != null) {
            String name = currMusic.getSongName();
            String auth = currMusic.getSongAuth();

            // Null or empty name and author fall back to the unknown-song and unknown-singer
            // strings; e.g. name "" and author "A" give the unknown-song string, then " - A".
            name = TextUtils.isEmpty(name) ? ResourceUtils.getString(R.string.room_unknown_song) : name;
            String text = "";
            text += name + " - ";
            text += TextUtils.isEmpty(auth) ? ResourceUtils.getString(R.string.room_unknown_singer) : auth;
            playInfoText.setText(text);
        }
    }

    /**
     * Buttons first, then logo and song text, then the mode icon, each read fresh from
     * MixAudioHelper and MixPlayMode.
     */
    public void refresh() {
        refreshButtons();
        refreshPlayInfo();
        updateModeIcon();
    }

    /**
     * 重置状态
     */
    public void resetState() {
        // Moves to the normal panel from whichever panel is current.
        showStopState();
    }

    /**
     * 隐藏一切状态
     */
    public void hideAll() {
        // Hides panels without animations and without touching pendingAction, so the next
        // show*State call still treats the last panel as current; e.g. after hideAll from PLAY,
        // showStopState runs the PLAY branch.
        if (normalView != null) {
            normalView.setVisibility(GONE);
        }
        if (playControllerView != null) {
            playControllerView.setVisibility(GONE);
        }
        if (goListView != null) {
            goListView.setVisibility(GONE);
        }
    }
}
