/*
 * Bridges a web page's voice features to native Android audio: recording to an MP3, playing it
 * back, uploading it to OSS, and reporting whether the app is busy with a room or chat.
 * initHandler registers six named JavaScript handlers and sets up one recorder and one temp file,
 * and every record, play and upload works on that same file. Each request stores its JS callback
 * softly. Start events answer through that callback, while end and error events go to the page's
 * "onRecordEnd" or "onPlayVoiceEnd" handlers. Replies carry a code: 2 started, 3 finished or
 * uploaded, 4 failed. onDestroy clears the callbacks and tears down the recorder, player and
 * pending upload.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import android.os.Handler
import android.os.Message
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.czt.mp3recorder.MP3Recorder
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.dallevex.keke.R
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.PermissionGroups
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.browser.ComponentLauncher
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.floatwindow.FloatMessages
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewMultiHandler
import com.melnotia.maimai.upload.FilePathBuilder
import com.melnotia.maimai.upload.OssManager
import com.melnotia.maimai.upload.OssUploadCallback
import com.melnotia.maimai.utils.FileUtils
import com.melnotia.maimai.utils.ThreadUtils2
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.shuyu.waveview.AudioPlayer
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import java.io.File
import java.io.IOException
import java.lang.ref.SoftReference
import org.json.JSONException
import org.json.JSONObject

class AudioHandler : BaseWebViewMultiHandler() {
    private val TAG = "AudioHandler"

    /**
     * Callbacks are kept in SoftReferences, so a report can find the reference set but get()
     * returning null once it has been cleared or collected; every report method checks only the
     * reference and then uses get()?. A new request of the same kind replaces the old reference.
     */
    private var startRecordCallback: SoftReference<CallBackFunction?>? = null
    private var stopRecordCallback: SoftReference<CallBackFunction?>? = null
    private var startPlayCallback: SoftReference<CallBackFunction?>? = null
    private var stopPlayCallback: SoftReference<CallBackFunction?>? = null
    private var uploadVoiceCallback: SoftReference<CallBackFunction?>? = null

    /**
     * Created once in initRecorder and reused for every recording; doRecord reads its
     * isRecording() to decide whether a startRecord request starts or stops.
     */
    private var mMp3Recorder: MP3Recorder? = null
    /**
     * Replaced by a new AudioPlayer on each startPlay, so at most one player is held at a time.
     */
    private var mAudioPlayer: AudioPlayer? = null
    /**
     * Single shared file written by recording, read by playback and upload, and put into the
     * localId field of replies.
     */
    private var mVoiceTempFile: File? = null
    /**
     * Set from the upload's onStart callback so a newer upload or onDestroy can pass it to
     * cancelTask.
     */
    private var ossAsyncTask: OSSAsyncTask<*>? = null

    /**
     * Must run before any JS call reaches this class, since it registers the bridge names and
     * creates the recorder and temp file the handlers depend on.
     */
    override fun initHandler(webViewFragment: PTWebViewFragment?) {
        super.initHandler(webViewFragment)
        /**
         * 添加JavaScript接口
         */
        registerHandler("startRecord", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                startRecordHandler(data, function)
            }
        })

        registerHandler("stopRecord", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                stopRecordHandler(data, function)
            }
        })

        registerHandler("playVoice", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                playVoiceHandler(data, function)
            }
        })

        registerHandler("stopVoice", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                stopVoiceHandler(data, function)
            }
        })

        registerHandler("uploadVoice", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                uploadVoiceHandler(data, function)
            }
        })

        registerHandler("isAudioBusy", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                isAudioBusyHandler(data, function)
            }
        })

        // Done after registration; until it runs mMp3Recorder and mVoiceTempFile are null, and
        // stopRecord would report an error.
        initRecorder()
    }

    /**
     * 开始录音
     */
    private fun startRecordHandler(data: String?, function: CallBackFunction?) {
        // With no activity it returns without any reply, because both the permission check and the
        // dialogs in doRecord need an activity.
        webViewFragment?.get()?.mActivity ?: return

        startRecordCallback = SoftReference(function)


        // If the storage and audio permissions are already granted it records at once. Otherwise
        // AndPermission asks for them and calls back doRecord on success, or on denial shows a
        // toast and sends code 4 to "onRecordEnd".
        if (AndPermission.hasPermission(webViewFragment?.get()?.mActivity!!, *PermissionGroups.STORAGE_AUDIO_PERMISSIONS)) {
            // 已经获取过权限了
            doRecord()
        } else {
            AndPermission.with(webViewFragment?.get()?.mActivity!!)
                    .requestCode(200)
                    .permission(*PermissionGroups.STORAGE_AUDIO_PERMISSIONS)
                    .callback(object : PermissionListener {
                        override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                            // 权限请求成功
                            doRecord()
                        }

                        override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                            ToastUtils.showToast(R.string.permission_denied)
                            reportStartRecordError()

                        }
                    })
                    .start()
        }
    }

    /**
     * 停止录音
     */
    private fun stopRecordHandler(data: String?, function: CallBackFunction?) {
        // Stopping does not read data. The reply is the code 3 or code 4 event sent to the page,
        // not a direct callback.
        stopRecordCallback = SoftReference(function)
        stopRecord()
    }

    /**
     * 播放音频
     */
    private fun playVoiceHandler(data: String?, function: CallBackFunction?) {
        startPlayCallback = SoftReference(function)
        try {
            // A null body becomes "", which JSONObject rejects with JSONException, so a missing
            // body is reported as a play error (code 4). A body without localId gives "" from
            // optString.
            val jsonObject = JSONObject(data ?: "")
            val localId = jsonObject.optString("localId")
            doPlay(localId)
        } catch (e: JSONException) {
            e.printStackTrace()
            reportStartPlayError()
        }

    }

    /**
     * 停止播放
     */
    private fun stopVoiceHandler(data: String?, function: CallBackFunction?) {
        stopPlayCallback = SoftReference(function)
        stopPlay()
    }

    /**
     * 上传音频
     */
    private fun uploadVoiceHandler(data: String?, function: CallBackFunction?) {
        uploadVoiceCallback = SoftReference(function)
        uploadRecord()
    }

    /**
     * Returns code 1 when QuitRoomFloatWindow reports a room or ComponentLauncher reports a chat,
     * else code 2. For example, in a room gives {"code":1,...}, and neither gives {"code":2,...}.
     * The same message field is put in both cases.
     */
    private fun isAudioBusyHandler(data: String?, function: CallBackFunction?) {
        var code = 1
        var isBusy = false
        if (QuitRoomFloatWindow.isInRoom() || ComponentLauncher.isChatting()) {
            isBusy = true
        }
        if (!isBusy) {
            code = 2
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("code", code)
            jsonObject.put("message", "something is wrong")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Answers directly on the caller's callback, which is not stored, unlike the other
        // handlers.
        function?.onCallBack(jsonObject.toString())
    }


    /**
     * Clearing the references first makes any later recorder, player or upload event find get()
     * null, so no reply reaches a destroyed page. Then the recorder is stopped, ʼ() is called on
     * the player, and the pending OSS task is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (startRecordCallback != null) {
            startRecordCallback!!.clear()
        }
        if (stopRecordCallback != null) {
            stopRecordCallback!!.clear()
        }

        if (startPlayCallback != null) {
            startPlayCallback!!.clear()
        }

        if (stopPlayCallback != null) {
            stopPlayCallback!!.clear()
        }
        if (uploadVoiceCallback != null) {
            uploadVoiceCallback!!.clear()
        }

        if (mMp3Recorder != null) {
            mMp3Recorder!!.stop()
            mMp3Recorder = null
        }

        if (mAudioPlayer != null) {
            // Same call stopPlay and startPlay make on the old player before it is dropped.
            mAudioPlayer!!.ʼ()
            mAudioPlayer = null
        }
        OssManager.getInstance().cancelTask(ossAsyncTask)
    }

    /**
     * The file name is built from the user id, e.g. uid 42 gives "<cache dir>/42_temp.mp3". mkdirs
     * creates the cache folder if it is missing.
     */
    private fun initRecorder() {
        mMp3Recorder = MP3Recorder()
        val path = AppState.getH5VoiceCacheDir()
        val dir = File(path)
        if (!dir.exists()) dir.mkdirs()

        mVoiceTempFile = File(dir.absolutePath, "${UserSession.getUid()}_temp.mp3")
    }


    /**
     * Code 4 to the upload callback, used both for recordings under 1 KB and for OSS failures.
     */
    private fun reportUploadVoiceError() {
        if (uploadVoiceCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 4)
                jsonObject.put("message", "something is wrong")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            uploadVoiceCallback!!.get()?.onCallBack(jsonObject.toString())
        }
    }

    /**
     * Code 3 with the OSS url is the only successful upload reply.
     */
    private fun reportUploadVoice(url: String) {
        if (uploadVoiceCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 3)
                jsonObject.put("url", url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            uploadVoiceCallback!!.get()?.onCallBack(jsonObject.toString())
        }
    }

    /**
     * Although gated on startRecordCallback, the error goes to the page's "onRecordEnd" handler
     * rather than to that callback.
     */
    private fun reportStartRecordError() {
        if (startRecordCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 4)
                jsonObject.put("message", "something is wrong")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            getWebView()?.callHandler("onRecordEnd", jsonObject.toString()) { }
        }
    }

    /**
     * Code 2 with localId answers the startRecord call itself.
     */
    private fun reportStartRecording() {
        if (startRecordCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 2)
                jsonObject.put("localId", mVoiceTempFile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            startRecordCallback!!.get()?.onCallBack(jsonObject.toString())
        }
    }

    /**
     * Sent when either a stop or a start request was ever made, because stopRecord can be reached
     * from doRecord's toggle with no stopRecord call.
     */
    private fun reportStopRecord() {
        if (stopRecordCallback != null || startRecordCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 3)
                jsonObject.put("localId", mVoiceTempFile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            getWebView()?.callHandler("onRecordEnd", jsonObject.toString()) { }
        }
    }

    private fun reportStopRecordError() {
        if (stopRecordCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 4)
                jsonObject.put("message", "something is wrong")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            getWebView()?.callHandler("onRecordEnd", jsonObject.toString()) { }
        }
    }

    /**
     * Used for bad JSON in playVoice and for player message -28, both reported to
     * "onPlayVoiceEnd".
     */
    private fun reportStartPlayError() {
        if (startPlayCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 4)
                jsonObject.put("message", "something is wrong")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            getWebView()?.callHandler("onPlayVoiceEnd", jsonObject.toString()) { }
        }
    }

    /**
     * Answers the playVoice callback when the player posts message 2.
     */
    private fun reportStartPlaying() {
        if (startPlayCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 2)
                jsonObject.put("localId", mVoiceTempFile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            startPlayCallback!!.get()?.onCallBack(jsonObject.toString())
        }
    }

    /**
     * Code 3 via "onPlayVoiceEnd" when the player posts message 0.
     */
    private fun reportStartPlayEnd() {
        if (startPlayCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 3)
                jsonObject.put("localId", mVoiceTempFile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            getWebView()?.callHandler("onPlayVoiceEnd", jsonObject.toString()) { }
        }
    }

    /**
     * Gated on stopPlayCallback, so a stopPlay triggered by startRecord sends this only if
     * stopVoice was called earlier.
     */
    private fun reportStopPlay() {
        if (stopPlayCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 3)
                jsonObject.put("localId", mVoiceTempFile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            getWebView()?.callHandler("onPlayVoiceEnd", jsonObject.toString()) { }
        }
    }

    /**
     * Reached when stopPlay finds no player yet, for example stopVoice or startRecord before any
     * playback.
     */
    private fun reportStopPlayError() {
        if (stopPlayCallback != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("code", 4)
                jsonObject.put("localId", mVoiceTempFile)
                jsonObject.put("message", "something is wrong")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            getWebView()?.callHandler("onPlayVoiceEnd", jsonObject.toString()) { }
        }
    }

    private fun doPlay(localId: String) {
        // Playback and recording only start when neither QuitRoomFloatWindow.isInRoom() nor
        // ComponentLauncher.isChatting() is true. Otherwise a dialog offers to exit the room or
        // chat first.
        if (!QuitRoomFloatWindow.isInRoom() && !ComponentLauncher.isChatting()) {
            startPlay(localId)
        } else {
            // The sure action posts ExitRoomMessage only when room info has a non-zero lUid, then
            // always posts FloatCloseMessage. In a chat it closes the single chat instead.
            // Playback is then scheduled 500 ms later on the UI thread. Cancel does nothing and
            // sends no reply.
            PTPowerDialog.builder(webViewFragment?.get()?.mActivity)
                    .content(R.string.exit_room_can_use_function)
                    .cancel(R.string.cancel)
                    .sure(R.string.exit) {
                        // 关闭正在进行的房间的浮窗
                        if (QuitRoomFloatWindow.isInRoom()) {
                            val roomInfo = RoomManagerUtils.getRoomInfo()
                            if (roomInfo != null && roomInfo.lUid != 0L) {
                                EventBusHelper.postMessage(FloatMessages.ExitRoomMessage(roomInfo.lUid))
                            }
                            EventBusHelper.postMessage(FloatMessages.FloatCloseMessage())
                        } else if (ComponentLauncher.isChatting()) {
                            // 关闭正在聊天的会话
                            ComponentLauncher.closeSingleChat()
                        }
                        ThreadUtils2.runOnUiThreadDelayed({ startPlay(localId) }, 500)
                    }
                    .show()
        }
    }

    /**
     * A second startRecord while recording stops the recording, so the page can use startRecord as
     * a toggle.
     */
    private fun doRecord() {
        if (mMp3Recorder?.isRecording() == true) {
            stopRecord()
        } else {
            if (QuitRoomFloatWindow.isInRoom() || ComponentLauncher.isChatting()) {
                // Same exit flow as doPlay: the room is closed through EventBus messages or the
                // chat is closed, then startRecord runs 500 ms later on the UI thread. Cancel
                // leaves the JS call without a reply.
                PTPowerDialog.builder(webViewFragment?.get()?.mActivity).content(R.string.exit_room_can_use_function)
                        .cancel(R.string.cancel).sure(R.string.exit) {
                            // 关闭正在进行的房间的浮窗
                            if (QuitRoomFloatWindow.isInRoom()) {
                                val roomInfo = RoomManagerUtils.getRoomInfo()
                                if (roomInfo != null && roomInfo.lUid != 0L) {
                                    EventBusHelper.postMessage(FloatMessages.ExitRoomMessage(roomInfo.lUid))
                                }
                                EventBusHelper.postMessage(FloatMessages.FloatCloseMessage())
                            } else if (ComponentLauncher.isChatting()) {
                                // 关闭正在聊天的会话
                                ComponentLauncher.closeSingleChat()
                            }

                            ThreadUtils2.runOnUiThreadDelayed({ startRecord() }, 500)
                        }
                        .show()
            } else {
                startRecord()
            }
        }
    }

    private fun startRecord() {
        // Passes the shared temp file to the recorder before start.
        mMp3Recorder?.ʻ(mVoiceTempFile)
        try {
            // stopPlay runs before recording starts so the player is not left running. When no
            // player exists it only goes to reportStopPlayError.
            stopPlay()
            mMp3Recorder?.start()
            reportStartRecording()
        } catch (e: IOException) {
            e.printStackTrace()
            mMp3Recorder?.stop()
            reportStartRecordError()
        }

    }

    /**
     * Calls stop even if nothing is recording. A null recorder means initRecorder has not run, and
     * this sends code 4.
     */
    private fun stopRecord() {
        if (mMp3Recorder != null) {
            mMp3Recorder!!.stop()
            reportStopRecord()
        } else {
            reportStopRecordError()
        }
    }

    private fun stopPlay() {
        if (mAudioPlayer != null) {
            mAudioPlayer!!.ʼ()
            reportStopPlay()
        } else {
            reportStopPlayError()
        }
    }

    private fun uploadRecord() {
        // Files under 1024 bytes count as too short. For example, an 800-byte recording shows a
        // toast and returns code 4 without uploading.
        if (FileUtils.getFileSize(mVoiceTempFile) < 1024) {
            ToastUtils.showToast(R.string.too_short_to_record)
            reportUploadVoiceError()
        } else {
            webViewFragment?.get()?.showProgress()

            // Only one upload is tracked: a previous task still stored is cancelled before the new
            // one starts.
            if (ossAsyncTask != null) {
                OssManager.getInstance().cancelTask(ossAsyncTask)
            }

            // Uploads the shared temp file to a path from FilePathBuilder. The progress dialog
            // shown above is dismissed on both success and failure.
            OssManager.getInstance().uploadStatic(mVoiceTempFile?.absolutePath,
                    FilePathBuilder.buildFilePath(9), object : OssUploadCallback {
                override fun onSuccess(url: String) {
                    Logger.tag(TAG).info("oss audio url:$url")
                    webViewFragment?.get()?.dismissProgress()
                    reportUploadVoice(url)
                }

                override fun onFailure(request: PutObjectRequest, throwable: Throwable) {
                    ToastUtils.showToast(R.string.publish_failed_rerecord)
                    webViewFragment?.get()?.dismissProgress()
                    reportUploadVoiceError()
                }

                override fun onProgress(currentSize: Long, totalSize: Long) {}

                // Stores the task from the upload's own onStart so cancelTask has a handle. Until
                // it fires, ossAsyncTask still holds the previous task or null.
                override fun onStart(task: OSSAsyncTask<*>) {
                    ossAsyncTask = task
                }
            })

        }
    }

    /**
     * ʼ() is called on any previous player before a new AudioPlayer is built. The new player
     * reports its state through the Handler below, whose message codes map to the play replies.
     */
    private fun startPlay(localId: String) {
        mAudioPlayer?.ʼ()
        mAudioPlayer = AudioPlayer(webViewFragment?.get()?.mActivity, object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // player state codes: 0 finished, 2 playing, -28 error
                when (msg.what) {
                    0 -> reportStartPlayEnd()
                    2 -> reportStartPlaying()
                    -28 -> reportStartPlayError()
                }
            }
        })
        // The player is given the shared temp file's path, then its state messages drive the
        // replies.
        mAudioPlayer?.ʻ(mVoiceTempFile?.absolutePath)
    }
}
