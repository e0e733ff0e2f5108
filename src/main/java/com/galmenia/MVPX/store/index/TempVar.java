package com.galmenia.MVPX.store.index;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * app 临时变量（MMKV 持久化），暂无字段
 */
public class TempVar implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public TempVar() {
    }

    protected TempVar(Parcel in) {
    }

    public static final Creator<TempVar> CREATOR = new Creator<TempVar>() {
        @Override
        public TempVar createFromParcel(Parcel source) {
            return new TempVar(source);
        }

        @Override
        public TempVar[] newArray(int size) {
            return new TempVar[size];
        }
    };
}
