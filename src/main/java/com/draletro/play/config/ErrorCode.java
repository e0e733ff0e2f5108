/*
 * Holds the integer codes the SDK uses for results and session events, as public constants with no
 * behavior. The codes are grouped by numeric range: -1 and 0 for generic failure and success,
 * 1000-1999 for base errors, 2000-2999 for status events split into hundreds by topic, 4000-4005
 * for websocket and stream-quality notices (STREAM_QUALITY itself is 5000), and 7000-7999 for
 * unified reporting rules. *_BASE and *_END constants mark the bounds of these ranges. Several
 * names share one value, so a received number cannot tell those names apart, and a switch cannot
 * list two of them as separate cases.
 */
package com.draletro.play.config;

/**
 * @Description: 错误码
 */
public class ErrorCode {
    /**
     * -1 and 0 lie below every range opened by the *_BASE constants, so a range-bound test never
     * places them in a block.
     */
    public static final int ERROR = -1;
    public static final int OK = 0;
    /**
     * 1000-1999 基础错误码
     */
    public static final int ERROR_BASE = 1000;
    //1001 server busy，retry later.（服务繁忙）
    public static final int ERROR_SERVER_BUSY = 1001;
    //1002 game launching failed.（游戏启动失败）
    public static final int ERROR_GAME_LAUNCH_GAME_FAILED = 1002;
    //1003 protocol error.（协议错误）
    public static final int ERROR_PB_PROTOCOL = 1003;
    //1004 hardware error.（硬件故障）
    public static final int ERROR_HARD_WARE = 1004;
    //1005 timeout error.（超时错误）
    public static final int ERROR_TIMEOUT = 1005;
    //1006 token expired.（token过期）
    public static final int ERROR_TOKEN_EXPIRED = 1006;
    //1007 invalid game id.（无效的game id）
    public static final int ERROR_GAME_ID = 1007;
    //1009 authentication failed.（验证错误）
    public static final int ERROR_AUTH = 1009;
    //1010 balance too low.（余额不足）
    public static final int ERROR_BALANCE_LOW = 1010;
    //1011 agame is running.（有其他游戏正在运行）
    public static final int ERROR_GAME_RUNNING = 1011;
    //1012 resource recycling.（资源正在回收中）
    public static final int ERROR_RESOURCE_RECYLING = 1012;
    //1014 error in game Launch（游戏启动失败，基础错误，传细分错误）
    public static final int ERROR_GAME_LAUNCH_GAME_CDKEY_FAILED = 1014;
    //1015 error in game Launch（游戏启动失败，基础错误，传细分错误）
    public static final int ERROR_GAME_LAUNCH_GAME_STREAM_FAILED = 1015;
    /**
     * 1016 continues the launch-failure codes after 1014 and 1015; 1008 and 1013 have no constant
     * in this block.
     */
    public static final int ERROR_GAME_LAUNCH_APP_TOKEN_FAILED = 1016;
    //1017 无效的参数
    public static final int ERROR_PARAMS_INVALID = 1017;
    //1018 身份校验失败
    public static final int ERROR_AUTH_FAILED = 1018;
    //1019 flow err
    public static final int FLOW_ERROR = 1019;
    /**
     * Closes the base block opened by ERROR_BASE; assigned base codes stop at 1019, leaving
     * 1020-1999 for new base errors.
     */
    public static final int ERROR_BASE_END = 1999;

    //网络none
    public static final int NETWORK_NONE = 2020;
    //host权限申请
    public static final int BASE_PERMISSION = 2300;
    //host录制权限申请
    public static final int BASE_RECORD_PERMISSION = 2301;

