/*
 * Serializable and Parcelable gift model. Image and animation paths are stored as given, and each
 * URL getter passes them through addPrefix, which joins relative paths to
 * GiftManager.getImageHost(). Identity is the gid alone: equals and hashCode ignore every other
 * field, so two gifts with the same gid but different prices match in sets and maps. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order.
 * buildFromGift copies another gift's fields into this instance.
 */
package com.melnotia.maimai.net.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnotia.maimai.module.gift.GiftManager;

import java.io.Serializable;

public class Gift implements Parcelable,Serializable {

    /**
     * Named values for the type field: normal, special, weekly-rank and lucky-wheel gifts.
     */
    public static final int GIFT_NORMAL = 0;//一般礼物
    public static final int GIFT_SPECIAL = 1;//特殊礼物
    public static final int GIFT_WEEKRANK =2;//周榜礼物
    public static final int GIFT_LUCKY = 3;// 幸运大轮盘
    private long gid; ///< 礼物ID
    private String giftName; ///< 礼物名称
    private String gUrl; ///<礼物大图 url
    private String bUrl; ///< 背包中礼物显示 URL
    private String dUrl; ///< 礼物动画
    private String tUrl; ///< 礼物 图标 pk
    private String toUrl;//拖动礼物
    private int money; ///< 礼物金额
    private int order; ///< 排序
    private int type; ///< 礼物类型
    private int pos;
    private long lastUpdateMillis;
    private String icon;
    private int clickType;
    private String coverImg;
    private String magicUrl;


    private String tabBgImg;//礼物专属tab背景图
    private String tabText;//礼物专属tab文案


    /**
     * Returns the tab background through addPrefix, so a relative path comes back with the image
     * host in front.
     */
    public String getTabBgImg() {
        return addPrefix(tabBgImg);
    }

    public void setTabBgImg(String tabBgImg) {
        this.tabBgImg = tabBgImg;
    }

    /**
     * Returned unchanged, unlike the image getters, because the tab text is not a path.
     */
    public String getTabText() {
        return tabText;
    }

    public void setTabText(String tabText) {
        this.tabText = tabText;
    }

    public int getTabStyle() {
        return tabStyle;
    }

    public void setTabStyle(int tabStyle) {
        this.tabStyle = tabStyle;
    }

    private int tabStyle;




    public String getMagicUrl() {
        return addPrefix(magicUrl);
    }

    public void setMagicUrl(String magicUrl) {
        this.magicUrl = magicUrl;
    }

    public String getCoverImg() {
        return addPrefix(coverImg);
    }
    public void setCoverImg(String coverImg){
        this.coverImg =coverImg;
    }

    public String getToUrl() {
        return addPrefix(toUrl);
    }

    /**
     * Copies each listed field of gift into this instance, including gid, so equals matches gift
     * afterwards. Passing null throws NullPointerException on the first field read.
     */
    public void buildFromGift(Gift gift){
        this.gid = gift.gid;
        this.giftName = gift.giftName;
        this.gUrl = gift.gUrl;
        this.bUrl = gift.bUrl;
        this.dUrl = gift.dUrl;
        this.tUrl = gift.tUrl;
        this.money = gift.money;
        this.order = gift.order;
        this.type = gift.type;
        this.pos = gift.pos;
        this.lastUpdateMillis = gift.lastUpdateMillis;
        this.icon =gift.icon;
        this.clickType = gift.clickType;
        this.toUrl =gift.toUrl;
        this.coverImg =gift.coverImg;
        this.magicUrl = gift.magicUrl;
        this.tabBgImg = gift.tabBgImg;
        this.tabText = gift.tabText;
        this.tabStyle = gift.tabStyle;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Gift gift = (Gift) o;

        // Only gid decides equality. Because the check uses getClass() rather than instanceof, an
        // instance of a subclass never equals a plain Gift.
        return gid == gift.gid;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit gid into 32 bits by XORing its high half into its low half, which gives
        // the same result as Long.hashCode. For example, gid 5 hashes to 5. Equal gids always give
        // equal hashes, as equals requires.
        return (int) (gid ^ (gid >>> 32));
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }

