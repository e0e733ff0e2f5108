/*
 * Drives the client side of a streaming session against a host reached over HTTPS, at the host
 * address and stream port held in DataCenter's session. launchGame runs startLaunch on its own
 * thread. startLaunch builds a large JSON description of the device, stream settings and
 * forwarding addresses and hands it to sendLaunchRequest. That method retries at most once when
 * the reply is missing or unsuccessful, copies a successful reply into DataCenter and returns the
 * startup wait. The other requests (resolution change, file download, virtual pads, screenshots,
 * base info, restart) each run on a worker thread and report through a callback, while quitGame
 * sends the cancel request only after a successful launch.
 */
package com.draletro.player.network.logic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.adapter.contract.RtcConfig;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.exception.LaunchException;
import com.draletro.core.common.log.TimelineLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.StreamState;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datacenter.entity.LsLaunchRspEntity;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.network.http.NetworkInterceptors;
import com.draletro.core.network.http.HttpInterceptors;
import com.draletro.core.utils.Av1Helper;
import com.draletro.core.utils.CloudDataHelper;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.OnChangeResolutionCallBack;
import com.draletro.play.api.OnFileDataCallBack;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.PlayCallback;
import com.draletro.play.api.PlayCallback2;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.VideoColorSpace;
import com.draletro.play.binding.input.InputBindingManager;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.play.deviceInfo.DeviceInfoCollector;
import com.draletro.play.deviceInfo.DeviceInfoEntity;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpEventLogger;
import com.draletro.play.utils.NetWorkUtils;
import com.draletro.player.network.bean.AddVPadBean;
import com.draletro.player.network.bean.FreeVPadBean;
import com.draletro.player.network.http.NvHttp;
import com.draletro.player.network.http.ResponseEntity;
import com.draletro.player.utils.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LsLaunchClient {

    private static String TAG = "LsHttp";

    /**
     * Set only after launchGame completes a launch; quitGame does nothing while it is false, and
     * nothing in this class sets it back to false.
     */
    private boolean launched = false;

    /**
     * Counts launch attempts for the current launch. launchGame zeroes it, and startLaunch zeroes
     * it again; each sendLaunchRequest call increments it on entry. launchGame reads it afterwards
     * to tell a first-try success from a retried one.
     */
    private int retryCount = 0;


    /**
     * This is an attempt ceiling, not a count of extra retries. A failure on attempt 1 retries
     * because 1 < 2; a failure on attempt 2 stops because 2 < 2 is false. So one launch makes at
     * most two requests.
     */
    private final int maxRetryCount = 2;
    /**
     * Taken when the launch thread starts and passed along with whichever launch-success report is
     * posted.
     */
    long launchStartTime = 0;

    /**
     * Guards restartGame against overlapping requests. It is set on the caller's thread before the
     * worker starts, and the worker clears it on every path that ends the request, whether the
     * reply succeeds, fails or an Exception is thrown.
     */
    private boolean restarting = false;


    /**
     * Builds an https URL to the session's host and stream port for any path. The multi-argument
     * URI constructor quotes illegal characters and adds brackets around a bare IPv6 host literal.
     * A URISyntaxException is rewrapped as IOException, so callers handle it in the same catch as
     * network errors.
     */
    private String buildUrl(String path) throws IOException {
        String uri = null;
        try {
            uri = new URI("https", null, DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), path, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return uri;
    }


    /**
     * Writes the session's current forwarding addresses and ports into the given launch body and
     * returns it serialised, so a retry carries forwarding info read fresh at retry time. Existing
     * keys are overwritten in the same JSONObject that startLaunch built. With no domain entity
     * the body text is returned as it stands; a JSONException yields null, which sendLaunchRequest
     * answers by keeping the previous body string.
     */
    private String appendForwardInfo(JSONObject jsonObject) {

        DomainParseEntity domainParseEntity = DataCenter.getInstance().getLsSession().getDomainEntity();
        if (domainParseEntity != null) {

            CopyOnWriteArrayList<AddressUseStatus> mAddressUseStatuses = domainParseEntity.mAddressUseStatuses;
            try {
                jsonObject.put("forwardIp", DataCenter.getInstance().getLsSession().getAddressByType(mAddressUseStatuses, AddressUseStatus.ConnectType.ipv4).getAddress());
                jsonObject.put("forwardIpV6", DataCenter.getInstance().getLsSession().getAddressByType(mAddressUseStatuses, AddressUseStatus.ConnectType.ipv6).getAddress());
                jsonObject.put("forwardPortType", domainParseEntity.portType);
                // portType 0 sends one shared forward port under both the IPv4 and IPv6 keys. Any
                // other value sends the entity's port map instead, and neither forwardPort key is
                // written on this path.
                if (domainParseEntity.portType == 0) {
                    jsonObject.put("forwardPort", DataCenter.getInstance().getLsSession().getForwardPort());
                    jsonObject.put("forwardPortV6", DataCenter.getInstance().getLsSession().getForwardPort());
                } else {
                    jsonObject.put("forwardPortMap", domainParseEntity.getForwardPortJson());
                }
            } catch (JSONException e) {

                return null;
            }

        }
        return jsonObject.toString();
    }

    /**
     * Peeks at up to 1024 bytes, reports whether they parse as one complete JSON object, then
     * rewinds so the caller still reads from the first byte. A JSON body longer than 1024 bytes
     * fails to parse here and counts as not JSON. An empty body makes read return -1, the write
     * then throws, and the result is false. Every failure is printed and swallowed.
     */
    private boolean isJsonStream(BufferedInputStream bufferedInputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            bufferedInputStream.mark(1025);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] tmp = new byte[1024];
            byteArrayOutputStream.write(tmp, 0, bufferedInputStream.read(tmp));
            byteArrayOutputStream.flush();
            String contentTemp = byteArrayOutputStream.toString();
            JSONObject jsonObject = new JSONObject(contentTemp);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // reset runs in finally, so the stream is rewound on both the true and the false path;
            // without it the peeked bytes would be missing from the data passed on to the callback
            // and the file.
            bufferedInputStream.reset();
        }
        return false;
    }

    /**
     * Same construction as buildUrl with a fixed path; the getFile, screenshot, restartGame,
     * updateBaseInfo and cancel builders differ from it only in the path.
     */
    private String buildChangeResolutionUrl() throws IOException {
        String uri = null;
        try {
            uri = new URI("https", null, DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), "/changeResolution", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return uri;
    }

    private String buildFileUrl() throws IOException {
        String uri = null;
        try {
            uri = new URI("https", null, DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), "/getFile", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return uri;
    }

    private String buildScreenshotUrl() throws IOException {
        String uri = null;
        try {
            uri = new URI("https", null, DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), "/screenshot", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return uri;
    }

    private String buildRestartUrl() throws IOException {
        String uri = null;
        try {
            uri = new URI("https", null, DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), "/restartGame", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return uri;
    }

    private String buildUpdateBaseInfoUrl() throws IOException {
        String uri = null;
        try {
            uri = new URI("https", null, DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), "/updateBaseInfo", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return uri;
    }

    /**
     * Decides whether sharpening is offered, sent later as supportSR. Only renderer type 0, logged
     * as OpenGL, qualifies. If the cloud config or its body is absent, or the blacklist is null or
     * empty, sharpening is allowed. Otherwise the device fingerprint is compared with each
     * blacklist entry ignoring case, and any match turns it off.
     */
    private boolean isSharpeningAllowed() {
        int renderType = RtcConfig.getRenderType();
        if (renderType != 0) {
            VIULogger.water(VIULogger.DEBUG, TAG, "Non OpenGL rendering : " + renderType);
            return false;
        }
        //锐化黑名单
        boolean isSharpeningBlacklist = false;
        if (CloudConfigCenter.getInstance().getCloudConfig() != null && CloudConfigCenter.getInstance().getCloudConfig().getBody() != null) {
            List<String> sharpeningDeviceBlackList = CloudConfigCenter.getInstance().getCloudConfig().getBody().getSharpeningDeviceBlackList();
            DeviceInfoEntity deviceInfo = DeviceInfoCollector.getInstance().createDeviceInfo();
            // The fingerprint joins brand, model, board and hardware with hyphens. A blacklist
            // entry must therefore match all four parts, apart from letter case; an entry naming
            // only a brand or model never matches.
            String deviceFinger = deviceInfo.brand + "-" + deviceInfo.model + "-" + deviceInfo.board + "-" + deviceInfo.hardware;
            VIULogger.water(VIULogger.DEBUG, TAG, "deviceFinger: " + deviceFinger);
            if (sharpeningDeviceBlackList == null || sharpeningDeviceBlackList.size() == 0)
                return true;
            for (int i = 0; i < sharpeningDeviceBlackList.size(); i++) {
                if (deviceFinger.equalsIgnoreCase(sharpeningDeviceBlackList.get(i))) {
                    isSharpeningBlacklist = true;
                    break;
                }
            }
        }
        return !isSharpeningBlacklist;
    }

    /**
     * Thread created by the most recent launchGame call, replaced on each call; interruptLaunch
     * acts on it.
     */
    Thread launchThread;

    /**
     * Launch outcome, delivered on the launch thread. Failure covers a missing or unsuccessful
     * reply after the retry, an IOException and a JSON build error. An interrupted launch calls
     * neither method.
     */
    public interface LsLaunchCallBack {
        void onLaunchSuccess(long launchWaitSec);

        void onLaunchFailed();
    }

    /**
     * Sets the interrupt flag on the launch thread if it is still running. sendLaunchRequest
     * checks that flag only on entry, before each attempt, so the flag stops the next retry rather
     * than the request already in progress. The catch also absorbs the exception raised when
     * launchGame has never run and launchThread is still null.
     */
    public void interruptLaunch() {
        try {
            if (launchThread.isAlive()) {
                launchThread.interrupt();
            }
        } catch (Exception e) {
            VIULogger.water(VIULogger.ERROR, TAG, "interrupt error");
        }
    }

    /**
     * Posts one launch attempt. It returns the host's startupWaitSeconds on success, -9999 if the
     * thread was interrupted before the attempt, and -1 once attempts run out or an IOException
     * occurs. A missing, unparseable or non-zero reply throws LaunchException inside the try; the
     * catch turns it into a recursive retry while retryCount is below maxRetryCount. Example:
     * attempt 1 gets retCode 5 and retries; attempt 2 fails the same way and returns -1.
     */
    public long sendLaunchRequest(NvHttp nvHttp, String requestBodyJson, JSONObject jsonObject) {

        if (Thread.currentThread().isInterrupted()) {

            VIULogger.water(VIULogger.ERROR, TAG, "thread interrupted, ready to exit");
            return -9999;
        }
        String launchUrl = "";
        // Incremented before the request, so the value in the response log and in the retry test
        // already counts this attempt.
        retryCount++;
        try {

            launchUrl = buildLaunchUrl(DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort());

            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_LAUNCH_REQ_LAUNCH,
                    "req launch app" + String.format(", url:%s,body:%s", launchUrl, requestBodyJson));
            VIULogger.water(VIULogger.SERVER, TAG,
                    "req launch app" + String.format(", url:%s,body:%s", launchUrl, requestBodyJson));

            TimelineLogger.logStep("LS: send launch app");
            String result = nvHttp.postJson(launchUrl, requestBodyJson);
            String responseRecord = "url:" + launchUrl + ",body:" + result + ",times: " + retryCount;
            VIULogger.water(VIULogger.SERVER, TAG,
                    "receive " + responseRecord);
            LsLaunchRspEntity responseEntity = null;
            try {
                responseEntity = new Gson().fromJson(result, new TypeToken<LsLaunchRspEntity>() {
                }.getType());
            } catch (Exception e) {
                // no need care parse error
            }
            // A malformed body leaves responseEntity null, so it takes the same
            // report-then-LaunchException path as an empty body and is retried.
            if (responseEntity == null) {
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_START_STREAM_LAUNCH_RESPONSE_NULL_FAILED, responseRecord);
                throw new LaunchException();
            }
            if (responseEntity.getRetCode() == 0) {
                TimelineLogger.logStep("LS: receive launch app");

                // The colour space is recorded only when a StreamState exists; the session fields
                // below are written unconditionally.
                StreamState streamState = DataCenter.getInstance().getStreamState();
                if (streamState != null) {
                    streamState.csMode = VideoColorSpace.getColorSpaceByValue(responseEntity.colorSpace);
                }


                DataCenter.getInstance().getConnectionInfo().setLsVersion(responseEntity.lsVersion);
                DataCenter.getInstance().getLsSession().setASessionId(responseEntity.aSessionId);
                DataCenter.getInstance().getLsSession().setVSessionId(responseEntity.vSessionId);
                DataCenter.getInstance().getLsSession().setCSessionId(responseEntity.cSessionId);
                DataCenter.getInstance().getLsSession().setWaitSecondsAfterRR1(responseEntity.waitSecondsAfterRR1);


                DataCenter.getInstance().getLsSession().setSupportInputAudio(responseEntity.supportInputAudio);


                // An unsupported codec profile is only reported; the launch still counts as
                // successful.
                if (!VideoCapabilityUtil.isProfileSupported(responseEntity.videoCodecProfile)) {
                    AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_LAUNCH_RESPONSE_LEVEL_INVALID);
                }

                DataCenter.getInstance().getLsSession().setGameServerType(responseEntity.gameServerType);
                DataCenter.getInstance().getLsSession().setSupportMultiTouch(responseEntity.supportMultiTouch);
                DataCenter.getInstance().getLsSession().setSrLevel(responseEntity.srLevel);
                DataCenter.getInstance().getLsSession().setFinalCodec(responseEntity.finalCodec);
                DataCenter.getInstance().getLsSession().setSceneWindows(responseEntity.sceneWindowsEx);
                DataCenter.getInstance().getLsSession().setVideoCodec(responseEntity.videoCodec);
                DataCenter.getInstance().getLsSession().setAudioDownlinkProcess(responseEntity.enableAudioDownlinkProcess);
                DataCenter.getInstance().getLsSession().setVideoDownlinkProcess(responseEntity.enableVideoDownlinkProcess);
                LsLaunchRspEntity.VPadInfo vpadResponseBody = responseEntity.getVPadResponseBody();
                if (vpadResponseBody != null){
                    DataCenter.getInstance().getLsSession().setVpadCapability(vpadResponseBody.vpadCapability);
                    // maxVpadNum is stored only when vpadCapability is 1; for any other value the
                    // session keeps whatever maximum it held before.
                    if (vpadResponseBody.vpadCapability == 1){
                        DataCenter.getInstance().getLsSession().setMaxVpadNum(vpadResponseBody.maxVpadNum);
                    }
                }

                // Passes the desktop size chosen by the host to app listeners under status 2066,
                // before the wait time is returned.
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2066,
                        responseEntity.desktopWidth, responseEntity.desktopHeight, 0,
                        "resolution changed");


                // This is the only success exit; every other path ends in LaunchException or
                // returns -1 or -9999.
                return responseEntity.startupWaitSeconds;
            }

            // ReportCode.getEnum receives the server code together with 1002 and a fixed
            // description for 1100202, or with 2007 and empty text for any other non-zero code.
            // Both branches then fall through to LaunchException and the retry check.
            if (responseEntity.retCode == 1100202) {
                AppReportDispatcher.getInstance().postReport(ReportCode.getEnum(
                        responseEntity.retCode, 1002, true, "无效的游戏ID"), responseRecord);
            } else {
                AppReportDispatcher.getInstance().postReport(ReportCode.getEnum(
                        responseEntity.retCode, 2007, true, ""), responseRecord);
            }

            throw new LaunchException();

        } catch (LaunchException e) {
            // Retries go through appendForwardInfo, so the body reflects the session's current
            // forwarding entries; if that returns null, the earlier body string is reused. The
            // retried call's result, including -9999 from an interrupt, is returned as is. Once
            // retryCount reaches maxRetryCount this catch falls through to return -1.
            if (retryCount < maxRetryCount) {
                String data = appendForwardInfo(jsonObject);
                return sendLaunchRequest(nvHttp, data != null ? data : requestBodyJson, jsonObject);
            }
        } catch (IOException e) {
            e.printStackTrace();
            String responseRecord = "url:" + launchUrl + ",times: " + retryCount + ",exception:" + e;
            ErrorReporter.getInstance().reportError("launch http execute exception," + responseRecord, 0);

        }
        return -1;
    }

    /**
     * Unlike the other builders, it takes host and port as arguments; sendLaunchRequest passes the
     * session's values.
     */
    String buildLaunchUrl(String domain, int port) throws IOException {
        String uri = null;
        try {
            uri = new URI("https", null, domain, port, "/launch", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return uri;
    }

    /**
     * Asks the host to switch the stream size, on a new thread. A reply with retCode 0 passes the
     * desktop width and height returned by the host to onSuccess, rather than the requested ones.
     * Otherwise codeDesc, a parse failure or the exception message goes to onFailed. Callbacks run
     * on that worker thread.
     */
    public void changeResolution(final int desiredWidth, final int desiredHeight, final int forceHeight, final OnChangeResolutionCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("flowId", DataCenter.getInstance().getLsSession().getFlowId());
                    jsonObject.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
                    jsonObject.put("desiredWidth", desiredWidth);
                    jsonObject.put("desiredHeight", desiredHeight);
                    // requestId is a fresh random 10-character alphanumeric string on every call,
                    // so two identical resize requests still carry different ids.
                    jsonObject.put("requestId", SystemUtils.randomAlphanumeric(10));
                    jsonObject.put("forceHeight", forceHeight);
                    String requestBodyJson = jsonObject.toString();
                    String changeResoUrl = buildChangeResolutionUrl();
                    NvHttp nvHttp = new NvHttp();


                    VIULogger.water(VIULogger.SERVER, TAG,
                            "req startChangeResolution " + String.format(", url:%s,body:%s", changeResoUrl, requestBodyJson));
                    String result = nvHttp.postJson(changeResoUrl, requestBodyJson);

                    VIULogger.water(VIULogger.SERVER, TAG, "rsp startChangeResolution,data:" + result);
                    ResponseEntity responseEntity = (ResponseEntity) new Gson().fromJson(result, new TypeToken<ResponseEntity>() {
                    }.getType());
                    if (responseEntity == null) {
                        if (callBack != null)
                            callBack.onFailed("entity reflect error");
                    } else {
                        if (responseEntity.retCode == 0) {
                            if (callBack != null)
                                callBack.onSuccess(responseEntity.desktopWidth, responseEntity.desktopHeight);
                        } else {
                            if (callBack != null)
                                callBack.onFailed(responseEntity.codeDesc);
                        }
                    }

                } catch (Exception e) {
                    if (callBack != null)
                        callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                    VIULogger.water(VIULogger.SERVER, TAG,
                            "send startChangeResolution exception:" + e.getMessage());
                }
            }
        }).start();
    }


    /**
     * Downloads a named file from the host. An empty fileName fails at once on the caller's
     * thread; everything else runs on a new thread. A successful response whose start parses as
     * JSON is reported as a missing file. Otherwise the buffered stream goes to onDownloadResult
     * and then, when savePath is non-empty, is copied to that path in 1 MiB chunks, ending with
     * onSuccess(savePath).
     */
    public void getFileData(final String fileName, final String savePath, final OnFileDataCallBack callBack) {
        if (TextUtils.isEmpty(fileName)) {
            if (callBack != null)
                callBack.onFailed("fileName cannot be empty");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;

                Response response = null;
                BufferedInputStream bufferedInputStream = null;
                try {
                    Map<String, String> requestMap = new HashMap<>();
                    requestMap.put("flowId", DataCenter.getInstance().getLsSession().flowId);
                    requestMap.put("fileName", fileName);
                    requestMap.put("deviceId", DataCenter.getInstance().getConnectionInfo().deviceId);
                    requestMap.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
                    // type is sent as the literal string "2"; saveScreenshotFile calls the same
                    // endpoint without this parameter.
                    requestMap.put("type", "2");
                    String getFileDataUrl = buildFileUrl();
                    NvHttp nvHttp = new NvHttp();
                    response = nvHttp.getWithParams(getFileDataUrl, requestMap);
                    VIULogger.water(VIULogger.WATER, TAG, "receive code: " + response.code());

                    // The status must be 2xx and the body present; any other response reports only
                    // its HTTP code and reads nothing.
                    if (response.isSuccessful() && response.body() != null) {
                        InputStream inputStream = response.body().byteStream();
                        bufferedInputStream = new BufferedInputStream(inputStream);
                        // a JSON body instead of file data means the server reported an error
                        if (isJsonStream(bufferedInputStream)) {
                            if (callBack != null)
                                callBack.onFailed("file does not exist");
                            return;
                        } else {

                            // onDownloadResult receives the same stream that the save loop reads
                            // afterwards, so any bytes the callback consumes are not written to
                            // savePath.
                            if (callBack != null)
                                callBack.onDownloadResult(bufferedInputStream);
                            // With an empty savePath the method ends after onDownloadResult;
                            // onSuccess is not called on this path.
                            if (TextUtils.isEmpty(savePath)) {
                                VIULogger.water(VIULogger.WATER, TAG, "SavePath is empty, do not save");
                                return;
                            }
                            File saveFile = new File(savePath);
                            fileOutputStream = new FileOutputStream(saveFile);
                            byte[] temp = new byte[1024 * 1024];
                            int len;
                            while ((len = bufferedInputStream.read(temp)) != -1) {
                                fileOutputStream.write(temp, 0, len);
                            }
                            fileOutputStream.flush();
                            if (callBack != null)
                                callBack.onSuccess(savePath);

                        }

                    } else {
                        if (callBack != null)
                            callBack.onFailed("errorCode: " + response.code());

                    }
                } catch (Exception e) {


                    if (callBack != null)
                        callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                    VIULogger.water(VIULogger.SERVER, TAG,
                            "getFileData exception:" + e.getMessage());
                } finally {
                    // finally closes the response, the buffered stream and the file on every exit,
                    // including the early returns for a JSON body or an empty savePath.
                    if (response != null)
                        response.close();
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Registers a virtual pad through /addVPad2 on the shared network executor rather than a new
     * thread. The stream is identified by the session's flowId and the cSessionId stored by
     * sendLaunchRequest. retCode 0 passes the whole AddVPadBean to onSuccess; any other code
     * passes its codeDesc to onFailed, as do a null parse result and an exception.
     */
    public void addVPad(final String name, final int dpadId, final PlayCallback playCallback) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("flowId", DataCenter.getInstance().getLsSession().getFlowId());
                    jsonObject.put("cSessionId", DataCenter.getInstance().getLsSession().getCSessionId());
                    jsonObject.put("dpadId", dpadId);
                    jsonObject.put("vpadName", name);
                    String requestBodyJson = jsonObject.toString();
                    String addPadUrl = buildUrl("/addVPad2");
                    NvHttp nvHttp = new NvHttp();

                    VIULogger.water(VIULogger.SERVER, TAG,
                            "req addVPadLsHttp " + String.format(", url:%s,body:%s", addPadUrl, requestBodyJson));
                    String result = nvHttp.postJson(addPadUrl, requestBodyJson);
                    VIULogger.water(VIULogger.SERVER, TAG, "rsp addVPadLsHttp, " + result);
                    AddVPadBean addVPadBean = new Gson().fromJson(result, AddVPadBean.class);
                    if (addVPadBean == null) {
                        if (playCallback != null)
                            playCallback.onFailed("entity reflect error");
                    } else {
                        if (addVPadBean.getRetCode() == 0) {
                            if (playCallback != null)
                                playCallback.onSuccess(addVPadBean);
                        } else {
                            if (playCallback != null)
                                playCallback.onFailed(addVPadBean.getCodeDesc());
                        }
                    }

                } catch (Exception e) {
                    if (playCallback != null)
                        playCallback.onFailed(e.getMessage());
                    e.printStackTrace();
                    VIULogger.water(VIULogger.SERVER, TAG,
                            "send addVPadLsHttp exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Mirror of addVPad for /removeVPad2. It identifies the pad by vpadId and dpadId and hands
     * back a FreeVPadBean; the log text calls it freeVPad.
     */
    public void removeVPad(final int vpadId, final int dpadId, final PlayCallback2 playCallback) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("flowId", DataCenter.getInstance().getLsSession().getFlowId());
                    jsonObject.put("cSessionId", DataCenter.getInstance().getLsSession().getCSessionId());
                    jsonObject.put("vpadId", vpadId);
                    jsonObject.put("dpadId", dpadId);
                    String requestBodyJson = jsonObject.toString();
                    String removePadUrl = buildUrl("/removeVPad2");
                    NvHttp nvHttp = new NvHttp();

                    VIULogger.water(VIULogger.SERVER, TAG,
                            "req freeVPadLsHttp " + String.format(", url:%s,body:%s", removePadUrl, requestBodyJson));
                    String result = nvHttp.postJson(removePadUrl, requestBodyJson);
                    VIULogger.water(VIULogger.SERVER, TAG, "rsp freeVPadLsHttp, " + result);
                    FreeVPadBean freeVPadBean = new Gson().fromJson(result, FreeVPadBean.class);
                    if (freeVPadBean == null) {
                        if (playCallback != null)
                            playCallback.onFailed("entity reflect error");
                    } else {
                        if (freeVPadBean.getRetCode() == 0) {
                            if (playCallback != null)
                                playCallback.onSuccess(freeVPadBean);
                        } else {
                            if (playCallback != null)
                                playCallback.onFailed(freeVPadBean.getCodeDesc());
                        }
                    }

                } catch (Exception e) {
                    if (playCallback != null)
                        playCallback.onFailed(e.getMessage());
                    e.printStackTrace();
                    VIULogger.water(VIULogger.SERVER, TAG,
                            "send freeVPadLsHttp exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches a file from the getFile endpoint and writes the whole body to a timestamped .jpg in
     * dir. Validation runs on the caller's thread and calls callBack without a null check, so
     * callBack must be non-null. dir is created with File.mkdir, which makes only the last path
     * segment; a missing parent leaves dir absent and the directory check fails.
     */
    public void saveScreenshotFile(final String fileName, final String dir, final OnResultCallBack callBack) {

        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dir)) {
            callBack.onFailed("downLoadFileName or dir can not be null");
            return;
        }
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        if (!fileDir.isDirectory()) {
            callBack.onFailed("dir must be a directory");
            return;
        }
        Date date = new Date();
        // The pattern MM-dd-HH:mm:ss in the default locale gives one name per second. Two calls
        // within the same second target the same path, and FileOutputStream replaces the earlier
        // file with the later one.
        DateFormat sdf = new SimpleDateFormat("MM-dd-HH:mm:ss", Locale.getDefault());
        String picName = sdf.format(date);
        final String path = fileDir + File.separator + "fileShot-" + picName + ".jpg";


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> requestMap = new HashMap<>();
                    requestMap.put("flowId", DataCenter.getInstance().getLsSession().flowId);
                    requestMap.put("fileName", fileName);
                    requestMap.put("deviceId", DataCenter.getInstance().getConnectionInfo().deviceId);
                    requestMap.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
                    String getFileDataUrl = buildFileUrl();
                    NvHttp nvHttp = new NvHttp();
                    Response response = nvHttp.getWithParams(getFileDataUrl, requestMap);
                    VIULogger.water(VIULogger.WATER, TAG, "receive code: " + response.code());

                    if (response.isSuccessful()) {
                        // The body is read fully into memory and written in one call, unlike the
                        // chunked copy in getFileData.
                        byte[] temp = response.body().bytes();
                        FileOutputStream fileOutputStream = new FileOutputStream(path);
                        fileOutputStream.write(temp, 0, temp.length);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        callBack.onSuccess(path);

                    } else {
                        callBack.onFailed("errorCode: " + response.code());
                    }
                    response.body().close();
                } catch (Exception e) {


                    if (callBack != null)
                        callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                    VIULogger.water(VIULogger.SERVER, TAG,
                            "send startFileShot exception:" + e.getMessage());
                }
            }
        }).start();
    }


    /**
     * Requests a screenshot on a new thread and hands the raw response bytes to onSuccess without
     * decoding them; a non-2xx status goes to onFailed with its code. callBack is null-checked
     * only on the exception path.
     */
    public void takeScreenshot(final OnScreenshotCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> requestMap = new HashMap<>();
                try {
                    requestMap.put("flowId", DataCenter.getInstance().getLsSession().getFlowId());
                    requestMap.put("clientType", DataCenter.getInstance().getSettings().getClientPlatform());
                    requestMap.put("deviceId", DataCenter.getInstance().getConnectionInfo().deviceId);
                    requestMap.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
                    String screenshotUrl = buildScreenshotUrl();
                    NvHttp nvHttp = new NvHttp();
                    Response response = nvHttp.getWithParams(screenshotUrl, requestMap);
                    VIULogger.water(VIULogger.SERVER, TAG, "rsp startPrintScreen,data:" + response.code());
                    if (response.isSuccessful()) {
                        byte[] temp = response.body().bytes();
                        callBack.onSuccess(temp);
                    } else {
                        callBack.onFailed("errorCode: " + response.code());
                    }
                    response.body().close();

                } catch (Exception e) {
                    if (callBack != null)
                        callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                    VIULogger.water(VIULogger.SERVER, TAG, "send restart exception:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Posts the settings' baseInfo to the host on a new thread. retCode 0 calls onSuccess;
     * otherwise codeDesc, a null parse result or the exception message reaches onFailed.
     */
    public void updateBaseInfo(final BaseCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("flowId", DataCenter.getInstance().getLsSession().getFlowId());
                    jsonObject.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
                    jsonObject.put("baseInfo",DataCenter.getInstance().getSettings().getBaseInfo());
                    String requestBodyJson = jsonObject.toString();
                    String updateBaseInfoUrl = buildUpdateBaseInfoUrl();
                    NvHttp nvHttp = new NvHttp();


                    VIULogger.water(VIULogger.SERVER, TAG,
                            "req startUpdateBaseInfo " + String.format(", url:%s,body:%s", updateBaseInfoUrl, requestBodyJson));
                    String result = nvHttp.postJson(updateBaseInfoUrl, requestBodyJson);
                    VIULogger.water(VIULogger.SERVER, TAG, "rsp startUpdateBaseInfo,data:" + result);
                    ResponseEntity responseEntity = (ResponseEntity) new Gson().fromJson(result, new TypeToken<ResponseEntity>() {
                    }.getType());
                    if (responseEntity == null) {
                        if (callBack != null)
                            callBack.onFailed("entity reflect error");
                    } else {
                        if (responseEntity.retCode == 0) {
                            if (callBack != null)
                                callBack.onSuccess();
                        } else {
                            if (callBack != null)
                                callBack.onFailed(responseEntity.codeDesc);
                        }
                    }
                } catch (Exception e) {
                    if (callBack != null)
                        callBack.onFailed(e.getMessage());
                    e.printStackTrace();
                    VIULogger.water(VIULogger.SERVER, TAG, "send restart exception:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Asks the host to restart the game. A call made while an earlier restart is still pending
     * returns silently without touching the callback. The flag is checked and set on the caller's
     * thread and cleared by the worker.
     */
    public void restartGame(final OnRestartGameCallBack callBack) {
        if (restarting) {
            return;
        }
        restarting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("flowId", DataCenter.getInstance().getLsSession().getFlowId());
                    jsonObject.put("gid", DataCenter.getInstance().getLsSession().getGid());
                    jsonObject.put("userId", DataCenter.getInstance().getSettings().appUserId);
                    jsonObject.put("deviceId", DataCenter.getInstance().getConnectionInfo().deviceId);
                    jsonObject.put("clientType", DataCenter.getInstance().getSettings().getClientPlatform());
                    jsonObject.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
                    String requestBodyJson = jsonObject.toString();
                    String restartUrl = buildRestartUrl();
                    NvHttp nvHttp = new NvHttp();

                    VIULogger.water(VIULogger.SERVER, TAG,
                            "req restart " + String.format(", url:%s,body:%s", restartUrl, requestBodyJson));
                    String result = nvHttp.postJson(restartUrl, requestBodyJson);
                    VIULogger.water(VIULogger.SERVER, TAG, "rsp restart,data:" + result);
                    ResponseEntity responseEntity = (ResponseEntity) new Gson().fromJson(result, new TypeToken<ResponseEntity>() {
                    }.getType());
                    if (responseEntity == null) {
                        if (callBack != null)
                            callBack.onFailed("entity reflect error");
                        restarting = false;
                    } else {
                        if (responseEntity.retCode == 0) {
                            if (callBack != null) {
                                callBack.onSuccess();
                                restarting = false;
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onFailed(responseEntity.codeDesc);
                                restarting = false;
                            }
                        }
                    }
                    // Clears the flag after all reply branches. This covers a successful or failed
                    // reply when callBack is null, because the resets inside the branches sit
                    // within the null checks.
                    restarting = false;
                } catch (Exception e) {
                    if (callBack != null)
                        callBack.onFailed(e.getMessage());
                    restarting = false;
                    e.printStackTrace();
                    VIULogger.water(VIULogger.SERVER, TAG, "send restart exception:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Marks the stream state as launching, then runs startLaunch on a thread named LsLaunchGame
     * and reports through launchCallBack on that thread. A -9999 result exits with no callback,
     * and any other negative result becomes onLaunchFailed. On success it posts a first-try or
     * retried report, sets launched, stamps the success time, may post one IPv6 diagnostic report
     * and passes the wait to onLaunchSuccess.
     */
    public void launchGame(LsLaunchCallBack launchCallBack) {
        VIULogger.water(VIULogger.INFO, TAG, "API-> launchGame");
        retryCount = 0;
        DataCenter.getInstance().getStreamState().setConnectStatus(StreamState.ConnectStatus.launch);
        launchThread = new Thread("LsLaunchGame") {
            @Override
            public void run() {
                try{
                    launchStartTime = System.currentTimeMillis();
                    long launchWaitSec = startLaunch();
                    if (launchWaitSec == -9999) {
                        VIULogger.water(VIULogger.ERROR, TAG, "thread exit");
                        return;
                    }
                    // A negative value here is the -1 that sendLaunchRequest returns when attempts
                    // run out or an IOException occurs.
                    if (launchWaitSec < 0) {
                        ErrorReporter.getInstance().reportError("Failed to launch application", 0);
                        throw new LaunchException();
                    }

                    // retryCount still holds the number of attempts made, so 2 means the first
                    // attempt failed and the retry succeeded.
                    if (retryCount > 1) {

                        AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_START_STREAM_LAUNCH_RETRY_SUCC, "", 0, 0, "", launchStartTime);

                    } else {
                        AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_START_STREAM_LAUNCH_SUCC, "", 0, 0, "", launchStartTime);
                    }
                    launched = true;
                    DataCenter.getInstance().getDebugSettings().launchSuccessTime = System.currentTimeMillis();
                    // 添加IPV6及相关上报
                    if (DataCenter.getInstance().getLsSession().hasIpv6InLsEntities()) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPV6_STREAM);
                    } else if (DataCenter.getInstance().getSettings().isIpV6Priority) {
                        if (DataCenter.getInstance().getLsSession().isIpv4DomainParseFailed()) {
                            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPV4_DOMAIN_PARSE_FAILED);
                        } else if (DataCenter.getInstance().getLsSession().isIpv4DomainNotExistIpv6()) {
                            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPV4_DOMAIN_NOT_EXIST_IPV6);
                        } else if (DataCenter.getInstance().getLsSession().isIpv4Ipv6NotConnect()) {
                            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPV4_IPV6_NOT_CONNECT);
                        }
                    }
                    if (launchCallBack != null)
                        launchCallBack.onLaunchSuccess(launchWaitSec);
                } catch (LaunchException e1) {
                    if (launchCallBack != null)
                        launchCallBack.onLaunchFailed();
                }
            }
        };
        launchThread.start();
    }


    String buildCancelUrl() throws IOException {
        String uri = null;
        try {
            uri = new URI("https", null, DataCenter.getInstance().getLsSession().getLsHostIp(), DataCenter.getInstance().getLsSession().getStreamPort(), "/cancel", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return uri;
    }


    /**
     * Builds the launch body from DataCenter, settings and device capabilities, attaches logging
     * hooks to a new NvHttp, and returns sendLaunchRequest's result unchanged, including -1 and
     * -9999. Only a JSONException becomes LaunchException here. The body and URL read the
     * session's host, port, flowId and gid at call time.
     */
    public long startLaunch() throws LaunchException {
        long launchWaitTime = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientId", DataCenter.getInstance().getStreamState().getClientId());
            jsonObject.put("flowId", DataCenter.getInstance().getLsSession().getFlowId());
            jsonObject.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
            jsonObject.put("gid", DataCenter.getInstance().getLsSession().getGid());
            jsonObject.put("userId", DataCenter.getInstance().getSettings().appUserId);
            jsonObject.put("connectionType", RtcConfig.getConnectionTypeName());
            // videoDataType is added only for protocol type 3; other protocols omit the key.
            if (RtcConfig.getProtocolType() == 3) {
                jsonObject.put("videoDataType", "raw.h264");
            }
            jsonObject.put("videoLevel", DataCenter.getInstance().getStreamState().getVideoLevel());
            // getDesiredSize supplies width in slot 0 and height in slot 1.
            int[] sizes = SystemUtils.getDesiredSize();
            jsonObject.put("desiredWidth", sizes[0]);
            jsonObject.put("desiredHeight", sizes[1]);

            int decoderMaxHeight = CloudDataHelper.getMaxHeightForCloudData();
            // A decoder height limit from cloud data is sent only when positive; 0 or less omits
            // the key.
            if (decoderMaxHeight > 0) {
                jsonObject.put("decoderHeightLimited", decoderMaxHeight);
            }

            jsonObject.put("maxFps", DataCenter.getInstance().getStreamState().fpsSetting);

            jsonObject.put("gamescreen", DataCenter.getInstance().getStreamState().orientation == PlayOrientation.LANDSCAPE ? "landscape" : "portrait");
            jsonObject.put("clientSupportHevc", Av1Helper.getClientSupportHevc());

            jsonObject.put("withHWCursor", DataCenter.getInstance().getConnectionInfo().withHWCursor);
            jsonObject.put("clientType", DataCenter.getInstance().getSettings().getClientPlatform());

            DomainParseEntity domainParseEntity = DataCenter.getInstance().getLsSession().getDomainEntity();
            // Same forwarding fields as appendForwardInfo, plus forceAudioDataChannel 0; without a
            // domain entity none of them are sent.
            if (domainParseEntity != null) {
                CopyOnWriteArrayList<AddressUseStatus> mAddressUseStatuses = domainParseEntity.mAddressUseStatuses;
                jsonObject.put("forceAudioDataChannel", 0);
                jsonObject.put("forwardIp", DataCenter.getInstance().getLsSession().getAddressByType(mAddressUseStatuses, AddressUseStatus.ConnectType.ipv4).getAddress());
                jsonObject.put("forwardIpV6", DataCenter.getInstance().getLsSession().getAddressByType(mAddressUseStatuses, AddressUseStatus.ConnectType.ipv6).getAddress());
                jsonObject.put("forwardPortType", domainParseEntity.portType);
                if (domainParseEntity.portType == 0) {
                    jsonObject.put("forwardPort", DataCenter.getInstance().getLsSession().getForwardPort());
                    jsonObject.put("forwardPortV6", DataCenter.getInstance().getLsSession().getForwardPort());
                } else {
                    jsonObject.put("forwardPortMap", domainParseEntity.getForwardPortJson());
                }
            }

            jsonObject.put("vibration", true);
            //extend params
            if (!TextUtils.isEmpty(DataCenter.getInstance().getSettings().lsLaunchExternalParams))
                jsonObject.put("params", DataCenter.getInstance().getSettings().lsLaunchExternalParams);

            jsonObject.put("hostMethod", DataCenter.getInstance().getSettings().getSupportModeMask());
            jsonObject.put("joinMethod", DataCenter.getInstance().getSettings().getJoinModeMask());
            jsonObject.put("targetUuid", DataCenter.getInstance().getSettings().getTargetUuid());

            // Session ids are echoed back from the session; on a relaunch they carry the values
            // stored by the previous successful reply.
            jsonObject.put("aSessionId", DataCenter.getInstance().getLsSession().getASessionId());
            jsonObject.put("vSessionId", DataCenter.getInstance().getLsSession().getVSessionId());
            jsonObject.put("cSessionId", DataCenter.getInstance().getLsSession().getCSessionId());
            jsonObject.put("deviceId", DataCenter.getInstance().getConnectionInfo().deviceId);

            // startFlag is 1 when GameFlowManager reports that a game is already playing,
            // otherwise 0.
            jsonObject.put("startFlag", GameFlowManager.getInstance().isPlaying() ? 1 : 0);
            jsonObject.put("supportVideoCodecProfiles", VideoCapabilityUtil.formatCodecProfiles(VideoCapabilityUtil.getCodecProfiles()));
            jsonObject.put("requestUseServerCursorData", true);
            jsonObject.put("enableVfr", DataCenter.getInstance().getSettings().isEnableVfr()? 1: 0);
            jsonObject.put("enableSEIInfo", 1);
            jsonObject.put("orientationType", DataCenter.getInstance().getStreamState().getPendingCount());
            jsonObject.put("clientNetworkType", NetWorkUtils.getNetWorkStateNew(DataCenter.getInstance().getSettings().appContext));
            jsonObject.put("imeType", DataCenter.getInstance().getSettings().isEnableSdkIme() ? 1 : 0);
            jsonObject.put("keyboardType", InputBindingManager.getInstance().isKeyboardEnabled() ? 1 : 0);
            jsonObject.put("audioVolume",DataCenter.getInstance().getSettings().volume);
            jsonObject.put("screen_density", SystemUtils.getDensityDpi());
            jsonObject.put("localInputType", DataCenter.getInstance().getSettings().isEnableSdkIme() && DataCenter.getInstance().getSettings().isEnableNativeIme() ? 1 : 0);
            jsonObject.put("recvDownloadDirChange", DataCenter.getInstance().getConnectionInfo().getRecvDownloadDirChange());
            jsonObject.put("bitrateGuidanceAdjustMode", DataCenter.getInstance().getSettings().getBitrateAdjustMode().ordinal());

            // The sharpening decision is stored in settings and also sent as supportSR, so the
            // local setting and the request agree.
            boolean isSharpeningAllowed = isSharpeningAllowed();
            DataCenter.getInstance().getSettings().setOpenSharp(isSharpeningAllowed);
            jsonObject.put("supportSR", isSharpeningAllowed ? 1 : 0);
            jsonObject.put("supportPath", 1);

            // Reads clientSupportHevc back from the body so that supportCodecs agrees with it.
            // HEVC counts as supported only when that value reads as integer 1; a missing or
            // non-numeric value falls back to 0.
            jsonObject.put("supportCodecs", Av1Helper.getSupportCodecs(jsonObject.optInt("clientSupportHevc", 0) == 1));

            String requestBodyJson = jsonObject.toString();
            NvHttp nvHttp = new NvHttp();
            // The event listener and both interceptors share one label and report code, so every
            // step of the launch request is reported under CODE_LS_LAUNCH_STEP.
            nvHttp.setEventListener(new HttpEventLogger("ls launch", ReportCode.CODE_LS_LAUNCH_STEP));
            nvHttp.setInterceptor(NetworkInterceptors.create("ls launch", ReportCode.CODE_LS_LAUNCH_STEP));
            nvHttp.setNetworkInterceptor(HttpInterceptors.create("ls launch", ReportCode.CODE_LS_LAUNCH_STEP));

            // Reset again so a direct startLaunch call, without launchGame, still counts from
            // attempt 1.
            retryCount = 0;

            launchWaitTime = sendLaunchRequest(nvHttp, requestBodyJson, jsonObject);
        } catch (JSONException jsonException) {
            ErrorReporter.getInstance().reportError(jsonException.getMessage(), 0);
            throw new LaunchException();

        }

        return launchWaitTime;
    }


    /**
     * Posts the cancel request synchronously on the calling thread. The cancel-success report is
     * sent whenever postJson returns, whatever the reply contains; any exception is logged and
     * swallowed.
     */
    public void quitApp() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("flowId", DataCenter.getInstance().getLsSession().getFlowId());
            jsonObject.put("gid", DataCenter.getInstance().getLsSession().getGid());
            jsonObject.put("userId", DataCenter.getInstance().getSettings().appUserId);
            jsonObject.put("deviceId", DataCenter.getInstance().getConnectionInfo().deviceId);
            String requestBodyJson = jsonObject.toString();
            String cancelurl = buildCancelUrl();
            NvHttp nvHttp = new NvHttp();

            VIULogger.water(VIULogger.SERVER, TAG, "req quit app" + String.format(", url:%s,body:%s", cancelurl, requestBodyJson));
            String result = nvHttp.postJson(cancelurl, requestBodyJson);
            VIULogger.water(VIULogger.SERVER, TAG, "rsp quit app,data:" + result);

            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_START_STREAM_CANCEL_SUCCESS);

        } catch (Exception e) {
            e.printStackTrace();
            VIULogger.water(VIULogger.SERVER, TAG, "send quit app exception:" + e.getMessage());
        }
    }


    /**
     * Does nothing unless a launch has succeeded; otherwise it runs quitApp on a thread named
     * LsQuitGame, so the caller does not wait for the network call.
     */
    public void quitGame() {
        if (!launched) {
            return;
        }
        VIULogger.water(VIULogger.INFO, TAG, "API-> quitGame");

        new Thread("LsQuitGame") {
            @Override
            public void run() {
                try {
                    quitApp();
                } catch (Exception e) {
                }
            }
        }.start();
    }
}
