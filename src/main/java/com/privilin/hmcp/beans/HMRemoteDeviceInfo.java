/*
 * Holds reporting endpoint settings and the network address of a remote device, tagged with the
 * remote-device-info message type, as a Serializable bean. The two build overloads fill different
 * groups of fields and neither clears the other's, so calling both in either order leaves seven
 * fields set. The cloud id, access key id and channel id come only from their setters. The fields
 * are package-private, so classes in the same package can also write them directly.
 */
package com.privilin.hmcp.beans;

import com.privilin.hmcp.ConstantsInternal;

import java.io.Serializable;

public class HMRemoteDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to ConstantsInternal.MISC_MSG_TYPE_REMOTE_DEVICE_INFO for each new instance; setTAG
     * can replace it, and toString leaves it out.
     */
    String tag = ConstantsInternal.MISC_MSG_TYPE_REMOTE_DEVICE_INFO;
    String countlyUrl;
    String countlyAppKey;
    String countlyDeviceID;
    String countlyTransId;
    String countlyCloudId;
    String countlyAccessKeyId;
    String countlyChannelId;
    /**
     * Kept as a String, so any conversion to a number is up to the reader.
     */
    String countlyServerTimestamp;
    String ip;
    /**
     * 0 until set by the three-argument build or by setPort.
     */
    int port;

    /**
     * Sets the URL, app key, server timestamp and device id; the argument order differs from the
     * field order, with the timestamp third and the device id last.
     */
    public void build(String countlyUrl, String countlyAppKey, String countlyServerTimestamp, String countlyDeviceID) {
        this.countlyUrl = countlyUrl;
        this.countlyAppKey = countlyAppKey;
        this.countlyServerTimestamp = countlyServerTimestamp;
        this.countlyDeviceID = countlyDeviceID;

    }

    public void build(String countlyTransId, String ip, int port) {
        this.countlyTransId = countlyTransId;
        this.ip = ip;
        this.port = port;

    }

    public String getCountlyUrl() {
        return countlyUrl;
    }

    public void setCountlyUrl(String countlyUrl) {
        this.countlyUrl = countlyUrl;
    }

    public String getCountlyAppKey() {

        return countlyAppKey;
    }

    public void setCountlyAppKey(String countlyAppKey) {
        this.countlyAppKey = countlyAppKey;
    }

    public String getCountlyTransId() {
        return countlyTransId;
    }

    public void setCountlyTransId(String countlyTransId) {
        this.countlyTransId = countlyTransId;
    }

    public String getCountlyDeviceID() {
        return countlyDeviceID;
    }

    public void setCountlyDeviceID(String countlyDeviceID) {
        this.countlyDeviceID = countlyDeviceID;
    }

    public String getCountlyCloudId() {
        return countlyCloudId;
    }

    public void setCountlyCloudId(String countlyCloudId) {
        this.countlyCloudId = countlyCloudId;
    }

    public String getCountlyAccessKeyId() {
        return countlyAccessKeyId;
    }

    public void setCountlyAccessKeyId(String countlyAccessKeyId) {
        this.countlyAccessKeyId = countlyAccessKeyId;
    }

    public String getCountlyChannelId() {
        return countlyChannelId;
    }

    public void setCountlyChannelId(String countlyChannelId) {
        this.countlyChannelId = countlyChannelId;
    }

    public String getCountlyServerTimestamp() {
        return countlyServerTimestamp;
    }

    public void setCountlyServerTimestamp(String countlyServerTimestamp) {
        this.countlyServerTimestamp = countlyServerTimestamp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
    public String getTAG(){
        return tag;
    }

    public void setTAG(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "RemoteDeviceInfo{" +
                "countlyUrl='" + countlyUrl + '\'' +
                ", countlyAppKey='" + countlyAppKey + '\'' +
                ", countlyTransId='" + countlyTransId + '\'' +
                ", countlyDeviceID='" + countlyDeviceID + '\'' +
                ", countlyCloudId='" + countlyCloudId + '\'' +
                ", countlyAccessKeyId='" + countlyAccessKeyId + '\'' +
                ", countlyChannelId='" + countlyChannelId + '\'' +
                ", countlyServerTimestamp='" + countlyServerTimestamp + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                '}';
    }

}
