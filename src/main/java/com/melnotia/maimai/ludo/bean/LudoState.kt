/*
 * Integer codes for game states; the values are not in flow order, since end is 4 and create is 5.
 */
package com.melnotia.maimai.ludo.bean

class LudoState {
    companion object {
        // 等待发令
        const val STATE_WAIT = 1
        // 执行摇骰子
        const val STATE_SHAKE = 2
        // 明确走法
        const val STATE_SELECT_MOVE = 3
        // 玩家创建
        const val STATE_CREATE = 5
        // 游戏结束
        const val STATE_END = 4
    }
}
