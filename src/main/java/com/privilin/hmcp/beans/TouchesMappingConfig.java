/*
 * Describes how touch slides are mapped, as one of four type constants defaulting to 1, plus a
 * slide sensitivity.
 */
package com.privilin.hmcp.beans;

public class TouchesMappingConfig {
    // 0,无滑动映射     1.默认   2，左滑动摇杆  3，右滑动摇杆
    public Integer touchesMapperType = TYPE_DEFAULT;

    //滑动灵敏度
    public float sensitivity;

    public static final int TYPE_DISABLED = 0;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_ROCKER_LEFT = 2;
    public static final int TYPE_ROCKER_RIGHT = 3;
}
