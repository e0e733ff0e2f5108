/*
 * Keeps the battle state for this device in one shared BattleMode: which player it is (1 or 2,
 * with 0 meaning none), the battle mode and the gamePad slot. That state is filled by
 * handBattleBundle for the starting side, by joinBattle for the joining side, or by
 * handleSaasResponse when the server sends battle info, and it is cleared or overwritten there.
 * Other methods read it to pick gamePad numbers, QR code slots, stop decisions and scene messages.
 * D-pad key events become gamePad commands only after setConfig has loaded mapping data. Every
 * outside effect goes through TvBattleModelListener, and when none is set those calls only log and
 * return false or do nothing.
 */
package com.privilin.hmcp.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.Battle;
import com.privilin.hmcp.beans.BattleMode;
import com.privilin.hmcp.beans.InternalJoinBattle;
import com.privilin.hmcp.beans.JoinBattle;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.OnJoinBattleListener;
import com.privilin.hmcp.listeners.TvBattleModelListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对战功能相关的逻辑处理类
 */

public class TvBattleModel {
    /**
     * Tag for every log line here; the messages themselves also carry a "tv_battle->" prefix so
     * battle logs can be filtered together.
     */
    private static final String TAG = TvBattleModel.class.getSimpleName();

    /**
     * 对战模式
     */
    private BattleMode mBattleMode = new BattleMode();

    /**
     * Dpad mapping joypad 内容工具类
     */
    private ButtonMappingUtil buttonMappingUtil;
    /**
     * 按键标识map
     */
    private ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<Integer, PointCoord>();

    /**
     * Single outlet for scene messages, gamePad events, join requests and state queries; may stay
     * null, in which case each private helper below logs and falls back to false or no action.
     */
    private TvBattleModelListener listener;


    /**
     * 对战关键信息初始化 该方法在初始化数据时调用
     *
     * @param savedInstanceState
     */
    public void handBattleBundle(Bundle savedInstanceState) {
        // Resetting first means each early return below leaves a reset state rather than a battle
        // left from an earlier session.
        mBattleMode.reset(); // 先清理一下
        // no data
        if (null == savedInstanceState) {
            LogUtils.d(TAG, "tv_battle->the bundle is null");
            return;
        }
        // do not have battle data
        if (!savedInstanceState.containsKey("battle")) {
            LogUtils.d(TAG, "tv_battle->do not have battle date");
            return;
        }
        // do not match class type
        final Serializable object = savedInstanceState.getSerializable("battle");
        if (!(object instanceof Battle)) {
            LogUtils.d(TAG, "tv_battle->the BATTLE`s value is not match class type");
            return;
        }
        // not validate type
        final Battle battle = (Battle) object;
        // Only mode 1 or 2 passes, and mode 2 returns just below, so only a mode 1 battle is ever
        // stored by this method, always as player 1.
        if (battle.mode != 1 && battle.mode != 2) {
            LogUtils.d(TAG, "tv_battle->Battle.mode is not validate: " + battle.mode);
            return;
        }
        // local battle do not support
        if (battle.mode == 2) {
            LogUtils.d(TAG, "tv_battle->do not need handle local battle");
            return;
        }
        // The Battle taken from the bundle is stored as it is, so the gamePad clamp below changes
        // the stored object too; for example a gamePad of 0 or 3 becomes 1.
        mBattleMode.battle = battle;
        mBattleMode.player = 1;
        // game pad 异常处理
        if (battle.gamePad < 1 || battle.gamePad > 2) {
            battle.gamePad = 1;
        }
        // Reached only when a mode 1 battle was accepted, so the event below is recorded once per
        // accepted bundle.
        LogUtils.d(TAG, "tv_battle->play(bundle) init battle info: " + mBattleMode);
        //新增统计(对战发起)
        CountlyUtil.recordEvent("12806");
    }

