/*
 * Lets debug broadcasts switch playback diagnostics at runtime. registerToolReceiver attaches one
 * receiver to the application context for a fixed list of action strings, and onReceive maps each
 * action to a setter on ReceiverSettingData, the DataCenter debug settings, AudioRecordHelper,
 * PathUtil, VRtcContext or the RTC logging switch. Most actions come in _open/_close pairs that
 * write 1/true or 0/false, while a few read an integer from a string extra. The static receiver
 * and appContext fields carry state from registration to unregisterToolReceiver, which has an
 * effect only after a registration with a non-null context.
 */
package com.draletro.core.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.xrtc.base.util.NumberUtils;
import com.draletro.adapter.xrtc.net_checker.ReachableChecker;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.record.AudioRecordHelper;
import com.draletro.lite.play.util.PathUtil;
import com.draletro.play.areaping_socket.AreaRttSocketPing;

import io.welvilio.Logging;
import io.welvilio.VRtcContext;

/**
 * Because registration passes a null scheduler, onReceive runs on the application's main thread,
 * and so does every setter it calls.
 */
public class LightPlayToolReceiver extends BroadcastReceiver {
    /**
     * The one registered instance, set by registerToolReceiver and cleared only after a successful
     * unregister.
     */
    static LightPlayToolReceiver receiver;
    /**
     * Registering and unregistering must use the same Context; keeping the application context
     * here gives unregisterToolReceiver that context without a parameter.
     */
    static Context appContext;

