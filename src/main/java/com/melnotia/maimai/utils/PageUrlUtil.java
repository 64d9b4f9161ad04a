/*
 * Builds the aristocracy page URL from UrlStrings and compares a level against fixed thresholds
 * from one to five.
 */
package com.melnotia.maimai.utils;

import com.melnotia.maimai.UrlConfig.UrlStrings;

public class PageUrlUtil {


    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;



    public static String getUrl(){
        return buildUrlWithId(0);
    }

    /**
     * A positive id is shifted down by one in the query, e.g. id 3 gives ?id=2; zero or negative
     * ids give the bare URL.
     */
    public static String buildUrlWithId(int id){
        String url = UrlStrings.maimaiAristocracyUrl;
        if (id > 0){
            url += "?id="+(id - 1);
        }
        return url;
    }


    /**
     * Each check is inclusive: level 3 passes the first three checks and fails the last two.
     */
    public static boolean isAtLeastLevel1(int level){
        return level >= LEVEL_1;
    }

    public static boolean isAtLeastLevel2(int level){
        return level >= LEVEL_2;
    }

    public static boolean isAtLeastLevel3(int level){
        return level >= LEVEL_3;
    }

    public static boolean isAtLeastLevel4(int level){
        return level >= LEVEL_4;
    }

    public static boolean isAtLeastLevel5(int level){
        return level >= LEVEL_5;
    }

}
