package io.welvilio;

/**
 * Network the engine prefers for media; matched by ordinal against the SDK's NetworkPriority.
 */
public enum RtcNetworkPriority {
    /**
     * Order matters: ordinals must stay aligned with the SDK's NetworkPriority.
     */
    Normal,
    CELLULAR
}
