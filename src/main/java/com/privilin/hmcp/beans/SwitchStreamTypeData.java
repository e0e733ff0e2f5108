package com.privilin.hmcp.beans;

import com.privilin.hmcp.enums.StreamType;

/**
 * What a switch of stream type (WebRTC to RTMP) carries over: the instance, the target type, the
 * apk type and the current stream data.
 */
public class SwitchStreamTypeData {
    public String mCloudId;
    public StreamType streamType;
    public int apkType;
    public PlayStreamPayloadData playData;
}
