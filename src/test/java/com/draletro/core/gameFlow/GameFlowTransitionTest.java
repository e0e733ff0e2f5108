package com.draletro.core.gameFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.FlowStageEvent;
import com.draletro.core.gameFlow.status.GameStatusManager;
import com.draletro.core.network.api.NetworkConfig;
import com.pb.nano.Zennorio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The flow stage notifications the SDK posts (prepare, startPlay, direct connect) move the init
 * and waiting statuses on to the right next status; the session's game status notices move the
 * allocation status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameFlowTransitionTest {

    private final List<GameStatus> switches = new ArrayList<>();
    /**
     * Records each status the current one hands over to, in order.
     */
    private final GameStatusApi.StatusListener recorder = new GameStatusApi.StatusListener() {
        @Override
        public void switchStatus(GameStatus newStatus, LinkedHashMap<String, Object> params) {
            switches.add(newStatus);
        }
    };

    @After
    public void tearDown() {
        // The event bus and DataCenter are singletons, released so subscriptions and session data
        // do not carry over.
        EventBusManager.releaseInstance();
        DataCenter.release();
    }

    @Test
    public void initStatusFollowsTheStageNotifications() {
        GameStatusApi init = GameStatus.init.createInstance(recorder, null);

        // The checks follow the posts with no looper drain, so the switches happen while each post
        // runs.
        EventBusManager.getInstance().post(new FlowStageEvent(FlowStageEvent.Stage.STARTDIRECTCONNECT));
        EventBusManager.getInstance().post(new FlowStageEvent(FlowStageEvent.Stage.STARTPLAY));

        // Direct connect leads to directScanCode, and startPlay leads to startGsmAndLs.
        assertEquals(GameStatus.directScanCode, switches.get(0));
        assertEquals(GameStatus.startGsmAndLs, switches.get(1));
        // startPlay without a prepared session makes up a session key
        assertTrue(DataCenter.getInstance().getLsSession().getSessionKey().startsWith("dc_"));

        // Stop takes the status off the bus.
        init.stop();
        EventBusManager.getInstance().post(new FlowStageEvent(FlowStageEvent.Stage.STARTPLAY));
        assertEquals("a stopped status no longer listens", 2, switches.size());
    }

    @Test
    public void waitingStatusStartsOnlyOnStartPlay() {
        GameStatusApi waiting = GameStatus.waitingStartGame.createInstance(recorder, null);

        // Prepare alone must not move the waiting status on.
        EventBusManager.getInstance().post(new FlowStageEvent(FlowStageEvent.Stage.PREPARE));
        assertTrue(switches.isEmpty());

        EventBusManager.getInstance().post(new FlowStageEvent(FlowStageEvent.Stage.STARTPLAY));
        assertEquals(1, switches.size());
        assertEquals(GameStatus.startGsmAndLs, switches.get(0));
        waiting.stop();
    }

    private static Zennorio.CGNtfGameStatus notice(int status) {
        Zennorio.CGNtfGameStatus notice = new Zennorio.CGNtfGameStatus();
        notice.gameStatus = status;
        notice.decodeInfo = new Zennorio.DecodeInfo();
        return notice;
    }

    @Test
    public void allocatedNoticeWithoutResourceStillPrepares() {
        // A status 1 notice with an empty DecodeInfo still moves on to waitingStartGame.
        GameStatusApi alloc = GameStatus.allocResource.createInstance(recorder, null);
        ((GameStatusManager) alloc).handleNotify(NetworkConfig.ChannelType.ACC, 17, "", notice(1));
        assertEquals(GameStatus.waitingStartGame, switches.get(0));
        alloc.stop();
    }

    @Test
    public void queuePollingResumesAfterAPrepareNotice() {
        GameStatusManager alloc = (GameStatusManager) GameStatus.allocResource.createInstance(recorder, null);
        // The key is built the same way as the manager's own poll key, so its registration can be
        // checked.
        String poll = TimeoutKeys.buildKey(GameStatusManager.class.getName().concat("poll"));
        // Notice 2 starts the poll timer, notice 11 stops it, and a second 2 starts it again.
        alloc.handleNotify(NetworkConfig.ChannelType.ACC, 17, "", notice(2));
        assertTrue(TimeoutManager.getInstance().isRegistered(poll));
        alloc.handleNotify(NetworkConfig.ChannelType.ACC, 17, "", notice(11));
        assertFalse(TimeoutManager.getInstance().isRegistered(poll));
        alloc.handleNotify(NetworkConfig.ChannelType.ACC, 17, "", notice(2));
        assertTrue("queued again, the rank is polled again", TimeoutManager.getInstance().isRegistered(poll));
        alloc.stop();
    }

    @Test
    public void releaseIsRefusedWhileIdle() {
        GameFlowApi flow = GameFlowManager.getInstance();
        assertTrue(flow.isIdle());
        // With no flow running, release is refused and returns false.
        assertFalse(flow.startRelease(null));
        GameFlowManager.release();
    }
}
