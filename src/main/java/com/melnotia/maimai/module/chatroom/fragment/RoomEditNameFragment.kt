/*
 * Lets the user rename the current room. The name field is prefilled from RoomManagerUtils room
 * info, the keyboard is shown, and a "length/20" counter refreshes on every edit. Confirming sends
 * the typed text through MaiMaiAgent.updateRoomName. On success the name is written into the
 * shared room info, pushed through the view model's editRoomName stream, and the dialog closes. On
 * failure the user sees a server message or a generic toast.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.KeyboardUtils
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.StringUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import java.util.Locale

class RoomEditNameFragment : BaseDialog() {
    /**
     * Fetched from the hosting activity's ViewModelProvider, so other fragments in that activity
     * get the same instance and its editRoomName stream.
     */
    var viewModel: VoiceChatViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the object returned for this context is not a FragmentActivity.
        viewModel = ViewModelProviders.of(AppContext.unwrapActivity(context) as FragmentActivity).get(VoiceChatViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_name
    }

    fun useImmersionMode(): Boolean {
        return false
    }

    override fun getWidth(): Int {
        return -1
    }

    override fun getHeight(): Int {
        return -1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        GlideUtils.loadView(context, view, GlideUtils.getDrawableUri(R.drawable.roomsetting_bg))
        // Hides the keyboard before dismissing so it does not stay open over the screen
        // underneath.
        requireView().findViewById<FrameLayout>(R.id.comm_live_back_btn).setOnClickListener {
            KeyboardUtils.hideSoftInput(requireView().findViewById<View>(R.id.nameedit))
            dismissAllowingStateLoss()
        }
        requireView().findViewById<EditText>(R.id.nameedit).setText(RoomManagerUtils.getRoomInfo().sName)
        // Puts the cursor after the prefilled name so typing appends rather than inserts at the
        // start.
        requireView().findViewById<EditText>(R.id.nameedit).setSelection(requireView().findViewById<EditText>(R.id.nameedit).text.toString().length)
        KeyboardUtils.showSoftInput(requireView().findViewById<View>(R.id.nameedit))
        // The counter only displays the limit of 20; nothing in this watcher stops longer input.
        requireView().findViewById<EditText>(R.id.nameedit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateTextNoticeMaxEmsTitle(20)
            }

            override fun afterTextChanged(s: Editable) {}
        })
        requireView().findViewById<TextView>(R.id.edit_name_done).setOnClickListener {
            // The text is read when the button is tapped, and the subscription is handed to
            // addObserver rather than kept here.
            addObserver(MaiMaiAgent.updateRoomName(AppState.currentRoomId, requireView().findViewById<EditText>(R.id.nameedit).text.toString())
                .subscribeWith(object : BaseObserver<HttpResponse<RoomChatStatus>>() {
                    override fun onSuccess(response: HttpResponse<RoomChatStatus>?) {
                        val roomInfo = RoomManagerUtils.getRoomInfo()
                        // The cached room info is changed only after the server accepts the name.
                        roomInfo.sName = requireView().findViewById<EditText>(R.id.nameedit).text.toString()
                        // If viewModel is null, the notification is skipped but the dialog still
                        // closes.
                        viewModel?.editRoomName?.onNext(requireView().findViewById<EditText>(R.id.nameedit).text.toString())
                        KeyboardUtils.hideSoftInput(requireView().findViewById<View>(R.id.nameedit))
                        dismissAllowingStateLoss()
                    }

                    override fun onFailure(e: BaseException?) {
                        // The generic toast appears only when showServerMsg() returns false.
                        if (!e?.showServerMsg()!!) {
                            ToastUtils.showToast(R.string.failed)
                        }
                    }
                }))
        }
        // Sets the counter for the prefilled text before any edit happens, e.g. "Lobby" shows
        // "5/20".
        updateTextNoticeMaxEmsTitle(20)
    }

    // Shows the current name length against the allowed maximum, e.g. "5/20".
    private fun updateTextNoticeMaxEmsTitle(maxEms: Int) {
        var count = requireView().findViewById<EditText>(R.id.nameedit).text.toString()
        // Empty input becomes "", so the counter reads "0/20".
        count = if (StringUtils.isEmpty(count)) "" else count
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        count = String.format(Locale.ENGLISH, "%d/%d", count.length, maxEms)
        requireView().findViewById<TextView>(R.id.edit_limit).text = count
    }

    companion object {
        /**
         * Takes no arguments; all initial state is read from RoomManagerUtils when the view is
         * created.
         */
        fun create(): RoomEditNameFragment {
            return RoomEditNameFragment()
        }
    }
}
