/*
 * Uses Android's MediaExtractor to open the file, select the first video track and report the
 * chosen track format to the sink. A worker thread then copies each sample out and sends it with
 * type 0 and a running count as its index. Delivery is paced by the track's KEY_FRAME_RATE against
 * the wall-clock time of the first sample. stop interrupts the worker, which ends at the next loop
 * check or while sleeping.
 */
package com.draletro.lpestimate.player.stream;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.draletro.lpestimate.util.Logger;
import com.draletro.lpestimate.util.TimeUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4StreamReader implements StreamSource {

  private String path;
  private FrameSink sink;
  private MediaExtractor extractor;

  private MediaFormat format;
  private int frameCount;
  private Thread thread;

  public Mp4StreamReader(String path) {
    this.path = path;
  }

  @Override
  public void setSink(FrameSink sink) {
    this.sink = sink;
  }

  private long startTimeMs;

  private void readLoop() {
    while (!thread.isInterrupted()) {
      ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
      int len = extractor.readSampleData(buffer, 0);
      // A negative length means the extractor has no more samples, which ends the loop.
      if (len < 0) {
        break;
      }
      frameCount++;
      // An empty read advances nothing, so the loop reads again until interrupted.
      if (len > 0) {
        byte[] frame = new byte[len];
        buffer.get(frame, 0, len);
        // 收集信息
        long now = TimeUtil.nowMs();
        if (startTimeMs == 0) {
          startTimeMs = TimeUtil.nowMs();
        }
        long diff = now - startTimeMs;
        Logger.log("Mp4StreamReader", "diff t: " + diff);
        // At 25 fps each frame gets 1000 / 25 = 40 ms, so frame 10 is due 400 ms after the first
        // sample; if 380 ms have passed, this sleeps 20 ms. The first frame also waits one
        // interval.
        long needWaitMs = (frameCount) * (1000 / format.getInteger(MediaFormat.KEY_FRAME_RATE)) - diff;
        if(needWaitMs > 0){
          try {
            Thread.sleep(needWaitMs);
          } catch (InterruptedException e) {
            // The caught interrupt clears the flag, so it is set again and the loop ends.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
          }
        }
        sink.onFrame(frame, len, 0, frameCount, 0);
        extractor.advance();
      }
    }
  }

  @Override
  public void start() {
    extractor = new MediaExtractor();
    MediaFormat format = null;
    try {
      extractor.setDataSource(path);
    } catch (IOException e) {
      e.printStackTrace();
      extractor.release();
      // If the source cannot be set, no thread is started and the sink receives no format.
      return;
    }

    for (int i = 0; i < extractor.getTrackCount(); i++) {
      format = extractor.getTrackFormat(i);
      String mime = format.getString(MediaFormat.KEY_MIME);
      Logger.log("Mp4StreamReader",format.toString());
      if (mime.startsWith("video/")) {
        extractor.selectTrack(i);
        this.format = format;
        break;
      }
    }
    if (sink != null) {
      sink.onFormat(format);
    }
    thread = new Thread(new Runnable() {
      @Override
      public void run() {
        readLoop();
      }
    });
    thread.start();
  }

  @Override
  public void stop() {
    if (thread != null) {
      thread.interrupt();
    }
  }
}
