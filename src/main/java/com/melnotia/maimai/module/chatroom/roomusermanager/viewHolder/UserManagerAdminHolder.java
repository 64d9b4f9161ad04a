/*
 * View holder for one admin row, showing the user's avatar and nickname from the item's UserInfo,
 * with a remove button whose click the adapter wires up.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;

public class UserManagerAdminHolder extends RecyclerView.ViewHolder {

    public ImageView avatar;
    public TextView nameText;
    public TextView removeButton;

    public UserManagerAdminHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.iv_item_avatar);
        nameText = itemView.findViewById(R.id.tv_item_name);
        removeButton = itemView.findViewById(R.id.btn_item_remove);
    }

    public void bind(UserManagerItem item) {
        if(item == null) {
            return;
        }
        // A null item or UserInfo returns before anything is set, so a recycled row keeps the
        // avatar and name it showed last.
        if(item == null || item.getUserInfo() == null) {
            return;
        }
        UserInfo userInfo = item.getUserInfo();
        if (userInfo == null) {
            return;
        }
        // An empty or null avatar url shows the placeholder drawable directly. Any other url is
        // loaded center-cropped through Glide with the app context, and the same drawable serves
        // as its placeholder.
        if (TextUtils.isEmpty(userInfo.sAvatar)) {
            avatar.setImageResource(R.drawable.icon_personal_unlogin);
        } else {
            GlideUtils.loadCenterCropImage(Utils.getApp(), avatar, userInfo.sAvatar, R.drawable.icon_personal_unlogin);
        }
        nameText.setText(userInfo.sNick);
    }
}
