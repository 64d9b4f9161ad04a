/*
 * Binds block-list entries to rows that show an avatar and a name, with a divider rule that
 * differs for the last row. Tapping an avatar opens that user's zone page. The list passed to the
 * constructor is kept as items, and later pages are appended to it.
 */
package com.melnotia.maimai.module.setting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.launch.Navigator;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.model.jce.UsrRelaInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.ui.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class BlackListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, UsrRelaInfo> {

    private Context context;
    /**
     * This is the same list object as the constructor argument, so the caller's list and this
     * field see the same changes.
     */
    private List<UsrRelaInfo> items;

    public BlackListAdapter(Context context, List<UsrRelaInfo> pListItem) {
        super(pListItem);
        this.context = context;
        items = pListItem;
    }

    /**
     * Null or empty input adds nothing but still triggers a full refresh.
     */
    public void addItems(List<UsrRelaInfo> _items) {
        if (_items != null && _items.size() > 0) {
            items.addAll(_items);
        }
        notifyDataSetChanged();
    }

    /**
     * This does not notify the view, so callers must refresh it themselves.
     */
    public void clear() {
        items.clear();
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new BlackListViewHolder(
                inflater.inflate(R.layout.item_blacklist, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, final UsrRelaInfo info) {
        final BlackListViewHolder vh = (BlackListViewHolder) holder;
        // Only the last row hides the top line and shows the bottom line. Example: with 3 items,
        // positions 0 and 1 show the top line and position 2 shows the bottom line.
        if (position == items.size() - 1) {
            vh.topLine.setVisibility(View.GONE);
            vh.bottomLine.setVisibility(View.VISIBLE);
        } else {
            vh.topLine.setVisibility(View.VISIBLE);
            vh.bottomLine.setVisibility(View.GONE);
        }
        vh.nameView.setText(info.sName);
        GlideUtils.loadCenterCropImage(context, vh.avatarView, info.sAvatar, R.drawable.icon_personal_unlogin);
        vh.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserZoneActivity.class);
                // The blocked user's lTid is passed under the USER_ZONE_UID extra.
                intent.putExtra("USER_ZONE_UID", info.lTid);
                Navigator.startActivityWithTransition(context, intent, null);
            }
        });
    }

    /**
     * Looks up the four row views once, when the holder is created.
     */
    class BlackListViewHolder extends BaseRecyclerViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        public View topLine;
        public View bottomLine;

        public BlackListViewHolder(View view) {
            super(view);
            avatarView = (ImageView) findViewById(R.id.black_avatar);
            nameView = (TextView) findViewById(R.id.black_name);
            topLine = findViewById(R.id.con_line);
            bottomLine = findViewById(R.id.con_line_closed);
        }
    }
}
