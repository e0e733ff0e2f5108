/*
 * Defines the catalogue of status and error reports used across the streaming client's stages:
 * initialisation, launch, queueing, decoding, streaming, release, area apply, DNS, gamepads,
 * meetings and configuration. Each constant carries a report code, an app error code, an exit flag
 * and a message, and the static lookups find a constant by scanning values() for a matching report
 * code. Positive codes that match nothing are written into the shared NORMAL constant. A hit in
 * getEnumEx is copied into END. Because enum constants are process-wide singletons, anything
 * written through set, setErrCodeMsg, setCodeDebugMsg or the public fields is seen by every later
 * user of that constant until it is overwritten.
 */
package com.draletro.core.datareport.appreport;

import android.text.TextUtils;

public enum ReportCode {
    /**
     * Report code 0 means the scans never match NONE, since they require code > 0. It is only
     * reached as the fallback when neither a positive code nor a positive errcode is given.
     */
    NONE(0, 0, false, ""),
    /**
     * Starts at code 0, but getEnum and getEnumEx overwrite it with whatever unmatched code they
     * receive. Its values at any moment are those of the last unmatched lookup. Because it is
     * scanned second, a later lookup of that same code finds NORMAL in the loop and returns it as
     * it stands, without rewriting it from the new arguments.
     */
    NORMAL(0, 0, false, ""),
    /**
     * Shares 5200000 with CODE_RTC_WSS_CONNECT_SUCCESS. Scans run in declaration order, so
     * getEnum(5200000, ...) and isExist(5200000) return this constant, with errcode 1001 and exit
     * true.
     */
    NORMAL_EXIT(5200000, 1001, true, "游戏异常退出"),

    //初始化(10万错误码)
    CODE_INIT_CONNECT_SUCC(100000, 0, false, "websocket首次连接成功"),
    /**
     * App error code 1006 recurs for token failures at several stages (launch, relaunch, BE
     * notify, area apply, websocket close). Only the report code tells the stage apart, and
     * isInError is true for all of them.
     */
    CODE_INIT_TOKEN_INVAID(100001, 1006, true, "token过期"),
    CODE_INIT_CONNECT_FAILED(100002, 0, false, "websocket连接失败"),
    CODE_INIT_AUTH_FAILED(100003, 1019, true, "未执行初始化"),
    CODE_INIT_BE_IDLE_TIMEOUT(100004, 0, false, "用户长时间未操作"),
    CODE_INIT_BE_HEART_TIMEOUT(100005, 0, false, "BE心跳超时"),
    CODE_INIT_CONNECT_CLOSED(100006, 0, false, "BE连接断开"),
    /**
     * These two reconnect timeouts differ by whether the stream connection is still up, and they
     * report different app codes, 2020 and 2060. Both set the exit flag.
     */
    CODE_INIT_RECONNECT_TIMEOUT_TIMEOUT(100007, 2020, true, "websocket重连超时，串流连接未断开"),
    CODE_INIT_RECONNECT_TIMEOUT_NOCONNECT(100008, 2060, true, "websocket重连超时,串流连接也断开"),
    CODE_INIT_SDK_HEART_TIMEOUT(100009, 0, false, "SDK心跳超时"),
    CODE_INIT_RECONNECT_SUCCESS(100010, 0, false, "SDK重新连接BE成功"),
    /**
     * Errcode 2007 with exit true falls in the 2000–2999 band, so isInStatus is true even though
     * the session ends.
     */
    CODE_INIT_HEARTBEAT_TIMEOUT(100011, 2007, true, "后台心跳超时，资源被回收"),
    CODE_INIT_PING_RECONNECT_SUCCESS(100012, 0, false, "实时rtt测试 websocket重连成功"),
    CODE_INIT_CONNECT_NORMAL_SUCC(100021, 0, false, "非首次连接BE成功"),
    CODE_INIT_WAITING_LASTGAME_RELEASED(100022, 0, false, "警告，上一局实例未调用release释放"),
    CODE_INIT_START(100023, 0, false, "SDK开始初始化"),
    CODE_SET_BIT_RATE(100024, 0, false, "调整码率"),
    CODE_HTTP_DNS_SUCCESS(100100, 0, false, "DNS解析成功"),

    //launch游戏
    CODE_REQ_LAUNCH_GAME_SUCC(200000, 0, false, "登录游戏成功"),
    CODE_REQ_LAUNCH_GAME_SEND_FAILED(200002, 0, false, "登录游戏发送失败，无网络"),
    CODE_RSP_LAUNCH_GAME_SEND_TIMEOUT(200003, 0, false, "登录游戏发送超时"),
    CODE_RSP_LAUNCH_GAME_TOKEN_INVAID(200004, 1006, true, "登录游戏token失效"),
    CODE_RSP_LAUNCH_GAME_BALANCE_LOW(200005, 1010, true, "登录游戏剩余时长不足"),
    CODE_RSP_LAUNCH_GAME_CDKEY_INVAID(200006, 1014, true, "登录游戏CDKey错误"),
    CODE_RSP_LAUNCH_GAME_GAME_ID_NOT_EXIST(200007, 1007, true, "登录游戏ID错误"),
    CODE_RSP_LAUNCH_GAME_OTHER_GAME_RUNNING(200009, 0, false, "登录游戏失败另一个游戏正在运行"),
    CODE_RSP_LAUNCH_GAME_FAILED(200010, 1001, true, "游戏启动失败"),
    CODE_REQ_GAME_ID_INVAID(200011, 1007, true, "登录游戏ID必须大于0"),
    CODE_REQ_GAME_APP_TOKEN_INVAID(200019, 1016, true, "游戏token失效"),
    CODE_REQ_GAME_UPDATING(200020, 2016, true, "登录游戏正在更新中"),
    CODE_REQ_NOT_SUPPORT_H265(200025, 2041, true, "不支持265"),
    CODE_REQ_CODEC_H264(200030, 0, false, "sdk codec支持h264"),
    CODE_REQ_CODEC_H265(200031, 0, false, "sdk codec支持h265"),
    CODE_REQ_LAUNCH_GAME_PARSE_MSG_FAIL(200040, 1003, true, "解析网络包体失败"),
    CODE_HOT_ROLLBACK_ERROR(200041, 0, false, "串流失败，请杀进程后重试"),

    //排队信息
    CODE_QUEUE_INFO_SUCC(300000, 2008, false, "服务器已满，正在排队中"),
    /**
     * The request failure and timeout entries carry errcode 0. That makes isInError and isInStatus
     * both false, so they are diagnostic reports only.
     */
    CODE_QUEUE_INFO_REQ_FAILED(300001, 0, false, "请求排队信息失败"),
    CODE_QUEUE_INFO_REQ_TIMEOUT(300002, 0, false, "请求排队信息超时"),
    /**
     * The numeric suffix in these names equals the report code each one holds, for example 300007
     * for the illegal-token case.
     */
    CODE_QUEUE_INFO_RSP_300004(300004, 0, false, "用户未启动游戏"),
    CODE_QUEUE_INFO_RSP_300005(300005, 0, false, "游戏ID不匹配"),
    CODE_QUEUE_INFO_RSP_300006(300006, 0, false, "指定游戏未在排队状态"),
    CODE_QUEUE_INFO_RSP_300007(300007, 0, false, "携带的token非法"),
    CODE_QUEUE_INFO_RSP_300008(300008, 0, false, "请求vm_queue查询排队信息失败"),
    CODE_QUEUE_INFO_RSP_300009(300009, 0, false, "服务内部错误：查询游戏缓存失败（redis）"),
    /**
     * All five queue-exit entries share app code 2071 and exit true. Callers that read only
     * errCode() cannot tell them apart and must use reportCode().
     */
    CODE_QUEUE_INFO_ABNORMAL_EXIT(300010, 2071, true, "异常退出排队"),
    CODE_QUEUE_INFO_OTHER_DEVICES_ALREADY(300011, 2071, true, "其他设备已经排队中"),
    CODE_QUEUE_INFO_MAINTENANCE(300012, 2071, true, "游戏已开启维护"),
    CODE_QUEUE_INFO_HEARTBEAT_TIMEOUT(300013, 2071, true, "排队心跳超时"),
    CODE_QUEUE_INFO_OTHER_CASES(300014, 2071, true, "异常退出排队其他情况"),

