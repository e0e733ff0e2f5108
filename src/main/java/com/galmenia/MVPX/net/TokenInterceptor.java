package com.galmenia.MVPX.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.LoginBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.LogToFileUtils;
import com.galmenia.MVPX.utils.Tools;
import com.galmenia.MVPX.utils.UniqueIdUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Token 过期自动刷新拦截器
 * <p>
 * 功能：
 * 1. 自动检测 token 过期（业务 code 401）
 * 2. 同步调用登录接口刷新 token
 * 3. 刷新后自动重试原请求
 * <p>
 * 配置方法：
 * <pre>{@code
 * OkHttpClient client = new OkHttpClient.Builder()
 *     .addInterceptor(new TokenInterceptor())
 *     .build();
 * }</pre>
 */
public class TokenInterceptor implements Interceptor {

    // 排除不需要刷新 token 的接口
    private final String[] excludeUrls = {
            "public/yungame/",    // 获取云平台类型
            "user/public/login"     // 登录接口
    };

    // HTTP 成功状态码
    private static final int STATUS_OK = 200;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // 判断是否需要检查 token（排除不需要的接口）
        String requestUrl = originalRequest.url().toString();
        for (String excludeUrl : excludeUrls) {
            if (requestUrl.contains(excludeUrl)) {
                return chain.proceed(originalRequest);
            }
        }

        // 执行原始请求
        Response response = chain.proceed(originalRequest);

        // 检查是否是 token 过期的错误
        if (isTokenExpired(response)) {
            // 关闭当前响应，释放资源
            response.close();

            // 刷新 token（同步调用登录接口）
            refreshToken();

            // 构造新的请求，使用新的 token
            Request newRequest = originalRequest.newBuilder()
                    .removeHeader("token")
                    .addHeader("token", Store.getLoginInfo().getToken())
                    .build();

            // 重试原请求
            return chain.proceed(newRequest);
        }

        return response;
    }

    /**
     * 判断响应是否表示 token 过期
     * <p>
     * 判断条件：
     * - HTTP 响应码为 200（执行成功）
     * - responseBody 不为 null 且 contentLength() > 0
     * - 业务 code 为 401
     *
     * @param response HTTP 响应
     * @return true 表示 token 过期
     */
    private boolean isTokenExpired(Response response) {
        // HTTP 200：通常表示执行成功
        if (response.code() == STATUS_OK) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                // contentLength is -1 for chunked responses, so those are never checked for 401.
                if (responseBody != null && responseBody.contentLength() > 0) {
                    // 可以从 body 中解析业务 code 进一步判断
                    try {
                        // 复制 body 用于后续使用
                        ResponseBody copyBody = response.peekBody(1024 * 1024); // 读取 1MB 内容
                        // A JSON syntax error would be a Gson runtime exception, which this catch
                        // handles together with IOException.
                        ApiResult<?> result = new Gson().fromJson(copyBody.charStream(), ApiResult.class);
                        // 业务 code 401 说明 token 过期
                        return result != null && result.code == 401;
                    } catch (IOException | JsonParseException e) {
                        // 解析失败时返回 false，让后续流程处理
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 同步刷新 token（调用登录接口）
     * <p>
     * 注意：这个方法会阻塞当前线程，因为在 OkHttp 的拦截器中必须同步执行
     */
    public static void refreshToken() {
        RequestBean requestBean = new RequestBean();
        requestBean.from = "5";
        requestBean.loginType = "4";
        requestBean.openId = UniqueIdUtils.getDeviceId(MVPApp.getInstance());
        String channel = Tools.getChannelCode();
        // An empty channel is sent as null instead of an empty string.
        requestBean.channel = TextUtils.isEmpty(channel) ? null : channel;

        try {
            // 使用同步请求（execute 而非 enqueue）
            retrofit2.Response<ApiResult<LoginBean>> response = NetWork.getApi().getNewToken(requestBean).execute();

            if (response.body() != null) {
                ApiResult<LoginBean> result = response.body();

                if (result.isSuccess() && result.data != null) {
                    // 更新 token 缓存
                    Store.getLoginInfo().loginBean = result.data;
                    Store.getLoginInfo().getTokenTime = System.currentTimeMillis();
                    Store.saveLoginInfo();
                }
            }
            // This line is logged even when the call fails or returns a non-success code.
            LogToFileUtils.write("【API日志】【TokenInterceptor】自动刷新 token");
        } catch (Exception e) {
            // 异常不影响主流程，只做日志记录
            LogToFileUtils.write("【API日志】【TokenInterceptor】自动刷新 token 异常，错误：" + Log.getStackTraceString(e));
        }
    }
}
