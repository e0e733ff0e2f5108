package com.draletro.core.eventsystem;

import com.draletro.core.gameFlow.GameStatus;

/**
 * Carries both the old and new status, so subscribers can react to one particular transition.
 */
public class GameStateEvent extends BaseEvent {

    public final GameStatus oldStatus;
    public final GameStatus status;

    public GameStateEvent(GameStatus oldStatus, GameStatus status) {
        this.oldStatus = oldStatus;
        this.status = status;
    }

    @Override
    public String toString() {
        return "GameStateEvent{" + oldStatus + " -> " + status + "}";
    }
}
