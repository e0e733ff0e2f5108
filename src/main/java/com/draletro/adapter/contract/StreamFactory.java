/*
 * Chooses the concrete player, render-view and connection implementations from
 * RtcConfig.getProtocolType, and keeps one shared StreamConnection in static volatile fields. init
 * must run before createStreamConnection. That method builds a connection only while initialized
 * is set and none is held; otherwise it returns the held one, which may be null.
 * recreateConnection drops the held instance and builds a new one for the current protocol.
 * release clears both the instance and the flag, so later creates return null until init runs
 * again. Each creation is logged and posted as a report before the object is built.
 */
package com.draletro.adapter.contract;

import android.content.Context;

import com.draletro.adapter.moon.MoonAdapter;
import com.draletro.adapter.websocket.WebSocketAdapter;
import com.draletro.adapter.xrtc.base.VRTCPlayerController;
import com.draletro.adapter.xrtc.base.VRTCRenderView;
import com.draletro.adapter.xrtc.full.FullXrtcAdapter;
import com.draletro.adapter.xrtc.lite.LiteXrtcAdapter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.play.ui.StreamView;
import com.draletro.player.view.PlayerView;

public class StreamFactory {
    /**
     * Shared instance returned by createStreamConnection and getConnection. It is volatile so that
     * other threads see a replacement or a clearing.
     */
    private static volatile StreamConnection connection;
    /**
     * Set by init and cleared by release. While it is false, createStreamConnection never builds a
     * connection.
     */
    private static volatile boolean initialized;

    public static PlayerContract createPlayerView() {
        PlayerContract playerContract;
        // Codes 1 and 4 share the VRTC player controller, codes 2 and 3 share PlayerView, and
        // other codes throw.
        switch (RtcConfig.getProtocolType()) {
            case 1:
            case 4:
                VIULogger.water(VIULogger.INFO, TAG, "createVRTCPlayerView");
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_PLAYER_VIEW, "createVRTCPlayerView");
                playerContract = new VRTCPlayerController();
                break;
            case 3:
            case 2:
                VIULogger.water(VIULogger.INFO, TAG, "createPlayerView");
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_PLAYER_VIEW, "createPlayerView");
                playerContract = new PlayerView();
                break;
            default:
                throw new IllegalArgumentException("createPlayerView Stream Protocol is wrong.");
        }
        return playerContract;
    }

    public static RenderViewContract createStreamView(Context context) {
        RenderViewContract streamView;
        switch (RtcConfig.getProtocolType()) {
            case 1:
            case 4:
                VIULogger.water(VIULogger.INFO, TAG, "VRTCRenderView");
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_RENDER_VIEW, "VRTCRenderView");
                // For the VRTC codes the view also depends on the render type. EGL (any type but
                // 1) uses VRTCRenderView, and type 1 uses StreamView.
                streamView = RtcConfig.isEglRender() ? new VRTCRenderView(context) : new StreamView(context);
                break;
            case 3:
            case 2:
                VIULogger.water(VIULogger.INFO, TAG, "createStreamView");
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_RENDER_VIEW, "createStreamView");
                streamView = new StreamView(context);
                break;
            default:
                throw new IllegalArgumentException("createStreamView Stream Protocol is wrong.");
        }
        return streamView;
    }

    public static StreamConnection createStreamConnection() {
        // Returns the held connection unchanged when one exists, even if the protocol setting has
        // changed since. Returns null before init.
        if (initialized && (connection == null)) {
            StreamConnection conn;
            // Unlike the view factories, each of the four codes gets its own adapter: 1 full VRTC,
            // 4 lite VRTC, 3 WebSocket and 2 Moon.
            switch (RtcConfig.getProtocolType()) {
                case 1:
                    VIULogger.water(VIULogger.INFO, TAG, "createVRTCFullConnection");
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createVRTCFullConnection");
                    conn = new FullXrtcAdapter();
                    break;
                case 3:
                    VIULogger.water(VIULogger.INFO, TAG, "createWebSocketConnection");
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createWebSocketConnection");
                    conn = new WebSocketAdapter();
                    break;
                case 2:
                    VIULogger.water(VIULogger.INFO, TAG, "createMoonConnection");
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createMoonConnection");
                    conn = new MoonAdapter();
                    break;
                case 4:
                    VIULogger.water(VIULogger.INFO, TAG, "createVRTCLiteConnection");
                    AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_CREATE_INSTANCE, "createVRTCLiteConnection");
                    conn = new LiteXrtcAdapter();
                    break;
                default:
                    throw new IllegalArgumentException("createStreamConnection Stream Protocol is wrong.");
            }
            connection = conn;
        }
        return connection;
    }

    /**
     * Creates nothing. Returns null before the first successful createStreamConnection and after
     * release.
     */
    public static StreamConnection getConnection() {
        return connection;
    }

    public static void init() {
        VIULogger.water(VIULogger.INFO, TAG, "StreamFactory init");
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_INIT, "StreamFactory init");
        // Only the flag is set here. The connection itself is built by the next
        // createStreamConnection.
        initialized = true;
    }

    public static StreamConnection recreateConnection() {
        // Clearing first forces a new adapter for the current protocol. The old instance is not
        // closed here, and the result is null when init has not run.
        connection = null;
        return createStreamConnection();
    }

    public static void release() {
        VIULogger.water(VIULogger.INFO, TAG, "Release StreamConnection");
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_STREAM_CONNECTION_UNINIT, "Release StreamConnection");
        // Resets both fields, so createStreamConnection returns null until init is called again.
        connection = null;
        initialized = false;
    }

    private static final String TAG = "StreamFactory";
}
