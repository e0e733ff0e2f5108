/*
 * Keeps one in-memory copy each of the login info, app preferences and temporary variables, loaded
 * from MMKV through MMKVHelper when the class initializes. Callers read and change these shared
 * objects through the getters, then call a save method, or replace them through a setter, to write
 * them back. MMKVHelper.initByApplication must have run before Store is first touched, because the
 * static fields read MMKV at class load.
 */
package com.galmenia.MVPX.store;

import android.os.Parcelable;

import com.galmenia.MVPX.store.index.AppPrefer;
import com.galmenia.MVPX.store.index.LoginInfo;
import com.galmenia.MVPX.store.index.TempVar;

/**
 * 全局配置
 */
public class Store {
    /**
     * Each initializer calls its getter while the field is still null, so each object is loaded
     * from disk once.
     */
    private static AppPrefer appPrefer = getAppPrefer();
    private static LoginInfo loginInfo = getLoginInfo();
    private static TempVar tempVar = getTempVar();

    /**
     * 取得登录信息
     *
     * @return
     */
    public static synchronized LoginInfo getLoginInfo() {
        // Loads only on first use; when nothing is stored, a new LoginInfo is cached but not
        // written until saved.
        if (loginInfo == null) {
            Parcelable temp = MMKVHelper.getObjcetByKey(MMKVHelper.MMKVTYPE.TYPE_LOGIN_INFO,
                    LoginInfo.class);
            loginInfo = temp == null ? new LoginInfo() : ((LoginInfo) temp);
        }
        return loginInfo;
    }

    /**
     * 设为登录信息
     *
     * @param p
     */
    public static synchronized void setLoginInfo(LoginInfo p) {
        loginInfo = p;
        saveLoginInfo();
    }

    /**
     * 保存登录信息
     */
    public static synchronized void saveLoginInfo() {
        // Changes made to the object returned by getLoginInfo reach disk only through this call.
        MMKVHelper.setKeyAndObject(MMKVHelper.MMKVTYPE.TYPE_LOGIN_INFO, loginInfo);
    }


    /**
     * 取出对象
     *
     * @return
     */
    public static synchronized AppPrefer getAppPrefer() {
        if (appPrefer == null) {
            Parcelable temp = MMKVHelper.getObjcetByKey(MMKVHelper.MMKVTYPE.TYPE_APP_PREFER,
                    AppPrefer.class);
            // Same lazy load as getLoginInfo: an empty AppPrefer is cached when nothing is stored.
            appPrefer = temp == null ? new AppPrefer() : ((AppPrefer) temp);
        }
        return appPrefer;
    }


    /**
     * 保存对象
     */
    public static synchronized void saveAppPrefer() {
        MMKVHelper.setKeyAndObject(MMKVHelper.MMKVTYPE.TYPE_APP_PREFER, appPrefer);
    }

    /**
     * 取出对象
     *
     * @return
     */
    public static TempVar getTempVar() {
        if (tempVar == null) {
            Parcelable temp = MMKVHelper.getObjcetByKey(MMKVHelper.MMKVTYPE.TYPE_TEMP_VAR, TempVar.class);
            tempVar = temp == null ? new TempVar() : ((TempVar) temp);
        }
        return tempVar;
    }


    /**
     * 设置对象
     */
    public static synchronized void setTempVar(TempVar p) {
        // Replaces the cached object and writes it straight to disk.
        tempVar = p;
        saveTempVar();
    }

    /**
     * 保存对象
     */
    public static void saveTempVar() {
        MMKVHelper.setKeyAndObject(MMKVHelper.MMKVTYPE.TYPE_TEMP_VAR, tempVar);
    }
}
