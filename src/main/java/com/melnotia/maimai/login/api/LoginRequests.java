/*
 * Wraps each LoginApiService endpoint in a static method that builds the request map or query
 * values and returns the Observable with ResponseTransformer.responseTransformer() composed in.
 * Every call fetches the service from the LoginRetrofitManager singleton, so the first request
 * also creates that manager. Nothing is subscribed here; the request runs only when the caller
 * subscribes to the returned Observable.
 */
package com.melnotia.maimai.login.api;

import android.text.TextUtils;

import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.ResponseTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 登录的接口类
 */
public class LoginRequests {
    /**
     * 获取到ApiService 的单例
     */
    private static LoginApiService getApiService2() {
        // Looked up on each call rather than cached in a field; getInstance returns the same
        // manager after its first creation.
        return LoginRetrofitManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<SendSmsCodeBean>> sendSmsCode(String phone, String captcha, int countryCode){
        // Passing null as type makes sendSmsCodeWithType send the default type "sms".
        return sendSmsCodeWithType(phone, captcha , null, countryCode);
    }
    /**
     * 获取短信验证码
     * @param phone   手机号码
     */
    public static Observable<HttpResponse<SendSmsCodeBean>> sendSmsCodeWithType(String phone, String captcha, String type, int countryCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        // Null or empty captcha and type are replaced, so the body never carries null for these
        // keys; a null type gives "sms" and a null captcha gives an empty string.
        map.put("captcha", TextUtils.isEmpty(captcha) ? "" : captcha);
        map.put("type", TextUtils.isEmpty(type) ? "sms" : type);
        // The calling code is sent as a string, so 86 becomes "86".
        map.put("callingCode", countryCode + "");
        return getApiService2().sendSms(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 验证短信验证码，并且登录
     *
     * @param phone        手机号码
     * @param smsCode      短信验证码换成的string
     */
    public static Observable<HttpResponse<LoginResultBean>> smsLogin(String phone, String smsCode, int countryCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", smsCode);
        // The device value is fixed to "phone" in the login, password and reset maps.
        map.put("device", "phone");
        map.put("callingCode", countryCode+"");
        return getApiService2().smsLogin(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 第三方登录
     *
     * @param loginType   登录类型
     */
    public static Observable<HttpResponse<LoginResultBean>> loginWithThirdParty(LoginType loginType) {
        Map<String, Object> map = new HashMap<>();
        map.put("device", "phone");
        map.put("platform", 2);
        map.put("loginType", loginType.type);
        // Type 14 sends its credential under token together with openId and nick; every other type
        // sends only accessToken, so openId and nickName are ignored for them.
        if (loginType.type == 14) {
            map.put("token", loginType.accessToken);
            map.put("openId", loginType.openId);
            map.put("nick", loginType.nickName);
        }else {
            map.put("accessToken", loginType.accessToken);
        }
        return getApiService2().openIdLogin(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 登出
     */
    public static Observable<HttpResponse<String>> logout() {
        return getApiService2().logout().compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 检查电话号码是否已经注册
     */
    public static Observable<HttpResponse<Integer>> checkPhoneRegistered(int countryCode, String phone) {
        // No map here: the int calling code and the phone go as query parameters unchanged.
        return getApiService2().checkPhoneRegistered(countryCode, phone).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 验证短信
     */
    public static Observable<HttpResponse<String>> verifySmsCode(int countryCode, String phone, String smsCode) {
        // verifySms takes the calling code as a String, hence the concatenation.
        return getApiService2().verifySms(countryCode+"", phone, smsCode).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 注册
     */
    public static Observable<HttpResponse<LoginTokenBean>> passwordRegister(String session, String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("device", "phone");
        // passwordRegister and resetPassword build identical maps and differ only in the endpoint
        // they call.
        map.put("sessionId", session);
        map.put("password", password);
        return getApiService2().phonePasswordRegister(map).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<LoginTokenBean>> phonePasswordLogin(int countryCode, String phone, String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("device", "phone");
        map.put("callingCode", countryCode+ "");
        map.put("phone", phone);
        map.put("password", password);
        return getApiService2().phonePasswordLogin(map).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * 重置密码
     */
    public static Observable<HttpResponse<LoginTokenBean>> resetPassword(String session, String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("device", "phone");
        map.put("sessionId", session);
        map.put("password", password);
        return getApiService2().resetPassword(map).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<LoginSetUserRsp>> registerUser(String code, UserInfo userInfo) {
        Map<String, Object> map = new HashMap<>();
        // invitationCode is left out of the body when the code is null or empty, rather than sent
        // blank.
        if(!TextUtils.isEmpty(code)){
            map.put("invitationCode", code);
        }
        // The UserInfo object goes into the map as is, so its serialized form depends on the
        // converter Retrofit is configured with.
        map.put("userInfo", userInfo);
        return getApiService2().registerUser(map).compose(ResponseTransformer.responseTransformer());
    }
}
