/*
 * Keeps receiver debug options as preference strings through PreferenceHelper and mirrors them
 * into live state: DataCenter's DebugSettings, static CommonConfig flags and ViewManager. Integer
 * options are saved as decimal strings, and only the value 1 switches the matching live flag on.
 * Each setter writes its key first and then updates the live value, while restoreLogFlags and
 * loadSettingsAsync read saved keys back into that state. The dump-video flag is also cached in
 * memory, but the debug-info flag is read from storage on every query.
 */
package com.draletro.core.receiver;

import android.text.TextUtils;
import android.util.Log;

import com.draletro.adapter.xrtc.base.util.NumberUtils;
import com.draletro.core.common.CommonConfig;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.DebugSettings;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.helper.PreferenceHelper;
import com.draletro.play.binding.video.ViewManager;

/**
 * 保存接收的数据
 */

public class ReceiverSettingData {

    /**
     * Volatile lets other threads see a fully built instance once the unlocked null check in
     * getInstance passes.
     */
    private static volatile ReceiverSettingData instance;
    private boolean dumpVideoEnabled = false;

    private ReceiverSettingData() {
    }

    public static ReceiverSettingData getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ReceiverSettingData.class) {
                if (instance == null) {
                    instance = new ReceiverSettingData();
                }
            }
        }

        return instance;
    }

    /**
     * 获取本地保存的配置恢复
     */
    public void restoreLogFlags() {

        // TextUtils.equals also accepts a null argument, so any saved value other than exactly "1"
        // leaves the flag false.
        CommonConfig.showOnTerminate = TextUtils.equals(
                PreferenceHelper.getString(GlobalData.getAppContext(), "show_terminate"),
                "1");
        CommonConfig.showSdcardLog = TextUtils.equals(
                PreferenceHelper.getString(GlobalData.getAppContext(), "show_sdcard_log"),
                "1");

    }

    public void setForceHot(int forceHot) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "DEBUG_FORCE_HOT", String.valueOf(forceHot));
    }

    public void setDumpVideo(boolean dump) {
        dumpVideoEnabled = dump;
        // String.valueOf(boolean) stores "true" or "false", which is the form loadSettingsAsync
        // compares against "true".
        PreferenceHelper.putString(GlobalData.getAppContext(), "dump_video_setting", String.valueOf(dump));
    }

    public void setFrameTracker(int videoMuted) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "frame_tracker", String.valueOf(videoMuted));
        // Only 1 mutes; 0, 2 or any other value gives false.
        DataCenter.getInstance().getDebugSettings().videoMuted = videoMuted == 1;
    }

    public boolean isDumpVideo() {
        return dumpVideoEnabled;
    }

    public void setKeyInputLog(int showKeyInputLog) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "key_input_log", String.valueOf(showKeyInputLog));
        DataCenter.getInstance().getDebugSettings().setInputLogEnable(showKeyInputLog == 1);
    }

    public void loadSettingsAsync() {
        // Runs on a new thread, so the caller returns before anything is applied, and reads of
        // these settings in the meantime see the earlier values.
        new Thread() {
            @Override
            public void run() {
                Log.d("ReceiverSettingData", "ReceiverSettingData.Init");
                dumpVideoEnabled = "true".equals(PreferenceHelper.getString(GlobalData.getAppContext(), "dump_video_setting"));
                String renderTypeStr = PreferenceHelper.getString(GlobalData.getAppContext(),
                        "render_type");
                String pacingModeStr = PreferenceHelper.getString(GlobalData.getAppContext(),
                        "pacing_mode");
                DebugSettings debugSettings = DataCenter.getInstance().getDebugSettings();
                // An empty or missing pacing mode is skipped, so DebugSettings keeps its current
                // value instead of receiving a parsed number.
                if (!TextUtils.isEmpty(pacingModeStr)) {
                    debugSettings.setPacingMode(NumberUtils.parseInt(pacingModeStr));
                }
                if (!TextUtils.isEmpty(renderTypeStr)) {
                    debugSettings.setRenderType(NumberUtils.parseInt(renderTypeStr));
                }
                String videoMuted = PreferenceHelper.getString(GlobalData.getAppContext(), "frame_tracker");
                // Unlike the input-log and JSON-log flags below, a missing key here leaves
                // videoMuted unchanged rather than forcing it to false.
                if (!TextUtils.isEmpty(videoMuted)) {
                    debugSettings.videoMuted = videoMuted.equals("1");
                }
                // The "show_pts" key holds the audio-muted flag written by setShowPts.
                String audioMuted = PreferenceHelper.getString(GlobalData.getAppContext(), "show_pts");
                if (!TextUtils.isEmpty(audioMuted)) {
                    debugSettings.audioMuted = audioMuted.equals("1");
                }
                // Always applied, so a missing key turns input logging off.
                debugSettings.setInputLogEnable(TextUtils.equals(
                        PreferenceHelper.getString(GlobalData.getAppContext(), "key_input_log"),
                        "1"));
                debugSettings.setServerEnabled(TextUtils.equals(
                        PreferenceHelper.getString(GlobalData.getAppContext(), "key_webrtc_json_log"),
                        "1"));
            }
        }.start();
    }

    public void setLiteLog(int liteLogOption) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "LITE_LOG_FLAG", String.valueOf(liteLogOption));
    }

    public void setPacingMode(int pacingMode) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "pacing_mode", String.valueOf(pacingMode));
        DataCenter.getInstance().getDebugSettings().setPacingMode(pacingMode);
    }

    /**
     * Reads storage on each call instead of caching, so the result matches the last value saved by
     * setShowDebugInfo.
     */
    public boolean isShowDebugInfo() {
        return TextUtils.equals(
                PreferenceHelper.getString(GlobalData.getAppContext(), "key_show_debug_info"),
                "1");
    }

    public void setRenderType(int renderType) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "render_type", String.valueOf(renderType));
        DataCenter.getInstance().getDebugSettings().setRenderType(renderType);
    }

    public void setShowPts(int audioMuted) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "show_pts", String.valueOf(audioMuted));
        DataCenter.getInstance().getDebugSettings().audioMuted = audioMuted == 1;
    }

    public void setShowDebugInfo(int showDebugInfo) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "key_show_debug_info", String.valueOf(showDebugInfo));
        // The info view is shown or hidden immediately, as well as being saved for later
        // isShowDebugInfo calls.
        ViewManager.getInstance().setInfoVisible(showDebugInfo == 1);
    }

    public void setShowTerminate(int showterminate) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "show_terminate", String.valueOf(showterminate));
        // Updates the same static flag that restoreLogFlags rebuilds from the saved
        // "show_terminate" value.
        CommonConfig.showOnTerminate = showterminate == 1;
    }

    public void setWebrtcJsonLog(int webrtcJsonLog) {
        PreferenceHelper.putString(GlobalData.getAppContext(), "key_webrtc_json_log", String.valueOf(webrtcJsonLog));
        // A value of 1 turns DebugSettings' server flag on; loadSettingsAsync restores it from
        // this same key.
        DataCenter.getInstance().getDebugSettings().setServerEnabled(webrtcJsonLog == 1);
    }

    public void setShowSdcardLog(int showSdcardLog) {

        // The saved key is read back by restoreLogFlags, so the flag survives a restart only if
        // that method is called.
        PreferenceHelper.putString(GlobalData.getAppContext(), "show_sdcard_log", String.valueOf(showSdcardLog));
        CommonConfig.showSdcardLog = showSdcardLog == 1;
    }

}