    /**
     * websocket 通道相关
     */
    public static final int WEBSOCKET_BASE = 4000;
    //token无效
    public static final int TOKEN_INVALID = 4001;
    /**
     * 4002 is also NET_CONTROL_RENDER_DELAY, just as TOKEN_INVALID and NET_CONTROL_DECODE_DELAY
     * share 4001 and WEBSOCKET_BASE, NET_QUALITY_TIP and GAME_EXIT share 4000; a received 4002
     * alone cannot say which one was meant.
     */
    public static final int SERVER_ERROR = 4002;
    /**
     * 流质量
     */
    public static final int STREAM_QUALITY = 5000;
    //网络质量提示
    public static final int NET_QUALITY_TIP = 4000;
    //解码延迟过高
    public static final int NET_CONTROL_DECODE_DELAY = 4001;
    //渲染延迟过高
    public static final int NET_CONTROL_RENDER_DELAY = 4002;
    //server 强制剔除任务
    public static final int KICK_OFF = 4003;
    //会话空闲超时
    public static final int IDLE_TIMEOUT = 4004;
    //用户退出登录
    public static final int USER_LOGOUT = 4005;
    /**
     * 2000-2999 Status错误码
     */
    public static final int STATUS_BASE = 2000;
    //用户退出游戏
    public static final int GAME_EXIT = 4000;

    //2001 游戏开始渲染
    public static final int STATUS_GAME_START_RENDER = 2001;
    //    2002	GAME QUEUE（排队中,SERVER QUEUE（服务排队中））
    public static final int STATUS_SERVER_INQUEUE = 2002;
    //    2003	SERVER PREALLOCATE（即排队到队首，会话资源被实例化）
    public static final int STATUS_SERVER_PREALLOCATE = 2003;
    //    2004	SERVER ALLOCATE（分配推流资源成功）
    public static final int STATUS_SERVER_ALLOCATE_SUCCESS = 2004;
    //    2005	SERVER ALLOCATE ERROR（分配推流资源失败）
    public static final int STATUS_SERVER_ALLOCATE_FAILED = 2005;
    //    2006	GAME INACTIVE（游戏已经失活）
    public static final int STATUS_SERVER_GAME_INACTIVE = 2006;
    //    2007	Game Killed（服务端killed掉游戏）
    public static final int STATUS_GAME_KILLED = 2007;
    //    2008	SERVER UPDATE QUEUE RANK（刷新排队位置）
    public static final int STATUS_SERVER_UPEATE_QUEUE_RANK = 2008;
    //    2009	游戏被踢出
    public static final int STATUS_SERVER_GAME_KICKOFF = 2009;
    //2010 游戏时间余额提醒（服务端触发）
    public static final int STATUS_BALANCE_LOW = 2010;
    //2011 时间余额不足，强制结束游戏
    public static final int STATUS_BALANCE_LOW_GAME_KILLED = 2011;
    //2012 空闲时间（无操作）过长，强制结束游戏
    public static final int STATUS_IDLE_TIMEOUT_GAME_KILLED = 2012;
    //2013 hold 时间到，结束游戏
    public static final int STATUS_HOLD_TIMEOUT_GAME_KILLED = 2013;
    //2014 start 按键超时
    public static final int STATUS_START_BUTTON_TIMEOUT = 2014;
    //2015 url 携带拓展参数
    public static final int STATUS_TRANS_INFO = 2015;
    //2016 游戏更新中
    public static final int STATUS_GAME_UPDATING = 2016;

//    2022：发生错误，先中断连接，再返回
    public static final int STATUS_STREAM_ERROR_ONBACK = 2022;
    //2023：连接手柄
    public static final int STATUS_GAMEPAD_CONNECT = 2023;
    //2024：断开手柄
    public static final int STATUS_GAMEPAD_DISCONNECT = 2024;
    //2025 软键盘弹出,收起
    public static final int STATUS_INPUT_METHOD = 2025;
    //权限控制相关
//2026：协助开启
    public static final int STATUS_ASSIST_START = 2026;
//2027:协助关闭
    public static final int STATUS_ASSIST_STOP = 2027;
//2028：短时间挂起 1
    public static final int STATUS_ASSIST_INTERRUPT = 2028;
//2029：短时间会话挂起 0
    public static final int STATUS_ASSIST_STOP_GAME = 2029;
    //    ASSIST JOIN（加入协助）
    public static final int STATUS_BATTLE_JOIN = 2030;
    //ASSIST LEAVE（退出协助）
    public static final int STATUS_BATTLE_LEAVE = 2031;
    //2032：短时间挂起 0
    public static final int STATUS_BATTLE_INTERRUPT = 2032;
//2033:游戏挂起
    public static final int STATUS_BATTLE_STOP_GAME = 2033;
//2034：截屏成功
    public static final int STATUS_SCREEN_CUT_SUCCESS = 2034;
//2035：截屏失败
    public static final int STATUS_SCREEN_CUT_FAILED = 2035;
//2036：邀请失败
    public static final int STATUS_BATTLE_JOIN_FAILED = 2036;
//2037：被邀请 加入参战失败
    public static final int STATUS_ASSIST_JOIN_FAILED = 2037;
//2038：请求失败，host主不在线
    public static final int STATUS_BATTLE_ASSIST_FAILED_HOST = 2038;
//2039：请求失败，其他人正在参与协助
    public static final int STATUS_ASSIST_ASSIST_FAILED_HOST_OTHER = 2039;
//2040:协助 接受游戏画面
    public static final int STATUS_GAME_FRAME = 2040;
//2041：硬编失败
    public static final int STATUS_NOT_H265 = 2041;
//2042：请求参数有误
    public static final int STATUS_PARAMS_FAILED = 2042;
//2043：被踢，host原因
    public static final int STATUS_OWNER_REASON = 2043;
//2044：host 断开，协助方被踢
    public static final int STATUS_BE_TERMINATE = 2044;
    /**
     * 2045-2048 模拟手柄相关事件
     */
//添加模拟手柄成功
    public static final int STATUS_ADD_PAD_SUCCESS = 2045;
    //    2046：添加手柄失败
    public static final int STATUS_ADD_PAD_FAIL = 2046;
    //    2047：创建自由手柄成功
    public static final int STATUS_FREE_PAD_SUCCESS = 2047;
    //    2048:创建自由手柄失败
    public static final int STATUS_FREE_PAD_FAIL = 2048;
//2050：渲染帧率过低
    public static final int STATUS_DEVICE_RENDER_LOW = 2050;
//2051：串流数量太多
    public static final int STATUS_MAX_COUNT_NUMBER = 2051;
//2052：游戏断流
    public static final int STATUS_STREAM_DISCONNECTED = 2052;
//2053：游戏断流后重连成功
    public static final int STATUS_STREAM_RESUME = 2053;
//旋转屏幕
    public static final int STATUS_STREAM_ROTATE = 2054;
    //排队估算时间
    public static final int STATUS_RANK_ESTIMATE_TIME = 2055;
    //2056 排队超时，被踢出队列
    public static final int STATUS_RANK_OUT = 2056;
    //2057串流挂起，被抢占
    public static final int STATUS_SERVER_GAME_JUMP_KICK = 2057;
    //2058数据通道建立
    public static final int STATUS_UNION_SUCCESS = 2058;
    //2060 网络差
    public static final int STATUS_NET_BAD_ERROR = 2060;
    /**
     * Takes 2061, right after the poor-network code; the cloud block further down carries its own
     * archive-fetch failures at 2401-2403.
     */
    public static final int STATUS_ARCHIVE_ERROR = 2061;

