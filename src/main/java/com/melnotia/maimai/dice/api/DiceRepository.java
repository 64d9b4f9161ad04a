/*
 * Static entry points for the dice requests, all backed by one lazily created DiceRepository whose
 * base class provides the DiceApiService. Each call goes through api(), which builds the
 * repository on first use from the configured API URL. Each call then composes
 * ResponseTransformer.responseTransformer() onto the raw Observable.
 */
package com.melnotia.maimai.dice.api;

import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.dice.bean.DiceChipResult;
import com.melnotia.maimai.dice.bean.DiceInfo;
import com.melnotia.maimai.dice.bean.DiceRank;
import com.melnotia.maimai.dice.bean.DiceRecord;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ResponseTransformer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The dice game's requests: round info, a bet, the player's records and the ranking.
 */
public class DiceRepository extends BaseRetrofitManager<DiceApiService> {
    /**
     * A private lock object guards the creation of the instance below.
     */
    private static final Object lock = new Object();
    private static volatile DiceRepository instance;

    DiceRepository(String baseUrl) {
        super(baseUrl);
    }

    private static DiceApiService api() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    String url = UrlConfig.UrlStrings.apiUrl;
                    // Retrofit needs a base URL that ends in a slash, which File.separator is on
                    // Android; a URL without one gets one appended.
                    if (!url.endsWith(File.separator)) {
                        url = url + File.separator;
                    }
                    // apiUrl is read only here, so a later change to it does not reach this
                    // instance.
                    instance = new DiceRepository(url);
                }
            }
        }
        return instance.getApiService();
    }

    public static Observable<HttpResponse<DiceInfo>> fetchDiceInfo(long roomId) {
        return api().getInfo(roomId).compose(ResponseTransformer.responseTransformer());
    }

    /**
     * @param amount the stake
     * @param bet    what it is on (BetDiceConfig.bet)
     */
    public static Observable<HttpResponse<DiceChipResult>> placeBet(int amount, int bet) {
        // These keys make up the request body. For example, placeBet(100, 2) stakes 100 on BIG.
        Map<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        params.put("bet", bet);
        return api().placeBet(params).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<DiceRecord>>> fetchRecords(int page, int pageSize) {
        return api().getRecords(page, pageSize).compose(ResponseTransformer.responseTransformer());
    }

    public static Observable<HttpResponse<List<DiceRank>>> fetchRanks() {
        return api().getRank().compose(ResponseTransformer.responseTransformer());
    }
}
