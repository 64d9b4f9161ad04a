/*
 * Shows the chat room's gift effects. Each gift notify becomes one or more rows in a reward list,
 * and gifts with an effect, entry horses, mushroom plays and guard gifts also pass through a
 * one-slot queue. That queue feeds a subject whose subscriber, set up in loadData, sends each
 * entry to a full-screen animation. Every animation calls playNext when it ends, so at most one
 * big animation is started at a time and current marks the one running. Lucky-bag animations and
 * draw tracks skip the queue and play at once in their own layers. release stops all of this until
 * loadData is called again.
 */
package com.melnotia.maimai.module.chatroom.viewcomponents;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.chatroom.VoiceChatView;
import com.melnotia.maimai.module.gifs.pojo.GiftInfoEntry;
import com.melnotia.maimai.module.gifs.widget.RewardLayout;
import com.melnotia.maimai.module.gifs.widget.gesturegift.GestureGiftPlayLayout;
import com.melnotia.maimai.module.gifs.widget.luckybag.LuckyBagGiftView;
import com.melnotia.maimai.module.gifs.widget.FamousGiftAnim;
import com.melnotia.maimai.module.gifs.widget.GuardGiftAnimView;
import com.melnotia.maimai.module.gifs.widget.HorseGiftView;
import com.melnotia.maimai.module.gifs.widget.MultiGiftBigAnim;
import com.melnotia.maimai.module.gifs.widget.MushRoomPlayAnim;
import com.melnotia.maimai.module.gifs.widget.ScaleBounceAnim;
import com.melnotia.maimai.module.gifs.widget.BaseSvgaAnim;
import com.melnotia.maimai.module.gift.EquipManager;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.model.Equip;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.net.model.jce.GiftDrawNotify;
import com.melnotia.maimai.net.model.jce.GuardGiftNotify;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.MushRoomPlayNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.functions.Consumer;

import java.util.ArrayDeque;

/**
 * 赠送礼物图层
 */
public class GiftView extends VoiceChatView {

    /**
     * Both containers are looked up after inflation and may be null; in that case animations
     * attach to this view instead.
     */
    private ViewGroup luckyBagContainer;
    private ViewGroup bigAnimContainer;

    private RewardLayout rewardLayout;
    private GestureGiftPlayLayout gestureGiftLayout;//手势动画图层

    private LuckyBagGiftView multiGiftAnim;//幸运礼物动画

    /**
     * Set by release and cleared by loadData; animation-end callbacks check it so nothing new
     * starts after release.
     */
    private boolean released = false;
    private Disposable subscription;
    /**
     * A PublishSubject only delivers to subscribers present at emission, so entries emitted before
     * loadData subscribes never reach playEntry.
     */
    private PublishSubject<GiftInfoEntry> giftSubject = PublishSubject.create();
    /**
     * 当前正在播放的大礼物实体
     */
    private volatile GiftInfoEntry current = null;
    /**
     * enqueue clears this before each offer, so it holds at most one waiting entry; a newer entry
     * replaces an older one that has not started yet.
     */
    private final ArrayDeque<GiftInfoEntry> queue = new ArrayDeque<GiftInfoEntry>();

    /**
     * Must run before gifts are shown, and again after release, because release disposes this
     * subscription and sets released.
     */
    @Override
    public void loadData() {
        released = false;
        subscription = giftSubject.subscribe(new Consumer<GiftInfoEntry>() {
            @Override
            public void accept(GiftInfoEntry entry) throws Exception {
                playEntry(entry);
            }
        });
    }

    public GiftView(Context context) {
        super(context);
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bigAnimContainer = findViewById(R.id.room_gift_biganim);
        luckyBagContainer = findViewById(R.id.room_gift_luckybag);
        initRewardLayout();
        gestureGiftLayout = findViewById(R.id.room_gift_draw_play);
    }


