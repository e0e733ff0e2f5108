package com.draletro.core.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.play.api.OnAudioListener;
import com.draletro.play.api.PermissionRequest;
import com.draletro.player.PlayerControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import io.welvilio.audio.JavaAudioDeviceModule;

/**
 * The microphone upstream: records 16-bit mono PCM, encodes it to AAC and sends each frame on the
 * control channel. It is also the record callback of the RTC audio device, which records the mic
 * itself on that path; both report START/STOP to the app's listener.
 */
public class AudioRecordHelper implements JavaAudioDeviceModule.AudioRecordErrorCallback,
        JavaAudioDeviceModule.AudioRecordStateCallback {

    private static final String TAG = "AudioRecordHelper";
    /**
     * 48 kHz mono 16-bit is 96 000 bytes of PCM per second.
     */
    static final int SAMPLE_RATE = 48000;
    /**
     * AAC at 64 kbit/s.
     */
    static final int BIT_RATE = 64000;
    static final int REQUEST_CODE = 21000002;

    private static volatile AudioRecordHelper instance;

    private volatile OnAudioListener listener;
    private volatile boolean recording;
    private volatile boolean paused;
    private volatile boolean dumpEnabled;
    private volatile boolean scaleAudio;
    private Thread recordThread;

    /**
     * Double-checked locking; it relies on instance being volatile.
     */
    public static AudioRecordHelper getInstance() {
        if (instance == null) {
            synchronized (AudioRecordHelper.class) {
                if (instance == null) {
                    instance = new AudioRecordHelper();
                }
            }
        }
        return instance;
    }

    public void setOnAudioListener(OnAudioListener listener) {
        this.listener = listener;
    }

    public void setDumpEnabled(boolean dumpEnabled) {
        this.dumpEnabled = dumpEnabled;
    }

    /**
     * Doubles the recorded amplitude (clipped) for quiet microphones.
     */
    public void setScaleAudio(boolean scaleAudio) {
        this.scaleAudio = scaleAudio;
    }

    /**
     * @param force start even when a recording runs (it is restarted)
     */
    public synchronized void startRecord(boolean force) {
        // Without force, a running recording is kept as it is.
        if (recording && !force) {
            return;
        }
        Context context = DataCenter.getInstance().getSettings().appContext;
        if (context == null) {
            VIULogger.water(VIULogger.ERROR, TAG, "startRecord without context");
            return;
        }
        if (context.checkPermission(Manifest.permission.RECORD_AUDIO, android.os.Process.myPid(),
                android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            // No recording starts here; on grant, the request calls startRecord(false) again.
            LightPermissionManager.requestOrDispatchPermission(new AudioPermissionRequest());
            return;
        }
        // Stops any old thread first; with force this emits STOP before the new START.
        stopRecord();
        // Set before the thread starts, since the loop runs only while it is true.
        recording = true;
        paused = false;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop();
            }
        }, "LP-AudioRecord");
        recordThread.start();
        notifyStatus(OnAudioListener.AudioStatus.START);
    }

    public synchronized void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
        notifyStatus(OnAudioListener.AudioStatus.STOP);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    void recordLoop() {
        // Negative on error; Math.max below then falls back to 4096.
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        MediaCodec encoder = null;
        FileOutputStream dump = null;
        try {
            // The buffer is at least 4096 bytes, which is 2048 samples or about 43 ms.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096));
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            record.startRecording();
            // dumpEnabled is read once per recording; changing it mid-recording has no effect.
            if (dumpEnabled) {
                dump = openDump();
            }
            // 2048 bytes is 1024 samples, about 21.3 ms at 48 kHz.
            byte[] pcm = new byte[2048];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (recording && !Thread.currentThread().isInterrupted()) {
                int read = record.read(pcm, 0, pcm.length);
                // While paused, reads go on and are discarded, so resume starts with current audio
                // and not a backlog. Empty and error reads are skipped too.
                if (read <= 0 || paused) {
                    continue;
                }
                // Scaled before the dump, so the dump holds what is encoded.
                if (scaleAudio) {
                    scale(pcm, read);
                }
                if (dump != null) {
                    dump.write(pcm, 0, read);
                }
                // Waits up to 10 ms (the argument is in microseconds); with no free input buffer,
                // this chunk is dropped.
                int in = encoder.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer input = encoder.getInputBuffer(in);
                    input.clear();
                    input.put(pcm, 0, read);
                    // Presentation time in microseconds from the monotonic clock.
                    encoder.queueInputBuffer(in, 0, read, System.nanoTime() / 1000, 0);
                }
                int out;
                // Drains every finished frame without waiting; any negative result, including a
                // format change, ends the drain.
                while ((out = encoder.dequeueOutputBuffer(info, 0)) >= 0) {
                    // Codec-config data is not sent; only encoded frames go out.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        byte[] aac = new byte[info.size];
                        ByteBuffer output = encoder.getOutputBuffer(out);
                        output.position(info.offset);
                        output.get(aac);
                        PlayerControl.getInstance().getConnection().sendControlPacket(
                                PacketCreator.createAudioFrame(aac, System.currentTimeMillis()));
                    }
                    // Every dequeued buffer is released, sent or not, or the encoder runs out of
                    // output buffers.
                    encoder.releaseOutputBuffer(out, false);
                }
            }
        } catch (Exception e) {
            VIULogger.water(VIULogger.ERROR, TAG, "record failed: " + e);
            synchronized (this) {
                // Only the current thread may stop the recording, so a thread replaced by a forced
                // restart cannot stop the new one.
                if (recordThread == Thread.currentThread()) {
                    stopRecord();
                }
            }
        } finally {
            if (record != null) {
                try {
                    // stop() throws when recording never started; release must still run.
                    record.stop();
                } catch (IllegalStateException ignored) {
                }
                record.release();
            }
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (IllegalStateException ignored) {
                }
                encoder.release();
            }
            if (dump != null) {
                try {
                    dump.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Doubles each 16-bit little-endian sample, clipped to the sample range.
     */
    static void scale(byte[] pcm, int length) {
        // An odd trailing byte is left as it is. E.g. 0x00 0x40 (16384) becomes 32767 (0xFF 0x7F),
        // and -20000 becomes -32768.
        for (int i = 0; i + 1 < length; i += 2) {
            // The cast to short restores the sign the high byte carries.
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample * 2));
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
    }

    private FileOutputStream openDump() throws IOException {
        Context context = DataCenter.getInstance().getSettings().appContext;
        File dir = context.getExternalFilesDir("dump");
        // Without external storage, the recording runs without a dump.
        if (dir == null) {
            return null;
        }
        return new FileOutputStream(new File(dir, "mic_" + System.currentTimeMillis() + ".pcm"));
    }

    void notifyStatus(OnAudioListener.AudioStatus status) {
        // Read once, so a listener cleared meanwhile is never called on null.
        OnAudioListener l = listener;
        if (l != null) {
            l.onStatus(status);
        }
    }

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        VIULogger.water(VIULogger.ERROR, TAG, "rtc record init error: " + errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
        VIULogger.water(VIULogger.ERROR, TAG, "rtc record start error: " + errorCode + ", " + errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        VIULogger.water(VIULogger.ERROR, TAG, "rtc record error: " + errorMessage);
    }

    @Override
    public void onWebRtcAudioRecordStart() {
        // The RTC path reports the same START and STOP as the own recorder.
        notifyStatus(OnAudioListener.AudioStatus.START);
    }

    @Override
    public void onWebRtcAudioRecordStop() {
        notifyStatus(OnAudioListener.AudioStatus.STOP);
    }

    private class AudioPermissionRequest implements PermissionRequest {

        @Override
        public int getRequestCode() {
            return REQUEST_CODE;
        }

        @Override
        public String[] getPermissions() {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        }

        @Override
        public void grand(String[] permissions) {
            // Grant retries the start; a recording started meanwhile is kept.
            startRecord(false);
        }

        @Override
        public void deny(String[] permissions) {
            notifyStatus(OnAudioListener.AudioStatus.PERMISSION_DENY);
        }

        @Override
        public void denyNoAsk(String[] permissions) {
            notifyStatus(OnAudioListener.AudioStatus.PERMISSION_DENY_NOASK);
        }
    }
}
