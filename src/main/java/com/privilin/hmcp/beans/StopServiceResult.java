package com.privilin.hmcp.beans;

/**
 * Answer to the stop service action.
 */
public class StopServiceResult extends BaseResult {
}
