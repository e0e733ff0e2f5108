/*
 * Checks, downloads and installs a plugin package and its native libraries, keeping state in
 * private SharedPreferences under `sdk_info`, `sdk_info_temp`, `lib_info` and `nonce`. `load()`
 * stores the caller's identifiers and queues `loadSdk` on a background thread. That task fetches
 * plugin info from the config endpoint, downloads the package to the temp path when stored state
 * does not match, records the info as temp, then initialises the dex context. `prepare()` later
 * verifies the temp package, moves it to the release path, extracts its libraries, and copies the
 * info to `sdk_info` with each library's hash in `lib_info`. `verify()` rechecks the release
 * package and libraries against those records.
 */
package com.draletro.lite.play.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.draletro.core.api.InnerFactory;
import com.draletro.lite.play.dex.DexContext;
import com.draletro.lite.play.sdk.LiteSdk;
import com.draletro.lite.play.util.ErrorReporter;
import com.draletro.lite.play.util.HttpRequester;
import com.draletro.lite.play.util.LiteLogger;
import com.draletro.lite.play.util.Md5Util;
import com.draletro.lite.play.util.PathUtil;
import com.draletro.lite.play.util.PluginInit;
import com.draletro.play.deviceInfo.DeviceInfoCollector;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLoaderImpl implements LiteSdk {
	/**
	 * A single worker thread shared by all instances, so queued loads run one after another and
	 * never overlap on the same files.
	 */
	private final static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * These are set by `load()` on the caller's thread and read by `buildRequestParams` on the
	 * executor thread.
	 */
	private String userId;
	private String accessKey;
	private String gameId;

	/**
	 * Returns 0 when no download is needed, in either of two cases. First, `sdk_info` matches
	 * `urlInfo`, the release package hash matches, and all recorded libraries hash correctly.
	 * Second, `sdk_info_temp` serialises identically and the temp package exists. Otherwise 104
	 * means the libraries failed, 107 means the temp info matches but the file is gone, and 103
	 * means neither record matches; `loadSdk` downloads for any non-zero code.
	 */
	private int checkSdkState(Context context, PluginInfo urlInfo) {
		boolean verifyPrefsResult = verifyPrefs(context, urlInfo);
		LiteLogger.debug("SDKLoaderImpl", "sdk_info " + (verifyPrefsResult ? "verifyPrefs ok." : "verifyPrefs fail."));
		if (verifyPrefsResult) {
			boolean verifyLibsResult = verifyLibs(context);
			LiteLogger.debug("SDKLoaderImpl", "sdk_info " + (verifyLibsResult ? "verifyLibs ok." : "verifyLibs fail."));
			return verifyLibsResult ? 0 : 104;
		}
		PluginInfo pi = readSdkInfo(context, true);
		if (pi != null && TextUtils.equals(pi.toJsonString(), urlInfo.toJsonString())) {
			LiteLogger.debug("SDKLoaderImpl", "sdk_info_temp verifyPrefs ok.");
			File file = new File(PathUtil.getTempApkPath(context));
			if (file.exists()) {
				return 0;
			} else {
				LiteLogger.debug("SDKLoaderImpl", "sdk_info_temp verifyTmpFile fail.");
				return 107;
			}
		}
		return 103;
	}

	/**
	 * Returns -1 for a null list, and 0 only when both required libraries appear as exact paths
	 * under the lib directory. Otherwise it returns 106 and writes every extracted path into
	 * `unzipText`.
	 */
	private int checkUnzipResult(Context context, List<String> unzipFile, StringBuilder unzipText) {
		if(unzipFile==null) {
			unzipText.append("unzipFile==Null");
			return -1;
		}
		if (unzipFile.contains((PathUtil.getLibDir(context) + "/liblightplay-coree.so"))
				&& unzipFile.contains((PathUtil.getLibDir(context) + "/libxrtc_router.so"))) {

		} else {
			unzipText.append("All unzipFiles:");
			unzipText.append(unzipFile.toString());
			return 106;
		}

		return 0;
	}

	/**
	 * Returns null when the key is absent, empty, or holds malformed JSON.
	 */
	private PluginInfo readSdkInfo(Context context, boolean isTemp) {
		SharedPreferences prefs = getPrefs(context);
		String infoJson = prefs.getString(isTemp ? "sdk_info_temp" : "sdk_info", "");
		try {
			if (!TextUtils.isEmpty(infoJson)) {
				return PluginInfo.fromJson(new JSONObject(infoJson));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Serialises the map as a JSON object and Base64-encodes its UTF-8 bytes; `decodeMap` reverses
	 * this.
	 */
	private static String encodeMap(Map<String, String> map) {
		JSONObject jd = new JSONObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				jd.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return Base64.encodeToString(jd.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
	}

	/**
	 * Returns an empty map for empty input or JSON that fails to parse, which `verifyLibs` treats
	 * as a failed check.
	 */
	private static Map<String, String> decodeMap(String base64) {
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(base64)) {
			try {
				JSONObject obj = new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), Charset.forName("UTF-8")));
				Iterator<String> ite = obj.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					String value = obj.optString(key);
					map.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	private void saveSdkInfo(Context context, PluginInfo info, boolean isTemp) {
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putString(isTemp ? "sdk_info_temp" : "sdk_info", info.toJsonString());
		edit.apply();
	}

	/**
	 * Only paths containing the 32-bit or 64-bit lib directory are hashed, so other extracted
	 * files are not recorded. The whole `lib_info` value is replaced, dropping entries from any
	 * earlier install.
	 */
	private void saveLibInfo(Context c, List<String> unzipFile) {
		String x64Suffix = PathUtil.getLib64Dir(c);
		String x32Suffix = PathUtil.getLibDir(c);

		SharedPreferences.Editor edit = getPrefs(c).edit();
		Map<String, String> map = new HashMap<String, String>();
		for (String path : unzipFile) {
			if (path.contains(x64Suffix) || path.contains(x32Suffix)) {
				map.put(path, Md5Util.fileMd5(path));
			}
		}
		edit.putString("lib_info", encodeMap(map));
		edit.apply();
	}

	/**
	 * Accepts `ret.code` 0 or 1006 as success. A missing `ret` object, a missing code (which
	 * defaults to -1), or unparseable JSON gives null.
	 */
	private static JSONObject extractBody(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject retObj = obj.optJSONObject("ret");
			if (retObj != null && (retObj.optInt("code", -1) == 0 || retObj.optInt("code", -1) == 1006)) {
				JSONObject bodyObj = obj.optJSONObject("body");
				return bodyObj;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when `sdk_info` equals the freshly fetched info and the release package on disk
	 * hashes to the stored MD5, compared ignoring case.
	 */
	private boolean verifyPrefs(Context context, PluginInfo info) {
		SharedPreferences prefs = getPrefs(context);
		String infoJson = prefs.getString("sdk_info", "");
		try {
			if (!TextUtils.isEmpty(infoJson)) {
				PluginInfo oldInfo = PluginInfo.fromJson(new JSONObject(infoJson));
				String apkMd5 = Md5Util.fileMd5(PathUtil.getReleaseApkPath(context));
				if (oldInfo.equals(info) && oldInfo.getMd5().equalsIgnoreCase(apkMd5))
					return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces the release package with the temp one, then extracts at most twice. On success the
	 * temp info becomes `sdk_info` and the library hashes are saved. After two failed checks the
	 * package is renamed back to the temp path and false is returned.
	 */
	private boolean unzipSdk(Context context) {
		LiteLogger.debug("SDKLoaderImpl", "start do unZip.");
		File baseApk = new File(PathUtil.getReleaseApkPath(context));
		File oldApk = new File(PathUtil.getTempApkPath(context));
		baseApk.delete();
		oldApk.renameTo(baseApk);
		List<String> unzipFile = null;
		int unzipTry = 0;
		while (true) {
			unzipFile = PluginDownloader.unzipLibs(PathUtil.getReleaseApkPath(context), PathUtil.getSdkDir(context));
			final StringBuilder unzipText = new StringBuilder();
			int unzipRet = checkUnzipResult(context, unzipFile, unzipText);
			if (unzipRet == 0) {
				break;
			}
			LiteLogger.debug("SDKLoaderImpl", "Unzip fail unzipRet=" + unzipRet);
			ErrorReporter.setEventLogCount(105);
			ErrorReporter.appendEventLog("unzipCheckRet:" + unzipRet + ", unzipTry=" + unzipTry + ", unzipText=" + unzipText);
			// With `unzipTry` at 0 one retry is allowed; a second failure, with `unzipTry` at 1,
			// gives up.
			if (unzipTry >= 1) {
				unzipFile = null;
				break;
			}
			unzipTry++;
		}
		if (unzipFile != null) {
			LiteLogger.debug("SDKLoaderImpl", "unZip complete.");
			saveSdkInfo(context, readSdkInfo(context, true), false);
			saveLibInfo(context, unzipFile);
			return true;
		} else {
			baseApk.renameTo(oldApk);
			return false;
		}
	}

	/**
	 * `local_version` is sent only when both the libraries and the release package verify, so a
	 * damaged install reports no version. The nonce is generated once as 12 random characters,
	 * persisted, and reused on every later request.
	 */
	private HashMap<String, String> buildRequestParams(Context context) {
		String localVersion = null;
		HashMap<String, String> map = new HashMap<String, String>();
		if (verifyLibs(context) && verifyApk(context)) {
			PluginInfo pi = readSdkInfo(context, false);
			if (pi != null && !TextUtils.isEmpty(pi.getVersion())) {
				localVersion = pi.getVersion();
			}
		}
		SharedPreferences prefs = getPrefs(context);
		String nonce = prefs.getString("nonce", "");
		if (TextUtils.isEmpty(nonce)) {
			nonce = PluginInit.randomString(12);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("nonce", nonce);
			edit.apply();
		}
		if (!TextUtils.isEmpty(userId))
			map.put("vrviu_id", userId);
		map.put("access_key", accessKey);
		if (!TextUtils.isEmpty(localVersion)) {
			map.put("local_version", localVersion);
		}
		map.put("nonce", nonce);
		map.put("lite_sdk_version", InnerFactory.getLiteVersion());


		// If encoding fails, `device_id` is left out of the map.
		try {
			map.put("device_id",
					URLEncoder.encode(DeviceInfoCollector.getInstance().describeDevice(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		map.put("android_os_version", "" + Build.VERSION.SDK_INT);
		map.put("game_id", gameId);
		map.put("type", "android");
		return map;
	}

	private static SharedPreferences getPrefs(Context c) {
		return c.getSharedPreferences("lp-sdk-prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 when plugin info was fetched and either nothing needed downloading or the download
	 * passed its MD5 check. Otherwise it returns 101 for no response, 102 for no usable info or
	 * URL, or the last download code (110 or 111). On success the fetched info is saved as
	 * `sdk_info_temp` for `prepare()`.
	 */
	private int loadSdk(Context context) {
		String url = PathUtil.getConfigUrl(context);
		HashMap<String, String> params = buildRequestParams(context);
		String requestUrl = PathUtil.buildUrl(url, params);
		PluginInfo pluginInfo = null;
		String json = null;
		int sdkLoadErrorCode = 0;
		int retryTime = 0;
		int retryTime_http = 0;
		int retryTime_download = 0;
		// Makes up to three requests: `retryTime` goes 0, 1, 2, and the loop breaks after the
		// attempt made at 2. That leaves `retryTime_http` at 2 when all of them fail.
		while (json == null) {
			HttpRequester httpRequest = new HttpRequester("PluginConfig", requestUrl);
			json = httpRequest.readBody();
			if (json != null || retryTime >= 2) {
				break;
			}
			retryTime_http++;
			retryTime++;
		}
		// Reset so the download loop below counts its own attempts.
		retryTime = 0;

		if (json == null) {
			LiteLogger.debug("SDKLoaderImpl", "sdkLoad JSON request failure..");
			sdkLoadErrorCode = 101;
		}
		LiteLogger.debug("SDKLoaderImpl", "sdkLoad JSON request URL=" + requestUrl + ", response=" + json);
		if (sdkLoadErrorCode == 0) {
			JSONObject info = extractBody(json);
			pluginInfo = PluginInfo.fromJson(info);
			if (pluginInfo == null || TextUtils.isEmpty(pluginInfo.getUrl())) {
				LiteLogger.debug("SDKLoaderImpl", "sdkLoad JSON request ApkPluginInfo is NULL");
				sdkLoadErrorCode = 102;
			}
		}
		if (sdkLoadErrorCode == 0) {
			sdkLoadErrorCode = checkSdkState(context, pluginInfo);
			if (sdkLoadErrorCode != 0) {
				LiteLogger.debug("SDKLoaderImpl", "Download start..");
				// Up to ten attempts with a 10 ms pause between them; the attempt made with
				// `retryTime` 9 is the last.
				while (true) {
					sdkLoadErrorCode = PluginDownloader.downloadPlugin(PathUtil.getTempApkPath(context),pluginInfo.getUrl(), pluginInfo.getMd5());
					if (sdkLoadErrorCode == 0 || retryTime >= 9) {
						break;
					}
					retryTime_download++;
					retryTime++;
					try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(sdkLoadErrorCode==0){
					LiteLogger.debug("SDKLoaderImpl", "Download end..");
				}
			} else {
				LiteLogger.debug("SDKLoaderImpl", "no need to download");
			}
		}
		if (retryTime_http > 0) {
			ErrorReporter.appendFlowLog("retryTime_http=" + retryTime_http);
		}
		if (retryTime_download> 0) {
			ErrorReporter.appendFlowLog("retryTime_download=" + retryTime_download);
		}

		if (sdkLoadErrorCode != 0) {
			LiteLogger.logError("SDKLoaderImpl", "ApkPlugin load failed .. errorCode:" + sdkLoadErrorCode +" retryTime_http:" + retryTime_http +" retryTime_download: " + retryTime_download);
		}

		// Saved for every successful load, including when no download was needed.
		if (sdkLoadErrorCode == 0 && pluginInfo != null) {
			saveSdkInfo(context, pluginInfo, true);
		}
		return sdkLoadErrorCode;
	}

	/**
	 * Runs off the calling thread. `DexContext` is initialised after `loadSdk` whatever its
	 * result, and the result code goes to the error reporter first.
	 */
	private void preloadSdk(final Context context) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int result = loadSdk(context);
				ErrorReporter.setFlowLogCount(result);
				boolean loadResult = DexContext.getInstance().init(context);
				LiteLogger.debug("SDKLoaderImpl", "Preload DexContext result=" + loadResult);
			}
		});
	}

	/**
	 * Compares the release package MD5 with `sdk_info` using case-sensitive `equals`; returns
	 * false if either value is missing.
	 */
	private boolean verifyApk(Context context) {
		PluginInfo info = readSdkInfo(context, false);
		String apkMd5 = Md5Util.fileMd5(PathUtil.getReleaseApkPath(context));
		return info != null && !TextUtils.isEmpty(apkMd5) && apkMd5.equals(info.getMd5());
	}

	/**
	 * False when `lib_info` is empty or absent; otherwise every recorded path must still hash to
	 * its recorded MD5, ignoring case.
	 */
	private boolean verifyLibs(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String libsJson = prefs.getString("lib_info", "");
		Map<String, String> map = decodeMap(libsJson);
		if (map.size() > 0) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String path = entry.getKey();
				String md5 = entry.getValue();
				String libMd5 = Md5Util.fileMd5(path);
				if (md5 == null || !md5.equalsIgnoreCase(libMd5)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Same check as `verifyApk`, but against the temp package and `sdk_info_temp`.
	 */
	private boolean verifyTmpApk(Context context) {
		PluginInfo info = readSdkInfo(context, true);
		String apkMd5 = Md5Util.fileMd5(PathUtil.getTempApkPath(context));
		return info != null && !TextUtils.isEmpty(apkMd5) && apkMd5.equals(info.getMd5());
	}

	@Override
	public void load(Context context, Bundle publicBundle) {
		if (context == null)
			return;
		LiteLogger.debug("SDKLoaderImpl", "initAndLoad..");
		// `uuid` takes precedence; `appUserId` is used only when `uuid` is missing or empty.
		userId = publicBundle.getString("uuid", "");
		if (TextUtils.isEmpty(userId))
			userId = publicBundle.getString("appUserId","");
		accessKey = publicBundle.getString("accessKey", "");
		gameId = publicBundle.getString("gid", "");
		preloadSdk(context);
	}

	@Override
	public boolean loadLocal(Context context) {
		// Extracts from the locally stored lite package without updating `sdk_info` or `lib_info`.
		List<String> unzipFile = PluginDownloader.unzipLibs(PathUtil.getLiteApkDownloadPath(context), PathUtil.getSdkDir(context));
		final StringBuilder unzipText = new StringBuilder();
		int unzipRet = checkUnzipResult(context, unzipFile, unzipText);
		if (unzipRet != 0) {
			LiteLogger.debug("SDKLoaderImpl", unzipText.toString());
		}
		return unzipRet == 0;
	}

	@Override
	public boolean verify(Context context) {
		if (context == null)
			return false;
		// Logs which check failed first (package before libraries), then sets event code 104.
		if (!verifyApk(context)) {
			ErrorReporter.appendEventLog("verify unziped apk failed");
		} else if (!verifyLibs(context)) {
			ErrorReporter.appendEventLog("verify unziped libso failed");
		} else {
			return true;
		}
		ErrorReporter.setEventLogCount(104);
		return false;
	}

	@Override
	public boolean prepare(Context context) {
		if (context == null)
			return false;
		// A temp package that fails its MD5 check is deleted, and this path still returns true.
		// Only a verified temp package is installed, and then the result is that of `unzipSdk`.
		if (!verifyTmpApk(context)) {
			File file = new File(PathUtil.getTempApkPath(context));
			if (file.exists()) {
				LiteLogger.debug("SDKLoaderImpl", "downloaded plugin md5 check failed.");
				ErrorReporter.appendFlowLog("md5Failed=true");
				file.delete();
			}
			LiteLogger.debug("SDKLoaderImpl", "verifyTmpApk failed.");
			return true;
		} else {
			return unzipSdk(context);
		}
	}
}
