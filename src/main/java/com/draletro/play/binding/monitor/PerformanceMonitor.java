/*
 * Collects decode, render, input and network metrics for a video stream and turns them into
 * MonitorStats snapshots. Recording methods push values into PerfMetrics trackers stamped with
 * VideoCapabilityUtil's clock. Most trackers are also registered in triggers, so an external timer
 * calling onInvoked expires stale values. getSnapshot reads every tracker and fills gaps with
 * fallback values. It then publishes delay, jitter and drop values to the DataCenter stream state,
 * reports loss and downloaded amounts to SpeedAdjusterHelper, and keeps the result for
 * getLatestStats. The constructor registers this instance as the FrameTracker render listener, so
 * decode and render end events arrive through onDecodeEnd and onRenderEnd.
 */
package com.draletro.play.binding.monitor;

import android.content.Context;
import android.util.LruCache;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.lpestimate.network.speed_adjuster.SpeedAdjusterHelper;
import com.draletro.play.binding.monitor.PerfMetrics.BitrateEstimator;
import com.draletro.play.binding.monitor.PerfMetrics.FrameRateEstimator;
import com.draletro.play.binding.monitor.PerfMetrics.LagDetector;
import com.draletro.play.binding.monitor.PerfMetrics.LagEstimator;
import com.draletro.play.binding.monitor.PerfMetrics.PeakHoldTracker;
import com.draletro.play.binding.monitor.PerfMetrics.WindowStatistics;
import com.draletro.play.binding.video.VideoCapabilityUtil;

import io.welvilio.CodecMonitorHelper;
import io.welvilio.TimerScheduler;
import io.welvilio.perf.CodecFrameTracker;
import io.welvilio.perf.FrameTracker;
import io.welvilio.perf.OnRenderEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 性能监控器类实现了TimerScheduler和OnRenderEventListener接口。
 * 用于监控应用程序中的各项性能指标，包括输入、解码、渲染等环节的时间开销，帧率及卡顿情况等。
 */
public class PerformanceMonitor implements TimerScheduler, OnRenderEventListener {

    private WindowStatistics inputStats;
    private WindowStatistics decodeStats;
    /**
     * Total frames skipped by index gaps since construction; it is never reset.
     */
    private int droppedFrames;
    private WindowStatistics renderStats;
    private WindowStatistics fpsStats;
    /**
     * Shared value for every renderTimestamps entry; only whether a key is present matters.
     */
    private Object placeholder;
    private FrameRateEstimator frameRateEstimator;
    /**
     * Starts at 0, so a first frame with index 5 counts 4 skipped frames.
     */
    private int lastRenderIndex;
    private long lastWindowMs;
    private int framesInWindow;
    /**
     * Skipped frames in the previous 1-second window, reported as lastWindowDropped.
     */
    private int lastWindowFrames;
    private BitrateEstimator bitrateEstimator;
    private CodecMonitorHelper.AverageCalculator latencyCalculator;
    private Context context;
    private LagEstimator lagEstimator;
    private int windowSize;


