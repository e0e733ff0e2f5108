/*
 * record stores frame timestamps in a 300-entry LRU cache. shouldThrottle returns true when a
 * frame's timestamp was recorded and its latency is under 140 ms, or when the current window has
 * run longer than 42 ms per frame already counted. Each true result counts toward the window,
 * which restarts after eight.
 */
package com.draletro.lpestimate.player.utils;

import android.util.LruCache;

import com.draletro.lpestimate.player.helper.ClockHelper;

public class FrameThrottle {

  //记录帧的时间戳
  private Object lock = new Object();
  private final LruCache<Long, Object> cache = new LruCache<>(150 * 2);

  private int framesInWindow;
  private long windowStartMs;


  private static long currentTime() {
    return ClockHelper.now();
  }

  public void record(long l) {
    synchronized (cache) {
      cache.put(l, lock);
    }
  }

  public boolean shouldThrottle(long timestamp) {
    long now = currentTime();
    if (this.windowStartMs == 0) {
      windowStartMs = now;
    }
    // The timestamp is divided by 1000 before subtracting, so it is taken to be in units a
    // thousand times finer than the clock's.
    long latency = now - (timestamp / 1000);
    boolean recentFrameDecoded = false;
    synchronized (cache) {
      Object prev = cache.get(timestamp);
      if (prev != null) {
        recentFrameDecoded = true;
      }
    }

    if (framesInWindow >= 160 / 20) {
      windowStartMs = now;
      framesInWindow = 0;
    }

    long dWindow = now - windowStartMs;

    // With three frames counted and 130 ms elapsed, 130 > 126 makes this true.
    boolean timeIntoWindow = dWindow > framesInWindow * 42;
    boolean tooMuchLatency = latency < 140;

    // 上一个帧已经编解码而且latency 是比较小的，或者
    boolean shouldThrottle = (recentFrameDecoded && tooMuchLatency) || timeIntoWindow;
    if (shouldThrottle) {
      framesInWindow++;
    }
    return shouldThrottle;
  }
}
