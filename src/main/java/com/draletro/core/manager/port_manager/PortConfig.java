package com.draletro.core.manager.port_manager;

/**
 * Ports of the stream server's channels; 0 means "use the default port" (see PlaySessionData).
 */
public class PortConfig {

    /**
     * Package-private, so PortConfigFactory fills them. Any channel left unset stays 0, which
     * means the default port.
     */
    int signalPort;
    int inputPort;
    int dataPort;
    int audioPort;
    int videoPort;
    int controlPort;
    int capturePort;

    public int getSignalPort() {
        return signalPort;
    }

    public int getInputPort() {
        return inputPort;
    }

    public int getDataPort() {
        return dataPort;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public int getControlPort() {
        return controlPort;
    }

    public int getCapturePort() {
        return capturePort;
    }
}
