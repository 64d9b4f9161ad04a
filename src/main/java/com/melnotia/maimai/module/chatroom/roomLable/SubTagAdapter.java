/*
 * Supplies tag views for a FlowTagLayout from a list of room types and answers which positions are
 * checked by comparing typeId against a separate checked list. setTags replaces both lists and
 * addTags appends to them; both end in a notify so the layout redraws.
 */
package com.melnotia.maimai.module.chatroom.roomLable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.ui.widget.flowTagLayout.FlowTagAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubTagAdapter extends BaseAdapter implements FlowTagAdapter {
    private final Context context;
    private final List<RoomTypeInfo> tags;
    private final List<RoomTypeInfo> checkedTags;

    public SubTagAdapter(Context context) {
        this.context = context;
        tags = new ArrayList<>();
        checkedTags = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a new view on every call and ignores the recycled one; a null item keeps the
        // layout's default text.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.couser_tag_item, null);
        TextView tv = view.findViewById(R.id.tv_tag);
        RoomTypeInfo item = tags.get(position);
        if (item != null) {
            tv.setText(item.name);
        }
        return view;
    }

    /**
     * Null or empty lists are skipped, yet notifyDataSetChanged runs in every case.
     */
    public void addTags(List<RoomTypeInfo> tagList, List<RoomTypeInfo> checkedList) {
        if (tagList != null && tagList.size() > 0) {
            this.tags.addAll(tagList);
        }
        if (checkedList != null && checkedList.size() > 0) {
            this.checkedTags.addAll(checkedList);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Clearing first turns the append in addTags into a full replacement of both lists.
     */
    public void setTags(List<RoomTypeInfo> tagList, List<RoomTypeInfo> checkedList) {
        this.tags.clear();
        this.checkedTags.clear();
        addTags(tagList, checkedList);
    }

    /**
     * Matches by typeId rather than by instance, so a checked entry built apart from the tag still
     * counts; a position at or past the end returns false.
     */
    @Override
    public boolean isChecked(int position) {
        RoomTypeInfo subTagItem = null;
        if (tags.size() > position) {
            subTagItem = tags.get(position);
        }
        if (subTagItem != null) {
            for (RoomTypeInfo item : checkedTags) {
                if (item != null && item.typeId == subTagItem.typeId) {
                    return true;
                }
            }
        }
        return false;
    }
}
