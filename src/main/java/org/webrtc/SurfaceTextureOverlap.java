/*
 * Redraws each frame posted to an internal OES SurfaceTexture onto an output SurfaceTexture, and
 * can stamp a cycling capture id near the viewport's bottom-left corner, or bottom-right when
 * mirrored. Producers write to the texture returned by getSurfaceTexture. onFrameAvailable latches
 * the frame on the input EGL context, then draws it on the output context, whose window surface
 * targets the output SurfaceTexture. The constructor's interval sets how often a new id is issued,
 * and setFreezeModeDuration keeps the stamp drawn on every frame for a time. After each drawn
 * frame, the observer receives the new id, or -1 when none was issued.
 */
package org.webrtc;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

/*
* input, updateTexImage and get transform matrix,
* render to output a sub viewport.
*/
public class SurfaceTextureOverlap implements SurfaceTexture.OnFrameAvailableListener {
  private static final String TAG = "SurfaceTextureOverlap";
  private Handler mHandler;
  private EglBase mInputEglBase;
  private final int mOesTextureId;
  private final SurfaceTexture mSurfaceTexture;
  private EglBase mOutputEglBase;
  RendererCommon.GlDrawer mDrawer;
  private int mFrameWidth;
  private int mFrameHeight;
  private boolean mMirror;
  private GlWatermarkDrawer mCaptureIdDrawer;
  /**
   * Current capture id, cycling through 1..26.
   */
  private int mCaptreId;
  private int mViewportX;
  private int mViewportY;
  private int mViewportWidth;
  private int mViewportHeight;
  /**
   * Counts frames for the interval test and wraps to 0 once it reaches 1000.
   */
  private int mFrameNum;
  private boolean mFreezeMode;
  private long mFreezeModeFinishMs;
  /**
   * Frames per new capture id, set by the constructor; with 0, every frame issues one.
   */
  private int mFrameInterval = -1;
  private CaptureIdObserver mCaptureIdObserver;
  public interface CaptureIdObserver {
    void onCaptureIdChanged(int captureId);
  }
  public void setCaptureIdObserver(CaptureIdObserver observer) {
    mCaptureIdObserver = observer;
  }

