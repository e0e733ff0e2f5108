package com.privilin.hmcp.beans;

/**
 * Answer to the device id action.
 */
public class DeviceIdResult extends BaseResult {
}
