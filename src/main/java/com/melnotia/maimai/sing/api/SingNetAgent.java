/*
 * Static entry points for the sing endpoints. Each method fetches the service from the
 * SingRetrofitManager singleton and builds any request body as a fresh map. It then applies
 * ResponseTransformer.responseTransformer() to the returned Observable. No state is kept here, and
 * every call looks the service up again.
 */
package com.melnotia.maimai.sing.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.sing.bean.Jukebox;
import com.melnotia.maimai.sing.bean.SingCountryData;
import com.melnotia.maimai.sing.bean.SingSong;
import com.melnotia.maimai.sing.bean.SongLyrics;
import com.melnotia.maimai.sing.bean.UploadMusicConfig;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingNetAgent {
    /**
     * The first call creates the singleton and reads the base URL at that moment, so the API URL
     * configuration has to be in place before any request method runs.
     */
    private static SingApiService apiService() {
        return SingRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<SingCountryData>> getCountrySongs(int page, int pageSize, String countryCode) {
        // Query arguments are forwarded as given; page and pageSize get no range check here.
        return apiService().getCountrySongs(page, pageSize, countryCode).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<SingSong>>> searchSongs(int page, int pageSize, String word) {
        return apiService().searchSongs(page, pageSize, word).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Jukebox>> cutSong(long trackId) {
        // A new one-entry map is built per call, so calls share no body; for example, cutSong(42)
        // posts a map holding trackId=42.
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("trackId", Long.valueOf(trackId));
        return apiService().cutSong(hashMap).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Jukebox>> deleteSong(long trackId) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("trackId", Long.valueOf(trackId));
        return apiService().deleteSong(hashMap).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Jukebox>> startSong(long trackId) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("trackId", Long.valueOf(trackId));
        return apiService().startSong(hashMap).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Jukebox>> playSong(long trackId) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("trackId", Long.valueOf(trackId));
        return apiService().playSong(hashMap).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Jukebox>> suspendSong(long trackId) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("trackId", Long.valueOf(trackId));
        return apiService().suspendSong(hashMap).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * Adding is keyed by songId, while cut, delete, start, play, suspend and top are keyed by
     * trackId; passing the wrong kind of id sends the wrong key.
     */
    public static Observable<HttpResponse<Jukebox>> addSong(long songId) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("songId", Long.valueOf(songId));
        return apiService().addSong(hashMap).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Jukebox>> topSong(long trackId) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("trackId", Long.valueOf(trackId));
        return apiService().topSong(hashMap).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<Jukebox>> getJukebox() {
        return apiService().getJukebox().compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<UploadMusicConfig>> getUploadConfig() {
        return apiService().getUploadConfig().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * Every argument goes into the body as given; a null string becomes a null map value, which
     * HashMap accepts.
     */
    public static Observable<HttpResponse<Object>> uploadMusic(String songName, String songAuthor, String songUrl, long songSize, int songDuration, String countryCode) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("songName", songName);
        hashMap.put("songAuthor", songAuthor);
        hashMap.put("songUrl", songUrl);
        // Size stays a long and duration an int, boxed to Long and Integer, so the body keeps
        // their distinct numeric types.
        hashMap.put("songSize", Long.valueOf(songSize));
        hashMap.put("songDuration", Integer.valueOf(songDuration));
        hashMap.put("countryCode", countryCode);
        return apiService().uploadMusic(hashMap).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * Lyrics are looked up by song id in the query string, so no body map is built.
     */
    public static Observable<HttpResponse<SongLyrics>> getLyrics(long songId) {
        return apiService().getLyrics(songId).compose(ResponseTransformer.responseTransformer());
    }
}