    //2062:半屏模式，长按图标
    public static final int STATUS_LONG_SELECT = 2062;
    //2063:手柄操作展示键盘图案
    public static final int STATUS_GAMEPAD_KEY_Y_KETBOARD = 2063;
    //2064：手柄触发上下左右，退出操作界面
    public static final int STATUS_GAMEPAD_MOUSE_EXIT = 2064;
    //鼠标快捷键 数据类型
    public static final int STATUS_KEY_EVENT = 2065;
    //分辨率变更
    public static final int RESOLUTION_CHANGED = 2066;
    //排队异常退出
    public static final int STATUS_QUEUE_ABNORMAL_EXIT = 2071;

    //自由模式相关
    public static final int STATUS_FREE_MODE_JOIN = 2080;
    /**
     * Leave, join failure and the control join, leave and disable codes follow the 2080 join code
     * one by one, so the free-mode group fills 2080 through 2086.
     */
    public static final int STATUS_FREE_MODE_LEAVE = 2081;
    public static final int STATUS_FREE_JOIN_FAILED = 2082;
    public static final int STATUS_FREE_JOIN_CONTROL = 2083;
    public static final int STATUS_FREE_LEAVE_CONTROL = 2084;
    public static final int STATUS_FREE_DISABLE_CONTROL = 2085;
    public static final int STATUS_FREE_DISABLE_CONTROL_EXIT = 2086;