    /**
     * 构造函数，初始化所有监控指标及相应的回调接口。
     *
     * @param context 应用上下文
     * @param windowSize 监控窗口大小
     */
    public PerformanceMonitor(Context context, int windowSize) {
        placeholder = new Object();
        // Keeps up to 500 media timestamps. Older entries are evicted, so frames that never finish
        // rendering do not accumulate.
        renderTimestamps = new LruCache<>(500);
        // The application context is kept so this object does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
        this.windowSize = windowSize;
        inputStats = new WindowStatistics(windowSize, windowSize);
        decodeStats = new WindowStatistics(windowSize, windowSize);
        // Decode-time fallback fed by recordPause; each value is held for 200 ms after its update.
        peakStats = new PeakHoldTracker(200);
        renderStats = new WindowStatistics(windowSize, windowSize);
        latencyCalculator = CodecFrameTracker.getInstance().getRenderLatencyMs();
        fpsStats = new WindowStatistics(windowSize, windowSize);
        frameRateEstimator = new FrameRateEstimator(windowSize, windowSize);
        // The stall value falls back to 499, not 0, after 10 seconds without an update.
        stallStats = new PeakHoldTracker(10000, 499);
        stutterStats = new PeakHoldTracker(6000, 0);
        hitchStats = new PeakHoldTracker(6000, 0);
        rttStats = new PeakHoldTracker(4000);
        jitterPeak = new PeakHoldTracker(4000);
        dropPeak = new PeakHoldTracker(4000);
        bitrateEstimator = new BitrateEstimator(windowSize, windowSize);
        bufferStats = new PeakHoldTracker(4000);
        delayPeak = new PeakHoldTracker(4000);
        lagDetector = new LagDetector();
        lagEstimator = new LagEstimator();
        frameTimeStats = new WindowStatistics(windowSize, windowSize);

        // 设置各个监控项触发器，并将它们添加到triggers集合中
        triggers.add(inputStats);
        triggers.add(decodeStats);
        triggers.add(peakStats);
        triggers.add(renderStats);
        // The render latency calculator is optional. When it is absent, it is neither ticked nor
        // used as the render fallback.
        if (latencyCalculator != null) {
            triggers.add(latencyCalculator);
        }
        triggers.add(fpsStats);
        triggers.add(frameRateEstimator);
        triggers.add(stallStats);
        triggers.add(stutterStats);
        triggers.add(hitchStats);
        triggers.add(rttStats);
        triggers.add(jitterPeak);
        triggers.add(dropPeak);
        triggers.add(bitrateEstimator);
        triggers.add(bufferStats);
        triggers.add(delayPeak);
        triggers.add(frameTimeStats);
        FrameTracker.getInstance().setOnRenderEventListener(this);
    }

    PeakHoldTracker stallStats;
    PeakHoldTracker stutterStats;
    PeakHoldTracker hitchStats;
    PeakHoldTracker rttStats;
    PeakHoldTracker jitterPeak;
    PeakHoldTracker dropPeak;
    PeakHoldTracker bufferStats;
    PeakHoldTracker delayPeak;
    WindowStatistics frameTimeStats;
    PeakHoldTracker peakStats;
    LagDetector lagDetector;

    private List<TimerScheduler> triggers = new ArrayList<>();

    /**
     * 调用所有注册的TimerScheduler实例的onInvoked方法。
     *
     * @param timestamp 时间戳
     */
    @Override
    public void onInvoked(long timestamp) {
        // Runs in registration order. lagDetector and lagEstimator are not registered, so they
        // never expire on a tick.
        for (TimerScheduler timerScheduler : triggers) {
            timerScheduler.onInvoked(timestamp);
        }
    }

    private float getFps() {
        return fpsStats.getAverage();
    }

    private MonitorStats lastSnapshot;
    private int packetLoss;
    private int frameLoss;

