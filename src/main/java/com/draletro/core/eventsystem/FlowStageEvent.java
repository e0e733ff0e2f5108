package com.draletro.core.eventsystem;

/**
 * Uses BaseEvent's no-argument constructor, unlike the measurement events, which pass false.
 */
public class FlowStageEvent extends BaseEvent {

    public enum Stage {
        PREPARE, STARTPLAY, STARTDIRECTCONNECT
    }

    public final Stage stage;

    public FlowStageEvent(Stage stage) {
        this.stage = stage;
    }

    @Override
    public String toString() {
        return "FlowStageEvent{stage=" + stage + "}";
    }
}
