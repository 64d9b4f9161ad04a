/*
 * Declares Glide memory options with their defaults. Because they are memory options, they are not
 * written into the disk cache key.
 */
package com.melnotia.maimai.ui.glide

import com.bumptech.glide.load.Option

class GlideConstantUtils {
    companion object {
        val loopCount: Option<Int> = Option.memory("LoopCount", 0)
        val clearAfterStop: Option<Boolean> = Option.memory("ClearAfterStop", true)
        val limitWidth: Option<Float> = Option.memory("LimitWidth", 0f)
        val limitHeight: Option<Float> = Option.memory("LimitHeight", 0f)
    }
}
