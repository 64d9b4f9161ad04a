/*
 * Keeps one shared in-memory list of room banner entries and hands out the ones active right now.
 * initBannerInfo first fills the list from the cache and then calls fetchBannerInfo. On success,
 * fetchBannerInfo replaces the list and saves it back to the cache. getBannerInfos filters the
 * shared list at call time by its start and end times, up to four entries. The optional callback
 * runs in onFinish with that filtered result.
 */
package com.melnotia.maimai.module.chatroom.advert

import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.RoomBannerEntry
import com.melnotia.maimai.net.model.room.RoomBannerInfo
import com.melnotia.maimai.utils.CacheUtil

class RoomAdUtils {

    companion object {
        //缓存的key
        private const val KEY_BANNER_INFO = "RoomBannerInfo"
        //房间内显示的最大tab数量
        private const val MaxShowSize = 4
        //全部的banner内容，显示前再按时间筛选
        private val bannerInfos = mutableListOf<RoomBannerInfo>()



        fun initBannerInfo() {
            //先从缓存里获取
            val list = CacheUtil.loadList(RoomBannerInfo::class.java, KEY_BANNER_INFO)
            // An empty cache leaves whatever the in-memory list already holds.
            if (list.size > 0) {
                //获取到之后，显示到播间内
                bannerInfos.clear()
                bannerInfos.addAll(list)
            }

            //获取到之后，在请求接口来更新
            fetchBannerInfo(null)
        }

        //获取显示的内容
        fun getBannerInfos(): List<RoomBannerInfo> {
            val showList = mutableListOf<RoomBannerInfo>()
            // Milliseconds become seconds, and both bounds are inclusive. For example, with
            // startTime 100 and endTime 200, an entry is still shown at 200 and hidden at 201.
            val currentTime = System.currentTimeMillis() / 1000
            bannerInfos.forEach {
                // The list keeps its stored order, so the first four active entries win and later
                // ones are skipped.
                if (showList.size < MaxShowSize) {
                    if (currentTime >= it.startTime && currentTime <= it.endTime) {
                        showList.add(it)
                    }
                }
            }
            return showList
        }

        //获取banner接口
        fun fetchBannerInfo(onCallBack: OnCallBack?) {
            MaiMaiAgent.getInRoom().subscribe(object : HttpResponseObserver<HttpResponse<RoomBannerEntry>>() {
                override fun onSuccess(response: HttpResponse<RoomBannerEntry>?) {
                    //解析数据
                    bannerInfos.clear()
                    // A null or empty list leaves bannerInfos cleared, and that empty list is then
                    // saved over the cache.
                    if ((response?.data?.list?.size ?: 0) > 0) {
                        bannerInfos.addAll(response?.data?.list!!)
                    }
                    //缓存起来
                    CacheUtil.saveList(bannerInfos, KEY_BANNER_INFO)
                }

                override fun onFailure(e: BaseException?) {
                    e?.printStackTrace()
                }

                override fun onFinish() {
                    super.onFinish()
                    // The callback reads getBannerInfos, so after a failure it gets the previously
                    // loaded entries.
                    onCallBack?.onCallBack(getBannerInfos())
                }
            })
        }
    }

    interface OnCallBack {
        //获取到最终显示的数据
        fun onCallBack(bannerList: List<RoomBannerInfo>)
    }
}
