package com.melnotia.maimai.vote.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.vote.R;
import com.melnotia.maimai.vote.bean.VoteUser;

import java.util.ArrayList;
import java.util.List;

import kotlin.Metadata;

/**
 * 已选择用户
 */
@Metadata(k = 1, mv = {1, 4, 0}, bv = {1, 0, 3}, d1 = {"\u0000,\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010 \n\u0002\u0010\t\n\u0000\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001B\u0005¢\u0006\u0002\u0010\u0004J\u0012\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0016J\u001c\u0010\t\u001a\u00020\u00062\b\u0010\n\u001a\u0004\u0018\u00010\u00032\b\u0010\u000b\u001a\u0004\u0018\u00010\u0002H\u0014J\f\u0010\f\u001a\b\u0012\u0004\u0012\u00020\u000e0\r¨\u0006\u000f"}, d2 = {"Lcom/melnotia/maimai/vote/adapter/VoteCreateUserAdapter;", "Lcom/melnotia/maimai/base/PTBaseAdapter;", "Lcom/melnotia/maimai/vote/bean/VoteUser;", "Lcom/chad/library/adapter/base/viewholder/BaseViewHolder;", "()V", "bindToRecyclerView", "", "recyclerView", "Landroidx/recyclerview/widget/RecyclerView;", "convert", "helper", "item", "getUserIds", "", "", "vote_kitoliteRelease"})
public final class VoteCreateUserAdapter extends com.melnotia.maimai.base.PTBaseAdapter {
    
    public VoteCreateUserAdapter() {
        super(R.layout.item_vote_create_user);
    }

    @java.lang.Override
    public void convert(BaseViewHolder helper, Object item) {
        convertUser(helper, (VoteUser) item);
    }
    
    @java.lang.Override
    public void bindToRecyclerView(@org.jetbrains.annotations.Nullable()
    androidx.recyclerview.widget.RecyclerView recyclerView) {
        super.bindToRecyclerView(recyclerView);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(300L);
        animator.setRemoveDuration(300L);
        if (recyclerView != null) {
            recyclerView.setItemAnimator(animator);
        }
    }
    
    protected void convertUser(@org.jetbrains.annotations.Nullable()
    com.chad.library.adapter.base.viewholder.BaseViewHolder helper, @org.jetbrains.annotations.Nullable()
    com.melnotia.maimai.vote.bean.VoteUser item) {
        super.convert(helper, item);
        ImageView avatarView = helper != null ? (ImageView) helper.getViewOrNull(R.id.iv_item_avatar) : null;
        GlideUtils.loadImage(mContext, avatarView, item != null ? item.avatar : null, R.drawable.ic_mine_avatar);
    }
    
    @org.jetbrains.annotations.NotNull()
    public final java.util.List<java.lang.Long> getUserIds() {
        List<Long> list = new ArrayList<>();
        for (VoteUser user : (List<VoteUser>) getData()) {
            list.add(user.uid);
        }
        return list;
    }
}
