/*
 * Runs one LS stream start attempt through PlayerControl and watches it with two timeouts. start()
 * resets the flags, installs a StreamCallback and then starts the stream. onConnectStart arms
 * CONNECT_AVC. onConnected cancels CONNECT_AVC and, when no frame has arrived and joinModeMask is
 * 0, arms EXCHANGE_RESOURCE_AVC, which onFirstFrame cancels. Results reach the caller's
 * Handler.Callback as messages: what=1 carrying GameStatus.reEnterGame to ask for re-entry, and
 * what=2 when the connect timeout fires. stop() detaches everything and clears both timeouts.
 */
package com.draletro.core.gameFlow.status.subGameStatus;

import android.os.Handler;
import android.os.Message;

import com.draletro.core.api.ApiSettings;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.play.utils.NetWorkUtils;
import com.draletro.play.utils.StartupTimer;
import com.draletro.player.PlayerControl;
import com.draletro.player.network.LsConnectionManager.StreamCallback;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;

public class LsController {

    private static String logTag = "GameStatus_startLS";
    /**
     * The caller's handler; stop() sets it to null, and every send checks for null first.
     */
    private Handler.Callback callback;

    /**
     * Set by onFirstFrameRendered and cleared by start and stop.
     */
    private boolean ready = false;
    /**
     * Set by onFirstFrame; once true it also blocks tryReEnterGame.
     */
    private boolean frameReceived = false;
    /**
     * Set on both onConnected and onConnectFailed, so it means the launch step returned, not that
     * it succeeded.
     */
    private boolean launched = false;
    private boolean connected = false;
    /**
     * Set only after a first-frame-timeout reconnect succeeds, so onFirstFrame can report a
     * relaunch render.
     */
    private boolean reconnected = false;
    private boolean paused = false;

    /**
     * Set just before startStream; it is the base for the elapsed times logged in onConnectStart
     * and onConnected.
     */
    private long connectTime;
    private long startTime;

    /**
     * Makes the connect-timeout message post at most once. start() does not reset it, so after it
     * fires, later starts never send what=2 again.
     */
    private boolean timeoutFired = false;

