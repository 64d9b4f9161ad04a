/*
 * Process-wide cache of naming-gift configuration keyed by gift id, filled from a
 * GuardGiftConfigNotify and queried for the left and right avatars. Each stored gift is stamped
 * with its arrival time. Lookups return null once its timeout has passed.
 */
package com.melnotia.maimai.module.chatroom

import com.melnotia.maimai.net.model.jce.GuardGiftConfigNotify
import kotlin.LazyThreadSafetyMode

/**
 * @Description: 守护命名礼物数据缓存
 */
class GuardGiftConfigManager {


    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GuardGiftConfigManager() }
    }


    private var guardGiftMap : MutableMap<Long, GuardGiftConfigNotify.NamingGift>? = null

    fun setData(guardGiftConfigNotify: GuardGiftConfigNotify) {
        // Clearing first means a notify with null gifts leaves the cache empty.
        clearData()
        val gifts = guardGiftConfigNotify.gifts
        if (gifts != null) {
            guardGiftMap = mutableMapOf<Long, GuardGiftConfigNotify.NamingGift>()
            for (gift in gifts) {
                // createTime on the notify object is overwritten with the local receive time,
                // which isTimeout measures from.
                gift.createTime = System.currentTimeMillis()
                guardGiftMap?.put(gift.giftId , gift)
            }
        }
    }

    fun findLeftAvatar(giftId: Long): String? {
        var guardGift = guardGiftMap?.get(giftId)
        return if ( !isTimeout(guardGift) && guardGift?.left != null){
            guardGift?.left?.avatar
        } else {
            null
        }
    }

    fun findRightAvatar(giftId: Long): String? {
        var guardGift = guardGiftMap?.get(giftId)
        return if (!isTimeout(guardGift) && guardGift?.right != null) {
            guardGift?.right?.avatar
        } else {
            null
        }
    }

    private fun isTimeout(guardGift: GuardGiftConfigNotify.NamingGift?): Boolean {
        // timeout is counted in seconds: a timeout of 30 expires the gift 30000 ms after setData.
        // A missing gift or a zero timeout counts as expired.
        return System.currentTimeMillis() - (guardGift?.createTime ?: 0L) >= (guardGift?.timeout ?: 0) * 1000
    }

    fun clearData() {
        guardGiftMap?.clear()
    }

}
