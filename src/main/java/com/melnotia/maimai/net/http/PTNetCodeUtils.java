/*
 * Business result codes and the set of codes treated as success.
 */
package com.melnotia.maimai.net.http;

public class PTNetCodeUtils {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_INPUT_WRONG = 400;

    public static final int CODE_NEED_IMAGECODE = 10001;
    public static final int CODE_REQUEST_THIRDPARTY = 10007;
    public static final int CODE_GET_IMAGE_ENOUGH = 10004;

    /**
     * 0, 200, 10001 and 10007 count as success; isSuccessCode(10004) and isSuccessCode(400), for
     * example, return false.
     */
    public static boolean isSuccessCode(int code) {
        return code == 0 || code == CODE_SUCCESS || code == CODE_NEED_IMAGECODE || code == CODE_REQUEST_THIRDPARTY;
    }

}
