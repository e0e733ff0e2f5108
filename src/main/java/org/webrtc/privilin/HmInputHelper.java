/*
 * Owns at most one HmRtcInputChannel and forwards input data to the remote side through it,
 * counting sent, successful and failed messages. Each public operation either runs its internal
 * counterpart inline or, when an ExecutorService is passed, queues it on that executor and returns
 * at once. The usual order is setRemoteVersion, then newInputchannel, which needs a non-empty
 * version, then tryCreateInputChannel with a data channel. deleteInputchannel disposes the channel
 * and clears the stored version, while destroyInputChannel only tears down the channel's inner
 * state and keeps the object. mLock guards the channel reference on the validity, send and delete
 * paths.
 */
package org.webrtc.privilin;

import java.util.concurrent.ExecutorService;

import org.webrtc.DataChannel;
import org.webrtc.Logging;

class HmInputHelper {
    public static final String SDP_ATTRIBUTE_NAME = "input";

    private static final String TAG = "input_chn";

    private Object mLock = new Object();

    private HmRtcInputChannel mHmRtcInputChannel = null;

    private String mRemoteInputVersion = null;

    // 发送到对端的input统计信息
    private long mMsgCount = 0;

    private long mMsgSuccessCount = 0;

    private long mMsgFailedCount = 0;

    // fallback的消息数量
    private long mFallbackMsgCount;

    private long mLastPrintLogTimeMs = System.currentTimeMillis();

    public HmInputHelper() {
        Logging.d(TAG , "HmInputHelper ctor");
    }

    /**
     * Returns false while no channel has been created, otherwise whatever the channel itself
     * reports.
     */
    public boolean isValidInputChannel() {
        boolean isValid = false;

        synchronized(mLock) {
            if(mHmRtcInputChannel != null) {
                isValid = mHmRtcInputChannel.isValid();
            }
        }

        return isValid;
    }

    /**
     * Returns 0 when the channel accepted the data and -1 in every other case: no channel, an
     * invalid channel, a rejected send or an exception. The executor argument is not used, so the
     * send always runs on the calling thread.
     */
    public int sendToRemoteInput(ExecutorService executor, int type, byte[] data) {
        try {
            // print log every 10 seconds
            long curTimeMs = System.currentTimeMillis();
            // The counter log is checked only when a send happens, so nothing is printed without
            // traffic. The first log comes 10 s after construction at the earliest.
            if (curTimeMs >= mLastPrintLogTimeMs + 10000) {
                mLastPrintLogTimeMs = curTimeMs;
                Logging.d(TAG, "sendToRemoteInput msg=" + mMsgCount + ",succ=" + mMsgSuccessCount
                        + ",fail=" + mMsgFailedCount + ",fallbackMsg=" + mFallbackMsgCount);
            }

            mMsgCount++;

            synchronized(mLock) {
                if(mHmRtcInputChannel != null && mHmRtcInputChannel.isValid()) {
                    // The type maps to two flags: 1 sets both record and DC, 2 only DC, 3 only
                    // record, and any other value sends with both false.
                    boolean bRecord = type ==1 || type ==3;
                    boolean bDC = type ==1 || type ==2;

                    boolean bRet = mHmRtcInputChannel.sendInput(bRecord, data, bDC);
                    if(bRet) {
                        mMsgSuccessCount++;

                        return 0;
                    }

                    mMsgFailedCount++;
                }
            }
        } catch (Exception ex) {
            Logging.e(TAG, "sendToRemoteInput ex:" + ex.toString());
        }

        return -1;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // 外部接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean newInputchannel(ExecutorService executor) {
        // When the work is queued, true only means the task was submitted and the real result is
        // lost. On the inline path, false means no remote version was set.
        if(executor != null) {
            executor.execute(()-> {
                internalNewInputchannel();
            });

            return true;
        }
        else {
            return internalNewInputchannel();
        }
    }

    public void setRemoteVersion(ExecutorService executor, String version) {
        if(executor != null) {
            executor.execute(() -> {
                internalSetRemoteVersion(version);
            });
        }
        else {
            internalSetRemoteVersion(version);
        }
    }