    /**
     * 获取当前性能监控指标并填充到传入的MonitorStats对象中。
     *
     * @param monitorStats 要填充的MonitorStats实例
     */
    private void fillSnapshot(MonitorStats monitorStats) {
        monitorStats.stall = stallStats.getCurrentValue();
        // rtt is filled from the round-trip tracker, and the downloaded amount reported below reads
        // from it too.
        monitorStats.rtt = rttStats.getCurrentValue();
        monitorStats.hitch = hitchStats.getCurrentValue();
        monitorStats.decodeAvg = decodeStats.getAverage();
        monitorStats.decodePeak = decodeStats.getPeak();
        // When no decode window has completed, the average falls back to the pause tracker. A
        // missing peak becomes the average plus its remainder by 2, so an average of 7 gives a
        // peak of 8.
        if (monitorStats.decodeAvg <= 0) {
            monitorStats.decodeAvg = peakStats.getCurrentValue();
        }
        if (monitorStats.decodePeak <= 0) {
            monitorStats.decodePeak = monitorStats.decodeAvg + (monitorStats.decodeAvg % 2);
        }
        monitorStats.inputAvg = getInputValue();
        monitorStats.renderAvg = renderStats.getAverage();
        float renderPeak = renderStats.getPeak();
        monitorStats.renderPeak = renderPeak;
        // The latency calculator is used only when both the render average and the render peak are
        // zero.
        if (monitorStats.renderAvg == 0.0f && renderPeak == 0.0f) {
            if (latencyCalculator != null) {
                monitorStats.renderAvg = latencyCalculator.getAverValue();
                monitorStats.renderPeak = latencyCalculator.getMaxValue();
            }
        }
        monitorStats.fps = getFps();
        monitorStats.frameRate = frameRateEstimator.getFps();
        // The delay tracker stands in for frame rate when no frame window has completed. Only in
        // that case is the delay also written to stream state.
        if (monitorStats.frameRate == 0) {
            monitorStats.frameRate = delayPeak.getCurrentValue();
            DataCenter.getInstance().getStreamState().setDelay(delayPeak.getCurrentValue());
        }
        monitorStats.lastBuffer = monitorStats.buffer = bufferStats.getCurrentValue();
        monitorStats.droppedFrames = droppedFrames;
        monitorStats.lastWindowDropped = lastWindowFrames;
        monitorStats.bitrate = bitrateEstimator.getBitrate();

        // Draining empties the detector's list, so each lag event appears in one snapshot only.
        monitorStats.lagDetails = lagDetector.drainDetails();
        monitorStats.lagging = lagEstimator.isLagging();
        monitorStats.laggedCount = lagEstimator.getResultLaggedCount();
        monitorStats.frameTime = (int) frameTimeStats.getAverage();

        // Network delay and reported loss both come from the round-trip tracker divided by 100 in
        // integer division, so 350 gives 3.
        DataCenter.getInstance().getStreamState().setNetworkDelay(rttStats.getCurrentValue() / 100);
        DataCenter.getInstance().getStreamState().setJitter(jitterPeak.getCurrentValue());
        DataCenter.getInstance().getStreamState().dropCount = dropPeak.getCurrentValue();

        SpeedAdjusterHelper.getInstance().reportLoss(rttStats.getCurrentValue() / 100);

        // Protocol type 1 skips the downloaded report.
        if (RtcConfig.getProtocolType() != 1) {
            SpeedAdjusterHelper.getInstance().addDownloaded((int) monitorStats.rtt);
        }
    }

    private static long timestamp() {
        return VideoCapabilityUtil.currentTimeMs();
    }

    private float getInputValue() {
        return inputStats.getAverage();
    }

    /**
     * fpsStats supplies the snapshot's fps and is separate from frameRate, which is measured from
     * frame arrivals in onFrameReceived.
     */
    public void recordFps(int sample) {
        fpsStats.addSample(sample, timestamp());
    }

    /**
     * 每当接收到新的视频帧时被调用，以记录与该帧相关的各种性能数据。
     *
     * @param frameIdx  视频帧的索引
     * @param frameSize 视频帧的数据大小（例如，比特率）
     */
    public void onFrameReceived(int frameIdx, int frameSize) {
        // 获取当前时间戳（毫秒）
        long now = timestamp(); // 获取当前时间戳

        // 如果是第一次记录，则初始化 lastWindowMs
        if (lastWindowMs == 0) { // 判断是否为第一个帧
            lastWindowMs = now; // 初始化最后一个窗口的时间戳
        }

        // 检查是否经过了一个完整的 1 秒窗口
        if (now - lastWindowMs >= 1000) { // 检查时间间隔是否达到 1 秒
            // 记录本窗口内的丢帧数，并重置计数器
            lastWindowFrames = framesInWindow; // 记录上一个窗口的丢帧数
            // Skipped frames are counted after this rollover, so the frame that closes a window
            // adds its gap to the new window. Index 14 after 10 adds 3 there and to droppedFrames.
            framesInWindow = 0; // 重置当前窗口丢帧计数器
            // 更新最后一个窗口的时间戳
            lastWindowMs = now; // 更新最后一个窗口的时间戳
        }

        // 检查帧索引是否连续
        if (frameIdx > lastRenderIndex + 1) {  // 检查是否有丢帧情况
            // 如果帧索引不连续，说明中间有丢帧
            framesInWindow += frameIdx - lastRenderIndex - 1; // 计算丢失的帧数并累加到当前窗口丢帧数
            // 累计丢帧数量
            droppedFrames += frameIdx - lastRenderIndex - 1; // 累加总丢帧数
        }

        // 如果当前帧索引与上一帧索引不同，则记录新的帧速率
        if (frameIdx != lastRenderIndex) { // 检查当前帧索引是否与上一帧不同
            // Repeated indices are not counted as frames, but their size still reaches the bitrate
            // estimator and their time still reaches both lag trackers.
            frameRateEstimator.onFrame(now); // 记录新的帧并更新帧率估计器
        }

        // 记录新的帧大小，用于计算比特率
        bitrateEstimator.addSample(now, frameSize); // 将当前帧的数据大小添加到比特率估计器中

        // 更新卡顿检测器，记录当前帧的时间戳和索引
        lagDetector.recordSample(now, frameIdx);

        // 更新卡顿估计器，记录当前帧的时间戳和索引
        lagEstimator.addFrame(now, frameIdx); // 更新卡顿估计器

        // 更新最后一个帧的索引
        lastRenderIndex = frameIdx; // 更新最后一个帧的索引
    }

