/*
 * Runs a device video-decoding test and reports its progress and outcome. start registers with the
 * shared result manager and creates a presenter that unpacks and loads test clips in the
 * background. It also adds a hidden TextureView to the render layout. When that view reports its
 * surface texture available, the texture is wrapped in a Surface, handed to the controller, and
 * playback begins. Per-frame stats go to the estimate listener. The final result goes to the
 * suggest estimator and then, mapped, to the listener. destroy undoes start so a later start can
 * run again.
 */
package com.draletro.lpestimate.codec;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.lpestimate.CodecEstimator;
import com.draletro.lpestimate.EstimatorManager;
import com.draletro.lpestimate.codec.testing.TestCaseController;
import com.draletro.lpestimate.codec.testing.TestCasePresenter;
import com.draletro.lpestimate.codec.testing.TestCaseView;
import com.draletro.lpestimate.player.PlaybackStats;
import com.draletro.lpestimate.suggest.SuggestEstimatorImpl;
import com.draletro.lpestimate.util.Logger;

public class CodecEstimatorImpl implements CodecEstimator, CodecResultManager.CodecResultListener,
	TextureView.SurfaceTextureListener, TestCaseView {

    private CodecResultManager resultManager;
    private TextureView textureView;
    private TestCaseController testController;
    private Surface surface;
    private CodecEstimateListener estimateListener;
    private FrameLayout renderLayout;
    private SuggestEstimatorImpl suggestEstimator;

    public CodecEstimatorImpl(Context context) {
        resultManager = CodecResultManager.getInstance();
        suggestEstimator = EstimatorManager.getSuggestEstimator();
    }

    @Override
    public void start(Activity activity) {
        // A non-null controller marks a run in progress; destroy sets it back to null, which is
        // what allows start to be called again.
        if (testController != null) {
            throw new IllegalStateException("CodecEstimator is running..");
        }
        // Registered here and removed in destroy, so each run receives the result that the
        // presenter publishes through the same singleton.
        resultManager.addListener(this);
        // The presenter's constructor immediately calls onTestControllerReady on this object,
        // which does nothing here.
        testController = new TestCasePresenter(activity, this);
        // init must come before start because it creates the result holder and the manager
        // reference that playback later uses.
        testController.init();
        testController.start();
        textureView = new TextureView(activity);
        // Kept hidden until the presenter has loaded its test cases and calls showTextureView.
        textureView.setVisibility(View.GONE);
        textureView.setSurfaceTextureListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // renderLayout must already be set through setRenderLayout, or addView fails on null.
        // Index 0 places the view beneath the layout's existing children.
        renderLayout.addView(textureView, 0, params);
    }

    @Override
    public void onLoadingTestCases() {

    }

    @Override
    public void onResult(CodecEstimateResult result) {
        Logger.log("CodecEstimator", "onResult: " + result.getModel().toString());
        // The suggest estimator receives the raw result before the listener receives the mapped
        // form.
        suggestEstimator.setCodecResult(result);
        if (estimateListener != null) {
            estimateListener.onResult(CodecResultMapper.map(result));
        }
    }

    @Override
    public void onTestControllerReady(TestCaseController controller) {

    }

    @Override
    public void onPlayProgress(PlaybackStats stats) {
        if (estimateListener != null) {
            estimateListener.onProgress(stats.progress, stats.fps, stats.frameCount, stats.decodeTimeMs, stats.droppedFrames);
        }
    }

    @Override
    public void showTextureView() {
        // Depends on start having created textureView.
        textureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        // Calling destroy before start, or twice, finds a null testController and does nothing.
        if (testController == null) {
            return;
        }
        testController.destroy();
        resultManager.removeListener(this);
        testController = null;
        // A surface exists only if the texture became available during this run.
        if (surface != null) {
            surface.release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.log("CodecEstimator", "onSurfaceTextureAvailable");
        // setSurface must precede play, because playNextVideo gives this stored surface to every
        // player it creates.
        this.surface = new Surface(surface);
        testController.setSurface(this.surface);
        testController.play();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.log("CodecEstimator", "onSurfaceTextureDestroyed");
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.log("CodecEstimator", "onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Logger.log("CodecEstimator", "onSurfaceTextureUpdated");
    }

    @Override
    public void setCodecEstimateListener(CodecEstimateListener listener) {
        estimateListener = listener;
    }

    @Override
    public void setRenderLayout(FrameLayout layout) {
        renderLayout = layout;
    }
}
