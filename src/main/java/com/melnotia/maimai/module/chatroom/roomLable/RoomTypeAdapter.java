/*
 * Shows one row whose flow of tags lists every room type held in AppState.roomTypeList and marks
 * the ones in roomTypes as checked. Each getView builds a fresh SubTagAdapter from those two
 * lists. A tag selection rewrites roomTypes to the first selected type or to nothing, reports it
 * to the RoomTypeSelectListener, and notifies so the row is rebuilt with the new checked state.
 * setRoomTypes and setRoomType replace the selection from outside but do not notify.
 */
package com.melnotia.maimai.module.chatroom.roomLable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.ui.widget.flowTagLayout.FlowTagLayout;
import com.melnotia.maimai.ui.widget.flowTagLayout.OnTagSelectListener;

import java.util.ArrayList;
import java.util.List;

public class RoomTypeAdapter extends BaseAdapter {
    /**
     * Current selection: the tag listener and clear() keep it at zero or one entry, while
     * setRoomTypes can load several.
     */
    private List<RoomTypeInfo> roomTypes = new ArrayList<>();
    private RoomTypeSelectListener typeSelectListener;

    public RoomTypeAdapter(RoomTypeSelectListener typeSelectListener) {
        this.typeSelectListener = typeSelectListener;
    }

    public List<RoomTypeInfo> getRoomTypes() {
        return roomTypes;
    }

    /**
     * A null list is ignored and the old selection stays; since nothing is notified here, the new
     * contents appear only at the next getView.
     */
    public void setRoomTypes(List<RoomTypeInfo> roomTypeList) {
        if (roomTypes != null && roomTypeList != null) {
            roomTypes.clear();
            roomTypes.addAll(roomTypeList);
        }
    }

    /**
     * Replaces the selection with just this type; null is ignored.
     */
    public void setRoomType(RoomTypeInfo type) {
        if (roomTypes != null && type != null) {
            roomTypes.clear();
            roomTypes.add(type);
        }
    }

    /**
     * Always one row, however many types are selected; the tags inside that row carry the real
     * list.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_roomtype, parent, false);
            viewHolder.bigTitle = convertView.findViewById(R.id.tv_big);
            viewHolder.secondTags = convertView.findViewById(R.id.ftl_second);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new sub-adapter per call means the checked state always comes from roomTypes at bind
        // time, not from the recycled view.
        final SubTagAdapter subTagAdapter = new SubTagAdapter(parent.getContext());
        viewHolder.secondTags.setAdapter(subTagAdapter);
        // Copied so the indexes in selectedList resolve against the same list the sub-adapter was
        // filled with, even if AppState's list changes later.
        final List<RoomTypeInfo> tagList = new ArrayList<>();
        tagList.addAll(AppState.roomTypeList.get());
        viewHolder.secondTags.setTagCheckedMode(1);
        viewHolder.secondTags.setmTagDoubleCancel(3);
        subTagAdapter.setTags(tagList,roomTypes);
        viewHolder.secondTags.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onTagSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Example: selectedList [2] leaves roomTypes holding only tagList.get(2) and
                // passes it to the listener; an empty selection leaves roomTypes empty and passes
                // null. Only the first index is used.
                roomTypes.clear();
                if (selectedList.size() > 0) {
                    viewHolder.selectedIndex = selectedList.get(0);
                    RoomTypeInfo typeInfo = tagList.get(viewHolder.selectedIndex);
                    if (typeSelectListener != null) {
                        typeSelectListener.onRoomTypeSelected(typeInfo);
                    }
                    roomTypes.add(typeInfo);
                } else {
                    if (typeSelectListener != null) {
                        typeSelectListener.onRoomTypeSelected(null);
                    }
                }
                // Rebinds the row, so getView builds a new sub-adapter that checks the type just
                // stored.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Empties the selection and rebinds so no tag shows as checked; the select listener is not
     * called.
     */
    public void clear() {
        roomTypes.clear();
        notifyDataSetChanged();
    }

    static class ViewHolder {
        /**
         * Index into tagList of the last selected tag, or -1 before any selection.
         */
        int selectedIndex = -1;
        TextView bigTitle;
        FlowTagLayout secondTags;
    }

    /**
     * Receives the picked type, or null when a tag tap empties the selection.
     */
    public interface RoomTypeSelectListener {
        void onRoomTypeSelected(RoomTypeInfo typeInfo);
    }
}
