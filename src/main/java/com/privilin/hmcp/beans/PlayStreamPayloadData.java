package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * The stream of an instance as the access service announces it (op 5/55/62): stream type
 * ("WEBRTC" or "RTMP"), the WebRTC signalling and TURN data, the RTMP video/audio URLs, the
 * input and instance websocket URLs, and the queue state while waiting.
 */
public class PlayStreamPayloadData implements Serializable {
    public String streamType;
    public WebRtcInfo webRtcInfo;
    public String signalUrl;
    public String signalV2Url;
    public String roomId;
    public String turnUrl;
    public String ipV6TurnUrl;
    public String turnUserName;
    public String turnPassword;
    public String videoUrl;
    public String audioUrl;
    public String inputUrl;
    public String screenUrl;
    /** The instance's file address: a cloud file comes from it as this, its cloudPath and name. */
    public String cloudFileUrl;
    public String host;
    public String encryption;
    public ResolutionInfo resolutionInfo;
    public int supportLiving;
    public String kqiInfoList;
    public String idcId;
    public String idcName;
    public String tip;
    public int index;
    public int waitTotalNum;
    public int waitTime;
    public int pingSize;
    public int pingTimes;
    public int traceTimes;
    public boolean reconnectStream;
    public boolean restore;

    public static class WebRtcInfo implements Serializable {
        public String signalUrl;
        public String coTurnUrl;
        public String roomId;
        public String turnUrl;
        public String ipV6TurnUrl;
        public String auth;
    }
}
