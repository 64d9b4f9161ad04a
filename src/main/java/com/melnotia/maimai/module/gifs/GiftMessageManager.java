/*
 * Event-bus singleton that turns room gift notifications into chat messages and sends gift
 * requests to the server. Multi-gift notifies are checked and rebroadcast as two game events. They
 * are then split into per-accepter or per-lucky-gift notifies, and showGiftMessage renders each as
 * one of three chat message shapes. For evil gifts, Glide first loads the gift image on the UI
 * thread, and the text is built with that image inline. sendGift maps server result codes to
 * toasts or follow-up events and remembers the last successful request so resendLastSentGift can
 * replay it. init calls the inherited bind().
 */
package com.melnotia.maimai.module.gifs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dallevex.keke.R;
import com.dallevex.keke.chatui.enity.ChatGiftInfo;
import com.dallevex.keke.chatui.enity.ChatLuckyBagInfo;
import com.dallevex.keke.chatui.enity.ChatSimpleInfo;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserModule;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.BaseEventSubscriber;
import com.melnotia.maimai.events.GameEvents;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.GetGameSingleRandReq;
import com.melnotia.maimai.net.model.jce.GetGameSingleRandRsp;
import com.melnotia.maimai.net.model.jce.GiftDrawNotify;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.SendMultiGiftRsp;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.WupHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

public class GiftMessageManager extends BaseEventSubscriber {
    /**
     * Written only in the success branch of handleGiftResponse, replayed by resendLastSentGift and
     * reset by clearLastSentGift.
     */
    private GameEvents.RoomStateEvent lastSentGift;

