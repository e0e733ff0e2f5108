/*
 * Turns any incoming VideoFrame into an OES texture frame for another sink, using a small recycled
 * pool of textures. onFrame takes a free pool entry and draws the frame into that entry's
 * SurfaceTexture through the entry's own EGL window surface. The SurfaceTexture's frame-available
 * callback then runs deliverTextureFrame, which latches the image and passes a TextureBufferImpl
 * to the sink given to startListening. Each entry stays on the in-use list until that buffer is
 * destroyed, and onDestroy then moves it back to the free list. While every entry is in use,
 * incoming frames are dropped.
 */
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import java.util.ArrayList;

public class SurfaceTextureAccelerator implements VideoSink {
  private static final String TAG = "TexAcc";
  EglBase14.Context mEglContext;

  /**
   * One pool entry holds an OES texture, the SurfaceTexture bound to it, and an EGL instance whose
   * window surface draws into that SurfaceTexture. The entry also serves as the ref-count monitor
   * for the buffers built from it, which is how a used entry returns to the free list.
   */
  private static class TextureInfo implements TextureBufferImpl.RefCountMonitor {
    public int width;
    public int height;
    public int index;
    public EglBase14 egl;
    public int textureId;
    public SurfaceTexture surface;
    public SurfaceTextureAccelerator owner;
    public TextureInfo() {
    }

    /**
     * Calls setDefaultBufferSize only when the rotated size changes, for example 1280x720 to
     * 720x1280, so frames of the same size skip the call.
     */
    public void updateSize(int width, int height) {
      if(this.width != width || this.height != height){
        this.width = width;
        this.height = height;
        this.surface.setDefaultBufferSize(width, height);
      }
    }

    @Override
    public void onRetain(TextureBufferImpl textureBuffer) {
    }

    @Override
    public void onRelease(TextureBufferImpl textureBuffer) {
    }

    @Override
    public void onDestroy(TextureBufferImpl textureBuffer) {
      // Runs when the buffer's last reference is released, meaning after deliverTextureFrame and
      // the downstream sink have both let go.
      owner.addFreeTextureInfo(this);
    }
  }

  private final GlRectDrawer mGlDrawer = new GlRectDrawer();
  private final VideoFrameDrawer mVideoFrameDrawer = new VideoFrameDrawer();
  /**
   * Handed to every buffer this class creates, for conversion to I420, and released in release.
   */
  private final YuvConverter mYuvConverter = new YuvConverter();
  private Handler mHandler;
  private ArrayList<TextureInfo> mFreeTextureList;
  private ArrayList<TextureInfo> mUsingTextureList;
  private int mSize;
  /**
   * Used together with mLastUsingTimeMs only to produce the log line in getFreeTextureInfo.
   */
  private int mLastUsingIndex;
  private long mLastUsingTimeMs;
  private VideoSink mVideoSink;

  public SurfaceTextureAccelerator(EglBase14.Context eglContext, int size, Handler handler) {
    mHandler = handler;
    mEglContext = eglContext;

    mFreeTextureList = new ArrayList<TextureInfo>();
    mUsingTextureList = new ArrayList<TextureInfo>();
    // Clamps the pool to 2..5 entries: a request for 1 becomes 2, and a request for 8 becomes 5.
    if (size < 2) {
      size = 2;
    }
    if (size > 5) {
      size = 5;
    }
    mSize = size;
    mLastUsingIndex = -1;
    mLastUsingTimeMs = 0;
    Logging.e(TAG, "create texinfo size="+mSize);
  }

  public boolean startListening(final VideoSink listener) {
    if (listener == null) {
      return false;
    }
    mVideoSink = listener;
    // An entry whose texture could not be generated is skipped, so the pool can hold fewer than
    // mSize entries while the indexes still follow the loop counter.
    for (int i = 0; i < mSize; i++) {
      TextureInfo info = createOesTexture(mEglContext);
      if (info != null) {
        info.index = i;
        mFreeTextureList.add(info);
      }
    }

    return true;

  }

  private TextureInfo createOesTexture(EglBase14.Context eglContext) {

    // Each entry gets its own EGL instance, built on the shared context, which owns the window
    // surface that onFrame draws into.
    EglBase14 egl = EglBase.createEgl14(eglContext, EglBase.CONFIG_RECORDABLE);
    final int oesTexture = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    if (oesTexture == 0){
      return null;
    }

    SurfaceTexture mSurfaceTexture = new SurfaceTexture(oesTexture);
    egl.createSurface(new Surface(mSurfaceTexture));

    // Initial buffer size only; the first onFrame on this entry replaces it through updateSize
    // with the frame's rotated dimensions.
    mSurfaceTexture.setDefaultBufferSize(800, 600);
    final SurfaceTexture.OnFrameAvailableListener listener =
        new SurfaceTexture.OnFrameAvailableListener() {
          @Override
          public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            deliverTextureFrame(surfaceTexture);
          }
        };

