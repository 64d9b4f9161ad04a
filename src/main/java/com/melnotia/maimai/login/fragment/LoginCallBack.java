package com.melnotia.maimai.login.fragment;

import com.melnotia.maimai.login.bean.LoginType;

/**
 * Outcome of a third-party sign-in fragment (Google, Facebook, Snapchat). On success the type
 * carries the token the app's server checks.
 */
public interface LoginCallBack {

    void onLoginSuccess(LoginType type);

    void onLoginError(LoginType type, String msg);

    void onLoginCancel(LoginType type);
}
