package com.draletro.core.common.upload;

public enum CompressMode {
    /**
     * name() returns these spellings exactly, ORINAL included.
     */
    ORINAL,
    COMPRESS_ZIP
}
