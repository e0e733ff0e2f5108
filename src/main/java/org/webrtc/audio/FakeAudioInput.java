/*
 * Plays a PCM file as if it were a live capture source. A HandlerThread wakes about every
 * FILL_INTERVAL_MS, reads one interval's worth of bytes from the file and hands each full chunk to
 * the observer, rewinding the file when it ends. start() creates the thread and posts the first
 * fill, each fill reposts itself, and stop() removes the pending fill, closes the file and quits
 * the thread. start, stop and fillPcm are synchronized on the instance, so a fill never runs while
 * the handler fields are being swapped.
 */
package org.webrtc.audio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.webrtc.Logging;

public class FakeAudioInput {
    private final static String TAG = "FakeAudioInput";
    private final static long FILL_INTERVAL_MS = 10; // 填充的间隔

    public interface OnInputObserver {
        void OnAudio(byte[] data, int offset, int size);
    }

    private Handler mAudiohandler;
    private HandlerThread mAudiohandlerThread;
    private SimplePcmFile mAudioFile;
    private int mAudioBufferCapacity;
    private byte[] mAudioBuffer;
    private OnInputObserver mOnInputObserver;
    private long mNextFillTimeMs;
    private boolean mOpenLog;

    /**
     * 用一个PCM文件来模拟AudioInput
     *
     * @param sampleRate    采样率
     * @param audioFormat   采样精度，同 AudioFormat
     * @param channelCount  回调音频数据中的声道数
     * @param filePath      PCM文件地址
     * @param audioCallback 音频回调
     * @param openLog       打开音频调度日志
     */
    public FakeAudioInput(int sampleRate, int audioFormat, int channelCount, String filePath, OnInputObserver audioCallback, boolean openLog) {
        mAudioFile = new SimplePcmFile(filePath);
        // 计算FILL_INTERVAL_MS时间内的数据字节数
        long bytesPerSecond = IAudioRecord.getBytesPerSecond(sampleRate, audioFormat, channelCount);
        // Bytes per interval. For example, 48000 Hz, 16-bit and 2 channels give 48000*2*2 = 192000
        // bytes/s, times 10/1000 = 1920 bytes; the same buffer is reused for every fill.
        mAudioBufferCapacity = (int) (bytesPerSecond * FILL_INTERVAL_MS / 1000);
        mAudioBuffer = new byte[mAudioBufferCapacity];
        mOnInputObserver = audioCallback;
        // 模拟AudioRecord.read阻塞读取
        mNextFillTimeMs = 0;
        mOpenLog = openLog;
    }

    public synchronized void start() {
        if (mAudiohandlerThread == null) {
            mAudiohandlerThread = new HandlerThread("audio-input-fake");
            mAudiohandlerThread.start();
            mAudiohandler = new Handler(mAudiohandlerThread.getLooper());
        }
        // Resets the schedule baseline so the first fill is timed from now, not from a stale
        // value.
        mNextFillTimeMs = System.currentTimeMillis();
        mAudiohandler.postDelayed(mFillData, 0);
    }

    private Runnable mFillData = new Runnable() {
        @Override
        public void run() {
            fillPcm();
        }
    };

    private synchronized void fillPcm() {
        // A fill that runs after stop(), or on a thread other than the handler's, returns without
        // reposting, which ends the chain.
        if (mAudiohandler == null || mAudiohandler.getLooper() != Looper.myLooper()) {
            return;
        }
        int size;
        boolean rewound = false;
        // Loops until a read gives a non-negative size; a file that is missing or empty still gives
        // none after the rewind and is retried one interval later.
        while (true) {
            SimplePcmFile.Reader reader = mAudioFile.getReader();
            if (reader == null) {
                Logging.d(TAG, "FakeAudioInput read error!  reader==null");
                mAudiohandler.postDelayed(mFillData, FILL_INTERVAL_MS);
                return;
            }
            size = reader.read(mAudioBuffer, 0, mAudioBufferCapacity);
            if (size < 0) {
                if (rewound) {
                    mAudiohandler.postDelayed(mFillData, FILL_INTERVAL_MS);
                    return;
                }
                rewound = true;
                reader.seekBegin();
                // 读到文件尾部，重新读文件
                continue;
            }
            break;
        }
        // Only a full chunk is delivered. A short tail at the end of the file is logged and
        // dropped, and a zero read, the reader's error value, is skipped silently.
        if (size == mAudioBufferCapacity) {
            if (mOnInputObserver != null) {
                mOnInputObserver.OnAudio(mAudioBuffer, 0, size);
            }
        } else if (size != 0) {
            Logging.d(TAG, "FakeAudioInput read error!  size=" + size);
        }
        // delayedMs为下次抛出Runnable的时延
        long delayedMs = FILL_INTERVAL_MS;
        long calledTime = System.currentTimeMillis();
        // Subtracts lateness so the cadence follows wall-clock time. Planned 1000 and called 1003
        // gives delay 7 and next planned 1010; called 1015 gives -5, which is clamped to 0.
        if (mNextFillTimeMs < calledTime) {
            delayedMs -= (calledTime - mNextFillTimeMs);
        }
        if (delayedMs < 0) {
            delayedMs = 0;
        }
        if (mOpenLog) {
            Logging.d(TAG, "FakeAudioInput read pcm  delayedMs:" + delayedMs + " jitterMs:" + (calledTime - mNextFillTimeMs));
        }
        mNextFillTimeMs = calledTime + delayedMs;
        mAudiohandler.postDelayed(mFillData, delayedMs);
    }

    public synchronized void stop() {
        if (mAudiohandlerThread != null) {
            // The pending fill is removed before the file is closed. Clearing the handler
            // afterwards also makes any fill already running return at its null check. Closing the
            // file drops its reader, so the next start reads from the beginning.
            mAudiohandler.removeCallbacks(mFillData);
            mAudioFile.close();
            mAudiohandlerThread.quit();
        }
        mAudiohandlerThread = null;
        mAudiohandler = null;
    }

}
