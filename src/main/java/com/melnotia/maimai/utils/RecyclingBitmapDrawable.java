/*
 * Wraps a bitmap in a drawable that counts how many views display it and how many caches hold it.
 * Once both counts fall to zero after it has been displayed at least once, the bitmap is recycled.
 * Each setDisplaying or setCaching call must be paired with its opposite, since the counts only
 * move by one each way.
 */
package com.melnotia.maimai.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 内存优化,ImageView回收Bitmap
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    static final String TAG = "CountingBitmapDrawable";
    private boolean mHasDisplayed;
    private int mCacheRefs = 0;
    private int mDisplayRefs = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * 当ImageView显示/隐藏时调用
     */
    public void setDisplaying(boolean isDisplaying) {
        synchronized (this) {
            if (isDisplaying) {
                mDisplayRefs++;
                mHasDisplayed = true;
            } else {
                mDisplayRefs--;
            }
        }

        // 当没被使用时，删除它
        recycleIfUnused();
    }

    /**
     * 当MemoryCache添加/删除时调用
     */
    public void setCaching(boolean isCaching) {
        synchronized (this) {
            if (isCaching) {
                mCacheRefs++;
            } else {
                mCacheRefs--;
            }
        }

        // 当没被使用时，删除它
        recycleIfUnused();
    }

    /**
     * 没有被使用时删除，被使用立即返回
     */
    private synchronized void recycleIfUnused() {
        // A bitmap that was cached but never displayed is not recycled here. recycleBitmap forces
        // recycling regardless of the counts.
        if (mCacheRefs <= 0 && mDisplayRefs <= 0 && mHasDisplayed && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    public synchronized void recycleBitmap() {
        if (hasValidBitmap()) {
            getBitmap().recycle();
        }
    }
}
