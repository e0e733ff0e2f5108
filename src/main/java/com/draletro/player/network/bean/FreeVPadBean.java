/*
 * Gson-mapped response with a result code, a description and a pad id. Only the code and
 * description have getters, and retCode defaults to -1 when the field is absent.
 */
package com.draletro.player.network.bean;

import com.google.gson.annotations.SerializedName;

public class FreeVPadBean {
    @SerializedName("codeDesc")
    private String codeDesc;

    @SerializedName("dpadId")
    private int dpadId;

    @SerializedName("retCode")
    private int retCode = -1;


    public String getCodeDesc() {
        return codeDesc;
    }

    public int getRetCode() {
        return retCode;
    }





    @Override
    public String toString() {
        return "FreeVPadBean{" +
                "retCode=" + retCode +
                ", codeDesc='" + codeDesc + '\'' +
                ", dpadId=" + dpadId +
                '}';
    }
}
