/*
 * Process-wide registry for codec test results. setResult stores the latest result and posts one
 * callback per registered listener onto the main thread. The Holder class creates the single
 * instance the first time getInstance is called.
 */
package com.draletro.lpestimate.codec;

import com.draletro.lpestimate.util.Logger;
import com.draletro.play.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class CodecResultManager {

  public interface CodecResultListener {
    void onResult(CodecEstimateResult result);
  }

  private final List<CodecResultListener> listeners = new ArrayList<>();
  private CodecEstimateResult lastResult;

  public static CodecResultManager getInstance() {
    return Holder.INSTANCE;
  }

  private CodecResultManager() {}

  private static class Holder {

    private static volatile CodecResultManager INSTANCE = new CodecResultManager();
  }

  /**
   * The listener list is walked under its lock, but each callback only runs later on the main
   * thread. Every Runnable captures its own listener, so a listener removed after this loop still
   * receives this result.
   */
  public void setResult(final CodecEstimateResult result) {
    Logger.log("ProgressManager", "setResult: " + result);
    this.lastResult = result;
    synchronized (listeners) {
      for (final CodecResultListener listener : listeners) {
        AppExecutors.mainThread().execute(
          new Runnable() {
            @Override
            public void run() {
              listener.onResult(result);
            }
          }
        );
      }
    }
  }

  public void addListener(CodecResultListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public void removeListener(CodecResultListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

}
