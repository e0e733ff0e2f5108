/*
 * Wraps a numeric user id as the string field mid, so 42 becomes "42", and encodes {"mid":"42"} as
 * unwrapped Base64.
 */
package com.galmenia.MVPX.activity.gameSDK.model;

import android.util.Base64;

import com.google.gson.Gson;

public class HmUserParams {

    public String mid;

    public HmUserParams(int userId) {
        this.mid = String.valueOf(userId);
    }

    public String toBase64String(){
        return Base64.encodeToString(new Gson().toJson(this).getBytes(), Base64.NO_WRAP);
    }
}
