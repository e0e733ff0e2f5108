/*
 * Plays decoded 16-bit PCM audio at 48 kHz through an Android AudioTrack for the stream library's
 * AudioRenderer interface. configure builds the track by trying up to four buffer and latency
 * combinations, and keeps the first track that starts playing. start and stop only toggle a flag.
 * submit writes data only when that flag and the app's pause, connection, playing and mute states
 * all allow it, and release tears the track down. The stopped flag starts true, so submit drops
 * data until start is called.
 */
package com.draletro.play.binding.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.draletro.core.common.log.LogUtil;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.gameFlow.GameFlowManager;
import com.limelight.lightstream.av.audio.AudioRenderer;

public class AndroidAudioRenderer implements AudioRenderer {
   private boolean stopped = true;
   private AudioTrack audioTrack;

   @Override
   public int configure(int channelCount) {
      // channel holds the channel mask handed to createAudioTrack; any channelCount other than 0
      // or 1 returns -1 before a track is made.
      int channel = 12;
      // channelCount is reused below as the buffer size granularity
      switch(channelCount) {
         case 0: {
            channel = 12;
            channelCount = 960;
            break;
         }
         case 1: {
            channel = 252;
            channelCount = 2880;
            break;
         }
         default: {
            LogUtil.error("AndroidAudioRenderer:Decoder returned unhandled channel count");
            return -1;
         }
      }

      // Attempts 0 and 1 ask for low latency and attempts 2 and 3 do not. Within each pair, the
      // even attempt uses exactly twice the granularity and the odd attempt uses the platform
      // minimum buffer when that is larger. The first attempt whose track is built and starts
      // playing ends the loop.
      for (int i = 0; i < 4; i++) {
         boolean performance = false;
         if (i == 0 || i == 1) {
            performance = true;
         } else if (i == 2 || i == 3) {
            performance = false;
         } else {
            LogUtil.error("AndroidAudioRenderer:i1=" + i);
            throw new IllegalStateException();
         }

         int bufferSize = channelCount * 2;

         switch (i) {
            case 0:
            case 2:
               break;
            case 1:
            case 3:
               bufferSize = Math.max(
                  AudioTrack.getMinBufferSize(48000, channel, AudioFormat.ENCODING_PCM_16BIT),
                  bufferSize);
               // Rounds up to a whole multiple of the granularity; for case 0, a platform minimum
               // of 3000 bytes gives (3000 + 959) / 960 * 960 = 3840.
               bufferSize = (bufferSize + channelCount - 1) / channelCount * channelCount;
               break;
            default: {
               LogUtil.error("AndroidAudioRenderer:i2=" + i);
               throw new IllegalStateException();
            }
         }

         // Low-latency attempts are skipped when the device's native output rate differs from the
         // fixed 48000 Hz, which leaves only attempts 2 and 3.
         if (AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) != 48000 && performance) {
            continue;
         }

         try {
            audioTrack = createAudioTrack(channel, bufferSize, performance);
            audioTrack.play();
            LogUtil.info("Audio track configuration: " + bufferSize + " " + performance);
            break;
         } catch (Exception e) {
            e.printStackTrace();

            // A track that was built but failed in play() is released and cleared, so the next
            // attempt starts from null and the final null check reports total failure.
            try {
               if (audioTrack != null) {
                  audioTrack.release();
                  audioTrack = null;
               }
            } catch (Exception expt) {
               // ignored
            }
         }
      }

      // Reaching here with no track means every attempt was skipped or threw; -2 keeps this case
      // apart from the unsupported channel count.
      if (audioTrack == null) {
         LogUtil.error("AndroidAudioRenderer:track==null");
         return -2;
      }

      return 0;
   }

   @Override
   public void start() {
      stopped = false;
   }

   @Override
   public void stop() {
      stopped = true;
   }

   @Override
   public void release() {
      stop();
      // Only a track in the initialized state is paused, flushed and released; the reference is
      // cleared afterwards even if one of those calls throws.
      if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
         try {
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.release();
         } catch (Exception e) {
            e.printStackTrace();
         }
         audioTrack = null;
      }
   }

   @Override
   public void submit(byte[] audioData) {
      // 只有当所有条件都满足时，才提交数据
      if (!DataCenter.getInstance().getMonitor().isPaused() && !DataCenter.getInstance().getConnectionInfo().isDisconnected() &&
              GameFlowManager.getInstance().isPlaying() && !this.stopped && !DataCenter.getInstance().getMonitor().isMuted() && this.audioTrack != null) {
         // Data that arrives while any condition fails is dropped, not buffered for later.
         this.audioTrack.write(audioData, 0, audioData.length);
      }
   }

   private AudioTrack createAudioTrack(int channels, int bufferSize, boolean lowLatency) {
      // Before API 21 the legacy stream-type constructor is used, and the low-latency request is
      // ignored.
      if (Build.VERSION.SDK_INT < 21) {
         return new AudioTrack(AudioManager.STREAM_MUSIC,
                 48000, channels,
                 AudioFormat.ENCODING_PCM_16BIT,
                 bufferSize,
                 AudioTrack.MODE_STREAM);
      }

      AudioAttributes.Builder attrsBuilder = new AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_GAME)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);

      AudioFormat format = new AudioFormat.Builder()
              .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
              .setSampleRate(48000)
              .setChannelMask(channels)
              .build();

      // API 21 to 25 requests low latency through an attributes flag; from API 26 the builder's
      // performance mode is used instead.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && lowLatency) {
         attrsBuilder.setFlags(AudioAttributes.FLAG_LOW_LATENCY);
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         AudioTrack.Builder track = new AudioTrack.Builder()
                 .setAudioFormat(format)
                 .setAudioAttributes(attrsBuilder.build())
                 .setTransferMode(AudioTrack.MODE_STREAM)
                 .setBufferSizeInBytes(bufferSize);

         if (lowLatency) {
            track.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
         }

         return track.build();
      } else {
         return new AudioTrack(attrsBuilder.build(),
                 format,
                 bufferSize,
                 AudioTrack.MODE_STREAM,
                 AudioManager.AUDIO_SESSION_ID_GENERATE);
      }
   }
}
