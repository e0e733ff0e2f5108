// Stand-in for the network monitor of the WebRTC-based media engine (org.zallenor): the Wi-Fi SSID switch; not the real engine.
package org.zallenor;

public class NetworkMonitorAutoDetect {
    public static boolean getWifiSSIDSwitchOnCloudConfig;
}
