package com.privilin.hmcp.beans;

/**
 * Answer to the cloud id action (102): the key of later encrypted answers.
 */
public class CloudIdResult extends BaseResult {
    /**
     * The field name must match the key in the answer, or the parser leaves it null.
     */
    public String secretKey;
}
