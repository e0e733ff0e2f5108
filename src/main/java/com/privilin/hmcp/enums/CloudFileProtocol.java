package com.privilin.hmcp.enums;

/**
 * Protocol of a cloud file transfer; HTTP is the only value.
 */
public enum CloudFileProtocol {
    HTTP
}
