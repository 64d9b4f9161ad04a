/*
 * Builds, once on first access of the object, the absolute path of an svgaCache folder inside the
 * app cache directory, ending with a separator.
 */
package com.melnotia.maimai.ui.glide.svga

import com.melnotia.maimai.common.app.AppContext
import java.io.File

internal object SvgaCacheDir {
    fun getCacheDir(): String = cacheDir

    private val cacheDir: String = buildString {
        val context = AppContext.getContext()
        append(context.cacheDir.absolutePath)
        append(File.separator)
        append("svgaCache")
        append(File.separator)
    }
}
