/*
 * Immutable value object: the core count, frame width and height, and nativeRenderer flag are all
 * final, set once by the constructor and read directly as public fields.
 */
package io.welvilio;

/** Settings passed to a decoder on initialization. */
public class VideoDecoderSettings {
    public final int numberOfCores;
    public final int width;
    public final int height;
    public final boolean nativeRenderer;

    public VideoDecoderSettings(int numberOfCores, int width, int height, boolean nativeRenderer) {
        this.numberOfCores = numberOfCores;
        this.width = width;
        this.height = height;
        this.nativeRenderer = nativeRenderer;
    }
}
