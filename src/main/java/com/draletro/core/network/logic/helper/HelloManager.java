/*
 * Keeps one channel's connection alive with periodic heartbeats and two watchdog timeouts, all
 * held in TimeoutManager under keys built from the class name and the channel-specific log tag.
 * startHello arms a send timer, an SDK timeout and a BE timeout. Each tick of the send timer sends
 * a heartbeat, and a successful reply re-arms all three with the period the server returns. If the
 * SDK timeout fires, keep-alive stops and the stored socket goes back to bindSocket; if the BE
 * timeout fires, keep-alive stops and onHelloTimeout is called. Subclasses supply the transport
 * through the abstract methods.
 */
package com.draletro.core.network.logic.helper;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetStatusEvent;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.api.NetworkSessionHelper;
import com.draletro.core.network.socket.ConnInfo;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.pb.nano.Zennorio;

abstract public class HelloManager{
  /**
   * The constructor suffixes this with the channel type, and it is part of every timer key, so
   * managers for different channel types never share hello timers.
   */
  String logTag = "NetworkHello";
  NetworkConfig.ChannelType connectType;

  //hello保活机制属性
  boolean helloEnabled = true;
  /**
   * Current send period, replaced by the period in each successful heartbeat reply; both watchdog
   * timeouts are multiples of it.
   */
  int helloInterval = NetworkConfig.DEFAULT_HELLO_INTERVAL;
  /**
   * Holds a multiplier, not a period: the SDK timeout is sdkHelloInterval * helloInterval. It
   * starts at the sleep factor until updateSdkHelloInterval picks another.
   */
  int sdkHelloInterval = NetworkConfig.SDK_HELLO_TIMEOUT_FACTOR_SLEEP;
  private ConnInfo socket;                          //SDK保活超时时用于重新绑定

  public HelloManager(NetworkConfig.ChannelType connectType){
    this.connectType = connectType;
    this.logTag = connectType + "_Hello";
  }

  abstract public void bindCallback(NetworkApi.NetworkCallback callback);
  abstract public void bindSocket(ConnInfo socket);
  /**
   * Called once per heartbeat with the new request id, the value 5, the serialized message, the
   * shared heartbeat callback and HELLO_REQUEST_TIMEOUT.
   */
  abstract public void sendRequest(String res, int b, byte[] bytes,
                                   NetworkApi.NetworkCallback callback, int timeout);
  /**
   * Called from the BE timeout after stopHello has already removed the send timer and the SDK
   * timeout.
   */
  abstract public void onHelloTimeout();

  /**
   * Enabling only sets the flag and arms nothing, so startHello must still be called. Disabling
   * goes through clearHello while the flag is still true, because clearHello returns early
   * otherwise.
   */
  public void setHelloEnabled(boolean enabled) {
    if (this.helloEnabled == enabled) {
      return;
    }

    VIULogger.water(VIULogger.DEBUG, logTag, "API-> enable hello " + enabled);

    // 禁用则清除保活
    if (!enabled) {
      clearHello();
    }

    this.helloEnabled = enabled;
  }

  //启动保活机制
  public void startHello(ConnInfo socket) {
    // Returns early when disabled or when the send timer is already registered, so a second call
    // keeps the first socket and interval.
    if (!helloEnabled) {
      return;
    }

    // hello 已经启动了
    if (isHelloTimerRunning()) {
      return;
    }

    // The SDK timeout callback rebinds this socket, so it is stored before any timer is armed.
    this.socket = socket;

    VIULogger.water(VIULogger.DEBUG, logTag, "API-> start hello, intervel=" + helloInterval);
    updateHelloTimers(helloInterval);
  }

