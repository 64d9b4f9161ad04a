/*
 * Keeps one shared instance. Each section's file is named after its sectionSeq, and the
 * downloading map, also keyed by sectionSeq, both blocks a second start and holds the percent
 * done. A download writes to a ".tmp" file beside the target and is renamed into place only on
 * completion, so isDownloaded, a plain file check, sees only finished files. Progress and the end
 * of each section post a SectionDownloadEvent. Downloads started for an article also post an
 * ArticleDownloadEvent when each of its sections ends. The map is read and written only under the
 * instance's lock.
 */
package com.melnotia.maimai.quran.download;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.melnotia.log.Logger;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.quran.bean.QuranArticle;
import com.melnotia.maimai.quran.bean.Section;
import com.melnotia.maimai.quran.event.ArticleDownloadEvent;
import com.melnotia.maimai.quran.event.SectionDownloadEvent;
import com.melnotia.maimai.utils.FileDownloadAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the recitation of sections (one mp3 each, from Section.getAudioUrl()) into the app's
 * files, one at a time per section, and tells SectionDownloadEvent / ArticleDownloadEvent how it
 * goes. A section counts as downloaded once its file is complete on disk.
 */
public class DownloadManager {

    private static final String TAG = "QuranDownload";
    private static final String DIR = "QuranAudio";

    /**
     * Created on first use inside the synchronized getInstance, so there is only ever one.
     */
    private static DownloadManager instance;

