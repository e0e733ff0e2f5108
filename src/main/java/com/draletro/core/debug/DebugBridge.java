/*
 * Exposes a string-keyed debug interface over the streaming SDK's shared singletons. getValue
 * reads live session, stream and settings state, and handleCommand writes settings or triggers
 * actions. Both methods dispatch on the full key string in a switch, so a key must match exactly.
 * Most state lives in the DataCenter singleton: its stream state, session, settings and debug
 * settings are read and changed directly here, so any code that reads those objects next sees the
 * change. The only state the class holds itself is the force-quit listener, which must be
 * registered through setForceQuitListener before the command that uses it runs.
 */
package com.draletro.core.debug;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.xrtc.net_checker.ReachableChecker;
import com.draletro.core.SDKManager;
import com.draletro.core.common.CommonConfig;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.receiver.ReceiverSettingData;
import com.draletro.core.record.AudioRecordHelper;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.binding.input.InputBindingManager;
import com.draletro.play.binding.monitor.MonitorStats;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.play.config.NetApiConfig;
import com.draletro.player.PlayerControl;

import java.util.HashMap;
import java.util.HashSet;

public class DebugBridge {
    /**
     * Listener handed to the listener-based force-quit release command; it stays null until
     * setForceQuitListener is called, and that null is passed on as it is.
     */
    private static OnForceQuitListener forceQuitListener;

    /**
     * Returns the current value for a read key, boxed as Object, or null for any key without a
     * case, so callers must cast by key and treat null as unknown. Some keys are shared with
     * handleCommand but mean different things: the key ending 2010 reads CommonConfig.commonValue
     * here, while the same key in handleCommand sets force-hot. The keys ending 2018 and 2021 read
     * back exactly what handleCommand writes for them.
     */
    public static Object getValue(String key) {
        switch (key) {
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1001":
                return DataCenter.getInstance().getStreamState().streamId;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1002":
                return DataCenter.getInstance().getLsSession().getLsHostIp();
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1003":
                return DataCenter.getInstance().getLsSession().getDataPort();
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1004":
                return ViewManager.getInstance().isInfoShown();
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1006":
                return DataCenter.getInstance().getMonitor().value;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1007":
                // Builds the text as width, then an x, then height; for example, 1280 and 720 give
                // the string 1280x720.
                return DataCenter.getInstance().getStreamState().width + "x" + DataCenter.getInstance().getStreamState().height;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1008":
                return DataCenter.getInstance().getStreamState().frameRate;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1009":
                return DataCenter.getInstance().getStreamState().getStreamMode();
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1010":
                return DataCenter.getInstance().getStreamState().speedKbps;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1011":
                return DataCenter.getInstance().getStreamState().audioRate;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1014":
                return DataCenter.getInstance().getSettings().enabledFlag;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1020":
                return DataCenter.getInstance().getLsSession().sessionKey;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1025":
                // Returns a new map built by getStats on each call, rather than a single stored
                // field.
                return getStats();
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1030":
                return DataCenter.getInstance().getLsSession().useH265;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1050":
                return DataCenter.getInstance().getSettings().uuid;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1051":
                return DataCenter.getInstance().getLsSession().areaType;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1052":
                return DataCenter.getInstance().getLsSession().getGameId();
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1053":
                return DataCenter.getInstance().getLsSession().vimId;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1054":
                return DataCenter.getInstance().getSettings().mode;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1055":
                return DataCenter.getInstance().getLsSession().flowId;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1056":
                return DataCenter.getInstance().getDebugSettings().debugFlag;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2010":
                return CommonConfig.commonValue;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2018":
                return RtcConfig.isWelviLioEnabled();
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2021":
                return DataCenter.getInstance().getDebugSettings().flagL;
        }
        // Reached by every key without a case, including keys that only handleCommand knows.
        return null;
    }

