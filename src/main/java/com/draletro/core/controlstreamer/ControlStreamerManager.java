package com.draletro.core.controlstreamer;

import com.draletro.play.utils.AppExecutors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that owns one PacketParser and fans its events out to every registered
 * ControlListener.
 */
public class ControlStreamerManager {

    //实现双重检查单例模式(Double-Check Idiom)
    private static volatile ControlStreamerManager instance;
    private PacketParser hub;
    /**
     * Copy-on-write list lets listeners be added or removed while a dispatch loop is iterating.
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

    public ControlStreamer getHub() {
        return hub;
    }

    public void removeListener(ControlListener l) {
        listeners.remove(l);
    }

    /**
     * Drops the listeners and the singleton; the next getInstance builds a new parser, while
     * holders of the old hub keep the old one.
     */
    public void reset() {
        listeners.clear();
        instance = null;
    }

    private class Dispatcher extends ControlListener {

        @Override
        public void onStart() {
            for (ControlListener l : listeners)
                l.onStart();
        }

        @Override
        public void onValue(final int sample) {
            // Only onValue is posted to the main thread; onStart, onStop and onError run on the
            // caller's thread.
            for (final ControlListener l : listeners) {
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        l.onValue(sample);
                    }
                });
            }
        }

        @Override
        public void onStop() {
            for (ControlListener l : listeners)
                l.onStop();
        }

        @Override
        public void onError() {
            for (ControlListener l : listeners)
                l.onError();
        }

    }

}
