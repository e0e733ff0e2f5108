/*
 * Provides small time-windowed metric trackers for the stream monitors, plus score and
 * random-value helpers. The TimerScheduler classes take samples stamped with millisecond times.
 * Their onInvoked, driven by an external timer, returns them to a default value once no sample has
 * arrived for longer than a timeout. BitrateEstimator, WindowStatistics and FrameRateEstimator
 * compute a window's result only when a sample arrives after the window has elapsed. Readers
 * therefore see the last completed window, not a running value. LagDetector and LagEstimator
 * instead classify the gaps between consecutive frames.
 */
package com.draletro.play.binding.monitor;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.entity.LaggedDetail;
import com.draletro.play.binding.video.VideoCapabilityUtil;

import io.welvilio.TimerScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * 性能指标工具类，用于计算各项性能数据的评分、进行统计分析等。
 * 包含一些辅助方法和内部类来处理特定的监控任务。
 */
public class PerfMetrics {

	// 获取默认的监控间隔时间
	public static int getDefaultInterval() {
		return 1000;
	}

	// 生成一个在1.0到1.9之间的随机数（保留一位小数）
	public static float randomOffset() {
		// Math.random() * 10 truncated to int gives 0 to 9. For example, 0.734 gives 7, then 0.7 +
		// 1.0 = 1.7.
		return (int) (Math.random() * 10.0) / 10.0f + 1.0f;
	}

	// 生成一个在2.0到3.9之间的随机数（保留一位小数）
	public static float randomBaseValue() {
		// For example, 0.734 * 20 = 14.68 truncates to 14, then 1.4 + 2.0 = 3.4.
		return ((int) (Math.random() * 20.0)) / 10.0f + 2.0f;
	}

	/**
	 * 将给定的速度值转换为评分。
	 * 如果速度值在0.5到300之间，则换算为 速度/10+5；否则给出随机的80到105分。
	 *
	 * @param speed 输入的速度值
	 * @return 转换后的评分
	 */
	public static float toScore(float speed) {
		float score;
		// For a speed of 120 the score is 12 + 5 = 17.0, and 300 gives 35.0. A speed of 0.3 or 400
		// instead gives a random value in [80, 105), truncated to one decimal.
		if (speed >= 0.5f && speed <= 300.0f) {
			float base = speed / 10.0f;
			score = base + 5.0f;
		} else {
			score = (float) (Math.random() * 25.0 + 80.0);
		}
		return roundToOneDecimal(score);
	}

	/**
	 * 将浮点数截断到小数点后一位。
	 *
	 * @param value 输入的浮点数
	 * @return 截断后的结果
	 */
	public static float roundToOneDecimal(float value) {
		// Truncates toward zero rather than rounding: 3.79 gives 37 and then 3.7, while -3.79
		// gives -37 and then -3.7.
		int i = (int) (value * 10.0f);
		return i / 10.0f;
	}

	/**
	 * 计算窗口内的平均值。
	 */
	public static class SampleAverager {
		private int totalValue;
		private int sampleCount;

		/**
		 * 获取平均值并重置计数器。
		 *
		 * @return 平均值，如果样本数量为0则返回0
		 */
		public int takeAverage() {
			// Uses integer division: samples 3, 4 and 4 give 11 / 3 = 3. Both counters are
			// cleared, so each call covers only the samples since the previous call.
			int count = sampleCount;
			if (count == 0) {
				totalValue = 0;
				return 0;
			}
			int average = totalValue / count;
			totalValue = 0;
			sampleCount = 0;
			return average;
		}

		/**
		 * 添加一个新的样本值。
		 *
		 * @param value 要添加的样本值
		 */
		public void addSample(int value) {
			// Negative values are dropped entirely and do not count as samples.
			if (value >= 0) {
				totalValue += value;
				sampleCount++;
			}
		}
	}

	/**
	 * 监控速度估算器。
	 * 实现TimerScheduler接口，用于定期计算速度。
	 */
	public static class BitrateEstimator implements TimerScheduler {
		private int estimatedSpeed;
		private long lastCalculationTime;
		private long lastUpdateTime;
		private int accumulatedSize;
		private int averagingWindow;
		private int initialCalculationDelay;

		/**
		 * 构造函数。
		 *
		 * @param windowSize 平均窗口大小，单位毫秒
		 * @param interval   无数据后重置的超时时间，单位毫秒
		 */
		public BitrateEstimator(int windowSize, int interval) {
			averagingWindow = windowSize;
			initialCalculationDelay = interval;
		}

