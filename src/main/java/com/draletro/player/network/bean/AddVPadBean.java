/*
 * Gson-mapped response carrying a result code, a description and two pad ids, exposed through
 * getters and toString.
 */
package com.draletro.player.network.bean;

import com.google.gson.annotations.SerializedName;

public class AddVPadBean {
    @SerializedName("codeDesc")
    private String codeDesc;

    @SerializedName("dpadId")
    private int dpadId;

    @SerializedName("vpadId")
    private int vpadId;

    /**
     * The -1 default survives when the JSON has no retCode field, so an absent code reads as -1
     * rather than 0.
     */
    @SerializedName("retCode")
    private int retCode = -1;



    public String getCodeDesc() {
        return codeDesc;
    }



    public int getDpadId() {
        return dpadId;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getVpadId() {
        return vpadId;
    }

    @Override
    public String toString() {
        return "AddVPadBean{" +
                "retCode=" + retCode +
                ", codeDesc='" + codeDesc + '\'' +
                ", vpadId=" + vpadId +
                ", dpadId=" + dpadId +
                '}';
    }





}