  private static void setOnFrameAvailableListener(SurfaceTexture surfaceTexture,
                                                  SurfaceTexture.OnFrameAvailableListener listener, Handler handler)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && handler != null) {
      surfaceTexture.setOnFrameAvailableListener(listener, handler);
    } else {
      surfaceTexture.setOnFrameAvailableListener(listener);
    }
  }

  public SurfaceTextureOverlap(EglBase.Context sharedContext,
                               SurfaceTexture output, Handler handler, int interval) {
    mHandler = handler;
    mFrameInterval = interval;

    // A pbuffer context exists only so updateTexImage has a current context on the input side.
    mInputEglBase =  EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);
    try {
      mInputEglBase.createDummyPbufferSurface();
      mInputEglBase.makeCurrent();
    } catch (RuntimeException e) {
      // Without a usable dummy pbuffer surface the input side stays disabled.
      mInputEglBase.release();
      mInputEglBase = null;
    }

    // Both EGL contexts are created from sharedContext, so this texture can be sampled by the
    // output context in writeOutput.
    mOesTextureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    mSurfaceTexture = new SurfaceTexture(mOesTextureId);
    setOnFrameAvailableListener( mSurfaceTexture, this, mHandler);

    mOutputEglBase = EglBase.create(sharedContext, EglBase.CONFIG_RECORDABLE);
    mOutputEglBase.createSurface(new Surface(output));

    mDrawer = new GlRectDrawer();
    mCaptureIdDrawer = new GlWatermarkDrawer();
  }

  @Override
  public void  onFrameAvailable(SurfaceTexture surfaceTexture) {
      // The order matters: the texture has to be latched before writeOutput samples it and reads
      // its transform matrix.
      readInput();
      writeOutput();
  }

  public void setTextureSize(int textureWidth, int textureHeight) {
    if (textureWidth <= 0 || textureHeight <= 0 || mSurfaceTexture == null) {
      throw new IllegalArgumentException(
              "Texture width must be positive, but was " + textureWidth);
    }
    mFrameWidth = textureWidth;
    mFrameHeight = textureHeight;
    // Resets the viewport size to the full frame; mViewportX and mViewportY keep their values.
    mViewportWidth = textureWidth;
    mViewportHeight = textureHeight;
    mSurfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
  }

  public void setMirror(boolean mirror) {
    mMirror = mirror;
  }

  /**
   * until is a duration in milliseconds, not a timestamp: 3000 keeps the stamp for about three
   * seconds from now, and 0 or less ends freeze mode at once.
   */
  public void setFreezeModeDuration(long until) {
    if (until <= 0) {
      mFreezeMode = false;
    } else {
      mFreezeMode = true;
      mFreezeModeFinishMs = System.currentTimeMillis() + until;
    }
  }


  public SurfaceTexture getSurfaceTexture() {
    // Returns null when input setup failed in the constructor, because no context would latch
    // frames written to this texture.
    if (mInputEglBase == null) {
      return null;
    }
    return mSurfaceTexture;
  }

  private void updateTexImage() {
    synchronized (EglBase.lock) {
      try {
        mSurfaceTexture.updateTexImage();
      }
      catch(Exception e) {
        Logging.e(TAG, "updateTexImage error!"+e.toString());
      }
    }
  }

  private void readInput() {
    EglBase inputEglBase = mInputEglBase;
    if (inputEglBase != null) {
      inputEglBase.makeCurrent();
      updateTexImage();
    }
  }

  private void writeOutput() {
    if (mOutputEglBase == null) {
      return;
    }
    float[] transformInputMatrix = new float[16];
    final Matrix matrix = new Matrix();
    RendererCommon.convertMatrixFromAndroidGraphicsMatrix(matrix);
    mSurfaceTexture.getTransformMatrix(transformInputMatrix);
    int captureId = -1;
    try {
      mOutputEglBase.makeCurrent();
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      mDrawer.drawOes(mOesTextureId, transformInputMatrix, mFrameWidth, mFrameHeight,
              mViewportX, mViewportY, mViewportWidth, mViewportHeight);
      // Example with interval 3: 1 % 3 is 1, so a new id is issued when the counter reads 1, 4, 7
      // and so on before the increment. With interval 1, both sides are 0, so every frame issues
      // one.
      if (mFrameInterval == 0 || mFrameNum++ % mFrameInterval == 1 % mFrameInterval) {
          mCaptreId++;
          // Ids run 1..26: after 26 the next id is 1 again.
          if (mCaptreId >= 27) {
              mCaptreId = 1;
          }
          captureId = mCaptreId;
      }
      if (mFrameNum ==1000) {
          mFrameNum = 0;
      }
      // Example for a 1280x720 viewport: each cell is 64x72 and the stamp is 384 wide at y 576.
      // When mirrored, x is -384 + 1280 = 896, which puts the stamp at the right edge.
      int captureIdWidth = mViewportWidth / 20;
      int captureIdHeight = mViewportHeight / 10;
      int captureIdY = mViewportHeight - captureIdHeight * 2;
      int captureIdX = 0;
      if (mMirror) {
        captureIdX-= captureIdWidth * 3 * 2;
        if (captureIdX < 0) {
          captureIdX += mViewportWidth;
        }
      }
      updateMode();
      // In freeze mode the current id is redrawn on frames that issued no new one, so the stamp
      // stays visible.
      if (mFreezeMode || captureId >= 0) {
        mCaptureIdDrawer.drawCaptureId(mCaptreId, 3, captureIdX, captureIdY,
                captureIdWidth * 3 * 2, captureIdHeight,mMirror);
      }
      mOutputEglBase.swapBuffers();
      // captureId is still -1 on frames that issued no new id, even in freeze mode.
      if (mCaptureIdObserver != null) {
        mCaptureIdObserver.onCaptureIdChanged(captureId);
      }
    } catch (RuntimeException e) {
      Logging.e(TAG, "encodeTexture failed", e);
    }
  }

  public void release() {
    // Returns at once when the input context is null, which covers a second call and a failed
    // input setup in the constructor.
    if (mInputEglBase == null) {
      return;
    }
    GLES20.glDeleteTextures(1, new int[] {mOesTextureId}, 0);
    mInputEglBase.release();
    mInputEglBase = null;
    mOutputEglBase.release();
    mOutputEglBase = null;
  }

  private void updateMode() {
    // Checked once per output frame, so freeze mode ends on the first frame drawn after the
    // deadline.
    if (mFreezeMode && System.currentTimeMillis() >= mFreezeModeFinishMs) {
      mFreezeModeFinishMs = 0;
      mFreezeMode = false;
    }
  }

}
