/*
 * Lets the user drag and zoom a view by touch, with one of two strategies chosen by API level.
 * Below 24, attachTo records the view's starting bounds and creates a double-tap and a scale
 * detector. onTouch then drags the view by re-laying it out, grows or shrinks its bounds on a
 * pinch, and toggles zoom on a double tap. From 24 on, a one-finger drag moves the pivot and a
 * pinch changes scaleX and scaleY. Each layout, scale or pivot change also goes to the channel
 * listener from APPListenerHelper when one is set. attachTo must run before onTouch does anything.
 * saveState, restore and reset keep and reapply the current bounds, or the scale and pivot.
 */
package com.draletro.play.api;

import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.utils.SystemUtils;

public class DragTouchView implements View.OnTouchListener {

    /**
     * 可设置
     */
    private boolean enabled = true;

    /**
     * This field is static, so every instance shares it. attachTo sets it from ViewConfiguration,
     * and handleMove ignores raw moves shorter than it.
     */
    private static float touchSlop;

    /**
     * 有效触点数
     */
    private int pointerCount = 0;

    /**
     * 上次按下时的两点距离
     */
    private double initialSpan = 0;

    /**
     * 当前点X
     */
    private double startX = 0;

    /**
     * 当前点Y
     */
    private double startY = 0;

    /**
     * 点及距离
     */
    private float[] tmpPoint = new float[2];

    /**
     * 双击检测
     */
    private GestureDetector gestureDetector = null;

    /**
     * 缩放双指检测
     */
    private ScaleGestureDetector scaleDetector = null;

    /**
     * 布局和放缩要用到的view
     */
    private View view;

    /**
     * Compared against the view height to clamp shrinking and detect vertical overflow; attachTo
     * sets it to the initial view height on pre-24 devices.
     */
    private int heightLimit;
    /**
     * Compared with the view width at touch-down to decide whether horizontal dragging is allowed
     * for that gesture.
     */
    private int widthLimit;

    /**
     * 屏幕宽度
     */
    private int screenWidth = 0;

    /**
     * 触摸模式
     */
    private int touchMode = 0;

    // 初始控件上距
    private int startTop = -1;
    // 初始控件右距
    private int startRight = -1;
    // 初始控件左距
    private int startLeft = -1;
    // 初始控件下距
    private int startBottom = -1;

    // 初始控件宽度
    private int initialWidth = 0;
    // 初始控件高度
    private int initialHeight = 0;

    /**
     * Holds the last bounds passed to applyLayout. On pre-24 devices, saveState copies these
     * rather than reading the view.
     */
    private int layoutLeft;
    private int layoutTop;
    private int layoutBottom;
    private int layoutRight;


    /**
     * 高溢出屏幕
     */
    private boolean heightOverflow = false;

    /**
     * 宽溢出屏幕
     */
    private boolean widthOverflow = false;

    /**
     * 触摸滑动时用的。
     */
    private int lastRawX;
    private int lastRawY;


    /**
     * 保存重置前的状态
     */
    private SavedState state = new SavedState();

    /**
     * Gives the Euclidean length of a move vector, which is compared against touchSlop.
     */
    private float distance(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    // 放大后拖拽
    private void applyLayout(int l, int t, int r, int b) {
        // The bounds are recorded before layout so saveState can capture what was last applied.
        // The channel listener receives the same four values.
        layoutLeft = l;
        layoutTop = t;
        layoutRight = r;
        layoutBottom = b;
        view.layout(l, t, r, b);

        if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
            APPListenerHelper.getInstance().getOnChannelListener().layout(l, t, r, b);
        }
    }

    /**
     * Holds either bounds, used when useLayoutBounds is true before API 24, or scale and pivot
     * from 24 on. restore reads whichever form the flag selects.
     */
    public class SavedState {

        public boolean useLayoutBounds;

        public float scaleX, scaleY;
        public float pivotX, pivotY;
        public int left, top, right, bottom;

