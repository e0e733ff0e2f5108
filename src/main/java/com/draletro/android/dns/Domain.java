package com.draletro.android.dns;

/**
 * A domain name to resolve.
 */
public final class Domain {
    /**
     * The name is kept exactly as given.
     */
    public final String name;

    public Domain(String name) {
        this.name = name;
    }
}
