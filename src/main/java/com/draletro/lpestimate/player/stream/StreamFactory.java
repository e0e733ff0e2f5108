package com.draletro.lpestimate.player.stream;

import com.draletro.lpestimate.player.Player;
import com.draletro.lpestimate.player.render.RendererFactory;

/**
 * Picks the reader for a test clip from the codec its config names (see RendererFactory).
 */
public class StreamFactory {

    /**
     * The codec comes from the config url only, not from path. The MP4 reader is the only one
     * built without the config.
     */
    public static StreamSource create(String path, Player.PlayerConfig config) {
        switch (RendererFactory.codecOf(config)) {
            case RendererFactory.CODEC_H265:
                return new H265StreamReader(path, config);
            case RendererFactory.CODEC_MP4:
                return new Mp4StreamReader(path);
            default:
                return new H264StreamReader(path, config);
        }
    }
}
