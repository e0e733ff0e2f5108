package com.draletro.lite.play.impl;

import com.draletro.play.api.PermissionRequest;

import java.lang.reflect.Method;

/**
 * A permission request of the plugin seen by the host app; the outcome is passed back to the
 * plugin's request object.
 */
public class PluginPermissionRequest implements PermissionRequest {
    private final String[] permissions;
    private final int requestCode;
    private final Object pluginRequest;

    public PluginPermissionRequest(String[] permissions, int requestCode, Object pluginRequest) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.pluginRequest = pluginRequest;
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
        // Forwarded under the interface's own name, "grand".
        forward("grand", permissions);
    }

    @Override
    public void deny(String[] permissions) {
        forward("deny", permissions);
    }

    @Override
    public void denyNoAsk(String[] permissions) {
        forward("denyNoAsk", permissions);
    }

    private void forward(String name, String[] permissions) {
        try {
            // Looked up on the plugin object as a public method taking String[]; any failure is
            // only printed and the plugin gets no answer.
            Method method = pluginRequest.getClass().getMethod(name, String[].class);
            // The cast passes the array as the one argument; without it varargs would spread it as
            // the argument list.
            method.invoke(pluginRequest, (Object) permissions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
