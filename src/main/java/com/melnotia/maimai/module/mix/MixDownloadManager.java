/*
 * Downloads songs for mix playback into the mix music folder through FileDownloader, keeping a
 * singleton list that ties each Music to its current download id. startDownload derives every file
 * name from an MD5 of the song path, downloads into a .tmp file and records the task. The one
 * shared listener's callbacks map a task back to its Music by id, then post progress events, or
 * rename the finished file and cache its hash, or delete the song's files and notify on error.
 * Pause, stop and cancel clear library tasks and can delete the song's files and cached hash.
 * Static helpers report file existence, hash match, free space and count limits.
 */
package com.melnotia.maimai.module.mix;

import android.os.Build;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.dallevex.keke.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.melnotia.log.Logger;
import com.melnotia.maimai.FilePaths;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.model.Music;
import com.melnotia.maimai.utils.SpaceUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MixDownloadManager {

    /**
     * Log tag for every message here, including those from the static nested listener.
     */
    private static String TAG = "MixDownloadManager";

    /**
     * Name of the CacheDiskUtils instance that maps each song's path hash to the MD5 of its
     * finished file.
     */
    private final static String MD5_CACHE_NAME = "CacheName_MusicMd5";
    /**
     * Compared by isMaxConcurrentReached with the number of tracked entries, which still counts
     * songs paused without being stopped.
     */
    public final static int MAX_CONCURRENT_TASKS = 5;

    private static MixDownloadManager instance;

    /**
     * One listener serves every task started here, so its callbacks must find the Music by task
     * id.
     */
    private MixDownloadListener listener;
    /**
     * Entries are added by startDownload and removed on stop, completion or error, or all at once
     * by cancelAllDownloads.
     */
    private List<MixDownloadTask> downloadTasks;

    /**
     * Created lazily on first call; synchronized so concurrent first calls build only one instance
     * and run setUp once.
     */
    public static synchronized MixDownloadManager getInstance() {
        if (instance == null) {
            instance = new MixDownloadManager();
        }
        return instance;
    }

    /** Creates the manager at app start, so the downloader and the mix folder are ready. */
    public static void init() {
        getInstance();
    }

    private MixDownloadManager() {
        setUp();
    }

    /**
     * The downloader and task list are prepared before the folder is created; initHooks has an
     * empty body.
     */
    private void setUp() {
        initDownloader();
        ensureCacheDir();
        initHooks();
    }

    private void ensureCacheDir() {
        FileUtils.createOrExistsDir(FilePaths.getMixMusicDir());
    }

    /**
     * Progress callbacks are posted to the UI thread in 200 ms batches; the null checks keep an
     * existing listener and list if this runs again.
     */
    private void initDownloader() {
        FileDownloader.setup(Utils.getApp());
        FileDownloader.setGlobalPost2UIInterval(200);

        if (listener == null) {
            listener = new MixDownloadListener();
        }
        if (downloadTasks == null) {
            downloadTasks = new ArrayList<>();
        }
    }

    // starts the queued tasks of the listener in parallel
    public void bindListener() {
        FileDownloader.getImpl().start(listener, false);
    }

    /**
     * Ignores a null song or one with an empty path; otherwise any earlier download of the same
     * song is replaced by a fresh one.
     */
    public void startDownload(Music music) {
        if (music == null) {
            return;
        }
        if (StringUtils.isEmpty(music.getSongPath())) {
            return;
        }

        MixFilePaths paths = MixFilePaths.PathsFactory.create(music);
        if (paths == null) {
            return;
        }
        // Drops any older entry for this song so updateTask appends a fresh one holding the new
        // id.
        removeTask(music);

        String tempFilePath = paths.tempFilePath;

        BaseDownloadTask downloadTask = FileDownloader.getImpl().create(music.getSongPath());
        // Forces a fresh download even if a completed file exists at the target, so resumeDownload
        // restarts from zero.
        downloadTask.setForceReDownload(true);
        // The download lands in the .tmp path and gets its final name only on completion, so an
        // unfinished file always ends in tmp, which deleteTempFiles matches.
        downloadTask.setPath(tempFilePath);
        downloadTask.setAutoRetryTimes(5);
        downloadTask.setListener(listener);
        // The returned id is stored by updateTask because callbacks carry only the task, and
        // findTaskById matches on this id.
        int newId = downloadTask.start();
        updateTask(music, downloadTask);

        Logger.tag(TAG).debug("startDownload (%s,%d)", music.getSongName(), newId);
    }

    public void pauseAllDownloads() {
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Acts only on a tracked song; the entry stays in downloadTasks, so isInDownloading keeps
     * returning true until stopDownload.
     */
    public void pauseDownload(Music music, boolean deleteCache) {
        int oldId = getDownloadTaskId2(music);
        if (oldId == -1) {
            return;
        }

        MixFilePaths paths = MixFilePaths.PathsFactory.create(music);
        if (paths == null) {
            return;
        }
        // Passes the task id and temp path to FileDownloader.clear.
        FileDownloader.getImpl().clear(oldId, paths.tempFilePath);
        if (deleteCache) {
            deleteLocalCache(music);
        }
        if (music != null) {
            Logger.tag(TAG).debug("pauseDownload " + music.getSongName());
        }
    }

    public void resumeDownload(Music music) {
        startDownload(music);
    }

    /**
     * Besides pausing, removes the entry so the song stops counting toward both limits.
     */
    public void stopDownload(Music music, boolean deleteCache) {
        pauseDownload(music, deleteCache);
        removeTask(music);
        if (music != null) {
            Logger.tag(TAG).debug("stopDownload " + music.getSongName());
        }
    }

    /**
     * Clears each tracked library task, deletes each song's files and cached hash, then empties
     * the list.
     */
    public void cancelAllDownloads() {
        if (downloadTasks == null) {
            return;
        }
        if (downloadTasks.size() <= 0) {
            return;
        }
        for (MixDownloadTask task : downloadTasks) {
            if (task == null) {
                continue;
            }
            if (task.music == null) {
                continue;
            }
            if (task.downloadTask != null) {
                MixFilePaths paths = MixFilePaths.PathsFactory.create(task.music);
                if (paths != null) {
                    FileDownloader.getImpl().clear(task.taskId, paths.tempFilePath);
                }
            }
            // Runs for every entry with a Music, even one without a library task.
            deleteLocalCache(task.music);
        }
        // Emptied after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        downloadTasks.clear();
    }

    /**
     * Deletes only files whose last extension is tmp or temp, which matches both temp names from
     * PathsFactory; a file named hash.mp3.tmp gives the extension tmp, while finished .mp3 files
     * stay.
     */
    public static void deleteTempFiles() {
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                List<File> files = FileUtils.listFilesInDir(FilePaths.getMixMusicDir());
                if (files != null && files.size() > 0) {
                    for (File file : files) {
                        if (file == null) {
                            continue;
                        }
                        String fileExt = FileUtils.getFileExtension(file);
                        if (fileExt != null) {
                            if (fileExt.equalsIgnoreCase("tmp")
                                    || fileExt.equalsIgnoreCase("temp")) {
                                FileUtils.delete(file);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * With five tracked entries, 5 >= 5 gives true; a null list counts as not full.
     */
    public boolean isMaxConcurrentReached() {
        if (downloadTasks == null) {
            return false;
        }
        if (downloadTasks.size() >= MAX_CONCURRENT_TASKS) {
            return true;
        }
        return false;
    }

    /**
     * Finished songs plus tracked tasks are compared with 100; with 97 finished and 3 tracked, 97
     * + 3 = 100 returns true.
     */
    public boolean isDownloadLimitReached() {
        int downloadedMusicCount = 0;
        int downloadTaskSize = 0;

        if (MixAudioHelper.getInstance().getMusicList() != null) {
            downloadedMusicCount = MixAudioHelper.getInstance().getMusicList().size();
        }
        if (downloadTasks != null) {
            downloadTaskSize = downloadTasks.size();
        }

        if (downloadedMusicCount + downloadTaskSize >= 100) {
            return true;
        }
        return false;
    }

    /**
     * True while the song has an entry, including after pauseDownload.
     */
    public boolean isInDownloading(Music music) {
        boolean isInDownloading = hasDownloadTask(music);
        Logger.tag(TAG).debug("checkInDownloading music:(%s, %b)", music.getSongName(), isInDownloading);
        return isInDownloading;
    }

    /**
     * Removes the cached hash and deletes the final file and both temp files on a background
     * thread, so the files may still exist when this returns.
     */
    public void deleteLocalCache(final Music music) {
        if (music == null) {
            return;
        }
        final MixFilePaths paths = MixFilePaths.PathsFactory.create(music);
        if (paths == null) {
            return;
        }

        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(paths.md5)) {
                    if (getMd5Cache() != null) {
                        getMd5Cache().remove(paths.md5);
                    }
                }
                if (!StringUtils.isEmpty(paths.filePath)) {
                    FileUtils.delete(paths.filePath);
                }
                if (!StringUtils.isEmpty(paths.tempFilePath)) {
                    FileUtils.delete(paths.tempFilePath);
                }
                if (!StringUtils.isEmpty(paths.tempSecondFilePath)) {
                    FileUtils.delete(paths.tempSecondFilePath);
                }
                Logger.tag(TAG).debug("removeLocalCache deleteFile");
            }
        });
    }

    /**
     * Deletes only the two temp files and keeps the final file and its cached hash; called after a
     * download completes.
     */
    private void deleteTempCache(final Music music) {
        if (music == null) {
            return;
        }

        final MixFilePaths paths = MixFilePaths.PathsFactory.create(music);
        if (paths == null) {
            return;
        }

        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(paths.tempFilePath)) {
                    FileUtils.delete(paths.tempFilePath);
                }
                if (!StringUtils.isEmpty(paths.tempSecondFilePath)) {
                    FileUtils.delete(paths.tempSecondFilePath);
                }
                Logger.tag(TAG).debug("removeLocalCache deleteFile");
            }
        });
    }

    /**
     * Updates the first entry whose Music equals this one in place, otherwise appends a new entry;
     * any null argument or list leaves the list unchanged.
     */
    private void updateTask(Music music, BaseDownloadTask downloadTask) {
        if (music == null) {
            return;
        }
        if (downloadTask == null) {
            return;
        }
        if (downloadTasks == null) {
            return;
        }
        MixDownloadTask old = null;
        for (MixDownloadTask task : downloadTasks) {
            if (task == null) {
                continue;
            }
            if (task.music == null) {
                continue;
            }
            if (task.music.equals(music)) {
                old = task;
                break;
            }
        }

        if (old == null) {
            MixDownloadTask task = new MixDownloadTask(music, downloadTask.getId(), downloadTask);
            downloadTasks.add(task);
            return;
        }

        old.music = music;
        old.taskId = downloadTask.getId();
        old.downloadTask = downloadTask;
    }

    /**
     * True when any entry's Music equals the given one; null input gives false.
     */
    private boolean hasDownloadTask(Music music) {
        if (music == null) {
            return false;
        }
        if (downloadTasks == null) {
            return false;
        }
        MixDownloadTask old = null;
        for (MixDownloadTask task : downloadTasks) {
            if (task == null) {
                continue;
            }
            if (task.music == null) {
                continue;
            }
            if (task.music.equals(music)) {
                old = task;
                break;
            }
        }
        return (old != null);
    }

    /**
     * Removes at most one entry, the last matching index, since the loop keeps scanning after a
     * match.
     */
    private void removeTask(Music music) {
        if (music == null) {
            return;
        }
        if (downloadTasks == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < downloadTasks.size(); i++) {
            MixDownloadTask task = downloadTasks.get(i);
            if (task == null) {
                continue;
            }
            if (task.music == null) {
                continue;
            }
            if (task.music.equals(music)) {
                index = i;
            }
        }

        if (index != -1) {
            downloadTasks.remove(index);
        }
    }

    /**
     * Returns the last entry whose Music equals the given one, or null.
     */
    private MixDownloadTask findTask(Music music) {
        MixDownloadTask removeTask = null;
        for (MixDownloadTask task : downloadTasks) {
            if (task == null) {
                continue;
            }
            if (task.music == null) {
                continue;
            }
            if (task.music.equals(music)) {
                removeTask = task;
            }
        }

        if (removeTask != null) {
            return removeTask;
        }
        return null;
    }

    /**
     * Matches on task id, skipping entries without a Music; the last match wins.
     */
    private MixDownloadTask findTaskById(BaseDownloadTask task) {
        if (task == null) {
            return null;
        }
        MixDownloadTask removeTask = null;
        for (MixDownloadTask item : downloadTasks) {
            if (item == null) {
                continue;
            }
            if (item.music == null) {
                continue;
            }
            if (item.taskId == task.getId()) {
                removeTask = item;
            }
        }

        if (removeTask != null) {
            return removeTask;
        }
        return null;
    }

    /**
     * Returns -1 when the song is not tracked, which pauseDownload treats as nothing to pause.
     */
    private int getDownloadTaskId2(Music music) {
        MixDownloadTask task = findTask(music);
        if (task == null) {
            return -1;
        }
        Logger.tag(TAG).debug("getDownloadTaskId(%s, %d)", music.getSongName(), task.taskId);
        return task.taskId;
    }

    /**
     * Null when the task's id is not tracked, for example after removeTask already dropped it.
     */
    private Music findMusic(BaseDownloadTask task) {
        MixDownloadTask md = findTaskById(task);
        if (md == null) {
            return null;
        }
        return md.music;
    }

    /**
     * Gives the full path of the finished .mp3 for the song, built from the song path hash, or an
     * empty string when the factory yields nothing.
     */
    public static String getMixDownloadFilePath2(Music music) {
        MixFilePaths paths = MixFilePaths.PathsFactory.create(music);
        if (paths == null) {
            return "";
        }
        String filePath = paths.filePath;
        Logger.tag(TAG).debug("getMixDownloadFilePath(%s)", filePath);
        return filePath;
    }

    public static String getMixDownloadFileName2(Music music) {
        MixFilePaths paths = MixFilePaths.PathsFactory.create(music);
        if (paths == null) {
            return "";
        }
        String fileName = paths.fileName;
        Logger.tag(TAG).debug("getMixDownloadFileName(%s)", fileName);
        return fileName;
    }

    /**
     * Checks for the finished file in the mix folder; temp files do not count.
     */
    public static boolean checkDownloadFileExist(Music music) {
        // songs of source 3 are not downloaded
        if (music.getSongSource() == 3) {
            return true;
        }
        String filePath = MixDownloadManager.getMixDownloadFilePath2(music);
        boolean existFile = FileUtils.isFileExists(filePath);
        Logger.tag(TAG).debug("checkDownloadFileExist file(%s,%s,%b)", music.getSongName(), filePath, existFile);
        return existFile;
    }

    /**
     * Looks up by the song path hash; returns an empty string when the cache is missing or the
     * hash is empty, otherwise whatever the cache holds for that key.
     */
    public static String getCachedMd5(Music music) {
        if (getMd5Cache() == null) {
            return "";
        }

        MixFilePaths paths = MixFilePaths.PathsFactory.create(music);
        String md5Name = paths.md5;
        if (StringUtils.isEmpty(md5Name)) {
            return "";
        }
        return getMd5Cache().getString(md5Name);
    }

    public static CacheDiskUtils getMd5Cache() {
        return CacheDiskUtils.getInstance(MD5_CACHE_NAME);
    }

    /**
     * A null song, current MD5 or cached value counts as intact; otherwise the two hex strings are
     * compared ignoring case, so an empty cached string against a real MD5 fails.
     */
    public static boolean checkMusicIntegrality(Music music) {
        if (music == null) {
            return true;
        }
        String currMd5 = music.getMd5();
        String cachedMd5 = getCachedMd5(music);
        if (currMd5 == null || cachedMd5 == null) {
            return true;
        }
        Logger.tag(TAG).debug("checkMusicIntegrality (%s,%s)", currMd5, cachedMd5);
        return currMd5.equalsIgnoreCase(cachedMd5);
    }

    /**
     * Empties the hash cache on a background thread and leaves the files.
     */
    public static void clearMd5Cache() {
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                getMd5Cache().clear();
            }
        });
    }

    /**
     * Deletes everything in the mix folder and then empties the hash cache, on a background
     * thread.
     */
    public static void clearAllCache() {
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFilesInDir(FilePaths.getMixMusicDir());
                getMd5Cache().clear();
            }
        });
    }

    // requires 200 MB to stay free besides the song itself
    public static boolean hasEnoughSpace(Music downloadMusic) {
        // 200 * 1024 * 1024 = 209,715,200 bytes, which fits in int; for a 5,242,880-byte song at
        // least 214,958,080 bytes must be free.
        final long needSize = 200 * 1024 * 1024;
        // Below API 18 the check is skipped and space counts as enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        if (downloadMusic == null) {
            return true;
        }
        long availableSize = SpaceUtils.getAvailableSize();
        if (availableSize < needSize + downloadMusic.getSongSize()) {
            return false;
        }
        return true;
    }

    /**
     * Must look up the Music before removeTask, because the lookup goes through the tracked task
     * id.
     */
    private void handleDownloadComplete2(BaseDownloadTask task) {
        Music music = findMusic(task);
        if (music == null) {
            return;
        }

        // FileUtils.rename takes a new name rather than a path, so the finished file stays in the
        // mix folder under hash.mp3.
        String tempFilePath = task.getTargetFilePath();
        String fileName = getMixDownloadFileName2(music);
        FileUtils.rename(tempFilePath, fileName);

        // After the rename, the entry is dropped, the final file is hashed into the cache, and
        // leftover temp files are deleted.
        removeTask(music);
        saveMd5Cache(music);
        deleteTempCache(music);

        Logger.tag(TAG).debug("handleDownloadComplete(%s,%s)", tempFilePath, fileName);
        Logger.tag(TAG).info("handleDownloadComplete(%s)", music.getSongName());
        publishProgress(task, (int) music.getSongSize(), (int) music.getSongSize());
        // Posted so listeners can refresh the list of downloaded songs.
        EventBusHelper.postMessage(new MixAudioHelper.MixListChange());
    }

    /**
     * Removes the song from tracking, deletes its files, posts a MusicHolder event and shows an
     * error toast.
     */
    private void handleDownloadError(BaseDownloadTask task) {
        Music music = findMusic(task);
        if (music == null) {
            return;
        }
        removeTask(music);
        final MixFilePaths paths = MixFilePaths.PathsFactory.create(music);
        if (paths == null) {
            return;
        }
        // Deletes the second temp file, the temp file and the final file in that order on a
        // background thread; any exception is swallowed, so later deletions in the block are
        // skipped.
        ThreadUtils2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.delete(paths.tempSecondFilePath);
                    com.melnotia.maimai.utils.FileUtils.deleteFile(paths.tempFilePath);
                    com.melnotia.maimai.utils.FileUtils.deleteFile(paths.filePath);
                } catch (Exception e) {

                }
            }
        });

        EventBusHelper.postMessage(new MixAudioHelper.MusicHolder(music));
        // The toast is posted to the UI thread because this handler's caller thread is not fixed
        // here.
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(R.string.something_is_wrong_please_contact);
                Logger.debugAll("==handleDownloadError error task==");
            }
        });
    }

    /**
     * Stores the finished file's MD5 under the song path hash; the hash runs on a background
     * thread 100 ms later and is skipped when it comes out empty.
     */
    private void saveMd5Cache(final Music music) {
        if (music == null) {
            return;
        }
        final String md5Name = MixFilePaths.PathsFactory.create(music).md5;
        if (StringUtils.isEmpty(md5Name)) {
            return;
        }

        final String filePath = getMixDownloadFilePath2(music);
        ThreadUtils2.runOnBackgroundDelayed(new Runnable() {
            @Override
            public void run() {
                String md5 = FileUtils.getFileMD5ToString(filePath);
                if (getMd5Cache() != null && !StringUtils.isEmpty(md5)) {
                    getMd5Cache().put(md5Name, md5);
                }
            }
        }, 100);
    }

    /**
     * Posts a MusicPosition event only when the task's id maps to a tracked song.
     */
    private void publishProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Music music = findMusic(task);
        if (music == null) {
            return;
        }

        MixAudioHelper.MusicPosition b = new MixAudioHelper.MusicPosition(music, soFarBytes, totalBytes);
        EventBusHelper.postMessage(b);
    }

    /**
     * Static, so it reaches the manager through getInstance; progress, completion and error are
     * forwarded, while pending, paused and warn do nothing.
     */
    private static class MixDownloadListener extends FileDownloadListener {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task == null) {
                return;
            }
            MixDownloadManager.getInstance().publishProgress(task, soFarBytes, totalBytes);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (task == null) {
                return;
            }
            Logger.tag(TAG).debug("MixDownloadListener completed(%s)", task.getPath());
            MixDownloadManager.getInstance().handleDownloadComplete2(task);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (task == null) {
                return;
            }
            Logger.tag(TAG).debugAll("MixDownloadListener error(%s)", task.getPath());
            if (e != null) {
                Logger.tag(TAG).debugAll("MixDownloadListener Error:" + e.toString());
            }
            MixDownloadManager.getInstance().handleDownloadError(task);

        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    }

    private void initHooks() {
    }

    /**
     * Links a Music to its current FileDownloader id and task; updateTask rewrites the id when the
     * song is downloaded again.
     */
    private static class MixDownloadTask {
        public Music music;
        public int taskId;
        public BaseDownloadTask downloadTask;


        public MixDownloadTask(Music music, int taskId, BaseDownloadTask downloadTask) {
            this.music = music;
            this.taskId = taskId;
            this.downloadTask = downloadTask;
        }
    }

    /**
     * All names derive from one hash, so the final file, both temp files and the hash cache key
     * stay in step for a song.
     */
    public static class MixFilePaths {
        public String fileName;
        public String filePath;
        public String tempFileName;
        public String tempFilePath;
        public String tempSecondFileName;
        public String tempSecondFilePath;
        public String md5;

        public static class PathsFactory {

            public static MixFilePaths create(Music music) {
                MixFilePaths result = new MixFilePaths();
                // A null song yields an object whose fields are all null rather than a null
                // result.
                if (music == null) {
                    return result;
                }

                // The same song path always maps to the same names: hash.mp3, hash.mp3.tmp and
                // hash.mp3.tmp.temp in the mix folder.
                String songMd5 = EncryptUtils.encryptMD5ToString(music.getSongPath().getBytes());
                String cacheDir = FilePaths.getMixMusicDir();

                String fileName = songMd5 + ".mp3";
                String filePath = String.format(Locale.CHINESE, "%s/%s", cacheDir, fileName);
                String tempFileName = songMd5 + ".mp3" + ".tmp";
                String tempFilePath = String.format(Locale.CHINESE, "%s/%s", cacheDir, tempFileName);
                String tempSecondFileName = songMd5 + ".mp3" + ".tmp" + ".temp";
                String tempSecondFilePath = String.format(Locale.CHINESE, "%s/%s", cacheDir, tempSecondFileName);

                result.md5 = songMd5;

                result.fileName = fileName;
                result.filePath = filePath;

                result.tempFileName = tempFileName;
                result.tempFilePath = tempFilePath;

                result.tempSecondFileName = tempSecondFileName;
                result.tempSecondFilePath = tempSecondFilePath;

                return result;
            }
        }
    }
}
