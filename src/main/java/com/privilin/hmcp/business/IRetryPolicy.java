package com.privilin.hmcp.business;

/**
 * Retry plan of one HTTP request.
 */
public interface IRetryPolicy {
}