    /**
     * 记录解码延迟
     *
     * @param delay 解码延迟时间（单位：毫秒）
     */
    public void recordDecodeDelay(long delay) {
        // Shares decodeStats with onDecodeEnd, so both sources mix into one window average.
        decodeStats.addSample(delay, timestamp());
    }

    // 用于缓存渲染时间戳的映射表
    private final LruCache<Long, Object> renderTimestamps;

    /**
     * 记录该帧的媒体时间戳到缓存中，以便后续计算渲染耗时。
     *
     * @param mediaTimeUs 视频帧的媒体时间戳（单位：微秒）
     */
    public void markRenderStart(long mediaTimeUs) {
        synchronized (renderTimestamps) { // 使用同步块保证线程安全
            // 将当前帧的时间戳放入缓存中
            renderTimestamps.put(mediaTimeUs, placeholder); // 将当前帧的时间戳和占位符存入缓存
        }
    }

    /**
     * 当视频帧渲染完成时，根据之前记录的时间戳计算渲染耗时，并将其记录到相应的统计数据中。
     *
     * @param renderTimeNs 渲染结束时的时间戳（单位：纳秒）
     * @param mediaTimeUs  视频帧的媒体时间戳（单位：微秒）
     */
    public void recordRenderTime(long mediaTimeUs, long renderTimeNs) {
        // The subtraction assumes both times share one time base: a render at 5,000,040,000,000 ns
        // with media time 5,000,000,000 µs gives 40 ms. The matched entry stays cached until it is
        // evicted.
        synchronized (renderTimestamps) { // 使用同步块保证线程安全
            // 检查缓存中是否存在对应时间戳的条目
            if (renderTimestamps.get(mediaTimeUs) != null) { // 如果存在对应的时间戳条目
                // 计算从开始渲染到渲染完成所用的时间
                long renderDuration = renderTimeNs / 1_000_000 - mediaTimeUs / 1000; // 计算渲染耗时（以毫秒为单位）

                // 如果渲染时间在合理范围内（大于0且小于1秒），则记录到统计数据中
                if (renderDuration > 0 && renderDuration < 1_000) {
                    renderStats.addSample(renderDuration, timestamp()); // 将有效渲染时间样本加入统计
                } else {
                    // 如果渲染时间超出合理范围，则使用当前时间与媒体时间戳之差作为替代方案
                    long now = timestamp();
                    // The fallback is recorded only within the same range.
                    long alternativeDuration = now - mediaTimeUs / 1_000; // 计算替代的渲染时间
                    if (alternativeDuration > 0 && alternativeDuration < 1_000) {
                        renderStats.addSample(alternativeDuration, now); // 将替代的渲染时间样本加入统计
                    }
                }
            }
        }
    }

    /**
     * 卡顿检测器，用于统计并分析视频播放过程中的卡顿情况。
     */
    public LagDetector getLagDetector() {
        return lagDetector;
    }

    /**
     * 记录输入延迟
     *
     * @param timestampMs 输入延迟样本
     */
    public void recordInputDelay(int timestampMs) {
        // 记录输入延迟样本
        inputStats.addSample(timestampMs, timestamp()); // 调用 inputStats 的 addSample 方法记录样本
    }

