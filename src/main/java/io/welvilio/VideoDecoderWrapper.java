package io.welvilio;

/** Creates decoder callbacks that forward decoded frames to native code. */
class VideoDecoderWrapper {

  /**
   * The returned callback drops the isSlice flag, because the native method takes only frame, time
   * and qp.
   */
  static VideoDecoder.Callback createDecoderCallback(final long nativeAndroidEndpoint) {
    return (frame, decodeTimeMs, qp, isSlice) -> {
      nativeOnDecodedFrame(nativeAndroidEndpoint, frame, decodeTimeMs, qp);
    };
  }

  private static native void nativeOnDecodedFrame(
      long nativeAndroidEndpoint, VideoFrame frame, Integer decodeTimeMs, Integer qp);
}
