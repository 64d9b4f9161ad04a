/*
 * Maps numeric server error codes to localized user-facing strings. Three lookups cover different
 * sets of codes: general codes, codes where a mode picks the text, and room codes. An unknown code
 * gives a generic message that contains the code, except in the room lookup, which returns an
 * empty string.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.common.util.ResourceUtils;

import tv.master.common.R;

/**
 * 错误码解析
 */
public class ErrorMessages {

    /**
     * These are the mode values for getErrorMessageWithExtra. Code 58 there compares the mode
     * against the literals 1 and 2, which equal these constants.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public static String getErrorMessage(int code) {
        // Some branches read strings through BaseApplication and others through ResourceUtils. The
        // formatted branches pass the code as the format argument, so code 116 gives
        // room_error_code filled with 116.
        switch (code) {
            case 112:
                return BaseApplication.getStringRes(R.string.error_password_input_again);
            case 113:
                return BaseApplication.getStringRes(R.string.sit_down_fail_try_another_one);
            case 114:
                return BaseApplication.getStringRes(R.string.someone_in_the_seat_try_another_one);
            case 120:
                return BaseApplication.getStringRes(R.string.operate_fail_user_leave);
            case 111:
                return BaseApplication.getStringRes(R.string.permission_denied);
            case 7:
                return ResourceUtils.getString(R.string.comm_black_code);

            case 115:
                return ResourceUtils.getString(R.string.room_token_error, code);

            case 125:
                return ResourceUtils.getString(R.string.comm_photo_code);

            case 116:
            case 117:
            case 118:
            case 119:
            case 127:
                return ResourceUtils.getString(R.string.room_error_code, code);

            default:
                return ResourceUtils.getString(R.string.comm_error_code, code);
        }
    }


    public static String getErrorMessageWithExtra(int code, int mode) {
        switch (code) {
            case 51:
            case 52:
            case 53:
            case 54:
            case 64:
            case 65:
            case 66:
                return ResourceUtils.getString(R.string.user_error_code, code);

            case 7:
            case 57:
                return ResourceUtils.getString(R.string.comm_black_code);

            case 61:
                return ResourceUtils.getString(R.string.comm_photo_code);

            case 58:
                // Mode 1 gives the nickname message and mode 2 gives the sign-length message.
                if (mode == 1) {
                    return BaseApplication.getStringRes(R.string.nickname_invalid_tips);
                } else if (mode == 2) {
                    return BaseApplication.getStringRes(R.string.sign_too_long_for_reinput);
                }
                // other modes fall through to an empty message
            case 59:
            case 60:
                return "";

            default:
                return ResourceUtils.getString(R.string.comm_error_code, code);
        }
    }

    /**
     * 获得房间错误码
     */
    public static String getRoomErrorMessage(int code) {
        // Code 7 shares the sensitive-words text with code 154. Any unlisted code returns an empty
        // string rather than the generic message.
        switch (code) {
            case 151:
                return BaseApplication.getStringRes(R.string.not_in_room);
            case 7:
            case 154:
                return BaseApplication.getStringRes(R.string.contain_sensitive_words);
            case 158:
                return BaseApplication.getStringRes(R.string.permission_denied);
            case 153:
                return BaseApplication.getStringRes(R.string.refresh_too_fast);
            default:
                return "";
        }
    }
}
