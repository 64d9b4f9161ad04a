/*
 * Declares the Retrofit endpoints of the login flow, each returning an RxJava Observable of
 * HttpResponse around a bean type. POST methods send a parameter Map as the request body, while
 * the GET methods pass their values as query parameters. The interface is package-private, so
 * other code reaches it through LoginRetrofitManager.getApiService, and LoginRequests fills the
 * maps and applies the response transformer.
 */
package com.melnotia.maimai.login.api;

import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.net.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Query;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface LoginApiService {

    /**
     * 发送短信验证码
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("api/sendSms2")
    Observable<HttpResponse<SendSmsCodeBean>> sendSms(@retrofit2.http.Body Map<String, Object> params);

    /**
     *  手机绑定登录
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("api/smsLogin2")
    Observable<HttpResponse<LoginResultBean>> smsLogin(@retrofit2.http.Body Map<String, Object> params);

    /**
     * 第三方登录
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/openIdOauthLogin")
    Observable<HttpResponse<LoginResultBean>> openIdLogin(@retrofit2.http.Body Map<String, Object> params);

    /**
     * A leading slash makes Retrofit resolve the path from the host root, dropping any path part
     * of the base URL, whereas sendSms and smsLogin use relative paths that keep it.
     */
    @GET("/api/logout")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<String>> logout();

    /**
     * The calling code is an int query value here but a String in verifySms, so LoginRequests
     * converts it only for the latter.
     */
    @GET("/api/phoneRegistered")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<Integer>> checkPhoneRegistered(@Query("callingCode") int countryCode, @Query("phone") String phone);

    @GET("/api/smsVerify")
    @Headers("Accept:application/json;charset=UTF-8")
    Observable<HttpResponse<String>> verifySms(@Query("callingCode") String countryCode, @Query("phone") String phone, @Query("code") String smsCode);

    /**
     *  手机密码注册
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/phonePasswordRegister")
    Observable<HttpResponse<LoginTokenBean>> phonePasswordRegister(@retrofit2.http.Body Map<String, Object> params);

    /**
     *  密码登录
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/phonePasswordLogin")
    Observable<HttpResponse<LoginTokenBean>> phonePasswordLogin(@retrofit2.http.Body Map<String, Object> params);

    /**
     * 密码重置
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/api/resetPassword")
    Observable<HttpResponse<LoginTokenBean>> resetPassword(@retrofit2.http.Body Map<String, Object> params);

    /**
     * 注册用户信息
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/user/info/registerUser")
    Observable<HttpResponse<LoginSetUserRsp>> registerUser(@retrofit2.http.Body Map<String, Object> params);

}
