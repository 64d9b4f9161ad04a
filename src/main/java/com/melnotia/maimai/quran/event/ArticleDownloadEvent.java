package com.melnotia.maimai.quran.event;

import com.melnotia.maimai.quran.bean.QuranArticle;

/**
 * The download of all sections of an article moved on.
 */
public class ArticleDownloadEvent {

    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    public final QuranArticle article;
    public final int state;

    public ArticleDownloadEvent(QuranArticle article, int state) {
        this.article = article;
        this.state = state;
    }
}
