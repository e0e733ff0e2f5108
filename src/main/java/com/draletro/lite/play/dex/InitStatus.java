package com.draletro.lite.play.dex;

public enum InitStatus {
    /**
     * Renaming a constant changes its name() and valueOf() text, RELESAED included.
     */
    UN_INIT, INIT_SUC, INIT_FAILED, RELESAED
}