    //获取Game状态通知
    CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT(700004, 1005, true, "加载游戏超时"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_GFE(700005, 2005, true, "服务器类型返回错误"),
    /**
     * Nonzero errcode with exit false marks a progress notification: 2004 passes isInStatus
     * because it lies in 2000–2999, while isInError stays false.
     */
    CODE_NOTIFY_GAME_STATUS_ALLOC_LS(700006, 2004, false, "资源分配成功"),
    CODE_NOTIFY_GAME_STATUS_QUEUING(700007, 2002, false, "服务器已满，正在排队"),
    CODE_NOTIFY_GAME_STATUS_START_FAILED(700008, 1001, true, "服务器繁忙，请稍候再试!"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_PREPARE(700009, 2003, false, "预分配阶段"),
    CODE_NOTIFY_GAME_STATUS_REALLOC_TIMEOUT(700010, 1005, true, "重新置换资源加载游戏超时"),
    CODE_NOTIFY_GAME_STATUS_QUEUE_OUT(700011, 2056, false, "排队完成，分配到了实例"),
    CODE_NOTIFY_GAME_STATUS_ARCHIVES_FAIL(700012, 2401, true, "云存档下载失败"),
    CODE_NOTIFY_CLIENT_STATUS_ARCHIVES_FAIL(700013, 2402, true, "云存档下载失败"),
    CODE_NOTIFY_CLIENT_STATUS_ARCHIVES_TIMEOUT(700014, 2403, true, "存档下载超时"),

    /**
     * These reuse app code 1005 from the plain allocation timeout. Only the report codes 700020
     * and 700021 carry the cause, websocket not connected or launch failure.
     */
    CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_NOT_CONNECT(700020, 1005, true, "加载游戏超时,原因：websocket没有连接上"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_LAUNCH_FAILED(700021, 1005, true, "加载游戏超时,原因：launch协议失败"),

    /**
     * Codec notifications use errcode 0, so they never pass isInError or isInStatus.
     */
    CODE_NOTIFY_CODEC_H264(700030, 0, false, "BE返回h264"),
    CODE_NOTIFY_CODEC_H265(700031, 0, false, "BE返回h265"),

    //启动解码器(100万)
    CODE_SETUP_PLAYER_SUCC(1000000, 0, false, "创建硬解码播放器成功"),
    CODE_SETUP_PLAYER_FAILED(1000001, 1004, true, "解码器创建失败"),
    /**
     * The two entries below record opposite outcomes of the BE codec choice. Only the
     * H265-unsupported case carries errcode 1004 and exits.
     */
    CODE_PLAYER_NOT_SUPPORT_ERROR(1000003, 1004, true, "BE判定为H265，客户端不支持H265，不能解码"),
    CODE_PLAYER_SUPPORT_ERROR(1000004, 0, false, "BE判定为H264，客户端支持H265和H264，能解码"),
    CODE_PLAYER_DEVICE_RENDER_L0W(1000005, 2050, false, "设备渲染性能低"),
    CODE_PLAYER_DEVICE_RECREATE(1000006, 0, false, "重新创建解码器"),
    CODE_PLAYER_CODEC_BLOCK(1000007, 2050, false, "解码器阻塞"),
    CODE_PLAYER_CODEC_EXCEPTION(1000008, 0, false, "解码器异常"),
    CODE_SETUP_SOFT_PLAYER_SUCC(1000010, 0, false, "创建软解码播放器成功"),

    CODE_SETUP_PRE_PLAYER_SUCC(1000011, 0, false, "预创建hevc解码器成功"),
    CODE_SETUP_PRE_PLAYER_FAILED(1000012, 0, false, "预创建hevc解码器失败"),
    CODE_SETUP_PRE_PLAYER_AV1_SUCC(1000013, 0, false, "预创建av1解码器成功"),
    CODE_SETUP_PRE_PLAYER_AV1_FAILED(1000014, 0, false, "预创建av1解码器失败"),

    CODE_LAUNCH_REQ_LAUNCH(1000019, 0, false, "Launch请求参数"),
    CODE_LAUNCH_RESPONSE_LEVEL_INVALID(1000020, 0, false, "launch返回的profile不合法"),

    //串流(110万)
    CODE_START_STREAM_SUCC(1100000, 0, false, "串流AVC连接成功"),
    /**
     * Most entries from here through 1100029 share errcode 0 and the same message, so
     * reportCodeMsg output differs only in its leading report code.
     */
    CODE_START_STREAM_PLATFORM_INIT_FAILED(1100001, 0, false, "串流失败"),
    CODE_START_STREAM_NAME_RESOLUTION_FAILED(1100002, 0, false, "串流失败"),
    CODE_START_STREAM_RTSP_HANDSHEKE_FAILED(1100003, 0, false, "串流失败"),
    CODE_START_STREAM_CONTORL_INIT_FAILED(1100004, 0, false, "串流失败"),
    CODE_START_STREAM_VIDEO_INIT_FAILED(1100005, 0, false, "串流失败"),
    CODE_START_STREAM_AUDIO_INIT_FAILED(1100006, 0, false, "串流失败"),
    CODE_START_STREAM_INPUT_INIT_FAILED(1100007, 0, false, "串流失败"),
    CODE_START_STREAM_CONTROL_ESTBLISH_FAILED(1100008, 0, false, "串流失败"),
    CODE_START_STREAM_VIDEO_ESTBLISH_FAILED(1100009, 0, false, "串流失败"),
    CODE_START_STREAM_AUDIO_ESTBLISH_FAILED(1100010, 0, false, "串流失败"),
    CODE_START_STREAM_INPUT_ESTBLISH_FAILED(1100011, 0, false, "串流失败"),
    CODE_START_STREAM_NVSTREAMER_INIT_FAILED(1100012, 0, false, "串流失败"),
    CODE_START_STREAM_CANNOT_CONFIGUE_STREAMER_FAILED(1100013, 0, false, "串流失败"),
    CODE_START_STREAM_START_APP_FAILED(1100014, 0, false, "串流失败"),
    CODE_START_STREAM_START_LOCALLY_FAILED(1100015, 0, false, "串流失败"),
    /**
     * Within this block, this entry is one of the few marked to exit, with app code 1002.
     */
    CODE_START_STREAM_FAILED_AFTER_REALLOC(1100016, 1002, true, "游戏已断开"),
    CODE_START_STREAM_STREAMER_FAILED(1100017, 0, false, "串流失败"),
    CODE_START_STREAM_CONNECT_FAILED(1100018, 0, false, "串流失败"),
    CODE_START_STREAM_SERVER_BUSY_FAILED(1100019, 0, false, "串流失败"),
    CODE_START_STREAM_CANNOT_FIND_GAME_FAILED(1100020, 0, false, "串流失败"),
    CODE_START_STREAM_SSL_HANDSHAKE_TIMEOUT(1100021, 0, false, "串流失败"),
    CODE_START_STREAM_HTTPS_FAILED(1100022, 0, false, "串流失败"),
    CODE_START_STREAM_LAUNCH_IO_FAILED(1100025, 0, false, "launch请求抛出IO异常"),
    CODE_START_STREAM_LAUNCH_RETRY_SUCC(1100026, 0, false, "launch重试成功"),
    CODE_START_STREAM_RELAUNCH_SUCC(1100027, 0, false, "重新分配资源后，串流AVC连接成功"),
    CODE_START_STREAM_URI_EXCEPTION(1100028, 0, false, "串流失败"),
    CODE_START_STREAM_CONNECTION_CLOSE_BY_PEER(1100029, 0, false, "串流失败"),
    CODE_START_STREAM_LAUNCH_SUCC(1100030, 0, false, "launch返回成功"),
    /**
     * Errcode 2007 here matches CODE_INIT_HEARTBEAT_TIMEOUT and CODE_WEBSOCKET_CLOSE_GAMEOVER; the
     * report code is the only distinguishing field.
     */
    CODE_START_STREAM_LAUNCH_GAME_OVER(1100050, 2007, true, "游戏已结束"),
    /**
     * Declared among the 11000xx codes but holds 1110001. Lookups compare values, so its position
     * in the list has no effect on matching.
     */
    CODE_STREAM_CHANGE_ROTATE(1110001, 2054, false, "Rotation发生改变"),
    /**
     * The 11001xx codes continue the streaming range after the 1100050 game-over entry, and all
     * use errcode 0.
     */
    CODE_START_STREAM_LAUNCH_RESPONSE_NULL_FAILED(1100105, 0, false, "launch服务器返回成功但包体无法解析"),
    CODE_START_STREAM_LAUNCH_EXECUTE_FAILED(1100106, 0, false, "launch连接返回失败"),
    CODE_START_STREAM_RESTARTGAME_EXECUTE_FAILED(1100107, 0, false, "restartGame连接返回失败"),
    CODE_START_STREAM_PRINTSCREEN_EXECUTE_FAILED(1100108, 0, false, "printScreen连接返回失败"),
    CODE_START_STREAM_RELAUNCH_RENDERED(1100110, 0, false, "重新launch后收到第一帧视频成功"),
    CODE_START_STREAM_CANCEL_SUCCESS(1100112, 0, false, "LS停止成功(cancel)"),

    //重新分配资源(120万)
    CODE_RELAUNCH_GAME_SUCC(1200000, 0, false, "重新分配资源请求返回成功"),
    CODE_RELAUNCH_GAME_FAIL(1200001, 0, false, "重新分配资源请求返回失败"),
    CODE_RELAUNCH_GAME_SEND_FAIL(1200002, 0, false, "重新分配资源发送失败"),
    CODE_RELAUNCH_GAME_SEND_TIMEOUT(1200003, 0, false, "重新分配资源发送超时"),
    CODE_RELAUNCH_GAME_TOKEN_INVAID(1200004, 1006, true, "重新登录游戏token失效"),
    CODE_RELAUNCH_GAME_ID_INVAID(1200005, 1007, true, "游戏ID无效"),
    CODE_RELAUNCH_GAME_RESOURCE_INVALID(1200006, 0, false, "重新登录游戏携带的资源非法"),
    CODE_RELAUNCH_GAME_STATUS_INVAID(1200007, 1007, true, "重新登录游戏状态非法"),
    /**
     * Like the queue entries, the suffix in these two names is the report code itself.
     */
    CODE_RELAUNCH_GAME_ERROR_1200010(1200010, 0, false, "请求vmmanager换资源失败"),
    CODE_RELAUNCH_GAME_ERROR_1200011(1200011, 0, false, "显式申请禁止置换资源"),

    CODE_REALLOC_NOTIFY_GAME_STATUS_ALLOC_LS(1200020, 0, false, "重新分配资源后，资源分配成功"),

    //startGame
    CODE_GSCLIENT_SEND_SUCC(1300000, 0, false, "gsclient发送开始游戏"),
    CODE_GSCLIENT_START_REQ_FAILED(1300001, 0, false, "gsclient发送开始游戏失败"),
    CODE_GSCLIENT_START_TIMEOUT(1300002, 0, false, "gsclient发送开始游戏发送超时"),


    /**
     * The GSM entries span 1400000–1400017. Only the response timeout and end-without-render cases
     * set errcode 1001 and exit.
     */
    CODE_GSM_NOTIFY_RENDER(1400000, 0, false, "收到GSM渲染通知"),
    CODE_GSM_NOTIFY_RSP_TIMEOUT(1400003, 1001, true, "服务器繁忙，请稍候再试!"),
    CODE_GSM_NOTIFY_END_STREAM_NO_RENDER(1400004, 1001, true, "没有收到渲染通知，结束串流"),
    CODE_BE_NOTIFY_START_GAME_TIMEOUT(1400006, 2013, true, "开始游戏超时断开"),
    CODE_CONTROL_WINDOW_READY_RENDER(1400008, 0, false, "control 通道收到 window readyRender"),
    CODE_BE_NOTIFY_RENDER(1400010, 0, false, "收到BE渲染通知"),
    CODE_GSM_NOTIFY_CONTROL_RENDER(1400014, 0, false, "control通道收到readyRender1"),
    CODE_GSM_NOTIFY_CONTROL_RENDER_2(1400015, 0, false, "control通道收到readyRender2"),
    CODE_GSM_NOTIFY_CONTROL_END_STREAM(1400016, 0, false, "control通道收到endStream"),
    CODE_GSM_NOTIFY_TIMER_RENDER_2(1400017, 0, false, "通过launch返回时间触发readyRender2"),

    /**
     * These four codes cover every combination of which side delivered readyRender: both, BE only,
     * GSM only, or neither.
     */
    CODE_READY_RENDER_GSM_BE(1400020, 0, false, "同时收到GSM和BE的readyRender"),
    CODE_READY_RENDER_BE(1400021, 0, false, "只收到BE的readyRender"),
    CODE_READY_RENDER_GSM(1400022, 0, false, "只收到GSM的readyRender"),
    CODE_READY_RENDER_NONE(1400023, 0, false, "没有收到GSM和BE的readyRender"),

    CODE_ENABLE_RSFEC(1400024, 0, false, "开启RSFEC"),
    CODE_DISABLE_RSFEC(1400025, 0, false, "关闭RSFEC"),
    CODE_ENABLE_PTS(1400026, 0, false, "开启PTS"),
    CODE_DISABLE_PTS(1400027, 0, false, "关闭PTS"),

    CODE_ENABLE_RTC_EGL_NATIVE_SMOOTH(1400028, 0, false, "开启RTC Native渲染"),
    CODE_DISABLE_RTC_EGL_NATIVE_SMOOTH(1400029, 0, false, "关闭RTC Native渲染"),

    //渲染
    CODE_IPUT_FIRST_FRAME(1500000, 0, false, "解码器成功收到第一帧视频"),
    CODE_IPUT_FIRST_FRAME_TIMEOUT(1500001, 1001, true, "游戏已断开"),
    CODE_IPUT_FIRST_FRAME_AFTER_RENDER_NOTIFY_TIMEOUT(1500002, 1001, true, "游戏已断开"),
    CODE_IPUT_CONNECT_VIDEO(1500003, 0, false, "video连接成功"),
    CODE_IPUT_CONNECT_AUDIO(1500004, 0, false, "audio连接成功"),
    CODE_IPUT_CONNECT_CONTROL(1500005, 0, false, "control连接成功"),

    CODE_IPUT_REC_VIDEO(1500023, 0, false, "video收包成功"),
    CODE_IPUT_REC_AUDIO(1500024, 0, false, "audio收包成功"),
    /**
     * The _3 to _7 entries hold 1500025–1500029, and the named entries below repeat those same
     * values. Any lookup by these codes returns these earlier constants.
     */
    CODE_IPUT_REC_VIDEO_3(1500025, 0, false, "video收到第50个包"),
    CODE_IPUT_REC_VIDEO_4(1500026, 0, false, "video收到第200个包"),
    CODE_IPUT_REC_VIDEO_5(1500027, 0, false, "video成功收齐第一帧的rtp包"),
    CODE_IPUT_REC_VIDEO_6(1500028, 0, false, "video组合出第一帧 IDR"),
    CODE_IPUT_REC_VIDEO_7(1500029, 0, false, "video组合出第一帧 Frame"),

    /**
     * Because of the repeated values, getEnum and isExist never return these five. A caller can
     * only obtain them by naming the constant directly.
     */
    CODE_IPUT_REC_VIDEO_FIFTY(1500025, 0, false, "video收到第50个包"),
    CODE_IPUT_REC_VIDEO_TWO_HUNDRAD(1500026, 0, false, "video收到第200个包"),
    CODE_IPUT_REC_VIDEO_RTP(1500027, 0, false, "video成功收齐第一帧的rtp包"),
    CODE_IPUT_REC_FIRST_IDR(1500028, 0, false, "video组合出第一帧 IDR"),
    CODE_IPUT_REC_FRAME_FIRST(1500029, 0, false, "video组合出第一帧 Frame"),

    /**
     * Errcode 0 makes this a diagnostic. The matching hard failure is
     * CODE_IPUT_FIRST_FRAME_TIMEOUT with 1001 and exit.
     */
    CODE_IPUT_FIRST_FRAME_SHORT_TIMEOUT(1500030, 0, false, "超过20秒未收到第一帧"),

    /**
     * A success that still carries app code 2095, so isInStatus returns true for it.
     */
    CODE_RENDER_SUCC(1600000, 2095, false, "解码器成功渲染第一帧视频"),
    CODE_RENDER_TIMEOUT(1600001, 1001, true, "游戏已断开"),
    CODE_RENDER_AFTER_RENDER_NOTIFY_TIMEOUT(1600002, 1001, true, "游戏已断开"),
    CODE_RELOCATE_RENDER_SUCC(1600003, 0, false, "重新分配资源，渲染第一帧数据，串流成功"),
    /**
     * The three display entries use 2001, 2017 and 2040 with exit false, so each passes
     * isInStatus.
     */
    CODE_FRAME_DISPLAY(1700000, 2001, false, "游戏开始渲染"),
    CODE_RESUME_FRAME_DISPLAY(1700001, 2017, false, "恢复串流成功"),
    CODE_GAME_FRAME_DISPLAY(1700002, 2040, false, "游戏画面出现成功"),

    //串流中断
    CODE_STREAM_TERMINATE_NO_NETWORK(1800000, 0, false, "网络断开"),
    CODE_STREAM_TERMINATE_RESUME_STREAM(1800001, 0, false, "重新尝试串流"),
    CODE_STREAM_TERMINATE_OTHER_CASES(1800002, 1002, true, "串流失败"),
    CODE_STREAM_TERMINATE_RESUME_FAILED(1800003, 2018, false, "恢复串流失败"),
    CODE_STREAM_TERMINATE_CONNECT_FAILED(1800004, 1001, true, "连接串流失败"),
    CODE_STREAM_TERMINATE_ALL(1800005, 2052, false, "串流中断"),

    /**
     * End-of-stream entries use app codes from 2006 to 2012. The idle warning 2006 and the
     * low-balance reminder 2010 do not exit, while the rest do.
     */
    CODE_STREAM_END_STREAM_AFTER_RENDER(1900000, 2007, true, "收到渲染通知，结束串流"),
    CODE_STREAM_END_BALLANCE_LOW(1900002, 2011, true, "余额不足断开游戏"),
    CODE_STREAM_END_INPUT_TIMEOUT(1900003, 2012, true, "游戏空闲断开"),
    CODE_STREAM_END_NO_NETWORK(1900004, 2020, true, "网络异常，无法连接服务器"),
    CODE_INPUT_TIMEOUT_NOTIFY(1900006, 2006, false, "检测到您长时间未操作，游戏即将关闭"),
    CODE_STREAM_BALLANCE_LOW(1900010, 2010, false, "余额不足提醒"),

    /**
     * These mirror the readyRender set at 1400020–1400023, but for endStream.
     */
    CODE_END_STREAM_GSM_BE(1900020, 0, false, "同时收到GSM和BE的endStream"),
    CODE_END_STREAM_BE(1900021, 0, false, "只收到BE的endStream"),
    CODE_END_STREAM_GSM(1900022, 0, false, "只收到GSM的endStream"),
    CODE_END_STREAM_NONE(1900023, 0, false, "没有收到GSM和BE的endStream"),

    //release
    CODE_RELEASE_GSCLIENT_STOP_SUCC(2000000, 0, false, "GSM停止成功"),
    CODE_RELEASE_BE_EXIT_SUCC(2000001, 0, false, "BE退出游戏成功"),
    CODE_RELEASE_BE_EXIT_REQ_FAIL(2000002, 0, false, "BE退出游戏请求失败"),
    CODE_RELEASE_BE_EXIT_REQ_TIMEOUT(2000003, 0, false, "BE退出游戏请求超时"),
    /**
     * All five parameter-validation entries share app code 1017 and exit true.
     */
    CODE_PARAMS_AREATYPE_INVALID(2000014, 1017, true, "areaType不可小于0"),
    CODE_PARAMS_STEAM_ERROR(2000015, 1017, true, "steam游戏参数设置错误"),
    CODE_PARAMS_LEGEND_ERROR(2000016, 1017, true, "传奇游戏参数设置错误"),
    CODE_PARAMS_JSON_INVALID(2000017, 1017, true, "json参数格式非法"),
    CODE_PARAMS_NO_LAUNCH_ERROR(2000018, 1017, true, "no launch参数非法"),

    /**
     * 2100003 exits with app code 2044. Re-entering prepare uses 0 and does not exit.
     */
    CODE_BE_TERMINATE_GAME(2100003, 2044, true, "游戏被终止"),
    CODE_BE_REENTER_GAME(2100004, 0, false, "重新进入prepare流程"),

    //GSClient
    CODE_GSCLIENT_NOTIFY_DISCONNECT(2500001, 0, false, "gsclient连接断开"),
    CODE_GSCLIENT_NOTIFY_TIMEOUT(2500002, 0, false, "gsclient连接超时"),

    //BE
    CODE_BE_NOTIFY_TOKEN_INVAID(2600000, 1006, true, "token过期"),
    CODE_BE_NOTIFY_KICKOFF(2600001, 2009, true, "游戏被踢下线"),
    CODE_BE_NOTIFY_JUMPKICK(2600002, 2057, true, "您已被踢下线"),
    CODE_BE_TRANS_INFO(2600003, 2015, false, "透传参数"),

    /**
     * The gamepad json config entries all use errcode 0.
     */
    CODE_CONFIG_SUCC(2700000, 0, false, "手柄json配置文件读取成功"),
    CODE_CONFIG_FAILED(2700001, 0, false, "手柄json配置文件gid不匹配"),
    CODE_CONFIG_FILE_NOT_EXIST(2700002, 0, false, "手柄json配置文件不存在"),

    CODE_CONFIG_MAPPING_FILE_EXIST(2700003, 0, false, "手柄配置映射文件内容获取成功"),
    CODE_CONFIG_MAPPING_FILE_NOT_EXIST(2700004, 0, false, "手柄配置映射文件内容获取失败/无配置"),
    //App
    CODE_APP_RELEASE(3100000, 0, false, "App调用release"),
    CODE_APP_STATUS_ON_STOP(3200000, 0, false, "app切换到后台"),
    CODE_APP_STATUS_ON_RESUME(3200001, 0, false, "app切换到前台"),
    CODE_APP_STATUS_NEYWORK_WIFI(3200002, 0, false, "网络状态发生变化wifi连接"),
    CODE_APP_STATUS_NETWORK_MOBILE(3200003, 0, false, "网络状态发生变化移动连接"),
    CODE_APP_STATUS_NETWORK_NONE(3200004, 0, false, "网络状态发生变化无网络"),
    CODE_APP_TRY_RESUME_STREAM(3200005, 2053, false, "重新恢复串流"),
    CODE_DELAY_LOSS_REPORT(3200006, 0, false, "延迟丢包"),
    /**
     * App code 7004 lies in 7000–7999, so isInStatus is true for this stuck-render report.
     */
    CODE_RENDER_STUCK_REPORT(3200007, 7004, false, "渲染卡顿上报"),
    CODE_FRAME_RENDERED_SWITCH_CLOSED(3200008, 0, false, "dispatchFrameRendered2"),
    /**
     * This is the only App-section entry that sets the exit flag, with app code 2022.
     */
    CODE_APP_STATUS_ON_STOP_ERROR(3200010, 2022, true, "您在后台时间太久，游戏退出"),
    CODE_MIGU_GROUP_DATA_REPORT_1(3200011, 7002, false, "集团数据上报BE"),
    CODE_MIGU_GROUP_DATA_REPORT_2(3200012, 7003, false, "集团数据上报LS"),
    CODE_GAME_START_TIME_COST_REPORT(3200013, 7005, false, "游戏启动时长分阶段上报"),

    CODE_GAMEPAD_INFO_REPORT(3200020, 0, false, "手柄信息数据上报"),
    CODE_GAME_SCENE_MEASURE_STATUS(3200021, 7006, false, "游戏内场景识别成功"),
    CODE_GAME_MAX_COUNT_NUMBER_STATUS(3200022, 2051, false, "该游戏手柄数量达到上限"),

    CODE_GAME_STATUS_NETWORK_PRIORITY_SUCCESS_STATUS(3200023, 7007, false, "Acme流量加速成功"),
    CODE_GAME_STATUS_NETWORK_PRIORITY_FAILED_STATUS(3200024, 7008, false, "Acme流量加速失败"),
    CODE_GAME_STATUS_NETWORK_PRIORITY_RESET_DEFAULT_STATUS(3200025, 7009, false, "Acme流量加速异常, 导致重置默认设置"),

    /**
     * The launch-outcome entries at 3300000–3300010 carry errcode 0, so they never pass isInError
     * or isInStatus.
     */
    CODE_APP_LAUNCH_SUCCRSS(3300000, 0, false, "启动游戏后，第一次看到游戏画面成功"),
    CODE_APP_LAUNCH_FAILED(3300001, 0, false, "启动游戏，第一次看到游戏画面失败"),
    CODE_APP_LAUNCH_ABANDON(3300002, 0, false, "启动游戏后，App放弃开始游戏"),
    CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW(3300010, 0, false, "启动游戏后，第一次看到真实游戏画面成功"),

    //申请区域
    CODE_APLY_AREA_SUCCESS(3400000, 0, false, "区域申请成功"),
    /**
     * Area-apply failures use 1001, 1006, 1007, 1010, 2042, 2043 or 2061 according to the cause.
     * Every nonzero one here is paired with exit true.
     */
    CODE_APLY_AREA_INVALID_INPUT_PARAM(3400001, 1001, true, "请求参数非法"),
    CODE_APLY_AREA_INVALID_TOKEN(3400002, 1006, true, "请求token非法"),
    CODE_APLY_AREA_GAME_INVALID(3400003, 1007, true, "游戏不可用"),
    CODE_APLY_AREA_OTHERGAME_RUNNING(3400004, 0, false, "另一个游戏运行中"),
    CODE_APLY_AREA_TARGET_NOT_SUCCESS_EXISTS(3400013, 2042, true, "房主信息不可用"),
    CODE_APLY_AREA_TARGET_NOT_SUCCESS(3400014, 2043, true, "目标用户未启动成功"),
    CODE_APLY_AREA_TARGET_CUTTING(3400015, 2043, true, "用户正在切屏中"),
    CODE_APLY_AREA_NOT_SUPPORT_PLAYMODE(3400016, 2042, true, "不支持的启动模式"),
    CODE_APLY_AREA_NOT_SUPPORT_JOINMODE(3400017, 2042, true, "不支持的加入模式"),
    CODE_APLY_AREA_CUTSCREEN_STOP(3400018, 2043, true, "主设备禁止切屏"),
    CODE_APLY_AREA_ASSIST_STOP(3400019, 2043, true, "主用户禁止协助"),
    CODE_APLY_AREA_NULL_BODY(3400021, 0, false, "区域申请获取内容失败"),
    CODE_APLY_AREA_FINAL_FAIL(3400022, 1001, true, "区域申请失败，请检查网络"),
    /**
     * 3400020 is declared after 3400022. Order does not matter to the scans unless two constants
     * share a value.
     */
    CODE_APLY_AREA_CONNECT_FAIL(3400020, 1001, true, "区域申请连接失败"),
    CODE_APLY_AREA_NOT_SUPPORT_AGAINST(3400027, 2043, true, "主用户禁止对战"),
    CODE_APLY_AREA_DEVICE_RESTRICT(3400028, 2042, true, "用户设备类型限制"),
    CODE_APLY_AREA_TARGET_NOT_SUPPORT(3400029, 2042, true, "目标用户不是主用户"),
    CODE_APLY_AREA_PARSE_INFO_FAILED(3400030, 2042, true, "解析区域接入信息失败"),
    CODE_APLY_AREA_PARSE_DISABLE_SCREEN(3400031, 2043, true, "同实例模式下禁止老版本互踢"),
    /**
     * 3400065 sits between 3400031 and 3400033 in the list. Lookups find it by value regardless.
     */
    CODE_APLY_AREA_NOT_SUPPORT_ASSIST(3400065, 2043, true, "目标用户没有开启同实例"),
    CODE_APLY_AREA_BALANCE_LIMIT(3400033, 1010, true, "余额不足"),
    /**
     * Unlike CODE_QUEUE_INFO_SUCC, which carries 2008, this queue report uses errcode 0.
     */
    CODE_APLY_AREA_UNION_QUEUE(3400034, 0, false, "服务器已满，正在排队中"),

    CODE_ARCHIVE_NAME(3400037, 2061, true, "无法以指定存档启动"),
    CODE_ARCHIVE_NAME_NOT_MATCH(3400038, 2061, true, "存档所属游戏与启动游戏不符"),

    /**
     * These share the 34001xx range. Only migration and black-list cases exit, with app codes 2202
     * and 2007.
     */
    CODE_GERR_ALLOC_ARCHIVE_MIGRATION(3400102, 2202, true, "正在进行存档迁移"),
    CODE_GERR_ALLOC_IN_BLACK_LIST(3400103, 2007, true, "账号异常，请稍后重试"),
    CODE_USER_FLOW_RESTRICTION(3400104, 0, false, "游戏正在更新"),


    /**
     * Every HTTP event entry from 3400300 to 3400320 has errcode 1001 and exit true, so isInError
     * returns true for each one. The message is the event name.
     */
    CODE_APLY_AREA_HTTP_EVENT_CALLSTART(3400300, 1001, true, "callStart"),
    CODE_APLY_AREA_HTTP_EVENT_DNSSTART(3400301, 1001, true, "dnsStart"),
    CODE_APLY_AREA_HTTP_EVENT_DNSEND(3400302, 1001, true, "dnsEnd"),
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_START(3400303, 1001, true, "connectStart"),
    CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_START(3400304, 1001, true, "secureConnectStart"),
    CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_END(3400305, 1001, true, "secureConnectEnd"),
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_END(3400306, 1001, true, "connectEnd"),
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_FAIL(3400307, 1001, true, "connectFailed"),
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_ACQUIRED(3400308, 1001, true, "connectionAcquired"),
    CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_START(3400309, 1001, true, "requestHeadersStart"),
    CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_END(3400310, 1001, true, "requestHeadersEnd"),
    CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_START(3400311, 1001, true, "requestBodyStart"),
    CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_END(3400312, 1001, true, "requestBodyEnd"),
    CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_START(3400313, 1001, true, "responseHeadersStart"),
    CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_END(3400314, 1001, true, "responseHeadersEnd"),
    CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_START(3400315, 1001, true, "responseBodyStart"),
    CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_END(3400316, 1001, true, "responseBodyEnd"),
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_RELEASE(3400317, 1001, true, "connectionReleased"),
    CODE_APLY_AREA_HTTP_EVENT_404(3400320, 1001, true, "404错误，页面不存在"),
    /**
     * The domain-failover results use errcode 0 and no exit, unlike the HTTP event entries above
     * them.
     */
    CODE_APLY_AREA_HTTP_EVENT_CHANGE_DOMAIN_SUC(3400321, 0, false, "Union容灾成功"),
    CODE_APLY_AREA_HTTP_EVENT_CHANGE_DOMAIN_FAILED(3400322, 0, false, "Union容灾失败"),


    //区域释放
    CODE_RELEASE_AREA_SUCCESS(3500000, 0, false, "区域释放成功"),
    /**
     * Both area-release outcomes are diagnostics with errcode 0.
     */
    CODE_RELEASE_AREA_FAIL(3500007, 0, false, "区域释放失败"),

    /**
     * The trailing remarks on the next entries give the websocket close code that each report
     * corresponds to.
     */
    CODE_WEBSOCKET_CLOSE_GAMEOVER(3600000, 2007, true, "游戏已结束"),
    CODE_WEBSOCKET_CLOSE_TOKENVALID(3600001, 0, false, "首次连接游戏token过期"),
    CODE_WEBSOCKET_CLOSE_RESUME_TOKENVALID(3600002, 1006, true, "游戏token中途发生过期"),
    /**
     * These close reasons use errcode 0 without exit, except the kick-off entry, which uses 2009
     * and exits.
     */
    CODE_WEBSOCKET_CLOSE_BE_EXCEPTION(3600003, 0, false, "websocket 4002,BE 异常"), //CloseCode = 4002,
    CODE_WEBSOCKET_CLOSE_KICKOFF(3600004, 2009, true, "websocket 4003,被踢下线"), //CloseCode = 4003,
    CODE_WEBSOCKET_CLOSE_CONNECTION_IDLE(3600005, 0, false, "websocket 4004，连接空闲超时"), //CloseCode = 4004,
    CODE_WEBSOCKET_CLOSE_LOGOUT(3600006, 0, false, "websocket 4005，用户注销登录"), //CloseCode = 4005

    /**
     * Pause and resume of the stream requested by the user are recorded as plain diagnostics.
     */
    CODE_INTERFACE_PAUSESTREAM(3600007, 0, false, "用户暂停串流"),
    CODE_INTERFACE_RECOVERSTREAM(3600008, 0, false, "用户恢复串流"),

    /**
     * These mirror the Union failover pair at 3400321–3400322, but for the websocket.
     */
    CODE_WEBSOCKET_CHANGE_CONNECT_SUC(3600010, 0, false, "websocket容灾成功"),
    CODE_WEBSOCKET_CHANGE_CONNECT_FAILED(3600011, 0, false, "websocket容灾失败"),


    // IPV6相关的错误码
    CODE_IPV6_STREAM(3700001, 0, false, "使用了ipv6串流"),
    /**
     * The IPv4 fallback reasons are split across 3700002–3700004 and 3700010–3700011, while the
     * area entries fill 3700005–3700009.
     */
    CODE_IPV4_NOT_OPEN_PRIORITY(3700002, 0, false, "使用了ipv4串流，原因：未开启ipv6优先"),
    CODE_IPV4_IPV6_NOT_EXIST(3700003, 0, false, "使用了ipv4串流，原因：后台未下发ipv6地址"),
    CODE_IPV4_IPV6_NOT_CONNECT(3700004, 0, false, "使用了ipv4串流，原因：无法连接到后台下发的ipv6地址"),
    CODE_IPV4_DOMAIN_PARSE_FAILED(3700010, 0, false, "使用了ipv4串流，原因：域名解析失败"),
    CODE_IPV4_DOMAIN_NOT_EXIST_IPV6(3700011, 0, false, "使用了ipv4串流，原因：域名无法解析出IPv6地址"),

    /**
     * 3700012–3700015 follow on from 3700005–3700009 for the address and area resolution steps.
     */
    CODE_ADDRESS_PARSE_FAILED(3700005, 0, false, "ws域名解析失败"),
    CODE_AREA_IPV6_ADDRESS(3700006, 0, false, "area使用了ipv6地址"),
    CODE_AREA_IPV6_NOT_OPEN_PRIORITY(3700007, 0, false, "area使用了ipv4地址，原因：未开启ipv6优先"),
    CODE_AREA_IPV6_NOT_CONNECT(3700008, 0, false, "area使用了ipv4地址，原因：无法连接到ipv6地址"),
    CODE_AREA_IPV6_NOT_EXISTS(3700009, 0, false, "area使用了ipv4地址，原因：没有IPV6地址"),
    CODE_ADDRESS_PARSE_START(3700012, 0, false, "ws开始域名解析"),
    CODE_ADDRESS_PARSE_SUCCESS(3700013, 0, false, "ws域名解析成功"),
    CODE_AREA_IPV4_NOT_EXISTS(3700014, 0, false, "area域名解析不出ipv4地址"),
    CODE_STREAM_IPV4_NOT_EXISTS(3700015, 0, false, "ls串流域名解析不出ipv4地址"),

    /**
     * DNS resolver outcomes come in success/fail pairs. All use errcode 0.
     */
    CODE_ALI_HTTP_DNS_SUCCESS(3700020, 0, false, "HttpDns域名解析成功"),
    CODE_ALI_HTTP_DNS_FAIL(3700021, 0, false, "HttpDns域名解析失败"),
    CODE_SYSTEM_DNS_SUCCESS(3700022, 0, false, "System域名解析成功"),
    CODE_SYSTEM_DNS_FAIL(3700023, 0, false, "System域名解析失败"),
    CODE_OK_DNS_SUCCESS(3700024, 0, false, "OKDns域名解析成功"),
    CODE_OK_DNS_FAIL(3700025, 0, false, "OKDns域名解析失败"),
    CODE_DNS_PREDEFINED(3700026, 0, false, "预定义DNS"),
    CODE_DNS_SUB_SUCCESS(3700027, 0, false, "SUB DNS解析成功"),
    CODE_DNS_SUB_FAIL(3700028, 0, false, "SUB DNS解析失败"),
    CODE_ESTIMATE_SUCCESS(3700030, 0, false, "测速成功"),
    CODE_ESTIMATE_FAIL(3700031, 0, false, "测速失败,测速主机URL获取失败"),

    //手柄申请
    CODE_ALLOC_GAMEPAD_SUCCESS(3800000, 0, false, "申请手柄成功"),
    /**
     * Gamepad allocation results are diagnostics with errcode 0, except the device-limit entry.
     */
    CODE_ALLOC_CACHE_FAILED(3800001, 0, false, "查询游戏缓存失败"),
    CODE_ALLOC_GAMEPAD_FAILED(3800002, 0, false, "申请手柄失败"),
    CODE_ALLOC_RESOURCE_NOT_PREPARED(3800003, 0, false, "资源分配未成功"),
    CODE_ALLOC_RESOURCE_LOCKED(3800004, 0, false, "申请手柄获取zk锁失败"),
    CODE_ALLOC_INVALID_RESOURCE(3800005, 0, false, "非法的手柄凭证"),
    CODE_ALLOC_HAS_ALLOCATE(3800006, 0, false, "指定手柄已被申请过"),
    CODE_ALLOC_HAS_USERD(3800007, 0, false, "指定插槽已被使用"),
    CODE_ALLOC_AUTH_FAILED(3800008, 0, false, "授权远程手柄失败"),
    CODE_ALLOC_AUTH_SUCCESS(3800009, 0, false, "授权远程手柄成功"),
    CODE_ALLOC_ALL0CATE_LOCAL_SUCCESS(3800010, 0, false, "申请本地手柄成功"),
    CODE_ALLOC_ALLOCATE_REMOTE_SUCCESS(3800011, 0, false, "申请远程手柄成功"),
    /**
     * Shares app code 2201 with CODE_FREE_DISABLE_CONTROL_REMOTE_FAILED, and both exit.
     */
    CODE_ALLOC_ALLOCATE_REMOTE_SUCCESS_MAX_LIMIT(3800012, 2201, true, "扫码设备数量达到上限"),

    //手柄回收/释放
    CODE_FREE_GAMEPAD_SUCCESS(3900000, 0, false, "释放手柄成功"),
    CODE_FREE_CACHE_FAILED(3900001, 0, false, "查询游戏缓存失败"),
    CODE_FREE_GAMEPAD_FAILED(3900002, 0, false, "释放手柄失败"),
    /**
     * Release-side results reuse the ALLOC_ prefix but sit in the 3900000 range.
     */
    CODE_ALLOC_RELEASE_LOCKED(3900003, 0, false, "释放手柄获取zk锁失败"), //zk
    CODE_ALLOC_RELEASE_WATCH_SVPAD_NOT_MATCH(3900004, 0, false, "本地dpad与vpad映射与请求不匹配"),
    CODE_ALLOC_RELEASE_WATCH_SUCCESS(3900005, 0, false, "用户回收手柄控制权成功"),
    CODE_ALLOC_RELEASE_NO_PERMISSION(3900006, 0, false, "用户无权限回收手柄控制权"),
    CODE_ALLOC_RELEASE_NO_ALLOCATE(3900007, 0, false, "请求回收未申请的手柄控制权"),
    CODE_ALLOC_RELEASE_NO_ALLOCATE_VPAD(3900008, 0, false, "请求释放未使用的手柄插槽"),

    // 协助、对战、切屏相关
    CODE_ASSIST_START(4000000, 2026, false, "通知被协助者开始协助"),
    /**
     * Assist and battle entries pair a distinct app code from 2026 to 2039 with each event.
     * Interrupt, stop-game and failure entries exit.
     */
    CODE_ASSIST_STOP(4000001, 2027, false, "通知被协助者停止协助"),
    CODE_ASSIST_INTERRUPT(4000002, 2028, true, "通知协助者中断协助(被踢)"),
    CODE_ASSIST_STOP_GAME(4000003, 2029, true, "协助游戏终止"),

    CODE_BATTLE_JOIN(4000004, 2030, false, "加入对战"),
    CODE_BATTLE_LEAVE(4000005, 2031, false, "离开对战"),
    CODE_BATTLE_INTERRUPT(4000006, 2032, true, "中断对战(被踢)"),
    CODE_BATTLE_STOP_GAME(4000007, 2033, true, "对战游戏终止"),

    /**
     * Both screen-cut results set exit true, the success case included.
     */
    CODE_SCREEN_CUT_SUCCESS(4000008, 2034, true, "通知被切屏设备切屏成功"),
    CODE_SCREEN_CUT_FAILED(4000009, 2035, true, "通知切屏设备切屏失败"),
    CODE_BATTLE_JOIN_FAILED(4000010, 2036, true, "加入对战失败"),
    CODE_ASSIST_JOIN_FAILED(4000011, 2037, true, "协助失败"),
    /**
     * These three sit in the 4100000 and 4200000 ranges, apart from the 4000000 block they follow.
     */
    CODE_ASSIST_ASSIST_HOST_FAILED(4100004, 2038, true, "协助目标不是房主"),
    CODE_ASSIST_ASSIST_HOST_FAILED_OTHER(4100005, 2039, true, "协助目标已经被其他人协助"),
    CODE_AGAINST_MAX_NUMBER(4200004, 2042, true, "对战人数已经到达最大数量"),

    //观看模式(450万)
    CODE_FREE_FREE_MODE_JOIN(4500000, 2080, false, "加入观看成功"),
    /**
     * The watch-mode entries use app codes 2080–2086. Only the join failure and host-exit entries
     * exit.
     */
    CODE_FREE_JOIN_FAILED(4500001, 2082, true, "加入房间失败"),
    CODE_FREE_CONTROL_JOIN(4500002, 2081, false, "离开观看成功"),
    CODE_FREE_CONTROL_JOIN_EXIT(4500003, 2086, true, "房主退出游戏"),

    //App会议相关(450*万)
    CODE_JOIN_MEETING_SUCCESS(4500004, 2501, false, "加入会议"),
    /**
     * App code 2504 on the failed-join entries makes isInError true through its explicit check and
     * isInStatus true through the 2000–2999 band.
     */
    CODE_EXIT_MEETING(4500005, 2502, false, "离开会议"),
    CODE_STOP_MEETING(4500006, 2503, true, "会议终止"),
    CODE_JOIN_MEETING_FAILED_LAUNCH(4500007, 2504, true, "加入会议失败，原因：launch失败"),
    CODE_JOIN_MEETING_FAILED_SIGNAL(4500008, 2504, true, "加入会议失败，原因：webrtc信令服务器连接失败"),
    CODE_JOIN_MEETING_FAILED_CONSULT(4500009, 2504, true, "加入会议失败，原因：webrtc协商失败"),
    CODE_JOIN_MEETING_FAILED_P2P(4500010, 2504, true, "加入会议失败，原因：p2p连接失败"),
    CODE_JOIN_MEETING_FAILED_FIRST_FRAME(4500011, 2504, true, "加入会议失败，原因：收不到第一帧数据"),


    /**
     * Remote and same-instance gamepad events use 2100–2102, 2200, 2201 and 2083–2085. Only the
     * remote join failure exits.
     */
    CODE_FREE_JOIN_CONTROL_REMOTE(4600000, 2100, false, "远程手柄加入"),
    CODE_FREE_LEAVE_CONTROL_REMOTE(4600001, 2101, false, "远程手柄退出"),
    CODE_FREE_DISABLE_CONTROL_REMOTE(4600002, 2102, false, "远程手柄被禁用"),
    CODE_FREE_DISABLE_CONTROL_REMOTE_SUCCESS(4600003, 2200, false, "远程手柄加入成功"),
    CODE_FREE_DISABLE_CONTROL_REMOTE_FAILED(4600004, 2201, true, "远程手柄加入失败"),
    CODE_FREE_JOIN_CONTROL(4600005, 2083, false, "同实例手柄加入"),
    CODE_FREE_LEAVE_CONTROL(4600006, 2084, false, "同实例手柄退出"),
    CODE_FREE_DISABLE_CONTROL(4600007, 2085, false, "同实例手柄被禁用"),

    //配置文件错误码，从5100000开始
    CODE_CONFIG_HTTP_FILE_SUCCESS(5100000, 0, false, "json配置文件http请求成功"),
    /**
     * Configuration load outcomes at 51000xx, all errcode 0.
     */
    CODE_CONFIG_HTTP_FILE_FAILED(5100001, 0, false, "json配置文件http请求失败"),
    CODE_CONFIG_NEW_FILE_SUCCESS(5100002, 0, false, "读取线上最新配置json"),
    CODE_CONFIG_CACHE_FILE_SUCCESS(5100003, 0, false, "读取缓存文件配置json"),
    CODE_CONFIG_LOCAL_FILE_SUCCESS(5100004, 0, false, "读取本地文件配置json"),
    CODE_CONFIG_LOCAL_FILE_FAILED(5100005, 0, false, "所有文件读取失败"),
    CODE_SERVER_CONFIG_FILE_SUCCESS(5100007, 0, false, "GetProject接口访问成功"),
    CODE_SERVER_CONFIG_FILE_FAILED(5100008, 0, false, "GetProject接口访问失败"),
    /**
     * 5100006 is declared after 5100008. The 4300002 entry below also sits here; neither placement
     * affects matching.
     */
    CODE_CONFIG_LOCAL_FILE_FAILED_SUCCESS(5100006, 0, false, "第一次请求失败后，重新后请求成功"),
    CODE_STREAM_CONFIRM_FAILED(4300002, 0, false, " 确认串流获取zk锁失败"),

    //鉴权
    CODE_AUTH_SUCCESS(4700001, 0, false, "鉴权接口请求成功"),
    /**
     * The request-level success and failure use errcode 0. Only the content error carries 1018 and
     * exits.
     */
    CODE_AUTH_FAILED(4700002, 0, false, "鉴权接口请求失败"),

    CODE_AUTH_FAILED_CONTENT(4700003, 1018, true, "鉴权接口内容错误"),

    /**
     * 1009 with exit true, so isInError returns true for it.
     */
    CODE_ACCESSKEY_ERROR(4800000, 1009, true, "accessKey错误，未授权"),
    /**
     * Bitrate level and loss tip are status notifications with app codes 2092 and 2093.
     */
    CODE_ESTIMATE_LEVEL(5000004, 2092, false, "返回合适的码率档位"),
    CODE_ESTIMATE_LOSS_TIP(5000005, 2093, false, "网络条件不佳，请适当降低画质"),

    /**
     * Holds the same 5200000 as NORMAL_EXIT, which is declared earlier, so lookups by code never
     * return this constant.
     */
    CODE_RTC_WSS_CONNECT_SUCCESS(5200000, 0, false, "WebRTC wss 连接成功"),
    CODE_RTC_WSS_CONNECT_FAIL(5200001, 0, false, "WebRTC wss 连接Fail"),
    CODE_RTC_WSS_CONNECT_START(5200002, 0, false, "WebRTC wss 开始连接.."),
    CODE_RTC_WSS_SDP_EXCHANGE(5200003, 0, false, "WebRTC sdp信令交换"),
    CODE_RTC_PEER_CONNECTION_CONNECTED(5200004, 0, false, "WebRTC PeerConnection 已连接成功"),
    /**
     * This entry and CODE_STREAM_CONNECTION_INIT both hold 5200005. Scans return this one, the
     * first declared.
     */
    CODE_RTC_PEER_CONNECTION_DISCONNECTED(5200005, 0, false, "WebRTC PeerConnection 断开"),
    CODE_STREAM_CONNECTION_INIT(5200005, 0, false, "StreamFactory初始化"),
    CODE_STREAM_CONNECTION_CREATE_INSTANCE(5200006, 0, false, "创建StreamConnection实例"),
    CODE_STREAM_CONNECTION_CREATE_RENDER_VIEW(5200007, 0, false, "创建RenderView"),
    CODE_STREAM_CONNECTION_CREATE_PLAYER_VIEW(5200008, 0, false, "创建Player"),
    CODE_STREAM_CONNECTION_UNINIT(5200009, 0, false, "StreamFactory释放"),
    CODE_RTC_RENDER_TYPE(5200010, 0, false, "WebRTC渲染方式"),
    CODE_RTC_PEER_ONERROR(5200011, 0, false, "WebRTC onError"),
    CODE_RTC_RTT_STAT(5200012, 2111, false, "RTC RTT统计"),
    CODE_RTC_NATIVE_EVENT(5200013, 0, false, "RTC Native 事件上报"),
    /**
     * 5200100 starts the protocol switch; the decoder entries that follow use 5200110–5200113.
     */
    CODE_EXCHANGE_STREAM_START(5200100, 0, false, "开始切换串流协议"),

    //锐化功能相关
    CODE_SHARPEN_OPEN(5200300, 0, false, "锐化功能开启"),
    /**
     * The sharpen pair sits at 5200300–5200301, above the decoder codes declared after it.
     */
    CODE_SHARPEN_CLOSE(5200301, 0, false, "锐化功能关闭"),
    /**
     * Decoder recovery is reported in three steps: exception, adjustment attempt, and recovery.
     */
    CODE_DECODER_EXCEPTION(5200110, 0, false, "解码器出现异常"),
    CODE_DECODER_TRY_ADJUST(5200111, 0, false, "尝试解码策略调整"),
    CODE_DECODER_WORKED(5200112, 0, false, "解码恢复正常"),
    CODE_MEDIACODEC_CONFIG_ERR(5200113, 0, false, "Maybe MediaCodec low latency config exception"),

    /**
     * Codec switch results use app codes 2601–2603. Only the failure that ends the game exits.
     */
    CODE_CHANGE_CODEC_SUCCESS(5300000, 2601, false, "codec切换成功"),
    CODE_CHANGE_CODEC_FAILED(5300001, 2602, false, "codec切换失败"),
    CODE_CHANGE_CODEC_FAILED_EXIT_GAME(5300002, 2603, true, "codec切换失败,游戏退出"),

    CODE_ENCODER_TYPE(5300003, 0, false, "当前编码方式"),

    /**
     * The 70000xx step reports and 71000xx self-check reports all use errcode 0.
     */
    CODE_USER_OPERATE_EVENT_COUNT(7000001, 0, false, "操控事件计数"),
    CODE_UNION_APPLY_STEP(7000002, 0, false, "union apply 流程上报"),
    CODE_BE_WSS_STEP(7000003, 0, false, "be长链接 流程上报"),
    CODE_LS_LAUNCH_STEP(7000004, 0, false, "ls launch协议 流程上报"),
    CODE_SIGNAL_WSS_STEP(7000005, 0, false, "信令服务器流程上报"),

    /**
     * Each network self-check code has the same last digit as the step report for the same
     * channel; the p2p check has no step counterpart.
     */
    CODE_UNION_APPLY_NET_CHECK(7100002, 0, false, "union apply 网络自检上报"),
    CODE_BE_WSS_NET_CHECK(7100003, 0, false, "be长链接 网络自检上报"),
    CODE_LS_LAUNCH_NET_CHECK(7100004, 0, false, "ls launch协议 网络自检上报"),
    CODE_SIGNAL_WSS_NET_CHECK(7100005, 0, false, "信令服务器网络自检上报"),
    CODE_P2P_UDP_NET_CHECK(7100006, 0, false, "p2p自检上报"),

    /**
     * 8000001 is the highest report code declared.
     */
    CODE_TRY_FIX_WATCH(8000001, 0, false, "监测到异常"),

    /**
     * Every getEnumEx hit rewrites END's code, errcode, exit flag and message. Read its fields
     * right after the call, because a later hit replaces them.
     */
    END(0, 0, false, "");


    /**
     * Compared against System.currentTimeMillis(), so it must be an epoch millisecond timestamp.
     * set clears it, and safeReportCodeMsg ignores it in favour of its own argument.
     */
    public long mStartTimeMS;   ///起始时间，大于0时在信息中显示耗时
    /**
     * Changed only through set. It is the key that every lookup compares against.
     */
    private int mReportCode;    ///上报错误码
    public int mAppValue1;      /// 额外参数1
    public int mAppValue2;      /// 额外参数2
    private int mAppErrCode;   /// 应用错误码
    private String mAppErrCodeMsg; ///错误信息
    /**
     * Appended by both reportCodeMsg variants after the message or extra text. set does not clear
     * it, so a value stays on the constant across reuses.
     */
    public String mReportCodeParams;
    /**
     * Written by setCodeDebugMsg. Of the methods here, only the no-argument reportCodeMsg appends
     * it.
     */
    public String mReportCodeDebugMsg;
    /**
     * Read through bExitApp(). Entries with exit true in this file almost all carry a nonzero
     * errcode, CODE_STREAM_TERMINATE_OTHER_CASES with 1002 among them.
     */
    private boolean mbExitApp;  ///是否退出游戏
    /**
     * Appended last by both reportCodeMsg variants. It is never reset by set.
     */
    public String mAppExParams;

    /**
     * Runs once per constant during class initialisation. Routing through set also starts
     * mStartTimeMS at 0, while the string fields start null.
     */
    ReportCode(int code, int errcode, boolean bExitApp, String msg) {
        set(code, errcode, bExitApp, msg);
    }

    //  code>0时按上报码精确匹配；未匹配时复用NORMAL并写入参数；code与errcode均<=0时返回NONE
    public static ReportCode getEnum(int code, int errcode, boolean bExitApp, String msg) {
        // Linear scan over a fresh values() array each call. The first constant whose current
        // report code equals code wins, so with shared values the earlier declaration is returned.
        for (ReportCode c : ReportCode.values()) {
            if (code > 0 && c.reportCode() == code) {
                return c;
            }
        }
        // Example: getEnum(0, 1001, ...) matches nothing because code is 0, but errcode > 0, so
        // NORMAL is returned holding code 0 and errcode 1001.
        if (code > 0 || errcode > 0) {
            NORMAL.set(code, errcode, bExitApp, msg);
            return NORMAL;
        }
        // Example: getEnum(-5, 0, ...) skips every comparison and falls through to here.
        return NONE;
    }

    /**
     * This matches the same way as getEnum. On a hit, though, it returns END carrying the matched
     * code and message, set to exit the app with app error code 1001; the matched constant stays
     * as it is, and as END is the last constant every scan still finds the matched one first.
     */
    public static ReportCode getEnumEx(int code, int errcode, boolean bExitApp, String msg) {
        // Same scan rule as getEnum, including that a NORMAL still holding an earlier unmatched
        // code can be the match.
        for (ReportCode c : ReportCode.values()) {
            if (code > 0 && c.reportCode() == code) {
                // On a hit, the caller's errcode, bExitApp and msg are ignored. For example,
                // getEnumEx(200005, 0, false, "x") returns END with 200005, 1001, true and
                // CODE_RSP_LAUNCH_GAME_BALANCE_LOW's message, replacing that entry's own 1010.
                return END.set(code, 1001, true, c.errCodeMsg());
            }
        }

        // Miss handling is identical to getEnum, so the same shared NORMAL is overwritten.
        if (code > 0 || errcode > 0) {
            NORMAL.set(code, errcode, bExitApp, msg);
            return NORMAL;
        }
        return NONE;
    }

    /**
     * Returns the matched constant without modifying any constant, unlike the two getEnum methods.
     */
    public static ReportCode isExist(int code) {
        for (ReportCode c : ReportCode.values()) {
            if (code > 0 && c.reportCode() == code) {
                return c;
            }
        }
        // Reached for any code <= 0 as well as for positive codes with no match, so callers must
        // check for null.
        return null;
    }

    /**
     * Reflects the latest set on this constant, not necessarily the declared value.
     */
    public boolean bExitApp() {
        return mbExitApp;
    }

    /**
     * For NORMAL and END this is whatever the last lookup wrote, not a fixed value.
     */
    public int errCode() {
        return mAppErrCode;
    }

    /**
     * May differ from the declared text once setErrCodeMsg or set has changed it.
     */
    public String errCodeMsg() {
        return mAppErrCodeMsg;
    }


    /**
     * Example: 1001 and 1017 return true, 2504 returns true through the explicit check, and 0 or
     * 2007 return false.
     */
    public boolean isInError() {
        return (mAppErrCode >= 1000 && mAppErrCode <= 1999) || mAppErrCode == 2504;
    }

    //是否在有效状态之内字段
    public boolean isInStatus() {
        // Both bounds are inclusive, so 2000, 2999, 7000 and 7999 qualify. 2504 also passes here,
        // so it counts as both error and status, while 0 passes neither.
        return (mAppErrCode >= 2000 && mAppErrCode <= 2999) ||
                (mAppErrCode >= 7000 && mAppErrCode <= 7999);
    }

    /**
     * For NORMAL, NONE and END this can be 0, which every lookup treats as no code.
     */
    public int reportCode() {
        return mReportCode;
    }

    public String reportCodeMsg() {
        // Format is code-errcode-exitflag[-elapsed ms](message[,debug][,params][,exParams]). For
        // example, CODE_APLY_AREA_HTTP_EVENT_DNSSTART with no extras gives
        // "3400301-1001-true(dnsStart)".
        String msg = mReportCode + "-" + mAppErrCode + "-" + mbExitApp;
        // Example: with mStartTimeMS set 1500 ms earlier, the prefix becomes
        // "3400301-1001-true-1500ms".
        if (mStartTimeMS > 0) {
            msg += "-" + (System.currentTimeMillis() - mStartTimeMS) + "ms";
        }
        msg += "(";
        msg += mAppErrCodeMsg;
        // TextUtils.isEmpty treats both null and "" as absent, so empty parts add no stray comma.
        if (!TextUtils.isEmpty(mReportCodeDebugMsg)) {
            msg += "," + mReportCodeDebugMsg;
        }
        if (!TextUtils.isEmpty(mReportCodeParams)) {
            msg += "," + mReportCodeParams;
        }
        // With debug "x" and exParams "y", the DNSSTART example becomes
        // "3400301-1001-true(dnsStart,x,y)".
        if (!TextUtils.isEmpty(mAppExParams)){
            msg += "," +mAppExParams;
        }
        // A null mAppErrCodeMsg would be concatenated as the text "null". Declared constants all
        // have non-null messages.
        msg += ")";
        return msg;
    }
    /**
     * Same layout as the no-argument form, but paramsex takes the debug message's slot and
     * mReportCodeDebugMsg is not read.
     */
    public String reportCodeMsg(String paramsex) {
        String msg = mReportCode + "-" + mAppErrCode + "-" + mbExitApp;
        if (mStartTimeMS > 0) {
            msg += "-" + (System.currentTimeMillis() - mStartTimeMS) + "ms";
        }
        msg += "(";
        msg += mAppErrCodeMsg;
        // Example: reportCodeMsg("e") on CODE_APLY_AREA_HTTP_EVENT_DNSEND with nothing else set
        // gives "3400302-1001-true(dnsEnd,e)".
        if (!TextUtils.isEmpty(paramsex)) {
            msg += "," + paramsex;
        }
        if (!TextUtils.isEmpty(mReportCodeParams)) {
            msg += "," + mReportCodeParams;
        }
        if (!TextUtils.isEmpty(mAppExParams)){
            msg += "," +mAppExParams;
        }
        msg += ")";
        return msg;
    }


    /**
     * Takes the start time and the three optional parts as arguments instead of reading
     * mStartTimeMS, mReportCodeDebugMsg, mReportCodeParams or mAppExParams, so values left on the
     * shared constant do not appear in its output.
     */
    public String safeReportCodeMsg(long startTime,String error,String reportCodeParams,String params) {
        String msg = mReportCode + "-" + mAppErrCode + "-" + mbExitApp;
        // A startTime of 0 or less omits the elapsed part, matching the field-based rule.
        if (startTime > 0) {
            msg += "-" + (System.currentTimeMillis() - startTime) + "ms";
        }
        msg += "(";
        msg += mAppErrCodeMsg;
        if (!TextUtils.isEmpty(error)) {
            msg += "," + error;
        }
        if (!TextUtils.isEmpty(reportCodeParams)) {
            msg += "," + reportCodeParams;
        }
        if (!TextUtils.isEmpty(params)){
            msg += "," +params;
        }
        msg += ")";
        return msg;
    }

    /**
     * Overwrites the four identity fields of this shared constant and returns it for chaining.
     * getEnumEx relies on that return to hand back END.
     */
    public ReportCode set(int code, int errcode, boolean bExitApp, String msg) {
        mReportCode = code;
        mAppErrCode = errcode;
        mbExitApp = bExitApp;
        mAppErrCodeMsg = msg;
        // Clearing here means the elapsed-time suffix disappears until a caller assigns
        // mStartTimeMS again. Params, debug and extra text are left as they were.
        mStartTimeMS = 0;
        return this;
    }

    /**
     * Changes the message for every later user of this constant. getEnumEx also copies it into END
     * on a hit.
     */
    public ReportCode setErrCodeMsg(String newMsg){
        mAppErrCodeMsg = newMsg;
        return this;
    }

    /**
     * Of the methods here, only reportCodeMsg() appends this value. It stays on the constant until
     * replaced, since set leaves it alone.
     */
    public void setCodeDebugMsg(String codeDebugMsg){
        mReportCodeDebugMsg = codeDebugMsg;
    }
}
