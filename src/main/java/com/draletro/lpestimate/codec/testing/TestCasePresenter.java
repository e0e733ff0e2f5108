/*
 * Plays the loaded test clips one after another on a shared surface and collects one result item
 * per clip. init creates the result and registers with the result manager, so it must run before
 * start and play. start unpacks and loads cases off the main thread, then asks the view to show
 * its texture view. play starts the first unfinished case. Each finish callback marks its case,
 * appends an item, and starts the next case. When none remain, the accumulated result is published
 * through CodecResultManager.
 */
package com.draletro.lpestimate.codec.testing;

import android.app.Activity;
import android.view.Surface;

import com.draletro.lpestimate.codec.CodecEstimateResult;
import com.draletro.lpestimate.codec.CodecResultManager;
import com.draletro.lpestimate.codec.testing.TestCaseModel.TestCase;
import com.draletro.lpestimate.config.EstimateConfig;
import com.draletro.lpestimate.player.PlaybackListener;
import com.draletro.lpestimate.player.PlaybackStats;
import com.draletro.lpestimate.player.Player;
import com.draletro.lpestimate.player.PlayerProgressListener;
import com.draletro.lpestimate.util.AsyncLoader;
import com.draletro.lpestimate.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TestCasePresenter implements TestCaseController {

  private Activity activity;
  private TestCaseView view;
  /**
   * Empty until the loader delivers cases. If play runs first, allFinished sees an empty list and
   * the result is published at once with no items.
   */
  private List<TestCase> testCases = new ArrayList<>();
  private Player player;
  private Surface surface;
  private CodecEstimateResult result;

  private PlayerProgressListener progressListener = new PlayerProgressListener() {
    @Override
    public void onProgress(PlaybackStats stats) {
      if (view != null) {
        view.onPlayProgress(stats);
      }
    }
  };

  /**
   * Registered in init and removed in destroy; its callback ignores results.
   */
  private CodecResultManager.CodecResultListener resultListener = new CodecResultManager.CodecResultListener() {
    @Override
    public void onResult(CodecEstimateResult result) {

    }
  };
  private CodecResultManager resultManager;

  public TestCasePresenter(Activity activity, TestCaseView view) {
    this.activity = activity;
    this.view = view;
    if (view != null) {
      // This fires during construction, before init, so the controller is not yet initialised when
      // the view hears of it.
      view.onTestControllerReady(this);
    }
  }

  /**
   * Returns true for a null or empty list, which is what ends the playback chain.
   */
  private boolean allFinished() {
    if (testCases != null) {
      for (TestCase testCase : testCases) {
        if (!testCase.finished) {
          return false;
        }
      }
    }
    return true;
  }

  private void playNextVideo() {
    Logger.log("TestCasePresenter", "playNextVideo");
    // The previous player is destroyed before a new one is created, so at most one player exists
    // at a time.
    if (player != null) {
      player.destroy();
    }
    if (!allFinished()) {
      for (TestCase testCase : testCases) {
        if (testCase.finished) {
          continue;
        }
        Player.PlayerConfig config = new Player.PlayerBuilder().setUrl(testCase.name)
          .setCacheSize(testCase.fps)
          .setHeight(testCase.height)
          .setWidth(testCase.width)
          .build();
        player = Player.create(activity, config);
        // The builder was given the case name, while the player itself is pointed at the clip's
        // file path.
        player.setUrl(testCase.path);
        player.setSurface(surface);
        player.setListener(new PlaybackFinishListener(testCase));
        player.setStatsListener(progressListener);
        player.start();
        // Returning after the first unfinished case keeps playback sequential; the next case
        // starts from that player's finish callback.
        return;
      }

    } else {
      // Reached once every case is marked finished.
      resultManager.setResult(result);
    }
  }

  @Override
  public void play() {
    playNextVideo();
  }

  private class PlaybackFinishListener implements PlaybackListener {

    private TestCase testCase;

    PlaybackFinishListener(TestCase testCase) {
      this.testCase = testCase;
    }

    @Override
    public void onPlaybackFinished() {
      testCase.finished = true;
      // player is still the one that just finished, because playNextVideo has not yet replaced it.
      // The level is null for combinations toVideoLevel does not recognise.
      CodecEstimateResult.Item item = new CodecEstimateResult.Item(
        TestCaseModel.toVideoLevel(testCase), player.getVideoWidth());
      result.addItem(item);
      // The case is marked finished before this call, so the scan skips it and moves to the next
      // one.
      playNextVideo();
    }
  }

  @Override
  public void setSurface(Surface surface) {
    Logger.log("TestCasePresenter", "configSurface..");
    this.surface = surface;
  }

  @Override
  public void destroy() {
    Logger.log("TestCasePresenter", "destroy..");
    if (player != null) {
      player.destroy();
    }
    if (resultManager != null) {
      resultManager.removeListener(resultListener);
    }
  }

  @Override
  public void init() {
    Logger.log("TestCasePresenter", "init..");
    resultManager = CodecResultManager.getInstance();
    resultManager.addListener(resultListener);
    result = new CodecEstimateResult();
  }

  @Override
  public void start() {
    // Flow: onPreExecute calls onLoadingTestCases, doInBackground unzips and lists files, and
    // onPostExecute stores the list. If unzipping fails, the list is null and the texture view
    // stays hidden.
    new AsyncLoader<List<TestCase>>() {

      @Override
      protected void onPostExecute(List<TestCase> testCases) {
        if (testCases != null) {
          TestCasePresenter.this.testCases = testCases;
          if (view != null) {
            view.showTextureView();
          }
        }
      }

      @Override
      protected void onPreExecute() {
        if (view != null) {
          view.onLoadingTestCases();
        }
      }

      @Override
      protected List<TestCase> doInBackground() {
        if (TestCaseModel.unzipTestCases(activity)) {
          return TestCaseModel.loadTestCases(EstimateConfig.getWorkDir(activity));
        } else {
          return null;
        }
      }
    }.execute();
  }
}
