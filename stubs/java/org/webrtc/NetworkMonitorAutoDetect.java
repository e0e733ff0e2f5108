// Stand-in for the network monitor of the WebRTC-based media engine (org.webrtc): the Wi-Fi SSID switch; not the real engine.
package org.webrtc;

public class NetworkMonitorAutoDetect {
    public static boolean getWifiSSIDSwitchOnCloudConfig;
}
