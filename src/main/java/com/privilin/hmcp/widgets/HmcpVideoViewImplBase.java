/*
 * Abstract base that builds a cloud-play video view and picks its stream transport from
 * mStreamType. Each constructor ends in init, which runs the setup steps in a fixed order. The
 * cloud info and the stream model both follow the stream type: "WEBRTC" selects the RTC classes,
 * and any other value selects the RTMP model with plain CloudPlayInfo. Event sending is delegated
 * to the model. The X86 control and capture requests run only on the X86 platform with a request
 * manager and a non-empty cid; otherwise they return without calling the listener.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ControlInfo;
import com.privilin.hmcp.beans.GamePlatformType;
import com.privilin.hmcp.beans.RemoteCaptureParameters;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.RemoteCaptureListener;
import com.privilin.hmcp.rtc.widgets.RtcModel;
import com.privilin.hmcp.rtc.widgets.beans.RtcCloudPlayInfo;
import com.privilin.hmcp.rtmp.widgets.RtmpModel;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.widgets.beans.VirtualOperateType;

import java.util.List;

public abstract class HmcpVideoViewImplBase extends AbsIjkVideoView {
    private static final String TAG = HmcpVideoViewImplBase.class.getSimpleName();

    // 流的类型, WEBRTC / RTMP, 默认 WEBRTC
    private String mStreamType = "WEBRTC";

    /**
     * The field initializer for mStreamType runs before this body, so both AttributeSet
     * constructors keep "WEBRTC".
     */
    public HmcpVideoViewImplBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HmcpVideoViewImplBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HmcpVideoViewImplBase(Context context, String mStreamType) {
        super(context);
        // Assigned before init so that initCloudInfo and initModelByStreamType see the requested
        // type. A null type fails the equals test and selects RTMP.
        this.mStreamType = mStreamType;
        init(context);
    }

    private void init(Context context) {
        LogUtils.d(TAG, "HmcpVideoViewAndroidImpl.init");
        mHmcpManager = HmcpManager.getInstance();
        initView(context);
        PingManager.getInstance().setContext(context.getApplicationContext());
        initIME(context);
        initHandler();
        initCloudInfo();
        // The stream model is built last and receives mRequestManager in whatever state
        // initManager left it.
        initManager();
        initModelByStreamType(context);
    }

    private void initCloudInfo() {
        if ("WEBRTC".equals(mStreamType)) {
            cloudPlayInfo = new RtcCloudPlayInfo();
        } else {
            cloudPlayInfo = new CloudPlayInfo();
        }
    }

    protected void initModelByStreamType(Context context) {
        if ("WEBRTC".equals(mStreamType)) {
            streamModel = new RtcModel();
        } else {
            streamModel = new RtmpModel();
        }
        // The model gets this view and the request manager before the color mode is applied.
        streamModel.init(context, this, mRequestManager);
        streamModel.setColorMode(mColorMode, null);
    }

    @Override
    public boolean sendEvent(byte[] data) {
        // streamModel is assigned only during construction, so this relies on init having
        // completed.
        return streamModel.sendEvent(data);
    }

    @Override
    public VirtualOperateType getOperateType() {
        // Falls back to NONE on any other platform or when no default operate type is set.
        if (mGamePlatformType == GamePlatformType.X86 && mDefaultOperateType != null) {
            return mDefaultOperateType;
        }
        return VirtualOperateType.NONE;
    }

    @Override
    public void queryControlUsers(OnContronListener onContronListener) {
        LogUtils.i(TAG, "queryControlUsers() " + mRequestManager + ";" + getCid());
        if (mGamePlatformType == GamePlatformType.X86 && mRequestManager != null && !TextUtils.isEmpty(getCid())) {
            // The guard checks getCid, but the cloud id sent is the one taken from HmcpManager.
            mRequestManager.queryX86ControlInfo(HmcpManager.getInstance().getCloudId(), onContronListener);
        }
    }

    @Override
    public void distributeControlPermit(List<ControlInfo> ctrlInfos, OnContronListener onContronListener) {
        LogUtils.i(TAG, "distributeControlPermit()" + mRequestManager + "; " + getCid());
        if (mGamePlatformType == GamePlatformType.X86 && mRequestManager != null && !TextUtils.isEmpty(getCid())) {
            mRequestManager.requestX86ControlDistribute(HmcpManager.getInstance().getCloudId(), ctrlInfos, onContronListener);
        }

    }

    @Override
    public void remoteCapture(RemoteCaptureParameters params, RemoteCaptureListener remoteCaptureListener) {
        LogUtils.i(TAG, "remoteCapture()" + mRequestManager + "; " + getCid());
        if (mGamePlatformType == GamePlatformType.X86 && mRequestManager != null && !TextUtils.isEmpty(getCid())) {
            // Uses the same three guards as the control methods; if any fails, the listener
            // receives nothing.
            mRequestManager.remoteCapture(params, remoteCaptureListener);
        }
    }
}
