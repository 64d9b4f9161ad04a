/*
 * Observer base for login requests that widens the success test and turns errors into toasts,
 * leaving the class abstract for subclasses.
 */
package com.melnotia.maimai.login.api;

import android.text.TextUtils;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.login.R;
import com.melnotia.maimai.net.http.PTNetCodeUtils;
import com.melnotia.maimai.utils.ToastUtils;

/**
 * 功能描述: 登录的Subscriber
 */
public abstract class LoginSubscriber<T>  extends HttpResponseObserver<T> {

    @Override
    public boolean isOk(int code) {
        // A code counts as success if either the base observer or PTNetCodeUtils.isSuccessCode
        // accepts it.
        if(super.isOk(code)){
            return true;
        }
        return PTNetCodeUtils.isSuccessCode(code);
    }

    public void handleError(BaseException exception) {
        // Toasts only when the exception does not ask to show the server message; an empty message
        // falls back to comm_error_code filled with the error code.
        if(!exception.showServerMsg()){
            if(TextUtils.isEmpty(exception.getMessage())){
                ToastUtils.showToast(ResourceUtils.getString(R.string.comm_error_code, exception == null ? -1 :exception.getmErrCode()));
            }else {
                ToastUtils.showToast(exception.getMessage());
            }
        }
    }
}