    /**
     * The adapter below decides how a reward row is drawn, how a repeat of the same gift updates
     * it, and how rows animate in and out.
     */
    private void initRewardLayout() {
        rewardLayout = findViewById(R.id.room_gift_rewardlayout);
        if (rewardLayout == null) {
            return;
        }
        rewardLayout.setGiftAdapter(new RewardLayout.GiftAdapter<GiftInfoEntry>() {
            @Override
            public View getView(View v, GiftInfoEntry data) {
                // Every field is blanked first so that, when the entry has no sender, no receiver
                // or an empty name, nothing from an earlier binding of v is left showing.
                if (v != null && data != null) {

                    ImageView sender_avatar = v.findViewById(R.id.iv_itemgift_sender_avatar);
                    sender_avatar.setImageDrawable(null);
                    TextView sender_name = v.findViewById(R.id.tv_itemgift_sender_name);
                    sender_name.setText("");
                    ImageView receiver_avatar = v.findViewById(R.id.iv_itemgift_receiver_avatar);
                    receiver_avatar.setImageDrawable(null);
                    TextView receiver_name = v.findViewById(R.id.tv_itemgift_receiver_name);
                    receiver_name.setText("");
                    ImageView gift_img = v.findViewById(R.id.iv_itemgift_gift);
                    gift_img.setImageDrawable(null);
                    TextView temp = v.findViewById(R.id.tv_itemgift_numgift);
                    temp.setText("");
                    TextView numcount = v.findViewById(R.id.tv_itemgift_numcount);
                    numcount.setText("");

                    if (data.getSenderInfo() != null) {
                        GlideUtils.loadCenterCropImage(getContext(), sender_avatar, data.getSenderInfo().sAvatar, R.drawable.ic_mine_avatar);
                        if (!TextUtils.isEmpty(data.getSenderInfo().sNickName)) {
                            sender_name.setText(data.getSenderInfo().sNickName);
                        }
                    }

                    // multiType 1 names all guests as the receiver in larger, wider text, with no
                    // avatar; any other value shows the single accepter's avatar and name.
                    if (data.getGift().multiType == 1) {
                        receiver_avatar.setVisibility(View.GONE);
                        receiver_name.setTextSize(20);
                        receiver_name.setMaxWidth(ResourceUtils.dp(getContext(), 100));
                        receiver_name.setText(ResourceUtils.getString(R.string.chatroom_all_guest));
                    } else {
                        receiver_avatar.setVisibility(View.VISIBLE);
                        receiver_name.setTextSize(12);
                        receiver_name.setMaxWidth(ResourceUtils.dp(getContext(), 50));
                        if (data.getAccepterInfo() != null) {
                            GlideUtils.loadCenterCropImage(getContext(), receiver_avatar, data.getAccepterInfo().sAvatar, R.drawable.ic_mine_avatar);
                            if (!TextUtils.isEmpty(data.getAccepterInfo().sNickName)) {
                                receiver_name.setText(data.getAccepterInfo().sNickName);
                            }
                        }
                    }

                    GlideUtils.loadImage(getContext(), gift_img, data.getGift().getImg());

                    // The multiplier appears only for more than one gift per send; for a single
                    // gift the field stays empty.
                    if (data.getTheGiftCount() > 1)
                        temp.setText("" + data.getTheGiftCount());
                    // theSendGiftSize is the combo count kept on the entry: the first bind raises
                    // it from 0 to 1 and shows "1".
                    data.setTheSendGiftSize(data.getTheSendGiftSize() + 1);
                    numcount.setText("" + data.getTheSendGiftSize());

                }
                return v;
            }

            @Override
            public View updateView(View view, GiftInfoEntry last, GiftInfoEntry newData) {
                View numLayout = view.findViewById(R.id.ll_itemgift_numlayout);
                TextView numcount = view.findViewById(R.id.tv_itemgift_numcount);
                // A repeat of a matching entry raises the stored count on last, for example from 1
                // to 2, shows it, and bounces the number area.
                int size = last.getTheSendGiftSize() + 1;
                last.setTheSendGiftSize(size);
                numcount.setText("" + size);
                new ScaleBounceAnim().playBounce(numLayout);
                return view;
            }

            @Override
            public void animateIn(View v) {
                Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.gift_in);
                v.startAnimation(in);
            }

            @Override
            public AnimationSet getExitAnimation() {
                return (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.gift_out);
            }

            // All five keys must match, so ten roses and one rose from the same sender to the same
            // receiver are different entries.
            @Override
            public boolean isSame(GiftInfoEntry data, GiftInfoEntry other) {
                return data.getSendGiftType() == other.getSendGiftType()
                        && data.getTheGiftId() == other.getTheGiftId()
                        && data.getTheGiftCount() == other.getTheGiftCount()
                        && data.getTheUserId() == other.getTheUserId()
                        && data.getAccepterId() == other.getAccepterId();
            }

            // Returns null if the entry cannot be cloned.
            @Override
            public GiftInfoEntry copy(GiftInfoEntry data) {
                try {
                    return (GiftInfoEntry) data.clone();
                } catch (CloneNotSupportedException e) {
                    // 如果这里报错，肯定是你没继承 Cloneable
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onItemShown(GiftInfoEntry data) {

            }

            @Override
            public void onItemHidden(GiftInfoEntry data) {

            }
        });
    }

    /**
     * Runs on the subject's thread for each emitted entry and picks one animation by the first
     * non-null field: horse, then gift, then mushroom, then guard.
     */
    private void playEntry(GiftInfoEntry entry) {
        if (entry == null) {
            if (!released) {
                playNext();
            }
            return;
        }

        if (entry.getHorseInfo() != null) {
            playHorseAnim(entry.getHorseUser(), entry.getHorseInfo());
        } else if (entry.getGift() != null) {
            MultiGiftNotify gift = entry.getGift();
            // A gift already loaded in GiftManager plays as a FamousGiftAnim; otherwise the notify
            // itself is played by MultiGiftBigAnim.
            Gift findGift = GiftManager.findLoadedGift(gift.iGiftId);
            if (findGift != null) {
                playGiftAnim(findGift);
            } else {
                playBigGiftAnim(gift);
            }
        } else if (entry.getMushRoomNotify() != null) {
            playMushRoomAnim(entry.getMushRoomNotify());
        } else if (entry.getGuardGiftNotify() != null) {
            playGuardAnim(entry.getGuardGiftNotify());
        }
    }

    private void enqueue(GiftInfoEntry entry) {
        if (entry == null) {
            return;
        }
        // A waiting mushroom entry can only be replaced by another mushroom entry: if the head is
        // a mushroom and a horse arrives, the horse is dropped. If the queue is empty, the new
        // entry is always stored.
        GiftInfoEntry first = queue.peek();
        //first == null 一定发送
        //队首是幸运星时，只有新的幸运星才能替换它
        if (first == null || first.getMushRoomNotify() == null || entry.getMushRoomNotify() != null) {
            queue.clear();
            queue.offer(entry);
        }

        // When nothing is playing, start at once; otherwise the entry waits until the running
        // animation's end callback calls playNext.
        if (current == null) {
            playNext();
        }

    }

    /**
     * Polling an empty queue sets current to null, which is how the chain goes idle and lets the
     * next enqueue start playback directly.
     */
    private void playNext() {
        current = queue.poll();
        if (current != null) {
            giftSubject.onNext(current);
        }
    }

    /**
     * 幸运礼物动画
     */
    private void playMultiGiftAnim(MultiGiftNotify notify) {
        // Plays outside the queue and never calls playNext. A lucky-bag view that is still alive
        // is reused, with its notify updated, and a view showing a different gift id is stopped
        // first.
        if (released) {
            return;
        }
        if (multiGiftAnim != null) {
            if (multiGiftAnim.getGiftId() != notify.iGiftId) {
                multiGiftAnim.stop();
            }
        }
        if (multiGiftAnim == null) {
            multiGiftAnim = new LuckyBagGiftView(getContext(), notify);
            multiGiftAnim.addListener(new com.melnotia.maimai.module.gifs.widget.AnimListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // Clearing the field on end makes the next lucky gift build a new view.
                    multiGiftAnim = null;
                }
            });

        } else {
            multiGiftAnim.setNotify(notify);
        }

