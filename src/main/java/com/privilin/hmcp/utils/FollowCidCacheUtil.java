/*
 * Persists in shared preferences a JSON object that maps the MD5 of a master cid to a follow cid,
 * and later reads one mapping back while discarding the rest. save merges one pair into whatever
 * object is already stored. getAndClearOtherFollowCid returns the pair for one master cid and
 * rewrites the stored object so that it holds at most that pair.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowCidCacheUtil {

    private static final String TAG = FollowCidCacheUtil.class.getSimpleName();

    public static final String FOLLOW_CID_CACHE_KEY = "HMCP_FOLLOW_CID_CACHE_KEY";

    //存储、缓存FollowCid
    public static void save(Context context, String masterCid, String followCid) {
        LogUtils.d(TAG, "save masterCid is " + masterCid + " followCid is " + followCid);
        if (TextUtils.isEmpty(masterCid) || TextUtils.isEmpty(followCid)) {
            LogUtils.e(TAG, "save failed,data is invalid");
            return;
        }
        // Only the MD5 of the master cid reaches storage; an empty hash aborts the save.
        String masterCidMd5 = CryptoUtils.md5(masterCid);
        if (TextUtils.isEmpty(masterCidMd5)) {
            LogUtils.e(TAG, "save failed,masterCidMd5 is invalid");
            return;
        }
        JSONObject cacheData = getFollowCidData(context);
        // Missing or unparsable stored data starts a fresh object, so corrupt data is overwritten
        // by this single pair.
        if (cacheData == null) {
            cacheData = new JSONObject();
        }
        try {
            // A repeated master cid replaces its earlier follow cid.
            cacheData.put(masterCidMd5, followCid);
            DataUtils.getSharedInstance(context).putPreferences(FOLLOW_CID_CACHE_KEY, cacheData.toString());
            LogUtils.d(TAG, "save succeed,followCid is " + followCid);
        } catch (Exception e) {
            LogUtils.e(TAG, "save failed,cacheData put failed");
        }
    }

    private static JSONObject getFollowCidData(Context context) {
        String dataStr = DataUtils.getSharedInstance(context).getPreferences(FOLLOW_CID_CACHE_KEY, "");
        if (TextUtils.isEmpty(dataStr)) {
            LogUtils.e(TAG, "FollowCidCacheUtil getFollowCidData failed,data is empty");
            // Returns null both when nothing is stored and when the stored string is empty.
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dataStr);
        } catch (JSONException e) {
            LogUtils.e(TAG, "FollowCidCacheUtil getFollowCidData failed,parse json failed");
        }
        return jsonObject;
    }

    public static String getAndClearOtherFollowCid(Context context, String masterCid) {
        LogUtils.d(TAG, "getAndClearOtherFollowCid start " + masterCid);
        if (TextUtils.isEmpty(masterCid)) {
            LogUtils.e(TAG, " getAndClearOtherFollowCid failed,masterCid is invalid");
            // Bad input returns null, but no stored data returns "", so callers can see two
            // different empty results.
            return null;
        }
        String masterCidMd5 = CryptoUtils.md5(masterCid);
        if (TextUtils.isEmpty(masterCidMd5)) {
            LogUtils.e(TAG, "getAndClearOtherFollowCid failed,masterCidMd5 is invalid");
            return null;
        }
        JSONObject cacheData = getFollowCidData(context);
        if (cacheData == null) {
            return "";
        }
        // optString yields "" when the hash is absent.
        String res = cacheData.optString(masterCidMd5);
        JSONObject followCidCache = new JSONObject();
        if (!TextUtils.isEmpty(res)) {
            try {
                followCidCache.put(masterCidMd5, res);
            } catch (JSONException ignored) {
            }
        }
        // Even on a miss the stored object is replaced, here with an empty one. For example, with
        // {A:x, B:y} stored, asking for the master that hashes to A returns x and leaves {A:x};
        // asking for C returns "" and leaves {}.
        DataUtils.getSharedInstance(context).putPreferences(FOLLOW_CID_CACHE_KEY, followCidCache.toString());
        LogUtils.d(TAG, "getAndClearOtherFollowCid succeed,followCid is " + res);
        return res;
    }
}
