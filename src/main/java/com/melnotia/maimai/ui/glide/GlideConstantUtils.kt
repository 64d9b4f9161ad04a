package com.melnotia.maimai.ui.glide

import com.bumptech.glide.load.Option

class GlideConstantUtils {
    companion object {
        /**
         * Memory options are left out of Glide's disk cache key; the second argument is the
         * default.
         */
        val LOOP_COUNT: Option<Int> = Option.memory("LoopCount", 0)
        val CLEAR_AFTER_STOP: Option<Boolean> = Option.memory("ClearAfterStop", true)
        val LIMIT_WIDTH: Option<Float> = Option.memory("LimitWidth", 0f)
        val LIMIT_HEIGHT: Option<Float> = Option.memory("LimitHeight", 0f)
    }
}
