/*
 * Records reports for control-stream lifecycle events and keeps a one-shot render-timeline marker.
 * start() resets every flag, subscribes to network-change and websocket-opened events on the event
 * bus, and adds the control-stream listener. stop() removes those registrations in reverse order.
 * Control-stream callbacks post app reports, skipping codes the dispatcher already holds, and
 * write render2 readiness into the shared LS session in DataCenter. The listener is a single field
 * instance, so the object stop() removes is the same one start() added.
 */
package com.draletro.core.gameFlow.status.subGameStatus;

import com.draletro.core.common.log.TimelineLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.ControlListener;
import com.draletro.core.controlstreamer.ControlStreamerManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.WebsocketOpenedEvent;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.callback.NetworkCallback;

import org.greenrobot.eventbus.Subscribe;

// Handle network status and control stream status
public class GsmController {

    /**
     * One tag is used for every log line from this controller, including the stop message.
     */
    private static String logTag = "GameStatus_startGSM";

    NetworkCallback networkCallback;
    boolean networkReady = false;
    boolean controlReady = false;
    /**
     * Guards notifyRenderReady so the timeline spend is logged once per start; only start() clears
     * it.
     */
    boolean renderNotified = false;
    /**
     * Only stored and read through setEnabled/isEnabled here; start() forces it back to false.
     */
    boolean enabled = false;

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    void clearListener() {
        networkCallback = null;
    }

    public boolean isEnabled() {
        return enabled;
    }


    private ControlListener controlStreamCallback = new ControlListener() {
        @Override
        public void onEndStream() {
            VIULogger.water(VIULogger.SERVER, logTag, "notify LS ControlStream endstream");
            // CODE_STREAM_END_STREAM_AFTER_RENDER 、 CODE_GSM_NOTIFY_END_STREAM_NO_RENDER 和 结束流统计的上报流程有重复
            // 暂仍保留此处逻辑
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GSM_NOTIFY_CONTROL_END_STREAM);
            // The end-stream code posted next depends on whether the session reached GSM render
            // readiness.
            endStreamReport();
        }

        @Override
        public void onReadyRender() {
            VIULogger.water(VIULogger.SERVER, logTag, "notify LS ControlStream ready render");
            // The report is posted only when the dispatcher does not already hold this code, so
            // repeated ready-render callbacks add no duplicate. The render marker below is still
            // called every time.
            if(!AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER))
            {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER);
            }
            notifyRenderReady();
        }

        @Override
        public void onReadyRender2() {
            VIULogger.water(VIULogger.SERVER, logTag, "notify LS ControlStream ready render2");
            // Render2 is reported only if neither the control path nor the timer path has recorded
            // it, so whichever source reports first is the only one posted.
            if((!AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2)) && (!AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)))
            {
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2);
            }
            // The session flag is set on every render2 callback, whether or not a report was
            // posted.
            DataCenter.getInstance().getLsSession().setReadyRender2(true);
        }
    };

    public void start() {
        // All flags are reset before registering, so a restarted controller carries no state from
        // an earlier run.
        renderNotified = false;

        networkReady = false;
        controlReady = false;
        enabled = false;

        EventBusManager.getInstance().register(NetworkChangeEvent.class, this);
        EventBusManager.getInstance().register(WebsocketOpenedEvent.class, this);

        ControlStreamerManager.getInstance().addListener(controlStreamCallback);
    }

    public void stop() {
        VIULogger.water(VIULogger.WATER, logTag, "GameStatus_startGSM stop");

        clearListener();

        EventBusManager.getInstance().unregister(WebsocketOpenedEvent.class, this);
        EventBusManager.getInstance().unregister(NetworkChangeEvent.class, this);

        ControlStreamerManager.getInstance().removeListener(controlStreamCallback);
    }

    void endStreamReport() {
        // A true session flag gives CODE_STREAM_END_STREAM_AFTER_RENDER and false gives
        // CODE_GSM_NOTIFY_END_STREAM_NO_RENDER; exactly one of them is posted per end-stream
        // event.
        if( DataCenter.getInstance().getLsSession().isReadyRenderGsm()) {
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_STREAM_END_STREAM_AFTER_RENDER);
        }else {
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GSM_NOTIFY_END_STREAM_NO_RENDER);
        }
    }

    void notifyRenderReady() {
        // The early return makes repeat calls no-ops until start() resets renderNotified.
        if (renderNotified) return;
        renderNotified = true;
        TimelineLogger.logSpend();
    }

    @Subscribe
    public void onEvent(NetworkChangeEvent event) {
        // Any change to a type other than NETWORK_NONE is logged and clears networkReady; a change
        // to NETWORK_NONE is ignored here.
        if (event.networkType != NetworkConfig.NetworkType.NETWORK_NONE) {
            VIULogger.water(VIULogger.WATER, logTag, "CB-> onNetworkChanged(),state:" + event.networkType);
            networkReady = false;
        }
    }

    @Subscribe
    public void onEvent(WebsocketOpenedEvent event) {
        // This event is only logged and changes no state.
        VIULogger.water(VIULogger.WATER, logTag, "on onWebsocketOpened event");
    }
}
