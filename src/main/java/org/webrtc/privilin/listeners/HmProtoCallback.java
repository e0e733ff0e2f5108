package org.webrtc.privilin.listeners;

import org.webrtc.privilin.util.RtcProtoBufUtil;

public interface HmProtoCallback {
    /**
     * Returns the byte payload for the given status type.
     */
    byte[] handleProtoResult(RtcProtoBufUtil.StatusType statusType);
}
