package com.melnotia.maimai.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * URL pieces: host, and "a=1&b=2" parameter strings.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The host of the url, "" when it has none.
     */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * "a=1&b=2" as a sorted map with URL-decoded values; an empty map for empty input.
     */
    public static TreeMap<String, String> parseParams(String params) {
        TreeMap<String, String> map = new TreeMap<>();
        if (TextUtils.isEmpty(params)) {
            return map;
        }
        for (String pair : params.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(decode(key), decode(value));
        }
        return map;
    }

    /**
     * A JSON object, or else an "a=1&b=2" string, as a map.
     */
    public static HashMap<String, Object> parseToMap(String data) {
        if (data != null && data.trim().startsWith("{")) {
            return new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, String> e : parseParams(data).entrySet()) {
            map.put(e.getKey(), e.getValue());
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
