package com.privilin.hmcp.device.input.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privilin.hmcp.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * The cursor shown on a TV: a view in the play view's parent that the D-pad moves step by step.
 * The icon hot spot is set by an offset in pixels or as a ratio of the icon size.
 */
public class TcMouseManager {
    private static final String TAG = TcMouseManager.class.getSimpleName();
    private static final int ICON_TYPE_FILE = 0;
    private static final int DEFAULT_MOVE_STEP = 10;

    /**
     * Bitmaps loaded on a worker thread are applied through this handler, because views may only
     * be changed on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewGroup mParent;
    private TcMouseView mMouseView;
    private int mMoveStep = DEFAULT_MOVE_STEP;
    private float mX;
    private float mY;
    private int mOffsetX;
    private int mOffsetY;
    private boolean mShowMouse;

    /**
     * Creates the view but does not attach it; showMouseView does that. Until init runs, the other
     * calls only store values.
     */
    public void init(ViewGroup parent, int type) {
        mParent = parent;
        mMouseView = new TcMouseView(parent.getContext());
    }

    public void showMouseView() {
        if (mParent == null || mMouseView == null) {
            return;
        }
        // Adds the view once; calling addView again for a view that already has a parent throws.
        if (mMouseView.getParent() == null) {
            mParent.addView(mMouseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setShowMouse(true);
    }

    public TcMouseView getmMouseView() {
        return mMouseView;
    }

    public void setShowMouse(boolean showMouse) {
        mShowMouse = showMouse;
        if (mMouseView != null) {
            mMouseView.setVisibility(showMouse ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Icon from a local file (type 0) or a URL (type 1).
     */
    public void setMouseIcon(final String path, int type) {
        // decodeFile returns null for a missing or undecodable file, and setMouseBitmap ignores
        // null, so the old icon stays.
        if (type == ICON_TYPE_FILE) {
            setMouseBitmap(BitmapFactory.decodeFile(path));
            return;
        }
        // Any other type is read as a URL on a new thread, since Android forbids network access on
        // the main thread.
        new Thread(() -> {
            try (InputStream in = new URL(path).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A failed decode posts null, which setMouseBitmap ignores.
                mHandler.post(() -> setMouseBitmap(bitmap));
            } catch (Exception e) {
                // Failures are only logged; the icon stays as it was.
                LogUtils.e(TAG, "setMouseIcon fail: " + e);
            }
        }).start();
    }

    public void setMouseBitmap(Bitmap bitmap) {
        if (mMouseView != null && bitmap != null) {
            mMouseView.setImageBitmap(bitmap);
        }
    }

    public void setMouseOffSet(int offsetX, int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        updatePosition();
    }

    /**
     * Hot spot as a fraction of the icon size: a 40x60 icon with 0.5, 0.5 gives offset 20, 30.
     * Does nothing until an icon is set.
     */
    public void setMouseOffSetRatio(float ratioX, float ratioY) {
        if (mMouseView == null || mMouseView.getDrawable() == null) {
            return;
        }
        setMouseOffSet((int) (mMouseView.getDrawable().getIntrinsicWidth() * ratioX),
                (int) (mMouseView.getDrawable().getIntrinsicHeight() * ratioY));
    }

    public void setMousePoint(float x, float y) {
        mX = x;
        mY = y;
        updatePosition();
    }

    /**
     * Puts the cursor back at the top-left corner.
     */
    public void clearFPoint() {
        setMousePoint(0, 0);
    }

    public void setMouseMoveStep(int step) {
        mMoveStep = step;
    }

    /**
     * Moves the cursor one step of the given length in the direction of a D-pad key.
     */
    public void dispatchKeyCodeToMouse(int keyCode, int step) {
        float x = mX;
        float y = mY;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                x -= step;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                x += step;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                y -= step;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                y += step;
                break;
            // Keys other than the four D-pad directions leave the cursor where it is.
            default:
                return;
        }
        // Keeps the point within 0..width and 0..height of the parent: x 5 moved left by 10
        // becomes 0.
        if (mParent != null) {
            x = Math.max(0, Math.min(x, mParent.getWidth()));
            y = Math.max(0, Math.min(y, mParent.getHeight()));
        }
        setMousePoint(x, y);
    }

    /**
     * A D-pad key press moves the cursor by the move step.
     */
    public void onclick(View view, KeyEvent event) {
        // Only key-down moves, so a held key moves once per repeat event; key-up and a hidden
        // cursor do nothing.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && mShowMouse) {
            dispatchKeyCodeToMouse(event.getKeyCode(), mMoveStep);
        }
    }

    private void updatePosition() {
        if (mMouseView != null) {
            // The view's top-left sits offset pixels up and left of the point, so the hot spot
            // lands on it: point 100,100 with offset 10,5 puts the view at 90,95.
            mMouseView.setX(mX - mOffsetX);
            mMouseView.setY(mY - mOffsetY);
        }
    }

    public static class TcMouseView extends ImageView {

        public TcMouseView(Context context) {
            super(context);
        }

        /**
         * Mirrors the icon for a left hand (true) or shows it as drawn for a right hand.
         */
        public void rotateMouseView(boolean isTurnLeft) {
            // A negative scaleX mirrors about the pivot, by default the view's centre, so the view
            // keeps its place.
            setScaleX(isTurnLeft ? -1f : 1f);
        }
    }
}