    public void start(Handler.Callback callback) {

        startTime = System.currentTimeMillis();
        this.callback = callback;

        // Per-attempt flags are cleared before the new callback is installed, so an earlier
        // attempt's results don't leak in.
        this.reconnected = false;
        this.ready = false;
        this.frameReceived = false;
        this.connected = false;
        DataCenter.getInstance().getLsSession().setLsConnected(false);
        this.launched = false;
        // The new callback replaces any previous one and is installed before startStream, so it
        // also receives the earliest events.
        PlayerControl.getInstance().setStreamCallback(new StreamCallback() {
            @Override
            public void onConnected() {
                // The connection succeeded, so the pending connect timeout is cancelled.
                TimeoutManager.getInstance().unregister(TimeoutKeys.CONNECT_AVC);
                StartupTimer.getInstance().appendLog("onConnected:" + (System.currentTimeMillis() - LsController.this.connectTime));

                connected = true;
                DataCenter.getInstance().getLsSession().setLsConnected(true);
                LsController.this.launched = true;
                // onRecFrameSucceeded 表示收到视频帧
                long time = ApiSettings.getFirstFrameTimeout();
                if (CloudConfigCenter.getInstance().getCloudConfig() != null) {
                    if (CloudConfigCenter.getInstance().getCloudConfig().getBody().getExchangeResourceTime() != 0) {
                        time = CloudConfigCenter.getInstance().getCloudConfig().getBody().getExchangeResourceTime() * 1000;
                    }
                }
                VIULogger.water(VIULogger.WATER, logTag, "time for first frame :" + time + " ms");
                // The first-frame timeout is armed only when no frame has arrived yet and
                // joinModeMask is 0.
                if( !frameReceived) {
                    if(DataCenter.getInstance().getSettings().getJoinModeMask() == 0){
                        VIULogger.water(VIULogger.WATER, logTag, "set exchange resource avc timeout: " + time + " ms");
                        TimeoutManager.getInstance().register(TimeoutKeys.EXCHANGE_RESOURCE_AVC, time, new TimeoutCallback() {
                            @Override
                            public void onTimeout(String timeoutKey, long time) {
                                // Re-entry is tried first. If it is refused, a reconnect is
                                // attempted; on success the attempt is marked reconnected and
                                // disconnected until the stream connects again.
                                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_IPUT_FIRST_FRAME_SHORT_TIMEOUT);
                                if (!tryReEnterGame()) {
                                    if (PlayerControl.getInstance().reconnect(false)) {
                                        VIULogger.water(VIULogger.WATER, logTag, "not received first frame, try reconnect success");
                                        reconnected = true;
                                        connected = false;
                                        DataCenter.getInstance().getLsSession().setLsConnected(false);
                                    } else {
                                        VIULogger.water(VIULogger.WATER, logTag, "not received first frame, try reconnect fail");
                                    }
                                } else {
                                    VIULogger.water(VIULogger.WATER, logTag, "not received first frame, try reEnterGame success");
                                }

                            }
                        });
                    }
                }
            }
            @Override
            public void onConnectStart(long launchTime) {
                StartupTimer.getInstance().appendLog("onLaunchSuccess:" + (System.currentTimeMillis() - LsController.this.connectTime));
                VIULogger.water(VIULogger.WATER, logTag, "API-> onLaunchSuccess,time:" + launchTime);
                // launchTime is in seconds; it updates GAME_TIME only when positive, e.g.
                // 30 gives 30000 ms.
                if (launchTime > 0) {
                    TimeoutManager.getInstance().update(TimeoutKeys.GAME_TIME, launchTime * 1000);
                }
                // The connect timeout defaults to the constant. A nonzero exchangeStreamExpire
                // from cloud config, in seconds, replaces it: 15 gives 15000L ms.
                long time = TimeoutKeys.DEFAULT_CONNECT_AVC_TIMEOUT;
                if (CloudConfigCenter.getInstance().getCloudConfig() != null) {
                    if (CloudConfigCenter.getInstance().getCloudConfig().getBody().getExchangeStreamExpire() != 0) {
                        time = CloudConfigCenter.getInstance().getCloudConfig().getBody().getExchangeStreamExpire() * 1000L;
                    }
                }
                VIULogger.water(VIULogger.WATER, logTag, "set connect avc timeout: " + time + "ms");
                // 设置默认超时
                TimeoutManager.getInstance().register(TimeoutKeys.CONNECT_AVC, time, new TimeoutCallback() {
                    @Override
                    public void onTimeout(String timeoutKey, long time) {
                        // The timer unregisters itself when it fires, then posts what=2 only if
                        // this is the first firing and a callback is still attached.
                        TimeoutManager.getInstance().unregister(TimeoutKeys.CONNECT_AVC);
                        if (!timeoutFired) {
                            if (LsController.this.callback != null) {
                                LsController.this.callback.handleMessage(Message.obtain(null, 2));
                            }
                        }
                        timeoutFired = true;
                    }
                });
            }
            @Override
            public void onDisconnected() {
                // Only the session flag is cleared; the connected field keeps its value.
                DataCenter.getInstance().getLsSession().setLsConnected(false);
            }
            @Override
            public void onFirstFrame() {
                LsController.this.frameReceived = true;
                VIULogger.water(VIULogger.WATER, logTag, "onRecFrameSucceeded");
                if (LsController.this.reconnected) {
                    AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_START_STREAM_RELAUNCH_RENDERED);
                }
                // The first frame arrived, so the first-frame timeout is cancelled.
                TimeoutManager.getInstance().unregister(TimeoutKeys.EXCHANGE_RESOURCE_AVC);
            }

            @Override
            public void onConnectFailed() {
                DataCenter.getInstance().getLsSession().setLsConnected(false);
                LsController.this.launched = true;
                // The boolean result is ignored; on refusal nothing else happens for this failure.
                LsController.this.tryReEnterGame();
            }

            @Override
            public void onFirstFrameRendered() {
                ready = true;
            }
        });
        this.connectTime = System.currentTimeMillis();
        PlayerControl.getInstance().startStream();
        StartupTimer.getInstance().appendLog("GameStatus_startLS start:" + (System.currentTimeMillis() - this.startTime));
    }

    public boolean isFrameReceived() {
        return frameReceived;
    }

    public boolean isLaunched() {
        return launched;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reuses the stored callback. After stop() that callback is null, so a restart then posts no
     * messages.
     */
    public void restart() {
        start(this.callback);
    }

    public void stop() {
        // The callback is cleared first so timeouts that fire late cannot post messages to the
        // caller. CONNECT_AVC is unregistered here as well.
        callback = null;
        ready = false;
        // The stream callback is detached before stopStream, so callbacks PlayerControl issues
        // while stopping don't reach this object.
        PlayerControl.getInstance().setStreamCallback(null);
        PlayerControl.getInstance().stopStream();
        TimeoutManager.getInstance().unregister(TimeoutKeys.EXCHANGE_RESOURCE_AVC);
        TimeoutManager.getInstance().unregister(TimeoutKeys.CONNECT_AVC);
        StartupTimer.getInstance().appendLog("GameStatus_startLS fullTime:" + (System.currentTimeMillis() - this.startTime), true);
    }

    boolean tryReEnterGame() {
        // Re-entry needs all of these: reEnterGame not yet visited, no frame yet, joinModeMask 0,
        // re-entry enabled by the monitor, network available and a callback attached. Only then is
        // what=1 sent and true returned; otherwise the method returns false.
        if (!GameFlowManager.getInstance().hasVisited(GameStatus.reEnterGame) && !frameReceived) {
            if ((DataCenter.getInstance().getSettings().getJoinModeMask() == 0) && DataCenter.getInstance().getMonitor().isReEnterEnabled() && NetWorkUtils.isNetworkAvailable() && this.callback != null) {
                this.callback.handleMessage(Message.obtain(null, 1, GameStatus.reEnterGame));
                return true;
            }
        }
        return false;
    }
}
