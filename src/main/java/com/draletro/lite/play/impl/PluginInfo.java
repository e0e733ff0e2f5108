package com.draletro.lite.play.impl;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin APK described by the loader config: download url, MD5 and version.
 */
public class PluginInfo {
    private final String url;
    private final String md5;
    private final String version;

    public PluginInfo(String url, String md5, String version) {
        this.url = url;
        this.md5 = md5;
        this.version = version;
    }

    public static PluginInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // optString gives "" for a missing key, so parsed fields are never null.
        return new PluginInfo(json.optString("url"), json.optString("md5"), json.optString("version"));
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null; fromJson then reads it back as "".
            json.put("url", url);
            json.put("md5", md5);
            json.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PluginInfo)) {
            return false;
        }
        PluginInfo other = (PluginInfo) o;
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(url, other.url) && TextUtils.equals(md5, other.md5) && TextUtils.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        // Equal fields give the same concatenated string, so the hash agrees with equals.
        return (url + md5 + version).hashCode();
    }
}
