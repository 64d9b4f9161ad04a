/*
 * Holds one user's vote entry: id, avatar, nickname and count. It is Parcelable so it can be
 * passed between Android components, and it also implements Serializable.
 */
package com.melnotia.maimai.vote.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VoteUser implements Parcelable,Serializable {
    public long uid;
    public String avatar;
    public String nick;
    public int num;

    public VoteUser(){

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing the order or a type
     * on one side without the other makes the parcel misread.
     */
    protected VoteUser(Parcel in) {
        uid = in.readLong();
        avatar = in.readString();
        nick = in.readString();
        num = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(avatar);
        dest.writeString(nick);
        dest.writeInt(num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoteUser> CREATOR = new Creator<VoteUser>() {
        @Override
        public VoteUser createFromParcel(Parcel in) {
            return new VoteUser(in);
        }

        @Override
        public VoteUser[] newArray(int size) {
            return new VoteUser[size];
        }
    };
}
