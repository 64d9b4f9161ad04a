/*
 * Retrofit declaration of the four dice-game calls, each returning an Observable of HttpResponse
 * with a typed body. DiceRepository gets the implementation through its base class and adds the
 * response transformer. The interface is package-private, so only this package calls it directly.
 */
package com.melnotia.maimai.dice.api;

import com.melnotia.maimai.dice.bean.DiceChipResult;
import com.melnotia.maimai.dice.bean.DiceInfo;
import com.melnotia.maimai.dice.bean.DiceRank;
import com.melnotia.maimai.dice.bean.DiceRecord;
import com.melnotia.maimai.net.http.HttpResponse;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Endpoints of the dice game, reached through DiceRepository.
 */
interface DiceApiService {
    /**
     * Each of the four endpoints asks for JSON in UTF-8.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @GET("/activity/dice/info")
    Observable<HttpResponse<DiceInfo>> getInfo(@Query("roomId") long roomId);

    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/activity/dice/bet")
    Observable<HttpResponse<DiceChipResult>> placeBet(@Body Map<String, Object> params);

    @Headers({"Accept:application/json;charset=UTF-8"})
    @GET("/activity/dice/record")
    Observable<HttpResponse<List<DiceRecord>>> getRecords(@Query("page") int page, @Query("pageSize") int pageSize);

    @Headers({"Accept:application/json;charset=UTF-8"})
    @GET("/activity/dice/rank")
    Observable<HttpResponse<List<DiceRank>>> getRank();
}
