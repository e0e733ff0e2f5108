/*
 * Measures round-trip time over the control channel and watches for a dead data channel. After
 * start, something must call tick repeatedly. Each tick expires unanswered probes older than
 * timeoutMs through onTimeout. Once periodMs has passed, it also sends a time-sync packet stamped
 * with the elapsed clock and records that send time. onRttReceived matches a reply by its send
 * time and reports either a sample or a timeout. Unanswered probes are also counted since the last
 * reply; when too many are older than timeoutMs, status 2203 is sent once, and the next reply
 * sends 2204. All state changes happen under the instance lock.
 */
package com.draletro.core.datareport.qualityReport.helper;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.player.PlayerControl;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 网络质量上报,通过控制平面定时发送ping包,并记录发包和收包时间,并调用回调
 */
public class RttSender {
    private static RttSender instance;

    /**
     * Keyed by the send timestamp on the elapsed clock; replies are matched by exact key, and the
     * value repeats the key.
     */
    private final ConcurrentHashMap<Long, Long> pendingSends = new ConcurrentHashMap<>();//<sendTime,sendTime>
    /**
     * Emptied on every reply, so it only holds probes sent since the last answer of any kind.
     */
    private final ConcurrentLinkedQueue<Long> sendTimes = new ConcurrentLinkedQueue<>();//记录每次探测的发送时间,用来判断datachannel是否断开
    private boolean running;
    private boolean disconnected;
    private int periodMs;
    private int timeoutMs;
    private long lastProbeTime;
    private int timeoutCount = 12; //超时次数上限，默认12次
    Callback2 callback;

    public interface Callback2 {
        void onTimeout();

        void onProbe(long time);

        void onRttSample(long sendMs, int delay);
    }

    public static synchronized RttSender getInstance() {
        if (instance == null) {
            instance = new RttSender();
        }
        return instance;
    }

