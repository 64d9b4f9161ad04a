/*
 * Keeps an on-disk, versioned cache of HTML pages that a web page names through two JS bridge
 * calls, and serves a cached copy when the web view navigates to one of those URLs. initHandler
 * must run first: it restores the saved URL and version list, builds the disk cache, starts a
 * worker HandlerThread and registers the bridge calls. Each bridge call posts a message that the
 * worker routes to handleHtmlCache or deleteHtmlCache. Those methods keep fileUrlList, the
 * persisted record, in step with fileUrlMap, its lookup by URL, while addCacheFile downloads page
 * bodies asynchronously into the disk cache.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.blankj.utilcode.util.CloseUtils
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.melnotia.appupdate.install.AppUtils
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.net.http.OkHttps
import com.melnotia.maimai.ui.glide.GlideDiskCacheWrapper
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewMultiHandler
import com.melnotia.maimai.utils.CacheUtil
import com.melnotia.maimai.utils.FileUtils
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.util.Collections
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class HtmlCacheFileHandler : BaseWebViewMultiHandler() {

    companion object {
        private const val KEY_HTML_CACHE_FILE_LIST = "HtmlCacheFileList"
    }

    /**
     * Persisted record of cached pages, replaced by the loaded list in initHandler and saved
     * through CacheUtil after each change so it survives restarts.
     */
    private var fileUrlList = mutableListOf<CacheFileBean>()
    /**
     * Index of fileUrlList by htmlUrl; synchronized because the worker thread writes it while
     * shouldOverrideUrlLoading reads it.
     */
    private val fileUrlMap: MutableMap<String, CacheFileBean> = Collections.synchronizedMap(mutableMapOf())
    private var diskCache: GlideDiskCacheWrapper? = null

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    override fun initHandler(fragment: PTWebViewFragment?) {
        super.initHandler(fragment)
        // Loaded entries with a null htmlUrl stay in the list but never enter the map, so they are
        // never served.
        fileUrlList = CacheUtil.loadList(CacheFileBean::class.java, KEY_HTML_CACHE_FILE_LIST)
        fileUrlList.forEach {
            it.htmlUrl?.let { url ->
                fileUrlMap[url] = it
            }
        }
        // 128 MB disk cache for the downloaded html files
        diskCache = GlideDiskCacheWrapper(
            com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(AppContext.get(), "HtmlCacheFile", 134217728L)
                .build()
        )
        handlerThread = HandlerThread("HtmlCacheFileHandler")
        handlerThread?.start()
        // Bound to the worker looper, so both cache operations run off the bridge's calling
        // thread; codes 1 and 2 match the two registrations below.
        handler = object : Handler(handlerThread!!.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        handleHtmlCache(msg.obj as String?)
                    }
                    2 -> {
                        deleteHtmlCache(msg.obj as String?)
                    }
                }
            }
        }
        // bridge calls are moved onto the worker thread
        registerHandler("handleHtmlCache", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                // Message.obtain reuses a pooled Message; what = 1 routes the raw JSON string to
                // handleHtmlCache.
                val msg = Message.obtain()
                msg.what = 1
                msg.obj = data
                handler?.sendMessage(msg)
            }
        })
        registerHandler("deleteHtmlCache", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                val msg = Message.obtain()
                msg.what = 2
                msg.obj = data
                handler?.sendMessage(msg)
            }
        })
    }

    /**
     * Expects JSON with "version" and "url"; null or malformed data throws and is caught at the
     * end. An unknown URL is recorded, saved and downloaded. A known URL for which
     * isVersionGreater reports true on the stored and incoming versions has its old record and
     * file dropped before the new one is added. Otherwise the stored record is kept and only a
     * missing file is fetched again.
     */
    private fun handleHtmlCache(data: String?) {
        try {
            val json = JSONObject(data)
            // optString yields an empty string for a missing key, so either key being absent ends
            // the call at the check below.
            val versionCode = json.optString("version")
            val httpUrl = json.optString("url")
            if (TextUtils.isEmpty(versionCode) || TextUtils.isEmpty(httpUrl)) {
                return
            }
            val bean = CacheFileBean()
            bean.htmlUrl = httpUrl
            bean.versionCode = versionCode
            if (fileUrlMap.containsKey(httpUrl)) {
                val oldBean = fileUrlMap[httpUrl]
                if (AppUtils.isVersionGreater(oldBean?.versionCode, versionCode)) {
                    // List removal uses CacheFileBean.equals, so it matches on both URL and
                    // version.
                    oldBean?.let { fileUrlList.remove(it) }
                    fileUrlMap.remove(httpUrl)
                    diskCache?.delete(httpUrl)
                    addCacheFile(bean, true)
                } else {
                    // The new bean is not recorded here (needSaveBean is false), so the stored
                    // version stays as it was.
                    val f = diskCache?.getFile(httpUrl)
                    if (f == null) {
                        addCacheFile(bean, false)
                    }
                }

            } else {
                addCacheFile(bean, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A non-empty url is matched by substring: "a.html" removes the first entry whose htmlUrl ends
     * in "/dir/a.html". Only that first match is removed.
     */
    private fun deleteHtmlCache(data: String?) {
        try {
            val json = JSONObject(data)
            val httpUrl = json.optString("url")
            // an empty url clears the whole cache
            if (TextUtils.isEmpty(httpUrl)) {
                fileUrlList.clear()
                fileUrlMap.clear()
                diskCache?.clear()
                CacheUtil.saveList(fileUrlList, KEY_HTML_CACHE_FILE_LIST)
                return
            }
            var url: String? = null
            val iterator = fileUrlList.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                val htmlUrl = item.htmlUrl
               if (htmlUrl != null) {
                   if (htmlUrl.contains(httpUrl)) {
                       url = htmlUrl
                       iterator.remove()
                       break
                   }
               }
            }
            // When nothing matched, neither the cache nor the saved list changes.
            if (url != null) {
                fileUrlMap.remove(url)
                diskCache?.delete(url)
                CacheUtil.saveList(fileUrlList, KEY_HTML_CACHE_FILE_LIST)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * needSaveBean decides whether the bean is recorded and persisted. Either way, the page is
     * fetched only when the disk cache has no file for its URL.
     */
    private fun addCacheFile(bean: CacheFileBean, needSaveBean: Boolean) {
        if (needSaveBean) {
            fileUrlList.add(bean)
            fileUrlMap[bean.htmlUrl!!] = bean
            CacheUtil.saveList(fileUrlList, KEY_HTML_CACHE_FILE_LIST)
        }
        val f = diskCache?.getFile(bean.htmlUrl)
        if (f == null && !TextUtils.isEmpty(bean.htmlUrl)) {
            val request = Request.Builder().url(bean.htmlUrl!!).build()
            // The request runs on OkHttp's own threads, so the disk write happens off the worker
            // thread and after this method returns.
            OkHttps.getBaseOkClient().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    var inputStream: InputStream? = null
                    try {
                        // A null body throws here and is caught below; for a non-2xx response, the
                        // body is opened but not stored.
                        val body = response.body()!!
                        inputStream = body.byteStream()
                        if (response.isSuccessful) {
                            diskCache?.put(bean.htmlUrl!!, inputStream)
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    } finally {
                        // Runs on success and on failure, so the response stream is always closed.
                        CloseUtils.closeIOQuietly(inputStream)
                    }
                }
            })
        }
    }

    /**
     * Serves the cached HTML only when the URL is recorded and its file is present. Returning true
     * stops the normal load; in every other case the decision goes to the base class.
     */
    override fun shouldOverrideUrlLoading(url: String?): Boolean {
        if (fileUrlMap.containsKey(url)) {
            val file = diskCache?.getFile(url)
            if (file != null) {
                webView?.loadData(FileUtils.readText(file), "text/html", "utf-8")
                return true
            }
        }
        return super.shouldOverrideUrlLoading(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        fileUrlList.clear()
        fileUrlMap.clear()
        // quitSafely, on API 18 and later, lets messages that are already due finish, whereas quit
        // drops them. The queue is then cleared of anything still pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handlerThread?.quitSafely()
        } else {
            handlerThread?.quit()
        }
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Two beans are equal when both htmlUrl and versionCode match. hashCode combines the two
     * fields, using 31 as the multiplier and 0 for a null field.
     */
    inner class CacheFileBean : Serializable {
        var htmlUrl: String? = null
        var versionCode: String? = null

        override fun equals(other: Any?): Boolean {
            if (other is CacheFileBean) {
                if (TextUtils.equals(other.htmlUrl, htmlUrl) &&
                        TextUtils.equals(other.versionCode, versionCode)) {
                    return true
                }
            }
            return super.equals(other)
        }

        override fun hashCode(): Int {
            var result = versionCode?.hashCode() ?: 0
            result = 31 * result + (htmlUrl?.hashCode() ?: 0)
            return result
        }
    }
}
