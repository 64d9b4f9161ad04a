/*
 * Holds one article's display name, sequence code and sections. It builds the article's zip
 * address from the prefix host in the shared QuranInfo. Two articles compare equal when their
 * sequence strings match.
 */
package com.melnotia.maimai.quran.bean;

import android.text.TextUtils;

import com.melnotia.maimai.quran.QuranManager;

import java.io.Serializable;
import java.util.List;

public class QuranArticle implements Serializable {

    public String articleName;
    public String articleSeq;

    /**
     * Returns an empty string until the manager holds a QuranInfo. No separator is inserted, so
     * prefix host H and sequence "002" give H + "002.zip".
     */
    public String getDownloadUrl(){
        QuranInfo info = QuranManager.Companion.getInstance().getQuranInfo();
        return info !=null?info.prefixHost+articleSeq+".zip":"";
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QuranArticle){
            QuranArticle quranArticle =(QuranArticle)obj;
            if (TextUtils.equals(articleSeq,quranArticle.articleSeq)){
                return true;
            }
        }
        return super.equals(obj);
    }

    public List<Section> sections;



    @Override
    public String toString() {
        if (!TextUtils.isEmpty(articleName)){
            return articleName;
        }
        return "";
    }
}
