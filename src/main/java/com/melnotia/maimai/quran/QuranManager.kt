/*
 * Keeps the state of Quran playback in a room and drives QuranPlayer from it. fetchQuranInfo loads
 * the playing status from the server and the article and section text from a cached or downloaded
 * zip. handleJsonZipFile parses that zip off the main thread and hands the result back on the UI
 * thread. setQuranInfo then posts WHAT_UPDATE, and ListenerHandler passes it to each SingListener.
 * play, pause and resume move the player and report each change to the server. init registers for
 * push events and must run before fragmentActivity is available for dialogs; clearView and destroy
 * undo it.
 */
package com.melnotia.maimai.quran

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.CloseUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.melnotia.log.Logger
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.common.util.ListUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.notify.TypeRegistry
import com.melnotia.maimai.quran.api.QuranApi
import com.melnotia.maimai.quran.bean.QuranArticle
import com.melnotia.maimai.quran.bean.QuranInfo
import com.melnotia.maimai.quran.bean.Section
import com.melnotia.maimai.quran.dialog.QuranSectionDialog
import com.melnotia.maimai.quran.notify.QuranStateNotify
import com.melnotia.maimai.quran.widget.QuranRoomView
import com.melnotia.maimai.utils.CacheUtil
import com.melnotia.maimai.utils.FileDownloadAdapter
import com.melnotia.maimai.utils.FileUtils
import com.melnotia.maimai.utils.GsonUtils
import com.melnotia.maimai.utils.MessageUtils
import com.melnotia.maimai.utils.ParameterizedTypeImpl
import com.melnotia.maimai.utils.ThreadUtils2
import com.melnotia.maimai.utils.ViewAnimationUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import io.agora.openacall.SimplePlayerCallback
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.lang.reflect.Type
import java.text.DecimalFormat
import java.util.zip.ZipFile
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Only one instance exists, reached through the companion's lazily built instance, so every screen
 * shares the same quranInfo, articlesMap and listener list.
 */
class QuranManager private constructor() {

    /**
     * Listener adds, removes and update broadcasts all go through this handler, so the list is
     * changed and walked on the thread whose looper the handler was created with.
     */
    private val listenerHandler = ListenerHandler()
    private var singRoomView: QuranRoomView? = null
    /**
     * Created lazily by addObserver and replaced after disposeComposite, so requests made after
     * clearView are still tracked.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * The latest server state; its articles list is filled from the zip, not from the status
     * response.
     */
    private var quranInfo: QuranInfo? = null
    /**
     * The section last passed to play, pause or resume; pause stores it even when it is null.
     */
    var playerSection: Section? = null

    // 保存fragmentActiviy 目的是弹窗的时候使用 QuranSectionDialog
    var fragmentActivity: FragmentActivity? = null

    /**
     * Keyed by articleSeq and null until a zip has been parsed, so every lookup before that
     * returns null.
     */
    private var articlesMap: MutableMap<String, QuranArticle>? = null

    private val singListeners: MutableList<SingListener> = ArrayList()

    /**
     * Looks up section.articleNum against keys taken from articleSeq, so the two must use the same
     * string form.
     */
    fun findArticleBySection(section: Section?): QuranArticle? {
        section ?: return null
        return articlesMap?.get(section.articleNum)
    }
    fun findArticle(articleSeq :String?) :QuranArticle?{
        return articlesMap?.get(articleSeq)
    }
    /**
     * Returns the following section in the same article, or else the first section of the article
     * numbered one higher. If neither exists it wraps to the first section of the first article.
     * If the article is not found, index is -1 and size 0, so the "last index" branch is taken.
     * Example: the last section of "009" leads to "010", section 0.
     */
    fun getNextSection(section: Section?): Section? {
        section ?: return null
        val article = findArticleBySection(section)
        val index = article?.sections?.indexOf(section) ?: -1
        if (index == (article?.sections?.size ?: 0) - 1) {
            // DecimalFormat("000") zero-pads to three digits, matching the map keys; toInt throws
            // NumberFormatException if articleNum is not numeric.
            val next = articlesMap?.get(DecimalFormat("000").format(section.articleNum.toInt() + 1))
            return if (next == null) {
                ListUtils.getItem(ListUtils.getItem(quranInfo?.articles, 0)?.sections, 0)
            } else {
                ListUtils.getItem(next.sections, 0)
            }
        } else {
            return ListUtils.getItem(article?.sections, index + 1)
        }
    }

