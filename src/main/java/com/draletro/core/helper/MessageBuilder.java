/*
 * Builds the signalling messages that a cloud-game client sends to its server, plus the JSON
 * strings that some of those messages carry. Most public builders follow the same steps: a
 * CommonHeader with the caller's transaction id, the current time and the area token; a typed
 * request body; and a CGMessage envelope holding a command type, the protocol version and the
 * serialized body. Every field value comes from the arguments or from the DataCenter singleton at
 * the moment of the call, so a message reflects the settings and session state as they are when it
 * is built. buildStreamInfoJson produces the streamInfo string that the launch and decode-info
 * builders take as input. It also changes settings and posts reports as side effects.
 */
package com.draletro.core.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.draletro.adapter.contract.RtcConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.utils.Av1Helper;
import com.draletro.core.utils.CloudDataHelper;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.ConnectionType;
import com.draletro.play.binding.input.InputBindingManager;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.play.deviceInfo.DeviceInfoCollector;
import com.draletro.play.utils.NetWorkUtils;
import com.pb.nano.Zennorio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no mutable state, so builders can be called in any
 * order. Shared state lives only in DataCenter and the other singletons it reads.
 */
public class MessageBuilder {
    /**
     * Log tag used by the launch, decode-info and stream-info paths. The other builders pass their
     * own literal tags to VIULogger.
     */
    private static String logTag = "ProxyCreater";

