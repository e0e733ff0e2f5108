package com.draletro.core.helper;

import android.text.TextUtils;

import com.draletro.core.datacenter.AppData;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;

/**
 * Checks on the arguments of prepare().
 */
public class ParamChecker {

    /**
     * @return the game id, or -1 when the text is not a number above 0
     */
    public static int parseGameId(String gameIdText) {
        if (TextUtils.isEmpty(gameIdText)) {
            return -1;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Zero, negatives and numbers
            // beyond int range all give -1.
            int gameId = Integer.parseInt(gameIdText.trim());
            return gameId > 0 ? gameId : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The access key and the app token must be set by init(); a missing one is reported and
     * false returned.
     */
    public static boolean checkParams(AppData settings) {
        // The access key is checked first, so when both are missing only its error is reported.
        if (TextUtils.isEmpty(settings.accessKey)) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_ACCESSKEY_ERROR, "accessKey empty");
            return false;
        }
        if (TextUtils.isEmpty(settings.appToken)) {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_REQ_GAME_APP_TOKEN_INVAID, "appToken empty");
            return false;
        }
        return true;
    }
}