    /**
     * 记录帧时间
     *
     * @param timestampMs 帧时间样本
     */
    public void recordFrameTime(long timestampMs) {
        // 记录帧时间样本
        frameTimeStats.addSample(timestampMs, timestamp()); // 调用 frameTimeStats 的 addSample 方法记录样本
    }

    /**
     * 记录卡顿事件发生次数
     *
     * @param stallCount 卡顿事件发生的次数
     */
    public void recordStall(int stallCount) {
        stallStats.updateValue(stallCount); // 更新卡顿事件的当前值
    }

    /**
     * Feeds peakStats, which fillSnapshot uses only as the decode-average fallback.
     */
    public void recordPause(int stallMs) {
        peakStats.updateValue(stallMs);
    }

    /**
     * The last snapshot taken, without draining the lag events again; null before the first.
     */
    public MonitorStats getLatestStats() {
        return lastSnapshot;
    }

    public void setPacketLoss(int packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setFrameLoss(int frameLoss) {
        this.frameLoss = frameLoss;
    }

    public MonitorStats getSnapshot() {
        MonitorStats monitorStats = new MonitorStats();
        fillSnapshot(monitorStats);
        // Every call drains lag events and writes to stream state and the speed adjuster, besides
        // replacing the held snapshot.
        return lastSnapshot = monitorStats;
    }

    /**
     * 记录微卡顿事件发生次数
     *
     * @param stutterCount 微卡顿事件发生的次数
     */
    public void recordStutter(int stutterCount) {
        // 如果 stutterCount 大于等于 998，则设置为 998
        if (stutterCount >= 998) { // 检查 stutterCount 是否大于等于 998
            stutterCount = 998;     // 将 stutterCount 设置为 998
        }
        // 更新微卡顿事件的当前值
        stutterStats.updateValue(stutterCount); // 调用 stutterStats 的 updateValue 方法更新当前值
    }

    // 记录丢帧数据
    public void recordDrop(int sequence) {
        dropPeak.updateValue(sequence);
    }

    // 记录抖动数据
    public void recordJitter(int timestampMs) {
        jitterPeak.updateValue(timestampMs);
    }

    // 记录网络延迟数据
    public void recordNetworkDelay(int timestampMs) {
        // This value becomes the snapshot rtt and, divided by 100, the stream network delay and
        // reported loss. When the protocol type is not 1, it also becomes the downloaded amount.
        rttStats.updateValue(timestampMs);
    }

    /**
     * 记录延迟数据
     *
     * @param stallDuration 延迟值
     */
    public void recordDelay(int stallDuration) {
        // The delay tracker is read as the frame-rate fallback in fillSnapshot.
        delayPeak.updateValue(stallDuration); // 调用 delayPeak 的 updateValue 方法记录当前值
    }

    /**
     * 记录Buffer
     *
     * @param stallDuration Buffer 值
     */
    public void recordBuffer(int stallDuration) {
        // The buffer value fills both buffer and lastBuffer in each snapshot.
        bufferStats.updateValue(stallDuration); // 调用 bufferStats 的 updateValue 方法记录当前值
    }

    /**
     * 记录并更新微卡顿事件的当前值
     *
     * @param stutterCount 微卡顿事件发生的次数
     */
    public void recordHitchCount(int stutterCount) {
        // 如果 stutterCount 大于等于 998，则将其设置为 998
        if (stutterCount >= 998) { // 检查 stutterCount 是否大于等于 998
            stutterCount = 998;     // 将 stutterCount 设置为 998
        }
        // 更新微卡顿事件的当前值
        hitchStats.updateValue(stutterCount); // 调用 hitchStats 的 updateValue 方法更新当前值
    }

    @Override
    public void onDecodeEnd(long endTimeNs) {
        // The reported value is divided by 1000 and added to the same decodeStats window that
        // recordDecodeDelay feeds.
        decodeStats.addSample(endTimeNs / 1000, timestamp());
    }

    @Override
    public void onRenderEnd(long renderTimeNs) {
        // Shares renderStats with recordRenderTime, so both sources feed one render average and
        // peak.
        renderStats.addSample(renderTimeNs / 1000, timestamp());
    }
}
