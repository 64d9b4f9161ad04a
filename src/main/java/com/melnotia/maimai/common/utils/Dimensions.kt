package com.melnotia.maimai.common.utils

import android.content.Context
import android.content.res.Resources

/**
 * dp to pixels with this context's display density, rounded to the nearest pixel; a null context
 * uses the system density.
 */
fun Context?.dp2px(dp: Float): Int {
    val density = (this?.resources ?: Resources.getSystem()).displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

/**
 * dp to pixels with the system display density.
 */
fun dp2px(dp: Float): Int {
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
