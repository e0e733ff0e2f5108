package com.draletro.core.manager.port_manager;

import com.draletro.core.datacenter.entity.DomainParseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the channel ports of a stream server entry. portType 0 forwards every channel through
 * the entry's one port, so the channels keep their default ports; any other type names a port per
 * channel in the entry's port map (keys signal, input, data, audio, video, control, capture).
 * With -Ddraletro.streamPorts=signal:18121,input:18123 set, an entry without a map of its own takes
 * those ports instead of the defaults (the stream server stand-in's ports on this machine).
 */
public class PortConfigFactory {

    public static PortConfig create(DomainParseEntity entity) {
        if (entity == null) {
            return null;
        }
        PortConfig config = new PortConfig();
        // Also falls back to the setting when a non-zero portType comes without a port map.
        Map<String, Integer> map = entity.portType == 0 || entity.portMap == null ? settingPorts() : entity.portMap;
        // With no setting the map is empty, so every port stays 0.
        if (map.isEmpty()) {
            return config;
        }
        config.signalPort = port(map, "signal");
        config.inputPort = port(map, "input");
        config.dataPort = port(map, "data");
        config.audioPort = port(map, "audio");
        config.videoPort = port(map, "video");
        config.controlPort = port(map, "control");
        config.capturePort = port(map, "capture");
        return config;
    }

    private static Map<String, Integer> settingPorts() {
        Map<String, Integer> ports = new HashMap<>();
        String setting = System.getProperty("draletro.streamPorts", "");
        // "signal:18121,input:18123" gives signal 18121 and input 18123, with every other channel
        // at 0. An empty setting splits to one empty pair, which is skipped.
        for (String pair : setting.split(",")) {
            String[] keyPort = pair.split(":");
            if (keyPort.length == 2) {
                // A port that is not a number throws NumberFormatException out of create.
                ports.put(keyPort[0].trim(), Integer.parseInt(keyPort[1].trim()));
            }
        }
        return ports;
    }

    private static int port(Map<String, Integer> map, String key) {
        Integer value = map.get(key);
        return value == null ? 0 : value;
    }
}
