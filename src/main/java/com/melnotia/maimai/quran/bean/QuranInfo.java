/*
 * Room data: its id, the host prefix that article zip and section mp3 names are appended to, the
 * playing section and the article list; toString renders it as JSON through GsonUtils.
 */
package com.melnotia.maimai.quran.bean;

import com.melnotia.maimai.utils.GsonUtils;

import java.io.Serializable;
import java.util.List;

public class QuranInfo implements Serializable {

    public long roomId;
    public String prefixHost;
    public QuranSection playingSection;
    public List<QuranArticle> articles;


    @Override
    public String toString() {
        return GsonUtils.toJson2(this);
    }

}
