/*
 * Two RecyclerView holders, one per search row layout. Each looks up its image, name and id views
 * once in its constructor, so binding reuses the fields instead of searching the row again.
 */
package com.melnotia.maimai.ui.widget.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;

/**
 * The holders of the search result rows (layouts search_result_room and search_result_user).
 */
public class ViewHolderContainer {

    /**
     * Holder for a room result row, which ViewHolderBinder.bindRoom fills with the cover, name and
     * id and makes open the room.
     */
    public static class SearchRoomHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView name;
        public final TextView id;

        public SearchRoomHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.search_room_cover);
            name = itemView.findViewById(R.id.search_room_name);
            id = itemView.findViewById(R.id.search_room_id);
        }
    }

    /**
     * Holder for a user result row, filled by ViewHolderBinder.bindUser. A field is null if the
     * inflated layout lacks its id.
     */
    public static class SearchUserHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView name;
        public final TextView id;

        public SearchUserHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.search_user_avatar);
            name = itemView.findViewById(R.id.search_user_name);
            id = itemView.findViewById(R.id.search_user_id);
        }
    }
}
