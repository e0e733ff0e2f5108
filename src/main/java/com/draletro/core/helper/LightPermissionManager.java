/*
 * Routes a PermissionRequest either to the system permission dialog or to application listeners,
 * depending on the auto-request setting. Requests sent to the dialog are kept in a lazily created
 * static set, and findRequestPermissionsResult later matches the system result back to one of them
 * by request code. release empties that set.
 */
package com.draletro.core.helper;

import android.app.Activity;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.api.PermissionRequest;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.utils.PermissionUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LightPermissionManager {
    private static final String TAG = "LightPermissionManager";

    /**
     * volatile so that the double-checked creation in getPermissionRequestCollection publishes a
     * fully built set to other threads.
     */
    private static volatile Set<PermissionRequest> mPermissionRequestsSet;

    /**
     * Only the first stored request whose code matches is answered; requests with the same code
     * after it are left untouched. A request is removed from the set once answered.
     */
    public static void findRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive after release, or before any automatic request was stored, are
        // ignored.
        if (mPermissionRequestsSet == null) {
            return;
        }
        // The set is a HashSet, so when several requests share a code, which one counts as first
        // follows hash iteration order, not the order they were added.
        for (Iterator<PermissionRequest> it = mPermissionRequestsSet.iterator(); it.hasNext(); ) {
            PermissionRequest nextRequest = it.next();
            if (nextRequest.getRequestCode() != requestCode) {
                continue;
            }
            it.remove();
            // Outcome: if PermissionUtils.isGranted accepts grantResults, grand is called;
            // otherwise a false shouldShowRationale for the current activity leads to denyNoAsk,
            // and a true one leads to deny.
            if (PermissionUtils.isGranted(grantResults)) {
                nextRequest.grand(permissions);
            } else if (!PermissionUtils.shouldShowRationale(ViewManager.getInstance().getActivity(), permissions)) {
                nextRequest.denyNoAsk(permissions);
            } else {
                nextRequest.deny(permissions);
            }
            return;
        }
    }

    /**
     * Double-checked creation: the unsynchronized check skips locking once the set exists, and the
     * second check inside the lock stops two threads from each creating one.
     */
    public static Set<PermissionRequest> getPermissionRequestCollection() {
        if (mPermissionRequestsSet == null) {
            synchronized (LightPermissionManager.class) {
                if (mPermissionRequestsSet == null) {
                    mPermissionRequestsSet = new HashSet<>();
                }
            }
        }
        return mPermissionRequestsSet;
    }

    /**
     * Any later getPermissionRequestCollection call builds a new, empty set.
     */
    public static void release() {
        if (mPermissionRequestsSet != null) {
            mPermissionRequestsSet.clear();
            mPermissionRequestsSet = null;
        }
    }

    public static void requestOrDispatchPermission(PermissionRequest permissionRequest) {
        boolean active = DataCenter.getInstance().getSettings().isAutoRequestPermission();
        if (active) {
            VIULogger.water(VIULogger.DEBUG, TAG, "requestOrDispatchPermission active: " + Arrays.toString(permissionRequest.getPermissions()));
            Activity currentActivity = ViewManager.getInstance().getActivity();
            // With auto-request on but no current activity, the request is neither stored nor
            // passed to listeners.
            if (currentActivity != null) {
                // Stored before asking so that findRequestPermissionsResult can find it by code
                // when the result comes back.
                getPermissionRequestCollection().add(permissionRequest);
                PermissionUtils.requestPermissions(currentActivity, permissionRequest.getPermissions(), permissionRequest.getRequestCode());
                return;
            }
            return;
        }
        VIULogger.water(VIULogger.DEBUG, TAG, "requestOrDispatchPermission passive: " + Arrays.toString(permissionRequest.getPermissions()));
        APPListenerHelper.getInstance().dispatchPermissionRequest(permissionRequest);
    }

}
