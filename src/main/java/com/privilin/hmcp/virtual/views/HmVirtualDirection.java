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
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.listeners.HmVirtualViewListener;

/**
 * Virtual direction (D-pad) view implementation
 */
public class HmVirtualDirection extends HmBaseVirtualView {
    private BitmapRef mBitmapArrowDownRef = new BitmapRef();//down
    private BitmapRef mBitmapArrowUpRef = new BitmapRef();//up
    private BitmapRef mBitmapDirectionOuterRef = new BitmapRef();//center-anchored layer

    private int circleCenterX;//center coordinate of circle
    private int circleCenterY;//center coordinate of circle
    private int lastDirection = 0;//last direction output state: 0, 100, 200, 300, 400, 500, 600, 700, 800
    private int angle;

    /**
     * Pending bitmaps for network download synchronization
     */
    private Bitmap mPendingArrowDownBitmap = null;
    private Bitmap mPendingArrowUpBitmap = null;
    private Bitmap mPendingOuterBitmap = null;
    /**
     * Loaded count for network bitmaps
     */
    private int mLoadedCount = 0;

    /**
     * Constructor for virtual direction (D-pad)
     *
     * @param bean        Virtual view configuration bean
     * @param ctx         Context
     * @param vl          Virtual view listener for callbacks
     * @param virtualType Type of virtual view
     */
    public HmVirtualDirection(HmVirtualViewBean bean, Context ctx, HmVirtualViewListener vl, int virtualType) {
        super(bean, ctx, vl, virtualType);

        LogUtils.e(TAG, " HmVirtualDirection init");
        // Setup stops here when isRight is false, so no images are loaded and the circle center
        // stays at zero.
        if (!isRight) {
            return;
        }

        initWH();
    }

