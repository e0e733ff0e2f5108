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
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.backend.AppBackend;
import standin.draletro.DraletroServer;
import standin.hmcp.HmcpServers;

/**
 * The start (README "Start"), not a test: hosts the app under Robolectric on a TV-sized screen the way
 * Android would (launcher intent, Activity stack, service binds, D-pad focus) and runs the key script
 * of -Dkeys= (UP, DOWN, LEFT, RIGHT, ENTER, CENTER, BACK, WAIT:ms, TEXT:chars, comma separated),
 * printing the top Activity, its windows' visible texts, the focus and any toast after each step.
 * The loopback settings (hmcp.saas.url, reachable.check.hosts, draletro.host) come from surefire's settings in the pom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = AppHost.TvResources.class)
public class AppHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, IntentForResult> startedFor = new HashMap<>();
    private final List<Runnable> stops = new ArrayList<>();
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Server stand-ins: one line each here (start it, hand its stop to stops).
            AppBackend backend = new AppBackend(Uri.parse(app.getString(R.string.app_url_address)).getPort()); backend.start(); stops.add(backend::stop);
            HmcpServers hmcp = new HmcpServers(); hmcp.start(); stops.add(hmcp::stop);
            DraletroServer draletro = new DraletroServer(); draletro.start(); stops.add(draletro::stop);

            for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Intent intent = new Intent().setClassName(app, s.name);
                Service service = Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class), intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.name), service.onBind(intent));
            }
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            launch(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null));
            print("launch");
            for (String step : ("WAIT:3000," + System.getProperty("keys", "")).split(",")) {
                if (step.isEmpty() || stack.isEmpty()) continue;
                if (step.startsWith("WAIT:")) {
                    advance(Long.parseLong(step.substring(5)));
                } else if (step.startsWith("TEXT:")) {
                    for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(step.substring(5).toCharArray())) {
                        keyWindow().dispatchKeyEvent(e);
                    }
                    advance(500);
                } else {
                    key(KeyEvent.keyCodeFromString("KEYCODE_" + (step.matches("UP|DOWN|LEFT|RIGHT|CENTER") ? "DPAD_" : "") + step));
                    advance(500);
                }
                print(step);
            }
        } finally {
            for (Runnable stop : stops) stop.run();
        }
    }

    /** Lets real time and the looper clock run together, so network answers and delayed posts both land. */
    private void advance(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            manageActivities();
        }
    }

    /** What the activity manager does: starts what the app fired, finishes what the app finished. */
    private void manageActivities() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (IntentForResult started; (started = shadowOf(top()).getNextStartedActivityForResult()) != null; changed = true) {
                launch(started);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void launch(IntentForResult started) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started.intent, 0);
        if (info == null) {
            System.out.println("  (no activity for " + started.intent + ")");
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), started.intent);
        stack.add(next);
        startedFor.put(next.get(), started);
        next.setup();
        if (below != null) below.stop();
    }

    private void finish(int i) {
        ActivityController<? extends Activity> done = stack.remove(i);
        if (i == stack.size()) {
            done.pause();
            if (!stack.isEmpty()) {
                IntentForResult started = startedFor.get(done.get());
                if (started.requestCode >= 0) {
                    shadowOf(top()).receiveResult(started.intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
                stack.get(stack.size() - 1).restart().resume();
            }
            done.stop();
        }
        done.destroy();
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
        for (int i = windows.size() - 1; i > 0; i--) {
            if ((((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return windows.get(i);
            }
        }
        return top().getWindow().getDecorView();
    }

    private void key(int code) {
        View window = keyWindow();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long now = android.os.SystemClock.uptimeMillis();
            if (!window.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0)) && action == KeyEvent.ACTION_DOWN) {
                moveFocus(window, code);
            }
        }
    }

    /** ViewRootImpl's focus navigation for an arrow that no view consumed. */
    private static void moveFocus(View window, int code) {
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (direction == 0) return;
        View focused = window.findFocus();
        if (focused == null) {
            window.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            Rect rect = new Rect();
            focused.getFocusedRect(rect);
            ((ViewGroup) window).offsetDescendantRectToMyCoords(focused, rect);
            ((ViewGroup) window).offsetRectIntoDescendantCoords(next, rect);
            if (next.requestFocus(direction, rect)) return;
        }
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
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View view, StringBuilder out) {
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
            return id != com.android.internal.R.bool.config_defaultInTouchMode && reflector(ResourcesReflector.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }
}
