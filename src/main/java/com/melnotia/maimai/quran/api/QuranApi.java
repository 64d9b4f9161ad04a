/*
 * Builds request bodies for the Quran room endpoints and returns Retrofit observables composed
 * with ResponseTransformer.responseTransformer(). Each section call copies sectionSeq and content
 * from the Section, looks up the owning article through QuranManager for articleName, and adds
 * duration and countdown. Play and suspend take their timing from the shared QuranPlayer, while
 * resume takes it from the QuranInfo held by QuranManager. The service comes from the
 * QuranRetrofitManager singleton on every call.
 */
package com.melnotia.maimai.quran.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.quran.QuranManager;
import com.melnotia.maimai.quran.QuranPlayer;
import com.melnotia.maimai.quran.bean.QuranArticle;
import com.melnotia.maimai.quran.bean.QuranInfo;
import com.melnotia.maimai.quran.bean.Section;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuranApi {

    /**
     * Looked up on each call rather than kept in a field; getInstance builds the manager on first
     * use.
     */
    private static QuranApiService getService() {
        return QuranRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<QuranInfo>> fetchStatus() {
        return getService().getStatus().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> playSection(Section section) {
        // A null section yields null rather than an Observable, so callers must check before
        // subscribing; suspendSection and resumeSection do the same.
        if (section == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sectionSeq", section.sectionSeq);
        map.put("content", section.content);
        QuranArticle article = QuranManager.Companion.getInstance().findArticleBySection(section);
        // A section with no matching article still sends the articleName key, with an empty string
        // as its value.
        map.put("articleName", article == null ? "" : article.articleName);
        long totalTime = QuranPlayer.Companion.getInstance().getTotalTime();
        map.put("duration", totalTime);
        // At play time countdown is sent equal to the full duration.
        map.put("countdown",totalTime);
        return getService().play(map).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> suspendSection(Section section) {
        if (section == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sectionSeq", section.sectionSeq);
        map.put("content", section.content);
        QuranArticle article = QuranManager.Companion.getInstance().findArticleBySection(section);
        map.put("articleName", article == null ? "" : article.articleName);
        long totalTime = QuranPlayer.Companion.getInstance().getTotalTime();
        long currentTime = QuranPlayer.Companion.getInstance().getCurrentTime();
        map.put("duration", totalTime);
        // Countdown is the time left: with totalTime 300 and currentTime 120 it is 180, in
        // whatever unit QuranPlayer reports.
        map.put("countdown",totalTime - currentTime);
        return getService().suspend(map).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Object>> resumeSection(Section section) {
        if (section == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sectionSeq", section.sectionSeq);
        map.put("content", section.content);
        QuranArticle article = QuranManager.Companion.getInstance().findArticleBySection(section);
        map.put("articleName", article == null ? "" : article.articleName);
        QuranInfo quranInfo = QuranManager.Companion.getInstance().getQuranInfo();
        // Timing comes from the QuranInfo cached by QuranManager rather than from the player; if
        // QuranInfo or its playingSection is null, both duration and countdown are sent as 0.
        long totalTime = quranInfo == null || quranInfo.playingSection == null ? 0 : quranInfo.playingSection.duration;
        long currentTime = quranInfo == null || quranInfo.playingSection == null ? 0 : quranInfo.playingSection.countdown;
        map.put("duration", totalTime);
        map.put("countdown",currentTime);
        return getService().resume(map).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<QuranArticle>>> searchArticles(String key) {
        // No check is made on key, so a null or empty key goes into the body unchanged.
        Map<String,Object> map = new HashMap<>();
        map.put("key",key);
        return getService().searchArticles(map).compose(ResponseTransformer.responseTransformer());
    }
}
