/*
 * Represents one section by its sequence string and text. It derives the section's mp3 address
 * from the shared QuranInfo prefix host and splits the sequence into an article part and a section
 * part.
 */
package com.melnotia.maimai.quran.bean;

import android.text.TextUtils;

import com.melnotia.maimai.quran.QuranManager;
import com.melnotia.maimai.utils.StringUtils;

import java.io.Serializable;

public class Section implements Serializable {


    public String sectionSeq;
    public String content;

    public String getAudioUrl(){
        QuranInfo info = QuranManager.Companion.getInstance().getQuranInfo();
        return info !=null?info.prefixHost+sectionSeq+".mp3":"";
    }

    /**
     * The sequence must be non-empty, pass StringUtils.isNumeric and have at least three
     * characters; the last three are returned, so "002005" gives "005", and anything else gives
     * "0".
     */
    public String getSectionNum(){
        if (!TextUtils.isEmpty(sectionSeq) && StringUtils.isNumeric(sectionSeq) && sectionSeq.length() >= 3) {
            int startIndex = sectionSeq.length() - 3;
            int endIndex = sectionSeq.length();
            return sectionSeq.substring(startIndex, endIndex);
        }
        return "0";
    }


    /**
     * Uses the same checks but takes the first three characters, so "002005" gives "002"; a
     * three-character sequence yields the same string here and in getSectionNum.
     */
    public String getArticleNum(){
        if (!TextUtils.isEmpty(sectionSeq) && StringUtils.isNumeric(sectionSeq) && sectionSeq.length() >= 3) {
            return sectionSeq.substring(0, 3);
        }
        return "0";
    }




    /**
     * Matches a QuranSection or another Section whose sequence string is equal; any other case
     * falls back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QuranSection){
            QuranSection quranArticle =(QuranSection)obj;
            if (TextUtils.equals(sectionSeq,quranArticle.sectionSeq)){
                return true;
            }
        }else if (obj instanceof Section){
            Section quranArticle =(Section)obj;
            if (TextUtils.equals(sectionSeq,quranArticle.sectionSeq)){
                return true;
            }
        }
        return super.equals(obj);
    }
}
