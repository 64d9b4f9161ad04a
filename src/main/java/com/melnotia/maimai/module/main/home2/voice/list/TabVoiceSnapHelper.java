/*
 * Snaps a RecyclerView one page at a time like PagerSnapHelper, and tells an
 * OnSnapPositionListener which position a fling will settle on. It also logs every scroll state
 * change and scroll offset of the attached list.
 */
package com.melnotia.maimai.module.main.home2.voice.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.log.Logger;

public class TabVoiceSnapHelper extends PagerSnapHelper {

    private static final String TAG = "TabVoiceSnapHelper";
    /**
     * Public and also set through setOnSnapPositionListener; null means no callback.
     */
    public OnSnapPositionListener listener;
    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // A null list detaches the helper and adds no scroll listener.
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.tag(TAG).info("onScrollStateChanged: newState:" + newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.tag(TAG).info("onScrolled: dx:" + dx + " , dy:" + dy);
            }
        });
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // The base class asks for a target when handling a fling, so a slow drag that settles
        // without a fling does not reach the listener. The listener is told before the snap scroll
        // finishes, and the position may be RecyclerView.NO_POSITION when no target is found.
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        Logger.tag(TAG).info("findTargetSnapPosition:" + position);
        if (listener != null) {
            listener.onSnapPosition(position);
        }
        return position;
    }

    public void setOnSnapPositionListener(OnSnapPositionListener listener) {
        this.listener = listener;
    }


    public interface OnSnapPositionListener {
        void onSnapPosition(int position);
    }
}
