/*
 * Carries an image URL with two size pairs, width and height plus originalWidth and
 * originalHeight, so the whole set can pass between Android components as a Parcelable. Getters
 * and setters each read or replace a single field. writeToParcel flattens all five fields, and the
 * Parcel constructor, reached through CREATOR, rebuilds them in the same order.
 */
package com.dallevex.keke.chatui.enity;

import android.os.Parcel;
import android.os.Parcelable;

public class FullImageInfo implements Parcelable {

    private int width;
    private int height;
    private int originalWidth;
    private int originalHeight;
    private String url;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four ints and then one string. The Parcel constructor must read them in exactly
        // this order: a Parcel carries no field names, so a swapped pair would silently exchange
        // values.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.originalWidth);
        dest.writeInt(this.originalHeight);
        dest.writeString(this.url);
    }

    public FullImageInfo() {
    }

    protected FullImageInfo(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.originalWidth = in.readInt();
        this.originalHeight = in.readInt();
        this.url = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays of them.
     */
    public static final Parcelable.Creator<FullImageInfo> CREATOR = new Parcelable.Creator<FullImageInfo>() {
        @Override
        public FullImageInfo createFromParcel(Parcel source) {
            return new FullImageInfo(source);
        }

        @Override
        public FullImageInfo[] newArray(int size) {
            return new FullImageInfo[size];
        }
    };
}
