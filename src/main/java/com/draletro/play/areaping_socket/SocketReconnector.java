/*
 * Schedules reconnect attempts on its own handler thread, with a growing delay taken from
 * NetworkConfig.RECONNECT_PERIODS, and calls the subclass's onReconnect when a delay expires. A
 * close or a connect failure reschedules, replacing any attempt still pending. A successful
 * connection registers for network change events and reports the recovery when retries had been
 * scheduled. A change to any network type other than none resets the count and calls
 * onNetworkChanged.
 */
package com.draletro.play.areaping_socket;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.network.api.NetworkConfig;

import org.greenrobot.eventbus.Subscribe;

public abstract class SocketReconnector implements Handler.Callback {

    /**
     * The constructor extends this to "AreaSocketReconnect_" plus the given tag.
     */
    public String tag = "AreaSocketReconnect";
    private Handler workHandler;

    public SocketReconnector(String TAG){
        tag = tag + "_" + TAG;
        // workHandler is always null at this point, so every instance starts its own thread, named
        // after the object's toString().
        if (workHandler == null) {
            // 初始化线程
            HandlerThread thread = new HandlerThread(toString());
            thread.start();
            //为WorkHandle产生一个普通线程
            workHandler = new Handler(thread.getLooper(), this);
        }
    }

    /**
     * 停止工作线程，退出循环
     */
    private void releaseWorkHandler() {
        VIULogger.water(VIULogger.WATER, tag, "releaseWorkHandle: ");
        if (workHandler != null) {
            // From API 18, quitSafely still delivers messages already due but drops delayed ones
            // such as a pending reconnect; quit drops everything.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workHandler.getLooper().quitSafely();
            } else {
                workHandler.getLooper().quit();
            }
            workHandler = null;
        }
    }

    /**
     * Tears down: it quits the work thread and unregisters from network
     * events, after which scheduleReconnect() does nothing.
     */
    public void release() {
        releaseWorkHandler();
        EventBusManager.getInstance().unregister(NetworkChangeEvent.class, this);
    }

    /**
     * Counts attempts scheduled since the last network change event. A successful connection does
     * not reset it, so later failures keep the longer delays and the recovery report shows the
     * running total.
     */
    int retryCount = 0;

    private boolean reconnectScheduled = false;

    public void onNetworkClosed(int code) {
        VIULogger.water(VIULogger.WATER, tag, 0, "API-> onNetworkClosed(),code" + code);
        rescheduleReconnect();
    }

    public void onNetworkConnectFail() {
        VIULogger.water(VIULogger.WATER, tag, 0, "API-> onNetworkConnectFail()");
        rescheduleReconnect();
    }

    public void onNetworkConnected() {
        VIULogger.water(VIULogger.WATER, tag, 0, "API-> onNetworkConnected()");
        EventBusManager.getInstance().register(NetworkChangeEvent.class, this);
        // Reports only when at least one attempt was scheduled, passing the count as a string.
        if(retryCount > 0) {
            AppReportDispatcher appReportManager = AppReportDispatcher.getInstance();
            appReportManager.postReportWithValues(ReportCode.CODE_INIT_PING_RECONNECT_SUCCESS,
                    "",0, 0, "" + retryCount, 0);
        }
    }

    @Subscribe
    public void onEvent(NetworkChangeEvent event) {
        // Losing the network (NETWORK_NONE) neither resets the count nor triggers a reconnect.
        if (event.networkType != NetworkConfig.NetworkType.NETWORK_NONE) {
            VIULogger.water(VIULogger.WATER, tag, "CB-> onNetworkChanged(),state:" + event.networkType);
            retryCount = 0;
            onNetworkChanged();
        }
    }

    long getReconnectDelay() {
        // Clamps to the last entry. With three periods, retryCount 0, 1 and 2 use entries 0 to 2,
        // and 3 or more reuse entry 2. The entries are multiplied by 1000, so they are read as
        // seconds.
        int index = retryCount < NetworkConfig.RECONNECT_PERIODS.length
                ? retryCount :
                NetworkConfig.RECONNECT_PERIODS.length - 1;

        return NetworkConfig.RECONNECT_PERIODS[index] * 1000;
    }

    boolean isReconnectScheduled() {
        return reconnectScheduled;
    }

    synchronized void rescheduleReconnect() {
        // Removes the pending message so that at most one reconnect stays queued; without it each
        // close or failure would add another.
        if (isReconnectScheduled() && workHandler != null) {
            VIULogger.water(VIULogger.SERVER, tag, 0, "removeMessage MSG_RECONNECT");
            workHandler.removeMessages(MSG_RECONNECT);
        }
        scheduleReconnect();
    }

    synchronized void scheduleReconnect() {
        if (workHandler == null) {
            VIULogger.water(VIULogger.ERROR, tag, "mWorkHandle null,return");
            return;
        }

        if (workHandler != null) {
            workHandler.sendEmptyMessageDelayed(MSG_RECONNECT, getReconnectDelay());
        }
        VIULogger.water(VIULogger.WATER, tag, 0,
                String.format("startReconnectDelayMsg(), count:%d,period:%d", retryCount, getReconnectDelay()));
        reconnectScheduled = true;
        // Incremented after scheduling, so the first attempt uses the first period.
        retryCount++;
    }

    protected abstract void onNetworkChanged();

    private static final int MSG_RECONNECT = 1;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECONNECT:
                // Cleared before onReconnect so that a failure during the attempt schedules a new
                // message without trying to remove a stale one. This runs on the work thread.
                reconnectScheduled = false;
                VIULogger.water(VIULogger.WATER, tag, "requestReconnect");
                onReconnect();
                break;
        }
        return true;
    }

    public abstract void onReconnect();
}
