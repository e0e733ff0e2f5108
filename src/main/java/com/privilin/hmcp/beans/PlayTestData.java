package com.privilin.hmcp.beans;

import com.privilin.hmcp.enums.ScreenOrientation;

public class PlayTestData {
    public String audioUrl;
    public String inputUrl;
    public ScreenOrientation orientation;
    public String videoUrl;
}
