/*
 * Holds the display and behaviour options for the web view screen and is passed between components
 * as a Parcelable. The String constructor normalizes the url, while the Parcel constructor
 * restores every field that writeToParcel writes, in the same order. immersive is not written, so
 * after a parcel round trip it falls back to false.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.util.ResourceUtils;

public class PTWebViewConfig implements Parcelable {

    public PTWebViewConfig(String url) {
        if (!TextUtils.isEmpty(url) && !url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8)) {
            this.url = "http://" + url;
        } else {
            this.url = url;
        }
    }

    /**
     * 控制是否显示标题.
     */
    public boolean showTitle = true;

    /**
     * 状态栏颜色，默认白色.
     */
    @ColorInt
    public int statusBarColor = ResourceUtils.getColor(R.color.white);

    /**
     * 显示的标题
     */
    public String title;

    /**
     * h5页面的路径
     */
    public String url;

    /**
     * 控制webView内部进度条是否隐藏
     */
    public boolean hideProgress;

    /**
     * 控制进度条是否展示
     */
    public boolean showProgress = true;

    /**
     * 设置是否支持js
     */
    public boolean enableJavascript = true;

    /**
     * 设置是否支持缓存
     */
    public boolean enableCache = true;

    public boolean hideNavigation = false;

    /**
     * 全屏沉浸模式，不写入Parcel
     */
    public boolean immersive = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value. Booleans are stored as bytes, and any non-zero byte means true.
     */
    protected PTWebViewConfig(Parcel in) {
        showTitle = in.readByte() != 0;
        // Overwrites the white default from the field initializer with the parceled colour.
        statusBarColor = in.readInt();
        title = in.readString();
        url = in.readString();
        hideProgress = in.readByte() != 0;
        showProgress = in.readByte() != 0;
        enableJavascript = in.readByte() != 0;
        enableCache = in.readByte() != 0;
        // The url comes straight from the parcel, without the prefix step the String constructor
        // adds.
        hideNavigation = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it at the same position in the Parcel
        // constructor.
        dest.writeByte((byte) (showTitle ? 1 : 0));
        dest.writeInt(statusBarColor);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeByte((byte) (hideProgress ? 1 : 0));
        dest.writeByte((byte) (showProgress ? 1 : 0));
        dest.writeByte((byte) (enableJavascript ? 1 : 0));
        dest.writeByte((byte) (enableCache ? 1 : 0));
        dest.writeByte((byte) (hideNavigation ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by reflection when unparceling, for example through
     * getParcelableExtra.
     */
    public static final Parcelable.Creator<PTWebViewConfig> CREATOR = new Creator<PTWebViewConfig>() {
        @Override
        public PTWebViewConfig createFromParcel(Parcel in) {
            return new PTWebViewConfig(in);
        }

        @Override
        public PTWebViewConfig[] newArray(int size) {
            return new PTWebViewConfig[size];
        }
    };
}
