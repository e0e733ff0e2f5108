package com.galmenia.MVPX.store.index;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * app 配置信息（MMKV 持久化）
 */
public class AppPrefer implements Parcelable {
    /**
     * true for a new instance until something else is stored.
     */
    public boolean isFirst = true;// 是否首次启动

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte, 1 for true. The Parcel constructor must read the fields in the order they are
        // written here.
        dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
    }

    public AppPrefer() {
    }

    protected AppPrefer(Parcel in) {
        this.isFirst = in.readByte() != 0;
    }

    public static final Creator<AppPrefer> CREATOR = new Creator<AppPrefer>() {
        @Override
        public AppPrefer createFromParcel(Parcel source) {
            return new AppPrefer(source);
        }

        @Override
        public AppPrefer[] newArray(int size) {
            return new AppPrefer[size];
        }
    };
}
