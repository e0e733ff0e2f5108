package com.draletro.core.api;

public enum BitrateAdjustMode {
    /**
     * ordinal() follows this order, so new modes go after QUALITY_FIRST.
     */
    FLUENCY_FIRST,
    QUALITY_FIRST
}
