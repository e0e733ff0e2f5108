package com.draletro.core.gameFlow.status;

import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.GameEvent;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.gameFlow.GameStatus;

import org.greenrobot.eventbus.Subscribe;

/**
 * Idle phase that waits for a STARTPLAY game event and then moves to the GsmAndLs startup phase.
 */
public class StartPlayStatus extends AbstractGameStatus {

    @Override
    public void onCreate() {
        // Registers in onCreate and unregisters in onStop, so events can arrive before onStart.
        EventBusManager.getInstance().register(GameEvent.class, this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        EventBusManager.getInstance().unregister(GameEvent.class, this);
    }

    @Override
    public void onTick(long currentTime) {

    }

    @Subscribe
    public void onEvent(GameEvent event) {
        // Other event types are ignored.
        if(event.type == GameEvent.Type.STARTPLAY) {
            switchTo(GameStatus.startGsmAndLs);
        }
    }
}
