/*
 * Waits in the init state for a flow stage event and switches to the state that stage calls for:
 * PREPARE goes to allocResource when CompatibleManager reports compatible and to prepareArea
 * otherwise, STARTPLAY to startGsmAndLs, and STARTDIRECTCONNECT to directScanCode. The
 * subscription lives from create to stop, so it also hears events during the start delay; any
 * other stage leaves the state unchanged.
 */
package com.draletro.core.gameFlow.status;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.FlowStageEvent;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.compatible.CompatibleManager;

import org.greenrobot.eventbus.Subscribe;

public class InitStatus extends AbstractGameStatus {

    @Override
    public void onTick(long loop) {

    }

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

    @Subscribe
    public void onEvent(FlowStageEvent flowStageEvent) {
        GameStatus status = null;
        if (flowStageEvent.stage == FlowStageEvent.Stage.PREPARE) {
            if (CompatibleManager.getInstance().isCompatible()) {
                DataCenter.getInstance().getLsSession().setRegion(DataCenter.getInstance().getSettings().gameRegion);
                // In this path the session id is copied from the current session key.
                DataCenter.getInstance().getLsSession().setSessionId(DataCenter.getInstance().getLsSession().getSessionKey());
                DataCenter.getInstance().getSettings().setGameAddress(DataCenter.getInstance().getSettings().gameAddress);
                status = GameStatus.allocResource;
            } else {
                status = GameStatus.prepareArea;
            }
        } else if (flowStageEvent.stage == FlowStageEvent.Stage.STARTPLAY) {
            // A missing key is generated as dc_ plus 12 random alphanumeric characters, 15
            // characters in all; an existing key is kept.
            if (!DataCenter.getInstance().getLsSession().hasSessionKey()) {
                DataCenter.getInstance().getLsSession().setSessionKey(
                        "dc_" + SystemUtils.randomAlphanumeric(12));
            }
            status = GameStatus.startGsmAndLs;
        } else if (flowStageEvent.stage == FlowStageEvent.Stage.STARTDIRECTCONNECT) {
            status = GameStatus.directScanCode;
        }
        if (status != null) {
            // switchTo goes through the manager, which stops this instance and so unregisters it
            // before the next state starts.
            switchTo(status);
        }
    }
}
