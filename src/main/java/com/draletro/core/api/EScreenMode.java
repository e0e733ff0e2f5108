package com.draletro.core.api;

public enum EScreenMode {
    /**
     * Only FULL counts as full screen in ScreenMode.isFullScreen; FIX reads as not full.
     */
    FULL,
    FIX
}
