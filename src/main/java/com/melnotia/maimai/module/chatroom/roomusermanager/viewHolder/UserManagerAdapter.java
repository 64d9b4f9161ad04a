/*
 * RecyclerView adapter for the room user manager list, where each UserManagerItem's type picks one
 * of nine row layouts: section headers, admin and receptionist rows, add buttons, empty
 * placeholders and a tip. Items arrive through the constructor or updateItems. fillUserInfo then
 * swaps in fresher UserInfo from RoomUserManager.userInfos and redraws. Clicks on add and remove
 * buttons are forwarded to the UserManagerListener, which also supplies the room type that header,
 * add and tip rows use for their text. Every listener use is null-checked, so with no listener set
 * the clicks do nothing and roomType falls back to 0.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.roomusermanager.UserManagerListener;
import com.melnotia.maimai.module.chatroom.roomusermanager.data.RoomUserManager;
import com.melnotia.maimai.net.model.jce.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until a list is passed to the constructor or updateItems runs. A list from the
     * constructor is used as is, so updateItems clears and appends to the caller's own list.
     */
    private List<UserManagerItem> items;

    private UserManagerListener listener;
    public void setListener(UserManagerListener listener) {
        this.listener = listener;
    }

    public UserManagerAdapter(){}
    public UserManagerAdapter(List<UserManagerItem> items) {
        this.items = items;
    }

    /**
     * With reset true the old rows are dropped and replaced by items; with reset false items are
     * appended. For example, 3 rows plus 2 new items give 2 rows when resetting and 5 when not.
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void updateItems(List<UserManagerItem> items, boolean reset) {
        if(this.items == null) {
            this.items = new ArrayList<>();
        }
        if(reset) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Iterates items directly, so it may only run after items has been set. An item's UserInfo is
     * replaced only when the cache has an entry for its lUid; items missing from the cache keep
     * the UserInfo they had.
     */
    public void fillUserInfo() {
        for(UserManagerItem item : items) {
            if(item != null && item.getUserInfo() != null) {
                UserInfo userInfo = RoomUserManager.userInfos.get(item.getUserInfo().lUid);
                if(userInfo != null) {
                    item.setUserInfo(userInfo);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<UserManagerItem> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside the list or a null item falls back to type 0, the admin header
        // layout.
        if(items != null && position < items.size()) {
            UserManagerItem item = items.get(position);
            if(item != null) {
                return item.getType();
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only types 0 to 8 get a layout; any other type leaves holder null. Item types must
        // therefore stay in this range.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_addadmin_header, parent, false);
                holder = new UserManagerAdminHeaderHolder(view);
                break;
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_addreceptionist_header, parent, false);
                holder = new UserManagerReceptionistHeaderHolder(view);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_admin, parent, false);
                holder = new UserManagerAdminHolder(view);
                break;
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_receptionist, parent, false);
                holder = new UserManagerReceptionistHolder(view);
                break;
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_addadmin, parent, false);
                holder = new UserManagerAddAdminHolder(view);
                break;
            }
            case 5: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_addreceptionist, parent, false);
                holder = new UserManagerAddReceptionistHolder(view);
                break;
            }
            case 6: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_adminempty, parent, false);
                holder = new UserManagerAdminEmptyHolder(view);
                break;
            }
            case 7: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_receptionistempty, parent, false);
                holder = new UserManagerReceptionistEmptyHolder(view);
                break;
            }
            case 8: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usermanager_managertip, parent, false);
                holder = new UserManagerTipHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reading the type before the bounds check is harmless, because getItemViewType does its
        // own range check and returns 0 out of range.
        final int viewType = getItemViewType(position);
        if(items == null || position >= items.size()) {
            return;
        }
        final UserManagerItem item = items.get(position);
        if(item == null) {
            return;
        }
        switch (viewType) {
            case 0: {
                // Without a listener the room type is taken as 0, so the header shows the
                // admin-based count.
                int roomType = listener!=null?listener.getRoomType():0;
                UserManagerAdminHeaderHolder headerHolder = (UserManagerAdminHeaderHolder)holder;
                headerHolder.bind(item, roomType);
                // A new click listener is set on every bind and replaces the one from the row this
                // holder showed before it was recycled.
                headerHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.showAddAdminDialog();
                        }
                    }
                });
                break;
            }
            case 1: {
                int roomType = listener!=null?listener.getRoomType():0;
                UserManagerReceptionistHeaderHolder headerHolder = (UserManagerReceptionistHeaderHolder)holder;
                headerHolder.bind(item, roomType);
                headerHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.showAddReceptionistDialog();
                        }
                    }
                });
                break;
            }
            case 2: {
                UserManagerAdminHolder adminHolder = (UserManagerAdminHolder)holder;
                adminHolder.bind(item);
                adminHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            // The listener gets the position this row was bound at, an index into
                            // items. updateItems and fillUserInfo both call notifyDataSetChanged,
                            // which rebinds rows and refreshes that index.
                            listener.confirmRemoveAdmin(position);
                        }
                    }
                });
                break;
            }
            case 3: {
                UserManagerReceptionistHolder receptionistHolder = (UserManagerReceptionistHolder)holder;
                receptionistHolder.bind(item);
                receptionistHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.confirmRemoveReceptionist(position);
                        }
                    }
                });
                break;
            }
            // Types 4 and 0 both open the add-admin dialog, and types 5 and 1 both open the
            // add-receptionist dialog; only the row layout differs.
            case 4: {
                int roomType = listener!=null?listener.getRoomType():0;
                UserManagerAddAdminHolder addAdminHolder = (UserManagerAddAdminHolder)holder;
                addAdminHolder.bind(item, roomType);
                addAdminHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.showAddAdminDialog();
                        }
                    }
                });
                break;
            }
            case 5: {
                int roomType = listener!=null?listener.getRoomType():0;
                UserManagerAddReceptionistHolder addReceptionistHolder = (UserManagerAddReceptionistHolder)holder;
                addReceptionistHolder.bind(item, roomType);
                addReceptionistHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.showAddReceptionistDialog();
                        }
                    }
                });
                break;
            }
            // The empty holders' bind does nothing, so these rows show their layout unchanged.
            case 6: {
                UserManagerAdminEmptyHolder emptyHolder = (UserManagerAdminEmptyHolder)holder;
                emptyHolder.bind(item);
                break;
            }
            case 7: {
                UserManagerReceptionistEmptyHolder emptyHolder = (UserManagerReceptionistEmptyHolder)holder;
                emptyHolder.bind(item);
                break;
            }
            case 8: {
                int roomType = listener!=null?listener.getRoomType():0;
                UserManagerTipHolder tipHolder = (UserManagerTipHolder) holder;
                tipHolder.bind(item, roomType);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows until items has been set, so RecyclerView does not bind anything before
        // then.
        return items != null ? items.size() : 0;
    }
}