    /**
     * With index > 0 it steps back within the article; otherwise it goes to the first section, not
     * the last, of the article numbered one lower. With no such article it falls back to the first
     * section of the first article.
     */
    fun getLastSection(section: Section?): Section? {
        section ?: return null
        val article = findArticleBySection(section)
        val index = article?.sections?.indexOf(section) ?: -1
        if (index > 0) {
            return ListUtils.getItem(article?.sections, index - 1)
        } else {
            val last = articlesMap?.get(DecimalFormat("000").format(section.articleNum.toInt() - 1))
            return if (last == null) {
                ListUtils.getItem(ListUtils.getItem(quranInfo?.articles, 0)?.sections, 0)
            } else {
                ListUtils.getItem(last.sections, 0)
            }
        }
    }

    /**
     * True only when the server's playingSection equals the given section (by Section.equals) and
     * its playStatus is 1.
     */
    fun isPlaying(section: Section?) :Boolean{
        val info = quranInfo?: return false
        if (info.playingSection?.equals(section) == true){
            if (quranInfo?.playingSection?.playStatus ?: 0 == 1){
                // 为真
                return true
            }
        }
        return false
    }
    /**
     * A null section, such as the end of a chain of getNextSection calls, turns into a pause of
     * the current section.
     */
    fun play(section: Section?,isResume :Boolean){
        if (section == null){
            pause(playerSection)
            return
        }
        playerSection = section
        val player  = QuranPlayer.getInstance().getMixPlayer()
        // The callback is set before start, so the server learns of the play or resume only once
        // audio actually begins. On end it calls play again with the next section, which chains
        // playback through all the sections.
        player?.setPlayerNotify(object :SimplePlayerCallback(){
            override fun onAudioFilePlaying() {
                super.onAudioFilePlaying()
                if (isResume){
                    requestResumeSection(section)
                }else{
                    requestPlaySection(section)
                }
            }
            override fun onAudioFilePlayEnd() {
                super.onAudioFilePlayEnd()
                play(getNextSection(section),false)
            }
        })
        val isSuccess = QuranPlayer.getInstance().start(section)
        // When the player cannot start, the user is offered QuranSectionDialog for downloading;
        // this needs the fragmentActivity set by init.
        if (!isSuccess){
            PTPowerDialog.builder(fragmentActivity)
                .content(R.string.cannot_play_download_first)
                .cancel(R.string.cancel)
                .sure(R.string.download_now){
                     QuranSectionDialog.show(fragmentActivity?.supportFragmentManager,findArticleBySection(section),section)
                }
                .show()
        }
        // On resume, playback jumps to the point the server reports. countdown is the time left
        // and duration the total, both taken as seconds by the ×1000 to milliseconds. Example:
        // duration 120 and countdown 45 give a seek to 75000 ms. With countdown >= duration no
        // seek is made.
        if (isResume){
            val countdown = quranInfo?.playingSection?.countdown ?: 0
            val duration = quranInfo?.playingSection?.duration ?: 0
            if (countdown < duration){
                val elapsedSeconds = duration - countdown
                QuranPlayer.getInstance().seekTo((elapsedSeconds * 1000).toLong())
            }
        }
    }
    /**
     * Stops audio locally first, then tells the server.
     */
    fun pause(section: Section?){
        playerSection = section
        QuranPlayer.getInstance().pause()
        requestPauseSection(section)
    }
    fun resume(section: Section?){
        playerSection = section
        val player  = QuranPlayer.getInstance().getMixPlayer()
        // Replaces the callback from play with one that only advances at the end, so no play or
        // resume request is sent on the playing event.
        player?.setPlayerNotify(object :SimplePlayerCallback(){
            override fun onAudioFilePlayEnd() {
                super.onAudioFilePlayEnd()
                play(getNextSection(section),false)
            }
        })
        QuranPlayer.getInstance().resume()
        // Unlike play, the resume request is sent at once rather than when audio starts.
        requestResumeSection(section)
    }

