/*
 * Keeps the host activity's requested orientation in step with the stream's orientation and the
 * configured fit type. After register adds rotationCallback to the control streamer, each reported
 * rotation is either cached in the session or passed to onRotation. onRotation records and reports
 * the new orientation, and for the Rotate_activity fit type it turns the activity and calls
 * rotateActivity on the reflective target. shouldRotate and handleFixedFit apply the fixed
 * landscape and portrait fit types. reset unregisters the callback and clears both flags.
 */
package com.draletro.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.ControlListener;
import com.draletro.core.controlstreamer.ControlStreamerManager;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.StreamState;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.reflect.ReflectHelper;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayStreamFitType;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.utils.AppExecutors;

public class RotationManager {
    private static RotationManager instance;

    private boolean rendered = false;
    private boolean rotating = false;

    private Context context;

    private ControlListener rotationCallback = new ControlListener() {
        @Override
        public void onScreenRotate(int rotation) {
            VIULogger.water( VIULogger.WATER,"RotationManager", "Rotate: " + rotation + ", bRendered: " + rendered);
            // Until setRendered(true) is called, rotations are only cached through setCacheRotate
            // and not handled.
            if (!rendered) {
                DataCenter.getInstance().getLsSession().setCacheRotate(rotation);
            } else
                onRotation(rotation);
        }
    };

    public static synchronized RotationManager getInstance() {
        if (instance == null) {
            instance = new RotationManager();
        }
        return instance;
    }

    private RotationManager() {
        // The first getInstance call reads the settings, so they must exist by then.
        context = DataCenter.getInstance().getSettings().appContext;
    }

