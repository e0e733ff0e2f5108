/*
 * Wraps one SharedPreferences file and its Editor for typed get and put calls. The constructor
 * opens the private file "light_open_sdk". getInstance re-points both fields at another named
 * file, and after that every call on this object reads and writes there. Each put applies at once,
 * so the value is visible in memory immediately and is written to disk asynchronously.
 */
package com.draletro.opensdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * @description SharedPreferences相关操作工具类
 * <p>
 * 1, 存取某个值    putXXX
 * <p>
 * 2, 获取某个值    getXXX
 * <p>
 * 3, 获取全部值    getAll
 */

public class SPUtil {

    /**
     * Holds the file currently in use. It is replaced together with editor, so the two always
     * refer to the same file.
     */
    private SharedPreferences sp;
    /**
     * Created once per file and reused. Every put calls apply(), so no edits stay pending between
     * calls.
     */
    private SharedPreferences.Editor editor;

    public SPUtil(Context cxt) {
        sp = cxt.getSharedPreferences("light_open_sdk", Context.MODE_PRIVATE);
        editor = sp.edit();
    }


    /**
     * Returns nothing and creates no new object. It swaps this object's sp and editor over to the
     * file named spStr, opened in private mode.
     */
    public void getInstance(Context cxt,String spStr){
        sp = cxt.getSharedPreferences(spStr, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    //-----------------------------------boolean------------------------------------------
    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, Boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }


    //-----------------------------------String------------------------------------------
    public void putString(String key, String value) {
        // A null key is dropped silently here. The other put methods pass their key straight to
        // the Editor.
        if (key == null){
            return;
        }
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    //-----------------------------------int------------------------------------------
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    //-----------------------------------long------------------------------------------
    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    //-----------------------------------float------------------------------------------
    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
    }

    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }


    //-----------------------------------all------------------------------------------
    public Map<String, ?> getAll() {
        // Gives the current contents of the file in use as a map. Each value keeps the type it was
        // stored with.
        return sp.getAll();
    }
}
