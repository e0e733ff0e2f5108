package com.privilin.hmcp.enums;

/**
 * Mode of a download; NORMAL is the only value.
 */
public enum DownloadMode {
    NORMAL
}
