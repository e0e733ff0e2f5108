package com.galmenia.MVPX.store.index;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galmenia.MVPX.model.LoginBean;
import com.galmenia.MVPX.model.UserBean;

/**
 * 登录信息（MMKV 持久化）
 */
public class LoginInfo implements Parcelable {
    public LoginBean loginBean;// 登录返回，含 token
    public UserBean userBean;// 用户信息，含会员状态
    public long getTokenTime;// 获取 token 的时间

    /**
     * 有 token 即已登录
     */
    public boolean isLogin() {
        // An empty token counts as logged out, the same as having no loginBean.
        return loginBean != null && !TextUtils.isEmpty(loginBean.token);
    }

    /**
     * 请求头使用，未登录时为空串
     */
    public String getToken() {
        // Never null, so it can go straight into a header.
        return isLogin() ? loginBean.token : "";
    }

    /**
     * 会员：zennoRioVipStatus == 1
     */
    public boolean isVip() {
        return userBean != null && userBean.zennoRioVipStatus == 1;
    }

    /**
     * 能否开始游戏：会员，或还有剩余体验时长
     */
    public boolean canPlay() {
        // A member can always play. Otherwise remaining time must be above 0. No userBean means
        // false.
        return isVip() || (userBean != null && userBean.zennoRioRemainTime > 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (loginBean, userBean, getTokenTime) must match the read order in the
        // Parcel constructor.
        dest.writeParcelable(this.loginBean, flags);
        dest.writeParcelable(this.userBean, flags);
        dest.writeLong(this.getTokenTime);
    }

    public LoginInfo() {
    }

    protected LoginInfo(Parcel in) {
        this.loginBean = in.readParcelable(LoginBean.class.getClassLoader());
        this.userBean = in.readParcelable(UserBean.class.getClassLoader());
        this.getTokenTime = in.readLong();
    }

    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel source) {
            return new LoginInfo(source);
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };
}
