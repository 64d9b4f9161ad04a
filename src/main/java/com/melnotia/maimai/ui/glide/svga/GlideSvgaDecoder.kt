/*
 * Decodes a Glide input stream into an animated SVGA drawable. The whole stream is read into
 * memory first, then the code takes one of two branches. A zip archive is extracted into a cache
 * folder named after its content hash and parsed from movie.binary (protobuf) or movie.spec
 * (JSON). Any other input is zlib-inflated and parsed as a protobuf MovieEntity. Both branches
 * apply the loop count and clear-after-stop options, and every failure is printed and turned into
 * a null result.
 */
package com.melnotia.maimai.ui.glide.svga

import com.blankj.utilcode.util.EncryptUtils
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.proto.MovieEntity
import com.melnotia.maimai.ui.glide.GlideConstantUtils
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.Inflater
import java.util.zip.ZipInputStream

class GlideSvgaDecoder : ResourceDecoder<InputStream, GlideSvgaDrawable> {
    /**
     * Accepts every stream, so format detection happens only inside decode.
     */
    override fun handles(source: InputStream, options: Options): Boolean {
        return true
    }

    override fun decode(inputStream: InputStream, width: Int, height: Int, options: Options): Resource<GlideSvgaDrawable>? {
        // The full array is needed up front because the zip branch hashes it for the folder name
        // and the other branch inflates it in one call.
        val bytes = readAsBytes(inputStream) ?: return null
        return try {
            // Zip archives start with the local file header signature "PK" 03 04
            if (bytes.size > 4 && bytes[0].toInt() == 80 && bytes[1].toInt() == 75 && bytes[2].toInt() == 3 && bytes[3].toInt() == 4) {
                // Each archive has its own folder, named by the MD5 of its bytes, so one never reads
                // another's files.
                val cacheDir = File(SvgaCacheDir.getCacheDir(), EncryptUtils.encryptMD5ToString(bytes))
                // Extraction must finish before decodeFromCacheKey, which reads the files from
                // that folder. Decoding the same bytes again writes into the same folder and
                // overwrites files of the same name.
                ByteArrayInputStream(bytes).use { unzip(it, cacheDir) }
                val videoEntity = decodeFromCacheKey(cacheDir) ?: return null
                val svgaDrawable = GlideSvgaDrawable(videoEntity)
                // When an option is absent, loops falls back to 0 and clearAfterStop to true.
                svgaDrawable.loops = options[GlideConstantUtils.loopCount] ?: 0
                svgaDrawable.clearAfterStop = options[GlideConstantUtils.clearAfterStop] ?: true
                return GlideSvgaResource(svgaDrawable)
            }
            // Otherwise the data is a zlib-compressed MovieEntity
            val inflatedBytes = inflate(bytes) ?: return null
            // Protobuf decoding errors here are caught below, so they yield null rather than
            // propagating to Glide.
            val movieEntity = MovieEntity.ADAPTER.decode(inflatedBytes)
            val videoEntity = SVGAVideoEntity(movieEntity, File(""))
            val svgaDrawable = GlideSvgaDrawable(videoEntity)
            svgaDrawable.loops = options[GlideConstantUtils.loopCount] ?: 0
            svgaDrawable.clearAfterStop = options[GlideConstantUtils.clearAfterStop] ?: true
            return GlideSvgaResource(svgaDrawable)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * movie.binary takes priority over movie.spec. Returns null when neither file exists or when
     * parsing fails, because the outer catch only prints.
     */
    private fun decodeFromCacheKey(cacheDir: File): SVGAVideoEntity? {
        try {
            val binaryFile = File(cacheDir, "movie.binary").takeIf { it.isFile }
            if (binaryFile != null) {
                try {
                    val movieEntity = binaryFile.inputStream().use { input ->
                        MovieEntity.ADAPTER.decode(input)
                    }
                    return SVGAVideoEntity(movieEntity, cacheDir)
                } catch (e: Exception) {
                    // The file that failed to parse is removed before rethrowing, so the outer
                    // catch logs the error and the method returns null.
                    cacheDir.delete()
                    binaryFile.delete()
                    throw e
                }
            }
            val jsonFile = File(cacheDir, "movie.spec").takeIf { it.isFile } ?: return null
            return try {
                val json = jsonFile.inputStream().use { input ->
                    ByteArrayOutputStream().use { output ->
                        val buffer = ByteArray(2048)
                        var read: Int
                        // `also` stores the count in read inside the condition, and the loop stops
                        // when read returns -1 at end of file.
                        while (input.read(buffer, 0, 2048).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                        }
                        // ByteArrayOutputStream.toString() decodes the bytes with the platform
                        // default charset.
                        output.toString()
                    }
                }
                SVGAVideoEntity(JSONObject(json), cacheDir)
            } catch (e: Exception) {
                cacheDir.delete()
                jsonFile.delete()
                throw e
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun unzip(inputStream: InputStream, cacheDir: File) {
        cacheDir.mkdirs()
        try {
            BufferedInputStream(inputStream).use { bufferedStream ->
                ZipInputStream(bufferedStream).use { zipInputStream ->
                    while (true) {
                        val zipItem = zipInputStream.nextEntry ?: break
                        val name = zipItem.name
                        // Together with the next check, only names without any slash are written.
                        // For example, "movie.spec" is extracted, while "images/a.png" or "../x"
                        // is skipped.
                        if (name.contains("../")) {
                            continue
                        }
                        if (name.contains("/")) {
                            continue
                        }
                        val saveFile = File(cacheDir, zipItem.name)
                        FileOutputStream(saveFile).use { fileOutputStream ->
                            val buffer = ByteArray(2048)
                            var read: Int
                            // Within an entry, read returns -1 at the entry's end, which the > 0
                            // test stops on.
                            while (zipInputStream.read(buffer).also { read = it } > 0) {
                                fileOutputStream.write(buffer, 0, read)
                            }
                        }
                        // Closes the current entry before nextEntry advances to the next one.
                        zipInputStream.closeEntry()
                    }
                }
            }
        } catch (e: Exception) {
            // Rethrowing lets decode's catch turn an extraction failure into a null result.
            cacheDir.delete()
            throw e
        }
    }

    /**
     * Inflater() expects zlib-wrapped data. All input is supplied at once, so the loop stops when
     * inflate yields 0 bytes, meaning the stream has finished or the input is used up.
     */
    private fun inflate(byteArray: ByteArray): ByteArray? {
        return try {
            val inflater = Inflater()
            inflater.setInput(byteArray, 0, byteArray.size)
            val result = ByteArrayOutputStream().use { output ->
                val buffer = ByteArray(2048)
                while (true) {
                    val inflatedSize = inflater.inflate(buffer, 0, buffer.size)
                    if (inflatedSize <= 0) {
                        break
                    }
                    output.write(buffer, 0, inflatedSize)
                }
                // Releases the inflater's native resources after all output has been collected.
                inflater.end()
                output.toByteArray()
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns a non-positive count. An
     * IOException is printed and gives null, which decode returns directly.
     */
    private fun readAsBytes(inputStream: InputStream): ByteArray? {
        return try {
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(2048)
            while (true) {
                val len = inputStream.read(buffer, 0, buffer.size)
                if (len <= 0) {
                    break
                }
                output.write(buffer, 0, len)
            }
            val byteArray = output.toByteArray()
            output.close()
            byteArray
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
