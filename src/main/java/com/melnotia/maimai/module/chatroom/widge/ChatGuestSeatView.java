/*
 * Renders one seat of a voice chat room (avatar, nick, mic icon, head frame, like value, badges,
 * expressions and SVGA effects) and turns taps on it into seat actions sent to the server.
 * setRoomInfo is the entry point for state: it caches the room, looks up the seat and occupant for
 * seatIndex, recomputes the viewer's admin and speaker roles, then runs the refresh methods that
 * redraw each part. Avatar taps go through onSeatClick, which acts at once, opens the occupant's
 * profile dialog or builds a role-dependent menu in showSeatMenu; chosen items end in
 * onMenuItemClick. Expression playback is serialized through a Handler whose messages start, swap,
 * hide and clear the animation. Network replies reach the view through listener objects that hold
 * it only weakly.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dallevex.keke.R;
import com.mylhyl.circledialog.params.u2bb_2;
import com.mylhyl.circledialog.view.listeners.u2bc_2;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ErrorMessages;
import com.melnotia.maimai.UrlConfig;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.callback.ResultCallback;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GameEvents;
import com.melnotia.maimai.events.MySeatChangedEvent;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.RoomMessageWrappers;
import com.melnotia.maimai.module.chatroom.dialog.ChatRoomSitDialog;
import com.melnotia.maimai.module.chatroom.dialog.RoomUserInfoDialog;
import com.melnotia.maimai.module.expression.ExpressionItem;
import com.melnotia.maimai.module.expression.TimeoutConfig;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.module.gifs.GiftPairCache;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.EquipInfo;
import com.melnotia.maimai.net.model.jce.GetRoomUsersRsp;
import com.melnotia.maimai.net.model.jce.KickRoomUsrRsp;
import com.melnotia.maimai.net.model.jce.OnRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.net.model.jce.SetRoomSeatMusicRsp;
import com.melnotia.maimai.net.model.jce.SetRoomSeatRsp;
import com.melnotia.maimai.net.model.jce.SetRoomUserMICRsp;
import com.melnotia.maimai.oversea.ui.ReportActivity;
import com.melnotia.maimai.ui.DialogFactory;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;
import com.melnotia.maimai.ui.widget.SeatLightView;
import com.melnotia.maimai.ui.widget.webview.HalfWebViewDialog;
import com.melnotia.maimai.utils.CacheUtil;
import com.melnotia.maimai.utils.NetworkCheckUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.ViewAnimationUtils;
import com.melnotia.maimai.utils.WupHelper;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Seat views are told apart only by their tag, which parseSeatTag maps to seatIndex during
 * construction; ChatHostSeatView is tested with instanceof in several places to switch to the room
 * owner's data, role icon and light radius.
 */
public class ChatGuestSeatView extends RelativeLayout {
    /**
     * The host seat uses -1 and guest seats 0 to 7; the refresh methods pair seatIndex == -1 with
     * RoomManagerUtils.isOwnerIn to blank the host seat while the owner is absent.
     */
    public static final int SEAT_INDEX_MINE = -1;
    public static final int SEAT_INDEX_0 = 0;
    public static final int SEAT_INDEX_1 = 1;
    public static final int SEAT_INDEX_2 = 2;
    public static final int SEAT_INDEX_3 = 3;
    public static final int SEAT_INDEX_4 = 4;
    public static final int SEAT_INDEX_5 = 5;
    public static final int SEAT_INDEX_6 = 6;
    public static final int SEAT_INDEX_7 = 7;

    /**
     * Most logging in this class goes through this tag; request results log under the separate
     * "MaiMaiAgent" tag instead.
     */
    public final String logTag = "chat.room.ChatSeatView";

    /**
     * The what codes SeatHandler dispatches on; for START and SHOW_FRAME, arg1 carries a drawable
     * resource id. MSG_HIDE_EXPRESSION equals the literal 1003 that showAnimationFrame schedules.
     */
    private static final int MSG_START_EXPRESSION = 1001;
    private static final int MSG_CLEAR_EXPRESSION = 1002;
    private static final int MSG_HIDE_EXPRESSION = 1003;
    private static final int MSG_SHOW_EXPRESSION_FRAME = 1004;

    /**
     * Set once from the view tag in parseSeatTag; an empty or unmatched tag leaves it at 0, the
     * same value as SEAT_INDEX_0. It is sent as the seat number in the seat, music and sit
     * requests and keys the GiftPairCache entry.
     */
    private int seatIndex;

    /**
     * Copied from seatInfo.eState by refreshSeatStateValue, 0 when there is no seat info, and
     * echoed back unchanged in the mute and unmute requests so those only change the mic field.
     */
    private int seatState; // 坑位状态 0 正常 1 锁住

    /**
     * Cleared by clearSvga; the Glide callback in loadSvga checks it so an effect that finishes
     * loading after a clear is dropped rather than shown.
     */
    protected boolean isSvgaShowing = false;

    /**
     * Set from outside through setAttached and reset in setRoomInfo whenever the occupant's uid
     * changes; while true, showFollowDialog returns early.
     */
    private boolean isAttached = false;
    ImageView expressionView;
    ImageView avatarView;
    ImageView micView;
    TextView nickView;
    protected ImageView seatBackgroundView;
    protected ChatLikeValueView likeValueView;
    protected HostTaskView hostTaskView;
    protected ImageView magicView;
    protected View hatView;
    protected ImageView blockView;
    protected TextView blockNumView;
    protected ImageView mushroomView;
    protected TextView mushroomNumView;
    SeatLightView talkingLightView;

    /**
     * 最新的房间信息
     */
    private RoomInfo roomInfo;

    /**
     * 最新的坑位状态
     */
    protected RoomSeatInfo seatInfo;

    /**
     * 最新坑位用户信息
     */
    protected RoomUserInfo userInfo;
    /**
     * 麦位模式: 0 自由麦， 1 锁麦
     */
    public int seatMode;
    /**
     * 静音状态 0-开 1-关
     */
    private int micState;
    /**
     * Last frame equip drawn on seatBackgroundView; refreshHeadEquip compares the occupant's head
     * against it with equals to avoid reloading an unchanged frame, and clearHeadEquip sets it
     * back to null.
     */
    private EquipInfo lastHeadEquip;

    /* 麦上用户uid */
    private long seatUserId;
    /* 是否是管理员 */
    private boolean isManager;
    /* 是否是接待员 */
    private boolean isReception;

    /**
     * Both music listeners are created on first use by their getters and then reused for every
     * later request from this view.
     */
    private CloseMusicListener closeMusicListener;
    private OpenMusicListener openMusicListener;
    /**
     * Layout inflated by init; a subclass overriding this must still supply the ids findViews
     * looks up, and chat_room_avatar in particular.
     */
    public int getResId(){
        return R.layout.activity_chatroom_seat_item;
    }

    /**
     * All three constructors call init after super, so the layout is inflated and views bound
     * before any other method of the view can run.
     */
    public ChatGuestSeatView(Context context) {
        super(context);
        init(context, null);
    }

    public ChatGuestSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatGuestSeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Stores an anchor near the avatar's centre, in window coordinates, in GiftPairCache under
     * seatIndex. Example: window position (100, 200), view 120×140, avatar 80×80 gives x = 100 +
     * 60 − (int)(80 / 2.2F) = 100 + 60 − 36 = 124 and y = 200 + 70 − 20 = 250. Nothing is stored
     * once release has nulled avatarView.
     */
    public void showSeatEffect() {
        if (avatarView != null) {
            int[] location = new int[2];
            getLocationInWindow(location);
            location[0] = location[0] + getWidth() / 2 - (int) (avatarView.getWidth() / 2.2F);
            location[1] = location[1] + getHeight() / 2 - avatarView.getHeight() / 4;
            GiftPairCache.putPair(this.seatIndex, location);
        }
        Logger.tag(logTag).debug("onWindowFocusChanged(%d)", seatIndex);
    }