    /**
     * Initialize dimensions and bitmaps for the direction view
     */
    private void initWH() {

        // The view is kept square because the arrows are placed at a quarter of the width from the
        // center and the hit area is an inscribed circle; the height is forced to match the width.
        // For example, 200 by 180 becomes 200 by 200.
        if (this.width != this.height) {
            LogUtils.e(TAG, " handle error width != height  give width to height");
            this.height = this.width;
            checkPosition();
            updateRect();
        }

        if (this.viewBean != null) {
            //initialize assets
            mBitmapArrowDownRef.setDefault(HmVirtualDeviceUtils.getBitmap(this.mCtx, viewBean.getPicSelectedMD5(), R.mipmap.hm_vir_direction_arrow_pressed, this.width, this.height / 2 ));
            mBitmapArrowUpRef.setDefault(HmVirtualDeviceUtils.getBitmap(this.mCtx, viewBean.getPicUnselectedMD5(), R.mipmap.hm_vir_direction_arrow_unpressed, this.width, this.height / 2));
            mBitmapDirectionOuterRef.setDefault(HmVirtualDeviceUtils.getBitmap(this.mCtx, viewBean.getCrossPicRockerDirectionMD5(), R.mipmap.hm_vir_direction_arrow_outer, this.width, this.height));

            // Load network bitmaps only if all three URLs exist
            String finalArrowDownUrl = this.viewBean.getPicSelectedUrl();
            String finalArrowUpUrl = this.viewBean.getPicUnselectedUrl();
            String finalOuterUrl = this.viewBean.getCrossPicRockerDirectionUrl();
            boolean hasAllNetworkUrls = !TextUtils.isEmpty(finalArrowDownUrl) && !TextUtils.isEmpty(finalArrowUpUrl) && !TextUtils.isEmpty(finalOuterUrl);

            // If any of the three URLs is empty, only the default images are kept, because mixing
            // network and default images is avoided.
            if (hasAllNetworkUrls) {
                // Reset counters
                mPendingArrowDownBitmap = null;
                mPendingArrowUpBitmap = null;
                mPendingOuterBitmap = null;
                // Starting a new cycle clears any partial set from an earlier initWH call, for
                // example after a scale change, so bitmaps of an old size are not combined with
                // new ones.
                mLoadedCount = 0;

                Bitmap cachedArrowDown = HmNetworkBitmapLoader.getInstance().getBitmapSync(finalArrowDownUrl, this.width, this.height / 2);
                Bitmap cachedArrowUp = HmNetworkBitmapLoader.getInstance().getBitmapSync(finalArrowUpUrl, this.width, this.height / 2);
                Bitmap cachedOuter = HmNetworkBitmapLoader.getInstance().getBitmapSync(finalOuterUrl, this.width, this.height);

                // The cached images are used only when all three are present; otherwise listeners
                // are registered for all three, including ones already cached, so the set is
                // applied as a whole.
                if (cachedArrowDown != null && cachedArrowUp != null && cachedOuter != null) {
                    // All bitmaps are already cached, apply directly
                    mBitmapArrowDownRef.setDefault(cachedArrowDown);
                    mBitmapArrowUpRef.setDefault(cachedArrowUp);
                    mBitmapDirectionOuterRef.setDefault(cachedOuter);
                    LogUtils.d(TAG, "initWH: all three network bitmaps cached, applied directly");

                } else {
                    // Register listeners to catch up with preloaded bitmaps
                    HmNetworkBitmapLoader.getInstance().addDownloadListener(this.mCtx, finalArrowDownUrl, new HmNetworkBitmapLoader.DownloadListener() {
                        @Override
                        public void onDownloadComplete(String url, Bitmap bitmap) {
                            if (bitmap != null) {
                                // The downloaded bitmap is scaled with width and height read when
                                // the callback runs, so a size change between registering and
                                // completion gives the newer size.
                                onNetworkBitmapLoaded(0, HmVirtualDeviceUtils.scaledBitmap(bitmap, width, height / 2));
                            }
                        }

                        @Override
                        public void onDownloadFailed(String url, String errorMsg) {
                            LogUtils.d(TAG, "initWH: preload failed for arrowDown, url=" + finalArrowDownUrl + ", error=" + errorMsg);
                        }
                    }, this.width, this.height / 2);

                    HmNetworkBitmapLoader.getInstance().addDownloadListener(this.mCtx, finalArrowUpUrl, new HmNetworkBitmapLoader.DownloadListener() {
                        @Override
                        public void onDownloadComplete(String url, Bitmap bitmap) {
                            if (bitmap != null) {
                                onNetworkBitmapLoaded(1, HmVirtualDeviceUtils.scaledBitmap(bitmap, width, height / 2));
                            }
                        }

                        @Override
                        public void onDownloadFailed(String url, String errorMsg) {
                            LogUtils.d(TAG, "initWH: preload failed for arrowUp, url=" + finalArrowUpUrl + ", error=" + errorMsg);
                        }
                    }, this.width, this.height / 2);

                    HmNetworkBitmapLoader.getInstance().addDownloadListener(this.mCtx, finalOuterUrl, new HmNetworkBitmapLoader.DownloadListener() {
                        @Override
                        public void onDownloadComplete(String url, Bitmap bitmap) {
                            if (bitmap != null) {
                                onNetworkBitmapLoaded(2, HmVirtualDeviceUtils.scaledBitmap(bitmap, width, height));
                            }
                        }

                        @Override
                        public void onDownloadFailed(String url, String errorMsg) {
                            LogUtils.d(TAG, "initWH: preload failed for outer, url=" + finalOuterUrl + ", error=" + errorMsg);
                        }
                    }, this.width, this.height);

                    LogUtils.d(TAG, "initWH: registered listeners for three bitmaps, waiting for preload");
                }
            }
        }

        // update center point
        updateCirclePosition();
    }

    /**
     * Update circle position based on current x, y, width, height
     */
    private void updateCirclePosition() {
        // calculate center point of direction view
        this.circleCenterX = this.x + this.width / 2;
        this.circleCenterY = this.y + this.height / 2;
    }