    /** Progress in percent of the sections being downloaded, by sectionSeq. */
    private final Map<String, Integer> downloading = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
    }

    /**
     * Uses the app's external files directory and falls back to internal storage when external
     * storage is unavailable (null). The subfolder is created on each call if it is missing.
     */
    private static File getDir() {
        File base = AppContext.getContext().getExternalFilesDir(null);
        if (base == null) {
            base = AppContext.getContext().getFilesDir();
        }
        File dir = new File(base, DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Where the section's audio is (or will be) kept. */
    public File getSectionFile(Section section) {
        // For example, sectionSeq "12" maps to QuranAudio/12.mp3. A null section or an empty
        // sequence maps to "none.mp3", so all such sections share that one file.
        String name = section == null || TextUtils.isEmpty(section.sectionSeq) ? "none" : section.sectionSeq;
        return new File(getDir(), name + ".mp3");
    }

    /**
     * Any existing file counts, whatever its size.
     */
    public boolean isDownloaded(Section section) {
        return section != null && getSectionFile(section).isFile();
    }

    public synchronized boolean isDownloading(Section section) {
        return section != null && downloading.containsKey(section.sectionSeq);
    }

    /** Percent downloaded: 100 when the file is there, 0 when it is not being downloaded. */
    public synchronized int getProgress(Section section) {
        // Checked first, so a finished file reports 100 even if its map entry is still being
        // removed.
        if (isDownloaded(section)) {
            return 100;
        }
        if (section == null) {
            return 0;
        }
        Integer progress = downloading.get(section.sectionSeq);
        return progress == null ? 0 : progress;
    }

    /** Starts the download of a section that is neither downloaded nor being downloaded. */
    public void download(Section section) {
        // Starts a download without an article, so only SectionDownloadEvents follow.
        download(section, null);
    }

    /** Downloads every section of the article that is not downloaded yet. */
    public void downloadArticle(QuranArticle article) {
        // Sections that are already on disk or already downloading are skipped inside download.
        // The state posted right afterwards is DONE only when nothing was missing.
        if (article == null || article.sections == null) {
            return;
        }
        for (Section section : article.sections) {
            download(section, article);
        }
        EventBusHelper.postMessage(new ArticleDownloadEvent(article,
                isArticleDownloaded(article) ? ArticleDownloadEvent.STATE_DONE : ArticleDownloadEvent.STATE_DOWNLOADING));
    }

    /**
     * An article with an empty section list counts as downloaded, because the loop never finds a
     * missing file.
     */
    public boolean isArticleDownloaded(QuranArticle article) {
        if (article == null || article.sections == null) {
            return false;
        }
        for (Section section : article.sections) {
            if (!isDownloaded(section)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if any section is in flight, including one started on its own rather than through this
     * article.
     */
    public boolean isArticleDownloading(QuranArticle article) {
        if (article == null || article.sections == null) {
            return false;
        }
        for (Section section : article.sections) {
            if (isDownloading(section)) {
                return true;
            }
        }
        return false;
    }

    /** Percent of the article's sections that are downloaded. */
    public int getArticleProgress(QuranArticle article) {
        // The empty-list guard avoids dividing by zero.
        if (article == null || article.sections == null || article.sections.isEmpty()) {
            return 0;
        }
        int done = 0;
        for (Section section : article.sections) {
            if (isDownloaded(section)) {
                done++;
            }
        }
        // Integer division rounds down: 3 of 7 sections gives 300 / 7 = 42.
        return done * 100 / article.sections.size();
    }

    private void download(final Section section, final QuranArticle article) {
        // A quick check without the lock. The check-and-put below is what stops two callers from
        // both starting the same section.
        if (section == null || isDownloaded(section)) {
            return;
        }
        synchronized (this) {
            if (downloading.containsKey(section.sectionSeq)) {
                return;
            }
            // Seeded with 0, so isDownloading is true and getProgress reports 0 before the first
            // progress callback.
            downloading.put(section.sectionSeq, 0);
        }
        final File file = getSectionFile(section);
        final File temp = new File(file.getPath() + ".tmp");
        Logger.tag(TAG).info("download %s", section.getAudioUrl());
        FileDownloader.getImpl().create(section.getAudioUrl())
                .setPath(temp.getAbsolutePath())
                .setListener(new FileDownloadAdapter() {
                    @Override
                    public void onDownloadProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        synchronized (DownloadManager.this) {
                            // When the total size is unknown (0 or less), the previous percent is
                            // kept. The 100L makes the product a long: 5,000,000 of 20,000,000
                            // bytes gives 25 instead of overflowing int arithmetic for large
                            // files.
                            if (totalBytes > 0) {
                                downloading.put(section.sectionSeq, (int) (soFarBytes * 100L / totalBytes));
                            }
                        }
                        EventBusHelper.postMessage(new SectionDownloadEvent(section));
                    }

                    @Override
                    public void onDownloadCompleted(BaseDownloadTask task) {
                        // Only a successful rename counts as success; if it fails, the section
                        // file stays missing and the article gets FAILED.
                        boolean ok = temp.renameTo(file);
                        finished(section, article, ok);
                    }

                    @Override
                    public void onDownloadError(BaseDownloadTask task, Throwable e) {
                        Logger.tag(TAG).info("download failed %s: %s", section.sectionSeq, e);
                        // Removes the partial file so a later attempt starts clean.
                        temp.delete();
                        finished(section, article, false);
                    }
                })
                .start();
    }

    /**
     * Removes the entry before posting, so subscribers already see isDownloading false. One failed
     * section posts FAILED even while other sections continue, and their later endings can post
     * DOWNLOADING or DONE again.
     */
    private void finished(Section section, QuranArticle article, boolean ok) {
        synchronized (this) {
            downloading.remove(section.sectionSeq);
        }
        EventBusHelper.postMessage(new SectionDownloadEvent(section));
        if (article != null) {
            int state;
            if (!ok) {
                state = ArticleDownloadEvent.STATE_FAILED;
            } else if (isArticleDownloaded(article)) {
                state = ArticleDownloadEvent.STATE_DONE;
            } else {
                state = ArticleDownloadEvent.STATE_DOWNLOADING;
            }
            EventBusHelper.postMessage(new ArticleDownloadEvent(article, state));
        }
    }
}
