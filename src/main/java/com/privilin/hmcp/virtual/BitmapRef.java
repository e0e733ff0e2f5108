/*
 * Holds a fallback bitmap and a network bitmap, and get prefers the network one whenever it is
 * non-null. Setting a non-null network bitmap drops the fallback.
 */
package com.privilin.hmcp.virtual;

import android.graphics.Bitmap;

public class BitmapRef {
    private Bitmap defaultBitmap;
    private Bitmap networkBitmap;

    public BitmapRef() {
        this(null);
    }

    public BitmapRef(Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
        this.networkBitmap = null;
    }

    public void setDefault(Bitmap bitmap) {
        this.defaultBitmap = bitmap;
    }

    /**
     * After setDefault(a) and then setNetwork(b), get returns b; a later setNetwork(null) makes
     * get return null, not a.
     */
    public void setNetwork(Bitmap bitmap) {
        networkBitmap = bitmap;
        if (bitmap != null) {
            defaultBitmap = null;
        }
    }

    /**
     * Acts like setDefault; while a network bitmap is held, get still returns the network one.
     */
    public void set(Bitmap bitmap) {
        defaultBitmap = bitmap;
    }

    public Bitmap get() {
        return networkBitmap != null ? networkBitmap :defaultBitmap;
    }

    public boolean hasNetwork() {
        return networkBitmap != null;
    }

    public void clear() {
        defaultBitmap = null;
        networkBitmap = null;
    }
}
