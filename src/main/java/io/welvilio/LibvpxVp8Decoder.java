/*
 * Gives the base wrapper a decoder handle created in native code; the render-start and pause hooks
 * do nothing.
 */
package io.welvilio;

public class LibvpxVp8Decoder extends WrappedNativeVideoDecoder {

  @Override
  public long createNativeVideoDecoder() {
    return nativeCreateDecoder();
  }

  static native long nativeCreateDecoder();

  @Override
  public void startRender() {
      // no impl
  }

  @Override
  public void pause() {
      // no impl
  }
}