    /**
     * Each request helper adds its subscription to compositeDisposable, so clearView cancels calls
     * still in flight. A null from QuranApi is dropped by addObserver, and a failure shows the
     * server's message.
     */
    private fun requestPauseSection(section: Section?) {
        addObserver(
            QuranApi.suspendSection(section)?.subscribeWith(object : BaseObserver<HttpResponse<Any>>() {
                override fun onFailure(httpException: BaseException?) {
                    super.onFailure(httpException)
                    httpException?.showServerMsg()
                }
            }))
    }
    private fun requestPlaySection(section: Section?) {
        addObserver(
            QuranApi.playSection(section)?.subscribeWith(object : BaseObserver<HttpResponse<Any>>() {
                override fun onFailure(httpException: BaseException?) {
                    super.onFailure(httpException)
                    httpException?.showServerMsg()
                }
            }))
    }

    private fun requestResumeSection(section: Section?) {
        addObserver(
            QuranApi.resumeSection(section)?.subscribeWith(object : BaseObserver<HttpResponse<Any>>() {
                override fun onFailure(httpException: BaseException?) {
                    super.onFailure(httpException)
                    httpException?.showServerMsg()
                }
            }))
    }
    /**
     * Listeners learn of the change only later, when the handler processes WHAT_UPDATE, not within
     * this call.
     */
    fun setQuranInfo(info: QuranInfo?) {
        Logger.tag(TAG).info("QuranInfo: " + quranInfo?.toString())
        quranInfo = info
        listenerHandler.sendEmptyMessage(WHAT_UPDATE)
        val status = quranInfo?.playingSection?.playStatus
        if (status == null || status == 0) {
        } else if (status == 1) {
        }else if (status.toInt() == 2){
        }
    }
    /**
     * Returns at once, possibly null; a fetch it starts reaches callers later through
     * SingListener.onUpdate.
     */
    fun getQuranInfo(): QuranInfo? {
        if (quranInfo == null) {
            fetchQuranInfo()
        }
        return quranInfo
    }

    /**
     * Only room type 21 gets the view and the data; any other type tears everything down.
     */
    fun init(activity: FragmentActivity?, frameLayout: FrameLayout?) {
        if (RoomManagerUtils.getRoomInfo().eType == 21) {
            fragmentActivity  = activity
            if (singRoomView == null && activity != null) {
                singRoomView = com.melnotia.maimai.quran.widget.QuranRoomView(activity)
            }
            // indexOfChild gives -1 when the view is not yet a child, so it is added once. A null
            // frameLayout yields 0 and adds nothing.
            if ((frameLayout?.indexOfChild(singRoomView) ?: 0) == -1 ) {
                frameLayout?.addView(singRoomView)
            }
            registerNotify()
            fetchQuranInfo()
        } else {
            clearView()
            destroy()
        }
    }

