/*
 * Holds a Steam launch payload with a fixed vendor and env and a nested Data record.
 * toBase64String serializes the whole object with Gson and returns its Base64 text without line
 * breaks.
 */
package com.galmenia.MVPX.activity.gameSDK.model;

import android.util.Base64;

import com.google.gson.Gson;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;

public class HmSteamParams {

    public String vendor = "hmy";
    public int env = 1;
    public Data data;

    public HmSteamParams(boolean isSteamType, AccountBean accountBean, String steamPath) {
        String account = null;
        String password = null;
        // A true flag with a null bean still gives hasAccount 1, but account and password stay
        // null.
        if (isSteamType && accountBean!=null) {
            account = accountBean.account;
            password = accountBean.password;
        }

        data = new Data(isSteamType?1:0, account, password, steamPath);
    }

    /**
     * Gson writes vendor, env and data, and by default leaves out null account fields.
     */
    public String toBase64String(){
        return Base64.encodeToString(new Gson().toJson(this).getBytes(),Base64.NO_WRAP);
    }

    public class Data {
        public int hasAccount;
        public String account;
        public String password;
        public String steamPath;

        public Data(int hasAccount, String account, String password, String steamPath) {
            this.hasAccount = hasAccount;
            this.account = account;
            this.password = password;
            this.steamPath = steamPath;
        }

    }
}