    @Override
    protected Bitmap getCurrentDisplayBitmap() {
        return mBitmapDirectionOuterRef.get();
    }

    /**
     * Determine whether the point falls within the virtual view
     * Direction view only responds when point is in the inscribed circle
     * 
     * @param x The x coordinate of the point
     * @param y The y coordinate of the point
     * @return true if the point is within the inscribed circle
     */
    @Override
    public boolean isPointInView(float x, float y) {
        return isPointInInscribedCircle(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle view hidden mode
        if (super.onTouchEvent(event)) {
            // When the base class consumes the event, this view reports it as not handled and
            // skips its own logic.
            return false;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN://finger down
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only one pointer may drive the view; a second finger landing while it is pressed
                // is ignored. The point must fall in the inscribed circle.
                if (!isPressed && isPointInView(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()))) {

                    if (HmVirtualDeviceManager.ableVibrator) {
                        HmVirtualDeviceUtils.vibrator(this.mCtx);
                    }

                    downTime = SystemClock.uptimeMillis();
                    downX = event.getX(event.getActionIndex());
                    downY = event.getY(event.getActionIndex());

                    nowPointID = event.getPointerId(event.getActionIndex());

                    isPressed = true;
                    // The pointer id is registered with the manager while it drives this view and
                    // removed on release.
                    HmVirtualDeviceManager.get().addPointID(nowPointID);

                    //handle direction logic
                    calcAngle(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));

                    if (HmVirtualDeviceManager.editMode) {
                        editModeTouchOffsetX = event.getX(event.getActionIndex()) - this.x;
                        editModeTouchOffsetY = event.getY(event.getActionIndex()) - this.y;
                        lastX = event.getX(event.getActionIndex());
                        lastY = event.getY(event.getActionIndex());
                        mHmVirtualAlignLinesHelper.isMovingState = true;
                    }


                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (viewListener != null && isPressed ) {
                    viewListener.onViewEdit();
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // A move counts as a drag only after more than 10 pixels from the last
                    // position. Outside edit mode lastX and lastY are not updated here.
                    if (Math.abs(moveX - lastX) > 10f || Math.abs(moveY - lastY) > 10f) {
                        viewListener.onBtnMoveEvent(this);
                    }
                }

                if (isPressed) {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        // Only the pointer that pressed this view is followed; moves with other
                        // fingers return false.
                        if (event.getPointerId(i) == nowPointID) {

                            //calculate direction state
                            calcAngle(event.getX(i), event.getY(i));
                            if (HmVirtualDeviceManager.editMode) {
                                float newX = event.getX(i) - editModeTouchOffsetX;
                                float newY = event.getY(i) - editModeTouchOffsetY;
                                // In edit mode the view follows the finger while keeping the
                                // offset from the press point, then the center is moved so later
                                // angles use the new position.
                                x = (int) newX;
                                y = (int) newY;
                                lastX = event.getX(i);
                                lastY = event.getY(i);
                                updateRect();
                                mHmVirtualAlignLinesHelper.updateAlignLinesView(x, y, width, height);
                                mHmVirtualAlignLinesHelper.isMovingState = true;
                                
                                // update center point position
                                updateCirclePosition();
                            }

                            // handle event
                            return true;
                        }
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                mHmVirtualAlignLinesHelper.isMovingState = false;
                int upIndex = event.getActionIndex();
                if (action == MotionEvent.ACTION_CANCEL && event.findPointerIndex(nowPointID) >= 0) {
                    upIndex = event.findPointerIndex(nowPointID);
                }
                // only react to the pointer that pressed this view; a cancel ends the whole gesture
                if (isPressed && (action == MotionEvent.ACTION_CANCEL || event.getPointerId(upIndex) == nowPointID)) {
                    isPressed = false;
                    //ensure coordinates use the index of the releasing pointer
                    float upX = event.getX(upIndex);
                    float upY = event.getY(upIndex);

                    //handle event
                    if (viewListener != null) {
                        if (!HmVirtualDeviceManager.editMode) {
                            //handle general event
                            viewListener.onRockerTouchEvent(1, viewBean.getKeys(), -1, viewBean.getKeyType(), this.lastDirection, -1, 0, 0);
                        } else {
                            //handle click event
                            long onUpTime = SystemClock.uptimeMillis();
                            // In edit mode a release counts as a click only if it is shorter than
                            // INTERVAL and moved under 10 pixels on both axes from the press.
                            if (onUpTime - downTime < INTERVAL
                                    && Math.abs(upX - downX) < 10f
                                    && Math.abs(upY - downY) < 10f) {
                                viewListener.onClickListener(this);
                            }
                        }
                    }

                    // Reset to 0 after the release event so that the next press reports 0 as its
                    // previous direction, and the outer layer is not rotated while idle.
                    lastDirection = 0;
                    HmVirtualDeviceManager.get().removePointID(nowPointID);
                    nowPointID = -1;
                    if (HmVirtualDeviceManager.editMode) {
                        // After dragging in edit mode the position is checked and corrected, and
                        // the rect and center are refreshed in that order so the center matches
                        // the corrected position.
                        checkPosition();
                        updateRect();
                        // update center point position
                        updateCirclePosition();
                    }
                    //handle logic
                    return true;
                }
                //handle event
                return false;
            }
        }
        //handle event
        return false;
    }

