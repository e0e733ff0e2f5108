// Stand-in for the VRtc engine's native factory handle interface (WebRTC-style NetworkStatePredictorFactoryFactory); not the real engine.
package io.welvilio;

public interface NetworkStatePredictorFactoryFactory {
    long createNativeNetworkStatePredictorFactory();
}
