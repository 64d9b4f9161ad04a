/*
 * Drives the bottom play bar for mixed audio: it shows the current song, a play/pause button, a
 * play mode button and a volume seek bar, and hides itself when the MixAudioHelper singleton has
 * no current song. refreshPlayState is the single redraw path; it runs when the view is built, on
 * any mix state change and on room update events. Play/pause is allowed only when the room's mix
 * permission allows playing; otherwise a permission tip shows. The play mode cycles through three
 * stored modes, and the volume reaches MixPlayer only when the user lets go of the seek bar.
 */
package com.melnotia.maimai.module.mix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.mix.MixAudioHelper;
import com.melnotia.maimai.module.mix.MixPlayer;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.preference.bean.MixPlayMode;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayBarFragment extends BaseFragment {

    private TextView displayNameView;
    private ImageView popVoiceImage;
    private ImageView playButton;
    private ImageView playModeButton;
    private AppCompatSeekBar voiceSeekBar;

    /**
     * Latest seek bar position; it is applied to the player only in onStopTrackingTouch, not on
     * every move.
     */
    private int voiceProgress;

    @Override
    protected int getLayoutId() {
        return R.layout.my_audio_playbar;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews(){
        playButton = findViewById(R.id.play_btn);
        displayNameView = findViewById(R.id.display_name);
        popVoiceImage = findViewById(R.id.pop_voice_img);
        voiceSeekBar = findViewById(R.id.pop_voice_seek);
        playModeButton = findViewById(R.id.iv_mix_play_mode);
        // The first redraw runs before the seek bar listener is set up.
        refreshPlayState();
        setupVoiceSeekBar();
    }

    private void show(){
        if(getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    private void hide(){
        if(getView()!=null) {
            getView().setVisibility(View.GONE);
        }
    }

    /**
     * A null current song hides the bar and skips all other updates. Otherwise the bar is shown,
     * and the volume, play icon, song label and both click listeners are set again, replacing
     * those from the previous call.
     */
    private void refreshPlayState(){
        Music currentMusic = MixAudioHelper.getInstance().getCurrentMusic();
        if(currentMusic == null){
            hide();
            return;
        }
        show();

        // Seeds the seek bar from the stored mix volume so it matches the player after each
        // redraw.
        onVolumeChanged(AppState.mixVoice.get());

        if(MixAudioHelper.getInstance().isPlaying()){
            playButton.setImageResource(R.drawable.ic_mix_buttom_bar_pause);
        }else{
            playButton.setImageResource(R.drawable.ic_mix_buttom_bar_play);
        }

        // The label reads song name, a dash, then artist.
        displayNameView.setText(currentMusic.getSongName()+"-"+currentMusic.getSongAuth());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is read from the current room info at click time, so changes in
                // room rights apply without a redraw.
                EPermissionPlayMix permission = RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo());
                if(permission != EPermissionPlayMix.EPermission_Play_Mix_CanPlay){
                    ChatRoomLauncher.showPlayMixPermissionTip(permission,getActivity());
                    return;
                }
                // The icon is flipped from the state before the toggle: while playing, it becomes
                // the play icon and the toggle then pauses.
                playButton.setImageResource(MixAudioHelper.getInstance().isPlaying()?R.drawable.ic_mix_buttom_bar_play:R.drawable.ic_mix_buttom_bar_pause);
                MixAudioHelper.getInstance().togglePlayPause();
            }
        });

        refreshPlayModeIcon();

        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1: list, 2: random, 3: single
                switch (MixPlayMode.getMode()) {
                    case MixPlayMode.MODE_LIST:
                        MixPlayMode.setMode(MixPlayMode.MODE_SINGLE);
                        ToastUtils.showToast(R.string.mixplay_single);
                        break;
                    case MixPlayMode.MODE_SINGLE:
                        MixPlayMode.setMode(MixPlayMode.MODE_RANDOM);
                        ToastUtils.showToast(R.string.mixplay_random);
                        break;
                    case MixPlayMode.MODE_RANDOM:
                        MixPlayMode.setMode(MixPlayMode.MODE_LIST);
                        ToastUtils.showToast(R.string.mixplay_list);
                        break;
                }
                refreshPlayModeIcon();
            }
        });

    }

    private void refreshPlayModeIcon(){
        // Guards against a call before initViews has found the button.
        if(playModeButton==null){
            return;
        }
        // An unknown mode keeps the current icon.
        switch (MixPlayMode.getMode()) {
            case MixPlayMode.MODE_LIST:
                playModeButton.setImageResource(R.drawable.ic_mix_mode_list);
                break;
            case MixPlayMode.MODE_SINGLE:
                playModeButton.setImageResource(R.drawable.ic_mix_mode_single);
                break;
            case MixPlayMode.MODE_RANDOM:
                playModeButton.setImageResource(R.drawable.ic_mix_mode_random);
                break;
        }
    }

    private void setupVoiceSeekBar() {

        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                voiceProgress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is sent to the player; 0 also shows the mute toast.
                MixPlayer.Companion.getInstance().setMixVolume(voiceProgress);
                onVolumeChanged(voiceProgress);
                if (voiceProgress == 0) {
                    ToastUtils.showToast(R.string.room_mute);
                }
            }
        });
    }
    private void onVolumeChanged(int progress) {
        // Zero counts as muted.
        boolean settingEnable = progress != 0;
            setVolume(settingEnable,progress);
    }

    public void setVolume(boolean set, final int progress) {

        // Only moves the seek bar thumb to the given position.
        voiceSeekBar.setProgress(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onMixAudioStateChange(MixAudioHelper.MixStateChange stateChange){
        MixAudioState state = stateChange.state;
        if (state != MixAudioState.playing && state != MixAudioState.pause && state != MixAudioState.stop
                && state != MixAudioState.finish) {
            MixAudioState error = MixAudioState.error;
        }
        refreshPlayState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMixInfo(ChatRoomEvents.RoomEventStub event) {
        refreshPlayState();

    }
}
