package com.privilin.hmcp.beans;

/**
 * An input method of the instance; isDefault 1 marks the one in use.
 */
public class IMEBean {
    public String name;
    public int isDefault;
}