  //更新hello心跳发送的间隔以及处理的超时
  private void updateHelloTimers(int helloInterval) {
    // 启动HELLO定时发送
    VIULogger.water(VIULogger.DEBUG, logTag, "update hello timers, intervel=" + helloInterval);
    // All three timers derive from one interval: with interval 3000 and SDK factor F, the SDK
    // timeout is 3000·F and the BE timeout is BE_HELLO_TIMEOUT_FACTOR·3000. Each successful reply
    // calls this again, so both timeouts are registered afresh and fire only when replies stop
    // arriving.
    startHelloTimer(helloInterval);
    // 启动SDK保活超时
    startSdkHelloTimeout(helloInterval);
    // 启动BE保活超时
    startBeHelloTimeout(helloInterval);
  }

  public void stopHello() {
    if (!helloEnabled) {
      return;
    }

    if (!isHelloTimerRunning()) {
      return;
    }

    VIULogger.water(VIULogger.DEBUG, logTag, "API-> stop hello");
    // stopHello leaves the BE timeout registered; only clearHello removes it.
    stopSdkHelloTimeout();
    cancelHelloTimer();
  }

  //更新sdk保活超时倍数
  public void updateSdkHelloInterval(boolean isSleep) {
    if (!helloEnabled) {
      return;
    }

    // When the chosen factor equals the current one, only a log line is written. Otherwise the
    // factor is stored, and the SDK timeout becomes helloInterval times the new factor.
    int intervel = isSleep ? NetworkConfig.SDK_HELLO_TIMEOUT_FACTOR_SLEEP : NetworkConfig.SDK_HELLO_TIMEOUT_FACTOR;
    if (intervel == sdkHelloInterval) {
      VIULogger.water(VIULogger.DEBUG, logTag,
          "API-> startSDKHelloTimeout fail,interval=" + helloInterval * sdkHelloInterval);
      return;
    }

    sdkHelloInterval = intervel;
    VIULogger.water(VIULogger.SERVER, logTag,
        "API-> startSDKHelloTimeout success,interval=" + helloInterval * sdkHelloInterval);

    // 如果保活已经启动
    if (helloEnabled && isSdkHelloRunning()) {
      // Only an armed timeout is re-registered; if keep-alive is not running, the new factor takes
      // effect at the next startHello or reply.
      startSdkHelloTimeout(helloInterval);
    }
  }

  //启动超时器
  private void startSdkHelloTimeout(int intervel) {
    // Registration uses the same key whether or not the timeout is armed, so each reply restarts
    // the countdown, as the reset log line states.
    if (!isSdkHelloRunning()) {
      VIULogger.water(VIULogger.DEBUG, logTag,
          "start SDK hello timeout,intervel=" + sdkHelloInterval * intervel);
    } else {
      VIULogger.water(VIULogger.DEBUG, logTag,
          "reset SDK hello timeout,intervel=" + sdkHelloInterval * intervel);
    }

    // 大于hello发送定时器, 延迟重新连接
    TimeoutManager.getInstance().register(getSdkTimeoutKey(), sdkHelloInterval * intervel,
        new TimeoutCallback() {
          @Override
          public void onTimeout(String key, long timeoutMs) {
            // stopHello runs first, so the send timer and this timeout are gone before bindSocket
            // receives the socket saved by startHello.
            VIULogger.water(VIULogger.ERROR, logTag, "onSDKHelloTimeout()");

            // 停止保活
            stopHello();

            // 重新绑定socket
            bindSocket(socket);
          }
        });
  }

  //停止sdk保活超时
  private void stopSdkHelloTimeout() {
    if (isSdkHelloRunning()) {
      VIULogger.water(VIULogger.DEBUG, logTag, "stop SDK hello timeout");
      TimeoutManager.getInstance().unregister(getSdkTimeoutKey());
    }
  }

