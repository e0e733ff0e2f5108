/*
 * Holds two Steam path strings, one for each vendor key.
 */
package com.galmenia.MVPX.activity.gameSDK.model;

public class SteamPathBean {
    public String yutian;
    public String hmy;

}
