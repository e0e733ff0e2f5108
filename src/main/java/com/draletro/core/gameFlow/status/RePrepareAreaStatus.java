package com.draletro.core.gameFlow.status;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.network.NetworkManager;

/**
 * Gives up the current area (token refused or game exited for a relaunch): the session channels
 * are paused and the flow applies for an area again.
 */
public class RePrepareAreaStatus extends AbstractGameStatus {

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
        VIULogger.water(VIULogger.WATER, getLogTag(), "start rePrepareArea");
        // Channels are paused before the switch, so nothing goes to the old area while prepareArea
        // applies for a new one.
        NetworkManager.getInstance().pauseAll();
        switchTo(GameStatus.prepareArea);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onTick(long loop) {
    }
}
