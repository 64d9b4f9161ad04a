/*
 * Builds one Retrofit API proxy per subclass instance on the shared base OkHttp client, with a
 * Gson converter that writes null fields and an RxJava 2 call adapter; the API interface comes
 * from the subclass's type argument.
 */
package com.melnotia.maimai.net.http;

import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseRetrofitManager<T> {
    private T mApiService;

    protected BaseRetrofitManager(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttps.getBaseOkClient())
                // 解析方式
                .addConverterFactory(GsonConverterFactory.create
                        (new GsonBuilder().serializeNulls().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // getClass() is the runtime subclass, so its direct superclass must be parameterized with
        // a plain API class, as in X extends BaseRetrofitManager<SomeApi>; a raw extension makes
        // one of these casts fail.
        Class classType = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        mApiService = (T) retrofit.create(classType);
    }

    public T getApiService() {
        return mApiService;
    }
}
