package com.privilin.hmcp.beans;

import java.util.List;

/**
 * A gamepad/keyboard mapping file: its settings and the mapping sets it holds.
 */
public class ButtonMapContent {
    public boolean defaultMouseMode;
    public boolean showTips;
    public boolean showTipsWindow;
    public boolean showMaps;
    public boolean isJoypad2Dpad;
    public String version;
    public List<ButtonMappings> buttonMappingsList;

    @Override
    public String toString() {
        // Only the list size is printed, or null when there is no list, not the mappings
        // themselves.
        return "ButtonMapContent{version='" + version + "', isJoypad2Dpad=" + isJoypad2Dpad
                + ", buttonMappingsList=" + (buttonMappingsList == null ? null : buttonMappingsList.size()) + "}";
    }
}
