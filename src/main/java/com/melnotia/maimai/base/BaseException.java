/*
 * IOException subclass that pairs a numeric error code with the original cause. buildException
 * turns any Throwable into one by type; getMessage then swaps the text for a localized generic
 * string for the negative local codes and keeps the server text for the rest. showServerMsg toasts
 * that text only for the codes meant to be shown to the user.
 */
package com.melnotia.maimai.base;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.utils.ToastUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

import tv.master.common.R;

public class BaseException extends IOException {
    /**
     * Local codes are negative so they never collide with server codes such as 400, 403 and 124.
     */
    public final static int ERRCODE_UNKONW = -1006;
    public final static int ERRCODE_EMPTY = -1005;
    public final static int ERRCODE_NET_NO = -1004;
    public final static int ERRCODE_NET = -1003;
    public final static int ERRCODE_PARSE = -1002;
    public final static int ERRCODE_HTTP = -1001;
    //直接提示
    public final static int ERRCODE_SHOW_SERVER_MSG = 400;
    public final static int ERRCODE_SENSITIVE_WORD = 124;
    public final static int ERRCODE_ERROR_MSG = 403;

    protected int mErrCode;
    protected Throwable throwable;

    public int getmErrCode() {
        return mErrCode;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public BaseException(int errCode, String message, Throwable throwable) {
        super(message);
        mErrCode = errCode;
        this.throwable = throwable;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        // Example: a ConnectException becomes ERRCODE_NET_NO and shows the no-network string,
        // while code 400 matches no case and keeps the server's own message.
        switch (mErrCode) {
            case ERRCODE_NET:
            case ERRCODE_NET_NO:
                msg = ResourceUtils.getString(R.string.no_network);
                break;
            case ERRCODE_HTTP:
            case ERRCODE_PARSE:
            case ERRCODE_EMPTY:
            case ERRCODE_UNKONW:
                msg = ResourceUtils.getString(R.string.something_is_wrong);
                break;
        }
        return msg;
    }

    /**
     * Returns true when a toast was shown, so the caller can skip its own error handling; other
     * codes return false and show nothing.
     */
    public boolean showServerMsg() {
        switch (mErrCode) {
            case ERRCODE_SHOW_SERVER_MSG:
            case ERRCODE_ERROR_MSG:
            case ERRCODE_SENSITIVE_WORD:
                ToastUtils.showToast(getMessage());
                return true;

        }
        return false;
    }

    public static BaseException buildException(Throwable e) {
        // Checks run top to bottom and the first matching type wins; the original exception's
        // toString becomes the message and it is kept as the cause.
        if (e instanceof HttpException) {
            return new BaseException(ERRCODE_HTTP, e.toString(), e);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException || e instanceof MalformedJsonException) {
            return new BaseException(ERRCODE_PARSE, e.toString(), e);
        } else if (e instanceof ConnectException) {
            return new BaseException(ERRCODE_NET_NO, e.toString(), e);
        } else if (e instanceof SSLHandshakeException) {
            // Handshake failures and timeouts share ERRCODE_NET, while a refused connection gets
            // ERRCODE_NET_NO; both map to the same no-network text.
            return new BaseException(ERRCODE_NET, e.toString(), e);
        } else if (e instanceof SocketTimeoutException) {
            return new BaseException(ERRCODE_NET, e.toString(), e);
        } else if (e instanceof BaseException) {
            // An existing BaseException is returned as is, so a server code set earlier is not
            // lost by wrapping.
            return (BaseException) e;
        } else {
            // Every other Throwable, including other IOExceptions, falls to the unknown code and
            // the generic message.
            return new BaseException(ERRCODE_UNKONW, e.toString(), e);
        }
    }
}
