package com.draletro.core.manager.port_manager;

import com.draletro.core.datacenter.entity.DomainParseEntity;

import java.util.Map;

/**
 * Builds the channel ports of a stream server entry. portType 0 forwards every channel through
 * the entry's one port, so the channels keep their default ports; any other type names a port per
 * channel in the entry's port map (keys signal, input, data, audio, video, control, capture).
 */
public class PortConfigFactory {

    public static PortConfig create(DomainParseEntity entity) {
        if (entity == null) {
            return null;
        }
        PortConfig config = new PortConfig();
        if (entity.portType == 0 || entity.portMap == null) {
            return config;
        }
        Map<String, Integer> map = entity.portMap;
        config.signalPort = port(map, "signal");
        config.inputPort = port(map, "input");
        config.dataPort = port(map, "data");
        config.audioPort = port(map, "audio");
        config.videoPort = port(map, "video");
        config.controlPort = port(map, "control");
        config.capturePort = port(map, "capture");
        return config;
    }

    private static int port(Map<String, Integer> map, String key) {
        Integer value = map.get(key);
        return value == null ? 0 : value;
    }
}
