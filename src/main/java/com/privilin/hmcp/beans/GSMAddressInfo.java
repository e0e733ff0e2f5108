/*
 * Holds the addresses a streaming session connects through, as a Serializable bean. These are the
 * GSM and signalling URLs, the room id, TURN address and credentials for IPv4 and IPv6, resolution
 * details, NAT data and an instance access URL. Callers fill it with setters and read it with
 * getters, and gsmUsbNatData is also a public field that can be set directly. Java serialization
 * writes the nested objects too, so a non-null resolutionInfo or gsmUsbNatData must itself be
 * serializable, or writing fails with NotSerializableException.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class GSMAddressInfo implements Serializable {
    /**
     * Fixed so that instances serialised by one build can be read by another as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String gsmUrl;

    private String signalUrl;

    private String roomId;

    private String turnUrl;

    private String turnUserName;

    private String turnPassword;

    private GSMResolutionInfo resolutionInfo;

    private String ipV6TurnUrl;

    public GSMUsbNatData gsmUsbNatData;

    // GSM返回的实例接入地址
    private String instanceAccessUrl;

    public String getTurnUrl() {
        return turnUrl;
    }

    public void setTurnUrl(String turnUrl) {
        this.turnUrl = turnUrl;
    }

    public String getTurnUserName() {
        return turnUserName;
    }

    public void setTurnUserName(String turnUserName) {
        this.turnUserName = turnUserName;
    }

    public String getTurnPassword() {
        return turnPassword;
    }

    public void setTurnPassword(String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public String getGsmUrl() {
        return gsmUrl;
    }

    public void setGsmUrl(String gsmUrl) {
        this.gsmUrl = gsmUrl;
    }

    public GSMResolutionInfo getResolutionInfo() {
        return resolutionInfo;
    }

    public void setResolutionInfo(GSMResolutionInfo resolutionInfo) {
        this.resolutionInfo = resolutionInfo;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSignalUrl() {
        return signalUrl;
    }

    public void setSignalUrl(String signalUrl) {
        this.signalUrl = signalUrl;
    }

    public GSMUsbNatData getGsmUsbNatData() {
        return gsmUsbNatData;
    }

    public void setGsmUsbNatData(GSMUsbNatData gsmUsbNatData) {
        this.gsmUsbNatData = gsmUsbNatData;
    }

    public String getInstanceAccessUrl() {
        return instanceAccessUrl;
    }

    public void setInstanceAccessUrl(String instanceAccessUrl) {
        this.instanceAccessUrl = instanceAccessUrl;
    }

    public String getIpV6TurnUrl() {
        return ipV6TurnUrl;
    }

    public void setIpV6TurnUrl(String ipV6TurnUrl) {
        this.ipV6TurnUrl = ipV6TurnUrl;
    }

    /**
     * Nested objects are printed through their own toString, and a null resolutionInfo prints as
     * "null".
     */
    @Override
    public String toString() {
        return "GSMAddressInfo{" +
                "gsmUrl='" + gsmUrl + '\'' +
                ", signalUrl='" + signalUrl + '\'' +
                ", roomId='" + roomId + '\'' +
                ", turnUrl='" + turnUrl + '\'' +
                ", turnUserName='" + turnUserName + '\'' +
                ", turnPassword='" + turnPassword + '\'' +
                ", resolutionInfo=" + resolutionInfo +
                ", gsmUsbNatData=" + gsmUsbNatData +
                ", instanceAccessUrl=" + instanceAccessUrl +
                '}';
    }

    //分辨率信息
    public class GSMResolutionInfo implements Serializable {

        /**
         * GSMResolutionInfo is a non-static inner class. Each one is bound to an enclosing
         * GSMAddressInfo, is created as outer.new GSMResolutionInfo(), and carries that enclosing
         * object with it when serialised; bitRate is a long and defaults to 0.
         */
        private long bitRate;

        private String id;

        private String resolution;

        public void setBitRate(long bitRate) {
            this.bitRate = bitRate;
        }

        public long getBitRate() {
            return this.bitRate;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public String getResolution() {
            return this.resolution;
        }

        @Override
        public String toString() {
            return "GSMResolutionInfo{" +
                    "bitRate=" + bitRate +
                    ", id='" + id + '\'' +
                    ", resolution='" + resolution + '\'' +
                    '}';
        }
    }
}
