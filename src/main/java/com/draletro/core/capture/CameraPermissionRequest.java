package com.draletro.core.capture;

import android.content.pm.PackageManager;

import com.draletro.play.api.PermissionRequest;

/**
 * The camera permission asked for the camera upstream; the answer goes back to
 * CameraCapturerManager.
 */
public class CameraPermissionRequest implements PermissionRequest {

    private final String[] permissions;
    private final int requestCode;

    public CameraPermissionRequest(String[] permissions, int requestCode) {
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

    @Override
    public void grand(String[] permissions) {
        // The result goes to the CameraCapturerManager singleton, not to anything held by this
        // request.
        CameraCapturerManager.getInstance().onPermissionResult(permissions, PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void deny(String[] permissions) {
        CameraCapturerManager.getInstance().onPermissionResult(permissions, PackageManager.PERMISSION_DENIED);
    }

    @Override
    public void denyNoAsk(String[] permissions) {
        // This is reported as a plain denial, so CameraCapturerManager cannot tell it apart from
        // deny.
        CameraCapturerManager.getInstance().onPermissionResult(permissions, PackageManager.PERMISSION_DENIED);
    }
}