    /**
     * The response is stored right away through setQuranInfo, and the articles arrive later from
     * the zip.
     */
    fun fetchQuranInfo() {
        addObserver(
            QuranApi.fetchStatus()
                .subscribeWith(object : BaseObserver<HttpResponse<QuranInfo>>() {
                    override fun onSuccess(response: HttpResponse<QuranInfo>?) {
                        super.onSuccess(response)
                        val articles = quranInfo?.articles
                        // Checks the articles already held, not those in the response: when loaded
                        // they are copied onto the new response so replacing quranInfo keeps them.
                        // Otherwise the zip is used.
                        if (ListUtils.isEmpty(articles)){
                            val dir = FileUtils.getChildDir(AppContext.getContext(), "QuranAudio")
                            if (!dir.exists())dir.mkdirs()
                            // The cache file name comes from the normalized content URL, so a
                            // changed URL gets a new file, and an existing file skips the
                            // download.
                            val zipName = MessageUtils.normalizeToLowerCase(CacheUtil.getCommonConfig().quranContentUrl) + ".zip"
                            val cacheFile = File(dir, zipName)
                            if (cacheFile.exists()){
                                handleJsonZipFile(cacheFile)
                            }else{
                                FileDownloader.getImpl().create(CacheUtil.getCommonConfig().quranContentUrl)
                                    .setPath(cacheFile.absolutePath)
                                    .setListener(object :FileDownloadAdapter(){
                                        // Only completion is handled; the file is parsed only if
                                        // it is actually on disk.
                                        override fun onDownloadCompleted(task: BaseDownloadTask) {
                                            if (cacheFile.exists()){
                                                handleJsonZipFile(cacheFile)
                                            }
                                        }
                                    })
                                    .start()
                            }
                        }else{
                            response?.data?.articles = quranInfo?.articles
                        }
                        setQuranInfo(response?.data)
                    }
                })
        )
    }

    /**
     * Parses the zip on a background thread and publishes on the UI thread. The publish writes
     * into whatever quranInfo holds when its runnable runs.
     */
    private fun handleJsonZipFile(file :File){
        ThreadUtils2.runOnBackground(object :Runnable{
            override fun run() {
                var zipFile: ZipFile? = null
                try {
                    // A zip that fails to open or parse is logged and the cached file is deleted,
                    // so the next fetch downloads it again.
                    zipFile = ZipFile(file)
                    val entries = zipFile.entries()
                    while (entries.hasMoreElements()) {
                        val entry = entries.nextElement()
                        // Entries without a name and directories are skipped and do not count as
                        // the first entry.
                        if (TextUtils.isEmpty(entry?.name)) continue
                        if (entry == null || entry.isDirectory) continue
                        // 获取文件的输入流
                        val content = FileUtils.readStream(zipFile.getInputStream(entry))
                        if (!TextUtils.isEmpty(content)){
                            // Builds the List<QuranArticle> type by hand so Gson can keep the
                            // element type lost to erasure.
                            val typeReference: Type = ParameterizedTypeImpl(
                                List::class.java,
                                arrayOf<Type>(
                                    QuranArticle::class.java
                                )
                            )
                            val map = GsonUtils.fromJson<List<QuranArticle>>(
                                content,
                                typeReference
                            )
                            ThreadUtils2.runOnUiThread(object :Runnable{
                                override fun run() {
                                    articlesMap?.clear()
                                    // A LinkedHashMap keeps the articles in the order of the JSON
                                    // list.
                                    articlesMap= LinkedHashMap<String,QuranArticle>()
                                    map?.forEach {
                                        articlesMap?.put(it.articleSeq,it)
                                    }
                                    // If quranInfo is null here, the articles stay only in
                                    // articlesMap, and the update posted for null is ignored by
                                    // the handler.
                                    quranInfo?.articles = map
                                    setQuranInfo(quranInfo)
                                }
                            })
                        }
                        // only the first file entry of the archive is read
                        break
                    }
                } catch (e: Exception) {
                    Logger.tag(TAG).debugAll("handleJsonZipFile")
                    Logger.tag(TAG).debugAll(e.message)
                    file.delete()
                } finally {
                    CloseUtils.closeIO(zipFile)
                }
            }
        })
    }
    /**
     * A server push replaces only playingSection and rebroadcasts; pushes before the first
     * successful fetch are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSingStateNotify(singNotify: QuranStateNotify) {
        Logger.tag(TAG).info("QuranInfo: from QuranStateNotify")
        val info = quranInfo
        if (info != null) {
            info.playingSection = singNotify.section
            setQuranInfo(quranInfo)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
        // Leaving room type 21 tears down everything, like init does for other types.
        if (changeRoomTypeNotify.eType != 21) {
            clearView()
            destroy()
        }
    }

    private fun registerNotify() {
        // Maps NOTIFY_QURAN_STATE to QuranStateNotify before subscribing, so that
        // onSingStateNotify can receive these messages.
        TypeRegistry.register(NOTIFY_QURAN_STATE, QuranStateNotify::class.java)
        EventBusHelper.registerMessageReceiver(this)
    }

    /**
     * Drops the view, the pending requests and the activity, but keeps data and listeners so init
     * can rebuild.
     */
    fun clearView() {
        disposeComposite()
        ViewAnimationUtils.removeFromParent(singRoomView)
        singRoomView = null
        this.fragmentActivity = null
    }

