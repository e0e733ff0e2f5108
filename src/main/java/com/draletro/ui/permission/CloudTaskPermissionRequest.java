package com.draletro.ui.permission;

import com.draletro.play.api.PermissionRequest;
import com.draletro.ui.interfaces.adapter.CloudTaskAdapter;

/**
 * A permission request of a cloud task; the outcome goes back to the task.
 */
public class CloudTaskPermissionRequest implements PermissionRequest {
    private final CloudTaskAdapter task;
    private final String[] permissions;
    private final int requestCode;

    public CloudTaskPermissionRequest(CloudTaskAdapter task, String[] permissions, int requestCode) {
        this.task = task;
        // The array is stored as given, so later changes by the caller show through
        // getPermissions.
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
        // Each outcome is forwarded unchanged to the task that asked.
        task.grand(permissions);
    }

    @Override
    public void deny(String[] permissions) {
        task.deny(permissions);
    }

    @Override
    public void denyNoAsk(String[] permissions) {
        task.denyNoAsk(permissions);
    }
}