    // The Handler overload exists from API 21; without it, callbacks arrive on the Looper of the
    // thread that created the SurfaceTexture, or else on the main Looper.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mHandler != null) {
      mSurfaceTexture.setOnFrameAvailableListener(listener, mHandler);
    } else {
      mSurfaceTexture.setOnFrameAvailableListener(listener);
    }

    TextureInfo textureInfo = new TextureInfo();
    textureInfo.egl = egl;
    textureInfo.textureId = oesTexture;
    textureInfo.surface = mSurfaceTexture;
    textureInfo.owner = this;

    return textureInfo;
  }

  private TextureInfo findUsingTextureInfo(SurfaceTexture texture) {

    int size = mUsingTextureList.size();
    for (int i = 0; i < size; i++) {
      if (mUsingTextureList.get(i).surface == texture) {
        return mUsingTextureList.get(i);
      }
    }
    return null;
  }

  private TextureInfo getFreeTextureInfo() {

    if (mFreeTextureList.size() == 0) {
      Logging.e(TAG, "getFreeTextureInfo not find");
      return null;
    }
    // Takes the head of the free list; addFreeTextureInfo inserts returned entries at the head, so
    // the most recently returned entry is reused first.
    TextureInfo info = mFreeTextureList.remove(0);
    mUsingTextureList.add(info);
    long currentTimeMs = System.currentTimeMillis();

    // Logs only when a different entry is handed out than the previous time, along with the
    // milliseconds since that previous handout.
    if (mLastUsingIndex != info.index) {
      if (mLastUsingTimeMs != 0) {
        Logging.e(TAG, "getFreeTextureInfo index=" + info.index + ",preIndex:" + mLastUsingIndex + ",delayms:" +(currentTimeMs-mLastUsingTimeMs));
      }
      mLastUsingIndex = info.index;
    }
    mLastUsingTimeMs = currentTimeMs;

    return info;
  }

  private void addFreeTextureInfo(TextureInfo textureInfo) {

    mFreeTextureList.add(0, textureInfo);
    mUsingTextureList.remove(textureInfo);
  }

  private void deliverTextureFrame(final SurfaceTexture surfaceTexture) {
    if (isValid() == false  || surfaceTexture == null) {
      return;
    }
    // updateTexImage is serialized with other EGL users through EglBase.lock; if it throws, this
    // frame is not delivered.
    synchronized (EglBase.lock) {
      try {
        surfaceTexture.updateTexImage();
      }
      catch(Exception e) {
        Logging.e(TAG, "updateTexImage error!"+e.toString());
        return;
      }
    }

    // Matched by SurfaceTexture identity; the entry is on the in-use list because onFrame moved it
    // there before drawing.
    final TextureInfo info = findUsingTextureInfo(surfaceTexture);
    if (info == null) {
      Logging.e(TAG, "not find textureinfo!");
      return;
    }
    final float[] transformMatrix =  new float[16];
    surfaceTexture.getTransformMatrix(transformMatrix);
    long timestampNs = surfaceTexture.getTimestamp();
    // Passing info as the ref-count monitor ties the entry's return to the free list to the
    // lifetime of this buffer.
    TextureBufferImpl buffer =
        new TextureBufferImpl(info.width, info.height, VideoFrame.TextureBuffer.Type.OES, info.textureId,
                RendererCommon.convertMatrixToAndroidGraphicsMatrix(transformMatrix),
                mHandler, mYuvConverter, info);

    final VideoFrame frame = new VideoFrame(buffer, 0, timestampNs);
    mVideoSink.onFrame(frame);
    // Releases this method's reference; the entry goes back to the pool once the sink has released
    // any references it retained.
    frame.release();
  }

  @Override
  public void onFrame(VideoFrame frame) {
    if (isValid() == false) {
      return;
    }
    TextureInfo info = getFreeTextureInfo();
    if (info == null) {
      return;
    }
    EglBase14 egl = info.egl;
    if (egl == null) {
      return;
    }
    // Rotated dimensions are used because the drawer writes the frame with its rotation applied.
    info.updateSize(frame.getRotatedWidth(), frame.getRotatedHeight());
    try{
      // Drawing on the entry's own context and swapping its window surface queues a frame into the
      // SurfaceTexture, which fires the listener and leads to deliverTextureFrame.
      egl.makeCurrent();
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      mVideoFrameDrawer.drawFrame(frame, mGlDrawer, null);
      egl.swapBuffers();
    }
    catch (Exception e) {
      // On a draw failure the entry goes straight back to the free list.
      Logging.e(TAG, "onFrame draw error!" + e.toString());
      addFreeTextureInfo(info);
      return;
    }
  }

  private boolean isValid()
  {
    return mVideoSink != null;
  }

  public void release() {
    // Clearing the sink first makes isValid return false, so later onFrame and frame-available
    // calls return early.
    mVideoSink = null;
    mYuvConverter.release();
    int size = mFreeTextureList.size();
    for (int i =0; i< size; i++) {
      TextureInfo info = mFreeTextureList.get(i);
      GLES20.glDeleteTextures(1, new int[]{info.textureId}, 0);
      info.surface.release();
      info.egl.release();
    }
    mFreeTextureList.clear();
    size = mUsingTextureList.size();
    for (int i =0; i< size; i++) {
      TextureInfo info = mUsingTextureList.get(i);
      GLES20.glDeleteTextures(1, new int[]{info.textureId}, 0);
      info.surface.release();
      info.egl.release();
    }
    mUsingTextureList.clear();
  }

}
