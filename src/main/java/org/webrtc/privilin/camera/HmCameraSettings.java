package org.webrtc.privilin.camera;

/**
 * Capture format of the uplink camera: width, height and frame rate.
 */
public class HmCameraSettings {
    private final int width;
    private final int height;
    private final int frameRate;

    public HmCameraSettings(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Equal only when width, height and frame rate all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HmCameraSettings)) {
            return false;
        }
        HmCameraSettings other = (HmCameraSettings) o;
        return width == other.width && height == other.height && frameRate == other.frameRate;
    }

    @Override
    public int hashCode() {
        // Agrees with equals; 1280x720@30 gives (1280*31+720)*31+30 = 1252430.
        return (width * 31 + height) * 31 + frameRate;
    }

    @Override
    public String toString() {
        // E.g. "1280x720@30".
        return width + "x" + height + "@" + frameRate;
    }
}