    /**
     * 2090 and 2091 sit between the free-mode group and STATUS_ESTIMATE_LEVEL (2092), so the 2090s
     * are used through 2093, 2094 is unassigned and use resumes at 2095.
     */
    public static final int STATUS_START_F12 = 2090;
    public static final int STATUS_START_F10_ALT = 2091;

    //排队下发切换码率
    public static final int STATUS_CODEC_CONFIG = 2600;
    /**
     * 2601 and 2602 give the outcome of the switch announced by STATUS_CODEC_CONFIG (2600); 2603
     * is the failure case that also ends the game.
     */
    public static final int STATUS_CHANGED_SUCCESS = 2601;
    public static final int STATUS_CHANGED_FAILED = 2602;
    //切换失败，退出游戏
    public static final int STATUS_CHANGED_FAILED_EXIT_GAME = 2603;
    //网络差提示转换为对应分辨率
    public static final int STATUS_CHANGED_LEVEL = 2610;


    /**
     * 2200-2202 fall in the 2200~2299 controller range whose base, STATUS_BASE_SCAN_PHONE_CODE,
     * has the same value as STATUS_CONTROL_SUCCESS (2200).
     */
    public static final int STATUS_GERR_ALLOC_ARCHIVE_MIGRATION = 2202;
    public static final int STATUS_CONTROL_SUCCESS = 2200;
    public static final int STATUS_CONTROL_FAILED = 2201;
    /**
     * 2102 joins STATUS_CONTROL_TV_SUCCESS (2100) and STATUS_CONTROL_TV_FAILED (2101) in the
     * 2100~2199 scan range; that range's base, STATUS_BASE_SCAN_TV_CODE, also equals 2100.
     */
    public static final int STATUS_CONTROL_TV_DISABLE = 2102;
    //数据通道断开/连接
    public static final int STATUS_DATA_CHANNEL_DISCONNECT = 2203;
    /**
     * Connect is one above disconnect (2203), continuing the 2200 range.
     */
    public static final int STATUS_DATA_CHANNEL_CONNECT = 2204;

    /**
     * 2017 and 2018 fill part of the gap between STATUS_GAME_UPDATING (2016) and
     * STATUS_STREAM_ERROR_ONBACK (2022).
     */
    public static final int RESUME_STREAM_SUCCESS = 2017;
    public static final int RESUME_STREAM_FAILED = 2018;

    /**
     * 2019 and 2021 take the remaining slots of that gap, since NETWORK_NONE already holds 2020.
     */
    public static final int STATUS_START_X = 2019;
    public static final int STATUS_F8_DOWN = 2021;

    public static final int STATUS_ESTIMATE_LEVEL = 2092;

    //反压提示
    public static final int STATUS_LOSS_TIPS = 2093;


    //首帧渲染
    public static final int STATUS_RENDER_FIRST_FRAME = 2095;
    //收到首条指令
    public static final int STATUS_RECEIVE_FIRST_CMD = 2096;
    /**
     * 2097-2099 continue the sequence that starts with 2095 and 2096 and end the 2000s at 2099.
     */
    public static final int STATUS_RECEIVE_CLIP_BOARD = 2097;
    public static final int STATUS_RECEIVE_HIDE_KEYBOARD = 2098;
    public static final int STATUS_RECEIVE_VOLUME_NOTIFY = 2099;
    //排队电视码直连
    public static final int STATUS_CONTROL_TV_SUCCESS = 2100;
    public static final int STATUS_CONTROL_TV_FAILED = 2101;
    /**
     * 2049 lies between STATUS_FREE_PAD_FAIL (2048) and STATUS_DEVICE_RENDER_LOW (2050), just past
     * the 2045-2048 simulated-pad span named above.
     */
    public static final int STATUS_ACTION_PAD_CHANGE = 2049;

    //RTC 网络统计
    public static final int STATUS_RTC_NET_STATS = 2110;
    /**
     * Follows the 2110 RTC network statistics code.
     */
    public static final int STATUS_RTC_RTT = 2111;

