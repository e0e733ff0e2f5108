package com.privilin.hmcp.beans;

public class HmInputMappingContent {
    public int type;
    public int value;
    public int viewState;
    public int direction;
    public double posX;
    public double posY;

    @Override
    public String toString() {
        // Lists every field, for logging.
        return "HmInputMappingContent{type=" + type + ", value=" + value + ", viewState=" + viewState
                + ", direction=" + direction + ", posX=" + posX + ", posY=" + posY + "}";
    }
}
