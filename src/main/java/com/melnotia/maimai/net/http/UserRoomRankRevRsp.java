/*
 * Holds a ranking response made of a total amount, contribution-ratio bands and per-user entries.
 */
package com.melnotia.maimai.net.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class UserRoomRankRevRsp {
  public long totalAmount;
  public List<RewardRatio> rewardRatios;
  public List<UserRoomRankRev> list;

  /**
   * A band can be sent through a Parcel via CREATOR, or through Java serialization.
   */
  public static class RewardRatio implements Parcelable, Serializable {
    public int min;//最低贡献值
    public int max;//最大贡献值
    public double ratio;//贡献值比例


    /**
     * Fields are read as min, max, then ratio. This order must match writeToParcel, or the values
     * shift into the wrong fields.
     */
    protected RewardRatio(Parcel in) {
      min = in.readInt();
      max = in.readInt();
      ratio = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(min);
      dest.writeInt(max);
      dest.writeDouble(ratio);
    }

    @Override
    public int describeContents() {
      // The contents hold no file descriptors, so this returns zero.
      return 0;
    }

    public static final Creator<RewardRatio> CREATOR = new Creator<RewardRatio>() {
      @Override
      public RewardRatio createFromParcel(Parcel in) {
        return new RewardRatio(in);
      }

      @Override
      public RewardRatio[] newArray(int size) {
        return new RewardRatio[size];
      }
    };
  }
}
