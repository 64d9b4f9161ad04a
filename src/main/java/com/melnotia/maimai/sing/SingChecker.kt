/*
 * Downloads karaoke song files into one app folder: the accompaniment as songId_mix.mp3 and, when
 * the song has one, the original as songId_origin.mp3. download() lists the files still missing,
 * and downloadPart fetches them one after another, each into a .tmp file that is renamed on
 * completion. Progress sits in a map keyed by song id and guarded by the instance lock. A song's
 * entry lives from the start of its download until finished() removes it, on success, error or a
 * failed rename. Progress updates and the end each post a SongDownloadEvent.
 */
package com.melnotia.maimai.sing

import android.text.TextUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.melnotia.log.Logger
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.sing.bean.SingSong
import com.melnotia.maimai.sing.event.SongDownloadEvent
import com.melnotia.maimai.utils.FileDownloadAdapter
import java.io.File

/**
 * Keeps the downloaded files of karaoke songs: the accompaniment (mix) that is sung over and, when
 * the song has one, the original with vocals. Downloads report through SongDownloadEvent; a song
 * can be sung once its accompaniment is complete on disk.
 */
class SingChecker private constructor() {

    companion object {
        private const val TAG = "SingChecker"
        private const val DIR = "SingMusic"

        /**
         * Built once on first use; the synchronized lazy makes concurrent first calls share one
         * object.
         */
        val instance: SingChecker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SingChecker() }
    }

    /** Percent downloaded of the songs being downloaded, by song id. */
    private val downloading = HashMap<Long, Int>()

    private fun dir(): File {
        // External app storage when it is available, else internal storage; the folder is created
        // on any call that finds it missing.
        val base = AppContext.getContext().getExternalFilesDir(null) ?: AppContext.getContext().filesDir
        val dir = File(base, DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    fun getMixFile(song: SingSong): File {
        return File(dir(), "${song.songId}_mix.mp3")
    }

    fun getOriginFile(song: SingSong): File {
        return File(dir(), "${song.songId}_origin.mp3")
    }

    /** The song's accompaniment is on disk, so it can be played. */
    fun canSing(song: SingSong?): Boolean {
        return song != null && getMixFile(song).isFile
    }

    /** Everything the song has is on disk. */
    fun isDownloaded(song: SingSong?): Boolean {
        if (song == null || !getMixFile(song).isFile) {
            return false
        }
        // A song with no original address needs only the accompaniment; an empty string counts as
        // none.
        return TextUtils.isEmpty(song.originSongUrl) || getOriginFile(song).isFile
    }

    @Synchronized
    fun isDownloading(song: SingSong?): Boolean {
        return song != null && downloading.containsKey(song.songId)
    }

    @Synchronized
    fun getProgress(song: SingSong?): Int {
        // A complete song reports 100 even without a map entry; a song neither complete nor
        // downloading reports 0.
        if (isDownloaded(song)) {
            return 100
        }
        return song?.let { downloading[it.songId] } ?: 0
    }

    /** Downloads what of the song is missing; nothing happens while it is downloading already. */
    fun download(song: SingSong?) {
        if (song == null || isDownloaded(song)) {
            return
        }
        // Check and insert happen under one lock, so two calls for the same song start only one
        // download.
        synchronized(this) {
            if (downloading.containsKey(song.songId)) {
                return
            }
            downloading[song.songId] = 0
        }
        val parts = ArrayList<Pair<String, File>>()
        // The accompaniment goes first in the list, so canSing turns true before the original is
        // fetched.
        if (!getMixFile(song).isFile) {
            parts.add(Pair(song.songUrl ?: "", getMixFile(song)))
        }
        if (!TextUtils.isEmpty(song.originSongUrl) && !getOriginFile(song).isFile) {
            parts.add(Pair(song.originSongUrl!!, getOriginFile(song)))
        }
        // If both files appeared since the check, the list is empty and downloadPart finishes at
        // once, clearing the entry.
        downloadPart(song, parts, 0)
    }

    private fun downloadPart(song: SingSong, parts: List<Pair<String, File>>, index: Int) {
        if (index >= parts.size) {
            finished(song)
            return
        }
        val (url, file) = parts[index]
        // Writing to a .tmp beside the target keeps a partial file from passing the isFile checks.
        val temp = File(file.path + ".tmp")
        Logger.tag(TAG).info("download %s", url)
        FileDownloader.getImpl().create(url)
            .setPath(temp.absolutePath)
            .setListener(object : FileDownloadAdapter() {
                override fun onDownloadProgress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    if (totalBytes > 0) {
                        synchronized(this@SingChecker) {
                            // Overall percent is the whole parts done plus this part's share,
                            // divided by the part count. Example: the second of two parts (index
                            // 1) at 30 of 60 bytes gives (100 + 50) / 2 = 75. Long arithmetic
                            // keeps soFarBytes * 100 from overflowing an Int.
                            downloading[song.songId] = ((index * 100L + soFarBytes * 100L / totalBytes) / parts.size).toInt()
                        }
                        EventBusHelper.postMessage(SongDownloadEvent(song))
                    }
                }

                override fun onDownloadCompleted(task: BaseDownloadTask) {
                    // Only a successful rename moves on; a failed one ends the chain, and the
                    // parts not yet fetched wait for a later download call.
                    if (temp.renameTo(file)) {
                        downloadPart(song, parts, index + 1)
                    } else {
                        finished(song)
                    }
                }

                override fun onDownloadError(task: BaseDownloadTask, e: Throwable?) {
                    Logger.tag(TAG).info("download failed %s: %s", url, e)
                    // Only the partial file is dropped; parts already renamed stay, so a retry
                    // fetches just what is still missing.
                    temp.delete()
                    finished(song)
                }
            })
            .start()
    }

    /**
     * The entry goes before the event is posted, so listeners already see isDownloading false.
     */
    private fun finished(song: SingSong) {
        synchronized(this) {
            downloading.remove(song.songId)
        }
        EventBusHelper.postMessage(SongDownloadEvent(song))
    }
}
