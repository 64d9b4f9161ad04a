/*
 * Lets the user replace the current room's cover image in a full-screen dialog. Tapping the image
 * asks the host VoiceChatActivity to open a picker. The chosen address comes back through the
 * shared view model's updateRoomBG stream, which shows the image and keeps the address in url.
 * Confirming sends url with the current room id to the server, copies it into the cached room info
 * on success and closes the dialog. Cancel and back close it without saving.
 */
package com.melnotia.maimai.module.chatroom.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.dallevex.keke.R
import com.melnotia.maimai.AppState
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.module.chatroom.VoiceChatActivity
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.RoomChatStatus
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils

class RoomEditBGFragment : BaseDialog(){
    /**
     * Taken from the host activity's ViewModelProvider, so it is the same instance the activity
     * uses to publish picked backgrounds.
     */
    var viewModel: VoiceChatViewModel?=null
    /**
     * Empty until a picked image arrives, and the confirm button does nothing while it stays
     * empty.
     */
    var url:String=""

    companion object{
        fun create():RoomEditBGFragment{
            return RoomEditBGFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel=ViewModelProviders.of(AppContext.getHostContext(context)as FragmentActivity).get(VoiceChatViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        GlideUtils.loadView(context,view,GlideUtils.getDrawableUri(R.drawable.roomsetting_bg))
        requireView().findViewById<FrameLayout>(R.id.comm_live_back_btn).run {
            setOnClickListener { v->
                dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<PowerImageView>(R.id.image).run {
            // Casting context to VoiceChatActivity means this dialog must be hosted by that
            // activity, otherwise the tap throws a ClassCastException.
            setOnClickListener { v->
                (this@RoomEditBGFragment.context as VoiceChatActivity).launchPickerRequest()
            }
        }

        viewModel?.run {
            updateRoomBG?.subscribe{s->
                // the view may already be gone when a new background arrives
                GlideUtils.loadImage(context, this@RoomEditBGFragment.view?.findViewById<PowerImageView>(R.id.image), s)
                // The latest emitted address wins, so picking twice before confirming saves only
                // the second image.
                url=s
            }?.let { this@RoomEditBGFragment.addObserver(it) }
        }
        requireView().findViewById<PowerTextView>(R.id.ok).setOnClickListener{v->
            if (TextUtils.isEmpty(url))
             return@setOnClickListener
            addObserver(
                MaiMaiAgent.updateRoomCover(
                    AppState.currentRoomId, url
                ).subscribeWith(object : HttpResponseObserver<HttpResponse<RoomChatStatus>?>() {
                    override fun onSuccess(p: HttpResponse<RoomChatStatus>?) {
                        ToastUtils.showToast(R.string.succeed)
                        // The cached room info is updated only after the server accepts the
                        // change, so a failure leaves the cached cover as it was. If no room info
                        // is cached, only the server copy changes.
                        val roomInfo = RoomManagerUtils.getRoomInfo()

                        roomInfo?.run {
                            sCoverUrl=url
                        }

                        dismissAllowingStateLoss()
                    }

                    override fun onFailure(e: BaseException?) {
                        // The generic failure toast appears only when showServerMsg() returns
                        // false.
                        if (!e?.showServerMsg()!!)
                            ToastUtils.showToast(R.string.failed)
                    }

                })
            )
        }
        requireView().findViewById<PowerTextView>(R.id.cancel).setOnClickListener{v->
            dismissAllowingStateLoss()
        }


    }

    /**
     * Width and height are both MATCH_PARENT, so the dialog covers the whole window.
     */
    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
       return R.layout.fragment_edit_bg
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun useImmersionMode(): Boolean {
        return false
    }
}
