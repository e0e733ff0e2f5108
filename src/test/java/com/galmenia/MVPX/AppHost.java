package com.galmenia.MVPX;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.backend.AppBackend;
import standin.draletro.DraletroServer;
import standin.draletro.StreamServer;
import standin.hmcp.HmcpServers;

/**
 * The start (README "Start"), not a test: hosts the app under Robolectric on a TV-sized screen the way
 * Android would (launcher intent, Activity stack, service binds, D-pad focus) and runs the key script
 * of -Dkeys= (UP, DOWN, LEFT, RIGHT, ENTER, CENTER, BACK, other key names, WAIT:ms, TEXT:chars,
 * IME:chars, TOUCH:x/y, MOUSE:x/y, MOUSE:BACK, comma separated),
 * printing the top Activity, its windows' visible texts, the focus and any toast after each step.
 * The loopback settings (hmcp.saas.url, reachable.check.hosts, draletro.host) come from surefire's settings in the pom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = AppHost.TvResources.class)
public class AppHost {

    /** The device id of the gamepad the BUTTON_* keys come from. */
    private static final int GAMEPAD = 2;
    /** The device id of the mouse of the MOUSE: steps. */
    private static final int MOUSE = 3;

    /**
     * Activity controllers from bottom to top; the last one is the top Activity that receives
     * keys.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Callbacks already given surfaceCreated, so each one gets it only once although
     * createSurfaces runs after every 50 ms slice.
     */
    private final Set<SurfaceHolder.Callback> surfaces = new HashSet<>();
    /**
     * The intent and request code each Activity was started with, kept so its result can go to the
     * Activity below when it finishes.
     */
    private final Map<Activity, IntentForResult> startedFor = new HashMap<>();
    /**
     * Run in the finally block, so the servers are stopped even when a step throws.
     */
    private final List<Runnable> stops = new ArrayList<>();
    /**
     * Toasts already printed, so each toast is printed once.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Server stand-ins: one line each here (start it, hand its stop to stops).
            AppBackend backend = new AppBackend(Uri.parse(app.getString(R.string.app_url_address)).getPort()); backend.start(); stops.add(backend::stop);
            HmcpServers hmcp = new HmcpServers(); hmcp.start(); stops.add(hmcp::stop);
            DraletroServer draletro = new DraletroServer(); draletro.start(); stops.add(draletro::stop);
            StreamServer stream = new StreamServer(); stream.start(); stops.add(stream::stop);
            // The TV's input devices: its virtual keyboard (the remote's and the TV keyboard's keys), a gamepad and a mouse.
            shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder().setId(MOUSE).setName("Mouse").setSources(InputDevice.SOURCE_MOUSE).build());
            InputManager input = app.getSystemService(InputManager.class);
            shadowOf(input).addInputDevice(new InputDevice.Builder().setId(KeyCharacterMap.VIRTUAL_KEYBOARD).setName("Virtual").setSources(InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD).setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build());
            shadowOf(input).addInputDevice(new InputDevice.Builder().setId(GAMEPAD).setName("Gamepad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).setVendorId(0x045e).setProductId(0x02ea)
                    .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build());
            // The TV's video decoder, as MediaCodecList lists it.
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.tv.avc.decoder").setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 3840, 2160)).setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());

            // Every service the manifest declares is created and its binder registered, so the
            // app's bindService calls connect as they would on a device.
            for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Intent intent = new Intent().setClassName(app, s.name);
                Service service = Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class), intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.name), service.onBind(intent));
            }
            // Every requested permission is granted up front, so permission checks pass without a
            // prompt.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            // Out of touch mode, as on a TV, so D-pad keys move a visible focus.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            // Request code -1 marks a plain start, so finish hands no result back for it.
            launch(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null));
            print("launch");
            // A 3 s wait always comes first, so the launch's network answers and delayed posts
            // land before the first key; -Dkeys=DOWN,ENTER runs WAIT:3000,DOWN,ENTER. Empty steps
            // are skipped, and once the app has finished every Activity all further steps are
            // skipped.
            for (String step : ("WAIT:3000," + System.getProperty("keys", "")).split(",")) {
                if (step.isEmpty() || stack.isEmpty()) continue;
                if (step.startsWith("WAIT:")) {
                    advance(Long.parseLong(step.substring(5)));
                } else if (step.startsWith("TEXT:")) {
                    // The characters become the virtual keyboard's key events, shift presses
                    // included. Each event goes through pre-IME handling and is dispatched only if
                    // not consumed there. keyWindow is looked up per event, so a dialog that opens
                    // mid-text gets the rest.
                    for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(step.substring(5).toCharArray())) {
                        if (!keyWindow().dispatchKeyEventPreIme(fromDevice(e))) keyWindow().dispatchKeyEvent(e);
                    }
                    advance(500);
                } else if (step.startsWith("IME:")) {
                    // what the TV's input method commits into the focused text field
                    keyWindow().findFocus().onCreateInputConnection(new EditorInfo()).commitText(step.substring(4), 1);
                    advance(500);
                } else if (step.startsWith("TOUCH:") || step.startsWith("MOUSE:")) {
                    pointer(step);
                    advance(500);
                } else {
                    // HOLD:<key> keeps the key down for one and a half seconds
                    String name = step.replaceFirst("^HOLD:", "");
                    // UP, DOWN, LEFT, RIGHT and CENTER get the DPAD_ prefix, and other names are
                    // used as they are: BACK gives KEYCODE_BACK, BUTTON_A gives KEYCODE_BUTTON_A.
                    // Only a HOLD: step differs from its name, so only it gets the 1500 ms hold.
                    key(KeyEvent.keyCodeFromString("KEYCODE_" + (name.matches("UP|DOWN|LEFT|RIGHT|CENTER") ? "DPAD_" : "") + name), step.equals(name) ? 0 : 1500);
                    advance(500);
                }
                print(step);
            }
        } finally {
            // Stops run in the order the servers started.
            for (Runnable stop : stops) stop.run();
        }
    }

    /** Lets real time and the looper clock run together, so network answers and delayed posts both land. */
    private void advance(long ms) throws Exception {
        // Works in 50 ms slices, rounding up: 120 ms gives three slices, 150 ms in all. Each slice
        // sleeps, idles the looper clock by the same amount and then settles the Activity stack.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            manageActivities();
        }
    }

    /** What the activity manager does: starts what the app fired, finishes what the app finished. */
    private void manageActivities() throws Exception {
        // Repeats until nothing changes, because a launched Activity may start another or finish
        // at once, and resuming the one below may start more.
        boolean changed = true;
        while (changed) {
            changed = false;
            // Only the top Activity's starts are taken, and top moves with each launch, so a chain
            // of starts is followed to its end.
            for (IntentForResult started; (started = shadowOf(top()).getNextStartedActivityForResult()) != null; changed = true) {
                launch(started);
            }
            // Walks from the top down, so removing index i leaves the indices still to be checked
            // unchanged.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            // Runs posts made by the lifecycle calls before the next round checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!stack.isEmpty()) {
            // Surfaces are created only after the stack has settled and while an Activity remains.
            for (View window : windows()) createSurfaces(window);
        }
    }

    /** What the compositor does for a SurfaceView shown on screen: its surface is created and sized. */
    private void createSurfaces(View view) {
        // A hidden view and its subtree are skipped; its surface is created on a later pass once
        // it is shown.
        if (!view.isShown()) return;
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Iterates over a copy, since a callback may add or remove callbacks while it runs.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (surfaces.add(callback)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private void launch(IntentForResult started) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started.intent, 0);
        // An intent no Activity resolves is printed and dropped, and the stack stays as it was.
        if (info == null) {
            System.out.println("  (no activity for " + started.intent + ")");
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The platform's order: the one below pauses, the new one is created, started and resumed,
        // and only then does the one below stop.
        if (below != null) below.pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), started.intent);
        stack.add(next);
        startedFor.put(next.get(), started);
        next.setup();
        if (below != null) below.stop();
    }

    private void finish(int i) {
        ActivityController<? extends Activity> done = stack.remove(i);
        // After the removal, i equals the size only if the finished Activity was the top. Only
        // then is there a pause, a result and a resume of the one below. An Activity finishing
        // beneath the top is only destroyed.
        if (i == stack.size()) {
            done.pause();
            if (!stack.isEmpty()) {
                IntentForResult started = startedFor.get(done.get());
                // A negative request code means a plain start, which gets no result.
                if (started.requestCode >= 0) {
                    shadowOf(top()).receiveResult(started.intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
                stack.get(stack.size() - 1).restart().resume();
            }
            done.stop();
        }
        done.destroy();
        // The map is keyed by the Activity instance, which get still returns after destroy.
        startedFor.remove(done.get());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The top Activity's shown windows, its own first, dialogs and popups after, in the order they were added. */
    private List<View> windows() {
        Activity top = top();
        View decor = top.getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        // A window belongs to the top Activity if it is its decor or carries its token or the
        // decor's window token, as its dialogs and popups do. Windows of Activities below are left
        // out.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Object token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (root.isShown() && (root == decor || token == top.getWindow().getAttributes().token || token == decor.getWindowToken())) {
                windows.add(root);
            }
        }
        return windows;
    }

    private View keyWindow() {
        List<View> windows = windows();
        // The loop stops above index 0, so the topmost focusable window wins. If none is found,
        // the key goes to the Activity's own decor.
        for (int i = windows.size() - 1; i > 0; i--) {
            if ((((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return windows.get(i);
            }
        }
        return top().getWindow().getDecorView();
    }

    /** A key pressed, or held for hold ms: the platform repeats its down 500 ms in and every 50 ms after. */
    private void key(int code, long hold) throws Exception {
        View window = keyWindow();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Downs repeat while their time, 450 + 50 × repeat ms, is within hold. For 1500 ms
            // that means repeats 0 to 21 (the last one at 1500 ms), then one up. With hold 0 there
            // is one down and one up.
            for (int repeat = 0; repeat == 0 || action == KeyEvent.ACTION_DOWN && 450 + 50 * repeat <= hold; repeat++) {
                if (repeat > 0) advance(repeat == 1 ? 500 : 50);
                long now = android.os.SystemClock.uptimeMillis();
                // A gamepad button carries the gamepad's device id and source, so code that checks
                // the device sees a gamepad. Other keys keep the short constructor's device, the
                // virtual keyboard.
                KeyEvent event = fromDevice(KeyEvent.isGamepadButton(code)
                        ? new KeyEvent(now, now, action, code, repeat, 0, GAMEPAD, 0, 0, InputDevice.SOURCE_GAMEPAD)
                        : new KeyEvent(now, now, action, code, repeat));
                // ViewRootImpl's stages: the focused view's pre-IME handling first, then the dispatch.
                if (window.dispatchKeyEventPreIme(event)) continue;
                // Only an unconsumed down moves the focus; an up never does.
                if (!window.dispatchKeyEvent(event) && action == KeyEvent.ACTION_DOWN) {
                    moveFocus(window, code);
                }
            }
        }
    }

    /**
     * TOUCH:x/y taps the screen, MOUSE:x/y moves the mouse there (x and y fractions of the window);
     * MOUSE:BACK is the mouse's right button, which Android hands on as BACK from the mouse.
     */
    private void pointer(String step) {
        View window = keyWindow();
        long now = android.os.SystemClock.uptimeMillis();
        // "TOUCH:" and "MOUSE:" are both six characters long.
        String where = step.substring(6);
        if (where.equals("BACK")) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                window.dispatchKeyEvent(fromDevice(new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0, 0, MOUSE, 0, 0, InputDevice.SOURCE_MOUSE)));
            }
            return;
        }
        // Fractions of the window: on the 960×540 dp xhdpi screen, TOUCH:0.5/0.5 lands at pixel
        // (960, 540).
        float x = Float.parseFloat(where.split("/")[0]) * window.getWidth();
        float y = Float.parseFloat(where.split("/")[1]) * window.getHeight();
        if (step.startsWith("TOUCH:")) {
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent touch = MotionEvent.obtain(now, now, action, x, y, 0);
                touch.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                window.dispatchTouchEvent(touch);
            }
        } else {
            MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, x, y, 0);
            hover.setSource(InputDevice.SOURCE_MOUSE);
            // Without the device, the hover would not carry the mouse registered in run.
            shadowOf(hover).setDevice(InputDevice.getDevice(MOUSE));
            window.dispatchGenericMotionEvent(hover);
        }
    }

    /** The event carries the input device it came from, as the platform's events do. */
    private static KeyEvent fromDevice(KeyEvent event) {
        // Looks up the ids registered in run; an id that was never registered leaves the event
        // with no device.
        shadowOf(event).setDevice(InputDevice.getDevice(event.getDeviceId()));
        return event;
    }

    /** ViewRootImpl's focus navigation for an arrow that no view consumed. */
    private static void moveFocus(View window, int code) {
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // Keys other than the four arrows never move the focus.
        if (direction == 0) return;
        View focused = window.findFocus();
        if (focused == null) {
            // With nothing focused, an arrow gives focus to the default view and moves nothing.
            window.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            // The focused rectangle is converted into the coordinates of the next view, so
            // requestFocus can pick the child nearest to where the focus came from.
            Rect rect = new Rect();
            focused.getFocusedRect(rect);
            ((ViewGroup) window).offsetDescendantRectToMyCoords(focused, rect);
            ((ViewGroup) window).offsetRectIntoDescendantCoords(next, rect);
            if (next.requestFocus(direction, rect)) return;
        }
        // Reached when no other view is found or the next view refuses focus, so the window can
        // handle the move itself.
        window.dispatchUnhandledMove(focused, direction);
    }

    private void print(String step) {
        if (stack.isEmpty()) {
            System.out.println("== " + step + ": (no activity)");
            return;
        }
        System.out.println("== " + step + ": " + top().getClass().getSimpleName());
        for (View window : windows()) {
            StringBuilder texts = new StringBuilder();
            texts(window, texts);
            System.out.println("  " + (window == top().getWindow().getDecorView() ? "activity" : "window") + ":" + texts);
        }
        View focus = keyWindow().findFocus();
        if (focus != null) {
            StringBuilder texts = new StringBuilder();
            texts(focus, texts);
            System.out.println("  focus: " + (focus.getId() != View.NO_ID ? focus.getResources().getResourceEntryName(focus.getId())
                    : focus.getClass().getSimpleName()) + texts);
        }
        // Compares with the count already printed, so a toast shown again between steps still
        // prints once.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden or fully off-screen view and its children add no text.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** A TV build's framework setting: views start out of touch mode (config_defaultInTouchMode is false there). */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        @RealObject private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // For that one id this answers false. Every other id goes to the real Resources
            // through @Direct, which avoids recursing into this shadow.
            return id != com.android.internal.R.bool.config_defaultInTouchMode && reflector(ResourcesReflector.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }
}
