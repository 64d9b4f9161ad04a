/*
 * Top-of-screen banner that shows one BroadcastItem. setBroadcastItem picks the avatar, the HTML
 * text and whether the text is clickable from the broadcast type and jump type. It then slides the
 * view in if no slide has run since the last hide. Clickable text goes through setJumpContent to
 * handleItemClick, which checks the jump type first and then the broadcast type. The result is a
 * room entered with an ActionType extra, a web page, a user zone, a dialog or the broadcast
 * message list. While the view is attached, room-entered and room-type-change events move the
 * banner down to a larger top margin.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.GoldDrawFragment;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.browser.ComponentLauncher;
import com.melnotia.maimai.browser.LuckyNumberComponentUtils;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.RoomEnteredEvent;
import com.melnotia.maimai.module.chatroom.ChatRoomLauncher;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.MarqueTextView;
import com.melnotia.maimai.ui.widget.powerful.PowerImageView;
import com.melnotia.maimai.utils.ViewAnimationUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomBroadcastView extends RelativeLayout implements BroadcastDisplay {
    /**
     * Non-null while the banner has slid in and not been hidden since; this stops setBroadcastItem
     * from sliding again.
     */
    ObjectAnimator animator = null;

    PowerImageView headerImage;

    MarqueTextView contentText;

    View goIcon;

    ImageView backgroundImage;

    /**
     * Inflates the banner layout as children of this view. The child fields are filled later, in
     * onFinishInflate.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle){
        LayoutInflater.from(context).inflate(R.layout.layout_broadcastview, this);
    }

    /**
     * Subscribes to room events only while attached; onDetachedFromWindow unsubscribes.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setBroadcastItem uses headerImage and contentText without null checks, so these lookups
        // must have run before any item is set.
        headerImage = (PowerImageView) findViewById(R.id.header_image);
        contentText = (MarqueTextView) findViewById(R.id.bd_content);
        goIcon = findViewById(R.id.go_icon);
        backgroundImage = (ImageView) findViewById(R.id.svga_bc_bg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRoomInfo(RoomEnteredEvent event){
        setTopMarginLarge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeRoomTypeNotify(ChangeRoomTypeNotify event){
        setTopMarginLarge();
    }

    private boolean isInVoiceChat() {
        if (getContext() instanceof VoiceChatActivity) {
            return true;
        }
        return false;
    }

    /**
     * Casts to FrameLayout.LayoutParams, so the banner must sit directly in a FrameLayout. For
     * example, a 72 px status bar plus dp2px(35f) = 105 px at density 3 gives a 177 px margin.
     * setTopMarginSmall uses 22 dp instead.
     */
    private void setTopMarginLarge() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin = StatusBarUtils.getStatusBarHeight(getContext()) + ResourceUtils.dp2px(35f);
        setLayoutParams(params);
    }

    public void setTopMarginSmall() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin = StatusBarUtils.getStatusBarHeight(getContext()) + ResourceUtils.dp2px(22f);
        setLayoutParams(params);
    }

    public RoomBroadcastView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public RoomBroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public RoomBroadcastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * The cast requires the host context to be a FragmentActivity.
     */
    private void jumpToUser(BroadcastItem broadcastItem){
        Navigator.openUserZone((Context) (FragmentActivity) getContext(),broadcastItem.getJumpUid());
    }

    /**
     * Jump types 4 and 6 are checked before any broadcast type, so a type-1 item with jump type 4
     * opens the PK square. After them, each broadcast type returns from its own branch.
     */
    private void handleItemClick(BroadcastItem item) {
        FirstTimeTracker.trackFirstEvent("Click_Room_TopBroadcast");
        if (4 == item.getJumpType()) {
            ComponentLauncher.openPkSquare(getContext(), 1);
            return;
        }

        if (6 == item.getJumpType()) {
            if (isInVoiceChat()) {
                // Already in voice chat: shows the gold draw dialog instead of entering a room.
                GoldDrawFragment.newInstance().showAllowingStateLoss(((FragmentActivity)getContext()).getSupportFragmentManager(), "GoldDrawFragment");
            } else {
                // Room id falls back in order: the item's id if positive, else
                // AppState.currentRoomId if positive, else UserSession.getUid(). For example,
                // roomId 0 and currentRoomId 0 gives getUid().
                long roomId = item.getRoomId() <= 0 ? (AppState.currentRoomId <= 0 ? UserSession.getUid() : AppState.currentRoomId) : item.getRoomId();
                Bundle extras = new Bundle();
                extras.putInt("ActionType", 11);
                ChatRoomLauncher.enterRoom((FragmentActivity) AppContext.getActivity(getContext()), roomId, extras);
            }
            return;
        }

        if(BroadcastDisplay.BROADCAST_TYPE_1 == item.getBroadcastType()){
            // setBroadcastItem wires the text click for type 1 only when the jump type is 1 or 2.
            if (BroadcastDisplay.JUMP_TYPE_1 == item.getJumpType()) {
                ChatRoomLauncher.enterRoom((FragmentActivity) getContext(), item.getRoomId());
            } else if (BroadcastDisplay.JUMP_TYPE_2 == item.getJumpType()) {
                Navigator.openWebViewWithView((FragmentActivity) getContext(), "", item.getJumpUrl(),null);
            } else if (BroadcastDisplay.JUMP_TYPE_3 == item.getJumpType()) {
                Navigator.openUserZone(getContext(), item.getJumpUid());
            } else {
                BroadMsgActivity.start(getContext());
            }
            return;
        }

        // Clicks on type 2 do nothing; setBroadcastItem never shows such items anyway.
        if(BroadcastDisplay.BROADCAST_TYPE_2 == item.getBroadcastType()){
            return;
        }

        // Types 14, 16, 20 and 15 each enter the item's room with their own ActionType extra: 7,
        // 9, 14 and 10.
        if (BroadcastDisplay.BROADCAST_TYPE_14 == item.getBroadcastType()) {
            Bundle extras = new Bundle();
            extras.putInt("ActionType", 7);
            ChatRoomLauncher.enterRoom((FragmentActivity) AppContext.getActivity(getContext()), item.getRoomId(), extras);
            return;
        }

        if (BroadcastDisplay.BROADCAST_TYPE_16 == item.getBroadcastType()) {
            Bundle extras = new Bundle();
            extras.putInt("ActionType", 9);
            ChatRoomLauncher.enterRoom((FragmentActivity) AppContext.getActivity(getContext()), item.getRoomId(), extras);
            return;
        }

        if (BroadcastDisplay.BROADCAST_TYPE_20 == item.getBroadcastType()) {
            Bundle extras = new Bundle();
            extras.putInt("ActionType", 14);
            ChatRoomLauncher.enterRoom((FragmentActivity) AppContext.getActivity(getContext()), item.getRoomId(), extras);
            return;
        }

        if (BroadcastDisplay.BROADCAST_TYPE_15 == item.getBroadcastType()) {
            Bundle extras = new Bundle();
            extras.putInt("ActionType", 10);
            ChatRoomLauncher.enterRoom((FragmentActivity) AppContext.getActivity(getContext()), item.getRoomId(), extras);
            return;
        }

        if (BROADCAST_TYPE_19 == item.getBroadcastType()) {
            if (isInVoiceChat()) {
                LuckyNumberComponentUtils.Companion.openLuckyNumber();
            } else {
                // Same room id fallback as the jump-type-6 branch, here with ActionType 12.
                long roomId = item.getRoomId() <= 0 ? (AppState.currentRoomId <= 0 ? UserSession.getUid() : AppState.currentRoomId) : item.getRoomId();
                Bundle extras = new Bundle();
                extras.putInt("ActionType", 12);
                ChatRoomLauncher.enterRoom((FragmentActivity) AppContext.getActivity(getContext()), roomId, extras);
            }
            return;
        }

        // Every other broadcast type, such as 3 to 8 or 18, enters the item's room without extras.
        ChatRoomLauncher.enterRoom((FragmentActivity) getContext(), item.getRoomId());
    }

    /**
     * Refills the views for each new item; BroadcastHelper only calls it when the item differs
     * from the current one.
     */
    @Override
    public void setBroadcastItem(BroadcastItem broadcastItem) {
        Logger.tag(BroadcastHelper.TAG).debug("broadcastItem: %s", broadcastItem);
        // Type 2 is never drawn and the view keeps what it showed before. BroadcastHelper still
        // records the item as current and schedules its hide.
        if(broadcastItem.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_2) {
            return;
        }

        setVisibility(View.VISIBLE);
        // Loads the SVGA background only when it is not already a running Animatable, so an item
        // that arrives mid-animation does not restart it.
        if(backgroundImage == null || !(backgroundImage.getDrawable() instanceof Animatable) || !((Animatable)backgroundImage.getDrawable()).isRunning()) {
            GlideUtils.loadSvgaAnimated(getContext(), backgroundImage, "svga/room_bc.svga");
        }

        if(contentText != null) {
            // Clears the previous item's click handler and underline. Only setJumpContent sets new ones.
            contentText.setOnClickListener(null);
            contentText.getPaint().setUnderlineText(false);
        }

        // Default 2 dp avatar border. Type 1, the empty-portrait case and the plain fallback set
        // it back to 0 with the system avatar.
        headerImage.setBorderWidth(ResourceUtils.dp2px(2f));
        // A fresh listener for each item. Avatars of type 1 ignore clicks; all other types open
        // the user zone of the item's jumpUid.
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BroadcastDisplay.BROADCAST_TYPE_1 == broadcastItem.getBroadcastType())
                    return;

                jumpToUser(broadcastItem);
            }
        });
        // Type 1 always shows the system avatar. Its text is a link only for jump types 1 and 2;
        // otherwise it is plain and the go icon is hidden.
        if(BroadcastDisplay.BROADCAST_TYPE_1 == broadcastItem.getBroadcastType()){
            if (BroadcastDisplay.JUMP_TYPE_1 != broadcastItem.getJumpType()
                    && BroadcastDisplay.JUMP_TYPE_2 != broadcastItem.getJumpType()) {
                contentText.setText(Html.fromHtml(broadcastItem.getContent()));
                goIcon.setVisibility(View.INVISIBLE);
            }else{
                setJumpContent(broadcastItem);
            }

            headerImage.setBorderWidth(0);
            headerImage.setImageResource(R.drawable.bd_avatar_system);
        }else if(broadcastItem.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_2) {
            GlideUtils.loadImage(getContext(), headerImage, broadcastItem.getHeadPortrait(), R.drawable.bd_avatar_system);
            contentText.setText(Html.fromHtml(broadcastItem.getContent()));
            goIcon.setVisibility(View.INVISIBLE);
        }else if(broadcastItem.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_3){
            GlideUtils.loadImage(getContext(), headerImage, broadcastItem.getHeadPortrait(), R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        }else if(broadcastItem.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_4){
            GlideUtils.loadImage(getContext(), headerImage, broadcastItem.getHeadPortrait(), R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        }else if(broadcastItem.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_5){
            GlideUtils.loadImage(getContext(), headerImage, broadcastItem.getHeadPortrait(), R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        }else if(broadcastItem.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_6){
            GlideUtils.loadImage(getContext(), headerImage, broadcastItem.getHeadPortrait(), R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        }else if(broadcastItem.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_7){
            GlideUtils.loadImage(getContext(), headerImage, broadcastItem.getHeadPortrait(), R.drawable.ic_mine_avatar);
            setJumpContent(broadcastItem);
        }else if(broadcastItem.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_18){
            GlideUtils.loadImage(getContext(), headerImage, broadcastItem.getHeadPortrait(), R.drawable.bd_avatar_system);
            setJumpContent(broadcastItem);
        } else if (broadcastItem.getBroadcastType() == BroadcastDisplay.BROADCAST_TYPE_20) {
            GlideUtils.loadImage(getContext(), headerImage, broadcastItem.getHeadPortrait(), R.drawable.bd_avatar_system);
            setJumpContent(broadcastItem);
        }else if((broadcastItem.getJumpType() >= BroadcastDisplay.JUMP_TYPE_1 && broadcastItem.getJumpType() <= BroadcastDisplay.JUMP_TYPE_5)){
            if(TextUtils.isEmpty(broadcastItem.getHeadPortrait())){
                headerImage.setBorderWidth(0);
                headerImage.setImageResource(R.drawable.bd_avatar_system);
            }else{
                GlideUtils.loadImage(getContext(), headerImage, broadcastItem.getHeadPortrait(), R.drawable.ic_mine_avatar);
            }
            setJumpContent(broadcastItem);
        }else{
            // Plain banner: system avatar without border, text without a click handler.
            headerImage.setBorderWidth(0);
            headerImage.setImageResource(R.drawable.bd_avatar_system);

            contentText.setText(Html.fromHtml(broadcastItem.getContent()));
            goIcon.setVisibility(View.INVISIBLE);
        }

        // 播放入场动画
        if(animator == null){
            // Slides from one full width off-screen to the left until it sits 3 dp left of its
            // resting spot, over 600 ms. Before the first layout getWidth() is 0, so the slide
            // starts at 0.
            animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{-getWidth(),-SizeUtils.dp2px(3.0F)});
            animator.setDuration(600);
            animator.start();
        }
    }

    /**
     * Makes the text an underlined link to handleItemClick and shows the go icon. When either view
     * is missing it does nothing, and the old text stays.
     */
    private void setJumpContent(BroadcastItem broadcastItem){
        if(contentText != null && goIcon != null){
            contentText.setText(Html.fromHtml(broadcastItem.getContent()));
            contentText.getPaint().setUnderlineText(true);
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(broadcastItem);
                }
            });
            goIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing animator makes the next setBroadcastItem slide the banner in again.
     */
    @Override
    public void hide() {
        if(animator != null) {
            animator.cancel();
        }
        setVisibility(View.INVISIBLE);
        animator = null;
        ViewAnimationUtils.stopDrawableAnimation(backgroundImage);
    }

    @Override
    public void reset() {
        hide();
    }

    /**
     * Drops the animator so a reattached view slides in again on its next item. Visibility is left
     * as it was.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregisterMessageReceiver(this);
        if(animator != null){
            animator.cancel();
            animator = null;
        }
    }
}
