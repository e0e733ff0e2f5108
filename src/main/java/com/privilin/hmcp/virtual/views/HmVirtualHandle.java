/*
 * Draws and drives an on-screen joystick for the virtual controller overlay. initWH makes the
 * control square, picks its bitmaps and sets the circle geometry that the touch and draw code
 * share. onTouchEvent lets one pointer capture the stick. calcAngle then clamps the knob inside
 * the travel radius, maps it to one of eight direction codes and an offset from -1 to 1 on each
 * axis, and reports it to the listener. Releasing the stick sends a final event and re-centres the
 * knob. In edit mode the same gestures drag the control to a new home position, and a short tap
 * reports a click instead.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.BitmapRef;
import com.privilin.hmcp.virtual.HmNetworkBitmapLoader;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualLayoutBean;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.listeners.HmVirtualViewListener;

public class HmVirtualHandle extends HmBaseVirtualView {

    /**
     * Direction code meaning "no direction"; it equals the value lastDirection starts with and is
     * reset to after each release.
     */
    public static final int DEFAULT = 0;

    /**
     * Centre of the base circle in view coordinates. It normally follows x and y, but under centre
     * reset it jumps to the touch-down point.
     */
    private int circleCenterX;

    private int circleCenterY;

    /**
     * Half of width. Because initWH forces height to equal width, this is also half the height.
     */
    private int circleR;

    private int smallCircleCenterX;

    private int smallCircleCenterY;

    /**
     * Half the inner bitmap's width. It keeps its previous value when the inner ref returns null.
     */
    private int smallCircleR;

    /**
     * Angle of the last touch around circleCenterX/Y as returned by getAngle, cut to an int.
     * calcEightDirection, calcFourDirection and the outer-ring rotation in draw all read it.
     */
    private int angle;

    /**
     * Set for key types 6 and 7. When set, calcAngle reports only changes of direction instead of
     * every move.
     */
    private boolean isKeyBoardRocker;

    /**
     * Outer direction ring, drawn rotated by angle and only while pressed.
     */
    private final BitmapRef mOuterBitmapRef = new BitmapRef();

    /**
     * Knob image. Its width sets smallCircleR, and draw paints nothing until it is present.
     */
    private final BitmapRef mInnerBitmapRef = new BitmapRef();

    private final BitmapRef mBitmapDownRef = new BitmapRef();

    private final BitmapRef mBitmapUpRef = new BitmapRef();

    /**
     * Direction codes go counter-clockwise from east in steps of 100. calcEightDirection returns
     * them and the listener receives them.
     */
    public static final int RIGHT = 100;

    public static final int RIGHT_TOP = 200;

    public static final int TOP = 300;

    public static final int LEFT_TOP = 400;

    public static final int LEFT = 500;

    public static final int LEFT_BOTTOM = 600;

    public static final int BOTTOM = 700;

    public static final int RIGHT_BOTTOM = 800;

    /**
     * Direction sent with the previous callback. The release event passes it and then clears it.
     */
    private int lastDirection = 0;

    //中心到边界的比例
    private final float CENTER_TO_BOUNDARY_SCALE = 0.1f;

    /**
     * Fraction of width taken off the knob's travel radius. A positive value from the layout
     * config replaces the 0.1 default.
     */
    private float centerToBoundaryScale = CENTER_TO_BOUNDARY_SCALE;

    /**
     * Geometry and bitmaps are built only when isRight is set; otherwise the circle fields stay at
     * zero.
     */
    public HmVirtualHandle(HmVirtualViewBean viewBean, Context context, HmVirtualViewListener virtualViewListener, int sourceType) {
        super(viewBean, context, virtualViewListener, sourceType);
        if (isRight) {
            initWH();
        }
    }

    private void initWH() {
        if (viewBean == null) {
            LogUtils.e(TAG, " initWH failed");
            return;
        }

        // The stick geometry assumes a square. A mismatched height is replaced by width, and the
        // bounds are rechecked because the size changed.
        if (this.width != this.height) {
            LogUtils.e(TAG, " handle error width != height  give width to height");
            this.height = this.width;
            checkPosition();
            updateRect();
        }

        // Layout-wide config supplies the knob and ring images and the travel scale. Per-control
        // images come from viewBean below.
        HmVirtualLayoutBean layoutBean = HmVirtualDeviceManager.get().getLayoutBean();
        Bitmap innerBitmap = null;
        Bitmap outerBitmap = null;
        String innserBitmapMD5 = null;
        String outerBitmapMD5 = null;
        String innerBitmapUrl = null;
        String outerBitmapUrl = null;
        //遥感下半部分和上半部分
        String downBitmapMD5;
        String upBitmapMD5;
        String downBitmapUrl;
        String upBitmapUrl;

        //获取控件的图片
        if (layoutBean != null) {
            HmVirtualLayoutBean.ConfigDTO config = layoutBean.getConfig();
            if (config != null) {
                // 中心小球的MD5
                innserBitmapMD5 = config.getPic_rocker_center_MD5();
                // 外面的图标MD5
                outerBitmapMD5 = config.getPic_rocker_direction_MD5();

                // 中心小球的网络url
                innerBitmapUrl = config.getPic_rocker_center_url();
                // 外面的图标网络url
                outerBitmapUrl = config.getPic_rocker_direction_url();

                //点到边界的距离
                float scale = config.getCenterToBoundaryScale();
                // Zero or negative config values are ignored, so the current centerToBoundaryScale
                // stays in force.
                if (scale > 0) {
                    centerToBoundaryScale = scale;
                    LogUtils.e(TAG, " centerToBoundaryScale value is " + scale);
                }
            }
        }
        downBitmapMD5 = viewBean.getPicSelectedMD5();
        upBitmapMD5 = viewBean.getPicUnselectedMD5();

        downBitmapUrl = viewBean.getPicSelectedUrl();
        upBitmapUrl = viewBean.getPicUnselectedUrl();

        Bitmap downBitmap = null;
        Bitmap upBitmap = null;
        // 优先使用网络数据（innerBitmap）
        Bitmap cachedInner = null;
        // The knob is requested at one fifth of the control size, e.g. 40x40 for a 200x200 stick.
        if (!TextUtils.isEmpty(innerBitmapUrl)) {
            cachedInner = HmNetworkBitmapLoader.getInstance().getBitmapSync(innerBitmapUrl, width / 5, height / 5);
        }
        if (cachedInner != null) {
            this.mInnerBitmapRef.setDefault(cachedInner);
            LogUtils.d(TAG, "initRockerBitmap: use cached network bitmap for INNER, url=" + innerBitmapUrl);
        } else {
            // When the synchronous lookup gives no bitmap, the MD5/resource bitmap becomes the
            // default. A non-empty URL is then handed to registerDownloadListener with the same
            // size and ref.
            Bitmap bitmap = HmVirtualDeviceUtils.getBitmap(mCtx, innserBitmapMD5, R.mipmap.hm_vir_rocker_inner, width / 5, height / 5);
            this.mInnerBitmapRef.setDefault(bitmap);
            if (!TextUtils.isEmpty(innerBitmapUrl)) {
                registerDownloadListener(innerBitmapUrl, width / 5, height / 5, this.mInnerBitmapRef);
            }
        }

        // 优先使用网络数据（outerBitmap）
        Bitmap cachedOuter = null;
        if (!TextUtils.isEmpty(outerBitmapUrl)) {
            cachedOuter = HmNetworkBitmapLoader.getInstance().getBitmapSync(outerBitmapUrl, width, height);
        }
        if (cachedOuter != null) {
            this.mOuterBitmapRef.setDefault(cachedOuter);
            LogUtils.d(TAG, "initRockerBitmap: use cached network bitmap for OUTER, url=" + outerBitmapUrl);
        } else {
            Bitmap bitmap = HmVirtualDeviceUtils.getBitmap(mCtx, outerBitmapMD5, R.mipmap.hm_vir_rocker_outer_direction, width, height);
            this.mOuterBitmapRef.setDefault(bitmap);
            if (!TextUtils.isEmpty(outerBitmapUrl)) {
                registerDownloadListener(outerBitmapUrl, width, height, this.mOuterBitmapRef);
            }
        }

        // The key type chooses the base images. A type not listed here leaves the down and up refs
        // as they were, and draw returns false while the down ref gives null.
        switch (viewBean.getKeyType()) {
            // Type 3 uses only bundled resources. It also overwrites the knob and ring defaults
            // chosen above.
            case 3:
                downBitmap = HmVirtualDeviceUtils.getBitmapByImgID(mCtx, R.mipmap.hm_vir_rocker_direction_down, width, height);
                upBitmap = HmVirtualDeviceUtils.getBitmapByImgID(mCtx, R.mipmap.hm_vir_rocker_direction_up, width, height);
                innerBitmap = HmVirtualDeviceUtils.getBitmapByImgID(mCtx, R.mipmap.hm_vir_rocker_inner, width / 5, height / 5);
                outerBitmap = HmVirtualDeviceUtils.getBitmapByImgID(mCtx, R.mipmap.hm_vir_rocker_outer_direction, width, height);
                this.mBitmapDownRef.setDefault(downBitmap);
                this.mBitmapUpRef.setDefault(upBitmap);
                this.mInnerBitmapRef.setDefault(innerBitmap);
                this.mOuterBitmapRef.setDefault(outerBitmap);
                break;
            // Per the log text and needCenterReset, type 4 is the left stick. The pressed image
            // tries the network cache first, then MD5/resource with a download listener; the
            // released image repeats this.
            case 4:
                // 点击时 使用的bitmap
                Bitmap cachedDown = null;
                if (!TextUtils.isEmpty(downBitmapUrl)) {
                    cachedDown = HmNetworkBitmapLoader.getInstance().getBitmapSync(downBitmapUrl, width, height);
                }
                if (cachedDown != null) {
                    this.mBitmapDownRef.setDefault(cachedDown);
                    LogUtils.d(TAG, "initRockerBitmap: use cached network bitmap for ROCKER_L DOWN, url=" + downBitmapUrl);
                } else {
                    downBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, downBitmapMD5, R.mipmap.hm_vir_rocker_down, width, height);
                    this.mBitmapDownRef.setDefault(downBitmap);
                    if (!TextUtils.isEmpty(downBitmapUrl)) {
                        registerDownloadListener(downBitmapUrl, width, height, this.mBitmapDownRef);
                    }
                }
                // 未点击时 显示的bitmap
                Bitmap cachedUp = null;
                if (!TextUtils.isEmpty(upBitmapUrl)) {
                    cachedUp = HmNetworkBitmapLoader.getInstance().getBitmapSync(upBitmapUrl, width, height);
                }
                if (cachedUp != null) {
                    this.mBitmapUpRef.setDefault(cachedUp);
                    LogUtils.d(TAG, "initRockerBitmap: use cached network bitmap for ROCKER_L UP, url=" + upBitmapUrl);
                } else {
                    upBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, upBitmapMD5, R.mipmap.hm_vir_rocker_l_up, width, height);
                    this.mBitmapUpRef.setDefault(upBitmap);
                    if (!TextUtils.isEmpty(upBitmapUrl)) {
                        registerDownloadListener(upBitmapUrl, width, height, this.mBitmapUpRef);
                    }
                }
                break;
            // Same flow as type 4 for the right stick; only the bundled released image differs.
            case 5:
                // 点击时 使用的bitmap
                Bitmap cachedDownR = null;
                if (!TextUtils.isEmpty(downBitmapUrl)) {
                    cachedDownR = HmNetworkBitmapLoader.getInstance().getBitmapSync(downBitmapUrl, width, height);
                }
                if (cachedDownR != null) {
                    this.mBitmapDownRef.setDefault(cachedDownR);
                    LogUtils.d(TAG, "initRockerBitmap: use cached network bitmap for ROCKER_R DOWN, url=" + downBitmapUrl);
                } else {
                    downBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, downBitmapMD5, R.mipmap.hm_vir_rocker_down, width, height);
                    this.mBitmapDownRef.setDefault(downBitmap);
                    if (!TextUtils.isEmpty(downBitmapUrl)) {
                        registerDownloadListener(downBitmapUrl, width, height, this.mBitmapDownRef);
                    }
                }
                // 未点击时 显示的bitmap
                Bitmap cachedUpR = null;
                if (!TextUtils.isEmpty(upBitmapUrl)) {
                    cachedUpR = HmNetworkBitmapLoader.getInstance().getBitmapSync(upBitmapUrl, width, height);
                }
                if (cachedUpR != null) {
                    this.mBitmapUpRef.setDefault(cachedUpR);
                    LogUtils.d(TAG, "initRockerBitmap: use cached network bitmap for ROCKER_R UP, url=" + upBitmapUrl);
                } else {
                    upBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, upBitmapMD5, R.mipmap.hm_vir_rocker_r_up, width, height);
                    this.mBitmapUpRef.setDefault(upBitmap);
                    if (!TextUtils.isEmpty(upBitmapUrl)) {
                        registerDownloadListener(upBitmapUrl, width, height, this.mBitmapUpRef);
                    }
                }
                break;
            // Types 6 and 7 share one flow and mark the control as a keyboard rocker.
            case 6:
            case 7:
                isKeyBoardRocker = true;
                // 点击时 使用的bitmap
                Bitmap cachedDownKB = null;
                if (!TextUtils.isEmpty(downBitmapUrl)) {
                    cachedDownKB = HmNetworkBitmapLoader.getInstance().getBitmapSync(downBitmapUrl, width, height);
                }
                if (cachedDownKB != null) {
                    this.mBitmapDownRef.setDefault(cachedDownKB);
                    LogUtils.d(TAG, "initRockerBitmap: use cached network bitmap for KEYBOARD_ROCKER DOWN, url=" + downBitmapUrl);
                } else {
                    downBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, downBitmapMD5, R.mipmap.hm_vir_rocker_down, width, height);
                    this.mBitmapDownRef.setDefault(downBitmap);
                    if (!TextUtils.isEmpty(downBitmapUrl)) {
                        registerDownloadListener(downBitmapUrl, width, height, this.mBitmapDownRef);
                    }
                }
                // 未点击时 显示的bitmap
                Bitmap cachedUpKB = null;
                if (!TextUtils.isEmpty(upBitmapUrl)) {
                    cachedUpKB = HmNetworkBitmapLoader.getInstance().getBitmapSync(upBitmapUrl, width, height);
                }
                if (cachedUpKB != null) {
                    this.mBitmapUpRef.setDefault(cachedUpKB);
                    LogUtils.d(TAG, "initRockerBitmap: use cached network bitmap for KEYBOARD_ROCKER UP, url=" + upBitmapUrl);
                } else {
                    upBitmap = HmVirtualDeviceUtils.getBitmap(mCtx, upBitmapMD5, R.mipmap.hm_vir_rocker_up, width, height);
                    this.mBitmapUpRef.setDefault(upBitmap);
                    if (!TextUtils.isEmpty(upBitmapUrl)) {
                        registerDownloadListener(upBitmapUrl, width, height, this.mBitmapUpRef);
                    }
                }
                break;
        }
        // Must run after the knob ref is filled, since smallCircleR is read from the knob bitmap's
        // width.
        updateCirclePosition();
    }

    /**
     * Home position captured by updateCirclePosition and restored by resetPosition after a
     * centre-reset gesture.
     */
    private int mInitX;

    private int mInitY;

    /**
     * Recomputes the radii and centres from the current x, y and width, and records x and y as the
     * new home. In edit mode the drag code calls it so a moved control keeps its new spot.
     */
    private void updateCirclePosition() {
        circleR = width / 2;
        Bitmap mInnerBitmap = this.mInnerBitmapRef.get();
        if (mInnerBitmap != null) {
            smallCircleR = mInnerBitmap.getWidth() / 2;
        }
        circleCenterX = x + (width / 2);
        circleCenterY = y + (height / 2);
        smallCircleCenterX = circleCenterX;
        smallCircleCenterY = circleCenterY;
        mInitX = x;
        mInitY = y;
    }

    /**
     * 用于xbox 摇杆操作
     */
    private void resetPosition() {
        // Puts the control back at the home saved by updateCirclePosition, undoing the jump made
        // on touch-down. The knob is re-centred too.
        x = mInitX;
        y = mInitY;
        circleCenterX = x + (width / 2);
        circleCenterY = y + (height / 2);
        smallCircleCenterX = circleCenterX;
        smallCircleCenterY = circleCenterY;
    }

    /**
     * 获取摇杆中心归中的配置值
     */
    private int getXobJoystickCenterResetValue() {
        // Returns 0, meaning no reset, when there is no layout or config.
        int value = 0;
        HmVirtualLayoutBean layoutBean = HmVirtualDeviceManager.get().getLayoutBean();
        if (layoutBean != null) {
            HmVirtualLayoutBean.ConfigDTO config = layoutBean.getConfig();
            if (config != null) {
                value = config.getXbox_joystick_center_reset();
            }
        }
        return value;
    }

    /**
     * 摇杆中心位置 是否需要重置
     */
    private boolean needCenterReset() {
        boolean isNeed = false;
        int index = getXobJoystickCenterResetValue();
        // Negative values turn centre reset off for both sticks.
        if (index < 0) {
            return isNeed;
        }
        // 1: 左摇杆归中  2: 右摇杆归中  3: 都归中
        boolean left = (index & 1) != 0;
        // Bit 0 enables key type 4 and bit 1 enables key type 5. For example, 3 enables both, 2
        // only type 5, and 0 neither.
        boolean right = (index & 2) != 0;
        if (viewBean != null) {
            //左摇杆 左       右摇杆 右
            if ((left && viewBean.getKeyType() == 4) || (right && viewBean.getKeyType() == 5)) {
                isNeed = true;
            }
        }
        return isNeed;
    }

    @Override
    protected Bitmap getCurrentDisplayBitmap() {
        Bitmap bitmap;
        // Pressed shows the down image, otherwise the up image.
        if (isPressed) {
            bitmap = this.mBitmapDownRef.get();
        } else {
            bitmap = this.mBitmapUpRef.get();
        }
        return bitmap;
    }

    @Override
    public boolean isPointInView(float touchX, float touchY) {
        // Touch-down is accepted only where this returns true, so it also decides which finger can
        // capture the stick.
        return isPointInInscribedCircle(touchX, touchY); //以基准点为左上角 圆点判定
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the base handler returns true, the rocker logic is skipped and the event is
        // reported as not handled here.
        if (super.onTouchEvent(event))
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN: //非第一个手指按下
            case MotionEvent.ACTION_DOWN: //第一个手指按下
                // While one pointer owns the stick, further fingers are ignored, even inside the
                // circle.
                if (!isPressed && isPointInView(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()))) {
                    if (HmVirtualDeviceManager.ableVibrator) {
                        HmVirtualDeviceUtils.vibrator(mCtx);
                    }
                    // Start time and position are kept so release in edit mode can tell a tap from
                    // a drag.
                    downTime = SystemClock.uptimeMillis();
                    downX = event.getX(event.getActionIndex());
                    downY = event.getY(event.getActionIndex());

                    //回中
                    if (needCenterReset()) {
                        // With centre reset, the whole stick moves so its centre sits under the
                        // finger. mInitX/mInitY still hold the home spot for resetPosition.
                        circleCenterX = (int) downX;
                        circleCenterY = (int) downY;
                        x = circleCenterX - width / 2;
                        y = circleCenterY - height / 2;
                    }

                    // The owning pointer ID is stored locally and registered with the device
                    // manager. Release removes it again.
                    nowPointID = event.getPointerId(event.getActionIndex());
                    isPressed = true;
                    HmVirtualDeviceManager.get().addPointID(nowPointID);
                    // The first callback fires on touch-down, with the direction taken from the
                    // initial touch.
                    calcAngle(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));

                    if (HmVirtualDeviceManager.editMode) {
                        // The finger's offset from the top-left is kept so dragging moves the
                        // control without it jumping under the finger.
                        editModeTouchOffsetX = event.getX(event.getActionIndex()) - x;
                        editModeTouchOffsetY = event.getY(event.getActionIndex()) - y;
                        lastX = event.getX(event.getActionIndex());
                        lastY = event.getY(event.getActionIndex());
                        mHmVirtualAlignLinesHelper.isMovingState = true;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != viewListener) {
                    if (isPressed && HmVirtualDeviceManager.editMode) {
                        viewListener.onViewEdit();
                        // A move event is sent only after more than 10 px from the last recorded
                        // drag position. Because lastX/lastY update on every drag step, this
                        // compares against the previous move.
                        if (Math.abs(event.getX() - lastX) > 10 || Math.abs(event.getY() - lastY) > 10) {
                            viewListener.onBtnMoveEvent(this);
                        }
                    }
                }

                if (isPressed) {
                    // Only the owning pointer drives the stick; moves that contain only other
                    // pointers fall through and return false.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (event.getPointerId(i) == nowPointID) {
                            calcAngle(event.getX(i), event.getY(i));
                            if (HmVirtualDeviceManager.editMode) {
                                // During a drag the control follows the finger minus the saved
                                // offset, and the guides and home position are refreshed each
                                // step.
                                this.x = (int) (event.getX(i) - editModeTouchOffsetX);
                                this.y = (int) (event.getY(i) - editModeTouchOffsetY);

                                lastX = event.getX(i);
                                lastY = event.getY(i);

                                updateRect();

                                this.mHmVirtualAlignLinesHelper.updateAlignLinesView(this.x, this.y, this.width, this.height);
                                this.mHmVirtualAlignLinesHelper.isMovingState = true;
                                //拖动过程中同步位置
                                updateCirclePosition();
                            }

                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP: //最后一个手指抬起
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: //非最后一个手指抬起， 与自己点击ID不一样时也不类似点击抬起的效果
                // Guide lines stop moving on any up or cancel, even one from a pointer that does
                // not own the stick.
                this.mHmVirtualAlignLinesHelper.isMovingState = false;
                // Only lifting the finger that owns the rocker, or a cancel, releases it. Lifting
                // any other pointer leaves it pressed.
                if (isPressed && (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getPointerId(event.getActionIndex()) == nowPointID)) {
                    // The knob snaps back to the base centre. With centre reset the base also
                    // returns home.
                    isPressed = false;
                    smallCircleCenterX = circleCenterX;
                    smallCircleCenterY = circleCenterY;
                    if (needCenterReset()) {
                        resetPosition();
                    }
                    // The release event carries the final direction with zero offsets. The slot
                    // that holds lastDirection in move events holds keyCode 0 here.
                    int keyCode = 0;
                    float xSpeed = 0.0f;
                    float ySpeed = 0.0f;
                    float touchX = event.getX(event.getActionIndex());
                    float touchY = event.getY(event.getActionIndex());

                    if (null != viewListener) {
                        if (!HmVirtualDeviceManager.editMode) {
                            // Action 1 marks release, while calcAngle sends action 0.
                            viewListener.onRockerTouchEvent(1, viewBean.getKeys(), sourceType, viewBean.getKeyType(), lastDirection, keyCode, xSpeed, ySpeed);
                        } else {
                            // A tap in edit mode must be shorter than INTERVAL and stay within 10
                            // px of the down point on both axes.
                            if ((SystemClock.uptimeMillis() - downTime) < INTERVAL && Math.abs(touchX - downX) < 10 && Math.abs(touchY - downY) < 10) {
                                viewListener.onClickListener(this);
                            }
                        }
                    }
                    // Cleared only after the release callback, which needs the last direction.
                    lastDirection = 0;
                    HmVirtualDeviceManager.get().removePointID(nowPointID);
                    nowPointID = -1;

                    // After an edit-mode drag the position is rechecked and the new spot becomes
                    // the home position.
                    if (HmVirtualDeviceManager.editMode) {
                        checkPosition();
                        updateRect();
                        updateCirclePosition();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 计算触摸点与圆心的角度
     * 计算摇杆小球的中心位置坐标
     *
     * @param touchX
     * @param touchY
     */
    private void calcAngle(float touchX, float touchY) {
        //计算摇杆小球中心位置点与大圆形中心点的角度，此角度为直角坐标系的角度 即：角度0度位于正东方向，角度为180度位于正西方向。
        angle = (int) HmVirtualDeviceUtils.getAngle(touchX, touchY, circleCenterX, circleCenterY);
        //大圆形中心点到边界的距离
        float circleCenterToBoundary = circleR - smallCircleR - width * centerToBoundaryScale;
        //是否触摸点与大圆点的距离超过了摇杆运动边界的距离（大圆形半径-不可落点范围）
        if (Math.pow(touchX - circleCenterX, 2) + Math.pow(touchY - circleCenterY, 2) > Math.pow(circleCenterToBoundary, 2)) {
            //在圆形范围中，但是超过了边界
            touchX = (float) (circleCenterX + circleCenterToBoundary * Math.cos(Math.toRadians(angle)));
            //后续m_Y值是计算公式，更改了正负关系
            touchY = (float) (circleCenterY - circleCenterToBoundary * Math.sin(Math.toRadians(angle)));
        }

        // Travel radius = circleR - smallCircleR - width * scale. For width 200, a 40-px knob and
        // scale 0.1 that is 100 - 20 - 20 = 60. A touch 90 px right of centre is pulled back to 60
        // px along the angle, so the knob stops at the edge of the travel.
        smallCircleCenterX = (int) touchX;
        smallCircleCenterY = (int) touchY;
        //用户触摸后的小球的活动方向：按角度划分为八个方向
        int direction = calcEightDirection();
        //X 轴方向 上面的Y是位于X轴上方时，是Degree角度值为正数，当位于X轴下方时，Degree角度值为负数，因此Y的值跟随Degree角度正负值是递增的。
        //X 轴方向圆点到摇杆中心点的距离 / 圆点到边界的距离 就得出偏移量的范围（-1到1之间)
        float x = (touchX - circleCenterX) / circleCenterToBoundary;
        //Y 轴方向 这里需要用负号得出正确的遥感位置。
        float y = -(touchY - circleCenterY) / circleCenterToBoundary;
        //判断推杆临界左右方向的值

        if (x < -1) {
            // Offsets are kept between -1 and 1. Inside the radius, a touch 30 px right and 30 px
            // above the centre gives x = 0.5 and y = 0.5; the screen's downward y is inverted.
            x = -1;
        } else if (x > 1) {
            x = 1;
        }
        //判断推杆临界上下方向的值
        if (y < -1) {
            y = -1;
        } else if (y > 1) {
            y = 1;
        }
        //只在非编辑模式下回调输入值，键盘摇杆仅在方向变化时回调

        if (null != viewListener && !HmVirtualDeviceManager.editMode) {
            // Keyboard rockers skip the callback while the direction stays the same. Other rockers
            // report every move with the new offsets.
            if (isKeyBoardRocker && direction == lastDirection) {
                // 键盘摇杆方向未变化，不需要回调
            } else {
                // Passes the new direction and the previous one, so the listener can release the
                // old direction and press the new one.
                viewListener.onRockerTouchEvent(0, viewBean.getKeys(), sourceType, viewBean.getKeyType(), direction, lastDirection, x, y);
            }
        }
        // Updated even when no callback fired, so the next comparison uses the latest direction.
        lastDirection = direction;
    }

    @Override
    public void changeScale(float scale) {
        // Ignored unless isRight. Otherwise the scaled size is applied, then bitmaps and circle
        // geometry are rebuilt for it.
        if (!isRight) return;
        super.changeScale(scale);
        initWH();
    }

    @Override
    public void notifyBaseScale() {
        // Same rebuild as changeScale, but driven by the base scale.
        if (!isRight) return;
        super.notifyBaseScale();
        initWH();
    }

    /**
     * Splits the circle into eight sectors about 45 degrees wide with edges at 23, 68, …, 338. For
     * example, 22 gives RIGHT, 23 gives RIGHT_TOP, and 300 gives RIGHT_BOTTOM.
     */
    public int calcEightDirection() {
        if (angle < 23 || angle >= 338) {
            return RIGHT;
        } else if (angle < 68) {
            return RIGHT_TOP;
        } else if (angle < 113) {
            return TOP;
        } else if (angle < 158) {
            return LEFT_TOP;
        } else if (angle < 203) {
            return LEFT;
        } else if (angle < 248) {
            return LEFT_BOTTOM;
        } else if (angle < 293) {
            return BOTTOM;
        } else {
            return RIGHT_BOTTOM;
        }
    }

    /**
     * Four sectors with edges at 46, 136, 226 and 315. For example, 45 gives RIGHT and 46 gives
     * TOP.
     */
    public int calcFourDirection() {
        if (angle < 46 || angle >= 315) {
            return RIGHT;
        } else if (angle < 136) {
            return TOP;
        } else if (angle < 226) {
            return LEFT;
        } else {
            return BOTTOM;
        }
    }

    @Override
    public boolean draw(Canvas canvas) {
        // When the base draw returns true, nothing more is drawn and false is returned.
        if (super.draw(canvas)) {
            return false;
        }
        Bitmap bitmapDown = this.mBitmapDownRef.get();
        Bitmap bitmapUp = this.mBitmapUpRef.get();
        Bitmap mInnerBitmap = this.mInnerBitmapRef.get();
        Bitmap mOuterBitmap = this.mOuterBitmapRef.get();

        //防止bitmap异常
        if (bitmapDown == null || mInnerBitmap == null) {
            // The control is not painted until the pressed image and the knob both exist.
            return false;
        }

        try {
            // Edit mode always shows the released image, with alignment guides drawn over it.
            if (HmVirtualDeviceManager.editMode) {
                // The animated path hands the up image to drawBitmapAnim through the shared bitmap
                // field.
                if (Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && !this.isEditMode) {
                    this.bitmap = bitmapUp;
                    drawBitmapAnim(canvas); // 显示动画
                } else {
                    canvas.drawBitmap(bitmapUp, x, y, this.mBitmapPaint);
                }
                this.mHmVirtualAlignLinesHelper.drawAlignLines(canvas);

                // When this control is the one being edited, the pressed image is drawn on top as
                // the highlight.
                if (this.isEditMode) {
                    canvas.drawBitmap(bitmapDown, x, y, this.mBitmapPaint);
                }

            } else {
                // The knob, centre text and ring are drawn only while pressed, and in that order,
                // so the text sits on the knob.
                Bitmap bitmap = isPressed ? bitmapDown : bitmapUp;
                canvas.drawBitmap(bitmap, x, y, this.mBitmapPaint);
                if (isPressed) {
                    //绘制小球
                    canvas.drawBitmap(mInnerBitmap, smallCircleCenterX - smallCircleR, smallCircleCenterY - smallCircleR, this.mBitmapPaint);
                    drawRockerCenterText(canvas);
                    // 绘制外边框
                    if (mOuterBitmap != null) {
                        // The ring is rotated about its own centre first, then moved to x and y.
                        // Canvas rotation is clockwise on screen, so 360 - angle turns it
                        // counter-clockwise by angle; 90 points it up.
                        Matrix mMatrix = new Matrix();
                        mMatrix.postRotate(360 - angle, mOuterBitmap.getWidth() / 2f, mOuterBitmap.getHeight() / 2f);
                        mMatrix.postTranslate(x, y);
                        canvas.drawBitmap(mOuterBitmap, mMatrix, this.mBitmapPaint);
                    }
                }
            }
        } catch (Exception exception) {
            // Any drawing exception is logged, and the frame still reports that it was drawn.
            LogUtils.e(TAG, "drawHandleError : " + exception.getMessage());
        }
        return true;
    }

    /**
     * 绘制圆内文字
     *
     * @param canvas
     */
    private void drawRockerCenterText(Canvas canvas) {
        // 绘制按键文本
        String data = this.viewBean == null ? "" : this.viewBean.getTextRocketCenter();
        // An empty or missing centre label draws nothing.
        if (TextUtils.isEmpty(data)) {
            LogUtils.e(TAG, "drawRockerCenterText failed : data is empty");
            return;
        }
        if (canvas == null) {
            LogUtils.e(TAG, "drawRockerCenterText failed : canvas is null");
            return;
        }

        // Text is centred on the knob bitmap, so no knob means no text.
        Bitmap bitmap = this.mInnerBitmapRef.get();
        if (bitmap == null) {
            return;
        }

        // Top-left of the knob, worked out the same way draw places it.
        int startX = this.smallCircleCenterX - this.smallCircleR;
        int centerTop = this.smallCircleCenterY - this.smallCircleR;

        // valign = center
        int adjust = (int) (Math.abs(this.rockerCenterTextPaint.ascent() + this.rockerCenterTextPaint.descent()) / 2.f);
        // Ascent is negative and descent positive, so half their sum's size moves the baseline
        // down to centre the text. Ascent -30 and descent 8 give 11.
        int yPos = centerTop + bitmap.getHeight() / 2 + adjust;

        // The x passed is the knob's horizontal centre, which relies on the text paint being
        // centre-aligned.
        int halfWidth = bitmap.getWidth() / 2;
        // textAlign = center
        canvas.drawText(data, startX + halfWidth, yPos, this.rockerCenterTextPaint);
    }
}