    public void onRotation(int rotation) {
        PlayOrientation newOrientation = null;

        // Codes follow Surface constants: 0 (ROTATION_0) and ROTATION_180 mean landscape,
        // ROTATION_90 and ROTATION_270 mean portrait. Any other value leaves newOrientation null,
        // and null then goes through the same comparison.
        switch (rotation) {
            case 0:
            case Surface.ROTATION_180:
                newOrientation = PlayOrientation.LANDSCAPE;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                newOrientation = PlayOrientation.PORTRAIT;
                break;
            default:
                break;
        }
        // Only a change is acted on. The report sends 0 for landscape and 1 for portrait, and
        // stream mode -1 is set before the fit-type check, so it applies under every fit type.
        if (newOrientation != DataCenter.getInstance().getStreamState().orientation) {
            DataCenter.getInstance().getStreamState().orientation = newOrientation;
            AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_STREAM_CHANGE_ROTATE,
                    "Rotation发生改变: " + rotation, (newOrientation == PlayOrientation.LANDSCAPE) ? 0 : 1, 0, "", 0L);

            DataCenter.getInstance().getStreamState().setOrientation(newOrientation);
            ViewManager.getInstance().setStreamMode(-1);

            // Returning here also skips the delayed gravity refresh below, which otherwise runs
            // whether or not the orientation changed.
            if (DataCenter.getInstance().getSettings().getPlayStreamFitType() != PlayStreamFitType.Rotate_activity) {
                VIULogger.water( VIULogger.WATER,"RotationManager", "prohibit rotate,streamFitType is " + DataCenter.getInstance().getSettings().getPlayStreamFitType().name());
                return;
            }
            // The activity is turned only when the cloud address config asks the SDK to do it. The
            // reflective rotateActivity call runs either way.
            if (CloudConfigCenter.getInstance().getAddressBean() != null && CloudConfigCenter.getInstance().getAddressBean().isNeedSdkRotate()) {
                rotateActivity(newOrientation == PlayOrientation.LANDSCAPE ? 0 : 1);
            } else {
                VIULogger.water( VIULogger.WATER,"RotationManager", "sdk no need to handle rotate");
            }

            invokeRotateActivity();
        }
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                OrientationHelper.refreshActivityGravity();
            }
        }, 500);
    }

    /**
     * A true argument turns the activity to the stream's own orientation, a false one turns it to
     * the fixed fit orientation. Example: portrait stream, Fix_LandScape, true, no pending items
     * gives a portrait activity, stream mode 90 and rotating true; with pending items the mode is
     * 0 instead.
     */
    public void handleFixedFit(boolean shouldRotate) {
        AppData settings = DataCenter.getInstance().getSettings();
        StreamState dataStorage = DataCenter.getInstance().getStreamState();
        if (settings == null || dataStorage == null) {
            return;
        }
        if (settings.getGameType() == 1) {
            return;
        }
        boolean connected = dataStorage.getPendingCount() == 0;

        if (dataStorage.orientation == PlayOrientation.PORTRAIT &&
                settings.getPlayStreamFitType() == PlayStreamFitType.Fix_LandScape) {
            getInstance().rotateActivity(shouldRotate ? 1 : 0);
            invokeRotateActivity();
            if (shouldRotate) {
                rotating = true;
                ViewManager.getInstance().setStreamMode(connected ? 90 : 0);
            } else {
                ViewManager.getInstance().setStreamMode(connected ? 0 : 90);
            }
        }
        if (dataStorage.orientation == PlayOrientation.LANDSCAPE &&
                settings.getPlayStreamFitType() == PlayStreamFitType.Fix_Portrait) {
            getInstance().rotateActivity(shouldRotate ? 0 : 1);
            invokeRotateActivity();
            if (shouldRotate) {
                rotating = true;
                ViewManager.getInstance().setStreamMode(0);
            } else {
                ViewManager.getInstance().setStreamMode(90);
            }
        }
        // rotating is cleared on every false call but set only when a branch matched, so a true
        // call that matches no branch leaves it unchanged.
        if (!shouldRotate) {
            rotating = false;
        }
    }

    // orientation: 0 for landscape, anything else for portrait
    public void rotateActivity(int orientation) {
        String targetOrientation = (orientation == 0) ? "LANDSCAPE" : "PORTRAIT";
        VIULogger.water( VIULogger.WATER,"RotationManager", "start rotate activity to " + targetOrientation);
        Activity activity = ViewManager.getInstance().getActivity();
        if (activity != null) {
            // Landscape uses the sensor-driven landscape mode, which allows either landscape side,
            // while portrait is fixed. With no activity the request is only logged.
            activity.setRequestedOrientation(
                    (orientation == 0) ?
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            VIULogger.water( VIULogger.ERROR,"RotationManager", "activity null exception");
        }
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
        VIULogger.water( VIULogger.DEBUG,"RotationManager", "setRendered: " + this.rendered);
    }

    public boolean isRotating() {
        return rotating;
    }

    /**
     * Example: Fix_Portrait with two pending items and a landscape stream gives true.
     * Rotate_activity needs no pending items and a non-landscape stream; Fix_LandScape needs
     * pending items and a non-landscape stream. Missing settings or state, and game type 1, give
     * false.
     */
    public boolean shouldRotate() {
        AppData settings = DataCenter.getInstance().getSettings();
        StreamState dataStorage = DataCenter.getInstance().getStreamState();
        if (settings == null || dataStorage == null) {
            return false;
        }
        if (settings.getGameType() == 1) {
            return false;
        }
        boolean connected = dataStorage.getPendingCount() == 0;
        if (settings.getPlayStreamFitType() == PlayStreamFitType.Rotate_activity
                && connected
                && dataStorage.orientation != PlayOrientation.LANDSCAPE) {
            VIULogger.water( VIULogger.WATER,"RotationManager", "rotate, Rotate_activity");
            return true;
        }
        if (settings.getPlayStreamFitType() == PlayStreamFitType.Fix_LandScape
                && !connected
                && dataStorage.orientation != PlayOrientation.LANDSCAPE) {
            VIULogger.water( VIULogger.WATER,"RotationManager", "rotate, Fix_LandScape");
            return true;
        }
        if (settings.getPlayStreamFitType() == PlayStreamFitType.Fix_Portrait
                && (connected
                || dataStorage.orientation != PlayOrientation.PORTRAIT)) {
            VIULogger.water( VIULogger.WATER,"RotationManager", "rotate, Fix_Portrait");
            return true;
        }
        return false;
    }

    public void invokeRotateActivity() {
        // Does nothing unless ReflectHelper holds a target; the method named on that target is
        // rotateActivity.
        Object activity = ReflectHelper.getInstance().getTarget();
        if (activity != null)
            ReflectHelper.getInstance().invoke(new ReflectHelper.ReflectCall(activity, "rotateActivity"));
    }

    public void reset() {
        ControlStreamerManager.getInstance().removeListener(rotationCallback);

        rendered = false;
        rotating = false;
    }

    public void register() {
        ControlStreamerManager.getInstance().addListener(rotationCallback);
    }
}