    /**
     * Full teardown; quranInfo becomes null, so the next getQuranInfo fetches again.
     */
    fun destroy() {
        EventBusHelper.unregisterMessageReceiver(this)
        clearView()
        singListeners.clear()
        // Removes any queued add, remove or update messages so none reaches the cleared list.
        listenerHandler.removeCallbacksAndMessages(null)
        QuranPlayer.getInstance().destroy()
        quranInfo?.articles?.clear()
        quranInfo = null
    }

    /**
     * Posted instead of changed directly, so the list is never modified while WHAT_UPDATE is
     * iterating it.
     */
    fun addListener(listener: SingListener) {
        val message = Message.obtain()
        message.obj = listener
        message.what = WHAT_ADD_LISTENER
        listenerHandler.sendMessage(message)
    }

    fun removeListener(listener: SingListener) {
        val message = Message.obtain()
        message.obj = listener
        message.what = WHAT_REMOVE_LISTENER
        listenerHandler.sendMessage(message)
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is made
     * first.
     */
    private fun addObserver(d: Disposable?) {
        if (compositeDisposable == null || compositeDisposable?.isDisposed == true) {
            compositeDisposable = CompositeDisposable()
        }
        if (d != null) {
            compositeDisposable?.add(d)
        }
    }

    private fun disposeComposite() {
        if (compositeDisposable != null) {
            compositeDisposable?.dispose()
        }
    }

    private inner class ListenerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val what = msg.what
            val obj = msg.obj
            when (what) {
                WHAT_ADD_LISTENER -> {
                    // Duplicates are ignored. A new listener gets the current state at once,
                    // except QuranSectionDialog, which waits for the next update.
                    if (obj is SingListener) {
                        val listener = obj
                        if (!singListeners.contains(listener)) {
                            singListeners.add(listener)
                        }
                        if (quranInfo != null && listener !is QuranSectionDialog) {
                            listener.onUpdate(quranInfo)
                        }
                    }
                }
                WHAT_REMOVE_LISTENER -> if (obj is SingListener) {
                    val listener = obj
                    singListeners.remove(listener)
                }
                WHAT_UPDATE ->
                    if (quranInfo != null) {
                    for (listener in singListeners) {
                        listener.onUpdate(quranInfo)
                    }
                }
                WHAT_TIMEOUT -> for (listener in singListeners) {
                    listener.onTimeout()
                }
            }
        }
    }

    /**
     * onUpdate receives the whole QuranInfo each time, and onTimeout comes only through a
     * WHAT_TIMEOUT message.
     */
    interface SingListener {
        fun onUpdate(quranInfo: QuranInfo?)
        fun onTimeout()
    }

    companion object {
        private const val WHAT_ADD_LISTENER = 1
        private const val WHAT_REMOVE_LISTENER = 2
        private const val WHAT_UPDATE = 3
        private const val WHAT_TIMEOUT = 4
        private const val NOTIFY_QURAN_STATE = 120032L

        const val TAG = "QuranManager"
        /**
         * SYNCHRONIZED makes sure only one QuranManager is built, even on first access from
         * several threads.
         */
        val instance: QuranManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            QuranManager()
        }
        /**
         * Delegates to the room owner check in RoomManagerUtils.
         */
        fun isManager(): Boolean {
            return RoomManagerUtils.isMatchRoomOwner()
        }
    }
}