    /**
     * Runs inline whatever the executor, and returns null while no channel exists.
     */
    public String getInputValidVersion(ExecutorService executor) {
        return internalGetInputValidVersion();
    }

    /**
     * Same contract as newInputchannel. The inline path always returns true because the internal
     * delete swallows failures.
     */
    public boolean deleteInputchannel(ExecutorService executor) {
        if(executor != null) {
            executor.execute(()-> {
                internalDeleteInputchannel();
            });

            return true;
        }
        else {
            return internalDeleteInputchannel();
        }
    }

    public void tryCreateInputChannel(ExecutorService executor, DataChannel dataChannel) {
        if(executor != null) {
            executor.execute(()-> {
                internalTryCreateInputChannel(dataChannel);
            });
        }
        else {
            internalTryCreateInputChannel(dataChannel);
        }
    }

    public void destroyInputChannel(ExecutorService executor) {
        if(executor != null) {
            executor.execute(()-> {
                internalDestroyInputChannel();
            });
        }
        else {
            internalDestroyInputChannel();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // 内部实现
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private void internalSetRemoteVersion(String version) {
        Logging.d(TAG, "internalSetRemoteVersion " +
                " version:" + (version==null? "null" : version));

        mRemoteInputVersion = version;
    }

    private boolean internalNewInputchannel() {
        Logging.d(TAG, "internalNewInputchannel");

        // 删除旧通道会清空mRemoteInputVersion，先保存
        String version = mRemoteInputVersion;

        // input远端版本为空直接退出
        if(version == null || version.length()==0) {
            return false;
        }

        // 先删除
        if(mHmRtcInputChannel != null) {
            internalDeleteInputchannel();
        }

        mHmRtcInputChannel = new HmRtcInputChannel();
        // mRemoteInputVersion stays null after a replacement. A later newInputchannel without
        // another setRemoteVersion therefore returns false.
        mHmRtcInputChannel.setRemoteVersion(version);

        return true;
    }

    private boolean internalDeleteInputchannel() {
        Logging.d(TAG, "internalDeleteInputchannel");

        // Exceptions from destroy or dispose are swallowed. If one is thrown, the reference and
        // the version are left as they were, and the method still returns true.
        try {
            synchronized (mLock) {
                if (mHmRtcInputChannel != null) {
                    mHmRtcInputChannel.destroyInputChannel();
                    mHmRtcInputChannel.dispose();
                    mHmRtcInputChannel = null;
                    mRemoteInputVersion = null;
                }
            }
        }
        catch (Exception ex) {
        }

        return true;
    }

    private String internalGetInputValidVersion() {
        Logging.d(TAG, "internalGetInputValidVersion");

        if(mHmRtcInputChannel != null) {
            return mHmRtcInputChannel.GetLocalVersion();
        }

        return null;
    }

    private void internalTryCreateInputChannel(DataChannel dataChannel) {
        Logging.d(TAG, "internalTryCreateInputChannel");

        // Without a channel from newInputchannel this does nothing, even when a data channel is
        // passed.
        if(mHmRtcInputChannel == null) {
            return;
        }

        // Only a data channel the input channel recognises is attached, and any other is ignored.
        // The creation check below runs either way, so a call with null can still create the
        // channel once a matching data channel was attached earlier.
        if(dataChannel!=null && mHmRtcInputChannel.isInputChannelDataChannel(dataChannel)) {
            Logging.d(TAG, "internalTryCreateInputChannel set dc label:" + dataChannel.label());
            mHmRtcInputChannel.setDataChannel(dataChannel);
        }

        // 判断是否可以创建
        if(mHmRtcInputChannel.isCanCreateInputChannel()) {
            Logging.d(TAG, "internalTryCreateInputChannel createInputChannel");
            mHmRtcInputChannel.createInputChannel();
        }
    }

    private void internalDestroyInputChannel() {
        Logging.d(TAG, "internalDestroyInputChannel");

        // Unlike internalDeleteInputchannel, the reference is not cleared and the stored remote
        // version is kept.
        if(mHmRtcInputChannel != null) {
            mHmRtcInputChannel.destroyInputChannel();
        }
    }
}