        public void setScaleAndPivot(float scaleX, float scaleY, float pivotX, float pivotY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

        public void setBounds(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * Pre-24 pinch handler. Instead of scaling the view, it moves all four edges out or in by the
     * same amount.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Works only after a second finger has set touchMode to 2. Because onScale always
            // returns false, the detector keeps measuring the factor from the start of the pinch,
            // so each step uses the total change so far.
            if (touchMode == 2) {

                float scale = detector.getScaleFactor();
                // 屏幕左边距
                int left = view.getLeft();
                // 屏幕上边距
                int top = view.getTop();
                // 屏幕下边距
                int bottom = view.getBottom();
                // 屏幕右边距
                int right = view.getRight();
                if (scale > 1) {
                    // Each edge moves by height × (factor − 1) / 7, truncated and then halved. For
                    // example, a 700 px tall view at factor 1.2 gives 20, so every edge moves out
                    // 10 px.
                    float duration = (int) ((view.getHeight() * (scale - 1)) / 7.0);
                    duration /= 2;
                    left -= duration;
                    right += duration;
                    bottom += duration;
                    top -= duration;
                    // Growth stops once the current size passes four times the screen width or
                    // four times heightLimit. The check uses the size before this step, so one
                    // step can go past the limit.
                    if (view.getWidth() <= screenWidth * 4 && view.getHeight() <= heightLimit * 4) {
                        applyLayout((int) left, (int) top, (int) right, (int) bottom);
                    }
                } else {
                    float duration = (int) ((view.getHeight() * (1 - scale)) / 7.0);
                    duration /= 2;
                    left += duration;
                    right -= duration;
                    bottom -= duration;
                    top += duration;

                    // While shrinking, the edges are pinned so the view still covers
                    // 0..screenWidth across and 0..heightLimit down.
                    if (left >= 0) {
                        left = 0;
                    }
                    if (right <= screenWidth) {
                        right = screenWidth;
                    }
                    if (top >= 0) {
                        top = 0;
                    }
                    if (bottom <= heightLimit) {
                        bottom = heightLimit;
                    }
                    // Once width is no longer above initialWidth or height no longer above
                    // heightLimit, the view snaps back to the bounds recorded in attachTo.
                    if (view.getWidth() > initialWidth && view.getHeight() > heightLimit) {
                        applyLayout((int) left, (int) top, (int) right, (int) bottom);
                    } else {
                        applyLayout(startLeft, startTop, startRight, startBottom);
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }


    /**
     * Double tap toggles zoom on pre-24 devices. A view taller than heightLimit shrinks in steps
     * until it fits, and otherwise it grows in steps toward twice initialHeight.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // 左边距
            int left = view.getLeft();
            // 上边距
            int top = view.getTop();
            // 下边距
            int bottom = view.getBottom();
            // 右边距
            int right = view.getRight();
            /**
             * 高度超出时逐步缩小
             */
            if (view.getHeight() > heightLimit) {
                // Each pass moves every edge by half of 6% of the current height, then applies the
                // same pinning and snap-back as a pinch shrink. For example, 1000 px gives
                // (int)(300 / 5) = 60, so each edge moves 30 px. The loop runs inside the tap
                // callback with a 10 ms sleep per pass.
                while (view.getHeight() > heightLimit) {
                    int duration = (int) ((view.getHeight() * 0.3f) / 5.0);
                    left = view.getLeft() + duration / 2;
                    right = view.getRight() - duration / 2;
                    bottom = view.getBottom() - duration / 2;
                    top = view.getTop() + duration / 2;
                    if (left >= 0) {
                        left = 0;
                    }
                    if (right <= screenWidth) {
                        right = screenWidth;
                    }
                    if (top >= 0) {
                        top = 0;
                    }
                    if (bottom <= heightLimit) {
                        bottom = heightLimit;
                    }
                    if (view.getWidth() > initialWidth && view.getHeight() > heightLimit) {
                        applyLayout((int) left, (int) top, (int) right, (int) bottom);
                    } else {
                        applyLayout(startLeft, startTop, startRight, startBottom);
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                /**
                 * 否则逐步放大到初始高度的两倍
                 */
                if (view.getHeight() <= heightLimit) {
                    // Grows by the same step until the height reaches twice initialHeight. Each
                    // step is applied only while the width is at most three times screenWidth and
                    // the height at most three times heightLimit.
                    while (view.getHeight() < initialHeight * 2) {
                        int duration = (int) ((view.getHeight() * 0.3f) / 5.0);
                        left = view.getLeft() - duration / 2;
                        right = view.getRight() + duration / 2;
                        bottom = view.getBottom() + duration / 2;
                        top = view.getTop() - duration / 2;
                        if (view.getWidth() <= screenWidth * 3 && view.getHeight() <= heightLimit * 3) {
                            applyLayout((int) left, (int) top, (int) right, (int) bottom);
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * Shifts the pivot by the drag delta. A finger moving 20 px right gives x = −20, so a pivot at
     * 540 moves to 520. Depending on which side the new pivot falls, a negative coordinate is
     * raised to 0, and one past the width or height is lowered to it. A coordinate of exactly 0
     * lands in the last branch, which applies only the upper limits.
     */
    private void movePivot(float x, float y) {
        float pivotX = view.getPivotX() + x;
        float pivotY = view.getPivotY() + y;
        // 左上
        if (pivotX < 0 && pivotY < 0) {
            pivotX = 0;
            pivotY = 0;
        } else if (pivotX > 0 && pivotY < 0) {
            // 右上
            pivotY = 0;
            if (pivotX > view.getWidth()) {
                pivotX = view.getWidth();
            }
        } else if (pivotX < 0 && pivotY > 0) {
            // 左下
            pivotX = 0;
            if (pivotY > view.getHeight()) {
                pivotY = view.getHeight();
            }
        } else {
            // 右下
            if (pivotX > view.getWidth()) {
                pivotX = view.getWidth();
            }
            if (pivotY > view.getHeight()) {
                pivotY = view.getHeight();
            }
        }
        setPivot2(pivotX, pivotY);
    }

    /**
     * Enters single-finger drag mode and records the raw start point. It also decides, from the
     * size at touch-down, which axes may be dragged; these flags stay fixed until the next down.
     */
    private void handleDown(MotionEvent event) {
        touchMode = 1;
        lastRawX = (int) event.getRawX();
        lastRawY = (int) event.getRawY();

        // 初始宽度
        int initViewWidth = view.getWidth();
        // 初始高度
        int initViewHeight = view.getHeight();

        if (initViewHeight > heightLimit) {
            heightOverflow = true;
        } else {
            heightOverflow = false;
        }
        if (initViewWidth > widthLimit) {
            widthOverflow = true;
        } else {
            widthOverflow = false;
        }
    }

    private void handlePointerDown(MotionEvent event) {
        int n = event.getPointerCount();
        // Only the second finger, leaving exactly two pointers, enters pinch mode. A third finger
        // leaves the mode unchanged.
        if (n == 2) {
            touchMode = 2;
        }
    }

    private void handleMove(MotionEvent event) {
        if (touchMode == 1) {
            int left = view.getLeft();
            int right = view.getRight();
            int top = view.getTop();
            int bottom = view.getBottom();

            // 获取手指移动距离
            int xDistance = (int) (event.getRawX() - lastRawX);
            int yDistance = (int) (event.getRawY() - lastRawY);
            // Moves shorter than touchSlop are dropped without updating lastRawX and lastRawY, so
            // small deltas add up until they pass the slop.
            if (touchSlop > distance(xDistance, yDistance)) {
            } else {
                // 当前左边距
                left += xDistance;
                // 当前右边距
                right += xDistance;
                // 当前下边距
                bottom += yDistance;
                // 当前上边距
                top += yDistance;
                // 宽度溢出时才水平移动
                if (widthOverflow) {
                    // 当前左边距越界处理
                    if (left >= 0) {
                        // The left edge is pinned to 0, keeping the current width. The right-edge
                        // check below runs after this one and wins when both apply.
                        left = 0;
                        right = view.getWidth();
                    }
                    // 当前右边距越界处理
                    if (right <= screenWidth) {
                        // When the right edge reaches or passes inside the screen edge, the view
                        // is pinned to the right with its current width.
                        left = screenWidth - view.getWidth();
                        right = screenWidth;
                    }
                } else {
                    // 不滑动
                    left = view.getLeft();
                    right = view.getRight();
                }
                if (heightOverflow) {
                    // 当前上边距越界处理
                    if (top > 0) {
                        // Vertically, top may not go above 0, and bottom may not rise above
                        // startBottom, the bottom recorded in attachTo.
                        top = 0;
                        bottom = view.getHeight();
                    }
                    // 当前下边距越界处理
                    if (bottom <= startBottom) {
                        // Keeps the current height with the bottom edge pinned to the start
                        // bottom.
                        top = startBottom - view.getHeight();
                        bottom = startBottom;
                    }
                } else {
                    top = view.getTop();
                    bottom = view.getBottom();
                }
                // 宽度大于适配宽度或高度大于适配高度时才移动
                if (widthOverflow || heightOverflow) {
                    applyLayout(left, top, right, bottom);
                }
                // The last raw point moves only after a move past the slop, whether or not a
                // layout was applied.
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
            }
        }
    }

    /**
     * Returns the distance between the pointers at index 0 and 1, or 0 for any other pointer
     * count.
     */
    private double spacing(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        } else {
            return 0;
        }
    }

    /**
     * 恢复缩放原始状态
     */
    public void restore() {

        if (state == null) {
            reset();
            return;
        }

        // Reapplies whichever form attachTo, reset or saveState stored. From 24 on, only the saved
        // scaleX is applied, and to both axes.
        if (state.useLayoutBounds) {
            applyLayout(state.left, state.top, state.right, state.bottom);
        } else {
            setScale2(state.scaleX);
            setPivot2(state.pivotX, state.pivotY);
        }
    }

    /**
     * Applies one factor to both axes and forwards it to the channel listener when one is set.
     */
    public void setScale2(float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
        if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
            APPListenerHelper.getInstance().getOnChannelListener().setScale(scale);
        }
    }

    public void attachTo(View view) {
        this.view = view;

        // On the pre-24 path, the detectors, touch slop and screen width are set up only while a
        // detector is missing. The start bounds are re-recorded on every call unless the view sits
        // partly off screen.
        if (isPreNougat()) {

            state.useLayoutBounds = true;

            if (scaleDetector == null || gestureDetector == null) {
                Log.e("DragTouchView", "初始化");
                touchSlop = ViewConfiguration.getTouchSlop();
                screenWidth = SystemUtils.getScreenWidth(view.getContext());
                scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleListener());
                gestureDetector = new GestureDetector(new DoubleTapListener());
            }
            // 顶部或左侧小于0时不记录初始位置
            if (this.view.getTop() < 0 || this.view.getLeft() < 0) {
                Log.e("DragTouchView", "16：9的标准屏幕");
                // Returning here leaves the start bounds, initialWidth, initialHeight and
                // heightLimit at their earlier values, which are −1 and 0 on a first call.
                return;
            }
            startTop = this.view.getTop();
            startLeft = this.view.getLeft();
            startRight = this.view.getRight();
            startBottom = this.view.getBottom();
            initialWidth = this.view.getWidth();
            initialHeight = this.view.getHeight();
            // heightLimit takes the height at attach time, so the later zoom and drag checks treat
            // anything taller as overflow.
            heightLimit = initialHeight;

            Log.e("DragTouchView", "==========startTop" + startTop + "startLeft|" + startLeft + "startRight|" + startRight + "startBottom|" + startBottom + "initViewWidth|" + initialWidth + "initViewHeight|" + initialHeight);

        } else {
            state.useLayoutBounds = false;
            // From 24 on, the first saved state is scale 1 with the pivot at the centre. Integer
            // division drops the half pixel, so a 1081 px width gives 540.
            state.setScaleAndPivot(1, 1, this.view.getWidth() / 2, this.view.getHeight() / 2);
            Log.e("DragTouchView", "------------" + this.view.getWidth() / 2);
        }
    }

    public void setPivot2(float pivotX, float pivotY) {
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
            APPListenerHelper.getInstance().getOnChannelListener().setPivot(pivotX, pivotY);
        }
    }


    public boolean isPreNougat() {
        return Build.VERSION.SDK_INT < 24;
    }

    /**
     * 缩放重置
     */
    public void reset() {

        // Does nothing before attachTo has set a view.
        if (view == null) {
            return;
        }

        if (isPreNougat()) {
            // Before 24, the view returns to the attach-time bounds; from 24 on, it returns to
            // scale 1 with the pivot centred. The result is then saved so that restore returns to
            // it.
            applyLayout(startLeft, startTop, startRight, startBottom);
        } else {
            setScale2(1f);
            setScale2(1f);
            setPivot2(view.getWidth() / 2, view.getHeight() / 2);
        }

        saveState();
    }

    /**
     * 保存目前的放大状态
     */
    public void saveState() {
        if (state == null) {
            state = new SavedState();
            state.useLayoutBounds = isPreNougat();
        }

        if (isPreNougat()) {
            // setBounds takes left, right, top, bottom.
            state.setBounds(layoutLeft, layoutRight, layoutTop, layoutBottom);
        } else {
            // Reads the values back from the view, so whatever was last applied by setScale2 or
            // setPivot2 is captured.
            state.setScaleAndPivot(view.getScaleX(), view.getScaleY(), view.getPivotX(), view.getPivotY());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false when disabled or before attachTo, leaving the event to other handlers.
        if (!enabled || view == null) {
            return false;
        }

        // On the pre-24 path, every event goes to the double-tap detector and the drag and pinch
        // state machine. The scale detector's result becomes the return value.
        if (isPreNougat()) {
            if (gestureDetector == null || scaleDetector == null) {
                return false;
            }
            // 双击
            gestureDetector.onTouchEvent(event);
            int action = event.getAction();
            // Masking removes the pointer index bits, so secondary pointer down and up events
            // match their cases.
            action = action & MotionEvent.ACTION_MASK;
            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    // 第一根手指按下
                    handleDown(event);
                    break;
                // 第二根手指按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    handlePointerDown(event);
                    break;
                // 滑动
                case MotionEvent.ACTION_MOVE:
                    handleMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // 第一根手指抬起
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // 第二根手指抬起
                    touchMode = 0;
                    break;
                default:
                    break;
            }
            return scaleDetector.onTouchEvent(event);
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // From 24 on, pointerCount follows down and up events. Moves with one pointer pan
                // the pivot, moves with two change the scale, and moves with more do nothing.
                pointerCount = 1;
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                startX = startY = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The span is measured only when this down leaves exactly two pointers; otherwise
                // spacing gives 0.
                initialSpan = spacing(event);
                pointerCount++;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {
                    movePivot((float) (startX - event.getX()), (float) (startY - event.getY()));
                    startX = event.getX();
                    startY = event.getY();
                } else if (pointerCount == 2) {
                    // The scale grows by the change in span divided by the width. For example, a
                    // 100 px wider pinch on a 1000 px view adds 0.1 per move event, measured from
                    // the previous move event.
                    double newDist = spacing(event) - initialSpan;
                    initialSpan = spacing(event);

                    float scale = (float) (view.getScaleX() + newDist / view.getWidth());

                    // Scales of 3 or more are ignored and the current scale is kept. Anything
                    // below 1 snaps to 1, and exactly 1 is not applied.
                    if (scale > 1 && scale < 3) {
                        setScale2(scale);
                    } else if (scale < 1) {
                        setScale2(1);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;
        }
        // On this path every event is consumed.
        return true;
    }

}
