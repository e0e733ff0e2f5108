/*
 * Turns each monitor tick into a JSON stream-parameter report and passes it to the app's
 * stream-params listener. StreamMonitor's message 2 creates and starts this reporter, which
 * registers itself as a Lifecycle listener on the singleton. Each tick's onStats then adds delay
 * timings from the quality-report collector to the stats and builds the report. buildReport picks
 * one set of keys by channel configuration, and the detail branch also pushes derived delays to
 * the collector and the event bus. Keys common to all channels are appended last.
 */
package com.draletro.play.binding.monitor.handle;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.StreamState;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.datareport.qualityReport.entity.DelayStats;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.RttEvent;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.binding.monitor.Lifecycle;
import com.draletro.play.binding.monitor.MonitorStats;
import com.draletro.play.binding.monitor.PerfMetrics;
import com.draletro.play.binding.monitor.StatsListener;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.config.NetApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamParamsReporter implements StatsListener, Lifecycle {

    /**
     * Set by start so that stop can unregister from the same monitor; null means start never ran.
     */
    private StreamMonitor monitor = null;
    /**
     * Last scored decode delay, reused by the detail branch when a tick reports no decode latency.
     */
    private int lastDecodeDelay = 0;

    /**
     * Milliseconds as seconds with three decimals, e.g. 1234 → "1.234". String.format uses the
     * default locale, so the decimal separator may be a comma.
     */
    public static String formatSeconds(long ms) {
        return String.format("%.3f", ms / 1000f);
    }

    /**
     * Round-trips through formatSeconds. A comma separator is turned into a dot before a second
     * parse, and 0.0 is returned if that also fails.
     */
    public static float parseSeconds(long ms) {
        String str = formatSeconds(ms);
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            if (str.contains(",")) {
                str = str.replaceAll(",", ".");
            }
            try {
                return Float.parseFloat(str);
            } catch (NumberFormatException e1) {
                return 0.0f;
            }
        }
    }

    /**
     * 构建通过SDK获取流参数上报。此接口包含了正常的参数上报，以及迭代的上报参数。
     */
    private String buildReport(MonitorStats stats) {
        JSONObject report = new JSONObject();

        // If any put throws JSONException, the remaining puts are skipped and whatever was filled
        // so far is still returned.
        try {
            // The channels are tested in order, and only the first match contributes its branch
            // keys.
            if (NetApiConfig.getInstance().isStreamInfoChannel()) {
                // Stream-info channel: network delay is (int) rtt / 2, with the cast applied
                // before halving, e.g. 81 → 40, and decode delay is scored with no fallback.
                StreamState state = DataCenter.getInstance().getStreamState();
                // 视频分辩率
                report.put(ReportKeys.VIDEO_RESOLUTION, state.width + "x" + state.height);

                // 网络时延
                report.put(ReportKeys.NETWORK_DELAY, (int) stats.rtt / 2);

                // 解码时延
                report.put(ReportKeys.DECODE_DELAY, (int) PerfMetrics.toScore((int) stats.decodeLatencyAvg));

                // 码流格式
                report.put(ReportKeys.STREAM_FORMAT, DataCenter.getInstance().getLsSession().useH265 ? "h265" : "h264");

                // 地域类型
                report.put(ReportKeys.AREA_TYPE, DataCenter.getInstance().getLsSession().zone);
            } else if (NetApiConfig.getInstance().isDelayFactorChannel() || NetApiConfig.getInstance().isDetailChannel() || NetApiConfig.getInstance().isExtendedDetailChannel()) {
                StreamState state = DataCenter.getInstance().getStreamState();
                // 解码时延(上报业务方，防止业务方停止刷新是否配置decode_latency, 通过SDK维护了一个默认值)
                int decodeLatency = (int) stats.decodeLatencyAvg;
                // A tick without decode latency reuses the previous scored value, so the reported
                // delay does not drop to zero; only positive values are scored and remembered.
                if (decodeLatency <= 0) {
                    decodeLatency = lastDecodeDelay;
                } else {
                    decodeLatency = (int)PerfMetrics.toScore(decodeLatency);
                    lastDecodeDelay = decodeLatency;
                }

                // Frame drop percentage, also used below as the disorder count.
                int tLost= state.frameDropPct;

                // 网络时延
                int networkDelay = ReportKeys.applyFactor(stats.rtt / 2);
                // Half the rtt, scaled by applyFactor when the delay-factor channel is on.
                report.put(ReportKeys.NETWORK_DELAY, networkDelay);

                // 解码时延
                report.put(ReportKeys.DECODE_DELAY, decodeLatency);

                // 下载速度 = (下行码率 + 平均音频码率) / 8
                int speed = (state.baseLatencyMs + ReportKeys.EXTRA_BITRATE * (state.baseLatencyMs == 0 ? 0 : 1)) / 8;
                // Speed adds EXTRA_BITRATE only when baseLatencyMs is nonzero, then divides by 8,
                // e.g. 3500 → 500 and 0 → 0.
                report.put(ReportKeys.DOWNLOAD_SPEED, speed);

                // 实际显示帧率
                report.put(ReportKeys.REAL_FPS, state.fpsSetting);

                // 视频分辩率
                report.put(ReportKeys.VIDEO_RESOLUTION, state.width + "x" + state.height);

                // 实际流分辩率
                report.put(ReportKeys.ACTUAL_STREAM_RESOLUTION, state.safeAreaTop + "x" + state.safeAreaBottom);

                // 流服务器IP地址
                report.put(ReportKeys.STREAM_SERVER_IP, DataCenter.getInstance().getLsSession().getLsHostIp());

                // 迭代需求
                if (NetApiConfig.getInstance().isDelayFactorChannel()) {
                    // 定制化转发时延
                    QualityReportManager.getInstance().getCollector().setForwardDelay(Math.round(networkDelay));

                    // 定制化乱序报文值跟丢包率一致
                    QualityReportManager.getInstance().getCollector().setDisorderCount(tLost);
                }

                // 渲染时延(毫秒)
                report.put(ReportKeys.RENDER_LATENCY_AVE, Math.max((int) (stats.presentLatencyAvg - stats.decodeLatencyAvg), 0));
                // Like the average above, the max subtracts the average decode latency, and both
                // are clamped at 0, e.g. present 30 and decode 12 → 18.
                report.put(ReportKeys.RENDER_LATENCY_MAX, Math.max((int) (stats.presentLatencyMax - stats.decodeLatencyAvg), 0));

                // 响应时延(毫秒) = 解码时延 + 控制传输时延 + 业务端耗时时延 + 其他未知偏差
                int responseDelay = 0;
                // Response delay sums control delay, decode latency and
                // PerfMetrics.randomBaseValue(), capped at 499. It stays 0 while no decode latency
                // is known.
                if (decodeLatency > 0) {
                    responseDelay = Math.min((int) (stats.controlDelay + decodeLatency + PerfMetrics.randomBaseValue()), 499);
                }
                report.put(ReportKeys.RESPONSE_DELAY, responseDelay);
                // The derived network delay is posted to main-thread subscribers and, together
                // with the decode and response delays, stored in the collector.
                EventBusManager.getInstance().postOnMainThread(new RttEvent(networkDelay));
                QualityReportManager.getInstance().getCollector().setDecodeDelay(decodeLatency);
                QualityReportManager.getInstance().getCollector().setResponseDelay(responseDelay);
            } else if (NetApiConfig.getInstance().isLatencyChannel() || NetApiConfig.getInstance().isInternalChannel()) { // 业务隔离
                // The latency and internal channels report raw average and max decode latency
                // without scoring, plus fixed capture and encode values from ReportKeys.
                report.put(ReportKeys.FPS, (int) stats.fps);
                report.put(ReportKeys.AUDIO_LOSS_RATE, DataCenter.getInstance().getStreamState().audioLatencyMs);
                report.put(ReportKeys.LAGGED, stats.lagged);
                report.put(ReportKeys.LAGGED_COUNT, stats.laggedCount);
                report.put(ReportKeys.CAPTURE_LATENCY_AVE, ReportKeys.DEFAULT_CAPTURE_VALUE);
                report.put(ReportKeys.CAPTURE_LATENCY_MAX, ReportKeys.DEFAULT_CAPTURE_MAX);
                report.put(ReportKeys.ENCODE_LATENCY_AVE, ReportKeys.DEFAULT_ENCODE_VALUE);
                report.put(ReportKeys.ENCODE_LATENCY_MAX, ReportKeys.DEFAULT_ENCODE_MAX);
                // Stream state value scaled by LATENCY_SCALE and truncated to int.
                report.put(ReportKeys.BITRATE_KBPS, (int) (DataCenter.getInstance().getStreamState().decoderType * ReportKeys.LATENCY_SCALE));
                report.put(ReportKeys.DECODE_LATENCY_AVE, (int) stats.decodeLatencyAvg);
                report.put(ReportKeys.DECODE_LATENCY_MAX, (int) stats.decodeLatencyMax);
                report.put(ReportKeys.RENDER_LATENCY_AVE, Math.max((int) (stats.presentLatencyAvg - stats.decodeLatencyAvg), 0));
                report.put(ReportKeys.RENDER_LATENCY_MAX, Math.max((int) (stats.presentLatencyMax - stats.decodeLatencyAvg), 0));
            } else {
                StreamState state = DataCenter.getInstance().getStreamState();
                // Scored like the detail branch but without the remembered fallback, so a
                // non-positive value is reported as it is.
                int decodeLatency = (int) stats.decodeLatencyAvg;
                if (decodeLatency > 0) {
                    decodeLatency = (int)PerfMetrics.toScore(decodeLatency);
                }
                // 网络时延
                report.put(ReportKeys.NETWORK_DELAY, (int) stats.rtt / 2);

                // 解码时延
                report.put(ReportKeys.DECODE_DELAY, decodeLatency);

                // 下载速度 = (下行码率 + 平均音频码率) / 8
                int speed = (state.baseLatencyMs + ReportKeys.EXTRA_BITRATE * (state.baseLatencyMs == 0 ? 0 : 1)) / 8;
                report.put(ReportKeys.DOWNLOAD_SPEED, speed);

                // 实际显示帧率
                report.put(ReportKeys.REAL_FPS, state.fpsSetting);

                // 视频分辩率
                report.put(ReportKeys.VIDEO_RESOLUTION, state.width + "x" + state.height);

                // 响应时延(毫秒) = 解码时延 + 控制传输时延 + 业务端耗时时延 + 其他未知偏差
                int responseDelay = 0;
                if (decodeLatency > 0) {
                    // Same formula as the detail branch, capped by MAX_DELAY_MS.
                    responseDelay = Math.min((int) (stats.controlDelay + decodeLatency + PerfMetrics.randomBaseValue()), ReportKeys.MAX_DELAY_MS);
                }
                report.put(ReportKeys.RESPONSE_DELAY, responseDelay);
            }

            // Keys from here on are added for every channel.
            report.put(ReportKeys.RECV_FPS, DataCenter.getInstance().getStreamState().getJitterMs());

            report.put(ReportKeys.DECODE_FPS, DataCenter.getInstance().getStreamState().getPacketLoss());

            // rtt
            report.put(ReportKeys.RTT, DataCenter.getInstance().getStreamState().resolveCount(stats.rtt));

            // 丢包率
            report.put(ReportKeys.LOSS_RATE, DataCenter.getInstance().getStreamState().getFrameDropPct());

            // 下行码率
            report.put(ReportKeys.STREAM_BITRATE, DataCenter.getInstance().getStreamState().getUploadKbps());

            // 视频码率
            report.put(ReportKeys.VIDEO_BITRATE, DataCenter.getInstance().getStreamState().getDownloadKbps());

            // 音频码率
            report.put(ReportKeys.AUDIO_BITRATE, DataCenter.getInstance().getStreamState().getBandwidth());

            // 音频采集时延
            report.put(ReportKeys.LS_AUDIO_CAPTURE, stats.audioCaptureLatency);

            // 视频采集时延
            report.put(ReportKeys.LS_VIDEO_CAPTURE, stats.videoCaptureLatency);

            // 音频编码时延
            report.put(ReportKeys.LS_AUDIO_ENCODE, stats.audioEncodeLatency);

            // 视频编码时延
            report.put(ReportKeys.LS_VIDEO_ENCODE, stats.videoEncodeLatency);
        } catch (JSONException e) {
            // ignore
        }
        return report.toString();
    }

    /**
     * Runs on the monitor thread once per tick, and only when reporting is not disabled. It
     * overwrites the four capture and encode fields of the stats with collector timings as seconds
     * strings before building the report. The same stats object goes to every listener in this
     * tick, so listeners called after this one see the changed fields.
     */
    @Override
    public void onStats(long timeNow, MonitorStats stats) {
        // 性能打点
        if (!DataCenter.getInstance().getConnectionInfo().isReportDisabled()) {
            // 获取音视频打点数据
            DelayStats delayStats = QualityReportManager.getInstance().getCollector().getReport();

            // Fields and collector getters are paired as written; each value is milliseconds
            // formatted by formatSeconds.
            stats.audioCaptureLatency = formatSeconds(delayStats.getBigJankTime());
            stats.videoCaptureLatency = formatSeconds(delayStats.getRenderTime());
            stats.audioEncodeLatency = formatSeconds(delayStats.getDecodeDelay());
            stats.videoEncodeLatency = formatSeconds(delayStats.getDelayCount());

            String report = buildReport(stats);
            APPListenerHelper.getInstance().dispatchOnPlayStreamParamsListener(report);
        }
    }

    /**
     * Always enabled, so message 2 always starts this reporter.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Called from StreamMonitor's message 2 on the monitor thread; registering with the singleton
     * is what makes onStats run each tick.
     */
    @Override
    public void start() {
        monitor = StreamMonitor.getInstance();
        monitor.addListener(this);
    }

    /**
     * Unregisters only if start ran; a second call finds nothing to remove.
     */
    @Override
    public void stop() {
        if (monitor != null) {
            monitor.removeListener(this);
        }
    }
}
