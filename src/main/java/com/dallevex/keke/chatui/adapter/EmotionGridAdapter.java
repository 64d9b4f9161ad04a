/*
 * Supplies the cells of one emotion grid page: an image cell for each emotion key in the list,
 * plus a delete button as the last cell. Each cell is a new square image view whose side is
 * gridSize and whose padding is an eighth of that. Its drawable is the resource id that
 * EmotionRegistry holds for the key.
 */
package com.dallevex.keke.chatui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallevex.keke.chatui.parser.EmotionRegistry;
import com.melnotia.maimai.ui.widget.SafeImageView;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.master.module.im.R;

/**
 * 表情选择面板GridView适配器
 */
public class EmotionGridAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the Context alive.
     */
    private WeakReference<Context> contextRef;

    private List<String> emotions;
    // grid中图片的宽高
    private int gridSize;

    public EmotionGridAdapter(Context context, List<String> emotions, int gridSize) {
        this.contextRef = new WeakReference<>(context);
        this.emotions = emotions;
        this.gridSize = gridSize;
    }

    @Override
    public int getCount() {
        // The extra slot is the delete cell, which always comes last.
        return emotions.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getEmotion(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getEmotion(int position) {
        return emotions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new view is built on every call.
        ImageView imageView = new SafeImageView(contextRef.get());
        // For example, a gridSize of 96 gives 12 px of padding on each side and leaves a 72 px
        // image area.
        imageView.setPadding(gridSize / 8, gridSize / 8, gridSize / 8, gridSize / 8);
        imageView.setLayoutParams(new AbsListView.LayoutParams(gridSize, gridSize));
        if (position == getCount() - 1) {
            imageView.setImageResource(R.drawable.compose_emotion_delete);
        } else {
            String emotion = emotions.get(position);
            Integer resId = EmotionRegistry.emotions.get(emotion).resId;
            imageView.setImageResource(resId);
        }
        return imageView;
    }
}
