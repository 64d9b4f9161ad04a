/*
 * Turns incoming websocket frames into EventBus events. onNotify reads the body as a NotifyResult,
 * acks it, and looks the uri up in TypeRegistry to get a Java type. The static block fills that
 * table, so a uri missing from it is dropped after the ack. onChatNotify handles chat and token
 * frames separately: it picks the event class by which subscribers exist and acknowledges with
 * chatAck. The table is filled at class initialization, which precedes any instance, so an
 * instance can dispatch at once.
 */
package com.melnotia.maimai.net.websocket.im;

import com.google.gson.Gson;
import com.melnotia.log.Logger;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.ChatMessageEvent;
import com.melnotia.maimai.events.ChatMessageSignal;
import com.melnotia.maimai.events.ChatMessageAlert;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.net.model.im.ChatMessage;
import com.melnotia.maimai.net.model.jce.BanNotify;
import com.melnotia.maimai.net.model.jce.BroadcastNotify;
import com.melnotia.maimai.net.model.jce.CallReportNotify;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.net.model.jce.ClearChatRoomNotify;
import com.melnotia.maimai.net.model.jce.DanmakuItemNotify;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.FocusRoomOwnerNotify;
import com.melnotia.maimai.net.model.jce.GameIPKWin2Notify;
import com.melnotia.maimai.net.model.jce.GameIPKWinNotify;
import com.melnotia.maimai.net.model.jce.GameInfo2Notify;
import com.melnotia.maimai.net.model.jce.GameInfoNotify;
import com.melnotia.maimai.net.model.jce.GamePKStartNotify;
import com.melnotia.maimai.net.model.jce.GamePKSupportNotify;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.GiftDrawNotify;
import com.melnotia.maimai.net.model.jce.GiftResourceNotify;
import com.melnotia.maimai.net.model.jce.GuardGiftConfigNotify;
import com.melnotia.maimai.net.model.jce.GuardGiftNotify;
import com.melnotia.maimai.net.model.jce.HostNotify;
import com.melnotia.maimai.net.model.jce.HostTaskGuideNotify;
import com.melnotia.maimai.net.model.jce.HostTaskNotify;
import com.melnotia.maimai.net.model.jce.InteractNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.LuckyGift10Notify;
import com.melnotia.maimai.net.model.jce.LuckyGift20Notify;
import com.melnotia.maimai.net.model.jce.LuckyJackPotNotify;
import com.melnotia.maimai.net.model.jce.LuckyMsgNotify;
import com.melnotia.maimai.net.model.jce.LuckyToastNotify;
import com.melnotia.maimai.net.model.jce.MessageNotice;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.MushRoomPlayNotify;
import com.melnotia.maimai.net.model.jce.MusicTimbreNotify;
import com.melnotia.maimai.net.model.jce.NextVideoInfoNotify;
import com.melnotia.maimai.net.model.jce.OtherLoginNotify;
import com.melnotia.maimai.net.model.jce.ParentRoomNumNotify;
import com.melnotia.maimai.net.model.jce.RamadanShareInfoNotify;
import com.melnotia.maimai.net.model.jce.RegimentEnterNotify;
import com.melnotia.maimai.net.model.jce.RoomCustomMessageNotify;
import com.melnotia.maimai.net.model.jce.RoomGoldExamNotify;
import com.melnotia.maimai.net.model.jce.RoomInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.RoomOnlineUpdateNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatAllNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserBlockNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomSwitchChatPermissionNotify;
import com.melnotia.maimai.net.model.jce.RoomSystemMessageNotify;
import com.melnotia.maimai.net.model.jce.RoomSystemMsgJumpNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomUserMICNotify;
import com.melnotia.maimai.net.model.jce.RoomUserPMSNNotify;
import com.melnotia.maimai.net.model.jce.RoomWelcomeNotify;
import com.melnotia.maimai.net.model.jce.SilentNotify;
import com.melnotia.maimai.net.model.jce.SingEndNotify;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomNotify;
import com.melnotia.maimai.net.model.jce.TSubRsp;
import com.melnotia.maimai.net.model.jce.TokenChangeNotify;
import com.melnotia.maimai.net.model.jce.UpdateBubbleNotify;
import com.melnotia.maimai.net.model.jce.UpdateSeatLightWaveNotify;
import com.melnotia.maimai.net.model.jce.UserEquipChangeNotify;
import com.melnotia.maimai.net.model.jce.UserLevelUpdateNotify;
import com.melnotia.maimai.net.model.jce.VideoInfoNotify;
import com.melnotia.maimai.net.model.jce.VideoInfoPollNotify;
import com.melnotia.maimai.net.model.jce.WholeServerGiftNotify;
import com.melnotia.maimai.net.model.live.HostActivity;
import com.melnotia.maimai.net.websocket.BaseNotifyObject;
import com.melnotia.maimai.net.websocket.NotifyResult;
import com.melnotia.maimai.net.websocket.WebSocketResponse;
import com.melnotia.maimai.notify.TypeRegistry;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;

