/*
 * Game-flow state that runs while a stream is on screen: it listens for network notifications,
 * event-bus events and control-stream callbacks, and records session flags and reports as play
 * goes on. onCreate subscribes to the ACC channel and to token-invalid and network-change events.
 * onStart marks the view as showing and connected, attaches the control listener, may send a
 * stream-status message, starts the stream and quality monitors, applies rotation and sets the
 * sharpen ratio. onTick keeps checking for the first ready frame and posts the first-frame
 * reports. onStop removes the subscriptions and the control listener and stops the stream monitor.
 */
package com.draletro.core.gameFlow.status;

import android.os.Handler;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.TimelineLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.ControlListener;
import com.draletro.core.controlstreamer.ControlStreamerManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.StreamState;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.eventsystem.TokenInvalidEvent;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.helper.OrientationHelper;
import com.draletro.core.helper.RotationManager;
import com.draletro.core.helper.StartOverTimer;
import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.api.NetworkSessionHelper;
import com.draletro.core.reflect.ReflectHelper;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.PlayStreamFitType;
import com.draletro.play.areaping_socket.AreaActualSocketPing;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.StartupTimer;
import com.draletro.player.PlayerControl;
import com.pb.nano.Zennorio;

import io.welvilio.VRtcContext;

import org.greenrobot.eventbus.Subscribe;

