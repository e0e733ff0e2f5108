package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.view.View;

import org.webrtc.TextureViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * TextureView renderer of the WebRTC stream; frames are also handed to the frame proxy when one is
 * set, and the view keeps the video's aspect ratio through setVideoSize.
 */
public class RtcTextureViewRenderer extends TextureViewRenderer implements IRenderView {
    private VideoSink mFrameProxy;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotation;
    private boolean isUnsharpMaskEnabled;
    private float mUnsharpMaskAmount;
    private boolean isPandaMode;

    public RtcTextureViewRenderer(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public float getLandscapeX(int rawX, int rawY) {
        // Returns 0 before layout, while the width is 0, instead of dividing by zero.
        return getWidth() == 0 ? 0 : (rawX - getLeft()) / (float) getWidth();
    }

    @Override
    public float getLandscapeY(int rawX, int rawY) {
        return getHeight() == 0 ? 0 : (rawY - getTop()) / (float) getHeight();
    }

    /**
     * The view is turned by 90 degrees in portrait: its x runs along the screen's y.
     */
    @Override
    public float getPortaitX(int rawX, int rawY) {
        float width = getMeasuredWidth();
        // For example, with width 1000 and getY() plus getBottom() equal to 1000, rawY 250 maps to
        // 0.25.
        return width == 0 ? 0 : (rawY - (getY() + getBottom() - width) / 2) / width;
    }

    @Override
    public float getPortaitY(int rawX, int rawY) {
        float height = getMeasuredHeight();
        // For example, with height 500 and getX() plus getRight() equal to 500, rawX 100 maps to
        // 0.8; y falls as rawX grows.
        return height == 0 ? 0 : (height - (rawX - (getX() + getRight() - height) / 2)) / height;
    }

    @Override
    public void setVideoRotation(int degree) {
        mVideoRotation = degree;
        // The view itself is turned; the stored degree tells onMeasure whether to swap the sides.
        setRotation(degree);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        // This makes onMeasure run again with the new aspect ratio.
        requestLayout();
    }

    @Override
    public void setFrameProxy(VideoSink frameProxy) {
        mFrameProxy = frameProxy;
    }

    @Override
    public boolean enablePandaMode(boolean enable) {
        isPandaMode = enable;
        return true;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        super.onFrame(frame);
        // A single read into a local keeps a concurrent setFrameProxy(null) from clearing it
        // between the check and the call.
        VideoSink frameProxy = mFrameProxy;
        if (frameProxy != null) {
            frameProxy.onFrame(frame);
        }
    }

    public void setUnsharpMaskEnabled(boolean enabled) {
        isUnsharpMaskEnabled = enabled;
    }

    public void setUnsharpMaskAmount(float amount) {
        mUnsharpMaskAmount = amount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a positive video size the superclass measures, and the divisions below never see
        // zero.
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A frame turned by 90 or 270 degrees is drawn sideways, so its sides swap.
        boolean rotated = mVideoRotation == 90 || mVideoRotation == 270;
        float videoWidth = rotated ? mVideoHeight : mVideoWidth;
        float videoHeight = rotated ? mVideoWidth : mVideoHeight;
        // The video is fitted inside the space. For example, 2000x1080 with a 1280x720 video gives
        // width 1080*1280/720 = 1920.
        if (width * videoHeight > height * videoWidth) {
            width = (int) (height * videoWidth / videoHeight);
        } else {
            height = (int) (width * videoHeight / videoWidth);
        }
        setMeasuredDimension(width, height);
    }
}
