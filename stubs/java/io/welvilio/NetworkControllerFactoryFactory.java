// Stand-in for the VRtc engine's native factory handle interface (WebRTC-style NetworkControllerFactoryFactory); not the real engine.
package io.welvilio;

public interface NetworkControllerFactoryFactory {
    long createNativeNetworkControllerFactory();
}
