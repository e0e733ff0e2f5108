package com.privilin.hmcp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.privilin.hmcp.widgets.beans.VirtualOperateType;

/**
 * The view an application puts in its layout. It plays WebRTC streams; its listener is the
 * hosting Context when that implements HmcpPlayerListener (or the one set later).
 */
public class HmcpVideoView extends HmcpVideoViewImpl {

    public HmcpVideoView(Context context) {
        // Only this constructor names the stream type; the attribute constructors leave it to the
        // base class.
        super(context, "WEBRTC");
    }

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmcpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the virtual device of the type, or hides them all with NONE.
     */
    public void setVirtualDeviceType(VirtualOperateType type) {
        // The other device is hidden before this one is shown, so the two never show at once.
        if (type == VirtualOperateType.VIRTUAL_KEYBOARD) {
            showVirtualStickInner(false);
            showVirtualKeyboardInner(true);
        } else if (type == VirtualOperateType.VIRTUAL_STICK_XBOX) {
            showVirtualKeyboardInner(false);
            showVirtualStickInner(true);
        } else {
            showVirtualKeyboardInner(false);
            showVirtualStickInner(false);
        }
    }

    public void setVirtualKeyVibrate(boolean vibrate) {
        mVirtualKeyVibrate = vibrate;
    }
}