    public static void unregisterToolReceiver() {
        VIULogger.water(VIULogger.WATER, "LightPlayToolReceiver", "unRegisterToolReceiver: ");
        try {
            // Both fields must be set, so the call does nothing before any registration or after
            // an earlier unregister has nulled receiver; appContext is kept and a later
            // registration simply overwrites it.
            if (receiver != null && appContext != null) {
                appContext.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null context does nothing, leaving any earlier registration in place.
     */
    public static void registerToolReceiver(Context context) {
        if (context != null) {
            // The returned instance is discarded, so the call is made only for whatever the first
            // getInstance does.
            ReceiverSettingData.getInstance();
            VIULogger.water(VIULogger.WATER, "LightPlayToolReceiver", "registerToolReceiver: ");
            appContext = context.getApplicationContext();
            // Only actions added to this filter are delivered; onReceive compares the incoming
            // action against the same strings.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.lightplay.writeToLocalLog_open");
            filter.addAction("android.lightplay.writeToLocalLog_close");
            filter.addAction("android.lightplay.showOnTerminate_open");
            filter.addAction("android.lightplay.showOnTerminate_close");
            filter.addAction("android.lightplay.showStreamInfo_open");
            filter.addAction("android.lightplay.showStreamInfo_close");
            filter.addAction("android.lightplay.debugLog_open");
            filter.addAction("android.lightplay.debugLog_close");
            filter.addAction("android.lightplay.rtclog_open");
            filter.addAction("android.lightplay.rtclog_close");
            filter.addAction("android.lightplay.channel_log_open");
            filter.addAction("android.lightplay.channel_log_close");
            filter.addAction("android.lightplay.inputevent_log_open");
            filter.addAction("android.lightplay.inputevent_log_close");
            // area_ping_rtt has no close counterpart: it only enables and starts the ping.
            filter.addAction("android.lightplay.area_ping_rtt");
            filter.addAction("android.lightplay.audio_record_write_local_close");
            filter.addAction("android.lightplay.audio_record_write_local_open");
            filter.addAction("android.lightplay.dump_video_open");
            filter.addAction("android.lightplay.dump_video_close");
            // render_type, pacing_mode, frame_tracker, show_pts and opengl_sharp_level carry a
            // string extra that onReceive parses to an int.
            filter.addAction("android.lightplay.render_type");
            filter.addAction("android.lightplay.pacing_mode");
            filter.addAction("android.lightplay.frame_tracker");
            filter.addAction("android.lightplay.show_pts");
            filter.addAction("android.lightplay.opengl_sharp_level");
            filter.addAction("android.lightplay.use_local_plugin_close");
            filter.addAction("android.lightplay.use_local_plugin_open");
            filter.addAction("android.lightplay.use_debug_plugin_close");
            filter.addAction("android.lightplay.use_debug_plugin_open");
            filter.addAction("android.lightplay.use_beta08_plugin_open");
            filter.addAction("android.lightplay.use_sit_plugin_open");
            filter.addAction("android.lightplay.lite_log_open");
            filter.addAction("android.lightplay.lite_log_close");
            filter.addAction("android.lightplay.force_hot_open");
            filter.addAction("android.lightplay.force_hot_close");
            // force_hot has three states, which onReceive maps to 1, 0 and -1.
            filter.addAction("android.lightplay.force_hot_undefined");
            filter.addAction("android.lightplay.webrtc_json_log_open");
            filter.addAction("android.lightplay.webrtc_json_log_close");
            receiver = new LightPlayToolReceiver();
            // only senders holding DUMP (the adb shell, the system) may switch these debug tools
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The overload taking a flags value exists from API 33 (TIRAMISU);
                // RECEIVER_EXPORTED lets broadcasts from other processes, such as the shell, reach
                // the receiver once they pass the DUMP check.
                appContext.registerReceiver(receiver, filter, Manifest.permission.DUMP, null, Context.RECEIVER_EXPORTED);
            } else {
                // Before API 33 there is no export flag, and a runtime-registered receiver accepts
                // outside broadcasts that pass the permission check.
                appContext.registerReceiver(receiver, filter, Manifest.permission.DUMP, null);
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is logged before dispatch, including actions that match no branch.
        VIULogger.water(VIULogger.WATER, "LightPlayToolReceiver", "onReceive: " + intent.getAction());
        String action = intent.getAction();
        // The first six branches and the channel, inputevent, audio and area_ping tests use
        // equalsIgnoreCase; the debugLog pair and every test from signal_server_checker on use
        // equals and need exact case. A null action makes both forms return false, so it falls
        // through every branch and changes nothing.
        if ("android.lightplay.writeToLocalLog_open".equalsIgnoreCase(action)) {
            // These display flags are passed as int 1 for on and 0 for off rather than as
            // booleans.
            ReceiverSettingData.getInstance().setShowSdcardLog(1);
        } else if ("android.lightplay.writeToLocalLog_close".equalsIgnoreCase(action)) {
            ReceiverSettingData.getInstance().setShowSdcardLog(0);
        } else if ("android.lightplay.showOnTerminate_open".equalsIgnoreCase(action)) {
            ReceiverSettingData.getInstance().setShowTerminate(1);
        } else if ("android.lightplay.showOnTerminate_close".equalsIgnoreCase(action)) {
            ReceiverSettingData.getInstance().setShowTerminate(0);
        } else if ("android.lightplay.showStreamInfo_open".equalsIgnoreCase(action)) {
            ReceiverSettingData.getInstance().setShowDebugInfo(1);
        } else if ("android.lightplay.showStreamInfo_close".equalsIgnoreCase(action)) {
            ReceiverSettingData.getInstance().setShowDebugInfo(0);
        } else if ("android.lightplay.debugLog_open".equals(action)) {
            LogHelper.setDebugLog(true);
        } else if ("android.lightplay.debugLog_close".equals(action)) {
            LogHelper.setDebugLog(false);
        } else {
            // severity is assigned only on the rtclog_open and rtclog_close paths; every other
            // action in this block returns early, so only those two reach
            // Logging.enableLogToDebugOutput at the end.
            Logging.Severity severity;
            if ("android.lightplay.rtclog_open".equalsIgnoreCase(action)) {
                // Opening the RTC log both sets the library flag and raises debug output to
                // verbose.
                RtcConfig.setWelviLioEnabled(true);
                severity = Logging.Severity.LS_VERBOSE;
            } else {
                // The negated test sends rtclog_close past all the checks below, straight to the
                // lines that turn RTC logging off; any other action enters this block.
                if (!"android.lightplay.rtclog_close".equalsIgnoreCase(action)) {
                    if ("android.lightplay.channel_log_open".equalsIgnoreCase(action)) {
                        DataCenter.getInstance().getDebugSettings().setControlLogEnable(true);
                        return;
                    }

                    if ("android.lightplay.channel_log_close".equalsIgnoreCase(action)) {
                        DataCenter.getInstance().getDebugSettings().setControlLogEnable(false);
                        return;
                    }

                    if ("android.lightplay.inputevent_log_open".equalsIgnoreCase(action)) {
                        ReceiverSettingData.getInstance().setKeyInputLog(1);
                        return;
                    }

                    if ("android.lightplay.inputevent_log_close".equalsIgnoreCase(action)) {
                        ReceiverSettingData.getInstance().setKeyInputLog(0);
                        return;
                    }

                    if ("android.lightplay.audio_record_write_local_open".equalsIgnoreCase(action)) {
                        AudioRecordHelper.getInstance().setDumpEnabled(true);
                        return;
                    }

                    if ("android.lightplay.audio_record_write_local_close".equalsIgnoreCase(action)) {
                        AudioRecordHelper.getInstance().setDumpEnabled(false);
                        return;
                    }

                    if ("android.lightplay.area_ping_rtt".equalsIgnoreCase(action)) {
                        // PingState.enabled is set before onStart is called, and no action here
                        // clears it again.
                        AreaRttSocketPing.PingState.enabled = true;
                        AreaRttSocketPing.getInstance().onStart();
                        return;
                    }

                    // The checker and the current session are null-checked, so with no session no
                    // check runs; the host IP and capture port both come from that session.
                    if ("android.lightplay.signal_server_checker".equals(action)) {
                        ReachableChecker checker = ReachableChecker.Builder.create().setLogPrefix("signal wss").setAppReport(ReportCode.CODE_SIGNAL_WSS_NET_CHECK).build();
                        PlaySessionData lsSession = DataCenter.getInstance().getLsSession();
                        if (lsSession != null && checker != null) {
                            checker.check(lsSession.getLsHostIp(), lsSession.getCapturePort());
                        }

                        return;
                    }

                    if ("android.lightplay.dump_video_open".equals(action)) {
                        Log.d("LightPlayToolReceiver", "DUMP_VIDEO_OPEN");
                        ReceiverSettingData.getInstance().setDumpVideo(true);
                        return;
                    }

                    if ("android.lightplay.dump_video_close".equals(action)) {
                        Log.d("LightPlayToolReceiver", "DUMP_VIDEO_CLOSE");
                        ReceiverSettingData.getInstance().setDumpVideo(false);
                        return;
                    }

                    // The data_channel_log actions toggle strict mode in the debug settings, not
                    // the control log that the channel_log actions switch above.
                    if ("android.lightplay.data_channel_log_open".equals(action)) {
                        DataCenter.getInstance().getDebugSettings().setStrictMode(true);
                        return;
                    }

                    if ("android.lightplay.data_channel_log_close".equals(action)) {
                        DataCenter.getInstance().getDebugSettings().setStrictMode(false);
                        return;
                    }

                    if ("android.lightplay.render_type".equals(action)) {
                        // The extra's key matches the action's suffix; the parsed value is logged
                        // at error level and stored as is, with no range check here.
                        int renderType = NumberUtils.parseInt(intent.getStringExtra("render_type"));
                        Log.e("LightPlayToolReceiver", "renderType=" + renderType);
                        ReceiverSettingData.getInstance().setRenderType(renderType);
                        return;
                    }

                    if ("android.lightplay.pacing_mode".equals(action)) {
                        int pacingMode = NumberUtils.parseInt(intent.getStringExtra("pacing_mode"));
                        Log.e("LightPlayToolReceiver", "pacingMode=" + pacingMode);
                        ReceiverSettingData.getInstance().setPacingMode(pacingMode);
                        return;
                    }

                    if ("android.lightplay.frame_tracker".equals(action)) {
                        // frame_tracker and show_pts log the raw string before parsing it, so an
                        // unparsable value is still visible in the log.
                        String stringExtra = intent.getStringExtra("frame_tracker");
                        Log.e("LightPlayToolReceiver", "frameTrackStr=" + stringExtra);
                        ReceiverSettingData.getInstance().setFrameTracker(NumberUtils.parseInt(stringExtra));
                        return;
                    }

                    if ("android.lightplay.show_pts".equals(action)) {
                        String stringExtra = intent.getStringExtra("show_pts");
                        Log.e("LightPlayToolReceiver", "showPtsStr=" + stringExtra);
                        ReceiverSettingData.getInstance().setShowPts(NumberUtils.parseInt(stringExtra));
                        return;
                    }

                    if ("android.lightplay.opengl_sharp_level".equals(action)) {
                        String stringExtra = intent.getStringExtra("sharp_level");
                        Log.e("LightPlayToolReceiver", "sharpLevelStr=" + stringExtra);
                        // The sharpness level goes to the static VRtcContext setter rather than to
                        // ReceiverSettingData.
                        VRtcContext.setSharpRatio(NumberUtils.parseInt(stringExtra));
                        return;
                    }

                    // Neither use_local_plugin branch returns, so control leaves this if-chain and
                    // reaches setDebugPlugin(context, "0") below. For example,
                    // use_local_plugin_open writes local "1" and then debug "0", so choosing or
                    // clearing the local plugin also resets the debug plugin choice.
                    if ("android.lightplay.use_local_plugin_open".equals(action)) {
                        PathUtil.setLocalPlugin(context, "1");
                    } else if ("android.lightplay.use_local_plugin_close".equals(action)) {
                        PathUtil.setLocalPlugin(context, "0");
                    } else {
                        // Choosing the debug plugin clears the local one first and then writes
                        // debug value "1".
                        if ("android.lightplay.use_debug_plugin_open".equals(action)) {
                            PathUtil.setLocalPlugin(context, "0");
                            PathUtil.setDebugPlugin(context, "1");
                            return;
                        }

                        // use_debug_plugin_close skips this block and drops to
                        // setDebugPlugin(context, "0") below; beta08 and sit write debug values
                        // "2" and "3" without touching the local flag.
                        if (!"android.lightplay.use_debug_plugin_close".equals(action)) {
                            if ("android.lightplay.use_beta08_plugin_open".equals(action)) {
                                PathUtil.setDebugPlugin(context, "2");
                                return;
                            }

                            if ("android.lightplay.use_sit_plugin_open".equals(action)) {
                                PathUtil.setDebugPlugin(context, "3");
                                return;
                            }

                            // The lite_log, force_hot and webrtc_json_log actions store int states
                            // in ReceiverSettingData.
                            if ("android.lightplay.lite_log_open".equals(action)) {
                                ReceiverSettingData.getInstance().setLiteLog(1);
                                return;
                            }

                            if ("android.lightplay.lite_log_close".equals(action)) {
                                ReceiverSettingData.getInstance().setLiteLog(0);
                                return;
                            }

                            if ("android.lightplay.force_hot_open".equals(action)) {
                                ReceiverSettingData.getInstance().setForceHot(1);
                                return;
                            }

                            if ("android.lightplay.force_hot_close".equals(action)) {
                                ReceiverSettingData.getInstance().setForceHot(0);
                                return;
                            }

                            if ("android.lightplay.force_hot_undefined".equals(action)) {
                                // -1 is the third force_hot state, distinct from open (1) and
                                // close (0).
                                ReceiverSettingData.getInstance().setForceHot(-1);
                                return;
                            }

                            if ("android.lightplay.webrtc_json_log_open".equals(action)) {
                                ReceiverSettingData.getInstance().setWebrtcJsonLog(1);
                                return;
                            }

                            // Matched or not, this last test ends at the return below, so an
                            // unknown action leaves every setting unchanged.
                            if ("android.lightplay.webrtc_json_log_close".equals(action)) {
                                ReceiverSettingData.getInstance().setWebrtcJsonLog(0);
                            }

                            return;
                        }
                    }

                    // Reached by use_local_plugin_open, use_local_plugin_close and
                    // use_debug_plugin_close; in each case the debug plugin choice is reset to
                    // "0".
                    PathUtil.setDebugPlugin(context, "0");
                    return;
                }

                // Reached only by rtclog_close, which clears the library flag and silences debug
                // output with LS_NONE.
                RtcConfig.setWelviLioEnabled(false);
                severity = Logging.Severity.LS_NONE;
            }

            // Shared tail of both rtclog actions, applying the severity chosen above.
            Logging.enableLogToDebugOutput(severity);
        }

    }
}
