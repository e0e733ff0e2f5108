package com.draletro.play.api;

public enum VideoCodecType {
    /**
     * These are the MediaFormat MIME strings, so they can go straight to ClockHelper.findDecoder.
     */
    H264("video/avc"), H265("video/hevc");

    private final String mimeType;

    VideoCodecType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String mimeType() {
        return mimeType;
    }
}
