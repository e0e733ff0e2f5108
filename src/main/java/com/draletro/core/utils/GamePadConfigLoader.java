package com.draletro.core.utils;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.GamePadAllEntity;
import com.draletro.core.dns.CommonDns;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpClientHolder;
import com.google.gson.Gson;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the game's controller config (key maps, shielded areas) from the controlInfoUrl the BE
 * sent, and keeps it in the session.
 */
public class GamePadConfigLoader {

    private static final String TAG = "GamePadConfigLoader";

    public static void requestGamePadConfig(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // load blocks on the network, so it runs on networkIO instead of the caller's thread.
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                GamePadAllEntity entity = load(url);
                // A failed request or parse leaves the session's previous config in place.
                if (entity != null) {
                    DataCenter.getInstance().getLsSession().setGamePadAll(entity);
                }
            }
        });
    }

    static GamePadAllEntity load(String url) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            // newBuilder derives a client that uses CommonDns for this request; the shared client
            // keeps its own resolver.
            Response response = HttpClientHolder.getInstance().getClient().newBuilder().dns(new CommonDns()).build()
                    .newCall(request).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    VIULogger.water(VIULogger.ERROR, TAG, "request failed: " + response.code());
                    return null;
                }
                return new Gson().fromJson(response.body().string(), GamePadAllEntity.class);
            } finally {
                // Closes the response on every path, also after body().string() has read it.
                response.close();
            }
        } catch (Exception e) {
            VIULogger.water(VIULogger.ERROR, TAG, "request failed: " + e);
            return null;
        }
    }
}
