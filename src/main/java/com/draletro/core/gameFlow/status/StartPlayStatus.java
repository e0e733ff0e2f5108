/*
 * Waits for the flow to reach the start-play stage and then moves on. It is subscribed to
 * FlowStageEvent from onCreate until onStop, and a STARTPLAY event switches to the startGsmAndLs
 * status.
 */
package com.draletro.core.gameFlow.status;

import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.FlowStageEvent;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.gameFlow.GameStatus;

import org.greenrobot.eventbus.Subscribe;

public class StartPlayStatus extends AbstractGameStatus {

    @Override
    public void onCreate() {
        EventBusManager.getInstance().register(FlowStageEvent.class, this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        EventBusManager.getInstance().unregister(FlowStageEvent.class, this);
    }

    @Override
    public void onTick(long currentTime) {

    }

    @Subscribe
    public void onEvent(FlowStageEvent event) {
        // Events for any other stage are ignored.
        if(event.stage == FlowStageEvent.Stage.STARTPLAY) {
            switchTo(GameStatus.startGsmAndLs);
        }
    }
}
