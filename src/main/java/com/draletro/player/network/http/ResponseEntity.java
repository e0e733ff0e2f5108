package com.draletro.player.network.http;

/**
 * The common reply of the launch service: return code, its text, and the desktop size after a
 * resolution change.
 */
public class ResponseEntity {
    public int retCode;
    public String codeDesc;
    /**
     * Default 0 until set, as when the reply has no desktop size.
     */
    public int desktopWidth;
    public int desktopHeight;
}
