/*
 * A RectF whose constructor swaps left and right in right-to-left layouts, so callers pass start
 * then end and read them back with getStart and getEnd. In RTL, new RTLRectF(100, 0, 80, 10)
 * stores left 80 and right 100, and getStart returns 100.
 */
package com.melnotia.maimai.ui;

import android.graphics.RectF;

import com.melnotia.maimai.utils.RtlUtil;

public class RTLRectF extends RectF {

    public RTLRectF() {
        super();
    }

    public RTLRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        if (RtlUtil.isRtlLayout()) {
            this.right = left;
            this.left = right;
        }
    }

    public float getStart() {
        if (RtlUtil.isRtlLayout()) {
            return this.right;
        }
        return this.left;
    }

    public float getEnd() {
        if (RtlUtil.isRtlLayout()) {
            return this.left;
        }
        return this.right;
    }
}