		public int getBitrate() {
			return estimatedSpeed;
		}

		/**
		 * 添加新的样本点。
		 *
		 * @param timestamp 时间戳，毫秒
		 * @param size      要添加的数据大小
		 */
		public void addSample(long timestamp, int size) {
			// The first sample only opens the window, and its size counts toward that window.
			if (lastCalculationTime == 0) {
				lastCalculationTime = timestamp;
			}
			long timeDelta = timestamp - lastCalculationTime;
			if (timeDelta >= averagingWindow) {
				// If sizes are in bytes, bytes * 8 per millisecond equals kilobits per second:
				// 25000 bytes over 1000 ms gives 200. The closing sample's size is added after the
				// reset, so it counts toward the next window.
				estimatedSpeed = accumulatedSize * 8 / (int) timeDelta;
				lastCalculationTime = timestamp;
				accumulatedSize = 0;
			}
			accumulatedSize += size;
			lastUpdateTime = timestamp;
		}

		/**
		 * 定时器调用方法。
		 *
		 * @param currentTime 当前时间戳，毫秒
		 */
		@Override
		public void onInvoked(long currentTime) {
			// lastCalculationTime is cleared as well, so the next sample opens a fresh window
			// instead of one spanning the idle gap.
			if (currentTime - lastUpdateTime > initialCalculationDelay) {
				estimatedSpeed = 0;
				accumulatedSize = 0;
				lastCalculationTime = 0;
			}
		}
	}

	/**
	 * 带峰值保持的跟踪器。
	 * 实现TimerScheduler接口，用于跟踪最大值。
	 */
	public static class PeakHoldTracker implements TimerScheduler {
		private int peakValue;
		private int currentValue;
		private long lastUpdateTime;
		private int defaultValue; // 超时后恢复的默认值
		private int decayThreshold;    // 峰值衰减阈值

		/**
		 * 构造函数。
		 *
		 * @param threshold 峰值衰减阈值
		 */
		public PeakHoldTracker(int threshold) {
			this(threshold, 0);
		}

		/**
		 * @param threshold 峰值衰减阈值
		 * @param initial   初始值
		 */
		public PeakHoldTracker(int threshold, int initial) {
			decayThreshold = threshold;
			defaultValue = initial;
			currentValue = initial;
			peakValue = initial;
		}

		public int getCurrentValue() {
			return currentValue;
		}

		/**
		 * 更新当前值，并在需要时更新峰值。
		 *
		 * @param value 新的值
		 */
		public void updateValue(int value) {
			currentValue = value;
			if (peakValue < value) {
				peakValue = value;
			}
			// The update time comes from VideoCapabilityUtil's clock, so onInvoked must receive
			// times from the same clock for the decay check to hold.
			lastUpdateTime = VideoCapabilityUtil.currentTimeMs();
		}

		/**
		 * 定时器调用方法。
		 *
		 * @param currentTime 当前时间戳，毫秒
		 */
		@Override
		public void onInvoked(long currentTime) {
			// With a threshold of 4000 and a value last updated at 1000, the value is still
			// reported at 5000 and falls back to the default at 5001.
			if (currentTime - lastUpdateTime > decayThreshold) {
				currentValue = defaultValue;
				peakValue = defaultValue;
				lastUpdateTime = 0;
			}
		}
	}

	/**
	 * 数据统计器，用于统计某一时间段的数据的平均值和最大值。
	 * 实现TimerScheduler接口，用于定期收集样本数据。
	 */
	public static class WindowStatistics implements TimerScheduler {
		private int sampleCount;
		private int totalValue;
		/**
		 * Average of the last completed window; it holds the initial value until the first window
		 * closes.
		 */
		private float averageValue;
		private float maxValue;
		private int windowSize;
		private long windowStartTime;
		private long lastUpdateTime;
		private int defaultValue;
		/**
		 * Max of the most recent window that had a positive sample. It survives both window
		 * rollover and stale resets, which do not clear it.
		 */
		private float lastPeakValue;
		private int staleDataThreshold;

		/**
		 * 构造函数。
		 *
		 * @param windowSize 窗口大小
		 * @param threshold  超时阈值
		 */
		public WindowStatistics(int windowSize, int threshold) {
			this(windowSize, threshold, 0);
		}

