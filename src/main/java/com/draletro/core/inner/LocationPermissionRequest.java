package com.draletro.core.inner;

import com.draletro.play.api.PermissionRequest;

/**
 * The location permissions asked by LocationHelper; the answer goes back to it.
 */
public class LocationPermissionRequest implements PermissionRequest {

    private final String[] permissions;
    private final int requestCode;

    public LocationPermissionRequest(String[] permissions, int requestCode) {
        // The array is kept as given, not copied.
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Every answer goes to the LocationHelper singleton rather than to whoever created this
     * request.
     */
    @Override
    public void grand(String[] permissions) {
        LocationHelper.getInstance().onPermissionGranted(permissions);
    }

    @Override
    public void deny(String[] permissions) {
        LocationHelper.getInstance().onPermissionDenied(permissions);
    }

    @Override
    public void denyNoAsk(String[] permissions) {
        LocationHelper.getInstance().onPermissionDeniedNoAsk(permissions);
    }
}
