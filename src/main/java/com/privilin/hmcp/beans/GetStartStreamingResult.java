package com.privilin.hmcp.beans;

/**
 * Answer to the start streaming action.
 */
public class GetStartStreamingResult extends BaseResult {
}
