/*
 * Works out which side of a landscape screen the stream view should hug on screens with a cutout.
 * The shared static rotation is set from the display and configuration by updateOrientation,
 * switched between 90 and 270 by the sensor listener when the device is turned over, and reset to
 * 0 on stop. getGravity reads it, and refreshStreamPosition asks the stream view to lay itself out
 * again after each change.
 */
package com.draletro.core.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.draletro.adapter.contract.RenderViewContract;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.binding.video.ViewManager;

public class OrientationHelper {

    // current rotation in degrees: 0, 90 or 270
    public static int rotation = 270;
    private static PlayOrientation orientation;
    private static OrientationEventListener orientationListener;

    public static int getGravity() {
        int currentDirection = Gravity.CENTER;
        // Placement only matters with a nonzero cutout height and a game type other than 1;
        // otherwise the view is centred. Example: rotation 90 gives LEFT, 270 gives RIGHT, and 0
        // (portrait, or after stop) gives BOTTOM.
        if (DataCenter.getInstance().getStreamState().cutoutHeight != 0 && DataCenter.getInstance().getSettings().gameType != 1) {
            switch (rotation) {
                case 90:
                    currentDirection = Gravity.LEFT;
                    break;
                case 270:
                    currentDirection = Gravity.RIGHT;
                    break;
                default:
                    currentDirection = Gravity.BOTTOM;
                    break;
            }
        }
        return currentDirection;
    }

    public static String getGravityName() {
        int gravity = getGravity();
        String gravityName = "center";
        // CENTER and any value not listed below keep the label "center".
        switch (gravity) {
            case Gravity.BOTTOM:
                gravityName = "bottom";
                break;
            case Gravity.LEFT:
                gravityName = "left";
                break;
            case Gravity.RIGHT:
                gravityName = "right";
                break;
            default:
                break;
        }
        return gravityName;
    }

    private static int getDisplayRotation() {
        WindowManager wm = (WindowManager) GlobalData.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    private static void updateOrientation() {
        int r = getDisplayRotation();
        orientation = (GlobalData.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? PlayOrientation.LANDSCAPE : PlayOrientation.PORTRAIT;
        // Display ROTATION_90 is stored as 270 and ROTATION_270 as 90. A landscape configuration
        // with any other display rotation returns early and keeps the old value, while portrait
        // stores 0.
        if (orientation == PlayOrientation.LANDSCAPE) {
            if (r == Surface.ROTATION_90) {
                r = 270;
            } else if (r == Surface.ROTATION_270) {
                r = 90;
            } else {
                return;
            }
        } else {
            r = 0;
        }

        rotation = r;
    }

    public static void refreshActivityGravity() {
        VIULogger.water( VIULogger.WATER,"RotateListener", "refreshActivityGravity");
        // The rotation is read again before the view is repositioned, because the reposition
        // depends on it.
        updateOrientation();
        refreshStreamPosition();
    }

    public static void startOrientationListener() {
        updateOrientation();
        // Each call builds and enables a new listener and stores it in the field that
        // stopOrientationListener disables.
        orientationListener = new OrientationEventListener(GlobalData.getAppContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                Context context = GlobalData.getAppContext();
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Only the windows 72–108 and 252–288 degrees act. Both already meet the outer
                // 20–340 test, so readings near 0 or near 180 change nothing.
                if (degrees <= 340 && degrees >= 20) {
                    if (degrees > 71 && degrees < 109) {
                        // A turn to about 90 degrees is taken only if all of these hold: it
                        // changes the stored value, the stream has not been set to portrait
                        // through an orientation call, and the display already reports
                        // ROTATION_270, the same pairing updateOrientation maps to 90.
                        if (rotation == 90) {
                            return;
                        }
                        if (DataCenter.getInstance().getStreamState().hasCalledOrientation && DataCenter.getInstance().getStreamState().orientation == PlayOrientation.PORTRAIT) {
                            return;
                        }
                        if (getDisplayRotation() != Surface.ROTATION_270) {
                            return;
                        }
                        rotation = 90;
                        refreshStreamPosition();
                    } else if (degrees > 161 && degrees < 199) {
                        // upside down: ignored
                    } else if (degrees > 251 && degrees < 289) {
                        // Mirror of the branch above: about 270 degrees with the display at
                        // ROTATION_90 stores 270.
                        if (rotation == 270) {
                            return;
                        }
                        if (DataCenter.getInstance().getStreamState().hasCalledOrientation && DataCenter.getInstance().getStreamState().orientation == PlayOrientation.PORTRAIT) {
                            return;
                        }
                        if (getDisplayRotation() != Surface.ROTATION_90) {
                            return;
                        }
                        rotation = 270;
                        refreshStreamPosition();
                    }
                }
            }
        };
        orientationListener.enable();
    }

    public static void refreshStreamPosition() {
        // Uses the same cutout and game type test as getGravity, so the view is asked to move only
        // when its gravity can differ from CENTER. Nothing happens without a current view, or when
        // its stream view does not implement RenderViewContract.
        if (DataCenter.getInstance().getStreamState().cutoutHeight != 0 && DataCenter.getInstance().getSettings().gameType != 1) {
            VIULogger.water( VIULogger.WATER,"RotateListener", "cutoutHeight:" + DataCenter.getInstance().getStreamState().cutoutHeight);
            LightPlayView view = ViewManager.getInstance().getView();
            if (view != null) {
                SurfaceView streamView = view.getStreamView();
                if (streamView instanceof RenderViewContract) {
                    ((RenderViewContract) streamView).refreshViewPosition();
                }
            }
        }
    }

    public static void stopOrientationListener() {
        if (orientationListener != null)
            orientationListener.disable();
        // With rotation 0, getGravity returns BOTTOM on cutout screens until updateOrientation
        // runs again.
        rotation = 0;
    }

}
