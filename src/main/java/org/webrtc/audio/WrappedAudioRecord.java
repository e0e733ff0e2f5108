/*
 * Wraps a platform AudioRecord that is created lazily: the constructor only stores the capture
 * parameters, and initRecord builds the real recorder from them. startRecording, read and stop
 * forward to the recorder when it exists; otherwise they skip the platform call, and read returns
 * 0. Getters prefer the live recorder's values and fall back to the stored parameters, so they
 * still answer before initRecord and after release. release drops the recorder, so a later
 * initRecord builds a fresh one from the same parameters.
 */
package org.webrtc.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;

import java.nio.ByteBuffer;

import org.webrtc.Logging;

public class WrappedAudioRecord implements IAudioRecord {
  private static final String TAG = "WrappedAudioRecord";
  /**
   * Null until initRecord succeeds and again after release; every method that forwards to the
   * platform checks it first.
   */
  protected AudioRecord mAudioRecord;
  private int mSampleRate;
  private int mAudioSource;
  private int mAudioFormat;
  private int mChannelCount;
  private int mChannelConfig;
  private int mBufferSizeInBytes;
  /**
   * Tracked locally and reported by getRecordingState only while no recorder exists.
   */
  private int mRecordingState;

  public WrappedAudioRecord(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes) {
    mAudioSource = audioSource;
    mSampleRate = sampleRate;
    mChannelConfig = channelConfig;
    mAudioFormat = audioFormat;
    mBufferSizeInBytes = bufferSizeInBytes;
    mRecordingState = AudioRecord.RECORDSTATE_STOPPED;
  }

  /**
   * Uses the builder on API 23 and above and the deprecated constructor below it. Illegal-argument
   * and unsupported-operation exceptions are swallowed, so the caller gets null instead of an
   * exception.
   */
  public static AudioRecord createAudioRecord(int source, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
    AudioRecord audioRecord = null;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        audioRecord = createAudioRecordOnMOrHigher(source, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
      } else {
        audioRecord = createAudioRecordOnLowerThanM(source, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
      }
    } catch (IllegalArgumentException e) {
    } catch (UnsupportedOperationException e) {
    }
    return audioRecord;
  }

  private static AudioRecord createAudioRecordOnMOrHigher(
      int source, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
    Logging.d(TAG, "createAudioRecordOnMOrHigher");
    return new AudioRecord.Builder()
        .setAudioSource(source)
        .setAudioFormat(new AudioFormat.Builder().setEncoding(audioFormat).setSampleRate(sampleRateInHz).setChannelMask(channelConfig).build())
        .setBufferSizeInBytes(bufferSizeInBytes)
        .build();
  }

  @SuppressWarnings("deprecation")
  private static AudioRecord createAudioRecordOnLowerThanM(
      int source, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
    Logging.d(TAG, "createAudioRecordOnLowerThanM");
    return new AudioRecord(source, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
  }

  @Override
  public boolean setMicrophoneMute(boolean on) {
    return true;
  }

  public boolean initRecord() {
    if (mAudioRecord == null) {
      Logging.d(TAG, "initRecord !");
      mAudioRecord = createAudioRecord(mAudioSource, mSampleRate,
          mChannelConfig, mAudioFormat, mBufferSizeInBytes);
      // Runs after creation so a live recorder supplies the count; if creation failed, the bit
      // count of the channel mask is cached instead.
      mChannelCount = getChannelCount();
      mRecordingState = AudioRecord.STATE_INITIALIZED;
    }
    // False means creation threw, though the fields above are still updated. Calling again retries
    // creation because the recorder is still null.
    return mAudioRecord != null;
  }

  @Override
  public void startRecording() {
    if (mAudioRecord != null) {
      mAudioRecord.startRecording();
    }
    mRecordingState = AudioRecord.RECORDSTATE_RECORDING;
  }

  @Override
  public int read(ByteBuffer audioBuffer, int sizeInBytes) {
    if (mAudioRecord != null) {
      return mAudioRecord.read(audioBuffer, sizeInBytes);
    }
    return 0;
  }

  @Override
  public void stop() {
    if (mAudioRecord != null) {
      mAudioRecord.stop();
    }
    mRecordingState = AudioRecord.STATE_INITIALIZED;
  }

  @Override
  public void release() {
    if (mAudioRecord != null) {
      mAudioRecord.release();
      mAudioRecord = null;
    }
  }

  @Override
  public int getRecordingState() {
    if (mAudioRecord != null) {
      return mAudioRecord.getRecordingState();
    }
    return mRecordingState;
  }

  @Override
  public int getSampleRate() {
    if (mAudioRecord != null) {
      return mAudioRecord.getSampleRate();
    }
    return mSampleRate;
  }

  @Override
  public int getAudioSource() {
    if (mAudioRecord != null) {
      return mAudioRecord.getAudioSource();
    }
    return mAudioSource;
  }

  @Override
  public int getAudioFormat() {
    if (mAudioRecord != null) {
      return mAudioRecord.getAudioFormat();
    }
    return mAudioFormat;
  }

  @Override
  public int getChannelCount() {
    if (mAudioRecord != null) {
      return mAudioRecord.getChannelCount();
    }
    // Without a recorder, the count is the number of set bits in the channel mask, so a mask with
    // two channel bits gives 2.
    return mChannelCount != 0 ? mChannelCount : Integer.bitCount(mChannelConfig);
  }

  @Override
  public int getState() {
    if (mAudioRecord != null) {
      return mAudioRecord.getState();
    }
    // With no recorder, this reports initialized rather than uninitialized.
    return AudioRecord.STATE_INITIALIZED;
  }

  @Override
  public int getAudioSessionId() {
    if (mAudioRecord != null) {
      return mAudioRecord.getAudioSessionId();
    }
    return 0;
  }

  @Override
  public int getBufferSizeInFrames() {
    if (mAudioRecord != null) {
      return mAudioRecord.getBufferSizeInFrames();
    }
    return 0;
  }

  @Override
  public AudioRecord getSystemAudioRecord() {
    return mAudioRecord;
  }

  @Override
  public boolean isTimeout() {
    return false;
  }
}
