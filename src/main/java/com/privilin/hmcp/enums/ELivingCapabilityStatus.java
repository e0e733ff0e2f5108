package com.privilin.hmcp.enums;

/**
 * Taken and returned by IStreamModel.getLivingCapabilityStatus.
 */
public enum ELivingCapabilityStatus {
    UNKNOWN, UNSUPPORTED;
}