    /**
     * Calculate angle based on touch coordinate and direction center point coordinate
     * @param x touch x coordinate
     * @param y touch y coordinate
     */
    private void calcAngle(float x, float y) {
        // The angle is measured from the current circle center, so updateCirclePosition must run
        // before this whenever x, y or size change; otherwise the direction is computed against a
        // stale center.
        angle = (int) HmVirtualDeviceUtils.getAngle(x, y, circleCenterX, circleCenterY);
        int direction = calcEightDirection();

        //update direction value
        if (viewListener != null && !HmVirtualDeviceManager.editMode) {
            // The previous direction is sent together with the new one on every down and move,
            // even when they are equal, so the receiver sees each transition. Nothing is sent in
            // edit mode.
            viewListener.onRockerTouchEvent(0, viewBean.getKeys(), -1, viewBean.getKeyType(), direction, this.lastDirection, 0 , 0);
        }
        // lastDirection is stored after the event is sent, so the event carries the old value as
        // its previous state; drawing and release then use the new value.
        this.lastDirection = direction;
    }

    @Override
    public void changeScale(float scaleRate) {
        if (!isRight) return;
        super.changeScale(scaleRate);
        // A scale change alters width and height, so the images and circle center are rebuilt at
        // the new size.
        initWH();
    }

    /**
     * Calculate the rocker view angle corresponds to eight directions
     * */
    public int calcEightDirection(){
        int direction;
        // Each sector is 45 degrees wide and centered on a compass direction, so the right sector
        // wraps through zero: for example 340 and 10 both give 100, and 23 gives 200. This mapping
        // assumes angles run counterclockwise from the positive x axis.
        if (angle >= 338 || angle < 23) direction = 100;//right
        else if (angle < 68) direction = 200;//right up
        else if (angle < 113) direction = 300;//top
        else if (angle < 158) direction = 400;//left up
        else if (angle < 203) direction = 500;//left
        else if (angle < 248) direction = 600;//left down
        else if (angle < 293) direction = 700;//bottom
        else direction = 800;//bottom right
        return direction;
    }

