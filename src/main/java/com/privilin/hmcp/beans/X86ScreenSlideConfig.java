package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSONObject;

public class X86ScreenSlideConfig {
    public JSONObject pointsAddedValue;
    public float touchRangeD;
    public float touchRangeL;
    public float touchRangeR;
    public float touchRangeU;
}
