package com.draletro.lpestimate.entity;

import java.util.List;

/**
 * Speed-test config as returned by the config URL (read with Gson).
 */
public class UrlConfigEntity {
    public Ret ret;
    /**
     * Field names match the JSON keys, so speed_test keeps its underscore for Gson.
     */
    public SpeedTest speed_test;

    public static class Ret {
        public int code;
        public String msg;
    }

    public static class SpeedTest {
        public List<String> urls;
        public String point;
    }
}