    /**
     * 为请求参数补充对战信息
     *
     * @param savedInstanceState
     */
    public void specialPlayRequest(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            return;
        }
        // Only player 1 in a mode 1 battle writes the battle back into the request bundle; player
        // 2, as set by joinBattle, never adds it.
        boolean isMaster = mBattleMode.player == 1;
        boolean isNetworkBattle = mBattleMode.battle != null && mBattleMode.battle.mode == 1;
        if (isMaster && isNetworkBattle) {
            savedInstanceState.putSerializable("battle", mBattleMode.battle);
            LogUtils.d(TAG, "tv_battle->playRequest battle info: " + mBattleMode);
        } else {
            LogUtils.d(TAG, "tv_battle->playRequest battle info fail");
        }
    }

    /**
     * 加入对战房间
     *
     * @param battle
     * @param listener
     */
    public void joinBattle(InternalJoinBattle battle, OnJoinBattleListener listener) {
        // The checks run in a fixed order and the first failure ends the call; each failure
        // records event "12809" with its message, and all except a null listener also report false
        // with a localized string.
        LogUtils.d(TAG, "tv_battle->join battle api called");
        if (null == listener) {
            String errorMessage = "OnJoinBattleListener is null when api called";
            LogUtils.d(TAG, new StringBuilder().append("tv_battle->").append(errorMessage).toString());
            //新增统计
            CountlyUtil.recordEvent("12809", errorMessage);
            return;
        }
        // 判断是否切入后台
        if (isBackground()) {
            // 后台, 回调错误消息
            String errorMessage = "join battle fail, cause in background when api called";
            LogUtils.d(TAG, new StringBuilder().append("tv_battle->").append(errorMessage).toString());
            //新增统计
            CountlyUtil.recordEvent("12809", errorMessage);
            // isBackground gives false when no TvBattleModelListener is set, so this check passes
            // then, while hasUserinfo below gives false and fails.
            listener.onJoinBattle(false, ResourceManager.getString(R.string.privilin_hmcp_in_background));
            return;
        }
        // 是否初始化
        if (!HmcpManager.INIT_SUCCESS) {
            // 处理: 未初始化
            String errorMessage = "join battle fail, cause not init when api called";
            LogUtils.d(TAG, new StringBuilder().append("tv_battle->").append(errorMessage).toString());
            //新增统计
            CountlyUtil.recordEvent("12809", errorMessage);
            listener.onJoinBattle(false, ResourceManager.getString(R.string.Error_000003));
            return;
        }
        // 参数判断
        if (null == battle || null == battle.joinBattle) {
            String errorMessage = "join battle fail, cause JoinBattle is null when api called";
            LogUtils.d(TAG, new StringBuilder().append("tv_battle->").append(errorMessage).toString());
            //新增统计
            CountlyUtil.recordEvent("12809", errorMessage);
            listener.onJoinBattle(false, ResourceManager.getString(R.string.privilin_hmcp_sdk_params_error));
            return;
        }
        // 检查用户信息
        if (!hasUserinfo()) {
            // With no TvBattleModelListener set, hasUserinfo is false, so a join without a
            // listener always ends here with a params error.
            String errorMessage = "join battle fail, cause UserInfo is null when api called";
            LogUtils.d(TAG, new StringBuilder().append("tv_battle->").append(errorMessage).toString());
            //新增统计
            CountlyUtil.recordEvent("12809", errorMessage);
            listener.onJoinBattle(false, ResourceManager.getString(R.string.privilin_hmcp_sdk_params_error));
            return;
        }
        // onInitData receives the JoinBattle before the gamePad clamp below, so the listener sees
        // the raw value; only later readers see the clamped one, for example 0 becoming 2.
        JoinBattle joinBattle = battle.joinBattle;
        //初始化数据
        initJoinBattleData(joinBattle);
        // game pad 异常处理
        if (joinBattle.gamePad != 1 && joinBattle.gamePad != 2) {
            joinBattle.gamePad = 2;
        }
        // 创建初始化 battleMode
        Battle mBattle = new Battle();
        // A fresh Battle replaces any earlier one, and player 2 is set before the join request, so
        // isBattle is already true while the request is still pending or if it later fails.
        mBattle.mode = 1;
        mBattle.gamePad = joinBattle.gamePad;
        mBattleMode.player = 2;
        mBattleMode.battle = mBattle;
        //申请room
        toJoinBattle(battle, listener);
    }

    /**
     * 对战反馈处理
     *
     * @param type
     * @param errorInfo
     */
    public boolean handleSaasResponse(int type, String errorInfo) {
        // Type 2 is ignored, type 7 carries battle info, type 6 carries instance apply status;
        // every other type returns false without touching state.
        if (type == 2) {
            // 不处理该状态
            return false;
        }
        LogUtils.d(TAG, "tv_battle->handle battle info: " + errorInfo);
        // 对战信息
        if (type == 7) {
            if (TextUtils.isEmpty(errorInfo)) {
                LogUtils.e(TAG, "tv_battle->can`t handle battle info, cause errorInfo is null or empty");
                return false;
            }
            // errorInfo is "player[,gamePad]"; for example "2,1" gives player 2 and gamePad 1, and
            // "1" gives player 1 with gamePad 0.
            String[] split = errorInfo.split(",");
            if (TextUtils.isEmpty(split[0])) {
                LogUtils.e(TAG, "tv_battle->can`t handle battle info, cause player data is empty");
                return false;
            }
            try {
                // Player is stored before it is range checked, so a value such as 3 is briefly
                // held and then cleared by the reset below.
                mBattleMode.player = Integer.parseInt(split[0]);
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, "tv_battle->battle`s type is not number: " + split[0]);
                return false;
            }
            // 解析 gamePad
            int gamePad = 0;
            if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                try {
                    // An unparsable gamePad only logs and keeps 0, which the code below treats as
                    // no server value.
                    gamePad = Integer.parseInt(split[1]);
                } catch (NumberFormatException e) {
                    LogUtils.e(TAG, "tv_battle->battle`s game pad is not number: " + split[1]);
                }
            }
            if (mBattleMode.player != 1 && mBattleMode.player != 2) {
                LogUtils.d(TAG, "tv_battle->handle battle info, player type is not validate: " + mBattleMode.player);
                mBattleMode.reset();
                return false;
            }
            if (null == mBattleMode.battle) {
                mBattleMode.battle = new Battle();
            }
            // Mode is forced to 1 whatever the Battle held before, so a stored local battle
            // becomes a network one here.
            mBattleMode.battle.mode = 1;
            // 本地未设置 gamePad 时: 服务器有值则用服务器值, 否则默认主 1, 被邀者 2
            if (mBattleMode.battle.gamePad == 0 && gamePad != 0) {
                mBattleMode.battle.gamePad = gamePad;
                LogUtils.d(TAG, "tv_battle->handle battle info, game pad is from server set");
            } else if (mBattleMode.battle.gamePad == 0) {
                // 默认设置 gamePad
                mBattleMode.battle.gamePad = mBattleMode.player == 1 ? 1 : 2;
                LogUtils.d(TAG, "tv_battle->handle battle info, game pad is default set");
            } else {
                LogUtils.d(TAG, "tv_battle->handle battle info, game pad is already set");
            }
            LogUtils.d(TAG, "tv_battle->after handle battle info: " + mBattleMode);
            return true;
        }
        // 实例申请状态
        if (type == 6) {
            if (TextUtils.isEmpty(errorInfo)) {
                String errorMessage = "handle instance apply status, data is empty";
                LogUtils.d(TAG, new StringBuilder().append("tv_battle->").append(errorMessage).toString());
                return false;
            }
            // Only the exact string "0" counts; any other non-empty text, such as "5", takes the
            // else branch.
            boolean isTimeOut = errorInfo.equals("0");
            // The null check matters because setBattleMode can store null; player 0 means no
            // battle is active, so nothing is sent.
            if (null == mBattleMode || mBattleMode.player == 0) {
                String errorMessage = "handle instance apply status data, is not in battle";
                LogUtils.d(TAG, new StringBuilder().append("tv_battle->").append(errorMessage).toString());
                return false;
            }
            // The initial 2 is always overwritten below. Player 1 with "0" gives action 1, player
            // 2 with "0" gives action 2, and any other data gives 3.
            int action = 2;
            // 更新 action: 数据为 "0": 房主 1, 被邀者 2; 其他: 3
            if (isTimeOut) {
                action = mBattleMode.player == 1 ? 1 : 2;
            } else {
                action = 3;
            }
            // 组合数据
            String sceneName = ResourceManager.getString(R.string.privilin_hmcp_scene_battle);
            JSONObject sceneData = new JSONObject();
            try {
                sceneData.put("player", mBattleMode.player);
                sceneData.put("action", action);
            } catch (JSONException e) {
                LogUtils.e(TAG, "tv_battle->handle instance apply status data, json data error");
            }
            String content = sceneData.toString();
            LogUtils.d(TAG, "tv_battle->handle instance apply status data, battle scene: " + content);
            sendSceneChangedMessage(sceneName, content);
            return true;
        }

        return false;
    }

    public void handleSaasOperation(int action, String info) {
        // processBattleOperation returns 0 for anything it rejects; 1 comes only from action 46
        // while player 2, and 2 from action 47 or 48 while player 1.
        int num = processBattleOperation(action, mBattleMode);
        if (num == 0) {
            String errorMessage = "handle battle op error, cause bad battle play: " + num;
            CountlyUtil.recordErrorEvent(errorMessage);
            LogUtils.e(TAG, new StringBuilder().append("tv_battle->").append(errorMessage).toString());
            return;
        }
        //新增统计(对战结束)
        CountlyUtil.recordEvent(num == 1 ? "12810" : "12813");
        String sceneName = ResourceManager.getString(R.string.privilin_hmcp_scene_battle);
        // 组合数据
        JSONObject sceneData = new JSONObject();
        try {
            sceneData.put("player", num);
            // The scene action is 2 for action 48 and 4 for actions 46 and 47, independent of the
            // player.
            int battleAction = action == 48 ? 2 : 4;
            sceneData.put("action", battleAction);
        } catch (JSONException e) {
            LogUtils.e(TAG, "tv_battle->handle op, json data error");
        }
        String content = sceneData.toString();
        sendSceneChangedMessage(sceneName, content);
        // The scene message is sent before release, so the listener gets the scene change first.
        // Only action 46 releases; 47 and 48 keep the state.
        if (action == 46) {
            // 主已退出对战, 释放
            String errorMessage = "master out of battle";
            release(errorMessage);
        }
    }

    /**
     * 按键事件的处理
     *
     * @param keyCode
     * @param event
     * @return true: 已处理 false: 未处理
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // event must be non-null; anything other than ACTION_DOWN, including ACTION_MULTIPLE, is
        // handled as a key up.
        LogUtils.i(TAG, "tv_battle->handleKeyEvent called: keyCode = " + keyCode + ", event = " + event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return onKeyDown(keyCode, event);
        } else {
            return onKeyUp(keyCode, event);
        }
    }

    /**
     * config配置
     */
    public void setConfig(HashMap<String, String> configs) {
        // configs must be non-null; a missing key gives null, which the init below rejects with
        // only a log line.
        String dpadBattleMapData = configs.get("dpad_battle_map_content");

        // Dpad 对战映射数据初始化
        initDpadBattleMappingData(dpadBattleMapData);
    }

    /**
     * 是否需要停止对战
     *
     * @return true:停   false:不停
     */
    public boolean needStopWhenRemoved() {
        // Stop on removal only when no battle role is held (player not 1 or 2), or when the state
        // is null.
        if (null == mBattleMode) {
            return true;
        }
        return mBattleMode.player != 1
                && mBattleMode.player != 2;
    }

    public boolean needStopWhenRelease() {
        if (null == mBattleMode) {
            return true;
        }

        // Stop on release for every case except player 2, so player 1 and the no-battle case both
        // stop.
        return mBattleMode.player != 2;
    }

    public BattleMode getBattleMode() {
        return mBattleMode;
    }

    public boolean isBattle() {
        // 为空
        if (null == mBattleMode) {
            return false;
        }
        // Only players 1 and 2 count as in battle; 0 or any other value reads as not in battle.
        return mBattleMode.player == 1
                || mBattleMode.player == 2;
    }

    /**
     * 主动发送 GAMEPAD_START 消息 (只适用于对战)
     */
    public boolean sendBattleGamePadStart(BattleMode mode) {
        if (null == mode) {
            LogUtils.d(TAG, "tv_battle->send battle game pad start fail, cause BattleMode is null");
            return false;
        }
        if (mode.player != 1 && mode.player != 2) {
            String error = "tv_battle->send battle game pad start fail, cause play is not validate: " + mode.player;
            LogUtils.d(TAG, error);
            return false;
        }
        if (null == mode.battle) {
            LogUtils.d(TAG, "tv_battle->send battle game pad start fail, cause BattleMode.battle is null");
            return false;
        }
        if (mode.battle.gamePad != 1 && mode.battle.gamePad != 2) {
            String error = "tv_battle->send battle game pad start fail, cause game pad is not validate: " + mode.battle.gamePad;
            LogUtils.d(TAG, error);
            return false;
        }
        // gamePad 1 maps to an empty suffix, giving "startGamePad:", and gamePad 2 gives
        // "startGamePad2:".
        String tempGamePad = mode.battle.gamePad == 1 ? "" : String.valueOf(mode.battle.gamePad);
        String event = String.format("startGamePad%s:", tempGamePad);
        boolean isSuccess = sendGamePadStart(event);
        if (isSuccess) {
            LogUtils.d(TAG, "tv_battle->battle game pad start send");
        }

        // Once validation passes this returns true whatever sendGamePadStart reports; the send
        // result only decides whether the log line is written.
        return true;
    }

    /**
     * 在对战中转换gamePad编号
     *
     * @param gamePadNum
     */
    public String getGamePadNumInBattle(String gamePadNum) {
        LogUtils.d(TAG, "tv_battle->convert game pad number, gamePadNum=" + gamePadNum + "; BattleMode=" + mBattleMode);

        // Only "" and "2" are converted; any other value, such as "3", passes through unchanged.
        if ("".equals(gamePadNum) || "2".equals(gamePadNum)) {
            if (mBattleMode == null) {
                LogUtils.d(TAG, "tv_battle->convert game pad number, BattleMode is null");
                return gamePadNum;
            }
            if (mBattleMode.battle == null || mBattleMode.battle.mode != 1) {
                LogUtils.d(TAG, "tv_battle->local battle do not convert game pad number");
                return gamePadNum;
            }
            if (mBattleMode.player != 1 && mBattleMode.player != 2) {
                LogUtils.d(TAG, "tv_battle->convert game pad number, player is not in battle");
                return gamePadNum;
            }
            // With an invalid gamePad the player number decides; for example player 2 with gamePad
            // 0 returns "2".
            if (mBattleMode.battle.gamePad != 1
                    && mBattleMode.battle.gamePad != 2) {
                LogUtils.d(TAG, "tv_battle->convert game pad number, game pad is not validate: " + mBattleMode.battle.gamePad);
                return mBattleMode.player == 1 ? "" : "2";
            }
            // 正常逻辑
            LogUtils.d(TAG, "tv_battle->after convert game pad number: gamePadNum=" + gamePadNum);
            // The stored gamePad decides the slot, not the player; for example player 2 with
            // gamePad 1 returns "", the first pad.
            return mBattleMode.battle.gamePad == 1 ? "" : "2";
        }

        return gamePadNum;
    }

    /**
     * 对于对战信息, 返回可用于二维码的 gamePad, 返回 -1 则说明无效情况, 不生成二维码
     *
     * @param mode
     */
    public int getGamePadForQRCode(BattleMode mode) {
        // Each failed check returns -1: null state, no player role, null battle, non-network mode,
        // or gamePad outside 1 and 2; otherwise the result is 1 or 2.
        if (null == mode) {
            return -1;
        }
        if (mode.player != 1 && mode.player != 2) {
            return -1;
        }
        if (null == mode.battle) {
            return -1;
        }
        if (mode.battle.mode != 1) {
            return -1;
        }
        if (mode.battle.gamePad != 1 && mode.battle.gamePad != 2) {
            return -1;
        }

        return mode.battle.gamePad;
    }

    public void setListener(TvBattleModelListener listener) {
        this.listener = listener;
    }

    public ButtonMappingUtil getButtonMappingUtil() {
        return buttonMappingUtil;
    }

    /**
     * Null is accepted here, which is why the readers in this class check mBattleMode for null.
     */
    public void setBattleMode(BattleMode mBattleMode) {
        this.mBattleMode = mBattleMode;
    }

    /**
     * 0 is the same value used for not in battle, so a null state and an idle state look alike to
     * callers.
     */
    public int getBattlePlayer() {
        return mBattleMode != null ? mBattleMode.player : 0;
    }

    public PointCoord getMappingEvent(int keyCode) {
        // Covers the case where initDpadBattleMappingData replaced the map with a null value from
        // ButtonMappingUtil.
        if (this.mappingEventMap == null) {
            return null;
        }
        return mappingEventMap.get(keyCode);
    }

    private boolean onKeyDown(int keyCode, KeyEvent event) {
        // All SOURCE_DPAD bits must be set in the event source; other sources fall through and the
        // method returns false.
        boolean isDpadKey = (event.getSource() & InputDevice.SOURCE_DPAD)
                == InputDevice.SOURCE_DPAD;
        boolean implResult = false;
        // 方向键事件 && 不为虚拟键盘模式
        if (isDpadKey && !isKeyboardInputState()) {
            // 数据处理
            PointCoord keyPointCoord = getMappingEvent(keyCode);
            int player = getBattlePlayer();
            // Both lookup types must give non-empty arrays; on key down only the type 1 values are
            // sent, and type 2 is only checked. Both are null until setConfig has built
            // buttonMappingUtil.
            String[] mappingAValues = getMappingContents(2, keyPointCoord, player);
            String[] mappingValues = getMappingContents(1, keyPointCoord, player);
            // 校验值
            boolean isDataValidate = mappingAValues != null && mappingAValues.length > 0
                    && mappingValues != null && mappingValues.length > 0;
            implResult = isDataValidate;
            LogUtils.d(TAG, "tv_battle->mapping data validation is: " + isDataValidate + "， when key down event");
            // 是否有事件处理
            if (isDataValidate) {
                // In a network battle this is "" or "2"; for example player 2 on gamePad 2 with
                // value X sends "gamePad2:X", and value X on gamePad 1 sends "gamePad:X".
                String battleGamePadNum = getGamePadNumInBattle("");
                for (String mappingValue : mappingValues) {
                    String command = String.format(Locale.ENGLISH, "gamePad%s:%s", battleGamePadNum, mappingValue);

                    // 发送消息
                    sendMappingEvent(command);
                }
                // 若 mappingValues 只有一个, 标记按下的键值
                if (mappingValues.length == 1) {
                    // A single value is stored under the joypad keyCodeEvent so the matching key
                    // up can remove the same pair; several values share the "gamePadABS" key with
                    // an empty value.
                    String key = keyPointCoord.joypad.keyCodeEvent;
                    putDownEventMap(key, mappingValues[0]);
                } else {
                    // 多个映射值时统一用 gamePadABS 标记
                    putDownEventMap("gamePadABS", "");
                }
            }

        }
        return implResult;
    }

    private boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isDpadKey = (event.getSource() & InputDevice.SOURCE_DPAD)
                == InputDevice.SOURCE_DPAD;
        boolean implResult = false;
        // 方向键事件 && 不为虚拟键盘模式
        if (isDpadKey && !isKeyboardInputState()) {
            // 数据处理
            PointCoord keyPointCoord = getMappingEvent(keyCode);
            int player = getBattlePlayer();
            // On key up the roles swap: the type 2 values are sent and type 1 is only checked, so
            // a press sends type 1 commands and a release sends type 2 commands.
            String[] mappingValues = getMappingContents(2, keyPointCoord, player);
            String[] mappingAValues = getMappingContents(1, keyPointCoord, player);
            // 校验值
            boolean isDataValidate = mappingValues != null && mappingValues.length > 0
                    && mappingAValues != null && mappingAValues.length > 0;
            implResult = isDataValidate;
            LogUtils.d(TAG, "tv_battle->mapping data validation is: " + isDataValidate + "， when key up event");
            // 是否有事件处理
            if (isDataValidate) {
                String battleGamePadNum = getGamePadNumInBattle("");
                for (String mappingValue : mappingValues) {
                    String command = String.format(Locale.ENGLISH, "gamePad%s:%s", battleGamePadNum, mappingValue);
                    // 发送消息
                    sendMappingEvent(command);
                }
                // 若 mappingValues 只有一个, 移除按下的键值
                if (mappingValues.length == 1 && keyPointCoord != null) {
                    // Must use the same key and value as onKeyDown did, otherwise the pair stored
                    // on press is not removed.
                    String key = keyPointCoord.joypad.keyCodeEvent;

                    removeDownEventMap(key, mappingValues[0]);
                } else {
                    // 多个映射值时统一用 gamePadABS 标记
                    removeDownEventMap("gamePadABS", "");
                }
            }

        }
        return implResult;
    }

    private void sendSceneChangedMessage(String name, String content) {
        if (null != listener) {
            listener.onSceneChangedMessage(name, content);
        } else {
            LogUtils.d(TAG, "tv_battle->sendSceneChangedMessage fail");
        }
    }

    private boolean isBackground() {
        return (null != listener && listener.isBackground());
    }

    private boolean hasUserinfo() {
        return (null != listener && listener.hasUserInfo());
    }

    private void initJoinBattleData(JoinBattle battle) {
        if (null != listener) {
            listener.onInitData(battle);
        } else {
            LogUtils.d(TAG, "tv_battle->initJoinBattleData fail");
        }
    }

    /**
     * this.listener is the model's TvBattleModelListener; the parameter is the caller's join
     * callback, which is forwarded to it unchanged.
     */
    private void toJoinBattle(InternalJoinBattle joinBattle, OnJoinBattleListener listener) {
        if (null != this.listener) {
            this.listener.requestJoinBattle(joinBattle, listener);
        } else {
            LogUtils.d(TAG, "tv_battle->toJoinBattle fail");
        }
    }

    /**
     * Called only at the end of a successful mapping init, always with 1.
     */
    private void setInputType(int inputType) {
        if (null != listener) {
            listener.setInputType(inputType);
        } else {
            LogUtils.d(TAG, "tv_battle->configData fail");
        }
    }

    private void initDpadBattleMappingData(String mappingData) {
        // An empty input or text without the "isDpad2JoypadInBattle" marker returns before any
        // state changes, keeping the previous util and map.
        if (TextUtils.isEmpty(mappingData)) {
            String error = "tv_battle->init dpad battle mapping data fail, cause contents is empty or null";
            LogUtils.d(TAG, error);
            return;
        }
        // 数据解析前的一些数据判断, 看数据是否有用
        if (!mappingData.contains("isDpad2JoypadInBattle")) {
            String error = "tv_battle->init dpad battle mapping data fail, not found isDpad2JoypadInBattle";
            LogUtils.d(TAG, error);
            return;
        }

        // 对新数据进行初始化
        buttonMappingUtil = new ButtonMappingUtil();
        buttonMappingUtil.initButtonMappings(mappingData);
        // 校验数据版本
        String version = buttonMappingUtil.getVersion();
        if (TextUtils.isEmpty(version)) {
            LogUtils.d(TAG, "tv_battle->init dpad battle mapping data fail, not found version");
            return;
        }
        // 再判断是否可用
        boolean isDpad2JoypadInBattle = buttonMappingUtil.isDpad2JoypadInBattle();
        if (!isDpad2JoypadInBattle) {
            LogUtils.d(TAG, "tv_battle->init dpad battle mapping data fail, cause isDpad2JoypadInBattle is false");
            return;
        }
        // 数据处理
        mappingEventMap = buttonMappingUtil.getMappingEventMap();
        LogUtils.d(TAG, "tv_battle->init dpad battle mapping data success");
        setInputType(1);
    }

    /**
     * 对各种事件作转换, 对规则不符合的过程作排除
     *
     * @param action
     * @param battleMode
     * @return 0: 无需处理  1: 主出  2: 客出
     */
    private int processBattleOperation(int action, BattleMode battleMode) {
        // Rejections happen in order: unknown action, null state, null battle, non-network mode,
        // no player role, then a role and action pair that does not match; each returns 0.
        int num = 0;
        // 非对战操作
        if (action != 46
                && action != 47
                && action != 48) {
            return num;
        }
        // 空值判断
        if (null == battleMode) {
            LogUtils.d(TAG, "tv_battle->handle op, BattleMode is null");
            return num;
        }
        if (null == battleMode.battle) {
            String error = "handle op, BattleMode.battle is null";
            LogUtils.d(TAG, "tv_battle->" + error);
            CountlyUtil.recordErrorEvent(error);
            return num;
        }
        // 不为对战模式
        if (battleMode.battle.mode != 1) {
            String error = "handle op, battle is not NETWORK_BATTLE: " + battleMode.battle.mode;
            LogUtils.d(TAG, "tv_battle->" + error);
            CountlyUtil.recordErrorEvent(error);
            return num;
        }
        // 非玩家
        if (battleMode.player != 1 && battleMode.player != 2) {
            String error = "handle op, not battle player: " + battleMode.player;
            LogUtils.d(TAG, "tv_battle->" + error);
            CountlyUtil.recordErrorEvent(error);
            return num;
        }
        // 主接收出房间消息
        if (action == 46
                && battleMode.player == 1) {
            String error = "handle op, receive master out message when player is master";
            LogUtils.d(TAG, "tv_battle->" + error);
            CountlyUtil.recordErrorEvent(error);
            return num;
        }
        // 被邀者接收出房间或房间解散消息
        if (battleMode.player == 2
                && (action == 47 || action == 48)) {
            String error = "handle op, receive joiner out message when player is joiner";
            LogUtils.d(TAG, "tv_battle->" + error);
            CountlyUtil.recordErrorEvent(error);
            return num;
        }
        // 处理
        switch (action) {
            // After the filters, 46 arrives only from player 2 and gives 1, while 47 and 48 arrive
            // only from player 1 and give 2; the default branch leaves 0.
            case 46:
            case 47: {
                num = action == 46
                        ? 1 : 2;
            }
            break;
            case 48: {
                num = 2;
            }
            break;
            default:
                break;
        }

        return num;
    }

    private void release(String error) {
        if (null != listener) {
            listener.onRelease(error);
        } else {
            LogUtils.d(TAG, "tv_battle->release fail");
        }
    }

    /**
     * Returns the listener's onEvent result, or false when no listener is set.
     */
    private boolean sendGamePadStart(String keyboardCode) {
        if (null != listener) {
            return listener.onEvent(keyboardCode);
        } else {
            LogUtils.d(TAG, "tv_battle->sendGamePadStart fail");
            return false;
        }
    }

    /**
     * Without a listener this reports false, so D-pad mapping is not blocked.
     */
    private boolean isKeyboardInputState() {
        if (null != listener) {
            return listener.onKeyboardInputState();
        } else {
            LogUtils.d(TAG, "tv_battle->isKeyboardInputState fail");
            return false;
        }
    }

    /**
     * Null until setConfig has built buttonMappingUtil, which makes both key handlers return
     * false.
     */
    private String[] getMappingContents(int type, PointCoord point, int player) {
        if (null == this.buttonMappingUtil) {
            return null;
        }
        return buttonMappingUtil.getDpad2JoypadMappingData(type, point, player);
    }

    private boolean sendMappingEvent(String event) {
        if (null != listener) {
            return listener.onEvent(event);
        } else {
            LogUtils.i(TAG, "tv_battle->sendMappingEvent fail");
            return false;
        }
    }

    private void putDownEventMap(String key, String value) {
        if (null != listener) {
            listener.onPutDownEventMap(key, value);
        } else {
            LogUtils.i(TAG, "tv_battle->putDownEventMap fail");
        }
    }

    private void removeDownEventMap(String key, String value) {
        if (null != listener) {
            listener.onRemoveDownEventMap(key, value);
        } else {
            LogUtils.i(TAG, "tv_battle->removeDownEventMap fail");
        }
    }
}
