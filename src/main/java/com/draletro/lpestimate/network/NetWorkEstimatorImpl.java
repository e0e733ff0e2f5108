/*
 * Measures network quality in three stages. First an HTTP config request on the network IO
 * executor supplies a download URL and an area type. Next the URL's host is pinged. Finally a test
 * video is downloaded into the work directory, the same file the codec test later unzips.
 * PingMonitor tracks the current stage, so the optional timeout registered in start can report
 * which stage stalled. Progress is sent as a percent plus a stage number: 1 for ping, 2 for
 * download. Every listener callback is posted to the main thread. On success the result goes to
 * the suggest estimator and the listener.
 */
package com.draletro.lpestimate.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.lpestimate.EstimatorManager;
import com.draletro.lpestimate.NetworkEstimator;
import com.draletro.lpestimate.config.EstimateConfig;
import com.draletro.lpestimate.entity.UrlConfigEntity;
import com.draletro.lpestimate.network.download.DownloadManager;
import com.draletro.lpestimate.network.download.DownloadTask;
import com.draletro.lpestimate.network.ping.PingMonitor;
import com.draletro.lpestimate.network.ping.PingTester;
import com.draletro.lpestimate.suggest.SuggestEstimatorImpl;
import com.draletro.lpestimate.util.HttpUtil;
import com.draletro.lpestimate.util.Logger;
import com.draletro.play.utils.AppExecutors;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class NetWorkEstimatorImpl implements NetworkEstimator {

  private Context context;
  private String configUrl;
  private NetworkEstimateListener listener;
  /**
   * Stays null until the config response is parsed; the ping finish callback passes it to
   * startDownload.
   */
  private String downloadUrl = null;
  private String pingUrl;
  /**
   * Set only once ping has finished, so the timeout callback and stop both check it for null.
   */
  private DownloadTask downloader;

  private SuggestEstimatorImpl suggestEstimator;
  /**
   * Zero means no timeout is registered in start; setMaxEstimateMs refuses non-positive values.
   */
  private long maxEstimateMs;
  /**
   * Set by the timeout callback and cleared by stop. The config thread and the download failure
   * handler read it so they do not report an error a second time.
   */
  private boolean timedOut = false;


  /**
   * A single result object collects ping figures first and the download speed afterwards.
   */
  private NetworkEstimateResult result = new NetworkEstimateResult();

  public NetWorkEstimatorImpl(Context context) {
    this.context = context;
    suggestEstimator = EstimatorManager.getSuggestEstimator();
  }

  private DownloadTask.DownloadListener downloadCallback = new DownloadTask.DownloadListener() {
    @Override
    public void onProgress(int progress) {
      // Download progress is scaled onto the range above the ping stage. For example, progress 0
      // gives 19.999998, which truncates to 19.
      float downloadPercent = progress * 0.8f + 19.999998f;
      notifyProgress((int) downloadPercent, 2);
    }

    @Override
    public void onSuccess(int speed) {
      Logger.log("NetWorkEstimator", "Dwonload success: " + speed);
      result.setSpeed(speed);
      suggestEstimator.setNetWorkResult(result);
      // Unregistering here keeps the timeout from firing after a successful run.
      TimeoutManager.getInstance().unregister("timer_config_estimate_time");
      notifyResult();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailed(String msg) {
      Logger.log("NetWorkEstimator", "Download failed: " + msg);
      // After a timeout, the timeout callback has already reported an error, so the failure is
      // only logged.
      if (timedOut) {
        return;
      }
      TimeoutManager.getInstance().unregister("timer_config_estimate_time");
      notifyError(102, "文件无法访问");
      ReportCode code = ReportCode.CODE_ESTIMATE_FAIL;
      code.setCodeDebugMsg(msg);
      AppReportDispatcher.getInstance().addPendingReport(code);
    }

    @Override
    public void onRTSpeed(int rtSpeed) {
      Logger.log("NetWorkEstimator", "RTSpeed: " + rtSpeed);
      notifyRTSpeed(rtSpeed);
    }

    @Override
    public void onPaused() {

    }

  };

  private void notifyResult() {
    AppExecutors.mainThread().execute(
      new Runnable() {
        @Override
        public void run() {
          // The success report is added only when a listener is set.
          if (listener != null) {
            listener.onResult(result);
            ReportCode reportCode = ReportCode.CODE_ESTIMATE_SUCCESS;
            reportCode.setCodeDebugMsg(resultToJson(result));
            AppReportDispatcher.getInstance().addPendingReport(reportCode);
          }
        }
      }
    );
  }

  private void notifyRTSpeed(final int speed) {
    AppExecutors.mainThread().execute(
      new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onRTSpeed(speed);
          }
        }
      }
    );
  }

  private void notifyProgress(final int percent, final int stage) {
    AppExecutors.mainThread().execute(
      new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onProgress(percent, stage);
          }
        }
      }
    );
  }

  private void notifyError(final int errorCode, final String errorMsg) {
    AppExecutors.mainThread().execute(
      new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onError(errorCode, errorMsg);
          }
        }
      }
    );
  }

  private void notifyRTPing(final int loss, final int jitter) {
    AppExecutors.mainThread().execute(
      new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onRTPing(loss, jitter);
          }
        }
      }
    );
  }

  private void notifyAreaType(final String type) {
    AppExecutors.mainThread().execute(
      new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onAreaType(type);
          }
        }
      }
    );
  }

  ///////  PING  ///////
  private void startPing(String url) {
    // Marks the ping stage, so a timeout from here until ping finishes reports code 101.
    PingMonitor.getInstance().setStage(PingMonitor.TestStage.PreStartPing);
    PingTester.getInstance().start(url, new PingTester.PingListener() {
      // ping结束，更新网络测速结果
      @Override
      public void onPingFinished(float lossRate, float jitterMs, float latencyMs) {
        result.setLossRate(lossRate);
        result.setJitterMs((int) jitterMs);
        result.setAverageLatencyMs((int) latencyMs);
        Logger.log("NetWorkEstimator",
                 "PingTest Result, lossRate: " + lossRate + ", jitterMs: " + result.getJitterMs()
                 + ", LatencyMs: " + (int) latencyMs);
        PingMonitor.getInstance().setStage(PingMonitor.TestStage.PingSuccess);
        // The download starts only after ping completes, using the URL that the config thread
        // stored earlier.
        startDownload(downloadUrl);
      }

      // ping中，每收到一次ping结果后回调
      @Override
      public void onPingProgress(int index, float ttl, float percent) {
        // 处理ping中实时回调
        notifyRTPing((int) percent, (int) ttl);

        // The ping index is scaled by about 0.2 and truncated. For example, index 10 gives
        // 1.99999988, reported as 1.
        float pingPercent = index * 0.19999999f;
        notifyProgress((int) pingPercent, 1);
      }
    });
  }

  ///////  DOWNLOAD  ///////
  private void startDownload(String url) {
    downloader = DownloadManager.getInstance()
      .newTask(url,
         EstimateConfig.getWorkDir(context),
         EstimateConfig.getVideoFileName(),
         "video_source");
    downloader.setTimedOut(false);
    downloader.addListener(downloadCallback);
    downloader.start();
  }

  private static String extractHost(String urlStr) {
    int prefixLength = 0;
    if (urlStr.startsWith("http://")) {
      prefixLength = 7;
    } else if (urlStr.startsWith("https://")) {
      prefixLength = 8;
    }
    String strWithoutProtocol = urlStr.substring(prefixLength);
    int colonIndex = strWithoutProtocol.indexOf(":");
    int slashIndex = strWithoutProtocol.indexOf("/");
    // 优先截到冒号（去掉端口号），否则截到斜杠
    int endIndex = (colonIndex > 0) ? colonIndex : slashIndex;
    if (endIndex > 0) {
      return strWithoutProtocol.substring(0, endIndex);
    }
    return strWithoutProtocol;
  }

  /**
   * Each value is written as a string with its unit appended. A null result produces an empty JSON
   * object.
   */
  public String resultToJson(NetworkEstimateResult result) {
    JSONObject jsonObject = new JSONObject();
    try {
      if (result != null) {
        jsonObject.put("mSpeed", result.getSpeed() + "kBps");
        jsonObject.put("mLossRate", result.getLossRate() + "%");
        jsonObject.put("mJitterMs", result.getJitterMs() + "ms");
        jsonObject.put("mAverageLatencyMs",
                       result.getAverageLatencyMs() + "ms");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }

  @Override
  public void init(String configUrl) {
    this.configUrl = configUrl;
  }

  @Override
  public void setMaxEstimateMs(long time) {
    // A non-positive value is ignored and the previous value is kept, which is 0 (no timeout)
    // unless set earlier.
    if (time <= 0) {
      Log.e("NetWorkEstimator", "EstimateMs is must > 0");
      return;
    }
    maxEstimateMs = time;
  }

  @Override
  public void setNetworkEstimateListener(NetworkEstimateListener listener) {
    this.listener = listener;
  }

  @Override
  public void start() {
    suggestEstimator.start();
    if (maxEstimateMs != 0) {
      TimeoutManager.getInstance().register("timer_config_estimate_time", maxEstimateMs,
                                            new TimeoutCallback() {
                                              @Override
                                              public void onTimeout(String name, long time) {
                                                // Set before anything else so the config thread and
                                                // the download failure handler see the timeout.
                                                timedOut = true;
                                                if (downloader != null) {
                                                  downloader.setTimedOut(true);
                                                }
                                                PingTester.getInstance().stop();
                                                String errorMsg = "";
                                                // The stage picks the error: 100 while the config
                                                // request is pending, 101 during ping, and 102 once
                                                // ping has succeeded, which covers the download. A
                                                // stage outside these branches produces no error.
                                                PingMonitor.TestStage stage = PingMonitor.getInstance().stage;
                                                if (stage == PingMonitor.TestStage.PreRequestFile) {
                                                  errorMsg = "测速主机URL获取失败";
                                                  notifyError(100, errorMsg);
                                                  AppReportDispatcher.getInstance()
                                                    .addPendingReport(ReportCode.CODE_ESTIMATE_FAIL);
                                                } else if (stage == PingMonitor.TestStage.PreStartPing
                                                           || stage == PingMonitor.TestStage.RequestFileSuccess) {
                                                  errorMsg = "ping过程超时";
                                                  notifyError(101, errorMsg);
                                                  ReportCode code = ReportCode.CODE_ESTIMATE_FAIL;
                                                  code.setCodeDebugMsg(errorMsg);
                                                  AppReportDispatcher.getInstance().addPendingReport(
                                                    code);
                                                } else if (stage == PingMonitor.TestStage.PreDownload
                                                           || stage == PingMonitor.TestStage.PingSuccess) {
                                                  errorMsg = "文件无法访问";
                                                  notifyError(102, errorMsg);
                                                  ReportCode code = ReportCode.CODE_ESTIMATE_FAIL;
                                                  code.setCodeDebugMsg(errorMsg);
                                                  AppReportDispatcher.getInstance().addPendingReport(
                                                    code);
                                                }
                                              }
                                            });
    }
    // Set before the network task is queued, so a timeout before the response arrives reports code
    // 100.
    PingMonitor.getInstance().setStage(PingMonitor.TestStage.PreRequestFile);

    AppExecutors.networkIO().execute(new Runnable() {
      @Override
      public void run() {
        // Blocking request on the network IO thread. A null response skips parsing and leads to
        // the code 100 path below.
        String responseText = HttpUtil.get(EstimateConfig.buildConfigUrl(configUrl));
        // The stage advances even when the response is null, so a timeout after this point reports
        // 101.
        PingMonitor.getInstance().setStage(PingMonitor.TestStage.RequestFileSuccess);
        Logger.log("NetWorkEstimator", "responseText: " + responseText);
        try {
          if (timedOut) {
            Log.e("NetWorkEstimator", "stop SpeedTest cause timeout " + maxEstimateMs + " ms");
            return;
          }
          if (responseText != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<UrlConfigEntity>() {}.getType();
            UrlConfigEntity spTestUrl = gson.fromJson(responseText, type);
            // Only a response code of 0 is accepted, and only the first URL in the list is used.
            // Parsing exceptions are caught below and leave pingUrl unset by this response.
            if (spTestUrl.ret.code == 0) {
              downloadUrl = spTestUrl.speed_test.urls.get(0);
              pingUrl = extractHost(downloadUrl);
              notifyAreaType(spTestUrl.speed_test.point);
              Logger.log("NetWorkEstimator", "download url: " + downloadUrl
                                           + ", pingUrl: " + pingUrl);
            }
          }
        } catch (Exception e) {
          Logger.log("NetWorkEstimator", " get Net Config: Exception " + e.getMessage());
        }
        if (pingUrl != null) {
          startPing(pingUrl);
        } else {
          notifyError(100, "测速主机URL获取失败");
          // The timer is removed here because this error is reported directly rather than through
          // the timeout callback.
          TimeoutManager.getInstance().unregister("timer_config_estimate_time");
          AppReportDispatcher.getInstance().addPendingReport(ReportCode.CODE_ESTIMATE_FAIL);
        }
      }
    });
  }

  @Override
  public void stop() {
    if (downloader != null) {
      // The callback is detached after cancelling, so this task no longer reaches the listener.
      downloader.cancel();
      downloader.removeListener(downloadCallback);
    }
    // Cleared so a later start is not cut short by the flag from an earlier timeout.
    timedOut = false;
  }

}
