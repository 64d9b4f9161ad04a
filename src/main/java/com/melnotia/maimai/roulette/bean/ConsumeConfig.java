package com.melnotia.maimai.roulette.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What joining a wheel may cost: consumeType 1 gold, 2 silver, 3 ticket, and the amounts the
 * creator can pick from. Parcelable: the create dialog gets the list as an argument.
 */
public class ConsumeConfig implements Parcelable {
    public int consumeType;
    public List<Integer> values;

    public ConsumeConfig() {
    }

    protected ConsumeConfig(Parcel in) {
        consumeType = in.readInt();
        values = new ArrayList<>();
        in.readList(values, Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(consumeType);
        dest.writeList(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConsumeConfig> CREATOR = new Creator<ConsumeConfig>() {
        @Override
        public ConsumeConfig createFromParcel(Parcel in) {
            return new ConsumeConfig(in);
        }

        @Override
        public ConsumeConfig[] newArray(int size) {
            return new ConsumeConfig[size];
        }
    };
}
