/*
 * A background thread reads the file at path in 64 KB chunks and splits the bytes at each 4-byte
 * 00 00 00 01 start code. Each frame is turned into FrameData by the subclass's parseFrame. Frames
 * reach the sink one step behind the parser, so the last frame can be sent with frameStart 1,
 * which also flushes the sink. setSink must come before start, which calls sink.onFormat(null) on
 * the caller's thread; stop only sets a flag that is checked between chunks and before each
 * delivery.
 */
package com.draletro.lpestimate.player.stream;

import com.draletro.lpestimate.player.Player.PlayerConfig;
import com.draletro.lpestimate.util.ByteArrayUtil;
import com.draletro.lpestimate.util.Logger;
import com.draletro.lpestimate.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractStreamReader implements StreamSource {

  private byte[] pendingBytes = new byte[0];
  private LinkedBlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<>(2);

  private String path;
  private PlayerConfig config;
  private volatile boolean stopped;
  private volatile boolean finished;
  private Thread readThread;
  private FrameSink sink;
  private float frameDurationMs;

  private static final byte[] startCode = new byte[]{0x00, 0x00, 0x00, 0x01};

  public AbstractStreamReader(String path, PlayerConfig config) {
    this.path = path;
    this.config = config;
    // cacheSize is used as frames per second, so a value of 25 gives 40 ms between frames.
    frameDurationMs = 1000f / config.getCacheSize();
  }

  private static int indexOf(byte[] source, byte[] sub) {
    return ByteArrayUtil.indexOf(source, sub);
  }

  private void readLoop() {
    FileInputStream fis;
    File file = new File(path);
    try {
      fis = new FileInputStream(file);
      byte[] pendingFrame = new byte[0];
      byte[] temp = new byte[1024 * 64];
      int len;
      FrameData kf = null;
      // Bytes left in pendingBytes carry over to the next read, so a start code split across two
      // chunks is found once the rest of it arrives.
      while ((len = fis.read(temp)) != -1 && !stopped) {
        pendingBytes = ByteArrayUtil.append(pendingBytes, temp, pendingBytes.length, len);
        while (true) {
          int sc = indexOf(pendingBytes, startCode);
          // 这是一个新的帧的开始
          if (sc == 0) {
            // The start code is removed from the input and becomes the head of the new frame.
            pendingBytes = Arrays.copyOfRange(pendingBytes, startCode.length, pendingBytes.length);
            pendingFrame = startCode;
            continue;
          }
          // A negative index means no further start code yet, so the tail waits for more data.
          if (sc <= 0) {
            break;
          }
          // 是上个Frame的完结。
          byte[] needAppend = new byte[sc];
          System.arraycopy(pendingBytes, 0, needAppend, 0, sc);
          pendingBytes = Arrays.copyOfRange(pendingBytes, sc, pendingBytes.length);
          pendingFrame = ByteArrayUtil.append(pendingFrame, needAppend, pendingFrame.length, sc);
          FrameData data = parseFrame(pendingFrame);
          // the previous frame is sent once the next one is complete
          if (kf != null) {
            sendFrame(kf, 0);
          }
          kf = data;
        }
      }
      // At end of file, the bytes after the last start code complete the final frame; if no start
      // code was ever seen, pendingFrame is still empty and this step is skipped.
      if (!stopped && pendingFrame.length > 0 && pendingBytes.length > 0) {
        pendingFrame = ByteArrayUtil.append(pendingFrame, pendingBytes, pendingFrame.length,
            pendingBytes.length);
        pendingBytes = new byte[0];
        FrameData data = parseFrame(pendingFrame);
        if (kf != null) {
          sendFrame(kf, 0);
        }
        kf = data;
      }
      if (kf != null) {
        // Whatever frame is held last is sent with frameStart 1, which makes sendFrame flush the
        // sink.
        sendFrame(kf, 1);
      }
      Logger.log("LuoStreamReader", "loopRead end...");
      finished = true;
      fis.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  long lastFrameTimeMs;

  private void sendFrame(FrameData pendingFrame, int frameStart) {
    long now = TimeUtil.nowMs();
    long needWait = 0;
    if (lastFrameTimeMs > 0) {
      try {
        // With 40 ms frames and the last send 15 ms ago, this sleeps 25 ms.
        needWait = (long) frameDurationMs - (now - lastFrameTimeMs);
        if (needWait > 0) {
          Thread.sleep(needWait);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // Storing the planned send time rather than the wake time lets an oversleep shorten the next
    // wait.
    lastFrameTimeMs = needWait > 0 ? now + needWait : now;
    if (!stopped) {
      sink.onFrame(pendingFrame.data, pendingFrame.size, pendingFrame.type, pendingFrame.index,
          frameStart);
      if (frameStart == 1) {
        sink.flush();
      }
    }
  }

  protected abstract FrameData parseFrame(byte[] bytes);

  @Override
  public void setSink(FrameSink sink) {
    this.sink = sink;
  }

  @Override
  public void start() {
    sink.onFormat(null);
    readThread = new Thread(new Runnable() {
      @Override
      public void run() {
        readLoop();
      }
    });
    readThread.start();
  }

  @Override
  public void stop() {
    stopped = true;
  }
}
