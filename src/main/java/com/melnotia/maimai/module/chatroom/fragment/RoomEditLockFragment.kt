/*
 * Takes the code from a PasswordInputView, which reports it only when entry completes. It checks
 * the code and sends it, with the user's uid and the current room id, through
 * MaiMaiAgent.roomLockUpdate. On success it posts a SwitchRoomLockEvent carrying the response
 * code, sets the shared room info to locked, pushes true into the activity-scoped view model and
 * closes. On failure it posts the event with the error and stays open.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.module.chatroom.ChatRoomEvents
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp
import com.melnotia.maimai.ui.widget.PasswordInputView
import com.melnotia.maimai.utils.StringUtils
import com.melnotia.maimai.utils.ToastUtils

/**
 * Sets a four-digit lock code on the current room from the room settings page. On success the
 * room is marked locked and the settings page hears it through the view model's lock subject.
 */
class RoomEditLockFragment : BaseDialog() {
    /**
     * Fetched from the hosting activity rather than this dialog, so every screen in that activity
     * shares the same lockRoom subject.
     */
    var viewModel: VoiceChatViewModel? = null
    private var password: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the activity unwrapped from the context is not a FragmentActivity.
        viewModel = ViewModelProviders.of(AppContext.unwrapActivity(context) as FragmentActivity).get(VoiceChatViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_lock_room
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val passwordInput = view.findViewById<PasswordInputView>(R.id.lock_room_pwd)
        val lockButton = view.findViewById<TextView>(R.id.lock_room_lock)
        lockButton.setText(R.string.room_lock)
        // password stays null until the input reports a completed code, so tapping lock earlier
        // gives the enter-code toast.
        passwordInput.setCompleteListener { inputText, _ -> password = inputText }
        lockButton.setOnClickListener {
            val code = password
            when {
                // The checks run in order: length, then the code "0000", then digits only. For
                // example, "12a4" passes the first two and is refused as not numeric.
                TextUtils.isEmpty(code) || code!!.length != 4 -> ToastUtils.showToast(R.string.room_please_enter_code)
                code == "0000" -> ToastUtils.showToast(R.string.room_canot_enter_0000)
                !StringUtils.isNumeric(code) -> ToastUtils.showToast(R.string.room_please_enter_numberic_code)
                else -> lock(code.toInt())
            }
        }
    }

    private fun lock(code: Int) {
        addObserver(MaiMaiAgent.roomLockUpdate(UserSession.getUid(), AppState.currentRoomId, code)
                .subscribeWith(object : HttpResponseObserver<HttpResponse<SwitchRoomLockRsp>>() {
                    override fun onSuccess(response: HttpResponse<SwitchRoomLockRsp>) {
                        // A fresh response object carries only the response code into the event;
                        // its other fields keep their defaults.
                        val rsp = SwitchRoomLockRsp()
                        rsp.eCode = response.code
                        EventBusHelper.postMessage(ChatRoomEvents.SwitchRoomLockEvent(rsp, null))
                        // AppState's room info is set before the subject fires, so listeners that
                        // read it see the room locked.
                        AppState.roomInfo.bLocked = true
                        viewModel?.lockRoom?.onNext(true)
                        ToastUtils.showToast(R.string.room_lock_succeed)
                        dismissAllowingStateLoss()
                    }

                    override fun onFailure(e: BaseException) {
                        // The dialog stays open so the user can enter another code and try again.
                        EventBusHelper.postMessage(ChatRoomEvents.SwitchRoomLockEvent(null, e))
                        ToastUtils.showToast(R.string.room_lock_failed)
                    }
                }))
    }

    companion object {
        fun create(): RoomEditLockFragment {
            return RoomEditLockFragment()
        }
    }
}
