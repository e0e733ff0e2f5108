/*
 * Wraps the MMKV key-value store. initByApplication sets MMKV up, and every other method then
 * works on the default MMKV instance. Callers store strings, longs and Parcelable objects under
 * their own keys or the MMKVTYPE constants, read back AppPrefer and LoginInfo, and draw numbers
 * from two persisted rolling counters.
 */
package com.galmenia.MVPX.store;

import android.app.Application;
import android.os.Parcelable;

import com.galmenia.MVPX.store.index.AppPrefer;
import com.galmenia.MVPX.store.index.LoginInfo;
import com.tencent.mmkv.MMKV;

/**
 * 磁盘存储工具
 */
public class MMKVHelper {

    /**
     * Holds the key strings used in MMKV; members of an annotation type are implicitly public
     * static final, so they serve only as constants here.
     */
    public @interface MMKVTYPE {

        //存储登录信息
        String TYPE_LOGIN_INFO = "TYPE_LOGIN_INFO";

        //app配置信息
        String TYPE_APP_PREFER = "TYPE_APP_PREFER";

        //app临时变量信息
        String TYPE_TEMP_VAR = "TYPE_TEMP_VAR";

        //上报数据流水号
        String TYPE_SERIAL_NUMBER = "TYPE_SERIAL_NUMBER";

        //请求数据流水号
        String TYPE_REQ_ID = "TYPE_REQ_ID";

        //GPS最后一个定位数据
        String TYPE_GPS_DATA = "TYPE_GPS_DATA";

        //登陆名
        String LOGIN_NAME = "LOGIN_NAME";
        //登陆密码
        String LOGIN_PWD = "LOGIN_PWD";

    }


    /**
     * 全局初始化
     *
     * @param application
     */
    public static void initByApplication(Application application) {
        // Must run before any defaultMMKV call below; MMKV.initialize returns the root directory
        // where the store files live.
        String rootDir = MMKV.initialize(application);
        System.out.println("mmkv root: " + rootDir);
        //多进程操作
        MMKV.mmkvWithID("InterProcessKV", MMKV.MULTI_PROCESS_MODE);

    }


    /**
     * 普通设置
     *
     * @param k
     * @param v
     */
    public static void setKeyAndValue(String k, String v) {
        MMKV kv = MMKV.defaultMMKV();
        kv.encode(k, v);
    }

    /**
     * 普通获取
     *
     * @param k
     * @return
     */
    public static String getValueByKey(String k) {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeString(k);
    }


    /**
     * 普通设置
     *
     * @param k
     * @param v
     */
    public static <T extends Parcelable> void setKeyAndObject(String k, T v) {
        MMKV kv = MMKV.defaultMMKV();
        kv.encode(k, v);
    }

    /**
     * 普通获取
     *
     * @param k
     * @return
     */
    public static Parcelable getObjcetByKey(String k, Class<? extends Parcelable> clazz) {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeParcelable(k, clazz);
    }

    /**
     * 取出对象
     *
     * @return
     */
    public static AppPrefer getAppPrefer() {
        // A fresh AppPrefer is returned when nothing is stored, but it is not written back, so it
        // persists only if a caller saves it.
        Parcelable parcelable = getObjcetByKey(MMKVTYPE.TYPE_APP_PREFER, AppPrefer.class);
        return parcelable == null ? new AppPrefer() : ((AppPrefer) parcelable);
    }

    /**
     * 取出对象
     *
     * @return
     */
    public static LoginInfo getLoginInfo() {
        Parcelable parcelable = getObjcetByKey(MMKVTYPE.TYPE_LOGIN_INFO, LoginInfo.class);
        return parcelable == null ? new LoginInfo() : ((LoginInfo) parcelable);
    }


    /**
     * 后面加1
     *
     * @return
     */
    public static int getSerialNumber() {
        MMKV kv = MMKV.defaultMMKV();
        // The counter defaults to 1 when absent; the call returns the current value and stores the
        // next one. Example: stored 65499 returns 65499 and stores 65500; the next call sees
        // 65500, resets to 1, returns 1 and stores 2, so results stay in 1..65499.
        int count = kv.decodeInt(MMKVTYPE.TYPE_SERIAL_NUMBER, 1);
        if (count >= 65500) {
            count = 1;
        }
        kv.encode(MMKVTYPE.TYPE_SERIAL_NUMBER, count + 1);
        return count;
    }

    /**
     * 后面加1
     *
     * @return
     */
    public static int getReqIdNumber() {
        MMKV kv = MMKV.defaultMMKV();
        // Same scheme as getSerialNumber with a lower limit: results run 1..9998, and a stored
        // 9999 makes the call return 1 and store 2.
        int count = kv.decodeInt(MMKVTYPE.TYPE_REQ_ID, 1);
        if (count >= 9999) {
            count = 1;
        }
        kv.encode(MMKVTYPE.TYPE_REQ_ID, count + 1);
        return count;
    }

    /**
     * 普通设置
     *
     * @param k
     * @param v
     */
    public static void setLong(String k, long v) {
        MMKV kv = MMKV.defaultMMKV();
        kv.encode(k, v);
    }

    /**
     * 普通获取
     *
     * @param k
     * @return
     */
    public static long getLong(String k, long def) {
        MMKV kv = MMKV.defaultMMKV();
        // Reads through MMKV's SharedPreferences-style getter, returning def when the key is
        // absent.
        return kv.getLong(k, def);
    }

}
