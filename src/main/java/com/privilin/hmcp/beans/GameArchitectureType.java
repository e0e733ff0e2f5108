package com.privilin.hmcp.beans;

public enum GameArchitectureType {
    /**
     * ARM is the only value, so HmcpManager's default is the only possible choice.
     */
    ARM;
}
