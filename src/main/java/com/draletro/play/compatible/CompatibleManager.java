package com.draletro.play.compatible;

import android.text.TextUtils;

/**
 * Compatible mode: a debug host key is set, so the session goes straight to the given address
 * without area selection, and token/kickoff notices are not passed on.
 */
public class CompatibleManager {
    private static final CompatibleManager INSTANCE = new CompatibleManager();
    private boolean compatible;

    public static CompatibleManager getInstance() {
        return INSTANCE;
    }

    public void init(String hostKey) {
        // A null or empty key turns compatible mode off. A later init overwrites the earlier
        // result.
        compatible = !TextUtils.isEmpty(hostKey);
    }

    public boolean isCompatible() {
        return compatible;
    }

    /**
     * Always the inverse of isCompatible.
     */
    public boolean shouldNotify() {
        return !compatible;
    }
}
