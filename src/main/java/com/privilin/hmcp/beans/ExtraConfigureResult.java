package com.privilin.hmcp.beans;

/**
 * Answer to the extra configure action.
 */
public class ExtraConfigureResult extends BaseResult {
}
