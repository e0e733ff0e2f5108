package com.controller.input.virtualController.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Elements that move themselves while dragged in edit mode.
 */
public class ObserverMoveManger {
    private static final ObserverMoveManger INSTANCE = new ObserverMoveManger();
    private final List<OnMoveDistanceListener> observers = new ArrayList<>();

    public static ObserverMoveManger getInsance() {
        return INSTANCE;
    }

    public void addObserver(OnMoveDistanceListener observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public boolean isObserver(Object element) {
        return observers.contains(element);
    }

    public void clearObserverAll() {
        observers.clear();
    }
}
