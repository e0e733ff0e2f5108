/*
 * Builds config_content, the NO_WRAP Base64 of a CrossParams JSON object. That object has a fixed
 * vendor and env plus a Data record of the Steam flag, the optional credentials and the path.
 */
package com.galmenia.MVPX.activity.gameSDK.model;

import android.util.Base64;

import com.google.gson.Gson;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;


public class YTSteamParams {

    /**
     * CrossParams 的 JSON 经 Base64 编码后的内容
     */
    public String config_content = null;

    public YTSteamParams(boolean isSteamType, AccountBean accountBean, String steamPath) {
        String account = null;
        String password = null;
        // Credentials are taken only when the flag is set and a bean exists; a set flag with a
        // null bean still gives hasAccount 1.
        if (isSteamType && accountBean!=null) {
            account = accountBean.account;
            password = accountBean.password;
        }

        Data data = new Data(isSteamType?1:0, account, password, steamPath);
        CrossParams gameData = new CrossParams(data);
        config_content = Base64.encodeToString(new Gson().toJson(gameData).getBytes(),Base64.NO_WRAP);
    }


    public static class CrossParams {
        public CrossParams(Data data) {
            this.data = data;
        }
        public String vendor = "yutian";
        public int env = 1;
        public Data data;
    }

    public static class Data {

        public Data(int hasAccount, String account, String password, String steamPath) {
            this.hasAccount = hasAccount;
            this.account = account;
            this.password = password;
            this.steamPath = steamPath;
        }
        public int hasAccount;
        public String account;
        public String password;
        public String steamPath;
    }

    /**
     * Serializes this outer object, whose only field is config_content, so the result is Base64 of
     * JSON that itself holds an already encoded string.
     */
    public  String toBase64String(){
        return Base64.encodeToString(new Gson().toJson(this).getBytes(),Base64.NO_WRAP);
    }
}
