// Stand-in for the VRtc engine's size value (WebRTC-style Size); not the real engine.
package io.welvilio;

/**
 * Uses identity equality here; WebRTC's Size compares width and height in equals.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