public class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";

    public MessageDispatcher() {
    }

    /**
     * 订阅回包
     */
    public void onSubscribeAck(WebSocketResponse response) {
        // Parses the body as a TSubRsp and acks the frame without a result. It then posts the
        // parsed bean, so subscribers receive it only after the ack call.
        Gson gson = new Gson();
        TSubRsp bean = gson.fromJson(response.body.string(), TSubRsp.class);
        WebSocketUtils.ack(response, null);
        Logger.tag(TAG).debug("[onSubscribeAck] response=%s ", bean);
        EventBusHelper.postMessage(bean);
    }

    /**
     * 通知时候的回调
     */
    public void onNotify(WebSocketResponse response) {
        // The frame is acknowledged before the uri is checked, so even notifications with an
        // unregistered uri get acked.
        NotifyResult notifyResult = new Gson().fromJson(response.body.string(),
                                                        NotifyResult.class);
        WebSocketUtils.ack(response, notifyResult); //回包
        if (!TypeRegistry.isRegistered(notifyResult.uri)) {
            Logger.tag(TAG).warn("[onNotify] not support uri=%s", notifyResult.uri);
            return;
        }

        // Records the notification in LogManager with tag "n", the frame's messageId and the uri
        // as text. Unregistered uris have already returned above and are not recorded.
        LogManager.getInstance().insertLogItem("n",
                                               response.header.messageId,
                                               "" + notifyResult.uri,
                                               0,
                                               0);
        Type type = TypeRegistry.getType(notifyResult.uri);
        // The command field of NotifyResult holds the payload and is parsed a second time into the
        // registered type. For example, uri 120015 yields a MultiGiftNotify.
        Object cls = new Gson().fromJson(notifyResult.command, type);
        // Envelope types get command set to the uri, replacing any value from the payload, so a
        // subscriber can tell which notification produced the object.
        if (cls instanceof BaseNotifyObject) {
            ((BaseNotifyObject) cls).command = notifyResult.uri;
        }
        // Logs the raw command text next to the parsed object, so fields Gson dropped show up as a
        // difference between the two.
        Logger.tag(TAG).debugAll("[onNotify] uri=%s, notifyResult.data=%s, cls=%s",
                                 notifyResult.uri,
                                 notifyResult.command,
                                 cls);
        // Gson returns null for empty input, and in that case nothing is posted.
        if (cls != null) {
            EventBusHelper.postMessage(cls);
        }
    }

    /**
     * The body is never read. Every forced-logout frame is acked and posted as an empty
     * OtherLoginNotify.
     */
    public void onForceLogout(WebSocketResponse response) {
        OtherLoginNotify notify = new OtherLoginNotify();
        WebSocketUtils.ack(response, null);
        EventBusHelper.postMessage(notify);
    }

    /**
     * Chat frames are not passed to WebSocketUtils.ack. Only uris 8000 and 9995 are handled, and
     * any other uri is ignored without logging.
     */
    public void onChatNotify(WebSocketResponse response) {
        NotifyResult notifyResult = new Gson().fromJson(response.body.string(),
                                                        NotifyResult.class);

        // Uri 8000 carries a ChatMessage in the command field.
        if (notifyResult.uri == 8000L) {
            ChatMessage chatMessage = new Gson().fromJson(notifyResult.command,
                                                          ChatMessage.class);

            // Exactly one event is posted, chosen by subscriber presence in this order:
            // ChatMessageSignal, then ChatMessageAlert, then ChatMessageEvent when neither has a
            // subscriber.
            if (EventBus.getDefault().hasSubscriberForEvent(ChatMessageSignal.class)) {
                Logger.tag(TAG).debug("receive chat message. 分发事件到聊天界面%s", chatMessage);
                // This branch posts without calling chatAck. The other two branches ack with the
                // message's mid right after posting.
                EventBusHelper.postMessage(new ChatMessageSignal(chatMessage));
            } else if (EventBus.getDefault().hasSubscriberForEvent(ChatMessageAlert.class)) {
                Logger.tag(TAG).debug("receive chat message. 分发事件到会话界面=%s", chatMessage);
                EventBusHelper.postMessage(new ChatMessageAlert(chatMessage));
                WebSocketUtils.chatAck(chatMessage.getMid(), "");
            } else {
                Logger.tag(TAG).debug("receive chat message. 分发事件到Nav界面=%s", chatMessage);
                EventBusHelper.postMessage(new ChatMessageEvent(chatMessage));
                WebSocketUtils.chatAck(chatMessage.getMid(), "");
            }
        } else if (notifyResult.uri == 9995L) {
            // Uri 9995 is also registered for TokenChangeNotify in the static block, so the same
            // payload type can arrive through onNotify. Here the ack uses the notify's messageKey.
            TokenChangeNotify notify = new Gson().fromJson(notifyResult.command,
                                                           TokenChangeNotify.class);
            Logger.tag(TAG).warn("receive chat message uri=%s token=%s",
                                 notifyResult.uri,
                                 notify);
            EventBusHelper.postMessage(notify);
            WebSocketUtils.chatAck(notify.messageKey, "");
        }
    }

    static {
        // Maps each server uri to the class that onNotify asks Gson to build. A uri not registered
        // here is acked and dropped by onNotify, so a new notification class needs a line here
        // before it is delivered.
        TypeRegistry.register(2000L, MessageNotice.class);                   // 消息中心通知

        TypeRegistry.register(1101L, RoomUserMICNotify.class);               // 切麦通知
        TypeRegistry.register(1102L, RoomSeatNotify.class);                  //  注册房间麦位信息通知信息类
        TypeRegistry.register(1103L, RoomSeatUserNotify.class);              //  注册房间麦上每个人的信息通知信息类
        TypeRegistry.register(1104L, RoomUserInfoNotify.class);               //  注册房间每个人的信息通知信息类
        TypeRegistry.register(1105L, RoomInfoNotify.class);                  //  注册房间信息通知信息类
        TypeRegistry.register(1100L, RoomUserPMSNNotify.class);              //  注册房间通知信息类
        TypeRegistry.register(1106L, EnterRoomUsrNotify.class);              //  注册用户进入房间通知信息类
        TypeRegistry.register(1107L, ExitRoomUsrNotify.class);               //  注册用户退出房间通知信息类
        TypeRegistry.register(1108L, KickRoomUsrNotify.class);               //  注册用户被踢出房间通知信息类
        TypeRegistry.register(1109L, RoomLockNotify.class);                  //  注册房间锁通知信息类
        TypeRegistry.register(1200L, GameSingleRandNotify.class);            //  注册排麦成功通知类
        TypeRegistry.register(3000L, BanNotify.class);                       // 封禁通知
        TypeRegistry.register(1110L, ChangeRoomTypeNotify.class);            // 房间切换
        TypeRegistry.register(1111L, RoomSeatAllNotify.class);
        TypeRegistry.register(1112L, ParentRoomNumNotify.class);             // 获取父房间人数消息
        TypeRegistry.register(1113L, SwitchSubRoomNotify.class);             // 切换子房间消息
        TypeRegistry.register(1116L, MusicTimbreNotify.class);               // 伴奏、麦克风类型切换
        TypeRegistry.register(1117L, UserLevelUpdateNotify.class);           // 麦位用户等级更新提醒

        // MultiGiftNotify payloads arrive under this uri, and each can then be split per receiver
        // with that class's own methods.
        TypeRegistry.register(120015L, MultiGiftNotify.class);               //  多人礼物送礼信息返回类
        TypeRegistry.register(5002L, WholeServerGiftNotify.class);           // 全服礼物通知
        TypeRegistry.register(5101L, UserEquipChangeNotify.class);           //  注册自己的装备变化通知信息类
        TypeRegistry.register(2100L, BroadcastNotify.class);                 // 通知用户信息更新
        TypeRegistry.register(6001L, CallReportNotify.class);
        TypeRegistry.register(1201L, ClearChatRoomNotify.class);             // 重连聊天室通知，清空聊天室信息
        TypeRegistry.register(10001L, SilentNotify.class);
        // HostActivity comes from the live model package rather than jce, but it is dispatched the
        // same way.
        TypeRegistry.register(1203L, HostActivity.class);                    // 首页入口信息通知
        TypeRegistry.register(1130L, HostNotify.class);                      // 报道通知
        TypeRegistry.register(120000L, UpdateSeatLightWaveNotify.class);     // 跟新麦位波形
        TypeRegistry.register(120001L, UpdateBubbleNotify.class);            // 语聊房  弹出边pop
        TypeRegistry.register(120002L, GameInfoNotify.class);                //  注册游戏指令类消息
        TypeRegistry.register(120003L, GameIPKWinNotify.class);              //  注册游戏指令类消息 IPK胜利者消息
        TypeRegistry.register(100002L, FocusRoomOwnerNotify.class);          //  注册关注某个用户消息(用于用户登陆时候)
        TypeRegistry.register(120007L, HostTaskNotify.class);                // 房主任务进度更新通知
        TypeRegistry.register(120008L, RoomWelcomeNotify.class);             // 房间等级欢迎
        TypeRegistry.register(120009L, RoomOnlineUpdateNotify.class);        // 房间在线人数更新
        TypeRegistry.register(9999L, RoomSystemMessageNotify.class);         // 房间专用系统公告
        TypeRegistry.register(9998L, RoomSystemMsgJumpNotify.class);         // 通知提示（先用系统公告样式，最后要jump界面）

        TypeRegistry.register(120012L, HostTaskGuideNotify.class);           // 房主任务小手指引
        TypeRegistry.register(120013L, GamePKSupportNotify.class);           // 互动pk票数更新
        TypeRegistry.register(120014L, GamePKStartNotify.class);             // 互动PK开始通知
        // The ten-send and twenty-send lucky gifts have classes of their own, separate from
        // MultiGiftNotify and its luckyGifts list.
        TypeRegistry.register(120016L, LuckyGift10Notify.class);             // 十连赠
        TypeRegistry.register(120017L, LuckyGift20Notify.class);             // 20连赠

        TypeRegistry.register(120018L, RoomSeatUserBlockNotify.class);
        TypeRegistry.register(130002L, RoomGoldExamNotify.class); // 接住金币
        TypeRegistry.register(120019L, RoomSwitchChatPermissionNotify.class);
        TypeRegistry.register(120022L, GiftDrawNotify.class); // 礼物幸运开奖
        TypeRegistry.register(120024L, RoomCustomMessageNotify.class); // 房间自定义消息通知
        TypeRegistry.register(120021L, DanmakuItemNotify.class); // 语音打赏的弹幕
        TypeRegistry.register(9997L, GiftResourceNotify.class); // 礼物资源切换通知
        TypeRegistry.register(120027L, SingEndNotify.class); // *点歌结束通知
        TypeRegistry.register(120029L, GameInfo2Notify.class); // *游戏副指令通知
        TypeRegistry.register(120030L, GameIPKWin2Notify.class); // *IPK结束通知
        TypeRegistry.register(120031L, MushRoomPlayNotify.class); // *堆蘑菇助力通知
        TypeRegistry.register(130010L, GuardGiftConfigNotify.class); // 守护礼物配置通知
        TypeRegistry.register(130011L, GuardGiftNotify.class); // 守护礼物
        TypeRegistry.register(130020L, RegimentEnterNotify.class);
        TypeRegistry.register(130025L, LuckyToastNotify.class);
        TypeRegistry.register(130026L, LuckyMsgNotify.class);
        TypeRegistry.register(130027L, LuckyJackPotNotify.class);
        TypeRegistry.register(120033L, InteractNotify.class);
        // This uri is registered here and also handled directly by onChatNotify. Which path a
        // frame takes is decided by whether the caller invokes onNotify or onChatNotify.
        TypeRegistry.register(9995L, TokenChangeNotify.class);
        TypeRegistry.register(130004L, RamadanShareInfoNotify.class);
        TypeRegistry.register(120034L, VideoInfoNotify.class);
        TypeRegistry.register(120036L, NextVideoInfoNotify.class);
        TypeRegistry.register(120035L, VideoInfoPollNotify.class);
    }
}
