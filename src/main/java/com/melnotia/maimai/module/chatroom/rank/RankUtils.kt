/*
 * Keeps one shared cache of ranking configs behind a fetch helper. getData hands the cached list
 * straight to the caller's observer unless a refresh is forced or the cache is empty. Otherwise it
 * requests the list with MaiMaiAgent.getRankList, stores the response data in the cache, and
 * passes that cached value on. A failed request is passed to the caller and leaves the cache
 * unchanged.
 */
package com.melnotia.maimai.module.chatroom.rank

import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.rank.RankingConfig

class RankUtils {

    companion object {
        /**
         * Held in the companion object, so every caller shares it; reads and writes are not
         * synchronized.
         */
        private var rankConfigs: List<RankingConfig>? = null

        fun getRankConfigs(): List<RankingConfig>? {
            return rankConfigs
        }

        fun setRankConfigs(configs: List<RankingConfig>?) {
            rankConfigs = configs
        }

        fun getData(baseObserver: BaseObserver<List<RankingConfig>>) {
            getData(baseObserver, false)
        }

        // Serves the cached configs unless forced or the cache is empty.
        fun getData(baseObserver: BaseObserver<List<RankingConfig>>, isForce: Boolean) {
            if (!isForce && !ListUtils.isEmpty(getRankConfigs())) {
                // On a cache hit, onSuccess runs before getData returns.
                baseObserver.onSuccess(getRankConfigs())
                return
            }
            // The subscription is not returned, so the caller cannot cancel the request.
            MaiMaiAgent.getRankList().subscribe(object : BaseObserver<HttpResponse<List<RankingConfig>>>() {
                override fun onSuccess(response: HttpResponse<List<RankingConfig>>?) {
                    // A null response or null data clears the cache, so the next call fetches
                    // again.
                    setRankConfigs(response?.data)
                    baseObserver.onSuccess(getRankConfigs())
                }

                override fun onFailure(e: BaseException?) {
                    baseObserver.onFailure(e)
                }
            })
        }

    }
}
