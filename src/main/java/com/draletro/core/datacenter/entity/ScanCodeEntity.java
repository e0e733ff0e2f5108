package com.draletro.core.datacenter.entity;

/**
 * Parameters of a direct (scan-code) connect: the BE address, the flow and the virtual pad to
 * attach to.
 */
public class ScanCodeEntity {

    /**
     * There are no setters, so every getter returns null until the fields are filled.
     */
    private String add;
    /**
     * The port is kept as a String, so any parsing to a number happens at the caller.
     */
    private String port;
    private String flowId;
    private String aToken;
    private String vPadId;
    private String vPadCert;

    public String getAdd() {
        return add;
    }

    public String getPort() {
        return port;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getAToken() {
        return aToken;
    }

    public String getvPadId() {
        return vPadId;
    }

    public String getvPadCert() {
        return vPadCert;
    }
}
