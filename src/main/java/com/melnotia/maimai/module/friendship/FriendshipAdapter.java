/*
 * Binds relation entries into list rows showing an avatar, a name with a gender icon, a signature,
 * an in-room badge and, on the followers list, a mutual-friend badge. The fragment feeds data
 * through clearItems and appendItems. Both work on the same list object that was handed to the
 * base adapter at construction. appendItems also records which relation type is shown, so binding
 * can decide on the mutual-friend badge.
 */
package com.melnotia.maimai.module.friendship;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.model.jce.UsrRelaInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.recyclerview.BaseRecyclerAdapter;
import com.melnotia.maimai.utils.RtlUtil;

import java.util.List;

public class FriendshipAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder ,UsrRelaInfo> {
    private Context context;
    private List<UsrRelaInfo> items;

    /**
     * Relation type of the current data. It is set by each appendItems call and read when binding
     * the mutual-friend badge.
     */
    private int friendType;

    public FriendshipAdapter(Context context ,List<UsrRelaInfo> data) {
        super(data);
        this.items = data;
        this.context = context;
    }

    public void appendItems(List<UsrRelaInfo> items,int friendType){
        // A null or empty page adds nothing, but the type is still updated and the list still
        // refreshed.
        if (items != null && items.size()>0){
            this.items.addAll(items);
        }
        this.friendType = friendType;
        notifyDataSetChanged();
    }
    /**
     * This does not notify the adapter. The fragment follows it with appendItems, which does.
     */
    public void clearItems(){
        if (items != null){
            items.clear();
        }
    }

    public UsrRelaInfo getItem(int position){
        if (items != null){
            // List.get throws for a position outside the current items.
            return items.get(position);
        }
        return null;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new FriendshipViewHolder(inflater.inflate(R.layout.friendship_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, UsrRelaInfo item) {
        FriendshipViewHolder fHolder = (FriendshipViewHolder) holder;
        if (item != null){
            GlideUtils.loadCenterCropImage(context, fHolder.avatar, item.sAvatar, R.drawable.ic_mine_avatar);
            fHolder.name.setText(item.sName);
            // Gender 1 picks the female icon, 2 the male icon, and any other value none.
            int sexRes = 0;
            if (item.iGender == 1){
                sexRes = R.drawable.ic_female;
            }else if (item.iGender == 2){
                sexRes = R.drawable.ic_male;
            }
            if (sexRes == 0){
                // Cleared explicitly because a recycled row may still hold the icon of the person
                // bound to it before.
                fHolder.name.setCompoundDrawables(null, null, null, null);
            }else {
                Drawable drawable = ResourceUtils.getDrawable(sexRes);
                int p = ResourceUtils.dp2px(fHolder.name.getContext(), 15.0f);
                // The drawable is sized by hand to a 15dp square before being placed in the
                // right-hand slot next to the name.
                drawable.setBounds(0, 0, p, p);
                RtlUtil.setCompoundDrawablesMirrored(fHolder.name, null, null, drawable, null );
            }

            if (item.bInRoom){
                fHolder.room.setVisibility(View.VISIBLE);
            }else {
                fHolder.room.setVisibility(View.GONE);
            }

            // The badge shows only on the followers list and only for entries with bFriend set. On
            // other lists it stays hidden.
            if (friendType == FriendType.TYPE_FOLLOWERS && item.bFriend){
                fHolder.friend.setVisibility(View.VISIBLE);
            }else {
                fHolder.friend.setVisibility(View.GONE);
            }
            fHolder.sign.setText(item.sSign);
        }
    }

    public class FriendshipViewHolder extends BaseRecyclerViewHolder{
        public ImageView avatar;
        public TextView name;
        public TextView sign;
        public TextView room;
        public TextView friend;
        public FriendshipViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) findViewById(R.id.friendship_avatar);
            name = (TextView) findViewById(R.id.friendship_name);
            sign = (TextView) findViewById(R.id.friendship_sign);
            room = (TextView) findViewById(R.id.friendship_room);
            friend = (TextView) findViewById(R.id.friendship_friend);
        }
    }
}
