package com.melnotia.maimai.pk

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.PkEnterRoomEvent
import com.melnotia.maimai.pk.R
import com.melnotia.maimai.utils.Callback

/**
 * Tells the user what must happen before a PK can start or be accepted (enter the own room,
 * take a seat) and asks for the go-ahead. On "ok" the caller's callback gets the type; without a
 * callback, the room-entering types post a PkEnterRoomEvent, so the room is entered (own room, or
 * the current one) with the type as its pending action.
 */
class PkMessageDialog : DialogFragment() {

    private var callback: Callback<in Int, in String>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val type = arguments?.getInt(KEY_TYPE) ?: 0
        return AlertDialog.Builder(requireContext())
            .setMessage(messageOf(type))
            .setNegativeButton(R.string.cancel) { _, _ -> dismissAllowingStateLoss() }
            .setPositiveButton(R.string.ok) { _, _ ->
                val cb = callback
                if (cb != null) {
                    cb.onCallback(type, "")
                } else if (type == enter_myroom_start || type == enter_myroom_accept) {
                    EventBusHelper.postMessage(PkEnterRoomEvent(UserSession.getUid(), type))
                } else if (type == enter_room_mic_start || type == enter_room_mic_accept) {
                    EventBusHelper.postMessage(PkEnterRoomEvent(AppState.currentRoomId, type))
                }
                dismissAllowingStateLoss()
            }
            .create()
    }

    private fun messageOf(type: Int): Int {
        return when (type) {
            enter_myroom_start, enter_myroom_accept -> R.string.pk_onlypkinroom
            else -> R.string.room_take_the_mic_first
        }
    }

    companion object {
        private const val KEY_TYPE = "type"

        /** Enter the own room, then start the PK (the room's pending action 8). */
        val enter_myroom_start = 8
        /** Take a seat in the current room, then start the PK (pending action 9). */
        val enter_room_mic_start = 9
        /** Enter the own room, then accept the PK (pending action 10). */
        val enter_myroom_accept = 10
        /** Take a seat in the current room, then accept the PK (pending action 11). */
        val enter_room_mic_accept = 11

        fun show(fragment: Fragment, type: Int, callback: Callback<in Int, in String>?) {
            val dialog = PkMessageDialog()
            dialog.arguments = Bundle().apply { putInt(KEY_TYPE, type) }
            dialog.callback = callback
            dialog.show(fragment.childFragmentManager, "PkMessageDialog")
        }
    }
}
