package com.draletro.component.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.draletro.component.api.ILightPlayInject;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.ActionType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the optional modules of a session. A module is found by class name, so a build without it
 * simply runs without it.
 */
public class ComponentManager {
    private static final String TAG = "ComponentManager";
    /**
     * Fully qualified names loaded by reflection. Each needs a public no-argument constructor and
     * must implement ILightPlayInject.
     */
    private static final String[] COMPONENT_CLASSES = {"com.draletro.ui.LightUi"};
    /**
     * Double-checked locking. The field is volatile so no thread ever sees a half-built manager.
     */
    private static volatile ComponentManager instance;
    /**
     * Copy-on-write, so each loop below walks a snapshot and a concurrent reset does not throw
     * ConcurrentModificationException.
     */
    private final List<ILightPlayInject> components = new CopyOnWriteArrayList<>();

    public static ComponentManager getInstance() {
        if (instance == null) {
            synchronized (ComponentManager.class) {
                if (instance == null) {
                    instance = new ComponentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Modules are looked up here, so the first getInstance call pays for the class lookups.
     */
    private ComponentManager() {
        load();
    }

    private void load() {
        for (String name : COMPONENT_CLASSES) {
            try {
                // Catching Throwable covers a missing class, a failing constructor and a failed
                // cast alike. That module is skipped and the rest still load.
                components.add((ILightPlayInject) Class.forName(name).newInstance());
            } catch (Throwable e) {
                VIULogger.water(VIULogger.WARN, TAG, "component not found: " + name);
            }
        }
    }

    /**
     * Releases the modules of the last session and starts over with fresh ones.
     */
    public void reset() {
        // Old modules are released before the list is cleared; clearing first would drop them
        // unreleased.
        release();
        components.clear();
        load();
    }

    public void with(Activity activity) {
        for (ILightPlayInject component : components) {
            component.with(activity);
        }
    }

    public void onApply(ILightPlay instance) {
        for (ILightPlayInject component : components) {
            component.onApply(instance);
        }
    }

    public void sendFileData(ActionType type, Object data) {
        for (ILightPlayInject component : components) {
            component.sendFileData(type, data);
        }
    }

    public void setResource(Resources resources, String packageName) {
        for (ILightPlayInject component : components) {
            component.setResource(resources, packageName);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILightPlayInject component : components) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        for (ILightPlayInject component : components) {
            component.release();
        }
    }
}
