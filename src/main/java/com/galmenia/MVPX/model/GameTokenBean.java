/*
 * Holds a user id, a token and an app user id as plain strings.
 */
package com.galmenia.MVPX.model;

public class GameTokenBean {
    public String userid;
    public String token;
    public String app_userid;
}
