/*
 * Builds a remote debug-logging configuration from a JSON string and decides whether it applies to
 * the current user. The constructor parses the JSON into plain fields, clamps the cache size and
 * upload interval, then keeps the config enabled only if the inherited `isSupported` check passes
 * and the user id appears in `debug_uid_list`. Entries found under `debug_func_list` go into a
 * static map that `rebuildRtcCfgParam` later copies into a caller's parameter map. The tag list is
 * also static, so both values come from the most recently constructed instance that had a
 * parseable config.
 */
package org.webrtc.privilin;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.webrtc.Logging;
import org.webrtc.RtcCountlyConstants;
import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.privilin.countly.RtcCountlyUtil;

public class HmRtcSdkDebugCfg extends HmRtcSdkCloudCfg {
    private static final String TAG = "HmRtcSdkDebugCfg";

    // 开启debug日志的字段定义
    private static final String FIELD_DEBUG_UID_LIST = "debug_uid_list";
    private static final String FIELD_DEBUG_CACHE_MAXBYTES = "debug_cache_size";
    private static final String FIELD_DEBUG_UPLOAD_INTERVAL = "debug_upload_interval";
    private static final String FIELD_DEBUG_FUNC_LIST = "debug_func_list";
    private static final String FIELD_DEBUG_TAG_LIST = "debug_tag_list";

    private String mWhiteListStr;
    private String mBlackListStr;
    private String mVersionListStr;
    private String mModelListStr;
    private String mCidTailNumStr;
    private String mDebugUidList;
    /**
     * Starts at the default and is replaced only by a valid `debug_cache_size`, clamped to
     * `LOG_CACHE_MAXBYTES_MIN`..`LOG_CACHE_MAXBYTES_MAX`.
     */
    private long mMaxBytes = LOG_CACHE_MAXBYTES;
    private long mUploadInterval = LOG_UPLOAD_INTERVAL;
    private String mUserId;

    /**
     * Static and shared by all instances: each construction with a non-empty config replaces it,
     * and `rebuildRtcCfgParam` reads whatever the latest one left.
     */
    private static HashMap<String, String> mDebugFuncMap;
    private static String[] mDebugTagList;

    private boolean mEnableDebugMode = true;
    private boolean mEnableLogcatOutput;
    private boolean mEnableSingleThread;
    private int mDebugLogLevel = 1;
    private String mDebugLogPath = "";

    public static final long LOG_CACHE_MAXBYTES = 1024 * 32; // 默认缓存大小字节数
    public static final long LOG_UPLOAD_INTERVAL = 5 * 1000; // 默认上传时间间隔毫秒数
    public static final long LOG_CACHE_MAXBYTES_MIN = 1024 * 4; // 最小缓存大小
    public static final long LOG_CACHE_MAXBYTES_MAX = 1024 * 256; // 最大缓存大小
    public static final long LOG_UPLOAD_INTERVAL_MAX = 1000 * 15; //时间间隔上限

    public HmRtcSdkDebugCfg(String configStr, String usrId) {
        super(true);
        extractDebugValue(configStr);
        this.mUserId = usrId;
        // Both checks must pass; an empty or unparseable config leaves `mDebugUidList` null, so
        // `checkUserId` fails and the config is disabled.
        if(isSupported(mWhiteListStr, mBlackListStr, mVersionListStr, mModelListStr)
                && checkUserId(mDebugUidList, mUserId)) {
            if (isEnable()) {
                Logging.i(TAG, "HMConf enable the config! " + this.ToString());
                RtcCountlyUtil.recordEvent(RtcCountlyConstants.RTC_CLOUD_CONFIG_DEBUG_MODE, usrId);
            }
        } else {
            this.setEnable(false);
            Logging.i(TAG, "HMConf disable the config! " + this.ToString());
        }
    }

    private void extractDebugValue(String configStr) {
        if (TextUtils.isEmpty(configStr)) return;

        // The map is replaced before parsing, so after a parse failure it is empty or holds only
        // the entries flattened before the exception.
        mDebugFuncMap = new HashMap<>();
        HashMap<String, String> value = this.parseMapFromString(configStr, mDebugFuncMap);
        if(value == null) {
            return;
        }
        mWhiteListStr = value.get("white_list");
        mBlackListStr = value.get("black_list");
        mVersionListStr = value.get("os_ver_list");
        mModelListStr = value.get("model_list");
        mCidTailNumStr = value.get("cid_tail_num");

        mDebugUidList = value.get(FIELD_DEBUG_UID_LIST);
        mDebugTagList = parseDebugTagList(value.get(FIELD_DEBUG_TAG_LIST));

        // Example: "1000" is raised to 4096, "500000" is cut to 262144, and "8192" is kept as is.
        if (!TextUtils.isEmpty(value.get(FIELD_DEBUG_CACHE_MAXBYTES))) {
            try {
                mMaxBytes = Long.valueOf(value.get(FIELD_DEBUG_CACHE_MAXBYTES));
                if (mMaxBytes < LOG_CACHE_MAXBYTES_MIN) {
                    mMaxBytes = LOG_CACHE_MAXBYTES_MIN;
                } else if (mMaxBytes > LOG_CACHE_MAXBYTES_MAX) {
                    mMaxBytes = LOG_CACHE_MAXBYTES_MAX;
                }
            } catch (Exception e) {
                Logging.e(TAG, "fatal error, msg: " + e);
            }
        }

        if (!TextUtils.isEmpty(value.get(FIELD_DEBUG_UPLOAD_INTERVAL))) {
            try {
                mUploadInterval = Long.valueOf(value.get(FIELD_DEBUG_UPLOAD_INTERVAL));
                // The lower bound is the default interval itself, so "1000" becomes 5000 and
                // "20000" becomes 15000.
                if (mUploadInterval < LOG_UPLOAD_INTERVAL) {
                    mUploadInterval = LOG_UPLOAD_INTERVAL;
                } else if (mUploadInterval > LOG_UPLOAD_INTERVAL_MAX) {
                    mUploadInterval = LOG_UPLOAD_INTERVAL_MAX;
                }
            } catch (Exception e) {
                Logging.e(TAG, "fatal error, msg: " + e);
            }
        }
    }