        multiGiftAnim.attach(luckyBagContainer == null ? GiftView.this : luckyBagContainer);
    }


    /**
     * 幸运星动画
     */
    private void playMushRoomAnim(MushRoomPlayNotify notify) {
        if (released) {
            return;
        }

        // When the animation ends, playNext starts the entry that waited behind it, unless release
        // has run meanwhile.
        MushRoomPlayAnim anim = new MushRoomPlayAnim(notify);
        anim.addListener(new com.melnotia.maimai.module.gifs.widget.AnimListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                if (!released) {
                    playNext();
                }
            }
        });
        // Attaching to the container is what puts the animation on screen.
        anim.attach(bigAnimContainer == null ? GiftView.this : bigAnimContainer);
    }


    /**
     * 播放进场动画
     */
    private void playHorseAnim(RoomUserInfo roomUserInfo, HorseInfo horseInfo) {
        if (released) {
            return;
        }
        HorseGiftView anim = new HorseGiftView(getContext(), roomUserInfo, horseInfo);
        anim.addListener(new com.melnotia.maimai.module.gifs.widget.AnimListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                Logger.debug("结束播放进场动画 horseInfo=%s", horseInfo);
                if (!released) {
                    playNext();
                }
            }
        });

        anim.attach(bigAnimContainer == null ? GiftView.this : bigAnimContainer);
    }


    /***
     * 播放守护动画
     */
    private void playGuardAnim(GuardGiftNotify guardGiftNotify) {
        if (released) {
            return;
        }
        GuardGiftAnimView anim = new GuardGiftAnimView(getContext(), guardGiftNotify);
        anim.addListener(new com.melnotia.maimai.module.gifs.widget.AnimListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                if (!released) {
                    playNext();
                }
            }
        });

        anim.attach(bigAnimContainer == null ? GiftView.this : bigAnimContainer);
    }


    /**
     * 播放大动画
     */
    private void playGiftAnim(Gift gift) {
        // A null gift or a released view returns without calling playNext, so current keeps its
        // value.
        if (released || gift == null) {
            return;
        }

        FamousGiftAnim famousGift = new FamousGiftAnim(getContext(), gift);
        famousGift.addListener(new com.melnotia.maimai.module.gifs.widget.AnimListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                if (!released) {
                    playNext();
                }
            }
        });
        famousGift.attach(bigAnimContainer == null ? GiftView.this : bigAnimContainer);
    }


    /**
     * 播放大动画
     */
    private void playBigGiftAnim(MultiGiftNotify notify) {
        // A null notify moves straight on to the next queued entry instead of playing.
        if (released) {
            return;
        }

        if (notify == null) {
            playNext();
        } else {
            MultiGiftBigAnim multiGiftBigAnim = new MultiGiftBigAnim(notify);
            multiGiftBigAnim.addListener(new com.melnotia.maimai.module.gifs.widget.AnimListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    Logger.debug("结束播放大动画 gift=%s", notify);
                    if (!released) {
                        playNext();
                    }
                }
            });
            multiGiftBigAnim.attach(bigAnimContainer == null ? GiftView.this : bigAnimContainer);
        }

    }

    /**
     * When a container is missing, this view is searched in its place, so with both missing the
     * same children are stopped twice.
     */
    @Override
    public void clearAnimation() {
        stopAnimations(bigAnimContainer == null ? GiftView.this : bigAnimContainer);
        stopAnimations(luckyBagContainer == null ? GiftView.this : luckyBagContainer);
    }

    private void stopAnimations(ViewGroup container) {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            // Only children tagged under key_gift_anim with a BaseSvgaAnim are stopped; other
            // children stay as they are.
            if (view.getTag(R.id.key_gift_anim) instanceof BaseSvgaAnim) {
                ((BaseSvgaAnim) view.getTag(R.id.key_gift_anim)).stop();
            }
        }
    }

    /**
     * Pause and resume do nothing when the reward layout is absent from the inflated layout.
     */
    public void pauseRewards() {
        if (rewardLayout != null) {
            rewardLayout.pause();
        }
    }

    public void resumeRewards() {
        if (rewardLayout != null) {
            rewardLayout.resume();
        }
    }


    /**
     * 释放资源
     */
    public void release() {
        // released is set before the animations are stopped, so any end callback fired by
        // clearAnimation sees it and does not call playNext.
        this.released = true;
        this.queue.clear();
        this.current = null;
        if (subscription != null) {
            subscription.dispose();
        }
        // Drops every pending message and runnable posted to this view's handler.
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        clearAnimation();
        if (rewardLayout != null) {
            rewardLayout.release();
        }
        if (gestureGiftLayout != null) {
            gestureGiftLayout.stopAnim();
        }
    }

    /**
     * 展示礼物
     */
    public void showGift(MultiGiftNotify notify) {
        // notify must be non-null, since its fields are read without checks; nothing at all
        // happens without a reward layout.
        if (rewardLayout == null) {
            return;
        }
        // giftType 3 is split into single notifies. Each one goes back through showGift to add its
        // own reward row, and then the whole notify plays once in the lucky-bag layer.
        if (notify.giftType == 3) {
            if (notify.luckyGifts != null) {
                for (MultiGiftNotify deliverNotify : notify.luckyGiftToSingleNotify()) {
                    showGift(deliverNotify);//幸运礼物发送 送一个进一次
                }
            }
            playMultiGiftAnim(notify);//独立播放幸运礼物动画
        } else {
            // multiType 0 splits the notify into one row per accepter; any other type adds a
            // single row.
            if (notify.multiType == 0) {
                for (MultiGiftNotify deliverNotify : notify.toSingleAccepterNotify()) {
                    rewardLayout.addGift(new GiftInfoEntry(deliverNotify));
                }

            } else {
                rewardLayout.addGift(new GiftInfoEntry(notify));
            }

            // Only gifts that have an effect enter the queue. For sendGiftType 1 this is checked
            // with GiftManager; for other types the send type is turned into an equip type and the
            // equip must have a non-empty effectUrl.
            if (notify.sendGiftType == 1) {
                if (GiftManager.hasEffectUrl(notify.iGiftId)) {
                    enqueue(new GiftInfoEntry(notify));
                }
            } else {
                Equip equip = EquipManager.getEquip(MultiGiftNotify.toEquipType(notify.sendGiftType), notify.iGiftId);
                if (equip != null && !TextUtils.isEmpty(equip.effectUrl)) {
                    enqueue(new GiftInfoEntry(notify));
                }
            }
        }
    }

    /**
     * Horse, mushroom and guard notifies always enter the queue and add no reward row.
     */
    public void showHorse(RoomUserInfo userInfo, HorseInfo horseInfo) {
        Logger.debug("收到动画广播 horseInfo=%s", horseInfo);
        enqueue(new GiftInfoEntry(userInfo, horseInfo));
    }

    public void showMushRoom(MushRoomPlayNotify notify) {
        enqueue(new GiftInfoEntry(notify));
    }

    public void showGuardGift(GuardGiftNotify guardGiftNotify) {
        enqueue(new GiftInfoEntry(guardGiftNotify));
    }

    /**
     * Draw tracks go straight to the gesture layer, outside the queue.
     */
    public void showGiftDraw(GiftDrawNotify notify) {
        if (gestureGiftLayout == null) {
            return;
        }
        gestureGiftLayout.addDrawTrack(notify);
    }


    /**
     * Names the layout that provides the containers looked up in onFinishInflate.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.voicechat_giftview;
    }
}
