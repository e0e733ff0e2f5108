/*
 * Wraps a PlayerContract delegate and forwards every contract call to it unchanged; create()
 * always picks a StreamPlayer as that delegate. Settings travel in a PlayerConfig, which callers
 * get from PlayerBuilder: chained setters collect the url, cache size, width and height, and
 * build() copies them into a new config. The config is then handed to create() together with a
 * Context.
 */
package com.draletro.lpestimate.player;

import android.content.Context;
import android.view.Surface;

import com.draletro.lpestimate.player.impl.StreamPlayer;

/**
 * 播放器入口
 *
 */
public class Player implements PlayerContract {

    /**
     * Assigned only by the private constructor, so every instance comes from create() and each
     * method forwards here without a null check.
     */
    private PlayerContract delegate;

    private Player(PlayerContract delegate) {
        this.delegate = delegate;
    }

    /**
     * The setters are private, so code outside Player can only obtain a filled config through
     * PlayerBuilder.build() and can only read it through the getters.
     */
    public static final class PlayerConfig {
        private String url;
        private int cacheSize;
        private int width;
        private int height;

        private void setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
        }

        private void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        private void setUrl(String url) {
            this.url = url;
        }

        public int getCacheSize() {
            return cacheSize;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * A field that is never set keeps its Java default, a null url or 0 for the ints, and build()
     * passes that default into the config as is.
     */
    public static class PlayerBuilder {
        private String url;
        private int cacheSize;
        private int width;
        private int height;

        public PlayerBuilder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public PlayerBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each call returns a new PlayerConfig, so changing the builder afterwards does not alter
         * configs it already built.
         */
        public PlayerConfig build() {
            PlayerConfig playerConfig = new PlayerConfig();
            playerConfig.setUrl(url);
            playerConfig.setCacheSize(cacheSize);
            playerConfig.setSize(width, height);
            return playerConfig;
        }

        public PlayerBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public PlayerBuilder setWidth(int width) {
            this.width = width;
            return this;
        }
    }

    /**
     * 创建实例
     */
    public static Player create(Context context, PlayerConfig config) {
        // The config's url is not forwarded to setUrl, so the caller must still call setUrl before
        // start(), because StreamPlayer.start() opens the stream from the setUrl value.
        StreamPlayer player = new StreamPlayer(context, config);
        return new Player(player);
    }

    @Override
    public int getVideoWidth() {
        return delegate.getVideoWidth();
    }

    @Override
    public void setSurface(final Surface surface) {
        delegate.setSurface(surface);
    }

    @Override
    public void setListener(PlaybackListener listener) {
        delegate.setListener(listener);
    }

    @Override
    public void setStatsListener(PlayerProgressListener listener) {
        delegate.setStatsListener(listener);
    }

    @Override
    public void setUrl(String url) {
        delegate.setUrl(url);
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void start() {
        delegate.start();
    }
}
