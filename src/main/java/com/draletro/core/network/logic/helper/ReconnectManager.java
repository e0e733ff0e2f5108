/*
 * Schedules reconnect attempts for one channel with delays that grow with each attempt, and
 * reports how reconnecting ended. onNetworkClosed resets the attempt count and arms the first
 * attempt plus an overall time limit. Each attempt timer raises the count and calls
 * onReconnectRequest; the subclass answers with onNetworkConnectFail, which arms the next attempt,
 * or onNetworkConnected, which reports success, resets the count and cancels both timers. While
 * connected, a network-change event restarts the sequence at the shortest delay. Whether an
 * attempt is pending is read from TimeoutManager key registration.
 */
package com.draletro.core.network.logic.helper;

import android.text.TextUtils;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.network.api.NetworkConfig;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public abstract class ReconnectManager {
  NetworkConfig.ChannelType connectType; //断线重连机制属性
  String logTag = "Reconnect";
  boolean enabled = true;
  /**
   * Number of attempt timers fired since the last reset; it indexes RECONNECT_PERIODS.
   */
  int reconnectCount = 0;   //重连次数

  /**
   * Called each time an attempt timer fires, after the count has been raised.
   */
  abstract public void onReconnectRequest();

  public ReconnectManager(NetworkConfig.ChannelType connectType2){
    connectType = connectType2;
    logTag = connectType + "_Reconnect";
  }

  //停止重连机制
  public void stopReconnect() {
    if (!enabled) {
      return;
    }

    // Cancels the pending attempt and the time limit but leaves enabled unchanged.
    endReconnect();
    cancelMaxTimeTimer();
    // The network-change subscription is registered in onNetworkConnected, so it is only needed
    // while connected.
    EventBusManager.getInstance().unregister(NetworkChangeEvent.class, this);
  }

  /**
   * Disabling cancels a pending attempt but leaves the time-limit timer registered; enabling arms
   * nothing.
   */
  public void setReconnectEnabled(boolean enabled) {
    if (this.enabled == enabled) {
      return;
    }

    VIULogger.water(VIULogger.SERVER, logTag, 0, "API-> enable reconnect " + enabled);

    // 禁用则结束重连
    if (!enabled) {
      endReconnect();
    }

    this.enabled = enabled;
  }

  //处理断网
  public void onNetworkClosed() {
    if (!enabled) {
      return;
    }

    // While an attempt is pending, a second close is ignored, so neither the count nor the time
    // limit restarts.
    if (isReconnectRunning()) {
      return;
    }

    VIULogger.water(VIULogger.DEBUG, logTag, 0, "API-> onNetworkClosed()");
    startReconnect();

    // Any earlier limit timer is removed first, so the window is measured from this close.
    cancelMaxTimeTimer();
    startMaxTimeTimer();
  }

  //开始重连
  void startReconnect() {
    reconnectCount = 0;
    VIULogger.water(VIULogger.SERVER, logTag, 0, "API-> start reconnect");
    startReconnectTimer();
  }

  //启动重连定时器
  void startReconnectTimer() {
    // Removing any pending attempt first keeps at most one attempt timer under this key.
    cancelReconnectTimer();

    long delay = getReconnectDelay();
    VIULogger.water(VIULogger.DEBUG, logTag, 0, String.format("startReconnectTimer(), count:%d,period:%d", reconnectCount, delay));

    TimeoutManager.getInstance().register(getReconnectTimerKey(), delay, new TimeoutCallback() {
      @Override
      public void onTimeout(String key, long timeoutMs) {
        // The count goes up before the request, so a later startReconnectTimer call takes the
        // next, longer delay.
        reconnectCount++;
        VIULogger.water(VIULogger.WATER, logTag, 0, "request reconnect " + reconnectCount);
        onReconnectRequest();
      }
    });
  }

  /**
   * Example: count 0 picks the first entry, and any count at or past the array length keeps using
   * the last entry; entries are multiplied by 1000, so an entry of 5 yields 5000 ms.
   */
  long getReconnectDelay() {
    //计算延迟
    long delay = reconnectCount < NetworkConfig.RECONNECT_PERIODS.length ? NetworkConfig.RECONNECT_PERIODS[reconnectCount] :
        NetworkConfig.RECONNECT_PERIODS[NetworkConfig.RECONNECT_PERIODS.length - 1];
    return delay * 1000L;
  }

  String getReconnectTimerKey() {
    return TimeoutKeys.buildKey(this.getClass().getName() + logTag);
  }

  boolean isReconnectRunning() {
    return TimeoutManager.getInstance().isRegistered(getReconnectTimerKey());
  }

  //连接失败处理
  public void onNetworkConnectFail() {
    if (!enabled) {
      return;
    }

    if (isReconnectRunning()) {
      return;
    }

    VIULogger.water(VIULogger.DEBUG, logTag, 0, "API-> onNetworkConnectFail()");
    // Unlike onNetworkClosed, this keeps the count, so the delay comes from the raised count, and
    // the time limit is left running.
    startReconnectTimer();
  }

  //连接成功处理
  public void onNetworkConnected(long timestamp) {
    if (!enabled) {
      return;
    }

    VIULogger.water(VIULogger.DEBUG, logTag, 0, "API-> onNetworkConnected()");
    EventBusManager.getInstance().register(NetworkChangeEvent.class, this);
    // A success report is sent only when at least one timed attempt fired before this connect;
    // the count then starts again, so the next failure retries after the shortest delay.
    if (reconnectCount > 0) {
      AppReportDispatcher.getInstance().postReportWithValues(ReportCode.CODE_INIT_RECONNECT_SUCCESS, "", 0, 0, "" + reconnectCount, timestamp);
    }
    reconnectCount = 0;

    endReconnect();
    cancelMaxTimeTimer();
  }

  //网络变化回调
  @Subscribe
  public void onEvent(NetworkChangeEvent event) {
    if (!enabled) {
      return;
    }

    // Any change to a network other than none restarts from count 0, replacing a pending attempt
    // with one at the shortest delay.
    if (event.networkType != NetworkConfig.NetworkType.NETWORK_NONE) {
      VIULogger.water(VIULogger.WATER, logTag, "CB-> onNetworkChanged(),state:" + event.networkType);
      startReconnect();
    }
  }

  //结束重连
  void endReconnect() {
    if (isReconnectRunning()) {
      VIULogger.water(VIULogger.SERVER, logTag, 0, "API-> end reconnect");
      cancelReconnectTimer();
    }
  }

  private void cancelReconnectTimer() {
    TimeoutManager.getInstance().unregister(getReconnectTimerKey());
  }

  private void cancelMaxTimeTimer(){
    TimeoutManager.getInstance().unregister(TimeoutKeys.RECONNECT_MAX_TIME_KEY);
  }

  private void startMaxTimeTimer() {
    // Starts from the default; each cloud entry whose access key matches the current settings
    // overrides it, and since the loop never stops early, the last match wins.
    long timeout = TimeoutKeys.RECONNECT_MAX_TIME_DEFAULT;
    //从云查询重连时间
    CloudJsonEntity.BodyBean body2 = CloudConfigCenter.getInstance().getBody();
    if (body2 != null && body2.getReconnectConfig() != null) {
      List<CloudJsonEntity.BodyBean.ReconnectConfigBean> reconnectConfigBeans = body2.getReconnectConfig();
      for (int i = 0; i < reconnectConfigBeans.size(); i++) {
        CloudJsonEntity.BodyBean.ReconnectConfigBean reconnectConfig = reconnectConfigBeans.get(i);
        if (TextUtils.equals(reconnectConfig.getAccessKey(), DataCenter.getInstance().getSettings().accessKey)) {
          timeout = reconnectConfig.getReconnectTimeout();
        }
      }
    }
    VIULogger.water(VIULogger.WATER, logTag, "startReconnectMaxTimeTimer: " + timeout);

    TimeoutManager.getInstance().register(TimeoutKeys.RECONNECT_MAX_TIME_KEY, timeout, new TimeoutCallback() {
      @Override
      public void onTimeout(String key, long timeoutMs) {
        // 上报重连超时
        if (DataCenter.getInstance().getLsSession().isLsConnected()) {
          AppReportDispatcher.getInstance().postReport(ReportCode.CODE_INIT_RECONNECT_TIMEOUT_TIMEOUT, "websocket重连超时");
        } else {
          AppReportDispatcher.getInstance().postReport(ReportCode.CODE_INIT_RECONNECT_TIMEOUT_NOCONNECT, "websocket重连超时");
        }
      }
    });
  }

}