    /**
     * Builds a snapshot of playback statistics as string pairs by combining the latest sampler
     * stats with the DataCenter stream state, session and connection info. Every value is
     * converted to text, so a display can print it without knowing its type.
     */
    private static HashMap<String, String> getStats() {
        HashMap<String, String> map = new HashMap<>();
        // Only the most recent sample is read; its lsDelay feeds both the lsDelay entry and the
        // RTT calculation below.
        MonitorStats stats = StreamMonitor.getInstance().getSampler().getLatestStats();
        map.put("lsDelay", String.valueOf(stats.lsDelay));
        // The RTT entry is derived by the stream state from the sampled lsDelay rather than read
        // directly.
        map.put("webRtcRTT", String.valueOf(DataCenter.getInstance().getStreamState().calculateRtt(stats.lsDelay)));
        map.put("screen_resolution", DataCenter.getInstance().getStreamState().width + "x" + DataCenter.getInstance().getStreamState().height);
        map.put("FPS", String.valueOf(DataCenter.getInstance().getStreamState().fpsSetting));
        map.put("receiveFPS", String.valueOf(DataCenter.getInstance().getStreamState().getReceiveFps()));
        // Bitrate and speed carry a kbps unit in their text, unlike the other numbers, so a reader
        // parsing them must strip the suffix.
        map.put("bitrate", DataCenter.getInstance().getStreamState().getBitrate() + "kbps");
        // The codec label is chosen from the session's useH265 flag: true gives H.265, false gives
        // H.264.
        map.put("AVC", DataCenter.getInstance().getLsSession().useH265 ? "H.265" : "H.264");
        map.put("Loss", String.valueOf(DataCenter.getInstance().getStreamState().getLossRate()));
        map.put("speed", DataCenter.getInstance().getStreamState().speedKbps + "kbps");
        map.put("port", String.valueOf(DataCenter.getInstance().getLsSession().getDataPort()));
        map.put("IP", DataCenter.getInstance().getLsSession().getLsHostIp());
        map.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
        map.put("lsVersion", String.valueOf(DataCenter.getInstance().getConnectionInfo().lsVersion));
        map.put("flowid", DataCenter.getInstance().getLsSession().getFlowId());
        map.put("vmid", String.valueOf(DataCenter.getInstance().getLsSession().vimId));
        map.put("uuid", DataCenter.getInstance().getSettings().uuid);
        map.put("game_id", String.valueOf(DataCenter.getInstance().getLsSession().getGameId()));
        map.put("steam_type", RtcConfig.getProtocolLabel());
        map.put("frameHeight", String.valueOf(DataCenter.getInstance().getStreamState().frameHeight));
        map.put("frameWidth", String.valueOf(DataCenter.getInstance().getStreamState().frameWidth));
        map.put("renderType", RtcConfig.getDecodeMode());
        // The render rate is cast to int before formatting, which truncates; a sampled 59.8
        // becomes 59.
        map.put("renderFps", String.valueOf((int) stats.renderFps));
        map.put("targetFps", String.valueOf(DataCenter.getInstance().getStreamState().targetFps));
        return map;
    }


    /**
     * Stores a single listener in the static field and replaces any earlier one; only the 2026
     * command reads it.
     */
    public static void setForceQuitListener(OnForceQuitListener forceQuitListener) {
        DebugBridge.forceQuitListener = forceQuitListener;
    }

