/*
 * ListView adapter that shows room users from a list request, one row per RoomUsrListElem with
 * avatar, nickname and a status label. The dialog sets action and role when it creates the
 * adapter. bind compares each user with the shared RoomUserManager.roomInfo to choose between the
 * add and added labels. Because of that, calling notifyDataSetChanged after the room info changes
 * updates the labels without new data.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserManager;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.ui.CircleImageView;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomUserAdapter extends BaseAdapter {
    private List<RoomUsrListElem> users;
    /**
     * Holds RoomUsersDialog.ACTION_ADD or ACTION_REMOVE; together with role it decides which
     * membership check bind runs.
     */
    private int action = RoomUsersDialog.ACTION_ADD;
    private int role = 0;

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * When fresh is true the incoming users replace the current ones; when false they are
     * appended. users must not be null, because it goes straight into addAll.
     */
    public void updateUsers(List<RoomUsrListElem> users, boolean fresh) {
        if (this.users == null) {
            this.users = new ArrayList<>();
        }
        if (fresh) {
            this.users.clear();
        }
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    public RoomUsrListElem getUser(int position) {
        // Returns null instead of throwing when no data has arrived yet or when position is at or
        // past the end.
        return users != null && position < users.size() ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserItemHolder holder;
        // Row views are recycled: a holder is created once per inflated view and kept in the
        // view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_userlist_item, null);
            holder = new UserItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserItemHolder) convertView.getTag();
        }
        // Reads the list directly, unlike getUser; this relies on ListView asking only for
        // positions below getCount.
        holder.bind(users.get(position), action, role);
        return convertView;
    }

    private static class UserItemHolder {
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView statsView;

        public UserItemHolder(View itemView) {
            avatarView = (CircleImageView) itemView.findViewById(R.id.chat_room_list_users_avatar);
            nameView = (TextView) itemView.findViewById(R.id.chat_room_list_users_tv);
            statsView = (TextView) itemView.findViewById(R.id.chat_room_list_users_stats);
        }

        public void bind(RoomUsrListElem elem, int action, int role) {
            // 加载用户头像 用户昵称
            if (TextUtils.isEmpty(elem.tInfo.sAvatar)) {
                avatarView.setImageResource(R.drawable.icon_personal_unlogin);
            } else {
                GlideUtils.loadCenterCropImage(Utils.getApp(), avatarView, elem.tInfo.sAvatar, R.drawable.icon_personal_unlogin);
            }
            nameView.setText(elem.tInfo.sNickName);
            // 已添加 or 添加
            String stats = BaseApplication.getStringRes(R.string.add);
            if (role == 0) {
                if (action == RoomUsersDialog.ACTION_ADD && RoomUtils.isAdmin(RoomUserManager.roomInfo, elem.tInfo.lUid)) {
                    stats = BaseApplication.getStringRes(R.string.added);
                } else if (action == RoomUsersDialog.ACTION_REMOVE && RoomUtils.isSpeaker(RoomUserManager.roomInfo, elem.tInfo.lUid)) {
                    stats = BaseApplication.getStringRes(R.string.added);
                }
            } else if (role == 1) {
                if (action == RoomUsersDialog.ACTION_ADD && RoomUtils.isGuest(RoomUserManager.roomInfo, elem.tInfo.lUid)) {
                    stats = BaseApplication.getStringRes(R.string.added);
                } else if (action == RoomUsersDialog.ACTION_REMOVE && RoomUtils.isCohost(RoomUserManager.roomInfo, elem.tInfo.lUid)) {
                    stats = BaseApplication.getStringRes(R.string.added);
                }
            }
            statsView.setText(stats);
        }
    }

}
