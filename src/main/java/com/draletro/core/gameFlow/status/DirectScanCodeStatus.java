/*
 * Runs the direct connection from a scanned code: it asks the server to allocate a virtual pad
 * and, once a reply carries game resources, stores the connection data and resumes the player.
 * Network-change events are subscribed at create; the token-invalid and socket-opened events, the
 * ACC network listener and a ping start at start, together with the first allocation request.
 * Until allocation succeeds, each network change to a connected type sends the request again;
 * after it succeeds, each later websocket reopening resumes the player. onStop unsubscribes the
 * three events.
 */
package com.draletro.core.gameFlow.status;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.eventsystem.TokenInvalidEvent;
import com.draletro.core.eventsystem.WebsocketOpenedEvent;
import com.draletro.core.gameFlow.AbstractGameStatus;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.api.NetworkSessionHelper;
import com.draletro.core.network.api.NetworkConfig.ChannelType;
import com.draletro.core.network.api.NetworkConfig.NetworkType;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.ConnectionType;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.manager.PingManager;
import com.draletro.player.PlayerControl;
import com.pb.nano.Zennorio;

import org.greenrobot.eventbus.Subscribe;

public class DirectScanCodeStatus extends AbstractGameStatus implements NetworkApi.NetworkListener {

    private NetworkApi.NetworkCallback allocVPadCallback;
    /**
     * Set only by onVPadAllocated and never cleared, so once set, network changes stop retrying.
     */
    boolean allocated;
    boolean firstWebsocketOpen = true;

    @Override
    public void handleNotify(ChannelType chl, int command, String ec, Object message) {
    }

    @Subscribe
    public void onEvent(NetworkChangeEvent networkChangeEvavent) {
        // A change to no network is ignored, so retries happen only when some connection comes
        // back.
        if (networkChangeEvavent.networkType == NetworkType.NETWORK_NONE) {
            return;
        }
        VIULogger.water(VIULogger.WATER, "GameStatus_direct_scanC", "CB-> onNetworkChanged(),state:" + networkChangeEvavent.networkType);
        if (!allocated) {
            requestVPad();
        }
    }

    @Subscribe
    public void onEvent(TokenInvalidEvent tokenInvalidEvent) {
        // Reported whatever the allocation state, and nothing else is done here.
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_WEBSOCKET_CLOSE_RESUME_TOKENVALID);
    }

    @Subscribe
    public void onEvent(WebsocketOpenedEvent wso) {
        VIULogger.water(VIULogger.WATER, getLogTag(), "on onWebsocketOpened event");
        // Resume needs both a reopening after the first and a completed allocation; the first open
        // only clears the flag, and a reconnect before allocation relies on a network change to
        // retry.
        if (!firstWebsocketOpen) {
            if (allocated) {
                PlayerControl.getInstance()
                        .resume();
            }
        }
        firstWebsocketOpen = false;
    }

    private void requestVPad() {
        allocVPadCallback = new NetworkApi.NetworkCallback() {

            @Override
            public void onTimeout(NetworkError error) {
            }

            // alloc vPad success callback
            @Override
            public void onResponse(int code, Object data, NetworkError error) {
                // A null response is logged and then ignored.
                Zennorio.CGRspAllocVPad allocRes = (Zennorio.CGRspAllocVPad) data;
                VIULogger.water(VIULogger.WATER, "GameStatus_direct_scanC",
                        "receive alloc vPad msg " + SystemUtils.cleanString(allocRes == null ? "" : allocRes.toString()));
                if (allocRes == null) {
                    return;
                }
                // On success the session data is stored only when pad info came back; without
                // gameResource nothing is marked allocated and a later network change retries.
                if (allocRes.result.errcode == 0) {
                    // With gameResource present but no pad entries, the session id, pad id,
                    // control URL and charge id keep their old values, yet the direct address is
                    // still stored and the state still counts as allocated.
                    if (allocRes.gameResource == null
                            || allocRes.gameResource.vpadInfo.length == 0) {
                        VIULogger.water(VIULogger.WATER, "GameStatus_direct_scanC", "receive padInfo length null");
                        if (allocRes.gameResource == null) {
                            return;
                        }
                    } else {
                        DataCenter.getInstance().getLsSession().setSessionId(allocRes.gameResource.cSessionId);
                        DataCenter.getInstance().getLsSession().setVpadId(allocRes.gameResource.vpadInfo[0].vpadId);
                        DataCenter.getInstance().getLsSession().setControlInfoUrl(allocRes.gameResource.controlInfoUrl);
                        DataCenter.getInstance().getLsSession().setChargeId(allocRes.gameResource.chargeId);
                    }
                    DataCenter.getInstance().getLsSession().setDirectIpAddress(allocRes.gameResource.resourceIpv4Address);
                    // The port segment is scaled by 100, so a segment of 123 stores port 12300.
                    DataCenter.getInstance().getLsSession().setDirectPort(allocRes.gameResource.resourceIpv4Portseg * 100);
                    onVPadAllocated();
                } else {
                    // Failure codes map to a report code; when a mapping exists it is re-set with
                    // 2201, true and the server message before posting, and when none exists
                    // nothing is reported.
                    ReportCode reportCodeError = ReportCode.getEnum(
                            allocRes.result.gerrcode, 0, false, allocRes.result.message);
                    if (reportCodeError != null) {
                        AppReportDispatcher.getInstance().postReportDefault(
                                reportCodeError.set(reportCodeError.reportCode(), 2201, true, allocRes.result.message));
                    }
                }
            }
        };
        // The same request id goes into the message and the send call, which ties the reply to
        // allocVPadCallback.
        String sessionId = NetworkSessionHelper.newRequestId();

        // The pad id from the scanned settings must be a decimal integer string, or
        // Integer.parseInt throws before anything is sent.
        Zennorio.CGMessage message =
                MessageBuilder.buildAllocVPadMessage(sessionId,
                        Integer.parseInt(DataCenter.getInstance().getSettings().getScanCodeEntity().getvPadId()),
                        0,
                        ConnectionType.Remote,
                        DataCenter.getInstance().getSettings().getScanCodeEntity().getvPadCert());


        // The AMVPad timeout key governs the wait, but onTimeout is empty, so a timed-out request
        // is only retried by a later network change.
        NetworkManager.getInstance().sendMessageWithType(sessionId, 33,
                MessageNano.toByteArray(message), allocVPadCallback, TimeoutKeys.AMVPad);
    }

    private void onVPadAllocated() {
        allocated = true;
        // Resumes the player right after allocation; later resumes come from websocket reopenings.
        PlayerControl.getInstance().resume();
    }


    @Override
    public void onTick(long loop) {

    }

    /**
     * Registering here rather than in onStart means network changes can already trigger a request
     * during the short delay before onStart runs.
     */
    @Override
    public void onCreate() {
        // listen for network state changes
        EventBusManager.getInstance().register(NetworkChangeEvent.class, this);
    }

    @Override
    public void onStart() {
        //开启网络状态监听
        NetworkManager.getInstance().addListener(ChannelType.ACC, this);
        EventBusManager.getInstance().register(TokenInvalidEvent.class, this);
        EventBusManager.getInstance().register(WebsocketOpenedEvent.class, this);
        PingManager.getInstance().startPing(NetApiConfig.getInstance().getUnionHost());
        requestVPad();
    }

    @Override
    public void onStop() {
        EventBusManager.getInstance().unregister(TokenInvalidEvent.class, this);
        EventBusManager.getInstance().unregister(WebsocketOpenedEvent.class, this);
        EventBusManager.getInstance().unregister(NetworkChangeEvent.class, this);
    }
}
