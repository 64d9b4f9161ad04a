/*
 * Keeps two shared pieces of state: users, the avatars listed, and selectIds, the uids chosen.
 * setUserInfo resets the choice and loads the seat users through onSeatUsersUpdated, and the
 * SeatUserListener callbacks rebuild or patch users later. Every change ends in refresh, which
 * redraws the "all" switch and the avatars from that state. The views are built in code: a
 * TextView for "all", followed by a horizontal RecyclerView of avatars. Callers read the result
 * through getSelectIds.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.gifs.SeatUserListener;
import com.melnotia.maimai.net.model.RoomSeatUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.roomManager.RoomUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The row of receivers above the gift and equipment panels: an "all" switch and the users on
 * the seats (the sender left out), each tapped on or off. A user the panel was opened for is
 * chosen at start; with a single possible receiver that one is chosen.
 */
public class GiftSelectUserLayout extends LinearLayout implements SeatUserListener {

    /**
     * Every entry has non-null info, because uidOf reads it without a check.
     */
    private final List<RoomSeatUserInfo> users = new ArrayList<>();
    /**
     * A LinkedHashSet holds no duplicates and keeps the order in which users were chosen, and
     * getSelectIds returns that order.
     */
    private final Set<Long> selectIds = new LinkedHashSet<>();
    private RoomUserInfo userInfo;
    private TextView allView;
    private UserAdapter adapter;

    public GiftSelectUserLayout(Context context) {
        this(context, null);
    }

    public GiftSelectUserLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftSelectUserLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        allView = new TextView(context);
        allView.setText(R.string.gift_all);
        allView.setGravity(Gravity.CENTER);
        int padding = dp(8);
        allView.setPadding(padding, padding, padding, padding);
        allView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects everybody, or clears the choice when everybody is already chosen.
                if (isSelectAll()) {
                    selectIds.clear();
                } else {
                    // Adds every listed uid; uids already chosen are ignored by the set.
                    for (RoomSeatUserInfo user : users) {
                        selectIds.add(uidOf(user));
                    }
                }
                refresh();
            }
        });
        addView(allView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);
        // Width 0 with weight 1 lets the avatar row take the width left after the "all" text.
        addView(recyclerView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Loads the seat users of the current room; userInfo (may be null) is the user the panel was
     * opened for, chosen at start and listed even when not on a seat.
     */
    public void setUserInfo(RoomUserInfo userInfo) {
        this.userInfo = userInfo;
        selectIds.clear();
        if (userInfo != null) {
            // Chosen before the list loads; it survives the pruning in onSeatUsersUpdated, because
            // that method always lists this user.
            selectIds.add(userInfo.lUid);
        }
        // Reuses the seat-update path, so the list is rebuilt, pruned and redrawn in one place.
        onSeatUsersUpdated(RoomUtils.getSeatUserListWithoutSelf());
    }

    @Override
    public void onSeatUsersUpdated(List<RoomSeatUserInfo> seatUsers) {
        // The list is rebuilt from scratch each time; a null list gives an empty list, and entries
        // without info are dropped.
        users.clear();
        if (seatUsers != null) {
            for (RoomSeatUserInfo user : seatUsers) {
                if (user != null && user.getInfo() != null) {
                    users.add(user);
                }
            }
        }
        // When the target is not seated, it is wrapped in a new RoomSeatUserInfo and put first, so
        // it always appears.
        if (userInfo != null && indexOf(userInfo.lUid) < 0) {
            RoomSeatUserInfo target = new RoomSeatUserInfo();
            target.setInfo(userInfo);
            target.setUserPos(-2);
            users.add(0, target);
        }
        // Users who left their seat can't be chosen any more.
        List<Long> present = new ArrayList<>();
        for (RoomSeatUserInfo user : users) {
            present.add(uidOf(user));
        }
        selectIds.retainAll(present);
        // Only when nothing is chosen: e.g. one listed user and an empty choice makes that user
        // chosen; with two users nothing is chosen automatically.
        if (selectIds.isEmpty() && users.size() == 1) {
            selectIds.add(uidOf(users.get(0)));
        }
        refresh();
    }

    @Override
    public void onSeatUserUpdated(RoomSeatUserInfo user) {
        // Entries without info are ignored, since uidOf needs it.
        if (user == null || user.getInfo() == null) return;
        // Replaces the entry with the same uid in place, or appends a new one; the choice is left
        // unchanged.
        int index = indexOf(uidOf(user));
        if (index >= 0) {
            users.set(index, user);
        } else {
            users.add(user);
        }
        refresh();
    }

    public List<Long> getSelectIds() {
        // A copy, so callers cannot change the selection through it.
        return new ArrayList<>(selectIds);
    }

    public boolean isSelectAll() {
        // Compares counts only: 3 listed and 3 chosen counts as all. An empty list never counts as
        // all.
        return !users.isEmpty() && selectIds.size() == users.size();
    }

    private void refresh() {
        // Called after every change to the list or the choice, so the switch and the avatars
        // always match selectIds.
        allView.setSelected(isSelectAll());
        allView.setTextColor(isSelectAll() ? Color.parseColor("#04DEC8") : Color.GRAY);
        adapter.notifyDataSetChanged();
    }

    private int indexOf(long uid) {
        for (int i = 0; i < users.size(); i++) {
            // Linear search by uid; returns -1 when the uid is not listed.
            if (uidOf(users.get(i)) == uid) return i;
        }
        return -1;
    }

    private static long uidOf(RoomSeatUserInfo user) {
        return user.getInfo().lUid;
    }

    private int dp(int value) {
        // Converts dp to pixels for the current display density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView avatar = new ImageView(parent.getContext());
            int size = dp(36);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            avatar.setLayoutParams(params);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setPadding(dp(2), dp(2), dp(2), dp(2));
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(avatar) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final RoomSeatUserInfo user = users.get(position);
            ImageView avatar = (ImageView) holder.itemView;
            RoomUserInfo info = user.getInfo();
            GlideUtils.loadImage(avatar.getContext(), avatar, info.sAvatar);
            avatar.setContentDescription(info.sNickName);
            // Copied into a final local for the listener; each refresh rebinds every row, so the
            // listener always matches the row's current user.
            final long uid = info.lUid;
            boolean selected = selectIds.contains(uid);
            avatar.setSelected(selected);
            // An unchosen avatar is faded to half alpha with a clear background; a chosen one is
            // opaque, and its colored background shows through the 2dp padding as a ring.
            avatar.setAlpha(selected ? 1f : 0.5f);
            avatar.setBackgroundColor(selected ? Color.parseColor("#04DEC8") : Color.TRANSPARENT);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the choice: remove returns false when the uid was not chosen, and
                    // then it is added.
                    if (!selectIds.remove(uid)) {
                        selectIds.add(uid);
                    }
                    refresh();
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
}
