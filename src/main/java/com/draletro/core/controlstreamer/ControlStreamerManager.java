/*
 * Holds one shared PacketParser and fans its events out to any number of ControlListener objects.
 * The constructor wires an inner Dispatcher as the parser's listener; each Dispatcher callback
 * loops over the registered listeners, posting screen rotation to the main thread and calling the
 * rest directly. getHub exposes the parser as a ControlStreamerHandle.
 */
package com.draletro.core.controlstreamer;

import com.draletro.play.utils.AppExecutors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlStreamerManager {

    //实现双重检查单例模式(Double-Check Idiom)
    private static volatile ControlStreamerManager instance;
    private PacketParser hub;
    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch loop runs; each loop
     * walks a snapshot.
     */
    private final List<ControlListener> listeners = new CopyOnWriteArrayList<>();

    private ControlStreamerManager() {
        hub = new PacketParser();
        hub.setListener(new Dispatcher());
    }

    public static ControlStreamerManager getInstance() {
        if (instance == null) {
            synchronized (ControlStreamerManager.class) {
                if (instance == null)
                    instance = new ControlStreamerManager();
            }
        }
        return instance;
    }

    public void addListener(ControlListener l) {
        listeners.add(l);
    }

    public ControlStreamerHandle getHub() {
        return hub;
    }

    public void removeListener(ControlListener l) {
        listeners.remove(l);
    }

    /**
     * Clears listeners and drops the singleton, so the next getInstance builds a new parser and
     * dispatcher; code still holding the old hub reaches a dispatcher whose list has been emptied.
     */
    public void reset() {
        listeners.clear();
        instance = null;
    }

    /**
     * Set as the parser's listener in the constructor; it forwards each callback to every
     * registered listener in the order they were added.
     */
    private class Dispatcher extends ControlListener {

        @Override
        public void onReadyRender() {
            for (ControlListener l : listeners)
                l.onReadyRender();
        }

        @Override
        public void onScreenRotate(final int sample) {
            // Only onScreenRotate is posted to the main thread; the other callbacks run on the
            // caller's thread.
            for (final ControlListener l : listeners) {
                // One runnable per listener is posted from the snapshot, so a listener removed
                // after posting still receives this rotation.
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        l.onScreenRotate(sample);
                    }
                });
            }
        }

        @Override
        public void onEndStream() {
            for (ControlListener l : listeners)
                l.onEndStream();
        }

        @Override
        public void onReadyRender2() {
            for (ControlListener l : listeners)
                l.onReadyRender2();
        }

    }

}