    /**
     * Applies a debug command and returns true only in the cases that return it explicitly. Every
     * case that breaks, and any unknown key, reaches the final return false, so false does not by
     * itself mean the command was ignored. Parameters are cast straight to the type each case
     * expects. A wrong type throws ClassCastException, and a null that a primitive cast unboxes
     * throws NullPointerException.
     */
    public static boolean handleCommand(String key, Object param1, Object param2, Object param3, Object param4) {
        switch (key) {
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCFDBEUG_SET_UNION_URL": {
                String domain = (String) param1;
                // An empty or null domain leaves the URL untouched and falls through to return
                // false.
                if (!TextUtils.isEmpty(domain)) {
                    NetApiConfig.getInstance().setDebugUnionUrl(domain);
                    return true;
                }
                break;
            }
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2001":
                // The double cast means param1 must be a boxed Integer: it is unboxed to int and
                // then widened to long, so passing a Long fails the cast.
                DataCenter.getInstance().getLsSession().setVimId((long) (int) param1);
                return true;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2002":
                DataCenter.getInstance().getDebugSettings().debugCode = (Integer) param1;
                return true;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2003":
                // Maps the given code to a render type: 1001 selects 0, 1000 selects 1, and any
                // other value, such as 5, selects 2.
                if ((int) param1 == 1001) {
                    DataCenter.getInstance().getSettings().setRtcRenderType(0);
                } else if ((int) param1 == 1000) {
                    DataCenter.getInstance().getSettings().setRtcRenderType(1);
                } else {
                    DataCenter.getInstance().getSettings().setRtcRenderType(2);
                }
                return true;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2004": {
                String debugKey = (String) param1;
                String debugValue = (String) param2;
                // only applied when the expected debug key is given
                if (debugKey != null && debugKey.equals("DEBUG_KEY_PLACEHOLDER")) {
                    NetApiConfig.getInstance().setHost(debugKey, debugValue);
                    return true;
                }
                // Any other key, including null, skips setHost and ends with return false.
                break;
            }
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2005":
                ViewManager.getInstance().setInfoVisible((Boolean) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2006":
                // Passes the four parameters by position to startPlay as a String, an int, the
                // play view and the host Activity; the int must arrive as a boxed Integer.
                SDKManager.getInstance().startPlay((String) param1, (int) param2, (LightPlayView) param3, (Activity) param4);
                return true;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2007":
                return true;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2009":
                // One Boolean drives three separate settings at once: the debug enabled flag, the
                // overlay, and H.265 use for the session, so they cannot be set independently
                // through this key.
                DataCenter.getInstance().getDebugSettings()
                        .enabled = (Boolean) param1;
                DataCenter.getInstance().getSettings().setShowOverlay((Boolean) param1);
                DataCenter.getInstance().getLsSession().setUseH265((Boolean) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2010":
                // The boolean becomes 1 for true and 0 for false, because the receiver settings
                // take an int.
                ReceiverSettingData.getInstance().setForceHot((boolean) param1 ? 1 : 0);
                return true;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2011":
                ReceiverSettingData.getInstance().setLiteLog((boolean) param1 ? 1 : 0);
                return true;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2012":
                DataCenter.getInstance().getDebugSettings().setDebugLevel((Integer) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2013":
                DataCenter.getInstance().getLsSession().setControllerGamePadUrl((String) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2014":
                DataCenter.getInstance().getSettings().setGameTag((String) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2016":
                RtcConfig.setWebrtcEnabled((Boolean) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2017":
                RtcConfig.setDisabled((Boolean) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2018":
                RtcConfig.setWelviLioEnabled((Boolean) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2019":
                // The result depends on play state: while not playing, the flag is stored; while
                // playing, the player is stopped instead and param1 is not applied.
                if (!GameFlowManager.getInstance().isPlaying()) {
                    DataCenter.getInstance().getSettings().enabledFlag = (Boolean) param1;
                } else {
                    PlayerControl.getInstance().stop();
                }
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2020":
                // setTier, setBufferSize and the other int setters below need a boxed Integer in
                // param1, because the primitive cast unboxes it.
                DataCenter.getInstance().getDebugSettings().setTier((int) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2021":
                DataCenter.getInstance().getDebugSettings().flagL = (Boolean) param1;
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2022":
                DataCenter.getInstance().getDebugSettings().setBufferSize((int) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2023":
                DataCenter.getInstance().getDebugSettings().showFps = (Boolean) param1;
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2024": {
                Bundle bundle = (Bundle) param1;
                // Bundle entries are read with defaults, so a missing gid becomes 0 and missing
                // text fields become empty strings. The exception is uuid, which Bundle returns as
                // null when it is absent. A null bundle throws.
                ForceQuitRequester.releaseForceQuit(bundle.getString("uuid")
                        , bundle.getInt("gid", 0)
                        , bundle.getString("flowId", "")
                        , bundle.getString("appId", "")
                        , bundle.getString("bizId", "")
                        , bundle.getString("accessKey", "")
                        , bundle.getString("accessKeySecret", ""));
                break;
            }
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2025":
                // initDirect runs first, so that getDirectEnabled and the directIp and directPort
                // fields reflect these three parameters before the address is added to the
                // session.
                DirectLink.initDirect((String) param1, (String) param2, (String) param3);
                if (DirectLink.getDirectEnabled())
                    DataCenter.getInstance().getLsSession().addDomainAddress(DirectLink.directIp, DirectLink.directPort);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2026": {
                Bundle bundle = (Bundle) param1;
                // Uses the same Bundle fields and defaults as the 2024 case, but also passes the
                // stored listener, which is null unless setForceQuitListener was called earlier.
                ForceQuitRequester.releaseForceQuitWithListener(bundle.getString("uuid")
                        , bundle.getInt("gid", 0)
                        , bundle.getString("flowId", "")
                        , bundle.getString("appId", "")
                        , bundle.getString("bizId", "")
                        , bundle.getString("accessKey", "")
                        , bundle.getString("accessKeySecret", "")
                        , forceQuitListener);
                break;
            }
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF7001": {
                // Builds a reachability checker tagged for signal checks, then probes the session
                // host at its capture port. Control then continues into the next case, so this key
                // also turns on low latency.
                ReachableChecker checker = ReachableChecker.Builder.create()
                        .setLogPrefix("signal wss")
                        .setAppReport(ReportCode.CODE_SIGNAL_WSS_NET_CHECK)
                        .build();
                PlaySessionData playSession = DataCenter.getInstance().getLsSession();
                if (playSession != null && checker != null) {
                    checker.check(playSession.getLsHostIp(), playSession.getCapturePort());
                }
            }
            // falls through
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2027":
                // Shared by both keys above; sets low latency to true whatever param1 holds, since
                // param1 is not read here.
                DataCenter.getInstance().getDebugSettings().setLowLatency(true);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2028":
                DataCenter.getInstance().getDebugSettings().setCacheMode((int) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2029":
                DataCenter.getInstance().getDebugSettings().setDecodeFlag((boolean) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2030":
                DataCenter.getInstance().getSettings().pendingFlag = (Boolean) param1;
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3000":
                DataCenter.getInstance().getDebugSettings().debugFlag = (Boolean) param1;
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3002":
                DataCenter.getInstance().getDebugSettings().enableLog = (Boolean) param1;
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3010":
                DataCenter.getInstance().getDebugSettings().showLog = (Boolean) param1;
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3013":
                DataCenter.getInstance().getDebugSettings().flagM = (Boolean) param1;
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3016":
                DataCenter.getInstance().getDebugSettings().setShowDebugBox((Boolean) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3017":
                DataCenter.getInstance().getDebugSettings().setFlagH((Boolean) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3018":
                // The raw HashSet cast accepts any set contents without checking element types.
                DataCenter.getInstance().getDebugSettings().setHiddenItems((HashSet) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3019":
                DataCenter.getInstance().getDebugSettings().setCounter((int) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3020":
                DataCenter.getInstance().getDebugSettings().setLimit((int) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3021":
                DataCenter.getInstance().getDebugSettings().setQualityLevel((int) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3022":
                // param1 must be a boxed Short, since the cast unboxes it; the other two
                // coordinates are fixed at 500.
                InputBindingManager.getInstance().sendTouch((short) param1, (short) 500, (short) 500);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF5001":
                DataCenter.getInstance().getDebugSettings().enabled = (Boolean) param1;
                // The debug flag is stored before the capability packet is built and sent over the
                // player's control connection.
                PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createDataPacket(VideoCapabilityUtil.getCapabilities()));
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF6001":
                // Audio dump and scaling are set on the recording helper singleton rather than in
                // DataCenter.
                AudioRecordHelper.getInstance().setDumpEnabled((Boolean) param1);
                break;
            case "8DF20A61-298E-4696-A1ED-22C51E47CDCF6002":
                AudioRecordHelper.getInstance().setScaleAudio((Boolean) param1);
                break;
        }
        return false;
    }
}
