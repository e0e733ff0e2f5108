/*
 * Payload for an input-method event: three text fields added to the inherited eventDataVer, each
 * public and also reachable through a getter and setter.
 */
package com.privilin.hmcp.beans;

public class ReportImEvent extends ReportEventDataVer {

    public String statusType;

    public String imeType;

    public String inputData;

    public String getInputData() {
        return inputData;
    }

    public void setInputData(String inputData) {
        this.inputData = inputData;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getImeType() {
        return imeType;
    }

    public void setImeType(String imeType) {
        this.imeType = imeType;
    }

    public ReportImEvent() {
    }

    /**
     * Sets only inputData; statusType and imeType stay null until their setters are called.
     */
    public ReportImEvent(String inputData) {
        this.inputData = inputData;
    }

    /**
     * Includes the inherited eventDataVer as well as this class's own three fields.
     */
    @Override
    public String toString() {
        return "ReportImEvent{" +
                "inputData='" + inputData + '\'' +
                ", statusType='" + statusType + '\'' +
                ", imeType='" + imeType + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
