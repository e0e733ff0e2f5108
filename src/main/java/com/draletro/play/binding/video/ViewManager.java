/*
 * Process-wide singleton that attaches the app's LightPlayView and its Activity to the player and
 * input stack, and runs the start and stop of a game session. init must run first, because it
 * creates the event handler and keeps the application context that the other methods use.
 * setTargetContainer and refreshRenderView bind a view's stream surface to PlayerControl and wire
 * the event handler and input capture into it. startGame also turns on screen-on, rotation,
 * vibration, USB input binding and audio, and stopGame undoes them. View and Activity are held
 * weakly, so their getters may return null at any time.
 */
package com.draletro.play.binding.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.draletro.core.SDKManager;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.RotationManager;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.audio.LightAudioManager;
import com.draletro.play.binding.input.InputBindingManager;
import com.draletro.play.binding.input.capture.InputCaptureFactory;
import com.draletro.play.binding.input.capture.InputCaptureProvider;
import com.draletro.play.binding.input.driver.UsbDriverService;
import com.draletro.play.preferences.PlayerConfig;
import com.draletro.player.PlayerControl;
import com.draletro.play.utils.AppExecutors;

import java.lang.ref.WeakReference;

public class ViewManager {

    private static ViewManager instance;

    /**
     * Application context, so the singleton keeps no Activity alive; it is used for system
     * services and the USB service binding.
     */
    private Context appContext;

    private LPEventHandler eventHandler;
    private InputCaptureProvider inputCapture;

    private LightAudioManager audioController;

    /**
     * Held weakly so a destroyed Activity or view can be collected; getActivity and getView then
     * return null, and callers skip their work.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<LightPlayView> viewRef;

    private PlayerConfig preferences;
    /**
     * True after bindService succeeds or the service connects, and false after a disconnect or
     * unbind; stopGame unbinds only when it is true.
     */
    private boolean usbServiceBound = false;

    private ViewManager() {
    }

    public static synchronized ViewManager getInstance() {
        if (instance == null) {
            instance = new ViewManager();
        }
        return instance;
    }

    /**
     * Returns null, after logging, when no Activity is held.
     */
    private Window getWindow() {
        if (getActivity() == null) {
            VIULogger.water(VIULogger.ERROR, "LPViewManager", "getActivity is null");
            return null;
        }
        return getActivity().getWindow();
    }

    /**
     * Rebuilds the view's children, then re-attaches the event handler and capture listener. Only
     * after that is the newly inflated stream view passed to PlayerControl, so the player receives
     * the surface of the new layout.
     */
    public void refreshRenderView() {
        LightPlayView lpView = getView();
        if (lpView != null) {
            lpView.removeLpViews();
            lpView.inflate();
            lpView.setupEventHandler(eventHandler);
            this.eventHandler.setCaptureListener(this.inputCapture);
            VIULogger.water(VIULogger.DEBUG, "LPViewManager", "exchangeRenderView StreamView：" + lpView.getStreamView());
            PlayerControl.getInstance().setSurfaceView(lpView.getStreamView());
        }
    }

    public void setStreamMode(int mode) {
        PlayerControl.getInstance().setOrientation(mode);
    }


