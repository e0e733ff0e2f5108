/*
 * Binds a command listener to an HmTransDevice that carries the bytes. Outgoing data and text go
 * straight to the device. Incoming messages arrive through the HmTransDevice.Observer callback and
 * reach the listener either as raw binary or as UTF-8 decoded text. init must run before sending;
 * release drops both references, after which sends return false.
 */
package org.webrtc.privilin;

import java.nio.charset.Charset;

import org.webrtc.Logging;

/**
 * command通道
 * <p>
 * 使用外部传入的HmTransDevice收发数据。
 */
public class HmRtcCommandChannel implements HmTransDevice.Observer {

    private static final String TAG = HmRtcCommandChannel.class.getSimpleName();

    private HmTransDevice mTransDevice;
    private HmRtcCommandListener mListener;

    /**
     * Any earlier binding is released first, so a failed init leaves the channel empty. Returns
     * true once both arguments are non-null and stored.
     */
    public boolean init(HmTransDevice transDevice, HmRtcCommandListener listener) {
        if (null != mListener) {
            release();
        }

        if (null == transDevice || null == listener) {
            Logging.e(TAG, "init invaild params ");
            return false;
        }

        mListener = listener;
        mTransDevice = transDevice;

        return null != mTransDevice;
    }

    public void release() {
        // mListener marks an active binding, so this does nothing if init never succeeded.
        if(mListener == null)
            return;

        mListener = null;
        mTransDevice = null;
    }

    public boolean isValid()
    {
        return mTransDevice != null;
    }

    /**
     * 向对端发送数据
     *
     * @param data 数据
     * @return true：成功，false：失败
     */
    public boolean sendData(byte[] data) {
        // An exception from the device is logged and reported as false, just like a missing
        // device.
        boolean result = false;
        try {
            if (null != mTransDevice) {
                result = mTransDevice.sendData(data, 0);
            } else {
                Logging.w(TAG, "sendData failed. transdevice is null ");
            }
        } catch (Exception e) {
            Logging.e(TAG, "sendData failed  ex: " + e.toString());
        }
        return result;
    }

    /**
     * 向对端发送字符串
     *
     * @param text 待发送的字符串
     * @return true：发送成功，false：发送失败
     */
    public boolean sendText(String text) {
        boolean result = false;
        try {
            if (null != mTransDevice) {
                result = mTransDevice.sendText(text, 0);
            } else {
                Logging.w(TAG, "sendText failed. transdevice is null ");
            }
        } catch (Exception e) {
            Logging.e(TAG, "sendText failed  ex: " + e.toString());
        }
        return result;
    }

    /**
     * 处理传来的command事件
     *
     * @param msg      数据，可能是文本，也可能是二进制数据
     * @param isBinary 是否为二进制数据
     */
    @Override
    public void onMessage(byte[] msg, boolean isBinary) {
        // After release mListener is null; the resulting exception is caught and logged, so a late
        // message is dropped. Binary payloads are forwarded even when null.
        try {
            if (isBinary) {
                mListener.onReceiveBinary(msg);
            } else {
                if (null != msg) {
                    String text = new String(msg, Charset.forName("UTF-8"));
                    mListener.onReceiveText(text);
                } else {
                    Logging.e(TAG, "onMessage invalid data");
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "onMessage ex =" + e.toString());
        }
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {

    }
}
