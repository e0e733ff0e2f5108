package com.privilin.hmcp;

import com.privilin.hmcp.enums.TouchMode;

/**
 * Every field here except the final ones is a mutable static shared by the whole process. A change
 * made at runtime affects every later reader, and nothing synchronizes the writes.
 */
public class Constants {
    // 日志开关
    public static boolean IS_DEBUG = true;
    public static boolean IS_INFO = true;
    public static boolean IS_ERROR = true;
    public static boolean IS_RTC_LOG_ENABLE = false;

    // SaaS返回数据是否AES加密
    public static boolean USE_AES_ENCRYPT = true;

    // 请求重试间隔计划(秒)，逗号分隔
    public static String RETRY_CONFIG = "1,2,4";
    /**
     * These are seconds between retries, comma separated: "1,2,4" waits 1 s, then 2 s, then 4 s.
     */
    public static String CUSTOM_RETRY_CONFIG = "1,2,4";
    public static String CUSTOM_ERROR_RETRY_CONFIG = "";

    // 播放状态
    public static final int STATUS_START_PLAY = 2;
    /**
     * The first-frame status (102) is reported separately from the start-play status (2).
     */
    public static final int STATUS_FIRST_FRAME_ARRIVAL = 102;
    public static boolean PLAY_PREPARE = false;

    // 超时与重试
    public static int FIRST_FRAME_TIMEOUT = 15000;
    public static int REFRESH_STOKEN_DELAY = 3;
    public static int REFRESH_STOKEN_MAX_TIMES = 3;
    public static int SAAS_WS_MAX_TIMES = 5;
    public static int wertcConnectTimeout = 15000;
    public static int webrtcSignalTimeout = 10000;
    public static int webrtcSignalReconnectionDelayMax = 5000;
    public static int webrtcSignalReconnectionAttempts = 3;
    public static int CONFIG_RTC_RETRY_COUNT = 3;
    public static boolean CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = false;
    public static boolean CONFIG_ACC_CONNECT_ENABLE = false;
    public static boolean CONFIG_FORCE_H264 = false;
    public static final String MINIMUM_BITRATE = "minimum_bitrate";

    // 录制
    public static final int RECORD_MODE_AUTO = 1;
    public static int CONFIG_RECORD_MODE = 0;

    // 输入
    public static int CONFIG_IME_TYPE = 1;
    public static final int TRACK_BALL_TASK_TIMER = 20;
    public static int KEYBOARD_RX = 100;
    public static int KEYBOARD_RY = 100;
    public static TouchMode DEFAULT_TOUCH_MODE = TouchMode.TOUCH_MODE_SCREEN;
    public static boolean CONFIG_IS_SINGLE_GAMEPAD_MODE = false;
    public static boolean CONFIG_IS_GAME_SUPPORT_GAMEPAD_HOT_SWAP = false;
    public static String CONFIG_GAMEPAD_PS_VENDOR_IDS = "1356";

    // 陀螺仪
    public static int CONFIG_SENSOR_SAMPLING_INTERVAL_US = 20000;
    /**
     * Sending no faster than sampling keeps one reading per send.
     */
    public static long CONFIG_SENSOR_SEND_INTERVAL_MS = 20;
    public static float CONFIG_GYROSCOPE_SENSOR_DEGREE_THRESHOLD = 0.5f;
    public static int CONFIG_GYROSCOPE_SENSOR_X_SENSITIVITY = 1;
    public static int CONFIG_GYROSCOPE_SENSOR_Y_SENSITIVITY = 1;

    // 虚拟键盘
    public static boolean CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION = true;
    public static boolean CONFIG_IS_CLOUD_COMPUTER_KEYBOARD_EDIT_MODE = false;
    public static boolean CONFIG_VIRTUAL_KEYBOARD_OVERLAP_SWITCH = true;
    public static int CONFIG_VIRTUAL_KEYBOARD_SCALE_MIN_SIZE = 30;

    // 云文件
    public static boolean CONFIG_IS_UPLOAD_PATH_CONTAINS_NAME = false;
}
