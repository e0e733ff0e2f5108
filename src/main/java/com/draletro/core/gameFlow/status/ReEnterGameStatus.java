/*
 * Game-flow state that re-enters a game: on start it has the player prepare for re-entry, restarts
 * the ACC channel logic and switches to the allocResource state with IS_RALLOCETYPE set to true.
 */
package com.draletro.core.gameFlow.status;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.player.PlayerControl;

import java.util.LinkedHashMap;

public class ReEnterGameStatus extends AbstractGameStatus {
    @Override
    public void onCreate() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onTick(long loop) {
    }

    @Override
    public void onStart() {
        PlayerControl.getInstance().prepareReEnter();
        reEnterGame();
    }

    void reEnterGame() {
        VIULogger.water(VIULogger.WATER, "GameStatus_reEnterGame", "start reEnterGame");
        // ACC logic is restarted before the switch, so it has already been requested when
        // allocResource starts.
        NetworkManager.getInstance().startLogic(NetworkConfig.ChannelType.ACC);
        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("IS_RALLOCETYPE", true);
        switchTo(GameStatus.allocResource, linkedHashMap);
    }
}
