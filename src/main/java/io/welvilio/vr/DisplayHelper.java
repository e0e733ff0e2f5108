package io.welvilio.vr;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * A utility class to help register for notifications from the underlying Display
 * changing.
 */
public interface DisplayHelper {
  /**
   * Receives the current default display on register and again when it changes.
   */
  public interface Listener {
    // Call this callback when the default display changes.
    void onDefaultDisplayChanged(Display display);
  }

  // Register the listener to listen for display events. After
  // registering, {@link Listener#onDefaultDisplayChanged} will be called immediately with
  // the current default display.
  void register(Listener listener);

  // Unregister the listener previously registered with {@link #register}.
  void unregister();

  /**
   * Returns null for a null context or when neither system service is available.
   */
  public static DisplayHelper maybeBuildDisplayHelper(Context context) {
    if (context == null) {
      return null;
    }

    // The application context keeps the helper from holding an activity.
    context = context.getApplicationContext();

    DisplayHelper displayHelper = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Get a DisplayHelperV17 instance if running on Android version JellyBean MR1 or above.
      displayHelper = DisplayHelperV17.maybeBuildNewInstance(context);
    }
    // Falls back to the window manager when DisplayManager is absent or the API level is below 17.
    if (displayHelper == null) {
      // Get a DisplayHelperV16 instance if running on an earlier version of the platform.
      displayHelper = DisplayHelperV16.maybeBuildNewInstance(context);
    }

    return displayHelper;
  }

  /**
   * Reports the display once on register; later changes are never delivered.
   */
  static final class DisplayHelperV16 implements DisplayHelper {
    private final WindowManager windowManager;

    public static DisplayHelper maybeBuildNewInstance(Context context) {
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      return (windowManager == null) ? null:new DisplayHelperV16(windowManager);
    }

    private DisplayHelperV16(WindowManager windowManager) {
      this.windowManager = windowManager;
    }

    @Override
    public void register(Listener listener) {
      listener.onDefaultDisplayChanged(windowManager.getDefaultDisplay());
    }

    @Override
    public void unregister() {}
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  static final class DisplayHelperV17 implements DisplayHelper, DisplayManager.DisplayListener {
    private Listener listener;
    private final DisplayManager displayManager;

    public static DisplayHelper maybeBuildNewInstance(Context context) {
      DisplayManager displayManager =
          (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
      return (displayManager == null) ? null:new DisplayHelperV17(displayManager);
    }

    private DisplayHelperV17(DisplayManager displayManager) {
      this.displayManager = displayManager;
    }

    @Override
    public void register(Listener listener) {
      this.listener = listener;
      // A null handler delivers callbacks on the calling thread's looper.
      displayManager.registerDisplayListener(this, null /* Handler */);
      listener.onDefaultDisplayChanged(getDefaultDisplay());
    }

    @Override
    public void unregister() {
      displayManager.unregisterDisplayListener(this);
      listener = null;
    }

    @Override
    public void onDisplayAdded(int displayId) {}

    @Override
    public void onDisplayChanged(int displayId) {
      // Copied to a local so a concurrent unregister cannot null it between check and call.
      Listener currentListener = listener;
      if (currentListener != null && displayId == Display.DEFAULT_DISPLAY) {
        currentListener.onDefaultDisplayChanged(getDefaultDisplay());
      }
    }

    @Override
    public void onDisplayRemoved(int displayId) {}

    private Display getDefaultDisplay() {
      return displayManager.getDisplay(Display.DEFAULT_DISPLAY);
    }
  }
}