    /**
     * Builds a confirmation reply that reports success: both error codes are 0 and the message is
     * empty. Only the caller's transaction id links it to the request it answers.
     */
    public static Zennorio.CGMessage buildCfmSystemMessage(String transactionId) {
        // time
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        // The header is filled the same way in every builder. The token is read from settings on
        // each call, so a token refreshed in DataCenter is picked up by the next message built.
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make result
        Zennorio.CommonResult result = new Zennorio.CommonResult();
        result.errcode = 0;
        result.gerrcode = 0;
        result.message = "";

        // make body
        Zennorio.CGCfmSystem cmdbody = new Zennorio.CGCfmSystem();
        cmdbody.header = header;
        cmdbody.result = result;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        // The payload is serialized into bytes here, so changing cmdbody after this line would not
        // change the returned command.
        command.cmdtype = 16;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cmdbody);
        VIULogger.water(VIULogger.WATER, "createCGCfmSystem", "send msg");
        return command;
    }

    /**
     * Builds the request that releases a virtual pad. Both ids are copied into the body as given,
     * with no range check.
     */
    public static Zennorio.CGMessage buildFreeVPadMessage(String transactionId, int vpadId, int dpadId) {
        // time
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqFreeVPad cmdbody = new Zennorio.CGReqFreeVPad();
        cmdbody.header = header;
        cmdbody.vpadId = vpadId;
        cmdbody.dpadId = dpadId;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 35;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cmdbody);
        // The body is passed through SystemUtils.cleanString before logging. The serialized
        // payload is not affected by this.
        VIULogger.water(VIULogger.WATER, "ACC_free_gamePad", "send msg,body=" + SystemUtils.cleanString(cmdbody.toString()));
        return command;
    }

    /**
     * Builds the request that sets session timing options. The three ints are placed unchanged
     * into a nested SessionOption, with no unit conversion or validation here.
     */
    public static Zennorio.CGMessage buildSessionOptionMessage(String transactionId, int heartbeatTimeout, int inactiveAlert, int inactiveTimeout) {
        // time
        long startTime = System.currentTimeMillis();
        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqSetSessionOption body = new Zennorio.CGReqSetSessionOption();
        body.header = header;
        Zennorio.SessionOption sessionOption = new Zennorio.SessionOption();
        sessionOption.heartbeatTimeout = heartbeatTimeout;
        sessionOption.inactiveAlert = inactiveAlert;
        sessionOption.inactiveTimeout = inactiveTimeout;
        body.sessionOption = sessionOption;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 53;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(body);
        VIULogger.water(VIULogger.WATER, "createSessionTimeout", "send msg,body=" + SystemUtils.cleanString(body.toString()));
        return command;
    }



    /**
     * Convenience overload that passes an empty certificate, so vpadCert is sent as "".
     */
    public static Zennorio.CGMessage buildAllocVPadMessage(String transactionId, int vpadId, int dpadId, ConnectionType connectionType) {
        return buildAllocVPadMessage(transactionId, vpadId, dpadId, connectionType, "");
    }

    /**
     * Builds the virtual pad allocation request. The connection type is turned into a numeric
     * vpadUsage by setVpadUsage.
     */
    public static Zennorio.CGMessage buildAllocVPadMessage(String transactionId, int vpadId, int dpadId, ConnectionType connectionType, String token) {
        // time
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqAllocVPad cmdbody = new Zennorio.CGReqAllocVPad();
        cmdbody.header = header;
        cmdbody.vpadId = vpadId;
        cmdbody.dpadId = dpadId;
        cmdbody.vpadCert = token;
        // If connectionType is null, the enum switch inside setVpadUsage throws a
        // NullPointerException. In that case no command is built.
        setVpadUsage(cmdbody, connectionType);


        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 33;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cmdbody);
        VIULogger.water(VIULogger.WATER, "ACC_alloc_gamePad", "send msg,body=" + SystemUtils.cleanString(cmdbody.toString()));
        return command;
    }

    /**
     * Builds the request that recycles a virtual pad for a given player. The player id is a long,
     * unlike the int pad id.
     */
    public static Zennorio.CGMessage buildRecycleVPadMessage(String transactionId, int vpadId, long player) {
        // time
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqRecycleVPad cmdbody = new Zennorio.CGReqRecycleVPad();
        cmdbody.header = header;
        cmdbody.vpadId = vpadId;
        cmdbody.player = player;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 43;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cmdbody);
        VIULogger.water(VIULogger.WATER, "ACC_recycle_gamePad", "send msg,body=" + SystemUtils.cleanString(cmdbody.toString()));
        return command;
    }

    /**
     * Builds the exit-game request. A gameId of 0 works as "use the current session's game".
     */
    public static Zennorio.CGMessage buildExitGameMessage(String transactionId, long gameId) {
        // For example, passing 0 sends whatever getGameId() returns now, while passing 42 sends 42
        // and the session is not read.
        if (gameId == 0L) {
            gameId = DataCenter.getInstance().getLsSession().getGameId();
        }
        long startTime = System.currentTimeMillis();
        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqExitGame cgReqExitGame = new Zennorio.CGReqExitGame();
        cgReqExitGame.gameId = gameId;
        cgReqExitGame.header = header;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 9;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cgReqExitGame);
        VIULogger.water(VIULogger.WATER, "ACC_Logic", "send ReqExitGame,body=" + SystemUtils.cleanString(cgReqExitGame.toString()));
        return command;
    }

    /**
     * Builds the query for the current session options. The appToken argument goes into the body
     * field flowId, not into the header token.
     */
    public static Zennorio.CGMessage buildGetSessionOptionMessage(String transactionId, String appToken) {

        // time
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqSessionOption body = new Zennorio.CGReqSessionOption();
        body.header = header;
        body.flowId = appToken;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 51;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(body);
        VIULogger.water(VIULogger.WATER, "createGetSessionTimeout", "send msg,body=" + SystemUtils.cleanString(body.toString()));
        return command;
    }

    /**
     * Builds the stream status notification.
     */
    public static Zennorio.CGMessage buildStreamStatusMessage(String transactionId, boolean status) {
        // time
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        Zennorio.CGCNtfStreamStatus cgcNtfStreamStatus = new Zennorio.CGCNtfStreamStatus();
        cgcNtfStreamStatus.header = header;
        // The boolean is encoded as an int: true becomes 1 and false becomes 0.
        cgcNtfStreamStatus.status = status ? 1 : 0;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 37;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cgcNtfStreamStatus);
        VIULogger.water(VIULogger.WATER, "ACC_send_stream_status", "send msg,body=" + SystemUtils.cleanString(cgcNtfStreamStatus.toString()));
        return command;
    }


    /**
     * Returns the fixed JSON text {"vpadId":65535}. 0xFFFF is the same value that both launch
     * requests put in vpadId. If put throws, the exception is printed and "{}" is returned.
     */
    private static String createVPadRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vpadId", 0xFFFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Builds the stream info JSON sent with launch and decode-info requests.
     *
     * @param reqCodecH265 whether to report the requested codec
     * @return the stream info JSON string
     */
    public static String buildStreamInfoJson(boolean reqCodecH265) {
        // The JSON is built key by key inside one try block. If any put throws, the keys after it
        // are skipped, but the partly filled object is still serialized below.
        JSONObject obj = new JSONObject();
        try {
            obj.put("clientType", DataCenter.getInstance().getSettings().getClientPlatform());
            obj.put("connectionType", RtcConfig.getConnectionTypeName());
            // videoDataType is added only when the protocol type equals 3. For any other type the
            // key is left out completely.
            if(RtcConfig.getProtocolType()==3){
                obj.put("videoDataType","raw.h264");
            }
            // getDesiredSize returns a pair with the width at index 0 and the height at index 1.
            int[] widthHeight = SystemUtils.getDesiredSize();
            obj.put("desiredWidth", widthHeight[0]);
            obj.put("desiredHeight", widthHeight[1]);

            int maxHeightForCloudData = CloudDataHelper.getMaxHeightForCloudData();
            // Only a positive limit is sent. A result of 0 or below leaves decoderHeightLimited
            // out, so no limit is reported.
            if (maxHeightForCloudData > 0) {
                obj.put("decoderHeightLimited", maxHeightForCloudData);
            }

            obj.put("maxFps", DataCenter.getInstance().getStreamState().fpsSetting);
            obj.put("clientSupportHevc", Av1Helper.getClientSupportHevc());
            obj.put("videoLevel", DataCenter.getInstance().getStreamState().getVideoLevel());
            obj.put("withHWCursor", DataCenter.getInstance().getConnectionInfo().withHWCursor);
            obj.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
            obj.put("vibration", true);
            // Several flags are sent as ints, 1 or 0. vibration and requestUseServerCursorData, by
            // contrast, are JSON booleans and are always true.
            obj.put("enableVfr", DataCenter.getInstance().getSettings().isEnableVfr()?1:0);
            obj.put("gid", DataCenter.getInstance().getLsSession().getGid());
            obj.put("requestUseServerCursorData", true);
            obj.put("clientNetworkType", NetWorkUtils.getNetWorkStateNew(DataCenter.getInstance().getSettings().appContext));
            // TextUtils.isEmpty is true for null as well as "", so dev_identity is omitted in both
            // cases instead of being sent empty.
            if(!TextUtils.isEmpty(DataCenter.getInstance().getConnectionInfo().getDevIdentity())) {
                obj.put("dev_identity", DataCenter.getInstance().getConnectionInfo().getDevIdentity());
            }
            obj.put("imeType", DataCenter.getInstance().getSettings().isEnableSdkIme()?1:0);
            obj.put("keyboardType", InputBindingManager.getInstance().isKeyboardEnabled()?1:0);
            obj.put("screen_density", SystemUtils.getDensityDpi());
            obj.put("supportVideoCodecProfiles", VideoCapabilityUtil.formatCodecProfiles(VideoCapabilityUtil.getCodecProfiles()));
            // localInputType is 1 only when both the SDK IME and the native IME are enabled. With
            // only one of them enabled it is 0.
            boolean localInputType = DataCenter.getInstance().getSettings().isEnableSdkIme() && DataCenter.getInstance().getSettings().isEnableNativeIme();
            obj.put("localInputType", localInputType?1:0);
            obj.put("recvDownloadDirChange", DataCenter.getInstance().getConnectionInfo().getRecvDownloadDirChange());
            // This reads back the clientSupportHevc value written a few lines above, so it must
            // stay after that put. A value that optInt cannot read as 1 (absent, 0, or not
            // numeric) passes false to getSupportCodecs.
            obj.put("supportCodecs", Av1Helper.getSupportCodecs(obj.optInt("clientSupportHevc", 0) == 1));
            obj.put("autoEncoding",1);
            obj.put("vpadNum", resolveVPadNum());
            obj.put("vpadRequestBody", createVPadRequestBody());
        } catch (JSONException e) {
            e.printStackTrace();
            VIULogger.water(VIULogger.ERROR, logTag, "streamInfo to json failed " + e.toString());
        }
        // The JSON string is fixed at this point, so the settings change below has no effect on
        // the string returned by this call.
        String str = obj.toString();
        // Any codecType other than 1 turns VFR off in settings. For example, with codecType 0 and
        // VFR on, this call still sends enableVfr 1, but the next call sends 0.
        if (DataCenter.getInstance().getConnectionInfo().codecType != 1) {
            DataCenter.getInstance().getSettings().setEnableVfr(false);
        }
        // This branch only logs. Nothing in the JSON or in settings changes here.
        if (DataCenter.getInstance().getConnectionInfo().codecType == 0) {
            if (!DataCenter.getInstance().getSettings().isH265) {
                VIULogger.water(VIULogger.WATER, logTag, "try h265\uff0cbut failed ,device only support h264");
            }
        }
        // A report is posted only when the caller asks for it. The report code depends only on
        // whether codecType is 1; the argument name plays no part. The full JSON is attached as
        // the report body.
        if(reqCodecH265){
            if (DataCenter.getInstance().getConnectionInfo().codecType == 1) {
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_REQ_CODEC_H265, str);
            } else {
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_REQ_CODEC_H264, str);
            }
        }
        return str;
    }

    /**
     * Copies each element into a new list in the same order. The array must be non-null. An empty
     * array returns an empty list, the same result the loop would give.
     */
    public static List<Zennorio.PadInfo> toPadInfoList(Zennorio.PadInfo[] padInfos) {
        List<Zennorio.PadInfo> list = new ArrayList<Zennorio.PadInfo>();
        if (padInfos.length == 0)
            return list;
        for (int i = 0; i < padInfos.length; i++) {
            list.add(padInfos[i]);
        }
        return list;
    }

    /**
     * Maps the connection type to the body's vpadUsage: Auth becomes 2, Local becomes 0 and Remote
     * becomes 1. Any other enum constant leaves vpadUsage at the value it already has.
     */
    private static void setVpadUsage(Zennorio.CGReqAllocVPad reqAllocVPad, ConnectionType connectionType) {
        switch (connectionType) {
            case Auth:
                reqAllocVPad.vpadUsage = 2;
                break;
            case Local:
                reqAllocVPad.vpadUsage = 0;
                break;
            case Remote:
                reqAllocVPad.vpadUsage = 1;
                break;
            default:
                break;
        }
    }


    /**
     * Copies the list into an array of exactly the same size, keeping the order. An empty list
     * gives an empty array. A null list throws before anything is copied.
     */
    private static Zennorio.ExtraParam[] toExtraParamArray(List<Zennorio.ExtraParam> extraParams) {
        Zennorio.ExtraParam[] extraParamArray = new Zennorio.ExtraParam[extraParams.size()];
        for (int i = 0; i < extraParams.size(); i++) {
            extraParamArray[i] = extraParams.get(i);
        }
        return extraParamArray;
    }



    /**
     * 交互设备通知
     */
    public static Zennorio.CGMessage buildIDevSummaryMessage(String transactionId) {
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqIDevSummary cgReqIDevSummary = new Zennorio.CGReqIDevSummary();
        // The body holds only the header, so the message's content is fully set by the transaction
        // id, the time and the token.
        cgReqIDevSummary.header = header;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 45;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cgReqIDevSummary);
        VIULogger.water(VIULogger.WATER, "ACC_ReqIDevSummary", "send msg,body=" + SystemUtils.cleanString(cgReqIDevSummary.toString()));
        return command;
    }

    /**
     * Builds the launch request. The streamInfo argument is normally the output of
     * buildStreamInfoJson. Device info is collected here, each time a launch request is built.
     */
    public static Zennorio.CGMessage buildLaunchGameMessage(String transactionId, String streamInfo) {
        Context context = DataCenter.getInstance().getSettings().appContext;
        String devInfoJson = DeviceInfoCollector.getInstance().getDeviceInfoJson(context);
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;


        Zennorio.CGReqLaunchGame cgReqLaunchGame = new Zennorio.CGReqLaunchGame();
        // The game id, app token, launch parameters, resource type, extra params and vmid are all
        // read from DataCenter. This is why the session and settings must be filled before this
        // method is called.
        cgReqLaunchGame.gameId = DataCenter.getInstance().getLsSession().getGameId();
        cgReqLaunchGame.header = header;
        cgReqLaunchGame.appToken = DataCenter.getInstance().getSettings().appToken;

        cgReqLaunchGame.opaque = DataCenter.getInstance().getSettings().beLaunchExternalParams;
        cgReqLaunchGame.resourceType = DataCenter.getInstance().getSettings().allocateResourceType;
        cgReqLaunchGame.extraInfo = toExtraParamArray(DataCenter.getInstance().getSettings().extraParams);
        cgReqLaunchGame.streamInfo = streamInfo;
        cgReqLaunchGame.deviceInfo = devInfoJson;
        // dpadId is sent as 0 and vpadId as 0xFFFF (65535). The same vpadId value appears in
        // createVPadRequestBody and in buildReLaunchGameRequest.
        cgReqLaunchGame.dpadId = 0l;
        cgReqLaunchGame.vpadId = 0xFFFF;
        cgReqLaunchGame.vmid = DataCenter.getInstance().getLsSession().vimId;
        // addressType is fixed at 1, the same constant that buildSpareAddressMessage uses. It is
        // not read from the session, unlike in buildRelaunchGameMessage.
        cgReqLaunchGame.addressType = 1;
        cgReqLaunchGame.debugMode = DataCenter.getInstance().getDebugSettings().debugMode;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 7;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cgReqLaunchGame);
        VIULogger.water(VIULogger.WATER, logTag, "create CGReqLaunchGame,body=" + SystemUtils.cleanString(cgReqLaunchGame.toString()));
        return command;
    }

    /**
     * Returns a one-key JSON holding the current fps setting. The key is written exactly as shown,
     * trailing colon included. If the put fails, "{}" is returned.
     */
    public static String buildFpsJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("finalFps:", DataCenter.getInstance().getStreamState().fpsSetting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * A debug value of -1 means "not set". For example, a debug value of 2 returns 2 and settings
     * are not read, while -1 falls through to the value from settings.
     */
    private static int resolveVPadNum() {
        int debugVPadNum = DataCenter.getInstance().getDebugSettings().getDebugVPadNum();
        if (debugVPadNum != -1) {
            VIULogger.water(VIULogger.DEBUG, logTag, "DEBUG USE debugVPadNum=" + debugVPadNum);
            return debugVPadNum;
        }
        return DataCenter.getInstance().getSettings().getVPadNum();
    }

    /**
     * Builds the heartbeat. Its log is written at DEBUG level, while the other builders log at
     * WATER.
     */
    public static Zennorio.CGMessage buildHeartbeatMessage(String transactionId) {
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqHeartbeat cgReqHeartbeat = new Zennorio.CGReqHeartbeat();
        cgReqHeartbeat.header = header;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 5;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cgReqHeartbeat);
        // The log tag here differs from the message name "heartbeat" but is kept as shown. Only
        // the log text is affected.
        VIULogger.water(VIULogger.DEBUG,"ACC_Hello", "send hello,body=" + SystemUtils.cleanString(cgReqHeartbeat.toString()));
        return command;
    }

    /**
     * Unlike the other builders, this one returns the bare request body with no CGMessage
     * envelope. The caller has to wrap and serialize it.
     */
    public static Zennorio.CGReqLaunchGame buildReLaunchGameRequest(String transactionId, String streamInfo) {

        Context context = DataCenter.getInstance().getSettings().appContext;

        String devInfoJson = DeviceInfoCollector.getInstance().getDeviceInfoJson(context);

        // The full device info JSON is logged at INFO level before the request is built.
        VIULogger.water(VIULogger.INFO, logTag, "create_ReqReLaunchGamePrepare: " + devInfoJson);

        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;


        Zennorio.CGReqLaunchGame cgReqLaunchGame = new Zennorio.CGReqLaunchGame();
        // This reads getGameId(), as createReqLaunchGame does, so the two launch paths send the
        // same id.
        cgReqLaunchGame.gameId = DataCenter.getInstance().getLsSession().getGameId();
        cgReqLaunchGame.header = header;
        cgReqLaunchGame.appToken = DataCenter.getInstance().getSettings().appToken;

        cgReqLaunchGame.opaque = DataCenter.getInstance().getSettings().beLaunchExternalParams;
        cgReqLaunchGame.resourceType = DataCenter.getInstance().getSettings().allocateResourceType;
        cgReqLaunchGame.extraInfo = toExtraParamArray(DataCenter.getInstance().getSettings().extraParams);
        cgReqLaunchGame.streamInfo = streamInfo;
        cgReqLaunchGame.deviceInfo = devInfoJson;
        // The fields set here match buildLaunchGameMessage, except that addressType is not
        // assigned and so keeps the body's default value.
        cgReqLaunchGame.debugMode = DataCenter.getInstance().getDebugSettings().debugMode;
        cgReqLaunchGame.dpadId = 0l;
        cgReqLaunchGame.vpadId = 0xFFFF;
        cgReqLaunchGame.vmid = DataCenter.getInstance().getLsSession().vimId;


        return cgReqLaunchGame;
    }

    /**
     * 游戏排队CGReqLaunchRank
     */
    public static Zennorio.CGMessage buildLaunchRankMessage(String transactionId) {
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqLaunchRank CGReqLaunchRank = new Zennorio.CGReqLaunchRank();
        CGReqLaunchRank.gameId = DataCenter.getInstance().getLsSession().getGameId();
        CGReqLaunchRank.header = header;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 21;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(CGReqLaunchRank);
        VIULogger.water(VIULogger.WATER, "ACC_Logic", "send ReqLaunchRank,body=" + SystemUtils.cleanString(CGReqLaunchRank.toString()));
        return command;

    }

    /**
     * Builds the decode-info update. It carries fresh stream info and fresh device info, but no
     * game id.
     */
    public static Zennorio.CGMessage buildUpdateDecodeInfoMessage(String transactionId, String streamInfo) {
        Context context = DataCenter.getInstance().getSettings().appContext;

        String devInfoJson = DeviceInfoCollector.getInstance().getDeviceInfoJson(context);

        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        Zennorio.CGReqUpdateDecodeInfo cgReqUpdateDecodeInfo = new Zennorio.CGReqUpdateDecodeInfo();
        cgReqUpdateDecodeInfo.header = header;
        cgReqUpdateDecodeInfo.streamInfo = streamInfo;
        cgReqUpdateDecodeInfo.deviceInfo = devInfoJson;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 61;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cgReqUpdateDecodeInfo);
        VIULogger.water(VIULogger.WATER, logTag, "create ReqReqUpdateDecodeInfo,body=" + SystemUtils.cleanString(cgReqUpdateDecodeInfo.toString()));
        return command;
    }

    /**
     * Builds the relaunch request. It describes the current resource, using the session's host IP,
     * address type and stream port together with the resource type from settings.
     */
    public static Zennorio.CGMessage buildRelaunchGameMessage(String transactionId) {
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        Zennorio.GameResource gameResource = new Zennorio.GameResource();
        gameResource.resourceIpv4Address = DataCenter.getInstance().getLsSession().getLsHostIp();
        gameResource.resourceType = DataCenter.getInstance().getSettings().allocateResourceType;
        gameResource.addressType = DataCenter.getInstance().getLsSession().getAddressType();
        // Integer division drops the last two digits of the port. For example, port 12345 gives a
        // port segment of 123.
        gameResource.resourceIpv4Portseg = DataCenter.getInstance().getLsSession().getStreamPort() / 100;

        // make body
        Zennorio.CGReqRelaunchGame CGReqRelaunchGame = new Zennorio.CGReqRelaunchGame();
        CGReqRelaunchGame.gameId = DataCenter.getInstance().getLsSession().getGameId();
        CGReqRelaunchGame.header = header;
        CGReqRelaunchGame.gameResource = gameResource;

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 31;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(CGReqRelaunchGame);
        VIULogger.water(VIULogger.WATER, "ACC_Logic", "send ReqRelaunchGame,body=" + SystemUtils.cleanString(CGReqRelaunchGame.toString()));
        return command;
    }

    /**
     * Builds the host-method request. hostMethod is the support mode mask from settings, sent
     * without changes.
     */
    public static Zennorio.CGMessage buildSetHostMethodMessage(String transactionId) {
        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqSetHostMethod cgReqSetHostMethod = new Zennorio.CGReqSetHostMethod();
        cgReqSetHostMethod.header = header;
        cgReqSetHostMethod.hostMethod = DataCenter.getInstance().getSettings().getSupportModeMask();

        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 55;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cgReqSetHostMethod);
        VIULogger.water(VIULogger.WATER, "ACC_Logic", "send create_ReqSetHostMethod,body=" + SystemUtils.cleanString(cgReqSetHostMethod.toString()));
        return command;
    }

    /**
     * Builds the request for a spare address. addressType is fixed at 1, and the body holds only
     * that value and the header.
     */
    public static Zennorio.CGMessage buildSpareAddressMessage(String transactionId) {

        long startTime = System.currentTimeMillis();

        // make header
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = transactionId;
        header.timestamp = startTime;
        header.token = DataCenter.getInstance().getSettings().areaToken;

        // make body
        Zennorio.CGReqAllocSpareAddress cgReqAllocSpareAddress = new Zennorio.CGReqAllocSpareAddress();
        cgReqAllocSpareAddress.addressType = 1;
        cgReqAllocSpareAddress.header = header;
        // make command
        Zennorio.CGMessage command = new Zennorio.CGMessage();
        command.cmdtype = 65;
        command.version = NetworkConfig.version;
        command.payload = MessageNano.toByteArray(cgReqAllocSpareAddress);
        VIULogger.water(VIULogger.WATER, "ACC_Logic", "send ReqSpareAddress,body=" + SystemUtils.cleanString(cgReqAllocSpareAddress.toString()));
        return command;
    }

}
