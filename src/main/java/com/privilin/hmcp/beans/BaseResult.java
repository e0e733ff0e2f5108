package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Common part of every SaaS response: code 0 is success, errorCode/msg say why not.
 */
public class BaseResult implements Serializable {
    public int code;
    public String errorCode;
    public String msg;
    /**
     * This field is boxed, so an absent value stays null instead of 0.
     */
    public Integer clientIPType;
    public int retryRequestCount;
}
