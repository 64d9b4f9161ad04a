/*
 * Host skill with ids, a name and a Reward that can travel through Java serialization or an
 * Android Parcel, with CREATOR rebuilding instances and arrays from a Parcel.
 */
package com.melnotia.maimai.net.model.jce;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;

public class HostSkill implements Parcelable, Serializable {
    public static final Creator<HostSkill> CREATOR = new Creator<HostSkill>() {
        public HostSkill createFromParcel(Parcel parcel) {
            return new HostSkill(parcel);
        }

        public HostSkill[] newArray(int size) {
            return new HostSkill[size];
        }
    };
    public String name;
    public Reward reward;
    public long skillId;
    public long uid;

    /**
     * Reads skillId, uid and name in the order writeToParcel writes them; reward is not read, so
     * it stays null here.
     */
    protected HostSkill(Parcel in) {
        this.skillId = in.readLong();
        this.uid = in.readLong();
        this.name = in.readString();
    }

    /**
     * Writes three fields; any change here needs the matching change in the Parcel constructor's
     * read order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.skillId);
        parcel.writeLong(this.uid);
        parcel.writeString(this.name);
    }

    public int describeContents() {
        return 0;
    }
}