    //码率调整通知(当前码率状态)
    public static final int STATUS_SET_BITRATE_MODE_RET = 2303;

    ///////////////////////////////// UNIFY RULE //////////////////////////////////////////////
    public static final int STATUS_BASE_UNIFY_RULE_START = 7000;
    //收到用户动作，重置挂起时间成功
    public static final int STATUS_RESET_HANGUP_TIME_SUCCESS = 7000;
    //收到用户动作，重置挂起时间失败
    public static final int STATUS_RESET_HANGUP_TIME_FAILED = 7001;
    //游戏启动BE耗时
    public static final int STATUS_GAME_START_BE_TIME = 7002;
    /**
     * The start-time cost code that follows STATUS_GAME_START_BE_TIME (7002) in the unified-rule
     * block.
     */
    public static final int STATUS_GAME_START_LS_TIME = 7003;
    //卡顿上报
    public static final int STATUS_RENDER_STUCK_REPORT = 7004;
    //游戏启动时间及耗时阶段上报
    public static final int STATUS_GAME_START_TIME_COST_REPORT = 7005;
    /**
     * 7006 comes after the 7005 start-time report and before the 7007-7009 network-priority
     * results.
     */
    public static final int STATUS_GAME_SCENE_MEASURE_STATUS = 7006;
    //网络优先策略调整成功
    public static final int STATUS_NETWORK_PRIORITY_SUCCESS = 7007;
    //网络优先策略调整失败
    public static final int STATUS_NETWORK_PRIORITY_FAILED = 7008;
    //网络优先策略恢复默认值
    public static final int STATUS_NETWORK_PRIORITY_RESET_DEFAULT = 7009;


    /**
     * Upper bound of the unified-rule block. STATUS_BASE_UNIFY_RULE_START and
     * STATUS_RESET_HANGUP_TIME_SUCCESS share 7000, so the first real code sits on the lower bound
     * itself; assigned codes end at 7009.
     */
    public static final int STATUS_BASE_UNIFY_RULE_END = 7999;

    //会员等级信息更新失败
    public static final int STATUS_GET_VIP_LEVEL_FAIL = 8002;

    /**
     * 2100~2199, 排队阶段 电脑扫码相关错误码
     */
    public static final int STATUS_BASE_SCAN_TV_CODE = 2100;
    /**
     * 2200~2299，控制端与被控端相关错误码
     */
    public static final int STATUS_BASE_SCAN_PHONE_CODE = 2200;
    /**
     * 2300~2399，权限申请相关错误码
     */
    public static final int STATUS_BASE_PERMISSION_CODE = 2300;



    /**
     * 2400~2499 云发发会话相关错误码
     */
    public static final int STATUS_BASE_CLOUD_FENFA = 2400;
    //獲取存档错误，远程会话存档拉取失败
    public static final int STATUS_CLOUD_FENFA_FETCH_ARCHIVES_FAIL = 2401;
    //客户端拉取云发发存档失败
    public static final int STATUS_CLOUD_CLIENT_FETCH_ARCHIVES_FAIL = 2402;
    //客户端拉取云发发存档时，远程会话存档拉取超时
    public static final int STATUS_CLOUD_CLIENT_FETCH_ARCHIVES_TIMEOUT = 2403;



    /**
     *  2500~2599, 推流端之间会议模式
     */
    public static final int STATUS_BASE_MEETING = 2500;
    /**
     * 成功加入会议
     */
    public static final int STATUS_MEETING_JOIN_SUCCESS = 2501;
    /**
     * 主动退出会议
     */
    public static final int STATUS_MEETING_EXIT = 2502;
    /**
     * 会议结束(被动退出，Host退出)
     */
    public static final int STATUS_MEETING_STOP = 2503;
    /**
     * 加入会议失败
     */
    public static final int STATUS_MEETING_JOIN_FAILED = 2504;


    /**
     * Closes the status block opened by STATUS_BASE; the 7000s codes and STATUS_GET_VIP_LEVEL_FAIL
     * (8002) carry STATUS_ names but lie outside it.
     */
    public static final int STATUS_BASE_END = 2999;
}
