/*
 * Collects the string keys, message types, timeouts and numeric codes that the rest of the SDK
 * shares, as an interface whose fields are all implicitly public static final. Every value here is
 * a compile-time constant, so Java copies it into each class that reads it, and a changed value
 * takes effect only once those classes are recompiled. Some constants belong together: the virtual
 * game pad cache formats and their separator, the channel type codes, and the bitmap
 * classification codes.
 */
package com.privilin.hmcp;

public interface ConstantsInternal
{
    public static final String KEY_GAME_ID = "game_id";

    public static final String KEY_EXE_NAME = "exe_name";

    public static final String KEY_ERROR_CODE = "error_code";

    public static final String KEY_ERROR_MSG = "error_msg";

    public static final String KEY_STATE_TYPE = "state_type";

    public static final String KEY_EXT_INFO = "ext_info";

    public static final String KEY_IN_QUEUED = "inQueued";

    public static final String KEY_GAME_MAINTENANCE_START = "gameMaintenanceStart";

    public static final String KEY_GAME_MAINTENANCE_END = "gameMaintenanceEnd";

    public static final String KEY_MAINTAIN_BEGIN = "maintainBegin";

    public static final String KEY_MAINTAIN_END = "maintainEnd";

    public static final String TYPE = "type";

    public static final String MID = "mid";

    public static final String ACK = "ack";

    public static final String START = "start";

    public static final String STOP = "stop";

    /**
     * Begins with an ampersand, so it is meant to be appended to a query string that already has
     * at least one parameter.
     */
    public static final String KEY_CLI_PARAM = "&cli=s_master-7.28-adacd5da";

    public static final String APK_TYPE_POOLED_WITH_RESTART = "PooledWithRestart";

    public static final String APK_TYPE_POOLED_WITHOUT_RESTART = "PooledWithoutRestart";

    public static final String APK_TYPE_NOT_POOLED = "NotPooled";

    public static final String MISC_MSG_TYPE_REMOTE_DEVICE_INFO = "HM_MISC_MSG_TYPE_REMOTE_DEVICE_INFO";

    public static final String MESSAGE_ACTION_KEY = "action";

    public static final String MESSAGE_ACTION_PULL_UP_PAY = "PullUpPay";

    public static final String MESSAGE_TYPE_VIRTUAL_GAME_PAD = "HM_VirtualGamePad";

    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    public static final int CACHE_NOTIFY_EXPIRE_MS = 60 * 1000;

    public static final String TYPE_BWC = "bwc";

    public static final String MSG_TYPE_SYS = "hm_sys_config";

    public static final String MSG_TYPE_IGNORE = "ignore";

    public static final String HM_SYS_CONFIG_NOTIFY = "hm_sys_config_notify";

    public static final String HM_SYS_CONFIG_NOTIFY_CONNECTED = "connected";

    public static final String HM_SYS_CONFIG_NOTIFY_DISCONNECTED = "disconnected";

    public static final boolean IS_HM_SYS_CONFIG_NOTIFY_DEBUG_MODE = false;

    public static final long MGS_SDK_ABILITY_CHANGE_CHANNEL = 1;

    public static final String MGS_SDK_ABILITY = "hm_sys_config_channelType_ability";

    public static final String MGS_SDK_CONFIG_CHANNEL_TYPE = "hm_sys_config_channelType";

    public static final int MGS_SDK_CHANNEL_TYPE_LINK = 1;

    public static final int MGS_SDK_CHANNEL_TYPE_WS_SERVER = 2;

    /**
     * The value 3 equals LINK (1) plus WS_SERVER (2).
     */
    public static final int MGS_SDK_CHANNEL_TYPE_LINK_WS_SERVER = 3;

    public static final int SEND_RESET_INPUT_TIMER_CMD_DURATION_MS = 5000;

    /**
     * 600 * 10 = 6000 ms, six seconds.
     */
    public static final long WAIT_VIRTUAL_GAME_PAD_TIMEOUT_MS = 600 * 10;

    public static final int TYPE_VIRTUAL_GAME_PAD = 5;

    public static final String TAG_TO_VIRTUAL_GAMEPAD_SDK = "v_";

    /**
     * Three %s slots joined by the ':' separator below, so
     * String.format(KEY_TO_VIRTUAL_GAME_PAD_CACHE, a, b, c) gives "a:b:c". Splitting on
     * KEY_TO_VIRTUAL_GAME_PAD_CACHE_SEPARATORS gives back three parts only if no part contains
     * ':'.
     */
    public static final String KEY_TO_VIRTUAL_GAME_PAD_CACHE = "%s:%s:%s";

    public static final String TAG_TO_VIRTUAL_GAME_PAD_CACHE = "%s:%s";

    public static final String KEY_TO_VIRTUAL_GAME_PAD_CACHE_SEPARATORS = ":";

    /**
     * A String, not an int, so it must be compared with equals against a text status.
     */
    public static final String TAG_TO_VIRTUAL_GAME_PAD_SDK_SUCCESS = "200";

    public static final String KEY_CONFIG_SUPPORT_PULL_UP_WX_PAY_FOR_VIRTUAL_GAME_PAD = "supportPullUpWXPayForVirtualGamePad";

    public static final String KEY_CONFIG_SUPPORT_PULL_UP_WX_PAY_FOR_VIRTUAL_GAME_PAD_ON = "1";

    /**
     * Still public static final because it sits in an interface, even without modifiers; -1 stands
     * apart from the positive classification codes 1 to 4.
     */
    int BITMAP_NULL = -1;

    int BITMAP_PURE_COLOR = 1;
    int BITMAP_PURE_TRANSPARENCY_COLOR = 2;
    int BITMAP_NORMAL_COLOR = 3;
    int BITMAP_PURE_BLACK_COLOR = 4;

}
