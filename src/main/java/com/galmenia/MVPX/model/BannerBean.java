/*
 * Carries one banner entry and makes it Parcelable so it can be passed in a Bundle or Intent.
 * writeToParcel and the Parcel constructor move the same seven fields in the same order.
 */
package com.galmenia.MVPX.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 "bannerName": "快手游戏",                         //banner拼图名称
 "bannerDesc": "快手游戏",                         //banner拼图描述
 "jumpType": "1",                                 //跳转类型 1游戏配置 2游戏包名 3游戏玩法 4h5游戏
 "jumpUrl":"http://192.168.0.123:8888/",          //根据跳转类型的不同内容不同 h5时是个url
 "sort":7,   //排序
 "bannerImg":"/web/server/upload/rotarysImg/xxx.png"   //轮播图地址
 "zennoRioConfigId": "1",    // 游戏ID
 */
public class BannerBean implements Parcelable {
    public String bannerName;
    public String bannerDesc;
    public int jumpType;
    public String jumpUrl;
    public int sort;
    public String bannerImg;
    public String zennoRioConfigId;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must match the Parcel constructor exactly. A Parcel stores values without names,
     * so swapping two writes would make the reader assign, for example, the description to the
     * name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bannerName);
        dest.writeString(this.bannerDesc);
        dest.writeInt(this.jumpType);
        dest.writeString(this.jumpUrl);
        dest.writeInt(this.sort);
        dest.writeString(this.bannerImg);
        dest.writeString(this.zennoRioConfigId);
    }

    public BannerBean() {
    }

    /**
     * Protected so that instances are rebuilt from a Parcel through CREATOR; it reads the fields
     * back in the order writeToParcel wrote them.
     */
    protected BannerBean(Parcel in) {
        this.bannerName = in.readString();
        this.bannerDesc = in.readString();
        this.jumpType = in.readInt();
        this.jumpUrl = in.readString();
        this.sort = in.readInt();
        this.bannerImg = in.readString();
        this.zennoRioConfigId = in.readString();
    }

    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
