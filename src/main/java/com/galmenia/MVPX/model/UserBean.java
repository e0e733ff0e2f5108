/*
 * Holds a user's profile and membership fields and makes them Parcelable. writeToParcel and the
 * Parcel constructor handle all fifteen fields in one shared order.
 */
package com.galmenia.MVPX.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户实体
 *
 */
public class UserBean implements Parcelable{
    /**
     * memberId is a long, so it is written with writeLong and read with readLong; using the int
     * methods on one side would shift every later field.
     */
    public long memberId;// 用户ID
    public String nickname;// 昵称
    public String mobile;// 手机号
    public int authenticateStatus;// 0-未认证 1-审核中 2-审核通过 3-审核拒绝
    public String username;//登录名 //快快
    public int status;//账号状态 0-激活 1-禁用
    public String createTime;//注册时间

    public String channel;//渠道号
    public String idCard;//user/queryUserInfo
    public int adult;// 0 代表未成年，1 代表是成年


    public String zennoRioDayGiveVipExpireTime;// 天赠
    public int zennoRioDayGiveVipStatus;// 天赠
    public String zennoRioVipExpireTime;// 会员账号赠送
    public int zennoRioVipStatus;// 会员账号
    public int zennoRioRemainTime;// 游戏时间剩余

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field here has a counterpart read in the Parcel constructor at the same position.
        // A new field must be added at the same place in both, or every value after it is read
        // from the wrong offset.
        dest.writeLong(this.memberId);
        dest.writeString(this.nickname);
        dest.writeString(this.mobile);
        dest.writeInt(this.authenticateStatus);
        dest.writeString(this.username);
        dest.writeInt(this.status);
        dest.writeString(this.createTime);
        dest.writeString(this.channel);
        dest.writeString(this.idCard);
        dest.writeInt(this.adult);
        dest.writeString(this.zennoRioDayGiveVipExpireTime);
        dest.writeInt(this.zennoRioDayGiveVipStatus);
        dest.writeString(this.zennoRioVipExpireTime);
        dest.writeInt(this.zennoRioVipStatus);
        dest.writeInt(this.zennoRioRemainTime);
    }

    public UserBean() {
    }

    /**
     * Rebuilds the user from a Parcel in writeToParcel's order; it is reached through CREATOR.
     */
    protected UserBean(Parcel in) {
        this.memberId = in.readLong();
        this.nickname = in.readString();
        this.mobile = in.readString();
        this.authenticateStatus = in.readInt();
        this.username = in.readString();
        this.status = in.readInt();
        this.createTime = in.readString();
        this.channel = in.readString();
        this.idCard = in.readString();
        this.adult = in.readInt();
        this.zennoRioDayGiveVipExpireTime = in.readString();
        this.zennoRioDayGiveVipStatus = in.readInt();
        this.zennoRioVipExpireTime = in.readString();
        this.zennoRioVipStatus = in.readInt();
        this.zennoRioRemainTime = in.readInt();
    }

    /**
     * CREATOR lets Android turn a Parcel, or a request for an array, back into UserBean objects.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
