/*
 * Watches connectivity broadcasts through a receiver registered on a supplied context, and reacts
 * only when the network type differs from the last one seen. On each real change it posts an app
 * report for the new type and posts a NetworkChangeEvent on the main thread. When the network is
 * lost, it also sends a fixed delay to the play-net-status listeners and to the stream sampler.
 * The lazily created singleton holds the receiver, its context and the last type. registerReceiver
 * must come before unregisterReceiver, and releaseInstance unregisters before dropping the
 * instance.
 */
package com.draletro.core.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draletro.core.api.NetStatusInfo;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.utils.NetWorkUtils;

public class NetworkStatusHelper {

    private static NetworkStatusHelper instance = null;
    private BroadcastReceiver receiver;
    Context context = null;
    /**
     * Starts as NETWORK_NONE and is overwritten with the live state at registration, so the first
     * broadcast counts only a real change.
     */
    NetworkConfig.NetworkType lastNetworkStatus = NetworkConfig.NetworkType.NETWORK_NONE;

    /**
     * Maps each of the three handled types to its report code; any other enum value posts nothing.
     */
    private void applyNetworkStatus(NetworkConfig.NetworkType networkStatus) {
        switch (networkStatus) {
            case NETWORK_WIFI:
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_STATUS_NEYWORK_WIFI);
                break;
            case NETWORK_MOBILE:
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_STATUS_NETWORK_MOBILE);
                break;
            case NETWORK_NONE:
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_APP_STATUS_NETWORK_NONE);
                break;
        }
    }

    public static NetworkStatusHelper getInstance() {
        if (instance == null) {
            instance = new NetworkStatusHelper();
            VIULogger.water(VIULogger.DEBUG, "NetworkStatusHelper", "API-> createInstance");
        }
        return instance;
    }

    /**
     * Unregisters first so the old receiver stops firing before a later getInstance builds a new
     * helper.
     */
    public static void releaseInstance() {
        if (instance != null) {
            VIULogger.water(VIULogger.DEBUG, "NetworkStatusHelper", "API-> releaseInstance");
            instance.unregisterReceiver();
            instance = null;
        }
    }

    public void registerReceiver(Context context) {

        // A second call while a receiver exists does nothing, even with a different context, so
        // each instance registers at most one receiver.
        if (receiver == null) {
            lastNetworkStatus = NetWorkUtils.getNetWorkStateNew(context);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // The same action string is added to the filter below, so this check matches
                    // the registered broadcast.
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        NetworkConfig.NetworkType newStatus = NetWorkUtils.getNetWorkStateNew(context);
                        VIULogger.water(VIULogger.DEBUG, "NetworkStatusHelper", "network changed: " + newStatus.name());
                        // Repeated broadcasts of one type, such as WIFI followed by WIFI, stop
                        // here, so reports and events fire once per transition.
                        if (newStatus != lastNetworkStatus) {
                            VIULogger.water(VIULogger.WATER, "NetworkStatusHelper", "NetworkStatusHelper network changed: mLastNetworkStatus = "
                                    + lastNetworkStatus + ", newStatus = " + newStatus.name());
                            lastNetworkStatus = newStatus;
                            applyNetworkStatus(newStatus);
                            EventBusManager.getInstance().postOnMainThread(new NetworkChangeEvent(newStatus));
                            // Only the change to NETWORK_NONE sends the fixed 499 delay; moving to
                            // WIFI or MOBILE sends no delay.
                            if (newStatus == NetworkConfig.NetworkType.NETWORK_NONE) {//无网络时通知外部监听
                                NetStatusInfo info = new NetStatusInfo();
                                info.delay = 499;
                                APPListenerHelper.getInstance().dispatchOnPlayNetStatusListener(info);

                                //给体验分提供无网络的延时事件
                                StreamMonitor.getInstance().getSampler().recordNetworkDelay(499);
                            }
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, intentFilter);
            // Kept so unregisterReceiver detaches from the same context the receiver was
            // registered on.
            this.context = context;
        }
    }

    public void unregisterReceiver() {

        // With no prior registration both are null and the call does nothing.
        if (receiver != null && context != null) {
            try {
                context.unregisterReceiver(receiver);
                // The fields are cleared only after a successful unregister. If it throws, the
                // exception is swallowed and both stay set, so a later registerReceiver still sees
                // the receiver and skips.
                receiver = null;
                context = null;
            } catch (Exception e) {
            }
        }
    }
}
