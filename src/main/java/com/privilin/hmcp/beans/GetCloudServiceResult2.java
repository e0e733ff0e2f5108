package com.privilin.hmcp.beans;

/**
 * Answer to the get cloud service action 211: the instance, its access URL and the key of later encrypted answers.
 */
public class GetCloudServiceResult2 extends BaseResult {
    /**
     * All four fields are null unless the answer carries them. Read them only when code is 0.
     */
    public String cid;
    public String accessUrl;
    public String resolutionId;
    public String secretKey;
}
