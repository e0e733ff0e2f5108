package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * The app's user: its id and the token its backend issued.
 */
public class UserInfo implements Serializable {
    public String userId;
    public String userToken;
}
