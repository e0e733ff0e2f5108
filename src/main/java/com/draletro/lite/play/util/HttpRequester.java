/*
 * Wraps an OkHttp client for one URL and records each call's progress stages, so failures can be
 * logged with context. The constructor derives a client from the holder's client for the URL and
 * attaches a stage listener. get and readBody use the stored URL, while post takes its own. When
 * an I/O failure occurs, get and readBody add a message with the stage text to ErrorReporter's
 * event log, and post only prints it. Every method blocks the calling thread.
 */
package com.draletro.lite.play.util;

import com.draletro.play.utils.HttpClientHolder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequester {

  private String url;
  private OkHttpClient client;
  private String label;
  /**
   * A single listener instance serves every call made through this requester, so its stage text
   * accumulates across calls.
   */
  private CallStageListener securityStage;

  /**
   * Returns null for a failed request, a non-success status (that response is closed first), a
   * missing body or a read failure. Otherwise it reads the whole body as a string, which also
   * closes it.
   */
  public String readBody() {
    Response resp = get();
    if (resp == null || !resp.isSuccessful()) {
      if (resp != null) {
        resp.close();
      }
      return null;
    }
    try {
      if (resp.body() != null) {
        return resp.body().string();
      }
    } catch (IOException e) {
      e.printStackTrace();
      String message = "Http Read" + ", label=" + label + ", Exception=" + e.getMessage() + ", stageText=" + securityStage.getStageText();
      // appendEventLog does not raise the event count, so this message is sent by reportInit only
      // if a caller has set that count above zero.
      ErrorReporter.appendEventLog(message);
    }
    return null;
  }

  public HttpRequester(String label, String url) {
    this.label = label;
    this.url = url;
    // newBuilder leaves the shared base client unchanged, so the listener applies only to calls
    // made from this requester.
    OkHttpClient baseClient = HttpClientHolder.getClient(url);
    this.securityStage = new CallStageListener();
    this.client = baseClient.newBuilder().eventListener(this.securityStage).build();
  }


  /**
   * Returns null if the call throws an IOException. The caller must close a non-null response.
   */
  public Response post(final String url, String requestContent, boolean isJson) {


    MediaType mediaType;
    // The isJson flag only picks the Content-Type header; the body string is sent unchanged either
    // way.
    if (isJson) {
      mediaType = MediaType.parse("application/json; charset=utf-8");
    } else {
      mediaType = MediaType.parse("text/x-markdown; charset=utf-8");
    }


    RequestBody requestBody = RequestBody.create(mediaType,
            requestContent);


    Request request = new Request.Builder()
            .url(url).post(requestBody).build();

    Response response = null;
    try {
      response = this.client.newCall(request).execute();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return response;
  }

  /**
   * Returns the raw response, which may be unsuccessful, or null after an IOException; the caller
   * must close it.
   */
  public Response get() {
    Request request = new Request.Builder()
            .url(this.url).get().build();
    Response response = null;
    try {
      response = this.client.newCall(request).execute();
    } catch (IOException e) {
      e.printStackTrace();
      String message = "Http Request" + ", label=" + this.label + ", Exception=" + e.getMessage() + ", stageText=" + this.securityStage.getStageText();
      ErrorReporter.appendEventLog(message);
      return response;
    }

    return response;
  }

  // Records the sequence of call stages, used in failure messages.
  private static class CallStageListener extends EventListener {
    /**
     * Each event adds its name and '>', giving text such as "callStart>dnsStart>dnsEnd>" in the
     * order events fire.
     */
    private final StringBuilder stages;

    private CallStageListener() {
      this.stages = new StringBuilder();
    }

    public String getStageText() {
      return this.stages.toString();
    }

    @Override
    public void callEnd(Call call) {
      this.stages.append("callEnd").append(">");
    }

    @Override
    public void callFailed(Call call, IOException e) {
      this.stages.append("callFailed").append(">");
    }

    @Override
    public void callStart(Call call) {
      this.stages.append("callStart").append(">");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
      this.stages.append("connectEnd").append(">");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException e) {
      this.stages.append("connectFailed").append(">");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
      this.stages.append("connectStart").append(">");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
      this.stages.append("connectionAcquired").append(">");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
      this.stages.append("connectionReleased").append(">");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> list) {
      this.stages.append("dnsEnd").append(">");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
      this.stages.append("dnsStart").append(">");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
      this.stages.append("requestBodyEnd").append(">");
    }

    @Override
    public void requestBodyStart(Call call) {
      this.stages.append("requestBodyStart").append(">");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
      this.stages.append("requestHeadersEnd").append(">");
    }

    @Override
    public void requestHeadersStart(Call call) {
      this.stages.append("requestHeadersStart").append(">");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
      this.stages.append("responseBodyEnd").append(">");
    }

    @Override
    public void responseBodyStart(Call call) {
      this.stages.append("responseBodyStart").append(">");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
      this.stages.append("responseHeadersEnd").append(">");
    }

    @Override
    public void responseHeadersStart(Call call) {
      this.stages.append("responseHeadersStart").append(">");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
      this.stages.append("secureConnectEnd").append(">");
    }

    @Override
    public void secureConnectStart(Call call) {
      this.stages.append("secureConnectStart").append(">");
    }
  }
}
