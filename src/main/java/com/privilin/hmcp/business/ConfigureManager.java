/*
 * Process-wide singleton, created lazily through a holder class, that keeps one setting read from
 * a metadata map. The getter returns null until parseConfig has run with a non-null map.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.utils.LogUtils;

import java.util.HashMap;

public final class ConfigureManager
{
    private static final String TAG = "ConfigureManager";

    private String mSupportPullUpWXPayForVirtualGamePad;

    public String getSupportPullUpWXPayForVirtualGamePad()
    {
        return mSupportPullUpWXPayForVirtualGamePad;
    }

    private ConfigureManager()
    {
    }

    private static class ConfigureManagerInstance
    {
        private static final ConfigureManager INSTANCE = new ConfigureManager();
    }

    public static ConfigureManager getInstance()
    {
        return ConfigureManagerInstance.INSTANCE;
    }

    /**
     * 解析配置
     * 
     * @param metaMap map
     */
    public void parseConfig(HashMap<String, String> metaMap)
    {
        if (null == metaMap)
        {
            LogUtils.e(TAG, "metaMap is null");
            return;
        }

        // Reset on every call, so a map without the key restores "1", while a key mapped to null
        // stores null.
        mSupportPullUpWXPayForVirtualGamePad = "1";
        if (metaMap.containsKey("supportPullUpWXPayForVirtualGamePad"))
        {
            mSupportPullUpWXPayForVirtualGamePad = metaMap.get("supportPullUpWXPayForVirtualGamePad");
        }
        LogUtils.d(TAG, "mSupportPullUpWXPayForVirtualGamePad:" + mSupportPullUpWXPayForVirtualGamePad);
    }

}
