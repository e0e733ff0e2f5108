package com.draletro.core.cloudconfigcenter.entity;

import java.util.List;

/**
 * enablePluginProcess block of the cloud config: whether the hot-update plugin may be used.
 */
public class HotPluginEntity {

    /**
     * Only getters exist. mainSwitch stays 0 and accessKeySwitch stays null unless filled from the
     * parsed config.
     */
    private int mainSwitch;
    private List<AccessKeySwitch> accessKeySwitch;

    public int getMainSwitch() {
        return mainSwitch;
    }

    public List<AccessKeySwitch> getAccessKeySwitch() {
        return accessKeySwitch;
    }

    @Override
    public String toString() {
        // The list prints through each AccessKeySwitch.toString, with access keys in full.
        return "HotPluginEntity{mainSwitch=" + mainSwitch + ", accessKeySwitch=" + accessKeySwitch + "}";
    }

    public static class AccessKeySwitch {
        private String accessKey;
        private String uuidRules;

        public String getAccessKey() {
            return accessKey;
        }

        public String getUuidRules() {
            return uuidRules;
        }

        @Override
        public String toString() {
            return "AccessKeySwitch{accessKey=" + accessKey + ", uuidRules=" + uuidRules + "}";
        }
    }
}