    //检测DataChannel是否断开,超时次数超过timeoutCount,认为datachannel断开
    private void checkDataChannelDisconnect(long mSendMS) {
        int timeOutTimes = 0;
        if (sendTimes.size() > 0) {
            for (Long time : sendTimes) {
                if (time != null && mSendMS - time > timeoutMs) {
                    timeOutTimes++;
                }
            }
            if (timeOutTimes > timeoutCount) {
                if (!disconnected) {
                    disconnected = true;
                    APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2203, 0, 0, 0, "检测到DataChannel断开");
                }
                // The list is cleared so counting restarts. The disconnected flag stays set, so
                // status 2203 is not sent again until a reply clears it.
                sendTimes.clear();
            }
        }
        sendTimes.add(mSendMS);
    }

    /**
     * 网络质量上报主流程
     *
     * @param periodMs       ms,ping发送间隔
     * @param timeoutMs      ms,ping超时时间
     * @param timeoutCount   ping超时的次数，超过这个值认为datachannel断开，为0时取默认12次
     * @param rttSenderListener Callback,
     *                       1.ping探测事件,2.ping采样数据,3.ping采样超时
     */
    public synchronized void start(int periodMs, int timeoutMs, int timeoutCount, Callback2 rttSenderListener) {
        // Stopping first drops the old callback and timeout registration, so restarting with new
        // settings never leaves two listeners.
        stop();
        this.periodMs = periodMs;
        this.timeoutMs = timeoutMs;
        // A zero count falls back to 12; any other value, including a negative one, is used as
        // given.
        if (timeoutCount == 0) {
            this.timeoutCount = 12;
        } else {
            this.timeoutCount = timeoutCount;
        }
        callback = rttSenderListener;
        running = true;
        VIULogger.water(VIULogger.WATER, "RTTSender", String.format("start, periodMS:%d ms, timeoutMS:%d ms, mTimeoutTotal:%d", this.periodMs, this.timeoutMs, this.timeoutCount));
    }

    /**
     * 收到ping包时的处理流程
     *
     * @param sendMS      ms,发送时间
     * @param receiveMS   ms,接收时间
     * @param adjustDelay ms,外部给出的延时，不为0时代替收发时间差
     */
    public synchronized void onRttReceived(long sendMS, long receiveMS, int adjustDelay) {
        if (!running) {
            return;
        }

        // sendMS must come from the same elapsed clock used by tick, because it is both the
        // pending key and the base of this difference.
        int delay = (int) (receiveMS - sendMS);
        if (adjustDelay != 0) {
            VIULogger.water(VIULogger.VERBOSE, "RTTSender", "receive rtt data, adjust delay:" + (delay - adjustDelay));
            delay = adjustDelay;
        }

        //记录网络延时
        StreamMonitor.getInstance().getSampler().recordDelay(delay);

        //在等待列表中
        if (pendingSends.containsKey(sendMS)) {
            // A matched reply slower than timeoutMs counts as a timeout, not as a sample.
            if (delay > timeoutMs) {
                //超时
                if (callback != null) {
                    callback.onTimeout();
                }
                VIULogger.water(VIULogger.VERBOSE, "RTTSender", "receive rtt data but timeout, delay:" + delay);
            } else {
                if (callback != null) {
                    callback.onRttSample(sendMS, delay);
                }
                VIULogger.water(VIULogger.VERBOSE, "RTTSender", "receive rtt data, delay:" + delay);
            }
            pendingSends.remove(sendMS);//移除这次ping,
        } else {
            //不在等待列表中，已过期
            VIULogger.water(VIULogger.VERBOSE, "RTTSender", "receive rtt data, but expired, sendMS:" + sendMS + ", delay:" + delay);
        }
        //收到rtt,清空探测时间
        sendTimes.clear();
        //收到rtt,认为datachannel恢复
        if (disconnected) {
            disconnected = false;
            //上报datachannel已连接状态
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2204, 0, 0, 0, "检测到DataChannel连接");
        }

    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        callback = null;
        TimeoutManager.getInstance().unregister(TimeoutKeys.buildKey("RTTSender"));
        VIULogger.water(VIULogger.WATER, "RTTSender", "stop");
    }

    /**
     * 1.探测event事件，每次探测时间间隔periodMs ms
     * 2.ping超时检测
     */
    public void tick() {
        // running is read without the lock as a quick exit; the lock below guards the real work.
        if (!running) {
            return;
        }

        long curTs = SystemUtils.getElapsedMillis();
        // This locks the instance, the same lock used by start, stop and
        // onRttReceived, so it excludes those methods.
        synchronized (this) {
            // Expired probes are removed here, so a later reply for them falls into the expired
            // branch of onRttReceived.
            for (Iterator it = pendingSends.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, Long> entry = (Map.Entry<Long, Long>) it.next();
                long sendTime = entry.getKey();
                long delay = curTs - sendTime;
                if (delay > timeoutMs) {
                    //超时
                    if (callback != null) {
                        callback.onTimeout();
                    }
                    it.remove();
                    VIULogger.water(VIULogger.WARN, "RTTSender", "rtt expired, sendMS:" + sendTime + ", delay:" + delay + ", left pending:" + pendingSends.size());
                }
            }

            // The first tick only sets the baseline, so the first probe goes out one full period
            // later.
            if (lastProbeTime == 0) {
                lastProbeTime = curTs;
            }
            if (curTs - lastProbeTime >= periodMs) {
                PlayerControl.getInstance().getConnection().sendControlPacket(PacketCreator.createTimeSync(curTs));
                if (callback != null) {
                    callback.onProbe(curTs);
                }
                // Registered after the packet is sent, keyed by the same timestamp the packet
                // carries.
                pendingSends.put(curTs, curTs);
                //检测datachannel是否断开
                checkDataChannelDisconnect(curTs);
                lastProbeTime = curTs;
            }
        }
    }

}
