package com.privilin.hmcp.beans;

/**
 * Answer to the get cloud service action 222, which wraps the 211 answer.
 */
public class GetCloudServiceResult3 extends BaseResult {
    /**
     * This is null when the answer lacks the wrapped 211 part, so check it before use.
     */
    public GetCloudServiceResult2 getCloudServiceResponseV2;
}
