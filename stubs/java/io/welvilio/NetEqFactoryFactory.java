// Stand-in for the VRtc engine's native factory handle interface (WebRTC-style NetEqFactoryFactory); not the real engine.
package io.welvilio;

public interface NetEqFactoryFactory {
    long createNativeNetEqFactory();
}
