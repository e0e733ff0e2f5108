/*
 * Turns a Steam flag, an optional account and a Steam path into one Base64 string held in
 * config_content. The constructor fills a ZennoRioData, wraps it in ZennoRioParams with fixed
 * vendor and env values, serializes that with Gson and encodes the JSON bytes.
 */
package com.galmenia.MVPX.activity.gameSDK.model;

import android.util.Base64;

import com.google.gson.Gson;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;

public class GameParams {

    /**
     * ZennoRioParams 的 JSON 经 Base64 编码后的内容
     * hasAccount : 1是有账号 0是无账号
     */
    public String config_content;

    public GameParams(boolean isSteamType, AccountBean accountBean, String steamPath) {
        String account = null;
        String password = null;
        // Credentials are copied only for the Steam type with a non-null bean; otherwise account
        // and password stay null.
        if (isSteamType && accountBean!=null) {
            account = accountBean.account;
            password = accountBean.password;
        }

        ZennoRioData zennoRioData = new ZennoRioData(isSteamType?1:0, account, password, steamPath);
        ZennoRioParams zennoRioParams = new ZennoRioParams(zennoRioData);
        // Base64.DEFAULT breaks long output into lines, unlike the NO_WRAP encoding used by the
        // other parameter classes here.
        config_content = Base64.encodeToString(new Gson().toJson(zennoRioParams).getBytes(),Base64.DEFAULT);
    }

    class ZennoRioParams {
        public ZennoRioParams(ZennoRioData gameData) {
            data = gameData;
        }

        public String vendor = "yutian";
        public int env = 1;
        public ZennoRioData data;
    }

    class ZennoRioData {
        public ZennoRioData(int hasAccount, String account, String password, String steamPath) {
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
}
