package com.draletro.lpestimate.player.render;

import com.draletro.lpestimate.player.Player;

/**
 * Picks the renderer for a test clip. The clip's name (the config url, the first part of a file
 * name like h265-1080p-30fps) tells the codec: a name with "265" or "hevc" is H.265, one with
 * "mp4" an MP4 file, anything else H.264.
 */
public class RendererFactory {
    /**
     * These codes are shared with StreamFactory, so a reader and a renderer built from one config
     * agree on the codec.
     */
    public static final int CODEC_H264 = 0;
    public static final int CODEC_H265 = 1;
    public static final int CODEC_MP4 = 2;

    /**
     * The H.265 test runs first, so "h265-clip.mp4" counts as H.265. Any "265" anywhere in the
     * name matches. A null url gives H.264.
     */
    public static int codecOf(Player.PlayerConfig config) {
        String name = config.getUrl() == null ? "" : config.getUrl().toLowerCase();
        if (name.contains("265") || name.contains("hevc")) {
            return CODEC_H265;
        }
        if (name.contains("mp4")) {
            return CODEC_MP4;
        }
        return CODEC_H264;
    }

    /**
     * Mp4Renderer is the only renderer built without the config.
     */
    public static VideoRenderer create(Player.PlayerConfig config) {
        switch (codecOf(config)) {
            case CODEC_H265:
                return new H265Renderer(config);
            case CODEC_MP4:
                return new Mp4Renderer();
            default:
                return new H264Renderer(config);
        }
    }
}
