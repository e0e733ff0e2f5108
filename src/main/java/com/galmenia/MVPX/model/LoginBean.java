/*
 * Holds the result of a login, including the token, and makes it Parcelable; writing and reading
 * walk the same seven fields in the same order.
 */
package com.galmenia.MVPX.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginBean implements Parcelable{
    public int memberId;
    public String nickname;
    public String mobile;
    public int authenticateStatus;
    public String token;
    public boolean isFirst;
    public int bonusMinutes;//分钟

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.memberId);
        dest.writeString(this.nickname);
        dest.writeString(this.mobile);
        dest.writeInt(this.authenticateStatus);
        dest.writeString(this.token);
        // isFirst is stored as byte 1 or 0, and the constructor turns any nonzero byte back into
        // true.
        dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
        dest.writeInt(this.bonusMinutes);
    }

    public LoginBean() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; an added field needs a matching write
     * and read at the same position in both.
     */
    protected LoginBean(Parcel in) {
        this.memberId = in.readInt();
        this.nickname = in.readString();
        this.mobile = in.readString();
        this.authenticateStatus = in.readInt();
        this.token = in.readString();
        this.isFirst = in.readByte() != 0;
        this.bonusMinutes = in.readInt();
    }

    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel source) {
            return new LoginBean(source);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };
}