    @Override
    public boolean draw(Canvas canvas) {

        if (super.draw(canvas)) {
            // When the base class has already handled drawing, the direction images are not drawn.
            return false;
        }

        try {
            if (HmVirtualDeviceManager.editMode) {
                drawDirectionBitmap(canvas, false);
                // draw alignment lines and edit view
                mHmVirtualAlignLinesHelper.drawAlignLines(canvas);
                
                // In edit mode the unpressed images are drawn first, and pressed images are drawn
                // on top when this view is the one being edited.
                if (isEditMode) {
                    drawDirectionBitmap(canvas, true);
                }
            } else {
                if (isPressed) {
                    drawDirectionBitmap(canvas, true);
                } else {
                    drawDirectionBitmap(canvas, false);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "drawHandleError : " + e.getMessage());
        }
        return true;
    }

    //draw the four arrows and the outer layer
    private void drawDirectionBitmap(Canvas CanvasMain, boolean isTouched){
        //draw up arrow
        int xUpOld = circleCenterX;
        // The arrows sit a quarter of the width from the center, halfway to the edge; with width
        // 200 and center (300, 300), the up arrow is centered at (300, 250).
        int yUpOld = circleCenterY - this.width / 4;
        boolean isCheckedUp = false;
        // A diagonal lights both neighboring arrows: 200 lights up and right, 400 up and left, 600
        // down and left, and 800 down and right.
        if (isTouched && (lastDirection == 300 || lastDirection == 400 || lastDirection == 200)) {
            isCheckedUp = true;
        }
        drawArrow(CanvasMain, xUpOld, yUpOld, 0, isCheckedUp);

        //draw down arrow
        int xDownOld = circleCenterX;
        int yDownOld = circleCenterY + this.width / 4;
        boolean isCheckedDown = false;
        if (isTouched && (lastDirection == 700 || lastDirection == 600 || lastDirection == 800)) {
            isCheckedDown = true;
        }
        drawArrow(CanvasMain, xDownOld, yDownOld, 180, isCheckedDown);

        //draw left arrow
        int xLeftOld = circleCenterX - this.width / 4;
        int yLeftOld = circleCenterY;
        boolean isCheckedLeft = false;
        if (isTouched && (lastDirection == 500 || lastDirection == 400 || lastDirection == 600)) {
            isCheckedLeft = true;
        }
        drawArrow(CanvasMain, xLeftOld, yLeftOld, 270, isCheckedLeft);

        //draw right arrow
        int xRightOld = circleCenterX + this.width / 4;
        int yRightOld = circleCenterY;
        boolean isCheckedRight = false;
        if (isTouched && (lastDirection == 100 || lastDirection == 200 || lastDirection == 800)) {
            isCheckedRight = true;
        }
        drawArrow(CanvasMain, xRightOld, yRightOld, 90, isCheckedRight);

        drawOuter(CanvasMain);
    }

    //draw the outer layer rotated toward the current diagonal direction
    private void drawOuter(Canvas CanvasMain) {
        Bitmap bitmapOuterCurrent = mBitmapDirectionOuterRef.get();
        if (bitmapOuterCurrent == null) return;
        Matrix matrix = new Matrix();
        // First the bitmap center is moved to the origin, then to the circle center, so that the
        // rotation turns it around its own center.
        matrix.postTranslate(-bitmapOuterCurrent.getWidth() / 2.0f, -bitmapOuterCurrent.getHeight() / 2.0f);
        matrix.postTranslate(circleCenterX, circleCenterY);
        // The outer layer is drawn only for the four diagonals; for straight directions and for 0
        // the angle stays -1 and nothing is drawn.
        int directionAngle = -1;
        switch (lastDirection) {
            case 200:
                directionAngle = 90;
                break;
            case 400:
                directionAngle = 0;
                break;
            case 600:
                directionAngle = 270;
                break;
            case 800:
                directionAngle = 180;
                break;
        }

        if (directionAngle >= 0) {
            //apply matrix transformation
            matrix.postRotate(directionAngle, circleCenterX, circleCenterY);
            // draw Bitmap
            CanvasMain.drawBitmap(bitmapOuterCurrent, matrix, mBitmapPaint);
        }
        
    }

    /**
     * Draw arrow at specified position with rotation
     * @param CanvasMain Canvas to draw on
     * @param x Center x coordinate of arrow
     * @param y Center y coordinate of arrow
     * @param rotationAngle Rotation angle in degrees (0, 90, 180, 270)
     * @param isselected Whether arrow is selected (pressed)
     */
    private void drawArrow(Canvas CanvasMain, int x, int y, float rotationAngle, boolean isselected){
        Bitmap bitmapArrowDownCurrent = mBitmapArrowDownRef.get();
        Bitmap bitmapArrowUpCurrent = mBitmapArrowUpRef.get();
        // Both arrow images are needed; if either is missing no arrow is drawn.
        if (bitmapArrowDownCurrent == null || bitmapArrowUpCurrent == null) return;
        Bitmap arrowBitmap;
        if (isselected) {
            arrowBitmap = bitmapArrowDownCurrent;
        } else {
            arrowBitmap = bitmapArrowUpCurrent;
        }
        // create Matrix
        Matrix matrix = new Matrix();
        matrix.postTranslate(-arrowBitmap.getWidth() / 2.0f, -arrowBitmap.getHeight() / 2.0f);//center point position offset drawing
        // With the animation the arrow is shifted by offsetAnim on both axes and turned by
        // currentAngle, and it is rotated around the shifted point so it spins in place.
        if (Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && !isEditMode) {
            float offsetX = x + offsetAnim;
            float offsetY = y + offsetAnim;
            // translate transform original matrix
            matrix.postTranslate(offsetX, offsetY);
            float animatedAngle = rotationAngle + currentAngle;
            // rotate around the arrow center
            matrix.postRotate(animatedAngle, (x + offsetAnim), (y + offsetAnim));

        }else {
            // translate transform original matrix
            matrix.postTranslate(x, y);
            // rotate around the arrow center
            matrix.postRotate(rotationAngle, x, y);
        }
        // draw Bitmap
        CanvasMain.drawBitmap(arrowBitmap, matrix, mBitmapPaint);
    }

    @Override
    public void notifyBaseScale () {
        if (!isRight) return;
        super.notifyBaseScale();
        // Same as a scale change: the images and circle center must be rebuilt to match the new
        // base size.
        initWH();
    }

    /**
     * Handle loaded network bitmap and apply to UI when all three bitmaps are loaded
     *
     * @param index  Index of the loaded bitmap (0=arrowDown, 1=arrowUp, 2=outer)
     * @param bitmap The loaded bitmap
     */
    private synchronized void onNetworkBitmapLoaded(int index, Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.w(TAG, "Network bitmap loaded but is null, index: " + index);
            return;
        }

        // Store the loaded bitmap based on index
        switch (index) {
            case 0:
                mPendingArrowDownBitmap = bitmap;
                break;
            case 1:
                mPendingArrowUpBitmap = bitmap;
                break;
            case 2:
                mPendingOuterBitmap = bitmap;
                break;
        }

        mLoadedCount++;
        LogUtils.d(TAG, "Network bitmap loaded, index: " + index + ", progress: " + mLoadedCount + "/3");

        // Apply all three bitmaps to UI when all are loaded
        if (mLoadedCount == 3 && mPendingArrowDownBitmap != null && mPendingArrowUpBitmap != null && mPendingOuterBitmap != null) {
            LogUtils.d(TAG, "All three network bitmaps loaded successfully, applying to UI");

            mBitmapArrowDownRef.setNetwork(mPendingArrowDownBitmap);
            mBitmapArrowUpRef.setNetwork(mPendingArrowUpBitmap);
            mBitmapDirectionOuterRef.setNetwork(mPendingOuterBitmap);

            // Reset state for next loading cycle
            mPendingArrowDownBitmap = null;
            mPendingArrowUpBitmap = null;
            mPendingOuterBitmap = null;
            mLoadedCount = 0;
        }
    }
}
