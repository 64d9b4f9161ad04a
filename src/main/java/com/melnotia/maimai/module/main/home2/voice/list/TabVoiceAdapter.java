/*
 * Shows each UserVoice record as a page the full size of a vertical RecyclerView, with avatar,
 * name, follow and chat buttons, like count, age, a progress bar, play shadows and a horizontal
 * photo strip. bindToRecyclerView waits for the first layout pass with a non-zero height and
 * records the list's size. It then redraws the selected page, and from then on bindVoiceItem
 * resizes every bound item to that size. A user marked in a room gets a looping talking frame
 * animation and a pulsing avatar, and resetItemAnimation stops both when the holder leaves the
 * window. loadWave and clearWave switch a page that is already laid out between the animated wave
 * and the static wave layout, by adapter position.
 */
package com.melnotia.maimai.module.main.home2.voice.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.widget.BGAProgressBar;
import com.melnotia.maimai.ui.widget.UserSexAge;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerRelativeLayout;
import com.melnotia.maimai.utils.TextFormatUtils;
import com.melnotia.maimai.utils.DateTimeUtils;
import com.melnotia.maimai.utils.ViewAnimationUtils;

import java.util.Date;

public class TabVoiceAdapter extends PTBaseAdapter<UserVoice, BaseViewHolder> {

    private static final String TAG = "TabVoiceAdapter";


    /**
     * Starts at 0 and is changed only by setSelectedPosition; the layout listener redraws it only
     * when it falls inside the current item count.
     */
    private int selectedPosition;
    /**
     * itemWidth and itemHeight stay 0 until the first layout pass with a height, and while
     * itemHeight is 0 bindVoiceItem leaves item layout params as the layout file set them.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Adapter-wide filter that picks the sex icon shown on every item; 0 and any value other than
     * 1 or 2 show the mixed icon.
     */
    private int sexFilter = 0;

    public TabVoiceAdapter(Context context) {
        super(R.layout.item_fragment_tabvoice);
    }

