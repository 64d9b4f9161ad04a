/*
 * Keeps the user's mix song list and plays one track at a time through a shared singleton. The
 * list comes from the server through loadMyMusicList. addMusic and removeMusic each change it
 * locally, fetch it again and post MixListChange on the event bus. Play state is held here in
 * state and currentMusic, while MixPlayer does the actual playing. startMix stops any running
 * track first, and falls through to playNextMix when the local file is missing. When
 * onMixAudioState reports finish, the next track is picked unless the room type is 20 or 21, and
 * every reported state is reposted as MixStateChange.
 */
package com.melnotia.maimai.module.mix;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.MixAudioListener;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.preference.bean.MixPlayMode;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.lifecycle.AppStateListener;

import io.agora.openacall.OpenCallManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MixAudioHelper implements MixAudioListener {
    private static String TAG = "MixAudioHelper";
    private static MixAudioHelper instance;
    /**
     * A successful fetch replaces the whole list. The synchronized wrapper serializes single calls
     * such as add, remove and indexOf.
     */
    private List<Music> musicList = Collections.synchronizedList(new ArrayList<Music>());
    /**
     * addMusic refuses new songs once the local count reaches this value, and loadMyMusicList asks
     * for a page of the same size.
     */
    public static final int MAX_MUSIC_COUNT = 100;
    /**
     * The track last handed to startMix, or null after a reset. playNextMix looks up its position
     * in the list to choose what comes next.
     */
    private Music currentMusic;
    /**
     * Starts as noPlay. stopMix returns early only for stop, so a call made in noPlay still sets
     * stop and stops the player.
     */
    private MixAudioState state = MixAudioState.noPlay;
    /**
     * A single listener, told only after a fetch that returns code 200 with data.
     */
    private OnListChangedListener listener;

    private MixAudioHelper() {
        init();
    }

    /**
     * Every call takes the class lock, so the nested check already runs under it. The first call
     * builds the instance, and init passes it to OpenCallManager.
     */
    public static MixAudioHelper getInstance() {
        synchronized (MixAudioHelper.class) {
            if (instance == null) {
                synchronized (MixAudioHelper.class) {
                    if (instance == null)
                        instance = new MixAudioHelper();
                }
            }
            return instance;
        }
    }

    private void init() {
        registerChatRoom2();
    }

    private void registerChatRoom2() {
        OpenCallManager.getInstance().registerChatRoom(this);
    }

    /**
     * getInstance keeps returning the same object afterwards and does not register it again.
     */
    public void unregisterChatRoom() {
        OpenCallManager.getInstance().unRegisterChatRoom(this);
    }

    /**
     * Both pause and stop give false here, so togglePlayPause treats a stopped mix like a paused
     * one.
     */
    public Boolean isPlaying() {
        return (state == MixAudioState.playing);
    }

    /**
     * Hands out the live list rather than a copy, so callers see later clears and refills.
     */
    public List<Music> getMusicList() {
        return musicList;
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    public MixAudioState getState() {
        return state;
    }

    /**
     * Requests page 1 of up to 100 songs. Without a network it shows a toast and returns without
     * touching the list or the listener.
     */
    public void loadMyMusicList() {
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        MaiMaiAgent.getMyMusicList(1, 100)
                .subscribe(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        Logger.tag(TAG).info("getMyMusicList error");
                    }

                    public void handleResponse(HttpResponse<List<Music>> response) {
                        // Only code 200 with data replaces the list. Between clear and addAll the
                        // list is briefly empty to any other reader.
                        if (response.code == 200 && response.data != null) {
                            Logger.tag(TAG).info("getMyMusicList success");
                            musicList.clear();
                            musicList.addAll(response.data);

                            if (listener != null) {
                                listener.onListChanged();
                            }
                            // When the server returns an empty list, all cached mix files are
                            // dropped. For example, [] leaves size 0 and triggers clearAllCache.
                            if (musicList.size() <= 0) {
                                MixDownloadManager.clearAllCache();
                            }
                        } else {
                            Logger.tag(TAG).info("getMyMusicList empty");
                            // On any other response the old list stays, and the cache is cleared
                            // only if that list was already empty.
                            if (musicList.size() <= 0) {
                                MixDownloadManager.clearAllCache();
                            }
                        }
                    }
                });
    }

    /**
     * Deletes one song on the server by its mySongId. The local list changes only after the server
     * answers with code 200.
     */
    public void removeMusic(final Music music) {
        if (music == null) {
            return;
        }
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        // indexOf relies on Music.equals, and a song not in the list returns without sending a
        // request.
        int position = musicList.indexOf(music);
        if (position < 0) {
            return;
        }
        int[] idArray = new int[1];
        idArray[0] = music.getMySongId();
        MaiMaiAgent.deleteMusic(idArray).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((HttpResponse) o);
            }

            @Override
            public void onFailure(BaseException e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastUtils.showToast(e.getMessage());
                } else {
                    ToastUtils.showToast(R.string.something_is_wrong);
                }
            }

            public void handleResponse(HttpResponse<String> response) {
                if (response.code == 200) {
                    ToastUtils.showToast(R.string.succeed);
                    // Removes the song locally and deletes its cached file, then fetches the list
                    // again and posts MixListChange. currentMusic is left as it is even if it was
                    // the removed song.
                    musicList.remove(music);
                    MixDownloadManager.getInstance().deleteLocalCache(music);
                    loadMyMusicList();
                    EventBusHelper.postMessage(new MixListChange());
                } else {
                    if (!TextUtils.isEmpty(response.message)) {
                        ToastUtils.showToast(response.message);
                    }
                }
            }
        });
    }

    /**
     * The listener parameter hides the field of the same name. It gets onBackground when the add
     * fails or is refused, and onForeground when the request succeeds.
     */
    public void addMusic(final Music music, final AppStateListener listener) {
        if (music == null) {
            return;
        }
        Logger.tag(TAG).info("addAudio begin.");
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            if (listener != null) {
                listener.onBackground();
            }
            return;
        }
        // The cap is checked against the local count: with 100 songs already present, no request
        // is sent.
        if (musicList.size() >= MAX_MUSIC_COUNT) {
            ToastUtils.showToast(R.string.music_limit_top);
            if (listener != null) {
                listener.onBackground();
            }
            return;
        }
        MaiMaiAgent.addMusic(music).subscribe(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((HttpResponse) o);
            }

            @Override
            public void onFailure(BaseException e) {
                if (TextUtils.isEmpty(e.getMessage())) {
                    ToastUtils.showToast(R.string.something_is_wrong_please_contact);
                    Logger.debugAll("==addMusic==e:%s", e);
                } else {
                    ToastUtils.showToast(e.getMessage());
                    Logger.debugAll("==addMusic==e:%s", e.getMessage());
                }

                if (listener != null) {
                    listener.onBackground();
                }
                Logger.debugAll("addAudio onError(%s).", music.getSongName());
            }

            // Runs for any delivered response whatever response.code holds. The song is appended
            // locally, and the later fetch replaces the list with the server's copy.
            public void handleResponse(HttpResponse<String> response) {
                musicList.add(music);
                loadMyMusicList();
                EventBusHelper.postMessage(new MixListChange());
                if (listener != null) {
                    listener.onForeground();
                }
                Logger.tag(TAG).info("addAudio onSuccess(%s).", music.getSongName());
            }
        });
    }

    /**
     * Requires a non-null music, which is dereferenced at once for logging. state becomes playing
     * before the file is checked.
     */
    public void startMix(Music music) {
        Logger.tag(TAG).info("startMix (mixBen) " + music.getSongPath());
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            Logger.tag(TAG).info("startMix return no network");
            return;
        }
        // Stops the running track without clearing currentMusic, so a pause or play state never
        // reaches MixPlayer.start twice.
        if (state == MixAudioState.playing
                || state == MixAudioState.pause) {
            stopMix(false);
        }
        currentMusic = music;
        state = MixAudioState.playing;

        String playPath = PlayPathResolver.resolvePlayPath(music);
        boolean isFileExist = FileUtils.isFileExists(playPath);

        if (!isFileExist) {
            Logger.tag(TAG).debugAll("Music file is not exist");
            ToastUtils.showToast(R.string.something_is_wrong);
        }

        // With the file missing, currentMusic already points at this song, so playNextMix advances
        // from its position instead of restarting at the top.
        if (!isFileExist) {
            playNextMix();
        } else {
            //检查音乐文件完整性
            MixDownloadManager.checkMusicIntegrality(music);
            //播放
            MixPlayer.Companion.getInstance().start(music);
        }
    }

    /**
     * With no current track, playback begins wherever playNextMix chooses. Otherwise the same song
     * is started from scratch.
     */
    public void startCurrentMix() {
        Logger.tag(TAG).info("startMix (void) ");
        if (currentMusic == null) {
            playNextMix();
        } else {
            startMix(currentMusic);
        }
    }

    public void resetMix() {
        stopMix(true);
    }

    /** Stops the mix and keeps the current track. */
    public void stopMix() {
        stopMix(false);
    }

    /**
     * reSet also forgets currentMusic. When state is already stop, only that clearing happens and
     * MixPlayer is not called.
     */
    public void stopMix(boolean reSet) {
        if (state == MixAudioState.stop) {
            if (reSet) {
                currentMusic = null;
            }
            return;
        }
        Logger.tag(TAG).info("stopMix -- reSet: " + reSet);
        state = MixAudioState.stop;
        if (reSet) {
            currentMusic = null;
        }
        MixPlayer.Companion.getInstance().stop();
    }

    /**
     * No state check is made, so pausing from stop or noPlay still marks the mix as paused.
     */
    public void pauseMix() {
        Logger.tag(TAG).info("pauseMix -- ");
        state = MixAudioState.pause;
        MixPlayer.Companion.getInstance().pause();
    }

    public void resumeMix() {
        Logger.tag(TAG).info("resumeMix -- ");
        state = MixAudioState.playing;
        MixPlayer.Companion.getInstance().resume();
    }

    /**
     * unmodifiableList is a read-only view, not a copy, so changes to musicList during this method
     * show through it.
     */
    public void playNextMix() {
        List<Music> mCopyMusicList = Collections.unmodifiableList(musicList);
        Logger.tag(TAG).info("playNextMix -- ");
        if (mCopyMusicList.size() <= 0) {
            Logger.tag(TAG).debugAll("have no musics");
            return;
        }
        // Returning here when no file exists guarantees that the search loop below finds a
        // playable song, as long as the list does not change meanwhile.
        int fileExistSize = countExistingFiles(mCopyMusicList);
        if (fileExistSize == 0) {
            Logger.tag(TAG).debugAll("playNextMix size==0 return");
            stopMix(true);
            return;
        }

        // Gives -1 when currentMusic is null or no longer in the list, and each mode then falls
        // back to index 0.
        int index = mCopyMusicList.indexOf(currentMusic);
        int listSize = mCopyMusicList.size();
        // 1: list order, 2: random, 3: single
        switch (MixPlayMode.getMode()) {
            // Moves one step and wraps at the end. For example, size 3 with index 2 becomes 3,
            // which wraps to 0.
            case MixPlayMode.MODE_LIST:
                Logger.tag(TAG).debugAll("playMix mode list");
                if (index >= 0 && index < listSize) {
                    index++;
                    if (index >= listSize) {
                        index = 0;
                    }
                } else {
                    index = 0;
                }
                break;
            // Keeps the same index, so the finished track is replayed.
            case MixPlayMode.MODE_SINGLE:
                Logger.tag(TAG).debugAll("playMix mode single");
                if (!(index >= 0 && index < listSize)) {
                    index = 0;
                }
                break;
            // Draws until the result differs from the current index, so size 3 with index 1 yields
            // 0 or 2. A one-song list keeps its index.
            case MixPlayMode.MODE_RANDOM:
                Logger.tag(TAG).debugAll("playMix mode random");
                if (index >= 0 && index < listSize) {
                    int newIndex = index;
                    if (listSize > 1) {
                        do {
                            newIndex = new Random().nextInt(listSize);
                        } while (newIndex == index);
                    }
                    index = newIndex;
                } else {
                    index = 0;
                }
                break;
        }
        Music nextMusic = mCopyMusicList.get(index);
        // Walks forward from the chosen slot, wrapping to the start, until a song with a local
        // file turns up. For example, size 3 with slot 2 missing tries slot 0 next.
        while (!isFileExist(nextMusic)) {
            index = index + 1;
            if (index >= listSize) {
                index = 0;
            }
            nextMusic = mCopyMusicList.get(index);
        }

        Logger.tag(TAG).debugAll("playNextMix -- " + nextMusic.getSongPath());
        // After this call state is stop, so the stop check inside startMix does nothing more.
        stopMix(false);
        startMix(nextMusic);
        EventBusHelper.postMessage(new ChatRoomEvents.RoomEventStub());
    }

    @Override
    public void onMixAudioState(MixAudioState state) {
        // finish starts the next track unless the room's eType is 20 or 21. The state is reposted
        // either way.
        if (state == MixAudioState.finish) {
            boolean isBell = RoomManagerUtils.getRoomInfo().eType == 20 || RoomManagerUtils.getRoomInfo().eType == 21;
            if (!isBell) {
                Logger.tag(TAG).debugAll("onMixAudioStateChange playNextMix");
                playNextMix();
            }
        }
        EventBusHelper.postMessage(new MixStateChange(state));
    }

    @Override
    public void onMixFilesLoaded(List<String> files) {
    }

    /**
     * Called from stop or noPlay, this goes to resumeMix, which sets playing and calls resume
     * without starting a track.
     */
    public void togglePlayPause() {
        if (isPlaying()) {
            pauseMix();
        } else {
            resumeMix();
        }
    }

    /**
     * Event posted for every state received in onMixAudioState, carrying that state unchanged.
     */
    public static class MixStateChange {
        public MixAudioState state;

        public MixStateChange(MixAudioState state) {
            this.state = state;
        }
    }

    /**
     * Carries no data. Receivers are expected to read getMusicList themselves.
     */
    public static class MixListChange {

    }

    public static class MusicHolder {
        public Music music;

        public MusicHolder(Music music) {
            this.music = music;
        }
    }

    /**
     * Pairs a song with start and end indexes. The indexes are package-private, so they can be
     * read only inside this package.
     */
    public static class MusicPosition {
        public Music music;
        int startIndex;
        int endIndex;

        public MusicPosition(Music music, int startIndex, int endIndex) {
            this.music = music;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }


    public interface OnListChangedListener {
        void onListChanged();
    }




    /**
     * An empty or null path gives false. Otherwise the first song whose songPath equals it by
     * TextUtils.equals gives true.
     */
    public boolean isMusicInList(String songPath) {
        List<Music> mCopyMusicList = Collections.unmodifiableList(musicList);
        if (!TextUtils.isEmpty(songPath) && mCopyMusicList != null) {
            for (Music music : mCopyMusicList) {
                if (TextUtils.equals(music.getSongPath(), songPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null song or an empty resolved path counts as missing. Only misses are logged.
     */
    public boolean isFileExist(Music music) {
        if (music == null) {
            return false;
        }
        boolean result = false;
        // An empty resolved path counts as missing, and only a non-empty path is checked on disk.
        String localPath = PlayPathResolver.resolvePlayPath(music);
        if (!StringUtils.isEmpty((CharSequence) localPath)) {
            result = FileUtils.isFileExists(localPath);
        }
        if (!result) {
            Logger.tag(TAG).info("isFileExist " + music.getSongPath() + "--isFileExist--" + result);
        }
        return result;
    }

    /**
     * A null or empty list gives 0. Otherwise the count includes every entry whose resolved local
     * file exists.
     */
    public int countExistingFiles(List<Music> list) {
        if (list == null || list.size() == 0) {
            return 0;
        }
        int total = 0;
        for (Music music : list) {
            if (isFileExist(music)) {
                total++;
            }
        }
        Logger.tag(TAG).info("getMusicListExistFileSize -- " + total);
        return total;
    }


    public OnListChangedListener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener, and passing null stops the notifications.
     */
    public void setListener(OnListChangedListener listener) {
        this.listener = listener;
    }
}