    private void parseDebugFuncMap(JSONObject jsonObject, String key, HashMap<String, String> mapContainer) {
        if (TextUtils.isEmpty(key) || mapContainer == null)
            return;
        try {
            // `optJSONArray` gives null when the key is absent or not an array, and that case adds
            // nothing.
            JSONArray array = jsonObject.optJSONArray(key);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Iterator<String> iter = obj.keys();
                    while (iter.hasNext()) {
                        String key1 = iter.next();
                        // Every key of every array element lands in one flat map, so a key
                        // repeated in a later element overwrites an earlier one; values are
                        // stringified, so the number 1 becomes "1".
                        mapContainer.put(key1, String.valueOf(obj.get(key1)));
                    }
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "fatal error, parse debug config failed: " + e);
        }
    }

    private HashMap<String, String> parseMapFromString(String configStr, HashMap<String, String> mapContainer) {
        Logging.d(TAG, "parseMapFromString: " + configStr);
        if(TextUtils.isEmpty(configStr) || mapContainer == null) {
            return null;
        }
        HashMap<String, String> resultMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(configStr);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // `debug_func_list` is kept out of the result map and only flattened into
                // `mapContainer`; every other top-level key is stored as its string form.
                if(key.equals(FIELD_DEBUG_FUNC_LIST)) {
                    parseDebugFuncMap(jsonObject, FIELD_DEBUG_FUNC_LIST, mapContainer);
                } else {
                    resultMap.put(key, String.valueOf(jsonObject.get(key)));
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "13339parse exception.");
            return null;
        }
        return resultMap;
    }

    public void rebuildRtcCfgParam(HashMap<String, String> map) {
        // With no debug entries, the caller's map is left untouched.
        if(mDebugFuncMap == null || mDebugFuncMap.size() <= 0|| map == null) {
            Logging.d(TAG, "debug func is null");
            return;
        }
        for(String key : mDebugFuncMap.keySet()){
            // Debug entries overwrite any existing value for the same key in the caller's map.
            map.put(key, mDebugFuncMap.get(key));
        }

    }

    public static String[] getDebugTagList() {
        return mDebugTagList;
    }

    public long getMaxBytes() {
        return mMaxBytes;
    }

    public long getUploadInterval() {
        return mUploadInterval;
    }

    public boolean isEnableDebugMode() {
        return mEnableDebugMode;
    }

    public boolean isEnableLogcatOutput() {
        return mEnableLogcatOutput;
    }

    public boolean isEnableSingleThread() {
        return mEnableSingleThread;
    }

    public int getDebugLogLevel() {
        return mDebugLogLevel;
    }

    public String getDebugLogPath() {
        return mDebugLogPath;
    }

    private String[] parseDebugTagList(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // "a|b" gives ["a","b"]; "|" splits to an empty array, so it returns null just like an
        // empty string does.
        String[] listArr = str.split("\\|");
        if (listArr == null || listArr.length == 0) {
            return null;
        }
        return listArr;
    }

    private boolean checkUserId(String debugIdList, String userId) {
        if (TextUtils.isEmpty(debugIdList) || TextUtils.isEmpty(userId)) {
            return false;
        }

        // For "u1||u2" the middle entry is "", which `userIdMatch` rejects; user "u2" still
        // matches the third entry.
        String[] strArr = debugIdList.split("\\|");
        if (strArr == null || strArr.length == 0) {
            return false;
        }

        for (int i = 0; i < strArr.length; i++) {
            if (userIdMatch(strArr[i], userId)) {
                return true;
            }
        }

        Logging.d(TAG, "userId is not matched");
        return false;
    }

    private boolean userIdMatch(String cfgUserId, String userId) {
        // The match is exact and case-sensitive; there is no trimming or wildcard.
        return (!TextUtils.isEmpty(cfgUserId) && !TextUtils.isEmpty(userId) && userId.equals(cfgUserId));
    }

}