    public Gift() {
    }

    public Gift(long gid) {
        this.gid = gid;
    }
    /**
     * Reads values in exactly the order writeToParcel writes them. Parcel keeps no field names, so
     * moving or adding a field on one side alone shifts every later read onto the wrong value.
     */
    protected Gift(Parcel in) {
        gid = in.readLong();
        giftName = in.readString();
        gUrl = in.readString();
        bUrl = in.readString();
        dUrl = in.readString();
        tUrl = in.readString();
        toUrl = in.readString();
        money = in.readInt();
        order = in.readInt();
        type = in.readInt();
        pos = in.readInt();
        lastUpdateMillis = in.readLong();
        icon = in.readString();
        magicUrl = in.readString();
        tabBgImg = in.readString();
        tabText = in.readString();
        tabStyle = in.readInt();
    }

    /**
     * Required by the Parcelable contract so Android can rebuild Gift instances and arrays from a
     * Parcel.
     */
    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. The sequence of writes here is the sequence Gift(Parcel)
     * reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(gid);
        dest.writeString(giftName);
        dest.writeString(gUrl);
        dest.writeString(bUrl);
        dest.writeString(dUrl);
        dest.writeString(tUrl);
        dest.writeString(toUrl);
        dest.writeInt(money);
        dest.writeInt(order);
        dest.writeInt(type);
        dest.writeInt(pos);
        dest.writeLong(lastUpdateMillis);
        dest.writeString(icon);
        dest.writeString(magicUrl);
        dest.writeString(tabBgImg);
        dest.writeString(tabText);
        dest.writeInt(tabStyle);

    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    /**
     * Like every URL getter here, this returns the prefixed form while the setter stores the raw
     * value. So getGUrl after setGUrl("a.png") returns host plus "a.png", not "a.png".
     */
    public String getGUrl() {
        return addPrefix(gUrl);
    }

    public void setGUrl(String gUrl) {
        this.gUrl = gUrl;
    }


    public String getBUrl() {
        return addPrefix(bUrl);
    }

    public void setBUrl(String bUrl) {
        this.bUrl = bUrl;
    }


    public String getDUrl() {
        return addPrefix(dUrl);
    }

    public void setDUrl(String dUrl) {
        this.dUrl = dUrl;
    }

    public String getTUrl() {
        return addPrefix(tUrl);
    }

    public void setTUrl(String tUrl) {
        this.tUrl = tUrl;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public long getLastUpdateMillis() {
        return lastUpdateMillis;
    }

    public void setLastUpdateMillis(long lastUpdateMillis) {
        this.lastUpdateMillis = lastUpdateMillis;
    }

    public String getIcon() {
        return addPrefix(this.icon);
    }

    public void setIcon(String icon){
        this.icon = icon;
    }

    public int getClickType(){
        return clickType;
    }
    public void setClickType(int clickType){
        this.clickType = clickType;
    }

    /**
     * Adds GiftManager.getImageHost() in front only when name is non-empty and does not start with
     * http. For example, "a.png" becomes host + "a.png", a value starting with http is returned as
     * is, and null or empty input is returned unchanged. The method is public, so other code can
     * prefix any path the same way.
     */
    public String addPrefix(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!name.startsWith("http")) {
                return  GiftManager.getImageHost()+name;
            }
        }
        return name;
    }
    /**
     * Logs identity, name, the raw unprefixed URLs, price, order and type. The icon, tab and cover
     * fields are left out.
     */
    @Override
    public String toString() {
        return "Gift{" +
                "gid=" + gid +
                ", giftName='" + giftName + '\'' +
                ", gUrl='" + gUrl + '\'' +
                ", bUrl='" + bUrl + '\'' +
                ", dUrl='" + dUrl + '\'' +
                ", tUrl='" + tUrl + '\'' +
                ", toUrl='" + toUrl +'\'' +
                ", money=" + money +
                ", order=" + order +
                ", type=" + type +
                '}';
    }
}
