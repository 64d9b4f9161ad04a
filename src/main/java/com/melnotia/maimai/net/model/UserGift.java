package com.melnotia.maimai.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A gift and how many of it the user holds; passed between screens in bundles.
 */
public class UserGift implements Parcelable, Serializable {
    private Gift gift;
    private int num;

    public UserGift() {
    }

    /** A user gift standing for the gift with this id (for lookups by id). */
    public UserGift(long giftId) {
        this.gift = new Gift(giftId);
    }

    protected UserGift(Parcel in) {
        gift = in.readParcelable(Gift.class.getClassLoader());
        num = in.readInt();
    }

    public static final Creator<UserGift> CREATOR = new Creator<UserGift>() {
        @Override
        public UserGift createFromParcel(Parcel in) {
            return new UserGift(in);
        }

        @Override
        public UserGift[] newArray(int size) {
            return new UserGift[size];
        }
    };

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(gift, flags);
        dest.writeInt(num);
    }

    /** The same gift: equal gift ids. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserGift)) {
            return false;
        }
        Gift other = ((UserGift) o).gift;
        return gift == null ? other == null : other != null && gift.getGid() == other.getGid();
    }

    @Override
    public int hashCode() {
        return gift == null ? 0 : Long.hashCode(gift.getGid());
    }
}
