package com.privilin.hmcp.beans;

/**
 * Answer to the control request action (221): the instance to control and its access URL.
 */
public class ContronResult extends BaseResult {
    /**
     * These fields are null when the answer leaves them out. Read them only when code is 0.
     */
    public String cid;
    public String accessUrl;
    public String pkgName;
    public String secretKey;
}