    @Override
    public void bindToRecyclerView(RecyclerView recyclerView) {
        super.bindToRecyclerView(recyclerView);
        //measure the RecyclerView so each item fills it
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measuredHeight = recyclerView.getMeasuredHeight();
                // A layout pass that runs before the list has a height is skipped, and the
                // listener stays registered so a later pass can supply the size.
                if (measuredHeight == 0) {
                    return;
                }
                Logger.tag(TAG).info("TabVoiceFragment RecyclerView Height:" + measuredHeight);
                TabVoiceAdapter.this.itemHeight = measuredHeight;
                itemWidth = recyclerView.getMeasuredWidth();
                // The bounds check keeps an empty list, or a position set before data arrived,
                // from being notified.
                if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                    notifyItemChanged(selectedPosition);//先刷一次界面
                }
                // Removed after the first measured pass, so later size changes of the list do not
                // resize items.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Only the new position is redrawn; the previously selected item is not notified.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyItemChanged(position);
    }

    /**
     * 设置性别筛选
     */
    public void setSexFilter(int sexFilter) {
        // Only stores the value; items already on screen keep their icon until they are bound
        // again.
        this.sexFilter = sexFilter;
    }

    /**
     * @return current focused position
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        // Stopping animations here keeps a detached holder from running the talking and pulse
        // animations while it waits to be reused.
        resetItemAnimation(holder);
    }

    public void resetItemAnimation(BaseViewHolder holder) {
        // The base detach handling runs here, so callers outside onViewDetachedFromWindow also
        // trigger it, and it runs even when holder is null.
        super.onViewDetachedFromWindow(holder);
        if (holder == null) {
            return;
        }
        holder.getAdapterPosition();
        ImageView voiceAvatarImg = holder.getViewOrNull(R.id.voice_avatar);
        ImageView voiceTalkingImg = holder.getViewOrNull(R.id.voice_talking);
        // A holder whose layout lacks either view is left untouched.
        if (voiceAvatarImg == null || voiceTalkingImg == null) {
            return;
        }
        if (voiceAvatarImg.getAnimation() != null) {
            voiceAvatarImg.getAnimation().cancel();
            voiceAvatarImg.clearAnimation();
        }
        // Same stop steps as the not-in-room branch of bindVoiceItem.
        voiceTalkingImg.setVisibility(View.GONE);
        Drawable drawable = voiceTalkingImg.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, UserVoice item) {
        bindVoiceItem(helper, item);
    }

    protected void bindVoiceItem(BaseViewHolder holder, UserVoice userVoice) {
        // Once measured, every item takes the list's exact size, for example 1080 by 1920 pixels,
        // so one page fills the list at a time.
        if (itemHeight > 0) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            holder.itemView.setLayoutParams(params);
        }
        holder.getAdapterPosition();
        ImageView avatarImg = holder.getViewOrNull(R.id.voice_avatar);
        ImageView voiceImg = holder.getViewOrNull(R.id.voice_voice);
        // Both the avatar and the voice image load the same avatar URL with the same placeholder.
        GlideUtils.loadCenterCropImage(holder.itemView.getContext(), avatarImg, userVoice.avatar,
                R.drawable.ic_mine_avatar);
        GlideUtils.loadCenterCropImage(holder.itemView.getContext(), voiceImg, userVoice.avatar,
                R.drawable.ic_mine_avatar);
        //name
        holder.setText(R.id.voice_name, userVoice.nickname);
        //follow
        PowerLinearLayout follow = (PowerLinearLayout) holder.getView(R.id.voice_follow);
        // Follow is hidden on the user's own item and when the relation value is 3; otherwise it
        // is shown with a three-stop gradient.
        if (userVoice.uid == UserSession.getUid() || userVoice.rela == 3) {
            follow.setVisibility(View.GONE);
        } else {
            follow.setVisibility(View.VISIBLE);
            follow.setBgGradientColor(new int[]{Color.parseColor("#FFA65F"),
                    Color.parseColor("#FF7264"), Color.parseColor("#FF5383")});
        }
        //sex
        ImageView sex = (ImageView) holder.getView(R.id.voice_sex);
        PowerRelativeLayout bg = (PowerRelativeLayout) holder.getView(R.id.voice_center);
        // The centre gradient depends only on whether gender equals 1; every other value,
        // including 0, gets the second gradient.
        if (userVoice.gender == 1) {
            bg.setBgGradientColor(new int[]{Color.parseColor("#DFA1FF"), Color.parseColor("#7C6AE8")});
        } else {
            bg.setBgGradientColor(new int[]{Color.parseColor("#84D1FF"), Color.parseColor("#828DFE")});
        }
        // The icon follows the adapter's sexFilter, not the item's own gender.
        switch (sexFilter) {
            case 1:
                sex.setImageResource(R.drawable.ic_voice_item_female);
                break;
            case 2:
                sex.setImageResource(R.drawable.ic_voice_item_male);
                break;
            default:
                sex.setImageResource(R.drawable.ic_voice_item_man2women);
                break;
        }
        //send chat msg 聊天
        View chat = holder.getView(R.id.voice_chat);
        if ((userVoice.uid == UserSession.getUid())) {
            chat.setVisibility(View.GONE);
        } else {
            chat.setVisibility(View.VISIBLE);
        }
        //like num
        TextView likeNum = (TextView) holder.getView(R.id.voice_like_num);
        // A negative like count is shown as zero.
        if (userVoice.likes < 0) {
            likeNum.setText(TextFormatUtils.formatCompactCount(0L));
        } else {
            likeNum.setText(TextFormatUtils.formatCompactCount(userVoice.likes));
        }
        //like icon
        ImageView likeImg = (ImageView) holder.getView(R.id.voice_like_img);
        ImageView likeAnim = (ImageView) holder.getView(R.id.voice_like_anim);
        likeImg.setVisibility(View.VISIBLE);
        if (userVoice.like) {
            likeImg.setImageResource(R.drawable.ic_voice_item_like);
        } else {
            likeImg.setImageResource(R.drawable.ic_voice_item_unlike);
        }
        //sex age
        UserSexAge age = (UserSexAge) holder.getView(R.id.voice_age);
        // The birthday number is turned into a string, and a four-character value is padded with
        // four zeros to the eight-character form before parsing. The age is the current calendar
        // year minus the birth year, so month and day are ignored.
        String bir = "" + userVoice.birthday;
        if (bir.length() == 4) {
            bir += "0000";
        }
        Date birthDate = DateTimeUtils.parseCompactDate(bir);
        int old = new Date().getYear() - birthDate.getYear();
        age.setSexAge(userVoice.gender, old);

        //stop anim
        ImageView waveAnim = holder.getView(R.id.voice_svga);
        // A reused view may still carry a wave started by loadWave for another item, so every bind
        // stops it and shows the static wave.
        ViewAnimationUtils.stopDrawableAnimation(waveAnim);
        holder.setVisible(R.id.voice_wave, true);

        //talking
        ImageView voiceTalkingImg = (ImageView) holder.getView(R.id.voice_talking);
        if (userVoice.inRoom) {
            voiceTalkingImg.setVisibility(View.VISIBLE);
            // An AnimationDrawable already on the view is reused; otherwise the talking animation
            // resource is loaded and set, then started either way.
            Drawable drawable = voiceTalkingImg.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                drawable = voiceTalkingImg.getDrawable();
            } else {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.anim_voice_talking);
                voiceTalkingImg.setImageDrawable(drawable);
            }
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
            // The avatar shrinks to 90% about its centre over 500 ms and grows back in reverse,
            // repeating forever, so one full pulse takes 1 second.
            ScaleAnimation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setDuration(500);
            avatarImg.startAnimation(animation);
        } else {
            // Reused holders may still carry another item's pulse and talking animation, so both
            // are stopped when this user is not in a room.
            if (avatarImg.getAnimation() != null) {
                avatarImg.getAnimation().cancel();
                avatarImg.clearAnimation();
            }
            voiceTalkingImg.setVisibility(View.GONE);
            Drawable drawable = voiceTalkingImg.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
        }

        //progress bar
        BGAProgressBar progressBar = (BGAProgressBar) holder.getView(R.id.voice_progressbar);
        // Gender 2 or 0 gets the first reached colour, and any other value gets the second.
        if (userVoice.gender == 2 || userVoice.gender == 0) {
            progressBar.setReachedColor(Color.parseColor("#6D87FF"));
        } else {
            progressBar.setReachedColor(Color.parseColor("#9661FC"));
        }
        // Progress restarts at 0 on every bind, so playback progress is not kept when an item is
        // redrawn.
        progressBar.setProgress(0);

        View playShadow = holder.getView(R.id.voice_play_shadow_view);
        View pauseShadow = holder.getView(R.id.voice_pause_shadow_view);
        // Pause and loading shadows always start hidden, and the play shadow appears only when the
        // item has a voice URL.
        pauseShadow.setVisibility(View.GONE);
        if (TextUtils.isEmpty(userVoice.voice)) {
            playShadow.setVisibility(View.GONE);
        } else {
            playShadow.setVisibility(View.VISIBLE);
        }
        View loading = holder.getView(R.id.voice_loading_shadow_view);
        loading.setVisibility(View.GONE);


        //照片
        View photoLayout = holder.getView(R.id.voice_photos_layout);
        RecyclerView photos = (RecyclerView) holder.getView(R.id.voice_photos_recyclerview);
        // Each bind with photos creates a new layout manager and photo adapter for the strip.
        if (userVoice.photos != null && userVoice.photos.size() > 0) {
            photoLayout.setVisibility(View.VISIBLE);
            photos.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            PTBaseAdapter<UsrPhoto, BaseViewHolder> photoAdapter = new PTBaseAdapter<UsrPhoto, BaseViewHolder>(R.layout.host_item_photo) {
                @Override
                protected void convert(BaseViewHolder helper, UsrPhoto item) {
                    bindPhoto(helper, item);
                }

                protected void bindPhoto(BaseViewHolder holder, UsrPhoto photo) {
                    ImageView photoImageView = holder.getViewOrNull(R.id.photo);
                    GlideUtils.loadImageWithRadius(mContext, photoImageView, photo.thumbnail,
                            ResourceUtils.dp(mContext, 2F));
                }
            };
            photoAdapter.bindToRecyclerView(photos);
            photoAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Opens the photo list with all of this item's photos and the tapped index;
                    // the cast needs the adapter's context to be an Activity.
                    Navigator.openPhotoList((Activity) mContext, photoAdapter.getData(), position);
                }
            });
            photoAdapter.setNewInstance(userVoice.photos);
        } else {
            photoLayout.setVisibility(View.GONE);
            // Removing the adapter keeps a reused view from showing the previous item's photos.
            photos.setAdapter(null);
        }

        //中间录音按钮
        View recordBtn = holder.getView(R.id.btn_voice_record);
        // Depends on the current user's global state, not on the item, so AppState.userInfo must
        // hold a value before binding.
        if (AppState.userInfo.get().canPublishVoice) {
            recordBtn.setVisibility(View.VISIBLE);
        } else {
            recordBtn.setVisibility(View.GONE);
        }

    }

    /**
     * getViewByPosition finds views only for positions currently laid out; the wave layout is
     * hidden only when it is found.
     */
    public void loadWave(int pos) {
        ImageView img = (ImageView) getViewByPosition(pos, R.id.voice_svga);
        GlideUtils.loadSvgaAnimated(mContext, img, "svga/voice_list_wave.svga");
        View waveLayout = getViewByPosition(pos, R.id.voice_wave);
        if (waveLayout != null) {
            waveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses loadWave: stops the animated wave and shows the static wave layout again.
     */
    public void clearWave(int pos) {
        ImageView img = (ImageView) getViewByPosition(pos, R.id.voice_svga);
        ViewAnimationUtils.stopDrawableAnimation(img);
        View waveLayout = getViewByPosition(pos, R.id.voice_wave);
        if (waveLayout != null) {
            waveLayout.setVisibility(View.VISIBLE);
        }
    }

}
