/*
 * Lets the user pick a local MP3, reads its title, artist and duration with
 * MediaMetadataRetriever, and shows them in editable fields. The file is then uploaded to OSS, and
 * the resulting object name is registered with the server through SingNetAgent.uploadMusic. An
 * upload config is fetched when the screen is created, and it gates everything: if the config is
 * missing or refuses uploads, a dialog closes the screen. The fields songFilePath, songSize,
 * songDuration and selectCountry are filled by the picker result and the country popup, and
 * uploadMusic reads them all.
 */
package com.melnotia.maimai.sing.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.ext.getItem
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.sing.R
import com.melnotia.maimai.sing.api.SingNetAgent
import com.melnotia.maimai.sing.bean.CountryData
import com.melnotia.maimai.sing.bean.UploadMusicConfig
import com.melnotia.maimai.sing.dialog.SongTypePop
import com.melnotia.maimai.upload.FilePathBuilder
import com.melnotia.maimai.upload.OssManager
import com.melnotia.maimai.upload.OssUploadCallback
import com.melnotia.maimai.utils.FileUtils
import com.melnotia.maimai.utils.StringUtils
import com.melnotia.maimai.utils.ToastUtils

import java.io.File

/**
 * @desc 上传作品
 */
class UploadMusicActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.sing_activity_upload_music

    private var songNameTv: TextView? = null
    private var songTypeTv: TextView? = null
    private var songNameEt: EditText? = null
    private var songAuthorEt: EditText? = null
    /**
     * Set from the picker result and cleared by the clear button, by a non-MP3 pick or by a
     * metadata failure. uploadMusic refuses to start while it is empty.
     */
    private var songFilePath: String? = null
    /**
     * Duration in seconds. It is left unchanged when the picked file carries no duration metadata.
     */
    private var songDuration = 0
    /**
     * Filled by FileUtils.getFileSize and compared against 10 * 1024 * 1024 by isFileTooBig. It is
     * also sent to the server with the upload.
     */
    private var songSize = 0.toLong()
    /**
     * Stays null until the config request succeeds. The upload button does nothing while it is
     * null or canUpload is false.
     */
    private var uploadMusicConfig: UploadMusicConfig? = null
    /**
     * Defaults to the first entry of the config's countryList, and its countryCode is sent with
     * the upload.
     */
    private var selectCountry: CountryData? = null
    /**
     * Kept from the OSS callback's onStart so that onDestroy can cancel an upload still in flight.
     */
    private var ossAsyncTask: OSSAsyncTask<*>? = null

    /**
     * initView must run first, because initData and initListener both use the view fields it
     * assigns. initData returns at once and fills the config asynchronously.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        songNameTv = findViewById(R.id.tv_add_song_name)
        songTypeTv = findViewById(R.id.tv_select_song_type)
        songNameEt = findViewById(R.id.et_song_name)
        songAuthorEt = findViewById(R.id.et_song_author)
    }

    private fun initData() {
        // This progress indicator is dismissed in onFinish, which runs after either onSuccess or
        // onFailure.
        showProgress()
        addObserver(SingNetAgent.getUploadConfig().subscribeWith(object : HttpResponseObserver<HttpResponse<UploadMusicConfig?>>() {
            override fun onSuccess(response: HttpResponse<UploadMusicConfig?>?) {
                super.onSuccess(response)
                uploadMusicConfig = response?.data
                // A null config takes this branch too; the dialog's content is then null.
                if (uploadMusicConfig == null || !uploadMusicConfig!!.canUpload) {
                    // The dialog cannot be cancelled, so the only way out is OK, which finishes
                    // the activity.
                    PTPowerDialog.builder(baseActivity)
                            .content(uploadMusicConfig?.message)
                            .cancelable(false)
                            .sure(R.string.ok, View.OnClickListener { finish(true) })
                            .show()
                } else {
                    // getItem is the project's extension and is called here on a list that may be
                    // null.
                    selectCountry = uploadMusicConfig?.countryList.getItem(0)
                    songTypeTv?.text = selectCountry?.name
                }
            }

            override fun onFailure(e: BaseException?) {
                super.onFailure(e)
                e?.showServerMsg()
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
            }
        }))
    }

    private fun initListener() {
        songNameTv?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Elvis binds tighter than the comparison, so this reads (length or 0) > 0. The
                // clear icon shows only while songNameTv has text.
                findViewById<ImageView>(R.id.iv_songname_clear)?.visibility = if (s?.length ?: 0 > 0) View.VISIBLE else View.GONE
            }
        })
        findViewById<ImageView>(R.id.iv_songname_clear)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Emptying songNameTv also hides the clear icon through the watcher above.
                // songSize and songDuration keep their old values.
                songNameTv?.text = ""
                songNameEt?.setText("")
                songAuthorEt?.setText("")
                songFilePath = null
            }

        })
        findViewById<View>(R.id.layout_add_song)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectLocalMusic()
            }
        })
        findViewById<View>(R.id.layout_select_song_type)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The popup gets the current selection and the same list, and the chosen position
                // is looked up again in that list.
                SongTypePop(context, selectCountry, uploadMusicConfig?.countryList, object : OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        selectCountry = uploadMusicConfig?.countryList.getItem(position)
                        songTypeTv?.text = selectCountry?.name
                    }
                }).showDropDown(v)
            }
        })
        findViewById<View>(R.id.btn_upload)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (uploadMusicConfig != null && uploadMusicConfig?.canUpload!!) {
                    uploadMusic()
                }
            }
        })
    }

    /**
     * Opens any openable audio picker; the chosen URI comes back in onActivityResult under
     * RESULT_CODE_AUDIO.
     */
    private fun selectLocalMusic() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, RESULT_CODE_AUDIO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == RESULT_CODE_AUDIO) {
                    val selectedAudio = data.data!!
                    try {
                        // If the resolved path is empty or the file does not exist, neither branch
                        // below runs, so no fields change and no toast is shown.
                        songFilePath = FileUtils.getPath(Utils.getApp(), selectedAudio)
                        if (!TextUtils.isEmpty(songFilePath) && FileUtils.exists(songFilePath)) {
                            // Only paths ending in lowercase ".mp3" are read; any other file gets
                            // a toast and songFilePath is cleared.
                            if (songFilePath!!.endsWith(".mp3")) {
                                val mmr = MediaMetadataRetriever()
                                val songName: String?
                                val songAuthor: String?
                                val duration: String?
                                try {
                                    // The finally block releases the retriever even when
                                    // setDataSource throws. The exception then reaches the outer
                                    // catch.
                                    mmr.setDataSource(songFilePath)
                                    songName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                                    songAuthor = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                    duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                } finally {
                                    mmr.release()
                                }
                                if (StringUtils.isNotEmpty(duration)) {
                                    // Metadata duration is in milliseconds, and integer division
                                    // drops the remainder; for example, "215678" becomes 215.
                                    songDuration = Integer.parseInt(duration!!) / 1000
                                }
                                songSize = FileUtils.getFileSize(File(songFilePath))
                                // With no title, the file name from the path is shown. With a
                                // title such as "Song", the display reads "Song.mp3".
                                songNameTv?.text = if (TextUtils.isEmpty(songName)) com.blankj.utilcode.util.FileUtils.getFileName(songFilePath) else songName + ".mp3"
                                songNameEt?.setText(songName)
                                // Moves the cursor to the end of the filled text, or to 0 when the
                                // title is null.
                                songNameEt?.setSelection(songName?.length ?: 0)
                                songAuthorEt?.setText(songAuthor)
                                songAuthorEt?.setSelection(songAuthor?.length ?: 0)
                                // Here an oversized file only triggers a warning and stays
                                // selected. uploadMusic blocks it later.
                                if (isFileTooBig) {
                                    ToastUtils.showToast(R.string.sing_file_too_big)
                                }
                            } else {
                                songFilePath = null
                                ToastUtils.showToast(R.string.add_fail_need_mp3)
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while reading metadata is printed, reported with a toast,
                        // and clears songFilePath. Other fields assigned before the failure keep
                        // their new values.
                        e.printStackTrace()
                        songFilePath = null
                        ToastUtils.showToast(R.string.failed)
                    }
                }
            }
        }
    }

    /**
     * The limit is 10,485,760; a size exactly at the limit still passes because the check is
     * strictly greater.
     */
    private val isFileTooBig: Boolean
        get() = songSize > 10 * 1024 * 1024

    /**
     * The checks run in a fixed order: file, name, author, then size. The first one that fails
     * shows its toast and returns before any progress is shown.
     */
    private fun uploadMusic() {
        if (TextUtils.isEmpty(songFilePath)) {
            ToastUtils.showToast(R.string.please_select_local_music)
            return
        }
        if (TextUtils.isEmpty(songNameEt?.text)) {
            ToastUtils.showToast(R.string.please_enter_song_name)
            return
        }
        if (TextUtils.isEmpty(songAuthorEt?.text)) {
            ToastUtils.showToast(R.string.please_enter_song_author)
            return
        }
        if (isFileTooBig) {
            ToastUtils.showToast(R.string.sing_file_too_big)
            return
        }
        showProgress()
        // The object name is built by FilePathBuilder. The name the server receives is the one
        // handed back in onSuccess.
        val savedObjectName = FilePathBuilder.buildFilePath(11)
        OssManager.getInstance().uploadStatic(songFilePath, savedObjectName, object : OssUploadCallback {
            override fun onStart(uploadTask: OSSAsyncTask<*>?) {
                ossAsyncTask = uploadTask
            }

            override fun onSuccess(objectName: String?) {
                val songName = songNameEt?.text?.toString()
                val songAuthor = songAuthorEt?.text?.toString()
                // Name and author are read from the fields when the OSS upload finishes, so edits
                // made during the upload are included.
                addObserver(SingNetAgent.uploadMusic(songName, songAuthor, objectName, songSize, songDuration, selectCountry?.countryCode)
                        .subscribeWith(object : HttpResponseObserver<HttpResponse<Any>>() {
                            override fun onSuccess(response: HttpResponse<Any>?) {
                                super.onSuccess(response)
                                // This dialog also cannot be cancelled, and confirming it finishes
                                // the activity.
                                PTPowerDialog.builder(baseActivity)
                                        .content(R.string.succeed)
                                        .cancelable(false)
                                        .sure(R.string.ok, View.OnClickListener { finish(true) })
                                        .show()
                            }

                            // This dismisses the progress shown before the OSS upload, whether the
                            // server call succeeds or fails.
                            override fun onFinish() {
                                super.onFinish()
                                dismissProgress()
                            }

                            override fun onFailure(e: BaseException?) {
                                super.onFailure(e)
                                e?.showServerMsg()
                            }
                        }))
            }

            override fun onFailure(request: PutObjectRequest?, e: Throwable?) {
                // When the OSS upload itself fails, no server call is made, so the progress is
                // dismissed here instead.
                dismissProgress()
                ToastUtils.showToast(R.string.failed)
            }

            // Upload progress is not shown.
            override fun onProgress(currentSize: Long, totalSize: Long) {

            }
        })
    }

    override fun onDestroy() {
        // Cancels the stored upload task, if one was started, before the activity is torn down.
        ossAsyncTask?.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * The request code used by selectLocalMusic and checked in onActivityResult.
         */
        private const val RESULT_CODE_AUDIO = 110

        /**
         * When context is null, the intent is built but nothing is started.
         */
        fun start(context: Context?) {
            val intent = Intent(context, UploadMusicActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
