/*
 * initEncode must run before any other method, because it is what sets encoderUsed; until then
 * release, encode, setRateAllocation, getScalingSettings and getImplementationName would
 * dereference a null field. After setup, every call goes unchanged to whichever encoder initEncode
 * chose.
 */
package io.welvilio;

/** Wraps a primary VideoEncoder and switches to a fallback one if the primary requests a software fallback on initialization. */
public class VideoEncoderFallback2 implements VideoEncoder {
  private static final String TAG = "VideoEncoderFallback2";
  private final VideoEncoder fallback;
  private final VideoEncoder primary;
  private VideoEncoder encoderUsed;

  /**
   * Both encoders must be non-null, since the constructor calls getImplementationName on each for
   * the log line.
   */
  public VideoEncoderFallback2(VideoEncoder fallback, VideoEncoder primary) {
    this.fallback = fallback;
    this.primary = primary;
    VRtcContext.logWrite(TAG,3,"fallback:"+fallback.getImplementationName() + ", primary:" + primary.getImplementationName());
  }

  @Override
  public VideoCodecStatus initEncode(VideoEncoder.Settings settings, VideoEncoder.Callback encodeCallback) {
    VideoCodecStatus status = primary.initEncode(settings, encodeCallback);

    // The primary is recorded first, so that any status other than FALLBACK_SOFTWARE, including an
    // error, leaves it in use.
    encoderUsed = primary;
    if (status == VideoCodecStatus.FALLBACK_SOFTWARE) {
      // The primary is released before the fallback is initialized, and this wrapper does not
      // reference it again.
      primary.release();

      // The fallback's status is returned as is; if it also fails, there is no further fallback.
      status = fallback.initEncode(settings, encodeCallback);
      encoderUsed = fallback;
    }
    return status;
  }

  @Override
  public VideoCodecStatus release() {
    return encoderUsed.release();
  }

  @Override
  public VideoCodecStatus encode(VideoFrame frame, VideoEncoder.EncodeInfo info) {
    return encoderUsed.encode(frame, info);
  }

  @Override
  public VideoCodecStatus setRateAllocation(VideoEncoder.BitrateAllocation allocation, int framerate) {
    return encoderUsed.setRateAllocation(allocation, framerate);
  }

  @Override
  public VideoEncoder.ScalingSettings getScalingSettings() {
    return encoderUsed.getScalingSettings();
  }

  @Override
  public String getImplementationName() {
    return encoderUsed.getImplementationName();
  }
}
