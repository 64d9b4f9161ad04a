/*
 * Prefills the name field from the room info that RoomManagerUtils holds and keeps a live
 * "length/20" counter under it. On save it builds an EditRoomDescReq from the trimmed name, the
 * login user, the current room id and the room's existing content. The request goes out through
 * ChatRoomLauncher, and this dialog does not dismiss itself on any path.
 */
package com.melnotia.maimai.module.chatroom.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher
import com.melnotia.maimai.net.model.jce.EditRoomDescReq
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.WupHelper
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import java.util.Locale

/**
 * Edits the current room's name. Saving sends it through [ChatRoomLauncher.updateRoomDesc]; the
 * room screen closes this dialog when the resulting EditRoomDescEvent reports success.
 */
class EditRoomInfoDialog : BaseDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_update_room_info

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.update_room_title).setText(R.string.edit_room_infomation)
        val nameEdit = view.findViewById<EditText>(R.id.text_edit)
        val countText = view.findViewById<TextView>(R.id.text_count)
        // With no room info loaded, the field starts empty rather than showing null.
        nameEdit.setText(RoomManagerUtils.getRoomInfo()?.sName ?: "")
        // Locale.ENGLISH keeps Western digits whatever the device locale; a 7-character name shows
        // "7/20".
        countText.text = String.format(Locale.ENGLISH, "%d/%d", nameEdit.text.length, MAX_NAME_LENGTH)
        nameEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                countText.text = String.format(Locale.ENGLISH, "%d/%d", s.length, MAX_NAME_LENGTH)
            }
        })
        view.findViewById<TextView>(R.id.text_save).setOnClickListener {
            // Trimming first means a name made only of spaces counts as empty, so it gets the
            // toast and nothing is sent.
            val name = nameEdit.text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(R.string.room_please_enter_room_name)
                return@setOnClickListener
            }
            val roomInfo = RoomManagerUtils.getRoomInfo()
            val req = EditRoomDescReq()
            req.tId = WupHelper.getLoginUserId()
            req.sName = name
            req.lRoomId = RoomManagerUtils.getRoomId()
            // The room's content is carried over unchanged so that saving a new name does not
            // clear it; it is null when no room info is loaded.
            req.content = roomInfo?.content
            ChatRoomLauncher.updateRoomDesc(req, 1)
        }
    }

    companion object {
        /**
         * This value only appears in the counter; nothing in this file stops input at this length.
         */
        private const val MAX_NAME_LENGTH = 20

        @JvmStatic
        fun newInstance(): EditRoomInfoDialog = EditRoomInfoDialog()
    }
}