  //启动hello发送定时器
  private void startHelloTimer(int interval) {
    // A reply carrying the same period leaves a running send timer untouched; only a changed
    // period re-registers it.
    if (helloInterval == interval && isHelloTimerRunning()) {
      return;
    }

    helloInterval = interval;

    if (!isHelloTimerRunning()) {
      VIULogger.water(VIULogger.DEBUG, logTag, "start hello timer,intervel=" + interval);
    } else {
      VIULogger.water(VIULogger.DEBUG, logTag, "reset hello timer,intervel=" + interval);
    }

    TimeoutManager.getInstance().register(getHelloTimerKey(), interval, -1,
        new TimeoutCallback() {
          @Override
          public void onTimeout(String key, long timeoutMs) {
            sendHeartbeat();
          }
        });
  }

  //停止hello定时器
  private void cancelHelloTimer() {
    // Before the send timer is removed, the shared heartbeat callback is passed to bindCallback
    // and dropped, so the next sendHeartbeat builds a fresh one.
    if(heartbeatCallback != null){
      bindCallback(heartbeatCallback);
      heartbeatCallback = null;
    }

    TimeoutManager.getInstance().unregister(getHelloTimerKey());
  }

  //停止hello保活检测
  public void clearHello() {
    if (!helloEnabled) {
      return;
    }
    if (isHelloTimerRunning()) {
      VIULogger.water(VIULogger.DEBUG, logTag, "API-> clear hello,hello timer:" +
          isHelloTimerRunning());
    }

    // stopHello must run before the flag is cleared, since it does nothing once helloEnabled is
    // false; the BE timeout it leaves is removed afterwards.
    stopHello();
    helloEnabled = false;
    stopBeHelloTimeout();
  }

  //启动be端的保活超时间隔
  private void startBeHelloTimeout(int interval) {
    if (!isBeHelloRunning()) {
      VIULogger.water(VIULogger.DEBUG, logTag,
          "start BE hello timeout,intervel=" + NetworkConfig.BE_HELLO_TIMEOUT_FACTOR * interval);
    } else {
      VIULogger.water(VIULogger.DEBUG, logTag,
          "reset BE hello timeout,intervel=" + NetworkConfig.BE_HELLO_TIMEOUT_FACTOR * interval);
    }

    // 大于hello发送定时器, 延迟重新连接
    TimeoutManager.getInstance().register(getBeTimeoutKey(), NetworkConfig.BE_HELLO_TIMEOUT_FACTOR * interval,
        new TimeoutCallback() {
          @Override
          public void onTimeout(String key, long timeoutMs) {
            VIULogger.water(VIULogger.ERROR, logTag,
                "onBeHelloTimeout()");

            // 停止保活
            stopHello();
            // After the send timer and SDK timeout are stopped, the subclass decides what to do;
            // this timeout is not re-armed here.
            onHelloTimeout();
          }
        });
  }


  //停止BE端的保活超时
  private void stopBeHelloTimeout() {
    if (isBeHelloRunning()) {
      VIULogger.water(VIULogger.DEBUG, logTag, "stop BE hello timeout");
      TimeoutManager.getInstance().unregister(getBeTimeoutKey());
    }
  }

  //发送心跳保活hello
  NetworkApi.NetworkCallback heartbeatCallback;

