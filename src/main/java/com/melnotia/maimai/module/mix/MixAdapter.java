/*
 * Binds each Music row of a mix-audio list to one of four visual states and wires the row's state
 * icon to the matching action. A row can be the current track (pause or play icon, highlighted
 * name), playable (added or listed, with its file on disk), downloading (progress bar, tap to
 * retry) or not downloaded (tap to start). Playback and list membership go through MixAudioHelper
 * and files go through MixDownloadManager, gated by the room's play-mix permission or by download
 * limits. Helper and room events on the bus trigger a full rebind once registerEventBus has been
 * called.
 */
package com.melnotia.maimai.module.mix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;
import com.melnotia.maimai.utils.roomManager.pojo.EPermissionPlayMix;
import com.melnotia.maimai.utils.lifecycle.AppStateListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MixAdapter extends PTBaseAdapter {

    private static final String TAG = "MixAdapter";

    /**
     * Source codes passed to the constructor. Only FROM_MY_MUSIC changes behaviour here: it
     * enables long-press removal and exempts the list from the download-count limit.
     */
    public final static int FROM_MY_MUSIC = 1;
    public final static int FROM_HOT_MUSIC = 2;
    public final static int FROM_ROOM_MUSIC = 3;

    private int fromType;

    /**
     * Every item is cast to Music, so the list must hold only Music instances.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItemView(helper, (Music) item);
    }

    public MixAdapter(List<Music> list, int type) {
        super(R.layout.mix_audio_list_item,
                list);
        this.fromType = type;
    }

    public void registerEventBus() {
        EventBusHelper.registerMessageReceiver(this);
    }

    public void unregisterEventBus() {
        EventBusHelper.unregisterMessageReceiver(this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Any playback or list change rebinds every row, because the highlighted current track and the
     * icons depend on the helper's global state rather than on per-item data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMixAudioStateChange(MixAudioHelper.MixStateChange change) {
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMixAudioStateChange(MixAudioHelper.MixListChange change) {
        notifyDataSetChanged();
    }

    /**
     * Any room event stub also rebinds all rows, so permission-dependent taps and icons are
     * re-evaluated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMixAudioInfo(ChatRoomEvents.RoomEventStub o) {
        notifyDataSetChanged();
    }

    /**
     * Checks the room's play-mix permission before pausing or resuming. Without CanPlay, a tip
     * dialog is shown and the player is left untouched.
     */
    private void togglePlay(Music currentMusic) {
        EPermissionPlayMix playMixPermission = RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo());
        if (playMixPermission != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            ChatRoomLauncher.showPlayMixPermissionTip(playMixPermission, (FragmentActivity) mContext);
            return;
        }

        MixAudioHelper.getInstance().togglePlayPause();
    }

    /**
     * Starts the track through two gates in order: the room permission, then a local file
     * integrity check that shows its own retry dialog when it fails.
     */
    private void playMusic(final Music currentMusic) {
        EPermissionPlayMix playMixPermission = RoomUtils.getPlayMixPermission(RoomManagerUtils.getRoomInfo());
        if (playMixPermission != EPermissionPlayMix.EPermission_Play_Mix_CanPlay) {
            ChatRoomLauncher.showPlayMixPermissionTip(playMixPermission, (FragmentActivity) mContext);
            return;
        }

        boolean musicIntegrality = checkMusicIntegrity(currentMusic);
        if (!musicIntegrality) {
            return;
        }

        MixAudioHelper.getInstance().startMix(currentMusic);
    }

    private void retryDownload(Music currentMusic) {
        // Near-finished downloads are left alone. At 97, progress is reset to 0 and the download
        // is stopped; at 98 or above, the tap does nothing. Posting MixListChange then makes every
        // registered adapter rebind.
        if (currentMusic.getDownloadProgress() >= 98) {
            return;
        }

        currentMusic.setDownloadProgress(0);
        MixDownloadManager.getInstance().stopDownload(currentMusic, true);
        EventBusHelper.postMessage(new MixAudioHelper.MixListChange());
    }

    /**
     * Each check that fails returns early with feedback, in this order: the concurrent-download
     * slot, free space, the download-count limit (skipped for FROM_MY_MUSIC lists) and network
     * availability. Progress is zeroed and the download started only after all of them pass.
     */
    private void beginDownload(final Music currentMusic) {
        Logger.debugAll("==handleBeginDownload==");
        boolean isLimitCount = MixDownloadManager.getInstance().isMaxConcurrentReached();
        if (isLimitCount) {
            Logger.debugAll("==handleBeginDownload.isLimitCount==");
            ToastUtils.showToast(R.string.something_is_wrong_please_contact);
            return;
        }

        boolean hasEnoughSpace = MixDownloadManager.hasEnoughSpace(currentMusic);
        if (!hasEnoughSpace) {
            Logger.debugAll("==checkDownloadSpace==");
            showDownloadSpaceError();
            return;
        }

        if (MixDownloadManager.getInstance().isDownloadLimitReached() && fromType != FROM_MY_MUSIC) {
            Logger.debugAll("==MixDownloadManager.getInstance().isMineMixIsLimit()\n" +
                    "                && fromType != FROM_MY_MUSIC==");
            ToastUtils.showToast(R.string.number_limit);
            return;
        }

        boolean networkAvailable = NetUtils.isNetworkAvailable();
        if (!networkAvailable) {
            ToastUtils.showToast(R.string.something_is_wrong_please_contact);
            Logger.debugAll("==something_is_wrong_please_contact !isNetworkAvailable==");
            return;
        }

        currentMusic.setDownloadProgress(0);
        List<Music> musicList = MixAudioHelper.getInstance().getMusicList();
        // A track already in the helper's list downloads at once. Otherwise it is added first and
        // the download starts only in the listener's onForeground callback; onBackground just
        // logs, and no download begins.
        if (null != musicList && musicList.contains(currentMusic)) {
            // 如果已经在歌单中了 直接开始下载
            Logger.debugAll("==handleBeginDownload 如果已经在歌单中了 直接开始下载==");
            MixDownloadManager.getInstance().startDownload(currentMusic);
            EventBusHelper.postMessage(new MixAudioHelper.MixListChange());
        } else {
            Logger.debugAll("==handleBeginDownload 网络添加==");
            MixAudioHelper.getInstance().addMusic(currentMusic, new AppStateListener() {
                @Override
                public void onForeground() {
                    MixDownloadManager.getInstance().startDownload(currentMusic);
                    EventBusHelper.postMessage(new MixAudioHelper.MixListChange());
                }

                @Override
                public void onBackground() {
                    Logger.debugAll("==addAudio fail==");
                }
            });
        }
    }

    private void showDownloadSpaceError() {
        PTPowerDialog.Companion.builder((FragmentActivity) mContext)
                .title(R.string.failed)
                .content(R.string.room_insufficient_space_before_downloading)
                .sure(R.string.i_know)
                .show();
    }

    /**
     * Returns the integrity result unchanged. On failure it also shows a dialog whose retry button
     * deletes the local cache and restarts the download, while the caller stops.
     */
    private boolean checkMusicIntegrity(final Music currentMusic) {
        boolean musicIntegrality = MixDownloadManager.checkMusicIntegrality(currentMusic);
        if (!musicIntegrality) {
            PTPowerDialog.Companion.builder((FragmentActivity) mContext)
                    .title(R.string.failed)
                    .content(R.string.something_is_wrong_please_contact)
                    .cancel(R.string.i_know)
                    .sure(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debugAll("==something_is_wrong_please_contact !musicIntegrality==");
                            MixDownloadManager.getInstance().deleteLocalCache(currentMusic);
                            MixDownloadManager.getInstance().startDownload(currentMusic);
                        }
                    })
                    .show();
        }
        return musicIntegrality;
    }

    /**
     * Holders are recycled, so the branches below set the icon, the progress visibility and the
     * click listener again for every state rather than relying on earlier values.
     */
    protected void bindItemView(BaseViewHolder holder, Music currentMusic) {
        ImageView ivState = holder.getView(R.id.audio_play_state);
        TextView tvMusicName = holder.getView(R.id.audio_display_name);
        TextView tvPerformer = holder.getView(R.id.audio_display_artis);
        TextView tvSource = holder.getView(R.id.audio_display_source);
        View playContainer = holder.getView(R.id.audio_display_container);
        View playBg = holder.getView(R.id.audio_display_select);
        MusicProgressView progressView = holder.getView(R.id.progress_download);
        tvMusicName.setText(currentMusic.getSongName());
        tvPerformer.setText(CacheUtils.formatSize(currentMusic.getSongSize()) + "-" + currentMusic.getSongAuth());
        // A path that does not start with http counts as local. Remote paths with source 1 or 2
        // credit the uploader, source 3 is labelled local, and any other source leaves the label
        // as it was.
        if (!currentMusic.getSongPath().startsWith("http")) {
            tvSource.setText(ResourceUtils.getString(R.string.room_from_local_music));
        } else if (currentMusic.getSongSource() == 1
                || currentMusic.getSongSource() == 2) {
            tvSource.setText(ResourceUtils.getString(R.string.room_from_) + currentMusic.getUploadUserName());
        } else if (currentMusic.getSongSource() == 3) {
            tvSource.setText(ResourceUtils.getString(R.string.room_from_local_music));
        }

        if (fromType == FROM_MY_MUSIC) {
            playContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PTPowerDialog.Companion.builder((FragmentActivity) mContext)
                            .content(R.string.room_remove_song_from_library)
                            .cancel(R.string.cancel)
                            .sure(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // If this track is the one playing, playback is reset first,
                                    // and then the track is removed from the helper's list.
                                    if (MixAudioHelper.getInstance().isPlaying()
                                            && MixAudioHelper.getInstance().getCurrentMusic().equals(currentMusic)) {
                                        MixAudioHelper.getInstance().resetMix();
                                    }

                                    MixAudioHelper.getInstance().removeMusic(currentMusic);
                                }
                            }).show();

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        // A row counts as current only when equals matches and the song paths are also identical.
        // An equal Music that points at another file is drawn as not current.
        Music currentPlayingMusic = MixAudioHelper.getInstance().getCurrentMusic();
        if (currentPlayingMusic != null
                && currentPlayingMusic.equals(currentMusic)
                && currentPlayingMusic.getSongPath().equals(currentMusic.getSongPath())) {
            // The pause icon shows while playing and the play icon while paused; the progress bar
            // is hidden either way.
            if (MixAudioHelper.getInstance().isPlaying()) {
                ivState.setImageResource(R.drawable.ic_mix_audio_list_pause);
                progressView.setVisibility(View.GONE);
            } else {
                ivState.setImageResource(R.drawable.ic_mix_audio_list_playing);
                progressView.setVisibility(View.GONE);
            }
            playBg.setVisibility(View.VISIBLE);
            tvMusicName.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.music_select_color));

            //判断是否停止状态
            if (MixAudioHelper.getInstance().getState() == MixAudioState.stop) {
                ivState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playMusic(currentMusic);
                        // Calling notifyDataSetChanged right after each action redraws the rows at
                        // once instead of waiting for a bus event.
                        notifyDataSetChanged();
                    }
                });
            } else {
                ivState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlay(currentMusic);
                        notifyDataSetChanged();
                    }
                });
            }
            Logger.tag(TAG).debug("doLogic playing audio equal");
        } else {
            Logger.tag(TAG).debug("doLogic playing audio is not equal");
            playBg.setVisibility(View.INVISIBLE);
            tvMusicName.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.white));
            // A row is playable only if both hold: the track is marked added (isAdd 1) or sits in
            // the helper's list, and its file exists. An added track whose file is gone falls
            // through to the download branches.
            if ((currentMusic.getIsAdd() == 1
                    || MixAudioHelper.getInstance().getMusicList().contains(currentMusic))
                    && MixDownloadManager.checkDownloadFileExist(currentMusic)) {
                ivState.setImageResource(R.drawable.ic_mix_audio_list_play);
                progressView.setVisibility(View.GONE);
                //可以播放状态
                ivState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playMusic(currentMusic);
                        notifyDataSetChanged();
                    }
                });
                Logger.tag(TAG).debug("doLogic can play");
            } else {
                Logger.tag(TAG).debug("doLogic downloading or  begin download");
                // Tapping while downloading goes to retryDownload, which restarts the download
                // unless progress has reached 98.
                boolean inDownloading = MixDownloadManager.getInstance().isInDownloading(currentMusic);
                if (inDownloading) {
                    //正在下载
                    Logger.tag(TAG).debug("doLogic downloading");
                    ivState.setImageResource(R.drawable.ic_mix_audio_list_downloading);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setMusic(currentMusic);

                    ivState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryDownload(currentMusic);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    //未下载
                    Logger.tag(TAG).debug("doLogic begin download");
                    ivState.setImageResource(R.drawable.ic_mix_audio_list_download);
                    progressView.setVisibility(View.GONE);
                    ivState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            beginDownload(currentMusic);
                            notifyDataSetChanged();
                            Logger.tag(TAG).debug("doLogic startDownload");
                        }
                    });
                }
            }
        }

    }
}
