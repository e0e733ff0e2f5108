package com.privilin.hmcp.beans;

/**
 * Payload of the SaaS stop/pause operations: the text of when the service ends.
 */
public class StopServicePayload {
    public Data data;

    public static class Data {
        public String endTimeText;
    }
}