  /**
   * Runs on each tick of the hello timer: it sends one heartbeat and, on the ACC channel, arms the
   * delay-measuring timeout.
   */
  private void sendHeartbeat() {
    String reqId = NetworkSessionHelper.newRequestId();
    Zennorio.CGMessage heartbeat = MessageBuilder.buildHeartbeatMessage(reqId);
    // Created lazily and shared by every heartbeat until cancelHelloTimer hands it to bindCallback
    // and clears it.
    if (heartbeatCallback == null) {
      heartbeatCallback = new NetworkApi.NetworkCallback() {
        @Override
        public void onResponse(int errcode, Object response, NetworkError networkError) {
          Zennorio.CGRspHeartbeat rsp = (Zennorio.CGRspHeartbeat) response;
          // Replies are ignored once keep-alive is disabled, and any errcode other than 0 changes
          // nothing, so the watchdogs keep counting down.
          if (helloEnabled && rsp != null) {
            int errCode = rsp.result.errcode;
            int intervel = rsp.period;
            VIULogger.water(VIULogger.DEBUG, logTag,
                "receive hello,reqID=" + networkError.requestId + ", intervel=" + intervel + ",errcode=" + errCode);
            switch (errCode) {
              case 0:
                updateHelloTimers(intervel);
                if (heartbeatStartTime > 0) {
                  if (connectType == NetworkConfig.ChannelType.ACC) {
                    // Cancels the fixed-499 fallback that sendHeartbeat armed on the ACC channel.
                    TimeoutManager.getInstance().unregister(TimeoutKeys.HEARTBEAT_TIMEOUT_KEY);

                    // Example: the oldest unanswered heartbeat was sent at 10000 ms and the reply
                    // arrives at 10180 ms, so delay is 180 and 90, half the round trip, is
                    // recorded and posted.
                    int delay = (int) (System.currentTimeMillis() - heartbeatStartTime);
                    StreamMonitor.getInstance().getSampler().recordStall(delay / 2);
                    EventBusManager.getInstance().postOnMainThread(new NetStatusEvent(-1, delay / 2, -1));
                  }
                  // Reset on every channel so the next heartbeat starts a new measurement.
                  heartbeatStartTime = 0;
                }
                break;
              default:
                break;
            }
          }
        }

        @Override
        public void onTimeout(NetworkError error) {
          VIULogger.water(VIULogger.ERROR, logTag, "CB-> receive hello timeout, reqId:" + error.requestId);
        }
      };
    }
    sendRequest(reqId, 5, MessageNano.toByteArray(heartbeat), heartbeatCallback, NetworkConfig.HELLO_REQUEST_TIMEOUT);
    // Set only when no measurement is pending, so if several heartbeats go unanswered the delay is
    // measured from the oldest one.
    if (heartbeatStartTime == 0) {
      heartbeatStartTime = System.currentTimeMillis();
    }
    if (connectType != NetworkConfig.ChannelType.ACC) {
      return;
    }
    // ACC only: registered on every send, and if no successful reply cancels it within
    // HEARTBEAT_TIMEOUT_MS, a fixed 499 is recorded and posted in place of a measured delay.
    TimeoutManager.getInstance().register(TimeoutKeys.HEARTBEAT_TIMEOUT_KEY, TimeoutKeys.HEARTBEAT_TIMEOUT_MS, new TimeoutCallback() {
      @Override
      public void onTimeout(String key, long timeoutMs) {
        VIULogger.water(VIULogger.WATER, logTag,
            "send heartBeat time out");
        StreamMonitor.getInstance().getSampler().recordStall(499);
        EventBusManager.getInstance().postOnMainThread(new NetStatusEvent(-1, 499, -1));
      }
    });
  }

  /**
   * Send time of the oldest heartbeat not yet answered successfully; 0 means no measurement is
   * pending.
   */
  long heartbeatStartTime = 0;

  // ---
  // 定时器的key
  // ---
  String getHelloTimerKey() {
    return TimeoutKeys.buildKey(this.getClass().getName() + logTag + "hello");
  }

  // ---
  // hello sdk更新超时key
  // ---
  String getSdkTimeoutKey() {
    return TimeoutKeys.buildKey(this.getClass().getName() + logTag + "SDKTimeout");
  }

  String getBeTimeoutKey() {
    return TimeoutKeys.buildKey(this.getClass().getName() + logTag + "BETimeout");
  }

  /**
   * Running state is read from TimeoutManager registration, with no separate flag, so it follows
   * the timers directly.
   */
  boolean isHelloTimerRunning() {
    return TimeoutManager.getInstance().isRegistered(getHelloTimerKey());
  }

  boolean isSdkHelloRunning() {
    return TimeoutManager.getInstance().isRegistered(getSdkTimeoutKey());
  }

  boolean isBeHelloRunning() {
    return TimeoutManager.getInstance().isRegistered(getBeTimeoutKey());
  }
}
