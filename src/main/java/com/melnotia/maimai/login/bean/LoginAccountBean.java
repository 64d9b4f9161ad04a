/*
 * Carries one account's session uid, id, nickname, coin count and amount, plus a selection flag.
 * It can be passed as a Parcelable or as a Serializable. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so any field added to one must be added to the
 * other at the same position.
 */
package com.melnotia.maimai.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LoginAccountBean implements Parcelable , Serializable {

    /** 会话身份唯一标识 **/
    String sessionUid;
    /** 用户id **/
    long mmId;
    /** 昵称 **/
    String nickname;
    /** 金币 **/
    long mcoin;
    /** 真金 **/
    long orderAmount;

    /**
     * These Expose flags apply only when Gson is built to honour Expose annotations, and then
     * isSelect is never written or read. Java serialization still includes the field.
     */
    @Expose(deserialize = false, serialize = false)
    boolean isSelect;

    public LoginAccountBean() {

    }

    /**
     * Reads in the same order writeToParcel writes; a mismatch would shift every later value.
     */
    protected LoginAccountBean(Parcel in) {
        sessionUid = in.readString();
        mmId = in.readLong();
        nickname = in.readString();
        mcoin = in.readLong();
        orderAmount = in.readLong();
        // The boolean is read back from one byte, and any non-zero value means selected.
        isSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionUid);
        dest.writeLong(mmId);
        dest.writeString(nickname);
        dest.writeLong(mcoin);
        dest.writeLong(orderAmount);
        // Writes true as byte 1 and false as byte 0.
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild single beans and arrays of them from a Parcel.
     */
    public static final Creator<LoginAccountBean> CREATOR = new Creator<LoginAccountBean>() {
        @Override
        public LoginAccountBean createFromParcel(Parcel in) {
            return new LoginAccountBean(in);
        }

        @Override
        public LoginAccountBean[] newArray(int size) {
            return new LoginAccountBean[size];
        }
    };

    public String getSessionUid() {
        return sessionUid;
    }

    public void setSessionUid(String sessionUid) {
        this.sessionUid = sessionUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getMcoin() {
        return mcoin;
    }

    public void setMcoin(long mcoin) {
        this.mcoin = mcoin;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public long getMmId() {
        return mmId;
    }

    public void setMmId(long mmId) {
        this.mmId = mmId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        return "LoginAccountBean{" +
                "sessionUid='" + sessionUid + '\'' +
                ", mmId=" + mmId +
                ", nickname='" + nickname + '\'' +
                ", mcoin=" + mcoin +
                ", orderAmount=" + orderAmount +
                ", isSelect=" + isSelect +
                '}';
    }
}
