/*
 * Sends blocking HTTP requests through OkHttp clients from HttpClientHolder, picking the HTTPS or
 * plain client by URL prefix. postJson passes the interceptors and listener set here into the
 * client lookup. It returns the body text on a successful response, and on failure it logs,
 * reports by URL keyword and throws. getWithParams builds a URL-encoded query string, uses the
 * default clients and hands the raw Response back to the caller.
 */
package com.draletro.player.network.http;

import android.text.TextUtils;

import com.draletro.core.common.exception.RequestException;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.play.utils.HttpClientHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NvHttp {
    /**
     * All three are null until set, are read on every postJson call, and are not used by
     * getWithParams.
     */
    private Interceptor interceptor = null;
    private Interceptor networkInterceptor = null;
    private EventListener eventListener = null;

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setNetworkInterceptor(Interceptor networkInterceptor) {
        this.networkInterceptor = networkInterceptor;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /**
     * post json 请求, 成功时返回响应内容
     */
    public String postJson(String url, String json) throws RequestException, IOException {
        if (TextUtils.isEmpty(url)) {
            throw new RequestException("address null , request failed");
        }
        OkHttpClient client = null;
        if (url.startsWith("https")) {
            client = HttpClientHolder.getInstance().getHttpsClient(interceptor, networkInterceptor, eventListener);
        } else {
            // The plain client always gets a null listener, so setEventListener affects only https
            // URLs.
            client = HttpClientHolder.getInstance().getHttpClient(interceptor, networkInterceptor, null);
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        // Runs on the calling thread. Network failures reach the caller as IOException, while
        // non-2xx responses take the else branch.
        Response response = call.execute();
        ResponseBody responseBody = response.body();
        if (response.isSuccessful()) {
            // The body is read only on success; a failed response is closed unread.
            return responseBody.string();
        } else {
            response.close();
            // Puts the URL, the request JSON and the response's toString text into one string,
            // used for both the log and the report.
            String body = "URL:" + url + " ,json:" + json + " ," + "body:body:" + response.toString();
            VIULogger.water(VIULogger.ERROR, "NvHTTP", "execute fail," + body);
            // The first matching keyword wins, so a URL containing both "launch" and "restartGame"
            // sends only the launch report. A URL with none of the keywords is only logged.
            if (!TextUtils.isEmpty(url) && url.contains("launch")) {
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_LAUNCH_EXECUTE_FAILED, body);
            } else if (!TextUtils.isEmpty(url) && url.contains("restartGame")) {
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_RESTARTGAME_EXECUTE_FAILED, body);
            } else if (!TextUtils.isEmpty(url) && url.contains("printScreen")) {
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_PRINTSCREEN_EXECUTE_FAILED, body);
            }
            // Every unsuccessful response ends here, so the caller sees the same exception
            // whatever the status code.
            throw new RequestException("connect fail");
        }
    }


    /**
     * get 请求
     */
    public Response getWithParams(String url, Map<String, String> params) throws RequestException, IOException {
        if (TextUtils.isEmpty(url)) {
            throw new RequestException("address null , request failed");
        }
        // Pairs are joined with "&" in the map's key order. Values are URL-encoded and keys are
        // not, so {q:"a b"} becomes "q=a+b".
        StringBuilder paramsBuilder = new StringBuilder();
        int i = 0;
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (i > 0) {
                    paramsBuilder.append("&");
                }
                try {
                    paramsBuilder.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        String requestUrl = String.format("%s?%s", url, paramsBuilder.toString());
        VIULogger.water(VIULogger.WATER, "nvHttp", "request url: " + requestUrl);
        OkHttpClient okHttpClient = null;
        if (url.startsWith("https")) {
            // These default clients are used regardless of the interceptors or listener set on
            // this object.
            okHttpClient = HttpClientHolder.getInstance().getDefaultHttpsClient();
        } else {
            okHttpClient = HttpClientHolder.getInstance().getDefaultHttpClient();
        }
        Request request = new Request.Builder().url(requestUrl).build();
        // The Response is returned unread and with its status unchecked, so the caller must check
        // isSuccessful and close it.
        return okHttpClient.newCall(request).execute();
    }
}