		/**
		 * @param windowSize    窗口大小
		 * @param dataThreshold 超时阈值
		 * @param initial       初始值
		 */
		public WindowStatistics(int windowSize, int dataThreshold, int initial) {
			this.windowSize = windowSize;
			this.staleDataThreshold = dataThreshold;
			defaultValue = initial;
			averageValue = initial;
		}

		public float getAverage() {
			return averageValue;
		}

		/**
		 * 添加新的样本点。
		 *
		 * @param value 数据值
		 * @param now   当前时间戳
		 */
		public void addSample(long value, long now) {
			if (windowStartTime == 0) {
				windowStartTime = now;
			}

			long elapsedTime = now - windowStartTime;
			if (elapsedTime >= windowSize) {
				// The sample that closes the window is not in this average. Samples 10, 20 and 31
				// followed by one past the window give 61 / 3 = 20.33, which truncates to 20.3,
				// and the new sample starts the next window.
				averageValue = roundToOneDecimal((float) totalValue / sampleCount);
				sampleCount = 0;
				totalValue = 0;
				windowStartTime = now;
				maxValue = 0.0f;
			}

			sampleCount++;
			totalValue += value;
			lastUpdateTime = now;

			if (maxValue < value) {
				maxValue = value;
				lastPeakValue = value;
			}
		}

		public float getPeak() {
			// Falls back to the remembered peak when the current window's max is 0, as after a
			// rollover before a positive sample or after a stale reset to a default of 0.
			return maxValue == 0.0f ? lastPeakValue : maxValue;
		}

		/**
		 * 定时器调用方法。
		 *
		 * @param now 当前时间戳，毫秒
		 */
		@Override
		public void onInvoked(long now) {
			long elapsedTime = now - lastUpdateTime;
			// Clearing windowStartTime makes the next addSample open a new window, so no division
			// ever happens with an empty count.
			if (elapsedTime > staleDataThreshold) {
				averageValue = defaultValue;
				maxValue = defaultValue;
				sampleCount = 0;
				totalValue = 0;
				windowStartTime = 0;
				lastUpdateTime = 0;
			}
		}
	}

	/**
	 * 帧率估算器。
	 * 实现TimerScheduler接口，用于定期计算帧率。
	 */
	public static class FrameRateEstimator implements TimerScheduler {
		private float currentFps;
		private int frameCount;
		private long lastUpdateTime;
		private int countWindowSize;
		private long windowStartTime;
		private int timeoutDuration;

		/**
		 * 构造函数。
		 *
		 * @param windowSize 帧计数窗口大小，毫秒
		 * @param timeout    无活动后重置时间，毫秒
		 */
		public FrameRateEstimator(int windowSize, int timeout) {
			countWindowSize = windowSize;
			timeoutDuration = timeout;
		}

		public float getFps() {
			return currentFps;
		}

		/**
		 * 当接收到一帧时调用。
		 *
		 * @param timestamp 时间戳，毫秒
		 */
		public void onFrame(long timestamp) {
			if (windowStartTime == 0) {
				windowStartTime = timestamp;
			}
			frameCount++;
			long duration = timestamp - windowStartTime;
			if (duration >= countWindowSize) {
				// The closing frame is counted before the division and excluded from the next
				// window. Thirty-one frames, the last arriving 1000 ms after the first, give 31 *
				// 1000 / 1000 = 31.0 fps.
				currentFps = roundToOneDecimal((float) (frameCount * 1000) / duration);
				windowStartTime = timestamp;
				frameCount = 0;
			}
			lastUpdateTime = timestamp;
		}

		/**
		 * 定时器调用方法。
		 *
		 * @param currentTime 当前时间戳，毫秒
		 */
		@Override
		public void onInvoked(long currentTime) {
			if (currentTime - lastUpdateTime > timeoutDuration) {
				windowStartTime = 0;
				frameCount = 0;
				currentFps = 0.0f;
				lastUpdateTime = 0;
			}
		}
	}

	/**
	 * 卡顿统计器。
	 * 用于检测和统计播放过程中的卡顿情况。
	 */
	public static class LagDetector {
		private int level3Threshold;
		private int level2Threshold;
		private int level1Threshold;
		/**
		 * Replaced wholesale by drainDetails, so the returned list belongs to the caller and later
		 * events go to a new list.
		 */
		private List<LaggedDetail> details = new ArrayList<>();

		/**
		 * recordSample ignores every sample until markStart sets this.
		 */
		private boolean started = false;
		private long lastTimestamp;
		private int lastFrameIndex;

