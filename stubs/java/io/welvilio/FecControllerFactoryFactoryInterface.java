// Stand-in for the VRtc engine's native factory handle interface (WebRTC-style FecControllerFactoryFactoryInterface); not the real engine.
package io.welvilio;

public interface FecControllerFactoryFactoryInterface {
    long createNative();
}
