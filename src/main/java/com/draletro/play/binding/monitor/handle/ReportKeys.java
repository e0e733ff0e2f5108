/*
 * Holds the JSON key names and default numbers used to build stream-parameter reports, plus
 * applyFactor, which scales a delay by a cloud-configured factor. All fields are static and
 * non-final.
 */
package com.draletro.play.binding.monitor.handle;

import com.draletro.play.config.NetApiConfig;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;

public class ReportKeys {
    public static int rateOffset;
    public static String DECODE_LATENCY_AVE = "decodeLatencyAve";
    public static String DECODE_LATENCY_MAX = "decodeLatencyMax";
    public static String RENDER_LATENCY_AVE = "renderLatencyAve";
    public static String RENDER_LATENCY_MAX = "renderLatencyMax";
    public static String LS_AUDIO_CAPTURE = "lsAudioCapture";
    public static String LS_VIDEO_CAPTURE = "lsVideoCapture";
    public static String LS_AUDIO_ENCODE = "lsAudioEncode";
    public static String LS_VIDEO_ENCODE = "lsVideoEncode";
    /**
     * Same string as DECODE_DELAY, and RESPONSE_DELAY_LEGACY equals RESPONSE_DELAY, so either name
     * writes the same JSON key.
     */
    public static String DECODE_DELAY_LEGACY = "decode_delay";
    public static String RESPONSE_DELAY_LEGACY = "response_delay";
    /**
     * Added to a nonzero download figure before the division by 8 in StreamParamsReporter.
     */
    public static int EXTRA_BITRATE = 500;
    /**
     * Upper bound for the reported response delay.
     */
    public static int MAX_DELAY_MS = 499;
    public static int DEFAULT_CAPTURE_VALUE = 1;
    public static int DEFAULT_CAPTURE_MAX = 1;
    public static int DEFAULT_ENCODE_VALUE = 4;
    public static int DEFAULT_ENCODE_MAX = 4;
    /**
     * Multiplier applied to the stream state value reported under BITRATE_KBPS.
     */
    public static float LATENCY_SCALE = 0.95f;

    public static int MIN_FACTOR = 0;
    /**
     * The factor is in 1/256 units, so 256 leaves a value unchanged.
     */
    public static int FACTOR_UNIT = 256;

    // 丢包率
    public static String LOSS_RATE = "loss_rate";

    // 接收帧率
    public static String RECV_FPS = "recv_fps";

    // 解码帧率
    public static String DECODE_FPS = "decode_fps";

    // 下行码率
    public static String STREAM_BITRATE = "stream_bitrate";

    // 视频码率
    public static String VIDEO_BITRATE = "video_bitrate";

    // 视频分辨率
    public static String VIDEO_RESOLUTION = "video_resolution";

    // 网络时延
    public static String NETWORK_DELAY = "network_delay";

    // 解码延时
    public static String DECODE_DELAY = "decode_delay";

    // 码流格式
    public static String STREAM_FORMAT = "stream_format";

    // 地域类型
    public static String AREA_TYPE = "area_type";

    // 下载速度
    public static String DOWNLOAD_SPEED = "downloadSpeed";

    // 实际显示帧率
    public static String REAL_FPS = "real_fps";

    // 实际流分辨率
    public static String ACTUAL_STREAM_RESOLUTION = "actual_steam_resolution";

    // 服务器IP
    public static String STREAM_SERVER_IP = "stream_server_ip";

    // 实时响应时延
    public static String RESPONSE_DELAY = "response_delay";

    // 帧率
    public static String FPS = "fps";

    // rtt
    public static String RTT = "rtt";

    // 音频码率
    public static String AUDIO_BITRATE = "audio_bitrate";

    // 音频丢失率
    public static String AUDIO_LOSS_RATE = "audio_lost_rate";

    // 是否发生卡顿
    public static String LAGGED = "lagged";

    // 卡顿次数
    public static String LAGGED_COUNT = "lagged_count";
    public static String CAPTURE_LATENCY_AVE = "captureLatencyAve";
    public static String CAPTURE_LATENCY_MAX = "captureLatencyMax";
    public static String ENCODE_LATENCY_AVE = "encodeLatencyAve";
    public static String ENCODE_LATENCY_MAX = "encodeLatencyMax";
    public static String BITRATE_KBPS = "bitrateKbps";


    /**
     * Returns src unchanged unless the delay-factor channel is on and the cloud config body is
     * present. A factor in (0, 1024] then scales src by factor/256 in long arithmetic before
     * truncating to int; factor 128 with src 80 gives 40, and factor 512 gives 160. Any other
     * factor returns src as it is.
     */
    public static int applyFactor(long src) {
        if (!NetApiConfig.getInstance().isDelayFactorChannel() || CloudConfigCenter.getInstance().getBody() == null) {
            return (int) src;
        }
        int factor = CloudConfigCenter.getInstance().getBody().getFactor();
        if (factor > MIN_FACTOR && factor <= FACTOR_UNIT * 4) {
            return (int)(src * factor / FACTOR_UNIT);
        }
        return (int)src;
    }
}
