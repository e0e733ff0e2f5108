/*
 * Plain data holder for one saved game login (id, account name, password, remark, order number)
 * that can be passed between components as a Parcelable; the parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.galmenia.MVPX.activity.accountManager.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountBean implements Parcelable {
    public String id;//账号id
    public String account;//账号
    public String password;//密码
    public String remark;//备注
    public String orderSn;
    /**
     * Not written to the parcel, so a bean rebuilt through CREATOR always starts with this false.
     */
    public boolean selected;//是否选中

    public AccountBean() {
    }

    protected AccountBean(Parcel in) {
        id = in.readString();
        account = in.readString();
        password = in.readString();
        remark = in.readString();
        orderSn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(remark);
        dest.writeString(orderSn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountBean> CREATOR = new Creator<AccountBean>() {
        @Override
        public AccountBean createFromParcel(Parcel in) {
            return new AccountBean(in);
        }

        @Override
        public AccountBean[] newArray(int size) {
            return new AccountBean[size];
        }
    };
}
