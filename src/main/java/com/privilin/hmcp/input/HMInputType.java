package com.privilin.hmcp.input;

/**
 * How input frames reach the instance: the RTC data channel or the input websocket.
 */
public enum HMInputType {
    /**
     * Passed to IHMInputSenderFactory.getInputSender to choose the sender.
     */
    ARM_WEB_RTC_DC,
    ARM_WEB_SOCKET
}