    /**
     * Inflating with this as root adds the layout's children straight to this RelativeLayout;
     * findViews must follow because it reads the inflated ids.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, getResId(), this);
        findViews();
        Logger.tag(logTag).info("init...");
    }

    /**
     * parseSeatTag runs first so seatIndex is known before listeners are attached. Ids missing
     * from the layout come back null and most later methods check for that, but avatarView gets
     * its click listener without a check, so the layout must contain it.
     */
    protected void findViews() {
        parseSeatTag();
        avatarView = (ImageView) findViewById(R.id.chat_room_avatar);
        micView = (ImageView) findViewById(R.id.chat_room_mic);
        expressionView = (ImageView) findViewById(R.id.chat_room_expression);
        nickView = (TextView) findViewById(R.id.chat_room_nick);
        talkingLightView = (SeatLightView) findViewById(R.id.chat_room_talking_anim);
        seatBackgroundView = (ImageView) findViewById(R.id.chat_room_seat_background);
        likeValueView = (ChatLikeValueView) findViewById(R.id.view_chatroom_seat_likevalue);
        magicView = (ImageView) findViewById(R.id.svga_seat_magic);
        hatView = findViewById(R.id.ic_room_seat_hat);
        hostTaskView = findViewById(R.id.htv_hosttask);
        blockView = findViewById(R.id.ic_room_seat_block);
        blockNumView = findViewById(R.id.tv_room_seat_block_num);
        mushroomView = findViewById(R.id.iv_seat_mushroom);
        mushroomNumView = findViewById(R.id.tv_seat_mushroom_num);

        // Taps less than 1000 ms apart by elapsedRealtime, which ignores wall-clock changes, count
        // as one; only the first reaches onSeatClick.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                onSeatClick();
            }
        });
        // Guest seats cap the avatar width at dp62; setIsGuest(false) raises it to dp74.
        setIsGuest(true);
        // Nick taps lead to the mutual-follow prompt in showFollowDialog, not to the seat menu.
        if (nickView != null) {
            nickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFollowDialog();
                }
            });
        }
    }

    /**
     * Shows a confirm dialog whose OK calls ChatRoomLauncher.updateRelation(uid, true) for the
     * occupant. It appears only for a studio room, an occupant whose uid is neither 0 nor the
     * signed-in user, and while isAttached is false.
     */
    protected void showFollowDialog() {
        // The field is read once into a local, so the uid captured for the dialog is the occupant
        // seen at tap time even if setRoomInfo replaces userInfo while the dialog is open.
        final RoomUserInfo info = userInfo;
        if (info == null) {
            return;
        }

        final long uid = info.lUid;
        if (!RoomUtils.isStudioRoom(roomInfo)) {
            return;
        }

        if (UserSession.getUid() == uid || uid == 0) {
            return;
        }

        if (isAttached) {
            Logger.tag(logTag).info("handleRoomUserAttach isAttached return.");
            return;
        }


        // unwrapContext reaches the hosting activity through a possibly wrapped context before the
        // FragmentActivity cast the dialog builder needs.
        Context ctx = AppContext.unwrapContext(getContext());

        PTPowerDialog.Companion
                .builder((FragmentActivity) ctx)
                .content(R.string.room_focus_eachother_easy_play)
                .cancel(R.string.cancel)
                .sure(R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatRoomLauncher.updateRelation(uid, true);
                    }
                })
                .show();
    }

    /**
     * Compares the tag with nine string resources in turn and the first equal one picks the index;
     * a tag equal to ChatSeatTag_Index3, for example, gives seatIndex 3. toString is called on
     * getTag() directly, so the view must carry a tag.
     */
    private void parseSeatTag() {
        String tag = getTag().toString();
        if (StringUtils.isEmpty(tag)) {
            Logger.tag(logTag).info("ChatSeat Tag Error.");
            return;
        }

        Logger.tag(logTag).info("ChatSeat id:%s", tag);

        if (TextUtils.equals(tag, getResources().getString(R.string.ChatSeatTag_IndexMine))) {
            seatIndex = SEAT_INDEX_MINE;
        } else if (TextUtils.equals(tag, getResources().getString(R.string.ChatSeatTag_Index0))) {
            seatIndex = SEAT_INDEX_0;
        } else if (TextUtils.equals(tag, getResources().getString(R.string.ChatSeatTag_Index1))) {
            seatIndex = SEAT_INDEX_1;
        } else if (TextUtils.equals(tag, getResources().getString(R.string.ChatSeatTag_Index2))) {
            seatIndex = SEAT_INDEX_2;
        } else if (TextUtils.equals(tag, getResources().getString(R.string.ChatSeatTag_Index3))) {
            seatIndex = SEAT_INDEX_3;
        } else if (TextUtils.equals(tag, getResources().getString(R.string.ChatSeatTag_Index4))) {
            seatIndex = SEAT_INDEX_4;
        } else if (TextUtils.equals(tag, getResources().getString(R.string.ChatSeatTag_Index5))) {
            seatIndex = SEAT_INDEX_5;
        } else if (TextUtils.equals(tag, getResources().getString(R.string.ChatSeatTag_Index6))) {
            seatIndex = SEAT_INDEX_6;
        } else if (TextUtils.equals(tag, getResources().getString(R.string.ChatSeatTag_Index7))) {
            seatIndex = SEAT_INDEX_7;
        }
    }

    /**
     * Time of the last accepted avatar tap in elapsedRealtime milliseconds; the initial 0 lets the
     * first tap through.
     */
    long lastClickTime = 0;

    /**
     * Weak handle on this view that case 6 of onMenuItemClick and showSitDialog use to reach the
     * context; field initializers run before the constructor body, so it is set before init runs.
     */
    public WeakReference<ChatGuestSeatView> selfRef = new WeakReference<>(this);

    /**
     * Three outcomes. A plain member tapping an empty unlocked seat gets the use-mic action
     * directly, one tapping an occupied unlocked seat gets that occupant's profile dialog, and one
     * tapping a locked seat gets only the room_mic_locked toast. The room owner, admins and
     * speakers always fail the first test and pass the second, reaching the profile dialog or the
     * menu.
     */
    public void onSeatClick() {
        // An ordinary user tapping an empty, unlocked seat gets no menu. The useMicItem() entry
        // is dispatched directly.
        if ((isEmptySeat() && !isSeatLocked() && !isOwnerSeat()) && !isManager && !isReception) {
            // checkNetworkUnavailable returns true when it finds no network, and the tap then ends
            // without sending anything.
            if (NetworkCheckUtils.checkNetworkUnavailable(true)) {
                return;
            }
            onMenuItemClick(RoomSeatMenuItems.useMicItem());
        } else if (isOwnerSeat() ||
                !isSeatLocked() ||
                isManager ||
                isReception) {
            if (NetworkCheckUtils.checkNetworkUnavailable(true)) {
                return;
            }

            // !isEmptySeat guarantees userInfo is non-null for the profile dialog. Empty seats
            // only reach this branch for the owner, admins or speakers, and they, like anyone
            // tapping their own seat, get the action menu.
            if (!isEmptySeat() && !isSelf()) {
                Context ctx = AppContext.unwrapContext(getContext());
                RoomUserInfoDialog.Companion.show((FragmentActivity) ctx, userInfo.lUid);
            } else {
                showSeatMenu();
            }
        } else {
            ToastUtils.showToast(R.string.room_mic_locked);
        }
    }

    /**
     * Builds the menu from whether the seat is empty, whether it is locked and the viewer's role.
     * An empty seat takes the first branch even when locked, so the final branch covers only
     * occupied locked seats. When no branch assigns myItems, as for a plain member on an empty
     * seat, no menu opens.
     */
    private void showSeatMenu() {
        u2bb_2[] myItems = null;
        if (isEmptySeat()) {// 邀请空坑位
            if (isManager || isReception) {
                if (seatMode == 0) {
                    // Each ternary follows live state: micState 1 offers unlockMicItem instead of
                    // freeMicItem, and a seat that RoomManagerUtils.isMusicSeat reports offers
                    // closeMusicItem instead of openMusicItem. Inside this seatMode 0 branch the
                    // seatMode ternary takes its inviteMicItem side.
                    myItems = new u2bb_2[]{
                            RoomSeatMenuItems.sendGiftItem(), 
                            RoomSeatMenuItems.leaveSeatItem(), 
                            seatMode == 0 ? RoomSeatMenuItems.inviteMicItem() : RoomSeatMenuItems.lockMicItem(), 
                            micState == 1 ? RoomSeatMenuItems.unlockMicItem() : RoomSeatMenuItems.freeMicItem(),
                            RoomManagerUtils.isMusicSeat(seatIndex) ? RoomSeatMenuItems.closeMusicItem() : RoomSeatMenuItems.openMusicItem()};
                } else {
                    myItems = new u2bb_2[]{
                            RoomSeatMenuItems.sendGiftItem(), 
                            RoomSeatMenuItems.leaveSeatItem(), 
                            RoomSeatMenuItems.lockMicItem(), 
                            micState == 1 ? RoomSeatMenuItems.unlockMicItem() : RoomSeatMenuItems.freeMicItem(),
                            RoomManagerUtils.isMusicSeat(seatIndex) ? RoomSeatMenuItems.closeMusicItem() : RoomSeatMenuItems.openMusicItem()};
                }
            } else if (isOwnerSeat()) {
                myItems = new u2bb_2[]{
                        RoomSeatMenuItems.leaveSeatItem(), 
                        seatMode == 0 ? RoomSeatMenuItems.inviteMicItem() : RoomSeatMenuItems.lockMicItem(), 
                        micState == 1 ? RoomSeatMenuItems.unlockMicItem() : RoomSeatMenuItems.freeMicItem(),
                        RoomManagerUtils.isMusicSeat(seatIndex) ? RoomSeatMenuItems.closeMusicItem() : RoomSeatMenuItems.openMusicItem()};
            }
        } else if (!isSeatLocked()) {// 自己/其他用户配置
            // An occupied unlocked seat seen by an admin or speaker: on their own seat they get
            // their own mic and info items, on another user's seat the full set including
            // removeFromMicItem and kickOutItem.
            if (isManager || isReception) {
                if (isSelf()) {
                    if (micState == 0) {
                        myItems = new u2bb_2[]{
                                RoomSeatMenuItems.useMicItem(), 
                                RoomSeatMenuItems.muteMicItem(),
                                RoomSeatMenuItems.viewInfoItem(),
                                RoomManagerUtils.isMusicSeat(seatIndex) ? RoomSeatMenuItems.closeMusicItem() : RoomSeatMenuItems.openMusicItem()};
                    } else {
                        // This list differs from the one above only by unlockMicItem, added when
                        // micState is not 0.
                        myItems = new u2bb_2[]{
                                RoomSeatMenuItems.useMicItem(), 
                                RoomSeatMenuItems.muteMicItem(), 
                                RoomSeatMenuItems.unlockMicItem(), 
                                RoomSeatMenuItems.viewInfoItem(),
                                RoomManagerUtils.isMusicSeat(seatIndex) ? RoomSeatMenuItems.closeMusicItem() : RoomSeatMenuItems.openMusicItem()};
                    }
                } else {
                    myItems = new u2bb_2[]{
                            RoomSeatMenuItems.muteMicItem(), 
                            RoomSeatMenuItems.viewInfoItem(),
                            RoomSeatMenuItems.sendHatItem(),
                            RoomSeatMenuItems.removeFromMicItem(),
                            seatMode == 0 ? RoomSeatMenuItems.inviteMicItem() : RoomSeatMenuItems.lockMicItem(),
                            micState == 1 ? RoomSeatMenuItems.unlockMicItem() : RoomSeatMenuItems.freeMicItem(),
                            RoomSeatMenuItems.kickOutItem(),
                            RoomManagerUtils.isMusicSeat(seatIndex) ? RoomSeatMenuItems.closeMusicItem() : RoomSeatMenuItems.openMusicItem()};
                }
            } else {
                // Viewers with neither role: a room owner gets the full set on other users' seats
                // and mute and info on their own, while other members get mute, info and, on their
                // own seat, useMicItem, or sendHatItem on another user's seat.
                if (isSelf()) {
                    if (isOwnerSeat()) {
                        myItems = new u2bb_2[]{
                                RoomSeatMenuItems.muteMicItem(),
                                RoomSeatMenuItems.viewInfoItem()};
                    } else {
                        myItems = new u2bb_2[]{
                                RoomSeatMenuItems.muteMicItem(),
                                RoomSeatMenuItems.viewInfoItem(),
                                RoomSeatMenuItems.useMicItem()};
                    }
                } else {
                    if (isOwnerSeat()) {
                        myItems = new u2bb_2[]{
                                RoomSeatMenuItems.muteMicItem(),
                                RoomSeatMenuItems.viewInfoItem(),
                                RoomSeatMenuItems.sendHatItem(),
                                RoomSeatMenuItems.removeFromMicItem(),
                                seatMode == 0 ? RoomSeatMenuItems.inviteMicItem() : RoomSeatMenuItems.lockMicItem(),
                                micState == 1 ? RoomSeatMenuItems.unlockMicItem() : RoomSeatMenuItems.freeMicItem(),
                                RoomSeatMenuItems.kickOutItem(),
                                RoomManagerUtils.isMusicSeat(seatIndex) ? RoomSeatMenuItems.closeMusicItem() : RoomSeatMenuItems.openMusicItem()};
                    } else {
                        myItems = new u2bb_2[]{
                                RoomSeatMenuItems.muteMicItem(),
                                RoomSeatMenuItems.viewInfoItem(),
                                RoomSeatMenuItems.sendHatItem()};
                    }
                }
            }
        } else { // 管理员可以解锁麦位
            // Occupied locked seat: only the room owner, admins and speakers get items, and anyone
            // else leaves myItems null.
            if (isOwnerSeat() || isManager || isReception) {
                myItems = new u2bb_2[]{
                        RoomSeatMenuItems.sendGiftItem(),
                        RoomSeatMenuItems.leaveSeatItem(),
                        seatMode == 0 ? RoomSeatMenuItems.inviteMicItem() : RoomSeatMenuItems.lockMicItem(),
                        micState == 1 ? RoomSeatMenuItems.unlockMicItem() : RoomSeatMenuItems.freeMicItem(),
                        RoomManagerUtils.isMusicSeat(seatIndex) ? RoomSeatMenuItems.closeMusicItem() : RoomSeatMenuItems.openMusicItem()};
            }

        }
        // A null list opens no dialog.
        if (myItems != null && myItems.length > 0) {
            showMenu(myItems);
        }
    }

    /**
     * Opens a bottom dialog with a cancel button; a picked item goes to onMenuItemClick inside a
     * try block, so an exception from it is logged instead of leaving the dialog callback.
     * getContext() is cast to FragmentActivity without unwrapping, so the view must be created
     * with the activity itself as context.
     */
    protected void showMenu(u2bb_2[] myItems) {
        DialogFactory.showBottomDialog((FragmentActivity) getContext())
                .setItems(myItems, new u2bc_2() {
                    @Override
                    public void ʻ(View view, u2bb_2 item, int pos) {
                        try {
                            onMenuItemClick(item);
                        } catch (Exception ex) {
                            Logger.tag(logTag).error(ex);
                        }
                    }
                })
                .setNegative(ResourceUtils.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Only seatMode 1 counts as locked; every other value counts as open.
     */
    private boolean isSeatLocked() {
        return seatMode == 1;
    }

    /**
     * Dispatches on item.ʻ(); a value matching no case does nothing. Most cases send one request
     * through MaiMaiAgent with the signed-in uid from WupHelper as caller and report back by log,
     * toast, dialog or event. No case changes seatInfo, userInfo, micState or seatMode; the seat
     * redraws only on the next setRoomInfo.
     */
    public void onMenuItemClick(u2bb_2 item) {
        Logger.tag(logTag).debug("seat onclick: " + item.toString() + " roomid: " + AppState.currentRoomId + " ; seatid: " + seatIndex);

        // The room id sent to the server is AppState.currentRoomId. The log line above prints the
        // same value.
        long roomId = AppState.currentRoomId;
        switch (item.ʻ()) {
            // Member list request: a successful reply is copied into a fresh GetRoomUsersRsp
            // holding only the code and user list and passed to roomUsersListener, which opens the
            // sit dialog when the code is OK. A transport failure or a reply with success false
            // both end in the listener's error toast.
            case 1:
                // 发送请求查询房间成员：request /room/members
                MaiMaiAgent.roomMembers(WupHelper.getLoginUserId().lUid, roomId)
                        .subscribe(new HttpResponseObserver<HttpResponse<GetRoomUsersRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<GetRoomUsersRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                if (roomUsersListener != null) {
                                    roomUsersListener.onFailure2(e);
                                }

                            }

                            public void handleResponse(HttpResponse<GetRoomUsersRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/members %s", response);
                                if (response.success) {
                                    GetRoomUsersRsp rsp = new GetRoomUsersRsp();
                                    rsp.eCode = response.code;
                                    rsp.vRoomUsers = response.data.vRoomUsers;
                                    if (roomUsersListener != null) {
                                        roomUsersListener.onSuccess2(rsp, false);
                                    }
                                } else {
                                    if (roomUsersListener != null) {
                                        roomUsersListener.onFailure2(null);
                                    }
                                }

                            }
                        });
                break;
            case 2: // 锁麦: request /room/seat/state/:update ; iState = 1
                // Lock passes the current micState through, so only the seat state changes; the
                // reply is only logged and the view is not updated here.
                MaiMaiAgent.roomSeatStateUpdate(WupHelper.getLoginUserId().lUid, roomId, seatIndex, 1, micState, 0)
                        .subscribe(new HttpResponseObserver<HttpResponse<SetRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                Logger.tag("MaiMaiAgent").debug(e, "/room/seat/state/update");
                            }

                            public void handleResponse(HttpResponse<SetRoomSeatRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/seat/state/update %s", response);
                            }
                        });
                break;
            case 3: // 解锁麦: request /room/seat/state/:update ; iState = 0
                // The same request with state 0; micState is again passed through unchanged.
                MaiMaiAgent.roomSeatStateUpdate(WupHelper.getLoginUserId().lUid, roomId, seatIndex, 0, micState, 0)
                        .subscribe(new HttpResponseObserver<HttpResponse<SetRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                Logger.tag("MaiMaiAgent").debug(e, "/room/seat/state/update");
                            }

                            public void handleResponse(HttpResponse<SetRoomSeatRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/seat/state/update %s", response);
                            }
                        });
                break;
            case 4: // request /room/seat/state/:update ; iMIC = 0
                // Mute sends 0 in the mic field and echoes seatState; for an occupied seat a
                // second request also sets the occupant's own mic flag to 0. The two requests run
                // independently, so one can succeed while the other fails.
                MaiMaiAgent.roomSeatStateUpdate(WupHelper.getLoginUserId().lUid, roomId, seatIndex, seatState, 0, 0)
                        .subscribe(new HttpResponseObserver<HttpResponse<SetRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                Logger.tag("MaiMaiAgent").debug(e, "/room/seat/state/update");
                            }

                            public void handleResponse(HttpResponse<SetRoomSeatRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/seat/state/update %s", response);
                            }
                        });
                // seatUserId is 0 for an empty seat, so the member-level update is skipped there.
                if (isEmptySeat()) {
                    break;
                }

                MaiMaiAgent.roomMemberMicUpdate(WupHelper.getLoginUserId().lUid, roomId, seatUserId, 0)
                        .subscribe(new HttpResponseObserver<HttpResponse<SetRoomUserMICRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomUserMICRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                Logger.tag("MaiMaiAgent").debug(e, "/room/member/mic/update");
                            }

                            public void handleResponse(HttpResponse<SetRoomUserMICRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/member/mic/update %s", response);
                            }
                        });
                break;
            case 5: // request /room/seat/state/:update ; iMIC = 1
                // Unmute mirrors case 4 with 1 in both requests.
                MaiMaiAgent.roomSeatStateUpdate(WupHelper.getLoginUserId().lUid, roomId, seatIndex, seatState, 1, 0)
                        .subscribe(new HttpResponseObserver<HttpResponse<SetRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                Logger.tag("MaiMaiAgent").debug(e, "/room/seat/state/update");
                            }

                            public void handleResponse(HttpResponse<SetRoomSeatRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/seat/state/update %s", response);
                            }
                        });

                if (isEmptySeat()) {
                    break;
                }

                MaiMaiAgent.roomMemberMicUpdate(WupHelper.getLoginUserId().lUid, roomId, seatUserId, 1)
                        .subscribe(new HttpResponseObserver<HttpResponse<SetRoomUserMICRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomUserMICRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                Logger.tag("MaiMaiAgent").debug(e, "/room/member/mic/update");
                            }

                            public void handleResponse(HttpResponse<SetRoomUserMICRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/member/mic/update %s", response);
                            }
                        });
                break;
            case 6:
                // Opens the profile page. The host seat view targets the owner uid from
                // RoomManagerUtils' room info rather than seatUserId; an empty guest seat leaves
                // destUid at 0 and nothing opens.
                long destUid = 0;
                if (this instanceof ChatHostSeatView) {
                    destUid = RoomManagerUtils.getRoomInfo().tOwnerInfo.lUid;
                } else {
                    destUid = seatUserId;
                }

                if (selfRef.get() != null && destUid > 0) {
                    Intent intent = new Intent(selfRef.get().getContext(), UserZoneActivity.class);
                    intent.putExtra("USER_ZONE_UID", destUid);
                    Navigator.startActivityWithTransition(selfRef.get().getContext(), intent, null);
                }
                break;
            case 7:
                int mineSeate = RoomUtils.findSeatIndexByUid(RoomManagerUtils.getRoomInfo(), UserSession.getUid());
                RoomUserInfo info;
                // Posts a RoomUserEvent for the owner on the host view or for the occupant on a
                // guest seat; a null info, as on an empty guest seat, posts nothing.
                if (this instanceof ChatHostSeatView) {
                    info = RoomManagerUtils.getOwnerInfo();
                } else {
                    info = userInfo;
                }
                if (info != null) {
                    EventBusHelper.postMessage(new GameEvents.RoomUserEvent(info));
                }
                break;
            case 8:
                // You are both the caller and the target. MySeatChangedEvent fires for any server
                // reply, successful or not. A failed request is logged and shown as a toast.
                MaiMaiAgent.roomSeatMemberUpdate(UserSession.getUid(), UserSession.getUid(), seatIndex, 1).
                        subscribe(new HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<OnRoomSeatRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                Logger.tag("MaiMaiAgent").debug(e, "/room/seat/member/update");
                                ToastUtils.showToast(R.string.failed);
                            }

                            public void handleResponse(HttpResponse<OnRoomSeatRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", response);
                                MySeatChangedEvent.dispatch(true);
                            }
                        });
                break;
            case 9:
                // Leaves the seat as the signed-in user; case 10 passes the occupant's uid to take
                // them off the seat instead.
                ChatRoomLauncher.leaveSeat(WupHelper.getLoginUserId().lUid);
                break;
            case 10:
                ChatRoomLauncher.leaveSeat(seatUserId);
                break;
            case 11:
                // Kick request for the occupant; success is only logged, and on failure the
                // exception message is toasted only when showServerMsg() returns false.
                MaiMaiAgent.roomMemberKick(WupHelper.getLoginUserId().lUid, roomId, seatUserId).
                        subscribe(new HttpResponseObserver<HttpResponse<KickRoomUsrRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<KickRoomUsrRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                Logger.tag("MaiMaiAgent").debug(e, "/room/member/kick %s");
                                if (!e.showServerMsg()) {
                                    ToastUtils.showToast(e.getMessage());
                                }
                            }

                            public void handleResponse(HttpResponse<KickRoomUsrRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/member/kick %s", response);
                            }
                        });
                break;
            case 12:
                // Opens the report screen for seatUserId, which is 0 on an empty seat.
                ReportActivity.Companion.navToReport(getContext(), 2, seatUserId);
                break;
            case 13: // 开启mic的音乐播放功能
                // 发送请求：/room/seat/music/update iOpen = 1
                MaiMaiAgent.roomSeatMusicUpdate(WupHelper.getLoginUserId().lUid, roomId, seatIndex, 1)
                        .subscribe(new HttpResponseObserver<HttpResponse<SetRoomSeatMusicRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatMusicRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                getOpenSetRoomSeatMusicRspListener().onFailure2(e);
                                Logger.tag("MaiMaiAgent").debug("/room/seat/music/update _ERoomMusicOpen error");
                            }

                            public void handleResponse(HttpResponse<SetRoomSeatMusicRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/seat/music/update _ERoomMusicOpen %s", response);
                                if (response.success) {
                                    SetRoomSeatMusicRsp rsp = new SetRoomSeatMusicRsp();
                                    rsp.eCode = response.code;
                                    getOpenSetRoomSeatMusicRspListener().onSuccess2(rsp, false);
                                } else {
                                    getOpenSetRoomSeatMusicRspListener().onFailure2(null);
                                }
                            }
                        });
                break;
            case 14: // 关闭mic的音乐播放功能
                // 发送请求：/room/seat/music/update iOpen = 0
                MaiMaiAgent.roomSeatMusicUpdate(WupHelper.getLoginUserId().lUid, roomId, seatIndex, 0)
                        .subscribe(new HttpResponseObserver<HttpResponse<SetRoomSeatMusicRsp>>() {
                            @Override
                            public void onSuccess(HttpResponse<SetRoomSeatMusicRsp> data) {
                                handleResponse(data);
                            }

                            @Override
                            public void onFailure(BaseException e) {
                                Logger.tag("MaiMaiAgent").debug("/room/seat/music/update _ERoomMusicClose error");
                                getCloseSetRoomSeatMusicRspListener().onFailure2(e);
                            }

                            public void handleResponse(HttpResponse<SetRoomSeatMusicRsp> response) {
                                Logger.tag("MaiMaiAgent").debug("/room/seat/music/update _ERoomMusicClose %s", response);
                                if (response.success) {
                                    SetRoomSeatMusicRsp rsp = new SetRoomSeatMusicRsp();
                                    rsp.eCode = response.code;
                                    getCloseSetRoomSeatMusicRspListener().onSuccess2(rsp, false);
                                } else {
                                    getCloseSetRoomSeatMusicRspListener().onFailure2(null);
                                }
                            }
                        });
                break;
            case 15:
                // Posts the occupant wrapped in RoomUserHolder; on an empty seat userInfo is null
                // and is wrapped as it is.
                EventBusHelper.postMessage(new RoomMessageWrappers.RoomUserHolder(userInfo));
                break;
            default:
                break;
        }
    }

    /**
     * Created on first use and kept, so repeated music requests share one listener that holds the
     * view only weakly.
     */
    private OpenMusicListener getOpenSetRoomSeatMusicRspListener() {
        if (openMusicListener == null) {
            openMusicListener = new OpenMusicListener(this);
        }
        return openMusicListener;
    }

    private CloseMusicListener getCloseSetRoomSeatMusicRspListener() {
        if (closeMusicListener == null) {
            closeMusicListener = new CloseMusicListener(this);
        }
        return closeMusicListener;
    }

    /**
     * Created with the other field initializers and holds the view weakly, so a pending member
     * request does not keep a detached view alive.
     */
    private RoomUsersListener roomUsersListener = new RoomUsersListener(this);

    /**
     * Handles the open-music reply. The first OK reply while AppState.searchMusicState is 0 sets
     * it to 1 and shows an explanatory dialog, or a toast if the view is gone; later OK replies
     * only set 1 and toast. A non-OK eCode toasts permission_denied.
     */
    private static class OpenMusicListener implements ResultCallback<SetRoomSeatMusicRsp> {

        private WeakReference<ChatGuestSeatView> viewRef;

        public OpenMusicListener(ChatGuestSeatView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onFailure2(Throwable e) {
            Logger.debugAll("==OpenSetRoomSeatMusicRspListener.onError==e:" + "%s", e != null ? e.getMessage() : null);
            ToastUtils.showToast(R.string.something_is_wrong_please_contact);
        }

        @Override
        public void onSuccess2(final SetRoomSeatMusicRsp rsp, boolean fromCache) {
            // rsp is non-null here because the case 13 observer always builds one before calling
            // onSuccess2.
            boolean isOk = HttpResponse.isOk(rsp.eCode);
            if (isOk) {
                if (AppState.searchMusicState.get() == 0) {
                    AppState.searchMusicState.set(1);
                    // The view may have been collected since the request was sent; the weak
                    // reference decides between the dialog and the toast, and the dialog needs the
                    // context to be a FragmentActivity.
                    if (viewRef.get() != null && viewRef.get().getContext() != null) {
                        PTPowerDialog.Companion.builder((FragmentActivity) viewRef.get().getContext())
                                .title(R.string.permission_activated)
                                .content(R.string.room_this_mic_can_use_music)
                                .sure(R.string.i_know)
                                .show();
                    } else {
                        ToastUtils.showToast(R.string.permission_activated);
                    }
                } else {
                    AppState.searchMusicState.set(1);
                    ToastUtils.showToast(R.string.permission_activated);
                }

            } else {
                ToastUtils.showToast(R.string.permission_denied);
            }

        }
    }

    /**
     * Carries case 1's reply to showSitDialog; a null result or non-OK code is dropped without
     * notice, and failures toast ErrorMessages.getErrorMessage(-1).
     */
    private static class RoomUsersListener implements ResultCallback<GetRoomUsersRsp> {

        private WeakReference<ChatGuestSeatView> viewRef;

        public RoomUsersListener(ChatGuestSeatView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onFailure2(Throwable e) {
            ToastUtils.showToast(ErrorMessages.getErrorMessage(-1));
        }

        @Override
        public void onSuccess2(GetRoomUsersRsp result, boolean fromCache) {
            if (result == null) return;
            if (viewRef != null && viewRef.get() != null) {
                boolean isOk = HttpResponse.isOk(result.eCode);
                if (isOk) {
                    viewRef.get().showSitDialog(result);
                }
            }
        }
    }


    /**
     * Close-music reply: the succeed toast on an OK eCode, permission_denied otherwise; unlike the
     * open listener it leaves AppState.searchMusicState alone.
     */
    private static class CloseMusicListener implements ResultCallback<SetRoomSeatMusicRsp> {

        private WeakReference<ChatGuestSeatView> viewRef;

        public CloseMusicListener(ChatGuestSeatView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onFailure2(Throwable e) {
            Logger.debugAll("==CloseSetRoomSeatMusicRspListener.onError==e:" + "%s", e != null ? e.getMessage() : null);
            ToastUtils.showToast(R.string.something_is_wrong_please_contact);
        }

        @Override
        public void onSuccess2(SetRoomSeatMusicRsp rsp, boolean fromCache) {
            boolean isOk = HttpResponse.isOk(rsp.eCode);
            if (isOk) {
                ToastUtils.showToast(R.string.succeed);
            } else {
                ToastUtils.showToast(R.string.permission_denied);
            }
        }
    }

    /**
     * Keeps members whose iSeatId is exactly -1 (the < 0 test is implied by it), whose ePMSN is
     * non-zero, who have user info and who are not the signed-in user. Example: entries with seat
     * ids -1, -2 and 3 keep only the -1 one. An empty list at either step toasts
     * room_nouser_in_room and opens nothing.
     */
    private void showSitDialog(GetRoomUsersRsp result) {
        if (result == null || result.vRoomUsers == null || result.vRoomUsers.size() < 1) {
            ToastUtils.showToast(R.string.room_nouser_in_room);
            return;
        }
        final List<RoomUsrListElem> vRoomUsers = new ArrayList<>();
        for (RoomUsrListElem roomUsrListElem : result.vRoomUsers) {
            if (roomUsrListElem.iSeatId < 0
                    && roomUsrListElem.ePMSN != 0
                    && roomUsrListElem.tInfo != null
                    && roomUsrListElem.tInfo.lUid != UserSession.getUid()
                    && roomUsrListElem.iSeatId == -1) {
                vRoomUsers.add(roomUsrListElem);
            }
        }
        if (vRoomUsers.size() == 0) {
            ToastUtils.showToast(R.string.room_nouser_in_room);
            return;
        }
        // The dialog receives the filtered list, so a tapped position indexes vRoomUsers directly;
        // the bounds check below guards positions past its end.
        final ChatRoomSitDialog sitDialog = ChatRoomSitDialog.loadMembers();
        sitDialog.setUsers(vRoomUsers);
        sitDialog.setRoomId(AppState.currentRoomId);
        sitDialog.setExternalItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (vRoomUsers == null
                        || vRoomUsers.size() == 0
                        || position >= vRoomUsers.size()) {
                    return;
                }
                final RoomUserInfo userInfo = vRoomUsers.get(position).tInfo;
                // Seats the chosen member on this seat as the signed-in user; the dialog closes at
                // once without waiting, and the result only shows as a toast.
                MaiMaiAgent.roomSeatMemberUpdate(WupHelper.getLoginUserId().lUid, userInfo.lUid, seatIndex, 1).subscribe(new HttpResponseObserver<HttpResponse<OnRoomSeatRsp>>() {
                    @Override
                    public void onSuccess(HttpResponse<OnRoomSeatRsp> data) {
                        handleResponse(data);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        ToastUtils.showToast(R.string.failed);
                    }

                    public void handleResponse(HttpResponse<OnRoomSeatRsp> response) {
                        Logger.tag("MaiMaiAgent").debug("/room/seat/member/update %s", response);
                        if (response.success) {
                            ToastUtils.showToast(R.string.succeed);
                        } else {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }
                });
                sitDialog.dismiss();
            }
        });
        // The context is cast to FragmentActivity directly, so the view must be created with the
        // activity as its context.
        sitDialog.show(((FragmentActivity) selfRef.get().getContext()).getSupportFragmentManager(), "ChatRoomSitDialog");
    }

    /**
     * Android applies this maximum only when adjustViewBounds is on for the ImageView; after
     * release has nulled avatarView the call does nothing.
     */
    public void setIsGuest(boolean isGuest) {
        if (avatarView == null) {
            return;
        }

        if (isGuest) {
            avatarView.setMaxWidth(Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.dp62));
        } else {
            avatarView.setMaxWidth(Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.dp74));
        }
    }

    public void refreshMicState() {
        // The mic icon shows for micState 1. On your own seat it also shows while micEnabled
        // is off or your user is silent.
        int visibility = micState == 1 ? View.VISIBLE : View.GONE;
        // 如果是自己
        if (seatUserId == UserSession.getUid()) {
            if (!AppState.micEnabled || AppState.userInfo.get().isSilent()) {
                visibility = View.VISIBLE;
            }
        }
        Logger.tag(logTag).debug("setMicState -- chatId:" + seatIndex + ", micState:" + micState + ", visible" + visibility);
        if (micView != null) {
            micView.setVisibility(visibility);
        }
        long uid1 = seatUserId;
        long uid2 = UserSession.getUid();
        int i = (uid1 < uid2 ? -1 : (uid1 == uid2 ? 0 : 1));
    }


    /**
     * Stores the seat's eState as seatMode and redraws a locked seat at once with the lock
     * placeholder; an open state draws nothing here, and refreshSeat then calls refreshUser.
     */
    protected void setSeatState(int state) {
        seatMode = state;
        if (isSeatLocked()) {
            showEmptySeat();
        }
    }

    /**
     * Stops an AnimationDrawable before dropping it so its frame callbacks end, then hides the
     * view; with no drawable set nothing happens, so a repeated clear does no harm.
     */
    private void clearExpressionAnimation() {
        if (!(null == expressionView || null == expressionView.getDrawable())) {
            Drawable animationDrawable = expressionView.getDrawable();
            if (animationDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) animationDrawable).stop();
            }
            expressionView.setImageDrawable(null);
            expressionView.setVisibility(GONE);
        }
    }

    /**
     * An OutOfMemoryError while decoding the resource is caught and a garbage collection
     * requested, and the view is still shown with whatever drawable it held. Only an
     * AnimationDrawable is started; a static image simply shows.
     */
    private void startAnimation(int resourceId) {
        if (null == expressionView) {
            return;
        }
        try {
            expressionView.setImageResource(resourceId);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        expressionView.setVisibility(VISIBLE);
        if (expressionView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) expressionView.getDrawable()).start();
        }
    }

    private void hideAnimation() {
        if (expressionView == null) {
            return;
        }
        expressionView.setVisibility(GONE);
    }

    /**
     * Stops the running icon, swaps in a single still frame and queues MSG_HIDE_EXPRESSION after
     * TIMEOUT_FRAME_HIDE, which is what ends a frame expression.
     */
    private void showAnimationFrame(int resId) {
        if (expressionView == null) {
            return;
        }
        if (expressionView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) expressionView.getDrawable()).stop();
        }
        expressionView.setImageResource(resId);
        handler.sendEmptyMessageDelayed(1003, TimeoutConfig.TIMEOUT_FRAME_HIDE);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so every
     * expression step runs there in queue order.
     */
    private Handler handler = new SeatHandler(this);

    /**
     * Static with a weak reference so queued delayed messages do not keep a detached view in
     * memory.
     */
    private static class SeatHandler extends Handler {
        private WeakReference<ChatGuestSeatView> viewRef;

        public SeatHandler(ChatGuestSeatView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages still queued after the view has been collected are dropped here.
            if (viewRef.get() == null) {
                return;
            }
            if (msg.what == MSG_CLEAR_EXPRESSION) {
                viewRef.get().clearExpressionAnimation();
            } else if (msg.what == MSG_START_EXPRESSION) {
                viewRef.get().startAnimation(msg.arg1);
            } else if (msg.what == MSG_HIDE_EXPRESSION) {
                viewRef.get().hideAnimation();
            } else if (msg.what == MSG_SHOW_EXPRESSION_FRAME) {
                viewRef.get().showAnimationFrame(msg.arg1);
            }
        }
    }

    /**
     * Cancels any pending clear, frame or hide step from an earlier expression so an old timer
     * cannot cut this one short, then starts the icon now and clears it after TIMEOUT_MEDIUM. A
     * null item returns before the queue is touched.
     */
    public void playExpression(ExpressionItem item) {
        if (item == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.removeMessages(MSG_CLEAR_EXPRESSION);
        handler.removeMessages(MSG_SHOW_EXPRESSION_FRAME);
        handler.removeMessages(MSG_HIDE_EXPRESSION);
        Message message = new Message();
        message.what = MSG_START_EXPRESSION;
        message.arg1 = item.iconResId;
        handler.sendMessage(message);
        handler.sendEmptyMessageDelayed(MSG_CLEAR_EXPRESSION, TimeoutConfig.TIMEOUT_MEDIUM);
    }

    /**
     * Plays the icon now and swaps to one frame from item.frameResIds after TIMEOUT_SHORT; no
     * clear is queued here, the frame's hide message ends it. The index is shifted by mode:
     * playMode 1 accepts up to 6 and uses frameIndex − 1, so 3 picks frameResIds[2]; playMode 2
     * adds one and accepts results up to 8, so 3 picks frameResIds[4]; playModes 3 and 4 use it
     * unchanged up to 1 and 2. playMode 0 shows nothing.
     */
    public void playExpressionFrame(ExpressionItem item, int frameIndex) {
        if (item.playMode == 0) {
            return;
        }
        if (item.playMode == 1) {
            if (frameIndex > 6) {
                return;
            }
            --frameIndex;
        } else if (item.playMode == 2) {
            if (++frameIndex == -1) {
                return;
            }
            if (frameIndex > 8) {
                return;
            }
        } else if (item.playMode == 3) {
            if (frameIndex > 1) {
                return;
            }
        } else if (item.playMode == 4) {
            if (frameIndex > 2) {
                return;
            }
        }
        // Same cancellation as playExpression, so timers from an earlier expression cannot hide
        // this one early.
        handler.removeMessages(MSG_CLEAR_EXPRESSION);
        handler.removeMessages(MSG_SHOW_EXPRESSION_FRAME);
        handler.removeMessages(MSG_HIDE_EXPRESSION);
        Message msg = new Message();
        msg.what = MSG_START_EXPRESSION;
        msg.arg1 = item.iconResId;
        handler.sendMessage(msg);
        // start play frame
        msg = new Message();
        msg.what = MSG_SHOW_EXPRESSION_FRAME;
        msg.arg1 = item.frameResIds[frameIndex];
        handler.sendMessageDelayed(msg, TimeoutConfig.TIMEOUT_SHORT);
    }

    /**
     * 设置最新的房间信息
     */
    public void setRoomInfo(RoomInfo info) {
        // A null room is ignored, leaving every cached field and view as it was.
        if (info == null) return;

        // Captured before seatUserId is recomputed so an occupant change can be detected further
        // down.
        long preSeatUserId = seatUserId;

        Logger.tag(logTag).debug("setRoomInfo roomInfo:" + info.lUid + ", chatId:" + seatIndex);
        // Must run before the seat lookups, which read the roomInfo field it assigns; it also
        // recomputes isManager and isReception for the signed-in user.
        updateRoomFlags(info);

        // The host view builds a placeholder RoomSeatInfo and takes tOwnerInfo directly whether or
        // not the owner is seated; the refresh methods check owner presence afterwards. Guest
        // seats look up their seat and occupant by index.
        if (seatIndex == -1 && this instanceof ChatHostSeatView) {
            this.seatInfo = new RoomSeatInfo(-1, 0, 0, 0, 0);
            this.userInfo = info.tOwnerInfo;
        } else {
            this.seatInfo = RoomManagerUtils.getSeatInfo(roomInfo, seatIndex);
            this.userInfo = RoomManagerUtils.getSeatUserInfo(roomInfo, seatIndex);
        }

        // 更新当前坐在坑位的用户id
        if (userInfo != null) {
            this.seatUserId = userInfo.lUid;
        } else {
            this.seatUserId = 0;
        }

        // A new occupant, or the seat emptying, clears isAttached so showFollowDialog can prompt
        // again.
        if (preSeatUserId != seatUserId) {
            this.isAttached = false;
        }

        // micState and seatState are recomputed first because refreshSeat, through
        // refreshMicState, reads micState; the remaining refreshes redraw each part from the
        // fields set above.
        refreshMicMode();
        refreshSeatStateValue();
        refreshSeat();
        refreshHeadEquip();
        refreshLikeValue();
        refreshHostTask();
        refreshBlock();
        // A new listener is built on every call and set on both the host-task view and the like
        // value view. It reads userInfo when clicked, so it follows the latest occupant, and opens
        // the host-task page only when hostTask.maxStar is above 0 and the context is a
        // FragmentActivity.
        final View.OnClickListener hostTaskClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null && userInfo.hostTask != null
                        && userInfo.hostTask.maxStar > 0) {

                    if (getContext() instanceof FragmentActivity) {
                        FirstTimeTracker.trackFirstEvent("Show_Host_task");
                        HalfWebViewDialog.Companion.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                                String.format(UrlConfig.UrlStrings.hostTaskUrlFormat,
                                        userInfo.lUid));
                    }
                }
            }
        };
        if (hostTaskView != null) {
            hostTaskView.setOnClickListener(hostTaskClick);
        }
        if (likeValueView != null) {
            likeValueView.setOnClickListener(hostTaskClick);
        }
    }

    /**
     * These role flags describe the signed-in viewer, not the occupant, and gate the paths in
     * onSeatClick and showSeatMenu.
     */
    private void updateRoomFlags(RoomInfo info) {
        roomInfo = info;
        isManager = RoomUtils.hasAdminRole(info, UserSession.getUid());
        isReception = RoomUtils.hasSpeakerRole(info, UserSession.getUid());
    }

    /**
     * A host seat without the owner present clears the panel; guest seats pass userInfo, which is
     * null on an empty seat.
     */
    private void refreshHostTask() {
        if (hostTaskView != null) {
            //没有房主在麦上
            if (seatIndex == -1 && !RoomManagerUtils.isOwnerIn()) {
                hostTaskView.setHostTask(null);
            } else {
                hostTaskView.setHostTask(userInfo);
            }
        }
    }

    /**
     * 30秒后自动清掉svga
     */
    private ResetRunnable resetRunnable = new ResetRunnable();

    /**
     * One instance is reused so clearSvga can cancel a pending reset with removeCallbacks;
     * loadSvga posts it 30000 ms after an effect becomes ready.
     */
    private class ResetRunnable implements Runnable {
        @Override
        public void run() {
            clearSvga();
        }
    }

    /**
     * Each load first clears the previous effect and its timer. A host seat without the owner
     * present and an empty guest seat load nothing. The flag is set just before the request so a
     * clearSvga during loading is noticed in onResourceReady.
     */
    public void loadSvga(String url) {
        clearSvga();
        if (seatIndex == -1) {
            if (!RoomManagerUtils.isOwnerIn()) {
                return;
            }
        } else {
            if (userInfo == null) {
                return;
            }
        }

        isSvgaShowing = true;
        GlideUtils.loadSvgaWithCallback(getContext(), magicView, url, new RequestListener<GlideSvgaDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GlideSvgaDrawable> target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's own handling; the flag stays true
                // until the next clear.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideSvgaDrawable resource, Object model, Target<GlideSvgaDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning true tells Glide the resource was handled, so an effect cleared during
                // loading never lands on magicView; returning false below lets Glide show it, and
                // the 30-second reset is scheduled.
                if (!isSvgaShowing) {
                    clearSvga();
                    return true;
                }
                postDelayed(resetRunnable, 30000);
                return false;
            }
        });
    }

    /**
     * Repeated calls do nothing more than stop the drawable again and remove a callback that may
     * already be gone.
     */
    private void clearSvga() {
        isSvgaShowing = false;
        ViewAnimationUtils.stopDrawableAnimation(magicView);
        removeCallbacks(resetRunnable);
    }

    /**
     * Finds the uid with the top like value in the cached room and redraws with it.
     */
    private void refreshLikeValue() {
        updateLikeValue(RoomManagerUtils.getTopLikeUid(roomInfo));
    }

    /**
     * Can be called with a new top-like uid without new room info. Example: with topLikeValueUid
     * 42, an occupant with uid 42 gets the top style and the hat, and one with uid 7 shows its
     * value without the hat. The view and hat stay hidden for an empty seat, a missing room or a
     * room with likeFeatureEnabled off.
     */
    public void updateLikeValue(long topLikeValueUid) {
        if (likeValueView == null) {
            return;
        }

        if (seatIndex == -1 &&
                !RoomManagerUtils.isOwnerIn()) {
            likeValueView.setVisibility(GONE);
            if (hatView != null) {
                hatView.setVisibility(GONE);
            }
            return;
        }

        if (userInfo == null || roomInfo == null || !roomInfo.likeFeatureEnabled) {
            likeValueView.setVisibility(GONE);
            likeValueView.setLikeValue(0, false);
            if (hatView != null) {
                hatView.setVisibility(GONE);
            }
        } else {
            likeValueView.setVisibility(VISIBLE);
            boolean isTopLikeSeat = userInfo.lUid == topLikeValueUid;
            likeValueView.setLikeValue(userInfo.likeValue, isTopLikeSeat);
            if (hatView != null) {
                hatView.setVisibility(isTopLikeSeat ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Falls back to 0 without seat info, so an empty seat never keeps the previous occupant's mic
     * flag.
     */
    private void refreshMicMode() {
        if (seatInfo != null) micState = seatInfo.eMIC;
        else micState = 0;
    }

    /**
     * Resets to 0 first so a missing seatInfo yields 0 rather than a stale state.
     */
    private void refreshSeatStateValue() {
        seatState = 0;
        if (seatInfo == null) {
            return;
        }

        seatState = seatInfo.eState;
    }

    /**
     * Draws the occupant's frame behind the avatar, clearing it for a host seat without the owner,
     * an empty or locked seat, or an occupant without head equip. An unchanged equip is not
     * reloaded; only a stopped Animatable is restarted. configType 1 loads hUrl, configType 4
     * loads value, and any other type or an empty string clears the frame.
     */
    private void refreshHeadEquip() {
        if (seatBackgroundView == null) {
            return;
        }

        if (seatIndex == SEAT_INDEX_MINE &&
                (roomInfo == null || !roomInfo.bOwnerIn)) {
            // 房主暂时没有坐到麦上，清空缓存中的房主配饰信息
            clearHeadEquip();
            return;
        }

        if (isEmptySeat() ||
                isSeatLocked() ||
                userInfo == null ||
                userInfo.head == null) {
            clearHeadEquip();
            return;
        }

        if (lastHeadEquip != null && lastHeadEquip.equals(userInfo.head)) {
            // 上次就是动效
            if (seatBackgroundView.getDrawable() instanceof Animatable) {
                Animatable animatable = (Animatable) seatBackgroundView.getDrawable();
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            }
            return;
        }

        if (userInfo.head.configType == 1 &&
                !TextUtils.isEmpty(userInfo.head.hUrl)) {
            seatBackgroundView.setVisibility(VISIBLE);
            GlideUtils.loadImage(getContext(), seatBackgroundView, userInfo.head.hUrl);
            lastHeadEquip = userInfo.head;
        } else if (userInfo.head.configType == 4 &&
                !TextUtils.isEmpty(userInfo.head.value)) {
            seatBackgroundView.setVisibility(VISIBLE);
            GlideUtils.loadImageWithFadeSized(getContext(), seatBackgroundView, userInfo.head.value, Integer.MAX_VALUE - 1);
            lastHeadEquip = userInfo.head;
        } else {
            clearHeadEquip();
            return;
        }
    }

    /**
     * Needs seatBackgroundView to be non-null; refreshHeadEquip checks that before any call.
     */
    private void clearHeadEquip() {
        seatBackgroundView.setVisibility(GONE);
        seatBackgroundView.setImageDrawable(null);
        lastHeadEquip = null;
    }

    /**
     * Returns early when any badge view is missing from the layout; otherwise all four are hidden
     * first so a previous occupant's badges never linger.
     */
    protected void refreshBlock() {
        if (blockView == null || blockNumView == null ||
                mushroomView == null || mushroomNumView == null) {
            return;
        }

        // 屏蔽
        blockView.setVisibility(GONE);
        blockNumView.setVisibility(GONE);
        mushroomView.setVisibility(GONE);
        mushroomNumView.setVisibility(GONE);

        // isEmptySeat being false guarantees userInfo is non-null, so the blockUser read after it
        // cannot meet a null occupant.
        if (isEmptySeat() || (seatIndex == -1 && !RoomManagerUtils.isOwnerIn()) || userInfo.blockUser == null) {
            return;
        }


        // The gift icon shows only when GiftManager knows the gift and it has a cover image; the
        // count appears only above 1, so num 3 shows "x3" and num 1 just the icon.
        if (userInfo.blockUser.blockAvatar) {
            Gift gift = GiftManager.getGiftById((int) userInfo.blockUser.giftId);
            if (gift != null && !TextUtils.isEmpty(gift.getCoverImg())) {
                blockView.setVisibility(VISIBLE);
                GlideUtils.loadImage(getContext(), blockView, gift.getCoverImg());
                if (userInfo.blockUser.num > 1){
                    blockNumView.setVisibility(VISIBLE);
                    blockNumView.setText("x"+userInfo.blockUser.num);
                }
            }
        }
        // The mushroom badge needs both a positive count and a non-empty image URL in the common
        // config.
        if (userInfo.blockUser.mushroomNum > 0 && !TextUtils.isEmpty(CacheUtil.getCommonConfig().mushroomUrl)) {
            mushroomView.setVisibility(VISIBLE);
            mushroomNumView.setVisibility(VISIBLE);
            GlideUtils.loadImage(getContext(), mushroomView, CacheUtil.getCommonConfig().mushroomUrl);
            mushroomNumView.setText("x"+userInfo.blockUser.mushroomNum);
        }
    }

    /**
     * 更新并布局该坑位
     */
    public void refreshSeat() {
        // Seat state is applied first, because a locked seat is drawn with the lock placeholder
        // and skips the occupant.
        refreshSeatState();

        if (!isSeatLocked()) {
            // 已开放的坑位，刷新下用户信息
            refreshUser();
        } else {
            // 锁麦的坑位
            showEmptySeat();
        }

        // Runs last so the mic icon is decided after avatar and nick, locked seats included.
        refreshMicState();
    }

    /**
     * 0 while the seat is empty, as set in setRoomInfo.
     */
    public long getCurrentSeatUserId() {
        return seatUserId;
    }

    /**
     * 刷新用户信息显示
     */
    protected void refreshUser() {
        // A zero uid counts as no occupant, so the seat falls back to its number and the sit
        // placeholder.
        if (this.userInfo == null || this.userInfo.lUid == 0) {
            showEmptyUser();
        } else {
            setAvatar(this.userInfo.sAvatar);
            setUserNick(this.userInfo.sNickName);
        }
    }

    /**
     * Draws the occupant's avatar (none without an occupant).
     */
    protected void showSeatAvatar() {
        setAvatar(this.userInfo != null ? this.userInfo.sAvatar : null);
    }

    /**
     * Draws the occupant's nick (hidden without an occupant).
     */
    protected void showSeatNick() {
        setUserNick(this.userInfo != null ? this.userInfo.sNickName : null);
    }

    /**
     * 刷新坐位信息显示
     */
    protected void refreshSeatState() {
        // Without seat info, seatMode keeps its previous value.
        if (this.seatInfo != null) {
            setSeatState(this.seatInfo.eState);
        }
    }

    /**
     * 设置头像
     * 设置为空则设置成默认头像
     */
    protected void setAvatar(final String avatarUrl) {
        if (avatarView == null) {
            return;
        }
        GlideUtils.loadCenterCropImage(getContext(), avatarView, avatarUrl, R.drawable.ic_chatroom_seat_avatar);
    }

    /**
     * 设置昵称
     */
    protected void setUserNick(String nick) {
        if (nickView == null) {
            return;
        }

        // Visibility follows the userInfo field, not the nick argument.
        if (userInfo == null) {
            nickView.setVisibility(GONE);
        } else {
            // The previous role icon is removed first, so an occupant who lost a role shows none.
            nickView.setCompoundDrawables(null, null, null, null);
            nickView.setVisibility(VISIBLE);
            nickView.setText(nick);
            TextFormatUtils.setLevelTextColor(nickView, userInfo.aristocracyLevel, userInfo.showNickColor, ResourceUtils.getColor(R.color.white));
            if (userInfo != null && userInfo.lUid > 0) {
                Drawable role = null;
                // Icon priority is owner on the host view, then admin, then speaker, each checked
                // for the occupant's uid rather than the viewer's.
                if (this instanceof ChatHostSeatView) {
                    role = ResourceUtils.getDrawable(R.drawable.ic_room_seat_roomowner);
                } else if (RoomUtils.hasAdminRole(roomInfo, userInfo.lUid)) {
                    role = ResourceUtils.getDrawable(R.drawable.ic_room_seat_manager);
                } else if (RoomUtils.hasSpeakerRole(roomInfo, userInfo.lUid)) {
                    role = ResourceUtils.getDrawable(R.drawable.ic_room_seat_reception);
                }
                if (role != null) {
                    // setCompoundDrawables draws with the bounds already set on the drawable,
                    // hence the 12dp square set first.
                    role.setBounds(0, 0, ResourceUtils.dp(12), ResourceUtils.dp(12));
                    nickView.setCompoundDrawables(role, null, null, null);
                }
            }
        }
    }

    /**
     * Updates the flag read by showFollowDialog and redraws the nick; any Throwable from the
     * redraw is swallowed, so the flag change stands either way.
     */
    public void setAttached(boolean attached) {
        this.isAttached = attached;
        if (this.userInfo != null) {
            try {
                setUserNick(this.userInfo.sNickName);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Only occupied seats start the talking light; showEmptyUser, showEmptySeat and release are
     * where it stops.
     */
    public void refreshLight() {
        if (talkingLightView == null) {
            return;
        }
        if (!isEmptySeat()) {
            startSeatLight();
        }

    }

    /**
     * The ring starts at 23.5dp on the host seat and 25dp on guest seats, and its wave comes from
     * the occupant's seatLightWave.
     */
    private void startSeatLight() {
        if (talkingLightView != null && userInfo != null) {
            // 房主麦位的光圈半径更小
            float initRadius = this instanceof ChatHostSeatView ? ResourceUtils.dp(this.getContext(), 23.5f) : ResourceUtils.dp(this.getContext(), 25f);
            talkingLightView.setInitRadius(initRadius);
            talkingLightView.setSeatLightWave(userInfo.seatLightWave);
            talkingLightView.updateWave();
        }
    }

    /**
     * 设置用户为空
     */
    private void showEmptyUser() {
        // Resets the seat to its open look: number label, sit placeholder, hidden expression,
        // stopped light and cleared effect.
        playExpression(null);
        if (nickView != null) {
            nickView.setCompoundDrawables(null, null, null, null);
            if (seatIndex != SEAT_INDEX_MINE) {
                // seatIndex + 2 is added as ints before the string concatenation, so seat 0 shows
                // "2" and seat 7 shows "9"; the host seat shows "1".
                nickView.setText(seatIndex + 2 + "");
            } else {
                nickView.setText(1 + "");
            }
            nickView.setTextColor(ResourceUtils.getColor(R.color.white));
        }

        if (avatarView != null) {
            showSitPlaceholder();
        }
        if (expressionView != null) {
            expressionView.setVisibility(GONE);
        }
        if (talkingLightView != null) {
            talkingLightView.stopWave();
        }
        clearSvga();
    }

    /**
     * Subclasses can override this to draw a different empty-seat image.
     */
    protected void showSitPlaceholder() {
        GlideUtils.loadResourceId(getContext(), R.drawable.ic_chat_room_seat_sit, avatarView);
    }

    /**
     * Dereferences avatarView without a check; showEmptySeat checks it before calling.
     */
    protected void showLockIcon() {
        avatarView.setImageResource(R.drawable.ic_chat_room_seat_lock);
    }

    /**
     * 设置麦位是上锁状态
     */
    protected void showEmptySeat() {
        // Same reset as showEmptyUser except that the avatar shows the lock icon; setSeatState and
        // refreshSeat call it for locked seats.
        playExpression(null);
        if (nickView != null) {
            nickView.setCompoundDrawables(null, null, null, null);
            if (seatIndex != SEAT_INDEX_MINE) {
                nickView.setText(seatIndex + 2 + "");
            } else {
                nickView.setText(1 + "");
            }
            nickView.setTextColor(ResourceUtils.getColor(R.color.white));
        }

        if (avatarView != null) {
            showLockIcon();
        }
        if (expressionView != null) {
            expressionView.setVisibility(GONE);
        }
        if (talkingLightView != null) {
            talkingLightView.stopWave();
        }
        clearSvga();
    }

    /**
     * A seat counts as occupied only with seat info and an occupant whose uid is at least 1; a
     * RoomUserInfo with lUid 0 still counts as empty.
     */
    public boolean isEmptySeat() {
        return !(seatInfo != null && userInfo != null && userInfo.lUid >= 1);
    }

    /**
     * False for an empty seat; otherwise compares the occupant's uid with the signed-in uid.
     */
    public boolean isSelf() {
        if (userInfo == null) {
            return false;
        }

        return userInfo.lUid == UserSession.getUid();
    }

    /**
     * Checks the viewer, not this seat: true when the signed-in user owns the room, whichever seat
     * this is.
     */
    protected boolean isOwnerSeat() {
        return roomInfo != null && roomInfo.tOwnerInfo != null && roomInfo.tOwnerInfo.lUid == UserSession.getUid();
    }

    @Override
    protected void onDetachedFromWindow() {
        // release runs before super, so queued expression steps and the SVGA timer are cancelled
        // while the view is still being detached.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Drops every queued handler message, nulls three view references so later calls that check
     * them return early, stops the light and clears the effect; nickView and the other views keep
     * working.
     */
    void release() {
        handler.removeCallbacksAndMessages(null);
        avatarView = null;
        expressionView = null;
        micView = null;
        if (talkingLightView != null) {
            talkingLightView.stopWave();
        }
        clearSvga();
    }

    /**
     * Always returns an empty array; showSeatEffect is where this seat's position is computed.
     */
    public int[] getViewLocation() {
        return new int[0];
    }

    /**
     * Toasts succeed for an OK eCode or the message for the reply's eCode; failures toast
     * ErrorMessages.getErrorMessage(-1), and nothing is shown once the view has been collected.
     */
    private static class OnRoomSeatListener implements ResultCallback<OnRoomSeatRsp> {

        private WeakReference<ChatGuestSeatView> viewRef;

        public OnRoomSeatListener(ChatGuestSeatView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onFailure2(Throwable e) {
            if (viewRef != null && viewRef.get() != null) {
                ToastUtils.showToast(ErrorMessages.getErrorMessage(-1));
            }
        }

        @Override
        public void onSuccess2(OnRoomSeatRsp result, boolean fromCache) {
            if (result == null) return;
            if (viewRef != null && viewRef.get() != null) {
                boolean isOk = HttpResponse.isOk(result.eCode);
                if (isOk) {
                    ToastUtils.showToast(R.string.succeed);
                } else {
                    ToastUtils.showToast(ErrorMessages.getErrorMessage(result.eCode));
                }
            }

        }
    }

    private OnRoomSeatListener seatRspListener= new OnRoomSeatListener(this);
}
