/*
 * Wraps Gson for JSON conversion. Every fromJson and toJson2 call goes through one shared default
 * Gson instance, while toExposedJson builds its own configured Gson on each call.
 */
package com.melnotia.maimai.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class GsonUtils {
    private  static Gson gson = new Gson();
    public static Gson getGson(){
        return  gson;
    }
    public static <T> T fromJson(JsonElement json, Type type) {
        return gson.fromJson(json,type);
    }
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json,type);
    }
    public static <T> T fromJson(JsonElement json, Class<T> type) {
        return gson.fromJson(json,type);
    }
    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json,type);
    }
    public static String toJson2(Object object) {
        return gson.toJson(object);
    }
    public static String toExposedJson(Object obj) {
        if (obj==null){
            return "";
        }
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            return gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return obj.toString();
        }
    }

}
