package com.draletro.lpestimate.codec.testing;

import com.draletro.lpestimate.player.PlaybackStats;

public interface TestCaseView {
    void onTestControllerReady(TestCaseController controller);

    void onLoadingTestCases();

    /**
     * The clips are ready; the view shows its surface so playing can start.
     */
    void showTextureView();

    /**
     * Called with the stats of the clip now playing, once for each report.
     */
    void onPlayProgress(PlaybackStats stats);
}
