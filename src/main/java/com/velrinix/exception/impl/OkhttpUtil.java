/*
 * Posts JSON bodies through a shared OkHttp client that is created lazily, with 10-second connect
 * and read timeouts. For https URLs, each call derives a new client from the shared one, using an
 * SSL socket factory built on the platform default trust store. Other URLs use the shared client
 * directly. requestPostMethodBody returns the response text only when the request succeeds.
 */
package com.velrinix.exception.impl;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtil {
    private static final String TAG = "OkhttpRequestUtils";

    /**
     * volatile makes the fully built instance visible to threads that pass the unsynchronized
     * check in getInstance.
     */
    private static volatile OkhttpUtil sOkhttpUtil;
    private OkHttpClient mOkHttpClient;

    private OkhttpUtil() {
        // The pool keeps at most 5 idle connections, each for 10 seconds.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS))
                .build();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from building two clients.
     */
    public static OkhttpUtil getInstance() {
        if (sOkhttpUtil == null) {
            synchronized (OkhttpUtil.class) {
                if (sOkhttpUtil == null) {
                    sOkhttpUtil = new OkhttpUtil();
                }
            }
        }
        return sOkhttpUtil;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public OkHttpClient getOkHttpTlsClient() {
        OkHttpClient client = performAndroidTlsHack(mOkHttpClient);
        return client;
    }

    /**
     * A null KeyStore makes the factory use the system's default certificate authorities, and the
     * first trust manager is cast to X509. Any exception returns the passed client unchanged.
     */
    private OkHttpClient performAndroidTlsHack(OkHttpClient client) {
        try {
            // platform default trust store
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManager = trustManagerFactory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManager, new SecureRandom());
            // newBuilder shares the original client's pool and dispatcher, so the derived client
            // reuses its connections and timeouts.
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManager[0]);

            return clientBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
            return client;
        }
    }

    public static OkHttpClient getOkHttpClient(String url) {
        OkhttpUtil instance = OkhttpUtil.getInstance();
        OkHttpClient client;
        // The check is a case-sensitive prefix match, and a null url throws here.
        if (url.startsWith("https"))
            client = instance.getOkHttpTlsClient();
        else
            client = instance.getOkHttpClient();
        return client;
    }

    public static Response requestPostMethod(String url, String jsonBody) {
        OkHttpClient okHttpClient = OkhttpUtil.getOkHttpClient(url);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, jsonBody);
        Request request;
        request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = null;
        // An IOException is printed and leaves response null.
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String requestPostMethodBody(String url, String jsonBody) {
        Response response = requestPostMethod(url, jsonBody);
        String body = null;
        // string() reads and closes the body. A failed response has its body closed unread, and
        // null is returned for it just as for a network error.
        if(response != null && response.isSuccessful()) {
            try {
                if(response.body() != null)
                    body = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (response != null && response.body() != null) {
            response.body().close();
        }

        return body;
    }
}
