package com.privilin.hmcp.beans;

/**
 * Stream settings the SDK receives: the uid the data traffic is counted for, when set.
 */
public class SdkStreamPayloadData {
    /**
     * Boxed, so null means no owner was sent.
     */
    public Integer dataTrafficOwner;
}