public class PlayingGameStatus extends AbstractGameStatus implements NetworkApi.NetworkListener {
    /**
     * Set in onStart; onStop checks it for null, so stopping a state that never started skips the
     * listener removal.
     */
    private ControlStreamerManager controlStreamer;
    private boolean gameRunning;
    /**
     * Control-stream callbacks that write end-of-stream and render-2 readiness into the shared LS
     * session and post the matching reports.
     */
    private ControlListener controlStreamListener = new ControlListener() {
        @Override
        public void onEndStream() {
            VIULogger.water(VIULogger.SERVER, "GameStatus_playing", "notify LS ControlStream endstream");
            // This is the control-side end flag, kept apart from the ACC-side flag that
            // handleNotify sets.
            DataCenter.getInstance().getLsSession().setControlEndStream(true);
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GSM_NOTIFY_CONTROL_END_STREAM);
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_STREAM_END_STREAM_AFTER_RENDER);
        }

        @Override
        public void onReadyRender2() {
            VIULogger.water(VIULogger.SERVER, "GameStatus_playing", "notify LS ControlStream ready render2");
            // If either the control-stream or the timer render-2 report is already recorded, this
            // signal does nothing; otherwise it posts its own report and sets readiness.
            if (!AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2) && !AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)) {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2);
                DataCenter.getInstance().getLsSession().setReadyRender2(true);
            }
        }
    };

    @Override
    public void onCreate() {
        // The three registrations here are the ones onStop removes: ACC notifications arrive in
        // handleNotify, and the two event types arrive in the onEvent overloads.
        NetworkManager.getInstance().addListener(NetworkConfig.ChannelType.ACC, this);
        EventBusManager.getInstance().register(TokenInvalidEvent.class, this);
        EventBusManager.getInstance().register(NetworkChangeEvent.class, this);
    }

    @Override
    public void onStart() {
        // Kept only to log how long onStart itself took.
        long currentTimeMillis = System.currentTimeMillis();
        ViewManager.getInstance().setShowing(true);
        TimelineLogger.logStep("SDK: show game:" + ReportCode.CODE_FRAME_DISPLAY.reportCode());
        TimelineLogger.logTotal();
        // The startup timeline ends here; its total is logged and then reset.
        TimelineLogger.reset();
        this.controlStreamer = ControlStreamerManager.getInstance();
        this.controlStreamer.addListener(this.controlStreamListener);
        // The stream-status message is sent only when the join mode mask is non-zero or the stream
        // was changed.
        if (DataCenter.getInstance().getSettings().getJoinModeMask() != 0 || DataCenter.getInstance().getSettings().isStreamChanged()) {
            VIULogger.water(VIULogger.WATER, "GameStatus_playing", "send join meeting or change stream suc");
            sendJoinMeeting();
        }
        DataCenter.getInstance().getStreamState().setConnectStatus(StreamState.ConnectStatus.success);
        RotationManager.getInstance().setRendered(true);
        if (DataCenter.getInstance().getSettings().isAutoShowControls()) {
            ViewManager.getInstance().setControlsVisible(true);
        }
        StreamMonitor.getInstance().start();
        QualityReportManager.getInstance().start();
        AreaActualSocketPing.getInstance().onStop();
        // Rotate the host activity only when the SDK handles rotation and the orientations differ
        if (CloudConfigCenter.getInstance().getAddressBean() == null || !CloudConfigCenter.getInstance().getAddressBean().isNeedSdkRotate() || DataCenter.getInstance().getSettings().getPlayStreamFitType() != PlayStreamFitType.Rotate_activity) {
            VIULogger.water(VIULogger.WATER, "GameStatus_playing", "sdk no need to handle rotate");
        } else if (DataCenter.getInstance().getStreamState().orientation == DataCenter.getInstance().getSettings().orientation) {
            VIULogger.water(VIULogger.WATER, "GameStatus_playing", "mOrientation same no need to rotate");
        } else {
            // The stream orientation's ordinal is passed as the rotation target.
            RotationManager.getInstance().rotateActivity(DataCenter.getInstance().getStreamState().orientation.ordinal());
            // If a reflection target is registered, its rotateActivity method is also invoked by
            // name; with no target this step is skipped.
            Object target = ReflectHelper.getInstance().getTarget();
            if (target != null) {
                ReflectHelper.getInstance().invoke(new ReflectHelper.ReflectCall(target, "rotateActivity"));
            }
            // Gravity is refreshed on the main thread after a 500 ms delay, after the rotation
            // requests above have been issued.
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    OrientationHelper.refreshActivityGravity();
                }
            }, 500);
        }
        // A cached rotation (-1 means none is cached) is replayed through onRotation 200 ms later,
        // reading the cached value again when the delay ends.
        if (DataCenter.getInstance().getLsSession().getCacheRotate() != -1) {
            // A no-argument Handler binds to the calling thread's Looper, so onStart must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VIULogger.water(VIULogger.WATER, "GameStatus_playing", "handle cache value,start rotate ");
                    RotationManager.getInstance().onRotation(DataCenter.getInstance().getLsSession().getCacheRotate());
                }
            }, 200L);
        }
        StartupTimer.getInstance().appendLog("GameStatus_playing onStart:" + (System.currentTimeMillis() - currentTimeMillis), true);
        // The ratio defaults to 0 when sharpening is off; when it is on, the session ratio is
        // used, e.g. a ratio of 3 posts CODE_SHARPEN_OPEN with " sharpRatio: 3" and passes 3 to
        // VRtcContext.
        int sharpRatio = 0;
        if (DataCenter.getInstance().getSettings().isOpenSharp()) {
            sharpRatio = DataCenter.getInstance().getLsSession().getSharpRatio();
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_SHARPEN_OPEN, " sharpRatio: " + sharpRatio);
        } else {
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_SHARPEN_CLOSE, " sharpRatio: 0");
        }
        VRtcContext.setSharpRatio(sharpRatio);
    }

    @Override
    public void onStop() {
        NetworkManager.getInstance().removeListener(NetworkConfig.ChannelType.ACC, this);
        EventBusManager.getInstance().unregister(TokenInvalidEvent.class, this);
        EventBusManager.getInstance().unregister(NetworkChangeEvent.class, this);
        // Detaching the listener stops control-stream callbacks from writing session flags after
        // this state ends.
        ControlStreamerManager controlStreamerManager = this.controlStreamer;
        if (controlStreamerManager != null) {
            controlStreamerManager.removeListener(this.controlStreamListener);
        }
        StreamMonitor.getInstance().stop();
        this.gameRunning = false;
        // Logs the time elapsed since the inherited startTime.
        StartupTimer.getInstance().appendLog(getLogTag() + " fullTime:" + (System.currentTimeMillis() - this.startTime), true);
    }

    @Override
    public void onTick(long loop) {
        // onTick runs repeatedly; the block is gated on CODE_GAME_FRAME_DISPLAY not yet being
        // recorded and posts that same code first, which is what keeps later ticks from repeating
        // it.
        if (DataCenter.getInstance().getLsSession().isFirstFrameReady() && !AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GAME_FRAME_DISPLAY)) {
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GAME_FRAME_DISPLAY);
            StartOverTimer.getInstance().release("GameStatus_playing");
            PlayerControl.getInstance().onFirstFrameDisplayed();
            // Launch success is reported and flagged only for a launch that is not a relaunch and
            // has not already reported it.
            if (!DataCenter.getInstance().getMonitor().relaunch && !AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCRSS)) {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_LAUNCH_SUCCRSS);
                DataCenter.getInstance().getMonitor().setLaunchSuccess(true);
            }
            // The show-view success report also requires that the control window has already
            // reported it is ready to render.
            if (AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_CONTROL_WINDOW_READY_RENDER) && !AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW)) {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW);
            }
            // The first-frame time is stamped here, once the frame is ready.
            StartupTimer.getInstance().setFirstFrameTime(System.currentTimeMillis());
        }
    }

    /**
     * Sends command 37 with a fresh request id and a stream-status message built for that same id;
     * a reply with errcode 0 is logged, and a timeout is ignored.
     */
    public void sendJoinMeeting() {
        final String requestId = NetworkSessionHelper.newRequestId();
        NetworkManager.getInstance().sendMessage(requestId, 37, MessageNano.toByteArray(MessageBuilder.buildStreamStatusMessage(requestId, true)), new NetworkApi.NetworkCallback() {
            @Override
            public void onTimeout(NetworkError networkError) {
            }

            @Override
            public void onResponse(int cmdType, Object response, NetworkError networkError) {
                Zennorio.CGCCfmStreamStatus cfmStreamStatus = (Zennorio.CGCCfmStreamStatus) response;
                if (cfmStreamStatus.result.errcode == 0) {
                    VIULogger.water(VIULogger.WATER, "GameStatus_playing", "receive send game success msg " + SystemUtils.cleanString(cfmStreamStatus.toString()));
                }
            }
        });
    }

    @Override
    public void handleNotify(NetworkConfig.ChannelType channelType, int cmdType, String msgID, Object rsp) {
        // Only command 17 on the ACC channel is handled; within it, only game status 7 sets the
        // ACC-side end flag and posts the end-stream report with the notification text.
        if (channelType == NetworkConfig.ChannelType.ACC && cmdType == 17) {
            Zennorio.CGNtfGameStatus ntfGameStatus = (Zennorio.CGNtfGameStatus) rsp;
            if (ntfGameStatus.gameStatus == 7) {
                VIULogger.water(VIULogger.WARN, getLogTag(), "notify acc endstream");
                DataCenter.getInstance().getLsSession().setAccEndStream(true);
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_END_STREAM_AFTER_RENDER, SystemUtils.cleanString(ntfGameStatus.toString()));
            }
        }
    }

    @Subscribe
    public void onEvent(TokenInvalidEvent tokenInvalidEvent) {
        // A token-invalid event only posts a report and changes no state.
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_WEBSOCKET_CLOSE_RESUME_TOKENVALID);
    }

    @Subscribe
    public void onEvent(NetworkChangeEvent networkChangeEvent) {
    }
}