    /**
     * Runs on a background thread and rebroadcasts the notify only when it carries an operator
     * with a positive uid, so null or uid-less operators are dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGameSingleRandNotify(final GameSingleRandNotify noti) {
        if (null != noti && null != noti.tOPerator && noti.tOPerator.lUid > 0L) {
            sendMessage(new GameEvents.SingleRandNotifyEvent(noti));
        }
    }

    /**
     * A positive evilOrAngel argument (the lucky-bag id) builds a lucky-bag message. Otherwise the
     * notify's own evilOrAngel field decides: 0 gives a gift card, 2 an angel message, 1 an evil
     * message, and any other value posts nothing. The lucky-bag, plain and angel branches read
     * only the first accepter.
     */
    private void showGiftMessage(MultiGiftNotify noti, int evilOrAngel) {
        if (noti == null) return;
        if (evilOrAngel > 0) {
            ChatLuckyBagInfo bagInfo = new ChatLuckyBagInfo();
            bagInfo.sendUser = noti.tSender;
            if (null != noti.tAccepter) {
                RoomUserInfo user = noti.tAccepter.get(0);
                bagInfo.acceptUser = user;
            }
            // luckyGift is looked up by the id passed in, while gift uses the notify's own
            // iGiftId.
            bagInfo.luckyGift = GiftManager.getGiftById(evilOrAngel);
            bagInfo.gift = GiftManager.getGiftById(noti.iGiftId);
            MessageInfo messageInfo = new MessageInfo();
            // Type 7 pairs with ChatLuckyBagInfo here, as 3 pairs with ChatGiftInfo and 1 with
            // ChatSimpleInfo elsewhere in this class.
            messageInfo.setData(7, bagInfo);
            sendMessage(messageInfo);
        } else if (noti.evilOrAngel == 0) {
            ChatGiftInfo giftInfo = new ChatGiftInfo();
            giftInfo.sendUser = noti.tSender;
            if (null != noti.tAccepter) {
                RoomUserInfo user = noti.tAccepter.get(0);
                giftInfo.acceptUser = user;
            }
            // The image comes straight from the notify, not from a GiftManager lookup as in the
            // lucky-bag branch.
            giftInfo.giftImg = noti.getImg();
            giftInfo.giftNum = noti.iGiftNum;
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setData(3, giftInfo);
            sendMessage(messageInfo);
        } else if (noti.evilOrAngel == 1 || noti.evilOrAngel == 2) {
            //是否天使礼物
            if (noti.evilOrAngel == 2) {
                MessageInfo messageInfo = new MessageInfo();
                RoomUserInfo accepter = noti.tAccepter.get(0);
                if (accepter.blockUser != null && accepter.blockUser.num != 0) {
                    //使用天使礼物，并且屏蔽过消息
                    ChatSimpleInfo content = new ChatSimpleInfo();
                    content.userInfo = accepter;
                    String sender = noti.tSender.sNickName;
                    // The nickname is formatted into the resource text, then located again with
                    // indexOf so only that substring is colored; a nickname "Ann" found at offset
                    // 6 colors characters 6 to 9.
                    String sourceText = ResourceUtils.getString(R.string.angel_gift_thanks_msg, sender);
                    SpannableStringBuilder builder = new SpannableStringBuilder(sourceText);
                    if (!TextUtils.isEmpty(sender)) {
                        int index = sourceText.indexOf(sender);
                        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after the name take on
                        // the same color.
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFC21A")), index, index + sender.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    content.content = builder;
                    messageInfo.setData(1, content);
                } else {
                    //天使礼物，未过滤消息
                    ChatGiftInfo giftInfo = new ChatGiftInfo();
                    giftInfo.sendUser = noti.tSender;
                    if (null != noti.tAccepter) {
                        RoomUserInfo user = noti.tAccepter.get(0);
                        giftInfo.acceptUser = user;
                    }
                    giftInfo.giftImg = noti.getImg();
                    giftInfo.giftNum = noti.iGiftNum;
                    messageInfo.setData(3, giftInfo);
                }

                // Both angel sub-branches share this send, and the return keeps angel gifts out of
                // the evil-gift code below, which is reached only for evilOrAngel 1.
                sendMessage(messageInfo);
                return;
            }

            //处理恶魔礼物
            Gift gift = GiftManager.getGiftById(noti.evilOrAngelGiftId);
            if (gift == null) {
                showEvilGiftMessage(noti, ResourceUtils.getDrawable(R.drawable.ic_gift_default));
            } else {
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GlideUtils.loadDrawable(AppContext.getContext(), gift.getGUrl(), new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                showEvilGiftMessage(noti, resource);
                                // Returning false lets Glide carry on notifying its target as
                                // usual.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                showEvilGiftMessage(noti, ResourceUtils.getDrawable(R.drawable.ic_gift_default));
                                return false;
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Builds a simple text message attributed to the sender. All accepter nicknames are joined,
     * highlighted, and the literal Angel_Gift in the string resource is replaced by the gift
     * image. It runs on the UI thread after a Glide load, or on the delivering background thread
     * on the default-icon path.
     */
    private void showEvilGiftMessage(MultiGiftNotify noti, Drawable giftDrawable) {
        // No message is posted without a drawable to embed.
        if (giftDrawable == null) return;
        ChatSimpleInfo simpleInfo = new ChatSimpleInfo();
        simpleInfo.userInfo = noti.tSender;
        StringBuilder builder = new StringBuilder();
        int size = noti.tAccepter.size();
        // A separator follows every name but the last; accepters A, B, C give "A、B、C", with
        // separators after indexes 0 and 1 of 3.
        for (int i = 0; i < size; i++) {
            builder.append(noti.tAccepter.get(i).sNickName);
            if (i != size - 1) {
                builder.append("、");
            }
        }
        String sourceText = ResourceUtils.getString(R.string.evil_gift_thanks_msg, builder.toString());
        SpannableStringBuilder spannableText = new SpannableStringBuilder(sourceText);
        // If the joined names are empty, neither the highlight nor the image is applied, and the
        // text is posted with the placeholder still in it.
        if (!TextUtils.isEmpty(builder)) {
            //接收者昵称红色高亮
            int acceptIndex = sourceText.indexOf(builder.toString());
            spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3D3D")), acceptIndex, acceptIndex + builder.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //用礼物图片替换占位符Angel_Gift
            int index = sourceText.indexOf("Angel_Gift");
            // ImageSpan draws the drawable within its bounds, so they are fixed here at 25dp
            // square.
            giftDrawable.setBounds(0, 0, ResourceUtils.dpToPx(25.0F), ResourceUtils.dpToPx(25.0F));
            // index + 10 spans the ten characters of "Angel_Gift", so the image covers exactly the
            // placeholder.
            spannableText.setSpan(new ImageSpan(giftDrawable, ImageSpan.ALIGN_BASELINE), index, index + 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        simpleInfo.content = spannableText;
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setData(1, simpleInfo);
        sendMessage(messageInfo);
    }

    /**
     * Runs on the main thread and forwards the draw notify unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftDrawNotify(GiftDrawNotify notify) {
        sendMessage(new GameEvents.GiftDrawEvent(notify));
    }

    /**
     * Runs on a background thread. A notify without a sender or with no accepters is dropped
     * before anything is posted. Otherwise the two game events go out first, then the chat
     * messages: one per lucky gift, one message naming every accepter for evil gifts (evilOrAngel
     * 1), or one per accepter for everything else.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMutliGiftNotify(MultiGiftNotify noti) {
        if (null == noti || null == noti.tSender || null == noti.tAccepter || noti.tAccepter.size() <= 0) {
            return;
        }
        sendMessage(new GameEvents.MultiGiftEvent(noti));
        sendMessage(new GameEvents.MultiGiftAltEvent(noti));
        if (noti.luckyGifts != null) {
            ArrayList<MultiGiftNotify> notifies = noti.luckyGiftToSingleNotify();
            for (MultiGiftNotify mgn : notifies) {
                // Each split notify passes the original notify's gift id as the lucky-bag id, so a
                // positive id takes the lucky-bag branch.
                showGiftMessage(mgn, noti.iGiftId);
            }
        } else if (noti.evilOrAngel == 1) {
            // Passing 0 lets showGiftMessage fall through to the notify's own field, here 1, so
            // the evil path receives the full accepter list.
            showGiftMessage(noti, 0);
        } else {
            // Splitting matters because showGiftMessage reads only index 0 outside the evil path,
            // so an unsplit notify would show only the first accepter.
            ArrayList<MultiGiftNotify> notifies = noti.toSingleAccepterNotify();
            for (MultiGiftNotify mgn : notifies) {
                showGiftMessage(mgn, 0);
            }
        }
    }

    /**
     * After this, resendLastSentGift does nothing until the next successful send.
     */
    public void clearLastSentGift() {
        this.lastSentGift = null;
    }

    /**
     * 重新发送上次送出的礼物。
     */
    public void resendLastSentGift() {
        if (null != lastSentGift) {
            sendGift(lastSentGift);
        }
    }

    /**
     * Main-thread subscriber, so posting a RoomStateEvent on the bus takes the same path as
     * calling sendGift directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGiftEvent(GameEvents.RoomStateEvent event) {
        sendGift(event);
    }

    /**
     * Does nothing for a null event or an empty id list. Otherwise it posts the gift request with
     * the session uid and the event's fields, and the response handler turns result codes into
     * toasts or follow-up events.
     */
    public void sendGift(final GameEvents.RoomStateEvent event) {
        if (event == null || event.ids == null || event.ids.size() <= 0) return;
        MaiMaiAgent.roomMemberGift(UserSession.getUid(), event.timestamp, event.level, event.roomId,
                1, event.ids, event.flag, event.name).subscribe(new HttpResponseObserver() {

            @Override
            public void onSuccess(Object o) {
                handleGiftResponse((HttpResponse<SendMultiGiftRsp>) o);
            }

            @Override
            public void onFailure(BaseException e) {
                // Failures are logged and toast the exception message only when it is non-empty.
                Logger.tag("MaiMaiAgent").debug(e, "room/member/gift %s");
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastUtils.showToast(e.getMessage());
                }
            }

            @Override
            public boolean isOk(int code) {
                // These are the codes handleGiftResponse branches on besides plain success,
                // accepted in addition to whatever the base isOk allows.
                return code == 254 || code == 255
                        || code == 11000 || code == 302
                        || code == 251 || super.isOk(code);
            }

            private void handleGiftResponse(HttpResponse<SendMultiGiftRsp> resp) {
                Logger.tag("MaiMaiAgent").debug("room/member/gift %s", resp);
                // Only a successful response records the event for resend and posts
                // EmptyGameEventB.
                if (resp.success) {
                    lastSentGift = event;
                    sendMessage(new GameEvents.EmptyGameEventB());
                } else {
                    // 254 or 255 show a generic failure toast, 11000 posts EmptyGameEventC with no
                    // toast, 302 shows the insufficient-gift string, and any other code shows the
                    // server's message.
                    if (254 == resp.code || 255 == resp.code) {
                        ToastUtils.showToast(R.string.failed);
                    } else if (11000 == resp.code) {
                        sendMessage(new GameEvents.EmptyGameEventC());
                    } else if (302 == resp.code) {
                        ToastUtils.showToast(R.string.room_gift_insufficient);
                    } else {
                        ToastUtils.showToast(resp.message);
                    }
                    // This check sits outside the chain above, so a 251 both toasts the server
                    // message through the final else and posts EmptyGameEventA.
                    if (251 == resp.code) {
                        sendMessage(new GameEvents.EmptyGameEventA());
                    }
                }
            }
        });
    }

    /**
     * Sends only with a non-null event and a logged-in uid above 0. The request object is built,
     * then unpacked field by field into the agent call. A successful reply is only logged, code
     * 119 shows the no-one-seated toast, and a failure toasts the exception message unless
     * showServerMsg() is true.
     */
    public void requestSingleRand(final GameEvents.GameTypeEvent event) {
        if (null != event && WupHelper.getLoginUserId().lUid > 0L) {
            GetGameSingleRandReq req = new GetGameSingleRandReq(WupHelper.getLoginUserId().lUid, event.roomId, event.gameType.value(), event.count);
            MaiMaiAgent.roomGamesSingleRand(req.lUid, req.lRoomId, req.eType, req.iEmojiId)
                    .subscribe(new HttpResponseObserver() {

                        @Override
                        public boolean isOk(int code) {
                            return code == 119 || super.isOk(code);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            handleSingleRandResponse((HttpResponse<GetGameSingleRandRsp>) o);
                        }

                        @Override
                        public void onFailure(BaseException e) {
                            if (!e.showServerMsg()) {
                                ToastUtils.showToast(e.getMessage());
                            }
                        }

                        private void handleSingleRandResponse(HttpResponse<GetGameSingleRandRsp> resp) {
                            Logger.tag("MaiMaiAgent").debug("/room/games/singleRand %s", resp);
                            if (!resp.success) {
                                if (resp.code == 119) {
                                    ToastUtils.showToast(R.string.room_noone_in_the_seat);
                                }
                            }
                        }
                    });
        }
    }

    ///////////////////////////////////////////////////
    //                                               //
    //                 单例模式代码                    //
    //                                               //
    ///////////////////////////////////////////////////
    private static volatile GiftMessageManager instance;

    /**
     * Double-checked locking: the volatile field means a thread that reads a non-null instance
     * sees it fully constructed.
     */
    public static GiftMessageManager getInstance() {
        if (instance == null) {
            synchronized (UserModule.class) {
                if (instance == null) {
                    instance = new GiftMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates to the inherited bind(); no other method here calls it.
     */
    @Override
    public void init(Context context) {
        bind();
    }
}
