package com.privilin.hmcp.beans;

/**
 * Answer to the get cloud service action.
 */
public class GetCloudServiceResult extends BaseResult {
}