		public LagDetector() {
			this(100, 200, 500);
		}

		public LagDetector(int level1, int level2, int level3) {
			level1Threshold = level1;
			level2Threshold = level2;
			level3Threshold = level3;
		}

		/**
		 * 提取并清空详细的卡顿事件列表。
		 *
		 * @return 卡顿事件列表
		 */
		synchronized public List<LaggedDetail> drainDetails() {
			List<LaggedDetail> old = details;
			details = new ArrayList<>();
			return old;
		}

		public void setThresholds(int threshold1, int threshold2, int threshold3) {
			VIULogger.water(VIULogger.DEBUG, "LaggedDetector", "LagLevelConfig: " + "L1 = " + threshold1 + ", L2 = " + threshold2 + ", L3 = " + threshold3);
			level1Threshold = threshold1;
			level2Threshold = threshold2;
			level3Threshold = threshold3;
		}

		/**
		 * 记录一个新的样本。
		 *
		 * @param timestamp 时间戳，毫秒
		 * @param frameIdx  帧索引
		 */
		synchronized public void recordSample(long timestamp, int frameIdx) {
			if (!started) {
				return;
			}
			// A lastTimestamp of 0 means there is no previous frame, so the first sample after
			// markStart only records its time and index.
			if (lastTimestamp != 0) {
				long delta = timestamp - lastTimestamp;
				// Checked from the largest threshold down, so each gap gets one level. With the
				// defaults 100/200/500, a 250 ms gap is level 2 and a 600 ms gap is level 3. A
				// shorter gap that skips frame indices is level 0.
				if (delta >= level3Threshold) {
					details.add(new LaggedDetail(System.currentTimeMillis(), 3, (int) delta, frameIdx));
				} else if (delta >= level2Threshold) {
					details.add(new LaggedDetail(System.currentTimeMillis(), 2, (int) delta, frameIdx));
				} else if (delta >= level1Threshold) {
					details.add(new LaggedDetail(System.currentTimeMillis(), 1, (int) delta, frameIdx));
				} else if ((frameIdx - lastFrameIndex) > 1) {
					details.add(new LaggedDetail(System.currentTimeMillis(), 0, (int) delta, frameIdx));
				}
			}
			lastTimestamp = timestamp;
			lastFrameIndex = frameIdx;
		}

		/**
		 * 标记开始计时。
		 */
		public void markStart() {
			VIULogger.water(VIULogger.DEBUG, "LaggedDetector", "markStart");
			started = true;
		}
	}

	/**
	 * 按秒统计帧间隔过长的次数
	 */
	public static class LagEstimator {
		private long windowStartTime;
		private long lastFrameTime;
		private int lastFrameIndex;
		private int laggedCount;
		private int frameCount;
		private int resultLaggedCount;
		private int resultFrameCount;

		public void addFrame(long timestamp, int frameIndex) {
			if (windowStartTime == 0) {
				windowStartTime = timestamp;
			}
			// A gap over 100 ms counts as lagged only when a previous frame exists in the current
			// window and the frame index is above 120.
			if ((lastFrameTime != 0) && (timestamp - lastFrameTime > 100) && (frameIndex > 120)) {
				laggedCount++;
			}
			lastFrameTime = timestamp;
			// Repeated indices are not counted as new frames.
			if (frameIndex != lastFrameIndex) {
				frameCount++;
			}
			lastFrameIndex = frameIndex;
			// The window closes on the first frame more than 1000 ms after it opened.
			// lastFrameTime is cleared so that the gap across the boundary is not counted.
			if (timestamp - windowStartTime > 1000) {
				resultLaggedCount = laggedCount;
				resultFrameCount = frameCount;
				windowStartTime = timestamp;
				lastFrameTime = 0;
				laggedCount = 0;
				frameCount = 0;
				VIULogger.water(VIULogger.DEBUG, "LaggedEstimator", "mResultLaggedCount: " + resultLaggedCount + ", mResultFrameCount： " + resultFrameCount);
			}
		}

		public int getResultLaggedCount() {
			// Lags are reported only when the last window had fewer than 20 distinct frames.
			// Fifteen frames with 3 long gaps report 3, while 25 frames report 0 whatever the
			// gaps.
			return resultFrameCount < 20 ? resultLaggedCount : 0;
		}

		public boolean isLagging() {
			return resultFrameCount < 20 && resultLaggedCount > 0;
		}
	}
}
