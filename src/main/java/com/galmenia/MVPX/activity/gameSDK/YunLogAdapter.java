/*
 * Logger adapter that accepts every priority and tag and ignores plain log calls. It passes only
 * written messages on to YuntianGameLogUtils, dropping their priority, type and extras, and always
 * reports the write as done.
 */
package com.galmenia.MVPX.activity.gameSDK;

import com.draletro.core.common.log.logger.LogAdapter;
import com.galmenia.MVPX.utils.YuntianGameLogUtils;

import java.util.Map;

public class YunLogAdapter implements LogAdapter {

    @Override
    public void log(int priority, String tag, String message) {

    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public boolean write(int priority, int type, String message, Map<String, String> extras) {
        YuntianGameLogUtils.write(message);
        return true;
    }

    @Override
    public void release() {

    }
}
