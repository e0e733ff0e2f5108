// Stand-in for the VRtc engine's video codec status codes (WebRTC-style); not the real engine.
package io.welvilio;

public enum VideoCodecStatus {
    REQUEST_KEYFRAME(7),
    RETRY_CREATE_DECODER(6),
    REQUEST_SLI(2),
    NO_OUTPUT(1),
    OK(0),
    ERROR(-1),
    LEVEL_EXCEEDED(-2),
    MEMORY(-3),
    ERR_PARAMETER(-4),
    ERR_SIZE(-5),
    TIMEOUT(-6),
    UNINITIALIZED(-7),
    ERR_REQUEST_SLI(-12),
    FALLBACK_SOFTWARE(-13),
    ERR_EXCEPTION(-14);

    private final int number;

    VideoCodecStatus(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
