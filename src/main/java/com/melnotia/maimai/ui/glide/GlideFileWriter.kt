/*
 * Copies an input stream into the file that Glide's disk cache hands over, 1024 bytes at a time
 * until the stream ends. It reports success as a boolean.
 */
package com.melnotia.maimai.ui.glide

import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class GlideFileWriter(private val inputStream: InputStream) : DiskCache.Writer {

    override fun write(file: File): Boolean {
        try {
            val buf = ByteArray(1024)
            // use closes the output file even when a read or write throws, before the catch blocks
            // run.
            FileOutputStream(file).use { fileOutputStream ->
            while (true) {
                val len = inputStream.read(buf)
                if (len == -1) {
                    break
                }
                fileOutputStream.write(buf, 0, len)
                fileOutputStream.flush()
            }
            }
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // This is reached only after an exception, so a partly written file still reports false.
        return false
    }
}
