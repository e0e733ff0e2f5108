package com.draletro.core.debug;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.dns.CommonDns;
import com.draletro.core.utils.SignUtils;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpClientHolder;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug tool: releases another user's union session (uuid, game, flow) with the given project
 * keys, as the SDK's own release does.
 */
public class ForceQuitRequester {

    private static final String TAG = "ForceQuitRequester";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void releaseForceQuit(String uuid, int gid, String flowId, String appId, String bizId,
                                        String accessKey, String accessKeySecret) {
        releaseForceQuitWithListener(uuid, gid, flowId, appId, bizId, accessKey, accessKeySecret, null);
    }

    /**
     * The listener, when given, hears once the server accepted the release.
     */
    public static void releaseForceQuitWithListener(final String uuid, final int gid, final String flowId,
                                                    final String appId, final String bizId, final String accessKey,
                                                    final String accessKeySecret, final OnForceQuitListener listener) {
        // Runs on the network executor because the HTTP call below blocks, and Android forbids
        // network calls on the main thread.
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String body = buildBody(uuid, gid, flowId);
                String url = NetApiConfig.getInstance().getReleaseUrl();
                if (NetApiConfig.getInstance().usesUnionV3()) {
                    Map<String, String> params = NetApiConfig.getInstance().buildSignParams();
                    params.put("AccessKey", accessKey);
                    // AppId and BizId are replaced only when the built parameters already hold an
                    // AppId; otherwise neither key is added.
                    if (params.containsKey("AppId")) {
                        params.put("AppId", appId);
                        params.put("BizId", bizId);
                    }
                    try {
                        // The body goes into the signature, so it must be the same string that is
                        // posted below.
                        url = url + "?" + SignUtils.buildSignedQuery(params, body, accessKeySecret,
                                NetApiConfig.getInstance().getReleasePath());
                    } catch (Exception e) {
                        // A signing error is only logged, and the request then goes to the URL
                        // without a query.
                        VIULogger.water(VIULogger.ERROR, TAG, "sign failed: " + e);
                    }
                }
                boolean ok = false;
                try {
                    Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
                    // A client derived with newBuilder shares the holder's connection pool and
                    // dispatcher but resolves names through CommonDns.
                    Response response = HttpClientHolder.getInstance().getClient().newBuilder().dns(new CommonDns())
                            .build().newCall(request).execute();
                    // The body is read before close(), since a closed response body can no longer
                    // be read.
                    String text = response.body() != null ? response.body().string() : "";
                    response.close();
                    VIULogger.water(VIULogger.WATER, TAG, "force quit " + uuid + ": " + text);
                    JSONObject ret = new JSONObject(text).optJSONObject("ret");
                    // Accepted on an HTTP 2xx whose ret.code is 0; a reply without a ret object
                    // also counts. An empty or non-JSON body throws, which leaves ok false.
                    ok = response.isSuccessful() && (ret == null || ret.optInt("code", -1) == 0);
                } catch (Exception e) {
                    VIULogger.water(VIULogger.ERROR, TAG, "force quit failed: " + e);
                }
                // Nothing is called on failure, so the listener hears only of success.
                if (ok && listener != null) {
                    listener.onForceQuit();
                }
            }
        });
    }

    static String buildBody(String uuid, int gid, String flowId) {
        JSONObject body = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null uuid or flowId is
            // left out of the body.
            body.put("uuid", uuid);
            body.put("ugid", gid);
            body.put("flow_id", flowId);
            body.put("type", 1);
        } catch (JSONException ignored) {
        }
        return body.toString();
    }
}
