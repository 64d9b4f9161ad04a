package com.melnotia.maimai.login.api;

import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.u2bc.u1d54;
import retrofit2.u2bc.u2c6;
import retrofit2.u2bc.u2ce;
import retrofit2.u2bc.u640;

/**
 * Login endpoint declarations. Callers go through LoginRequests, which builds the parameter maps
 * and applies ResponseTransformer to each call.
 */
interface LoginApiService {

    /**
     * 发送短信验证码
     */
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "api/sendSms2")
    Observable<HttpResponse<SendSmsCodeBean>> sendSms(@retrofit2.u2bc.u2bb_2 Map<String, Object> params);

    /**
     *  手机绑定登录
     */
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "api/smsLogin2")
    Observable<HttpResponse<LoginResultBean>> smsLogin(@retrofit2.u2bc.u2bb_2 Map<String, Object> params);

    /**
     * 第三方登录
     */
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/api/openIdOauthLogin")
    Observable<HttpResponse<LoginResultBean>> openIdLogin(@retrofit2.u2bc.u2bb_2 Map<String, Object> params);

    /**
     * Takes no arguments, so this signature sends no per-user value; nothing here identifies which
     * login is ended.
     */
    @u2c6(ʻ = "/api/logout")
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<String>> logout();

    /**
     * callingCode is an int here but a String in verifySms. LoginRequests converts it with
     * countryCode + "" for verifySms only.
     */
    @u2c6(ʻ = "/api/phoneRegistered")
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Integer>> checkPhoneRegistered(@u1d54(ʻ = "callingCode") int countryCode, @u1d54(ʻ = "phone") String phone);

    /**
     * phone, code and callingCode are passed as given; none of them is checked for empty values at
     * this layer.
     */
    @u2c6(ʻ = "/api/smsVerify")
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<String>> verifySms(@u1d54(ʻ = "callingCode") String countryCode, @u1d54(ʻ = "phone") String phone, @u1d54(ʻ = "code") String smsCode);

    /**
     *  手机密码注册
     */
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/api/phonePasswordRegister")
    Observable<HttpResponse<LoginTokenBean>> phonePasswordRegister(@retrofit2.u2bc.u2bb_2 Map<String, Object> params);

    /**
     *  密码登录
     */
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/api/phonePasswordLogin")
    Observable<HttpResponse<LoginTokenBean>> phonePasswordLogin(@retrofit2.u2bc.u2bb_2 Map<String, Object> params);

    /**
     * 密码重置
     */
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/api/resetPassword")
    Observable<HttpResponse<LoginTokenBean>> resetPassword(@retrofit2.u2bc.u2bb_2 Map<String, Object> params);

    /**
     * 注册用户信息
     */
    @u2ce(ʻ = "Accept:application/json;charset=UTF-8")
    @u640(ʻ = "/user/info/registerUser")
    Observable<HttpResponse<LoginSetUserRsp>> registerUser(@retrofit2.u2bc.u2bb_2 Map<String, Object> params);

}
