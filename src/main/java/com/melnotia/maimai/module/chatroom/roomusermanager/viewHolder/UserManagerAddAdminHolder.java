package com.melnotia.maimai.module.chatroom.roomusermanager.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.kitolite.R;
import com.melnotia.maimai.common.util.ResourceUtils;

public class UserManagerAddAdminHolder extends RecyclerView.ViewHolder {
    public TextView addButton;

    public UserManagerAddAdminHolder(View itemView) {
        super(itemView);
        // The view id comes from com.melnotia.kitolite.R while the label comes from com.dallevex.keke.R,
        // so both must define their resource.
        addButton = itemView.findViewById(R.id.btn_add);
    }

    public void bind(UserManagerItem item, int roomType) {
        if(item == null) {
            return;
        }
        addButton.setText(ResourceUtils.getString(com.dallevex.keke.R.string.room_add_admin));
    }
}
