/*
 * Builds one Retrofit Api on first use, over an OkHttp client with 60-second timeouts, a header
 * interceptor that adds signing and session headers to every call, and TokenInterceptor. The
 * builder and api field are static, so later calls return the same instance.
 */
package com.galmenia.MVPX.net;

import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.net.api.Api;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.Md5Utils;
import com.galmenia.MVPX.utils.Tools;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWork {

    private static final int TIME_OUT = 60;
    private static final OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
    private static Api api;

    public static Api getApi() {
        // Timeouts and interceptors are added only while api is null, so after the first build the
        // builder is not touched again.
        if (api == null) {
            mBuilder.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS);
            mBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Runs for every request, so the timestamp and signature are fresh per call.
                    // The token is read from Store each time, which lets a token saved by
                    // TokenInterceptor.refreshToken reach the next request.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    String source = MVPApp.getInstance().getString(R.string.source_code);
                    String channel = Tools.getChannelCode();
                    String appVersionName = "v1.2.8";
                    // The signature is computed from the version, channel and timestamp, which are
                    // also sent as separate headers next to it.
                    String sign = Md5Utils.getSign(appVersionName, channel, timestamp);
                    String token = Store.getLoginInfo().getToken();
                    String from = "5";// 启动渠道 0-安卓小程序 1-微信小程序 2-H5 3-PC微门户 4-快快平台的闪屏接口 5-大厅启动登录
                    Request request = chain.request();
                    Request.Builder newBuilder = request.newBuilder()
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .addHeader("channel", channel)
                            .addHeader("source", source)
                            .addHeader("timestamp", timestamp)
                            .addHeader("version", appVersionName)
                            .addHeader("token", token)
                            .addHeader("sign", sign)
                            .addHeader("from", from)
                            .method(request.method(), request.body());
                    return chain.proceed(newBuilder.build());
                }
            });
            // Token 过期自动刷新拦截器
            mBuilder.addInterceptor(new TokenInterceptor());

            String baseUrl = MVPApp.getInstance().getString(R.string.app_url_address);
            api = new Retrofit.Builder()
                    .client(mBuilder.build())
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }

        return api;
    }
}
