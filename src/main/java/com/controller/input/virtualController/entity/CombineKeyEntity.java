package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * One part of a combination key.
 */
public class CombineKeyEntity {
    /**
     * viewType decides how VirtualControllerConfigBase.pressChild sends this part; that method
     * uses only the first code in cmd.
     */
    public int viewType;
    public List<Integer> cmd;
    public String name;
}
