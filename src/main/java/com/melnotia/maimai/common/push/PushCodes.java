/*
 * Groups push constants: message types and codes kept as strings, and notification IDs kept as
 * ints.
 */
package com.melnotia.maimai.common.push;

public class PushCodes {

    //------------推送的type------------------
    public static final String PUSH_TYPE_1 = "1";
    /**
     * Types and codes are strings, so compare them with equals, not ==.
     */
    public static final String PUSH_TYPE_2 = "2";
    public static final String PUSH_TYPE_3 = "3";
    //------------推送的type------------------

    //--------------Code---------------------
    public static final String PUSH_CODE_100 = "100";
    public static final String PUSH_CODE_101 = "101";
    public static final String PUSH_CODE_200 = "200";
    public static final String PUSH_CODE_202 = "202";
    public static final String PUSH_CODE_203 = "203";
    //------------Code---------------------


    //------------------Notify ID Start----------------------
    public static final int NOTIFY_ID_11 = 11;
    /**
     * Posting with an ID that is already shown replaces that notification instead of adding
     * another.
     */
    public static final int NOTIFY_ID_12 = 12;
    public static final int NOTIFY_ID_13 = 13;
    public static final int NOTIFY_ID_14 = 14;
    //-----------------Notify ID End-----------------------

}
