/*
 * Mutable set of debug and diagnostic switches for one play session, reached through
 * DataCenter.getDebugSettings. Most members are plain public fields or setters, and several
 * setters log the new value. addLog fills a bounded in-memory log buffer, and getLogText reads it
 * back as one string. sendDebugOptions is the one method that uses the network: it reads the flow
 * id, host and control port from the shared PlaySessionData, posts the input debug options to that
 * host, and reports the outcome with toasts on the main thread.
 */
package com.draletro.core.datacenter;

import android.widget.Toast;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.dns.CommonDns;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpCallback;
import com.draletro.play.utils.HttpClient;
import com.draletro.play.utils.HttpEventListener;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugSettings {
    public boolean lsLogEnabled = false;
    public int videoFrameCount;
    public boolean debugFlag = false;
    public int testConfig ;
    public List<String> logLines = new ArrayList<>();
    public boolean hdrEnabled = false;
    public boolean lowLatencyMode;
    public boolean videoMuted;
    public boolean audioMuted;
    public long lastTimestamp = 0;
    public boolean renderOn;
    /**
     * Upper bound on logLines, changed through setLimit.
     */
    private int logLimit = 20;
    public boolean ready = false;
    /**
     * renderType, pacingMode and frameMode here, and debugLevel, debugVPadNum and debugDecode
     * below, start at -1. reset clears none of them, so a value set earlier survives it.
     */
    private int renderType = -1;
    private int pacingMode = -1;
    private int frameMode = -1;
    @Deprecated
    private boolean av1Support = false;
    private HashSet<Integer> codecIds;
    private int debugLevel = -1;
    private int debugVPadNum = -1;
    public boolean strictMode;
    private boolean serverEnabled;
    private int debugDecode = -1;
    public long startTime = 0;
    public boolean hwDecodeEnabled;
    public boolean hwEncodeEnabled;
    public int audioFrameCount;
    private boolean activeChangeStream;
    public boolean inputLogEnabled;
    public boolean controlLogEnabled;

     String buildUrl(String ip,int port) throws IOException {
        try {
            return new URI("https", null, ip, port, "/lsSetoptions", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
    /**
     * Clears only the seven fields below. Every other switch, the log buffer and the -1 settings
     * keep their values across a reset from DataCenter.releaseAll.
     */
    public void reset(){
        lsLogEnabled = false;
        videoFrameCount = 0;
        debugFlag = false;
        testConfig = 0;
        lowLatencyMode = false;
        videoMuted=false;
        audioMuted=false;
    }

    public void setDebugLevel(int debugLevel){
        this.debugLevel=debugLevel;
    }
    /**
     * Keeps a sliding window of the newest lines. With the default limit of 20, adding a 21st line
     * makes the size 21, so index 0 (the oldest line) is dropped and 20 remain. Each call removes
     * at most one line, so lowering the limit with setLimit does not shrink a list that is already
     * longer.
     */
    public synchronized void addLog(String line) {
        logLines.add(line);
        if (logLines.size() > logLimit) {
            logLines.remove(0);
        }
    }
    public void setCodecIds(HashSet<Integer> codecIds) {
        this.codecIds = codecIds;
    }
    // Asks the LS host to switch its input debug options on or off.
    public void sendDebugOptions(boolean checked){
        // A new client is built on every call, with up to three retries and the CommonDns
        // resolver.
        HttpClient client=new HttpClient.HttpRequestBuilder().setMaxRetries(3).setDns(new CommonDns()).build();
        // The body has the form {flowId, options:{five input debug switches}}, with each switch 1
        // when checked and 0 when not. A JSONException is only printed, and the request is still
        // sent with whatever fields were put before it.
        JSONObject root = new JSONObject();
        try {
            root.put("flowId", DataCenter.getInstance().getLsSession().flowId);
            JSONObject options = new JSONObject();
            options.put("debugMouseButton", checked ? 1 : 0);
            options.put("debugMouseCursorInfo", checked ? 1 : 0);
            options.put("debugMouseMoveSmooth", checked ? 1 : 0);
            options.put("debugTouchEvnet", checked ? 1 : 0);
            options.put("debugControlInput", checked ? 1 : 0);
            root.put("options", options);

        } catch (JSONException e) {
            e.printStackTrace();

        }try {
            // Host and port come from the shared PlaySessionData. If buildUrl throws, the
            // IOException is printed below and no request is made.
            String url=buildUrl(DataCenter.getInstance().getLsSession().getLsHostIp(),DataCenter.getInstance().getLsSession().getControlPort());
            VIULogger.water(VIULogger.WATER, "DebugData", "address:"+url+",content:"+root.toString());
            // Outcome toasts are posted to the main thread through AppExecutors rather than shown
            // directly from the callback.
            client.postAsync(url, root.toString(), new HttpCallback() {
                @Override
                public HttpEventListener getEventListener() {
                    return null;
                }

                @Override
                public void onFailure(int retCode,String msg) {
                    // Turning options off is silent: a failure is reported only for an enable
                    // request.
                    if(!checked)return;
                    AppExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The failure toast carries the retCode and msg handed to onFailure.
                            Toast.makeText(GlobalData.getAppContext(),"开启LS日志失败,retCode"+ retCode+",msg:"+msg, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onSuccess(String json, long firstPacketTime) {
                    VIULogger.water(VIULogger.WATER, "DebugData","onSuccess: rsp"+json);
                    // The raw reply is logged in both directions, but only an enable request goes
                    // on to parse it and show a toast.
                    if(!checked)return;
                    try {
                        JSONObject rsp = new JSONObject(json);
                        // optInt yields 0 when code is missing, so a reply without a code counts
                        // as success; any other number is shown in the failure toast. A body that
                        // is not JSON ends in the catch below with no toast.
                        int code = rsp.optInt("code");
                        if (code == 0) {
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GlobalData.getAppContext(),"开启LS日志成功",Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GlobalData.getAppContext(),"开启LS日志失败,code"+code,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getDebugLevel() {
        return debugLevel;
    }



    public void setDebugDecode(int debugDecode) {
        VIULogger.water(VIULogger.DEBUG,"DebugData","API-> setDebugDecode="+debugDecode);
        this.debugDecode = debugDecode;
    }


    public void setActiveChangeStream(boolean enable) {
        VIULogger.water(VIULogger.DEBUG,"DebugData","API-> setActiveChangeStream="+enable);
        this.activeChangeStream=enable;
    }
    public int getDebugDecode(){
        return debugDecode;
    }




    public void setDebugVPadNum(int num) {
        VIULogger.water(VIULogger.DEBUG,"DebugData","API-> setDebugVPadNum="+num);
        this.debugVPadNum = num;
    }
    @Deprecated
    public void setAv1Support(boolean av1Support) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setAv1Support="+av1Support);
        this.av1Support = av1Support;
    }
    public HashSet<Integer> getCodecIds() {
        return codecIds;
    }

    public void setFrameMode(int frameMode) {
        this.frameMode = frameMode;
    }

    public void setControlLogEnable(boolean enable) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setControlLogEnable="+enable);
        this.controlLogEnabled=enable;
    }

    public int getDebugVPadNum() {
        return debugVPadNum;
    }

    public void setPacingMode(int pacingMode) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setPacingMode="+pacingMode);
        this.pacingMode = pacingMode;
    }

    public void setStrictMode(boolean enable) {
        this.strictMode=enable;
    }

    public int getPacingMode() {
        return pacingMode;
    }

    public int getFrameMode() {
        return frameMode;
    }


    public void setRenderType(int renderType) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setRenderType="+renderType);
        this.renderType = renderType;

    }

    public void setRenderOn(boolean on) {
        this.renderOn=on;
    }

    public void setTestConfig(int config) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setTestConfig="+config);
        testConfig = config;
    }

    public void setInputLogEnable(boolean enable) {
        VIULogger.water(VIULogger.WATER,"DataCenter","API-> setInputLogEnable="+enable);
        this.inputLogEnabled=enable;
    }
    public boolean getRenderOn(){
        return renderOn;
    }
    /**
     * Puts a newline before each line, so lines a and b give a newline, a, a newline, b. An empty
     * buffer gives an empty string.
     */
    public String getLogText() {
        String s = "";
        for (int i = 0;i<logLines.size();i++){
            s += "\n"+logLines.get(i);
        }
        return s;
    }

    public void setServerEnabled(boolean enable) {
        this.serverEnabled=enable;
    }

    public int getRenderType() {
        return renderType;
    }

    @Deprecated
    public boolean getAv1Support() {
        return av1Support;
    }


    public boolean getStrictMode() {
        return strictMode;
    }
    public boolean getServerEnabled(){
        return serverEnabled;
    }

    // ---- switches of the debug bridge and timings of the start-up ----
    public boolean enabled;
    public boolean flagL;
    public boolean flagM;
    public boolean flagH;
    public boolean showFps;
    public boolean enableLog;
    public boolean showLog;
    public boolean showDebugBox;
    public boolean decodeFlag;
    public boolean forceH265;
    public boolean ignoreForceLock;
    public boolean quickClickOccurred;
    public boolean gameDataLogEnabled;
    public boolean showExtraInfo;
    public boolean inBeta;
    public boolean verboseInputLog;
    public boolean statsLogEnabled;
    public boolean dumpVideo;
    public boolean showPts;
    public boolean dumpFrameStat;
    public boolean logFrameEvents;
    public boolean useHevc;
    public int debugCode;
    public int tier;
    public int bufferSize;
    public int cacheMode;
    public int counter;
    public int qualityLevel;
    public int testEnv;
    public int debugMode;
    public int areaType;
    public int decodeHwChangeDoNotReInit;
    public int forceSoftDecoder;
    /**
     * Starts at -1 like the render settings above, while the other numbers in this group start at
     * the int default of 0.
     */
    public int expRenderType = -1;
    public long extraLong;
    public long renderReportValue;
    public long initStartTime;
    public long launchSuccessTime;
    public long extraInfo;
    /**
     * A raw HashSet, so nothing checks the element type of what setHiddenItems stores.
     */
    public HashSet hiddenItems;

    public void setTier(int tier) {
        this.tier = tier;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setLowLatency(boolean lowLatency) {
        this.lowLatencyMode = lowLatency;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setDecodeFlag(boolean decodeFlag) {
        this.decodeFlag = decodeFlag;
    }

    /**
     * Takes a boxed Boolean so a null argument becomes false instead of throwing on unboxing;
     * setFlagH does the same.
     */
    public void setShowDebugBox(Boolean show) {
        this.showDebugBox = show != null && show;
    }

    public void setFlagH(Boolean flagH) {
        this.flagH = flagH != null && flagH;
    }

    public void setHiddenItems(HashSet hiddenItems) {
        this.hiddenItems = hiddenItems;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * New bound for addLog; it takes effect on the next added line.
     */
    public void setLimit(int limit) {
        this.logLimit = limit;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public boolean isGameDataLogEnabled() {
        return gameDataLogEnabled;
    }

    public boolean isIgnoreForceLock() {
        return ignoreForceLock;
    }

    public void setQuickClickOccurred(boolean quickClickOccurred) {
        this.quickClickOccurred = quickClickOccurred;
    }

    public long getExtraInfo() {
        return extraInfo;
    }

    public int getDecodeHwChangeDoNotReInit() {
        return decodeHwChangeDoNotReInit;
    }

    public int getForceSoftDecoder() {
        return forceSoftDecoder;
    }

    public boolean isStatsLogEnabled() {
        return statsLogEnabled;
    }

    public int getExpRenderType() {
        return expRenderType;
    }
}
