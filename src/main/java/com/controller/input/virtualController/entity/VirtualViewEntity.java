package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * One key of a layout. childKeyData holds the parts that combination keys and round-menu keys
 * press.
 */
public class VirtualViewEntity {
    public int id;
    public boolean isHide;
    public VirtualKeyDataEntity keyData;
    public VirtualLayoutEntity keyLayout;
    public VirtualLayoutEntity keyRealLayout;
    public List<CombineKeyEntity> childKeyData;
}
