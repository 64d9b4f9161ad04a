/*
 * Handles the page's "command" bridge calls by parsing the JSON payload and reading an integer
 * "cmd". That value selects a native screen, dialog or action, each started from the activity of
 * the fragment reached through webViewFragment?.get(). After dispatch the page gets an empty JSON
 * object back, including when parsing fails with a JSONException. Command 8 goes through chat,
 * which creates a server chat session. On an IO thread it stores the conversation locally if it is
 * new, then opens the chat screen and reports 1001 or 1000 to an optional callback.
 */
package com.melnotia.maimai.ui.widget.webview.handler

import android.text.TextUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.dallevex.keke.R
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.browser.ComponentLauncher
import com.melnotia.maimai.browser.RegimentComponentUtils
import com.melnotia.maimai.common.util.ResourceUtils
import com.melnotia.maimai.db.AppDatabase
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.module.chatroom.dialog.RoomUserInfoDialog
import com.melnotia.maimai.module.launch.Navigator
import com.melnotia.maimai.module.main.broadcast.BroadMsgActivity
import com.melnotia.maimai.module.task.UserTaskActivity
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.im.Conversation
import com.melnotia.maimai.net.model.im.LastChatMessage
import com.melnotia.maimai.oversea.ui.ReportActivity
import com.melnotia.maimai.oversea.ui.chat.ChatActivity
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewHandler
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.UrlConfig
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.SoftReference

class CmdHandler : BaseWebViewHandler() {
    /**
     * The name the page uses to reach this handler over the bridge.
     */
    override fun handleName(): String {
        return "command"
    }

    override fun handler(data: String?, function: CallBackFunction?) {
        try {
            // A null payload becomes an empty string, which JSONObject rejects with a
            // JSONException. Nothing is dispatched, but the reply below is still sent.
            val jsonObject = JSONObject(data ?: "")
            // A missing or non-numeric cmd yields 0, which matches no branch, so the call does
            // nothing but reply.
            val cmd = jsonObject.optInt("cmd")
            when (cmd) {
                1 -> {
                    // A missing roomId reads as 0, and that 0 is passed on as is.
                    val roomId = jsonObject.optInt("roomId").toLong()
                    ChatRoomLauncher.enterRoom(webViewFragment?.get()?.mActivity, roomId)
                }
                2 -> {
                    val uid = jsonObject.optInt("uid").toLong()
                    Navigator.openUserZone(webViewFragment?.get()?.mActivity, uid)
                }
                3 -> {
                    Navigator.openRecharge(webViewFragment?.get()?.mActivity, null)
                }
                4 -> {
                    ComponentLauncher.openPkSquare(webViewFragment?.get()?.mActivity, 0)
                }
                5 -> {
                    BroadMsgActivity.start(webViewFragment?.get()?.mActivity)
                }
                6 -> {
                    UserTaskActivity.start(webViewFragment?.get()?.mActivity, 0)
                }
                7 -> {
                    val value = jsonObject.optString("value")
                    Navigator.openWebViewWithView(webViewFragment?.get()?.mActivity, "", value, null)
                }
                8 -> {
                    // Unlike the other branches, getJSONObject throws when value is absent or not
                    // an object, which jumps to the catch and skips the chat.
                    val dataJson = jsonObject.getJSONObject("value")
                    val uid = dataJson.optLong("uid")
                    val type = dataJson.optInt("type")
                    val message = dataJson.optString("message")
                    // If the fragment or its activity is null, the cast yields null and chat
                    // returns at once. The callback is null, so no result is reported.
                    chat(webViewFragment?.get()?.mActivity as BaseActivity?, uid, message, null)
                }
                // Closes the hosting fragment when it is still reachable.
                9 -> webViewFragment?.get()?.close()
                12 -> {
                    val reportUid = jsonObject.optLong("value")
                    ReportActivity.navToReport(webViewFragment?.get()?.mActivity, 2, reportUid)
                }
                13 -> {
                    val value2 = jsonObject.optLong("value")
                    // For example, a value of 42 opens medalUrl followed by "/42" under the
                    // localized Badge title.
                    Navigator.openWebViewWithView(webViewFragment?.get()?.mActivity, ResourceUtils.getString(R.string.Badge), "${UrlConfig.UrlStrings.medalUrl}/$value2", null)
                }
                14 -> {
                    val value3 = jsonObject.optLong("value")
                    RegimentComponentUtils.openRegimentActivity(webViewFragment?.get()?.mActivity, value3)
                }
                15 -> {
                    val value4 = jsonObject.optLong("value")
                    RoomUserInfoDialog.show(webViewFragment?.get()?.mActivity, value4)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The reply carries no data and is the string "{}".
        function?.onCallBack(JSONObject().toString())
    }

    /**
     * Creates a session between the current user and uid, then opens the chat. The callback
     * receives 1001 once the chat screen is started and 1000 on any failure.
     */
    fun chat(activity: BaseActivity?, uid: Long, message: String, callback: Callback<Int, Any>?) {
        if (activity == null) {
            return
        }
        // The request's subscription is registered with the activity through addObserver.
        activity.addObserver(MaiMaiAgent.createChatSession(UserSession.getUid(), uid)
            .subscribeWith(object : BaseObserver<HttpResponse<Conversation>>() {
                override fun onFailure(e: BaseException) {
                    callback?.onCallback(1000, "")

                }

                override fun onSuccess(conversationHttpResponse: HttpResponse<Conversation>) {
                    // A response whose success flag is false is reported as failure without
                    // touching the database.
                    if (conversationHttpResponse.success) {
                        // store the conversation locally if it is new, then open the chat
                        activity.addObserver(Observable.just<Conversation>(conversationHttpResponse.data)
                            .observeOn(Schedulers.io())
                            .subscribe({ conversation: Conversation ->
                                if (AppDatabase.getInstance(activity).conversationDao().findByGid(conversationHttpResponse.data.gid) == null) {
                                    // Only a conversation with no stored row for its gid is
                                    // stamped with the current user's uid and inserted. Existing
                                    // rows stay unchanged.
                                    conversation.uid = UserSession.getUid()
                                    // A non-empty message seeds the new conversation's last
                                    // message with the current time. Otherwise last is not set
                                    // here.
                                    if (!TextUtils.isEmpty(message)) {
                                        conversation.last = LastChatMessage()
                                        conversation.last.createTime = System.currentTimeMillis()
                                        conversation.last.content = message
                                    }
                                    AppDatabase.getInstance(activity).conversationDao()
                                        .insert(conversation)
                                }
                                // Runs on the IO scheduler after the database check. The chat
                                // opens whether the conversation was new or already stored,
                                // carrying the message along.
                                ChatActivity.start(activity, conversationHttpResponse.data,
                                    -1010, message)
                                callback?.onCallback(1001, "")
                            }, { e: Throwable? ->
                                callback?.onCallback(1000, "")
                            }))
                    } else {
                        // Reached when the server answered but did not mark the request
                        // successful.
                        callback?.onCallback(1000, "")

                    }
                }
            }))
    }
}
