/*
 * Plain holder for one installed app's metadata: name, version, package, icon and system/user
 * flags. All fields are public and set directly.
 */
package com.galmenia.MVPX.bean;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String name;//应用名
    public int versionCode = -1;//versionCode
    public String versionName;//versionName
    public String packageName;//包名
    public Drawable icon;//应用图标
    public boolean isRom;//是否系统应用
    public boolean isUser;//是否是用户应用

    @Override
    public String toString() {
        // Version code and version name are left out of this text.
        return "AppInfo{" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", icon=" + icon +
                ", isRom=" + isRom +
                ", isUser=" + isUser +
                '}';
    }
}
