/*
 * Writes each HTTP call's request and response to the log file through LogToFileUtils, tagging
 * every line with the first eight characters of a per-call UUID kept in a ThreadLocal. intercept
 * sets that ID and decides once whether the call is an upload. For other calls it logs the request
 * line, the headers with the token masked and the JSON body size, then proceeds and logs status
 * and headers only for non-200 responses, but always logs the body. logWithId reads the
 * ThreadLocal, and the finally block clears it so a pooled thread keeps no ID.
 */
package com.galmenia.MVPX.net;

import com.galmenia.MVPX.utils.LogToFileUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * 日志拦截器，带请求 ID 功能
 * <p>
 * 改造说明：
 * - 使用 ThreadLocal 保存请求 ID
 * - 日志写入统一带上 ID 前缀（方便跨请求排查）
 * - 对文件上传等请求不输出日志
 * <p>
 * 使用方法：
 * <pre>{@code
 * OkHttpClient client = new OkHttpClient.Builder()
 *     .addInterceptor(new LoggingInterceptor())
 *     .build();
 * }</pre>
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "[API日志]";

    /**
     * 线程本地变量：保存当前请求的唯一 ID
     * <p>
     * ThreadLocal 确保每个线程（每个请求）有独立的 ID，不会互相覆盖
     * 即使多线程并发请求，每个线程中的 REQUEST_ID 都是独立的
     */
    private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<>();

    /**
     * Upload calls are still sent unchanged; only their request and response logging is skipped.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // 生成请求 ID（简单 UUID，足够唯一）
        String requestId = UUID.randomUUID().toString();
        
        // 保存到 ThreadLocal，供后续方法使用
        REQUEST_ID.set(requestId);

        try {
            // ── 判断是否为文件上传请求，如果是则不输出日志 ────────────────────
            boolean isUploadRequest = false;
            // 检查 Content-Type header
            okhttp3.Headers headers = request.headers();
            if (headers != null) {
                String contentType = headers.get("Content-Type");
                // Matches by substring, so a value such as multipart/form-data; boundary=abc
                // counts as an upload.
                if (contentType != null && (contentType.contains("multipart/form-data") || contentType.contains("application/gzip"))) {
                    isUploadRequest = true;
                }
            }
            // 或者检查 URL 路径是否为上传接口
            if (!isUploadRequest) {
                String urlString = request.url().toString();
                // Any URL containing this path is treated as an upload even if its Content-Type is
                // neither multipart nor gzip.
                if (urlString.contains("resource/oss/upload")) {
                    isUploadRequest = true;
                }
            }

            if (!isUploadRequest) {
                // ── 请求日志（仅非上传请求） ─────────────────────────────────────────────
                logWithId("[请求URL]：" + request.method() + " " + request.url());

                // 打印请求头
                StringBuilder headerBuilder = new StringBuilder();
                // Builds a JSON-like list. For headers token=abc and from=5 the line reads
                // {"token":"***","from":"5"}, with a comma added only before the second and later
                // entries.
                for (int i = 0; i < headers.size(); i++) {
                    if (headerBuilder.length() > 0) {
                        headerBuilder.append(",");
                    }
                    headerBuilder.append("\"");
                    headerBuilder.append(headers.name(i));
                    headerBuilder.append("\"");
                    headerBuilder.append(":");
                    headerBuilder.append("\"");
                    // token 不写入日志
                    headerBuilder.append("token".equalsIgnoreCase(headers.name(i)) ? "***" : headers.value(i));
                    headerBuilder.append("\"");
                }
                if (headerBuilder.length() > 0) {
                    logWithId("[请求头]：{" + headerBuilder.toString() + "}");
                }

                // 打印请求体（JSON）
                RequestBody requestBody = request.body();
                // The body is copied into a Buffer, which leaves the original RequestBody
                // untouched. Only the size of JSON bodies is printed, since they may hold credentials.
                if (requestBody != null && !request.method().equals("GET")) {
                    // The type is taken from the body itself, not from the request headers checked
                    // above, so a JSON body is recognised here even without a Content-Type header
                    // on the request.
                    MediaType mediaType = requestBody.contentType();
                    if (mediaType != null && mediaType.toString().contains("application/json")) {
                        Buffer buffer = new Buffer();
                        requestBody.writeTo(buffer);
                        logWithId("[请求Body]：size=" + buffer.size());
                    }
                }
            }

            // ── 发送请求 ──────────────────────────────────────────────────────────
            Response response = chain.proceed(request);

            // ── 响应日志（仅非上传请求） ────────────────────────────
            if (!isUploadRequest) {
                // 状态码：仅在非 200 时输出，减少日志
                if (response.code() != 200) {
                    // For example, a 404 response logs [状态码]：404 followed by the reason message.
                    logWithId("[状态码]：" + response.code() + " " + response.message());
                }
                
                // 响应头：仅在非 200 时输出
                if (response.code() != 200) {
                    // Response header values are written as they are, with no token masking.
                    okhttp3.Headers responseHeaders = response.headers();
                    StringBuilder headerBuilder = new StringBuilder();
                    for (int i = 0; i < responseHeaders.size(); i++) {
                        if (headerBuilder.length() > 1) {
                            headerBuilder.append(",");
                        }
                        headerBuilder.append("\"");
                        headerBuilder.append(responseHeaders.name(i));
                        headerBuilder.append("\"");
                        headerBuilder.append(":");
                        headerBuilder.append("\"");
                        headerBuilder.append(responseHeaders.value(i));
                        headerBuilder.append("\"");
                    }
                    logWithId("[响应头]：{" + headerBuilder.toString() + "}");
                }

                // 响应体：无论是否 JSON，都打印
                ResponseBody responseBody = response.body();
                // A response with no body object is returned untouched, and nothing is logged for
                // its body.
                if (responseBody != null) {
                    MediaType mediaType = responseBody.contentType();
                    // bytes() reads the whole body and closes it. A large or streamed response is
                    // held fully in memory.
                    byte[] bodyBytes = responseBody.bytes();
                    // Decoding uses the charset named in the media type and falls back to UTF-8
                    // when there is no media type or no charset parameter; text/html; charset=GBK
                    // would be decoded as GBK.
                    Charset charset = mediaType != null && mediaType.charset(UTF8) != null ? mediaType.charset(UTF8) : UTF8;
                    String bodyString = new String(bodyBytes, charset);
                    
                    // 如果是 JSON，保持原来的格式
                    if (mediaType != null && mediaType.toString().contains("application/json")) {
                        // JSON is detected by substring on the media type, so
                        // application/json;charset=UTF-8 takes this branch. Any other type, or
                        // none, goes to the branch that also logs size and type.
                        logWithId("[响应结果]：" + bodyString );
                    } else {
                        // 非 JSON 响应，也要打印出来
                        logWithId("[非JSON响应结果]：content= " + bodyString + ", size=" + responseBody.contentLength() + ", type=" + mediaType );
                    }

                    // 重新构建 response，因为流已经被消耗了
                    response = response.newBuilder()
                            .body(ResponseBody.create(mediaType, bodyBytes))
                            .build();
                }
            }

            // For a logged response with a body, this is the rebuilt copy holding the bytes
            // already read, so callers can still read the body.
            return response;

        } finally {
            // ── 清理 ThreadLocal（重要！避免内存泄漏） ────────────────────────────
            // ThreadLocal 使用完毕后一定要清理，否则线程池中的线程会一直持有引用
            REQUEST_ID.remove();
        }
    }

    // ── 工具方法 ──────────────────────────────────────────────────────────────────

    /**
     * 日志输出：统一在开头添加请求 ID 前 8 位，便于在日志中搜索
     * <p>
     * 格式：[API日志 - {requestId 前 8 位}] {content}
     * 例如：[API日志 - a1b2c3d4] [请求URL]：POST ...
     *
     * @param content 日志内容
     */
    private void logWithId(String content) {
        // The ID is null when this runs outside intercept or after the finally block has removed
        // it; the content is then written without a prefix.
        String requestId = REQUEST_ID.get();
        if (requestId != null) {
            // 有请求 ID，输出带 ID 的日志
            LogToFileUtils.write("[API日志 - " + requestId.substring(0, 8) + "] " + content);
        } else {
            // 无请求 ID，正常输出
            LogToFileUtils.write(content);
        }
    }

    /**
     * 常量定义
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final boolean PRINT_REQUEST_HEADER_FLAG = true;  // 打印请求头
    private static final boolean PRINT_RESPONSE_HEADER_FLAG = false; // 不打印响应头
    private static final boolean PRINT_RESPONSE_CODE_FLAG = false;   // 不打印响应码
}
