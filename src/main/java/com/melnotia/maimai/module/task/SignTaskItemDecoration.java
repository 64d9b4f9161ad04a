/*
 * Spaces the sign-day cells: each gets 6dp on the left and right and 12dp on top, and positions 0,
 * 3, 4 and 6 get a wider outer edge. Positions 0 and 3 get 18dp, and 4 and 6 get 54dp. The wide
 * edge is on the left for 0 and 4 and on the right for 3 and 6, swapped when RtlUtil reports a
 * right-to-left layout.
 */
package com.melnotia.maimai.module.task;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.utils.RtlUtil;

public class SignTaskItemDecoration extends RecyclerView.ItemDecoration {

    private int smallSpace;
    private int mediumSpace;
    private int largeSpace;

    public SignTaskItemDecoration(Context context) {
        smallSpace = ResourceUtils.dp(context, 6.0F);
        mediumSpace = ResourceUtils.dp(context, 18.0F);
        largeSpace = ResourceUtils.dp(context, 54.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view with no adapter position gets -1, matches none of the cases below and keeps only
        // the default gaps.
        int position = parent.getChildAdapterPosition(view);
        outRect.left = smallSpace;
        outRect.right = smallSpace;
        // The top gap is twice the small space, so 12dp.
        outRect.top = smallSpace * 2;
        // right-to-left layouts mirror the edge offsets
        if (RtlUtil.isRtlLayout()) {
            if (position == 0) {
                outRect.right = mediumSpace;
            } else if (position == 3) {
                outRect.left = mediumSpace;
            } else if (position == 4) {
                outRect.right = largeSpace;
            } else if (position == 6) {
                outRect.left = largeSpace;
            }
        } else {
            if (position == 0) {
                outRect.left = mediumSpace;
            } else if (position == 3) {
                outRect.right = mediumSpace;
            } else if (position == 4) {
                outRect.left = largeSpace;
            } else if (position == 6) {
                outRect.right = largeSpace;
            }
        }
    }
}
