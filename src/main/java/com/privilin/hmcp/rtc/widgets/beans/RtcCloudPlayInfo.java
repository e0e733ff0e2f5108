package com.privilin.hmcp.rtc.widgets.beans;

import com.privilin.hmcp.beans.CloudPlayInfo;

/**
 * Play info of a WebRTC session; the signalling and connection steps it tracks are those of
 * CloudPlayInfo.
 */
public class RtcCloudPlayInfo extends CloudPlayInfo {
}
