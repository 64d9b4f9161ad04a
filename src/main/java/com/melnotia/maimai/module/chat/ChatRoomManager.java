/*
 * Sends chat messages for the current room and turns incoming message notices into holder events.
 * getInstance lazily creates one shared instance, and init calls the inherited bind().
 * sendRoomMessage posts text for the logged-in user and only reacts on failure, with a
 * room-specific toast. onMessage is an EventBus subscriber that drops notices without a valid
 * sender, may rewrite the sender nickname, and passes a MessageNoticeHolder to the inherited
 * sendMessage.
 */
package com.melnotia.maimai.module.chat;

import android.content.Context;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.BaseEventSubscriber;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.MessageNotice;
import com.melnotia.maimai.net.model.jce.SendMessageRsp;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;

import org.greenrobot.eventbus.Subscribe;

public class ChatRoomManager extends BaseEventSubscriber {
    /**
     * volatile is what makes the double-checked locking below correct, since other threads then
     * see a fully constructed instance.
     */
    private static volatile ChatRoomManager instance = null;
    public static int noneMode = -1;
    public static int defaultMode = 1;

    public static ChatRoomManager getInstance() {

        if (instance == null) {
            synchronized (ChatRoomManager.class) {
                // Checked again inside the lock because two threads can both pass the outer check
                // before either one creates the instance.
                if (instance == null) {
                    instance = new ChatRoomManager();
                }
            }
        }

        return instance;
    }

    public static int mode;

    @Override
    public void init(Context context) {
        bind();
    }

    /**
     * The sender id comes from the logged-in user, and a successful response is ignored. A toast
     * with the room error text for the error code appears only when showServerMsg() returns false.
     */
    public void sendRoomMessage(String message, int type) {
        MaiMaiAgent.roomMessage(WupHelper.getLoginUserId().lUid, message, type)
                   .subscribe(new HttpResponseObserver<HttpResponse<SendMessageRsp>>() {

                       @Override
                       public void onFailure(BaseException e) {
                           if (!e.showServerMsg()) {
                               ToastUtils.showToast(ErrorMessages.getRoomErrorMessage(e.getmErrCode()));
                           }
                       }
                   });
    }

    @Subscribe
    public void onMessage(MessageNotice notice) {
        // A notice with no sender, or with a sender uid of zero or less, is dropped silently and
        // never reaches sendMessage.
        if (notice == null || notice.tUserInfo == null || notice.tUserInfo.lUid <= 0) {
            return;
        }

        //消息是自己发的,使用当前用户的昵称
        if (AppState.currentRoomId == notice.lRoomId && AppState.userInfo.get() != null
                && notice.tUserInfo.lUid == AppState.userInfo.get().lUid) {
            notice.tUserInfo.sNickName = AppState.userInfo.get().sNick;
        }
        // The notice object is changed in place before wrapping, so anything else holding the same
        // MessageNotice also sees the replaced nickname.
        sendMessage(new MessageEvents.MessageNoticeHolder(notice));
    }
}