    /**
     * Clearing both references makes the next non-null setTargetContainer call take its first-time
     * branch. A new event handler is created on every call.
     */
    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        eventHandler = new LPEventHandler(this.appContext);
        viewRef = null;
        activityRef = null;
    }

    /**
     * Handles three cases. A null view stops rendering and detaches the surface and capture. A
     * first view is only stored, leaving inflation to startGame. A different view is inflated and
     * wired at once; passing the same view again changes nothing.
     */
    public void setTargetContainer(LightPlayView view, Activity activity) {
        if (view == null) {
            VIULogger.water(VIULogger.DEBUG, "LPViewManager", "setTargetContainer stop pre render");
            PlayerControl.getInstance().stopRender();
            PlayerControl.getInstance().setSurfaceView((SurfaceView) null);
            inputCapture = null;
            this.eventHandler.setCaptureListener(null);
            // A reference that was never set stays null, but a set one becomes an empty weak
            // reference. The next view then compares unequal to null and takes the switch branch
            // with inflation, not the store-only branch.
            viewRef = viewRef == null ? null : new WeakReference<LightPlayView>(null);
        } else {
            if (viewRef == null) {
                viewRef = new WeakReference<>(view);
                activityRef = new WeakReference<>(activity);
            } else if (view != getView()) {
                viewRef = new WeakReference<>(view);
                activityRef = new WeakReference<>(activity);
                VIULogger.water(VIULogger.DEBUG, "LPViewManager", "setTargetContainer switch render window");
                view.inflate();
                view.setupEventHandler(eventHandler);
                enableTouch(true);
                if (activity != null) {
                    // Capture is created for the Activity just stored; without an Activity, the
                    // previous capture provider, if any, stays on the handler.
                    inputCapture = InputCaptureFactory.create(this.getActivity(), eventHandler);
                    this.eventHandler.setCaptureListener(inputCapture);
                }
                PlayerControl.getInstance().setSurfaceView(view.getStreamView());
            }
        }
    }

    public void enableTouch(boolean enableTouch) {
        LightPlayView view = getView();
        if (view != null) {
            view.enableTouch(enableTouch);
        }
    }

    /**
     * @return current activity, null for not set or lost
     */
    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public void setInputEnabled(boolean enabled) {
        eventHandler.setPointerCapture(enabled);
    }

    public void setInfoVisible(boolean visible) {
        LightPlayView view = getView();
        if (view != null) {
            view.showInfo(visible);
        }
    }

    /**
     * INVISIBLE hides the view but keeps its layout space, unlike GONE.
     */
    public void setShowing(boolean showing) {
        LightPlayView view = getView();
        if (view != null) {
            view.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows or hides the float layer that holds the focus boxes of the scene windows.
     */
    public void setControlsVisible(boolean visible) {
        // Looks up the child tagged float; nothing happens when the view or that child is missing.
        LightPlayView view = getView();
        if (view != null && view.findViewWithTag("float") != null) {
            view.findViewWithTag("float").setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return current render window, null for not set or lost
     */
    public LightPlayView getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    /**
     * Registration is skipped when no Activity is held. The null handler means callbacks arrive on
     * the calling thread's looper.
     */
    public void registerInputListener() {
        if (getActivity() == null) {
            return;
        }
        VIULogger.water(VIULogger.WATER, "LPViewManager", "register input device listener");
        InputManager inputManager = (InputManager) appContext.getSystemService(Context.INPUT_SERVICE);
        inputManager.registerInputDeviceListener(InputBindingManager.getInstance(), null);
    }


    /**
     * Reloads settings from the application context and passes them to InputBindingManager, so it
     * must be called after init.
     */
    public void loadPreferences() {
        preferences = PlayerConfig.from(appContext);

        InputBindingManager.getInstance().init(appContext, preferences);
    }

    public boolean isInfoShown() {
        LightPlayView view = getView();
        return view != null &&
               view.isInfoShow();
    }

    /**
     * Hands the input binding to the USB service once it connects; the binder is cast to
     * UsbDriverBinder.
     */
    private ServiceConnection usbServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 从 binder 获取服务实例
            UsbDriverService.UsbDriverBinder binder =
                    (UsbDriverService.UsbDriverBinder) service;
            binder.setInputBinding(InputBindingManager.getInstance());
            usbServiceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbServiceBound = false;
        }
    };

    /**
     * Order matters for the view: it is inflated and wired with the handler, capture and stream
     * listener before its stream view is handed to PlayerControl. The screen-on flag is posted to
     * the main thread, so it is applied there even when startGame runs elsewhere.
     */
    public void startGame() {
        RotationManager.getInstance().register();

        // use system invoke vibrate for game
        SDKManager.getInstance().setVibrate(
                DataCenter.getInstance()
                        .getMonitor()
                        .vibrate
        );

        AppExecutors
                .mainThread()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        if (getWindow() != null) {
                            getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                });

        LightPlayView view = getView();
        if (view != null) {
            view.inflate();
            view.setupEventHandler(eventHandler);
            inputCapture = InputCaptureFactory.create(getActivity(), eventHandler);
            this.eventHandler.setCaptureListener(inputCapture);
            // setup stream listener
            this.eventHandler.setStreamView(view.getStreamView());
        }

        // Sustained performance mode exists from API 24 on.
        if (Build.VERSION.SDK_INT >= 24) {
            if (getWindow() != null) {
                getWindow().setSustainedPerformanceMode(true);
            }
        }

        if (view != null) {
            VIULogger.water(VIULogger.DEBUG, "LPViewManager", "startGame StreamView：" + view.getStreamView());
            PlayerControl.getInstance().setSurfaceView(view.getStreamView());
        }

        if (DataCenter.getInstance().getSettings().isOpenUsbDriverService) {
            Intent intent = new Intent(appContext, UsbDriverService.class);
            // Holds bindService's result, which only says the bind was requested;
            // onServiceConnected sets it to true again once the service connects.
            usbServiceBound =
                    appContext.bindService(
                            intent,
                            usbServiceConnection,
                            Context.BIND_AUTO_CREATE
                    );
            VIULogger.water(VIULogger.WATER, "LPViewManager", "start usb driver service");
        }
        // The audio manager instance is kept so stopGame can stop it.
        audioController = LightAudioManager.getInstance(appContext);
        audioController.onStart();
    }


    /**
     * Undoes startGame. It unbinds the USB service, disables touch, unregisters the input and
     * session-timeout listeners, and clears screen-on on the main thread. It then stops and
     * releases input capture and audio before releasing the event handler.
     */
    public void stopGame() {
        if (DataCenter.getInstance().getSettings().isOpenUsbDriverService && usbServiceBound) {
            try {
                appContext.unbindService(usbServiceConnection);
                VIULogger.water(VIULogger.WATER, "LPViewManager", "stop usb driver service");
                usbServiceBound = false;
            } catch (IllegalArgumentException e) {
            VIULogger.water(VIULogger.WATER, "LPViewManager", "service already unbound: " + e.getMessage());
        }
        }


        VIULogger.water(VIULogger.WARN, "LPViewManager", "stopGame");
        LightPlayView view = getView();
        if (view != null) {
            view.enableTouch(false);
        }
        VIULogger.water(VIULogger.WATER, "LPViewManager", "unregister input device listener");
        InputManager inputManager = (InputManager) appContext.getSystemService(Context.INPUT_SERVICE);
        inputManager.unregisterInputDeviceListener(InputBindingManager.getInstance());

        TimeoutManager.getInstance().unregister(TimeoutKeys.GAME_SESSION);

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (getWindow() != null) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

        // Capture is stopped before it is released; with earlyInputRelease set, the event handler
        // is released in between.
        if (inputCapture != null) {
            inputCapture.stopCapture();
        }

        if (DataCenter.getInstance()
                .getSettings().earlyInputRelease) {
            eventHandler.release();
        }

        if (inputCapture != null) {
            inputCapture.release();
        }

        if (audioController != null) {
            audioController.onStop();
        }

        if(eventHandler != null){
            eventHandler.release();
        }
    }

    /**
     * Has no effect when no view is held.
     */
    public void updateFullScreen() {
        LightPlayView view = getView();
        if (view != null) {
            view.updateFullScreenMode();
        }
    }
}
