/*
 * Draws a round on-screen controller button that, when its center is pressed, opens a pie menu of
 * combine-key entries around it and reports the sector the finger was over when it lifts. Touches
 * arrive in onElementTouchEvent, which presses the button, notifies click, long-click and release
 * listeners, tracks the selected sector with caculateArea during moves and passes that index to
 * the round-menu listener on release. Drawing runs through onElementDraw, which uses the radius
 * and center computed in onSizeChanged, draws sectors and labels while the center is held, then
 * draws the inner button face. In move mode, touches go to the drag listener and onMove and
 * onMoveUp reposition the view instead.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.controller.input.virtualController.entity.CombineKeyEntity;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.manager.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RoundMenuButton extends VirtualControllerElementNew implements OnMoveDistanceListener {
    private static final String TAG = "RoundMenuButton";
    /**
     * View movement must stay below this many pixels on each axis between down and up for a
     * move-mode touch to count as an edit click.
     */
    public static final int LEAST_DISTANCE = 5;
    /**
     * Radius of the central press zone, one third of mRadius; a down inside it opens the menu and
     * moves inside it leave the selection unchanged.
     */
    private float innerRadius;
    private boolean isPressCenterView;
    /**
     * Outer radius of the pie, set in onSizeChanged to 90% of half the shorter side.
     */
    private float mRadius;
    /**
     * Replaced in onSizeChanged by a fifth of the radius.
     */
    private float mTextSize = 20;//默认字体大小
    //扇形相关画笔
    private Paint mPaintArc;
    /**
     * One label arc per sector, rebuilt on every menu draw in drawPanItem and read by index in
     * drawText, so both rely on the same entry order.
     */
    private ArrayList<Path> mArcPaths;
    private Paint mPaintCicle;
    //字体画笔
    private Paint mPaintItemStr;
    //遥感内部圆心坐标
    private float centerX, centerY;
    //平均每个扇形区域的角度
    private float mItemAnge;
    //渲染扇形的上下文
    private RectF rectFPan, rectFStr;

    private DigitalButtonNew.OnRoundMenuUplistener mOnRoundMenuUplistener;
    /**
     * Zero-based sector index, or -1 for no selection; reset to -1 after every release.
     */
    private int currentSelectIndex = -1;
    private List<CombineKeyEntity> mList = new ArrayList<>();
    /**
     * init overwrites this with 0x72 before any paint uses it.
     */
    private int defaultAlpha = 255;

    private String bgNId = null;
    private String bgHId = null;

    private String srcId = null;
    /**
     * While true, drawInnerCircle draws the highlight background in place of the normal one; set
     * on down and move, cleared on release.
     */
    private boolean bShowHLBg = false;

    private List<DigitalButtonNew.DigitalButtonListener> listeners = new ArrayList<>();
    private OnEditClickListener mOnEditClickListener;
    private String text = "";
    /**
     * Delay in milliseconds before a press that is still held triggers onLongClick on the
     * listeners.
     */
    private long timerLongClickTimeout = 3000;
    private Timer timerLongClick = null;
    private TimerLongClickTimerTask longClickTimerTask = null;


    private final Paint paint = new Paint();
    /**
     * The button whose press this one is mirroring in checkMovement, or null; cleared on every
     * down.
     */
    private RoundMenuButton movingButton = null;
    private Paint textPaint;
    /**
     * Only buttons with equal layer values affect each other in checkMovement.
     */
    private int layer;

    public RoundMenuButton(VirtualControllerNew controller, int id, int layerIn, Context context, int fSize, String srcStr) {
        super(controller, context, id);
        layer = layerIn;
        mContext = context;
        fontSize = fSize;
        text = srcStr;
        // Must run here so mPaintItemStr exists before onSizeChanged sets its text size.
        init();
    }

    public void setList(List<CombineKeyEntity> list) {
        // A null list keeps the current one.
        if (list != null) {
            this.mList = list;
        }
        if (mList.size() != 0) {
            // Integer division: with 7 entries this is 51, not 51.43; drawPanItem gives the last
            // sector the remainder and caculateArea clamps into it. An empty list leaves the old
            // angle in place.
            mItemAnge = 360 / mList.size();
        }

    }

    /**
     * 设置图标
     *
     * @param srcId
     */
    public void setIcon(String bgNormalId, String bgHLightId, String srcId) {
        // Drawables are resolved from these ids on every drawInnerCircle call, so storing them and
        // invalidating is enough to show the new images.
        bgNId = bgNormalId;
        bgHId = bgHLightId;
        this.srcId = srcId;
        invalidate();
    }

    @Override
    public void onMove(int dx, int dy) {
        // Moves the view with layout() only, which gives immediate feedback but is not kept in the
        // layout params; onMoveUp stores the final position.
        this.layout(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);
    }

    @Override
    public void onMoveUp(int dx, int dy) {
        // Writing the position into the margins lets it survive the next layout pass; the drag
        // listener is then told the new top-left corner.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.setMargins(getLeft() + dx, getTop() + dy, 0, 0);
        this.setLayoutParams(layoutParams);
        mOnDragTouchListener.updateViewPosition(this, getLeft() + dx, getTop() + dy);
    }

    public void setOnRoundMenuUplistener(DigitalButtonNew.OnRoundMenuUplistener onRoundMenuUplistener) {
        this.mOnRoundMenuUplistener = onRoundMenuUplistener;
    }

    boolean inRange(float x, float y) {
        // Strict bounds test in parent coordinates, so a point exactly on an edge counts as
        // outside.
        return this.getX() < x && this.getX() + this.getWidth() > x &&
               this.getY() < y && this.getY() + this.getHeight() > y;
    }

    /**
     * Makes this button follow selfButton's press while the point lies inside it on the same
     * layer, and drops a press taken from selfButton when the point leaves. A change fires the
     * matching click or release callback and records or clears movingButton; the result tells
     * whether the state changed.
     */
    public boolean checkMovement(float x, float y, RoundMenuButton selfButton) {
        if (selfButton.layer != this.layer) {
            return false;
        }

        // Earlier state, compared after the updates below to detect a change.
        boolean press = isPressed();

        // A press held for another button is left alone here; only one taken from selfButton
        // itself is dropped.
        if ((movingButton != null && selfButton != movingButton) || !inRange(x, y)) {
            if (selfButton == movingButton) {
                setPressed(false);
            }
        }
        else {
            if (isPressed() != selfButton.isPressed()) {
                setPressed(selfButton.isPressed());
            }
        }
        if (press != isPressed()) {
            if (isPressed()) {
                movingButton = selfButton;
                onClickCallback();
            }
            else {
                movingButton = null;
                onReleaseCallback();
            }
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //初始化数据
        mRadius = Math.min(w, h) / 2 * 0.9f;
        innerRadius = mRadius / 3;
        //获取正中央的坐标点
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        //扇形绘制的矩形
        rectFPan = new RectF(-mRadius, -mRadius, mRadius, mRadius);
        // Labels run along a circle at five sevenths of the radius, about 64.3 for a radius of 90,
        // inside the sector edges.
        rectFStr = new RectF(-mRadius / 7 * 5,
                -mRadius / 7 * 5,
                mRadius / 7 * 5,
                mRadius / 7 * 5);
        //初始化字体大小（默认为半径的1/5）
        mTextSize = mRadius / 5;
        //字体画笔大小
        mPaintItemStr.setTextSize(mTextSize);
    }

    private void checkMovementForAllButtons(float x, float y) {
        List<VirtualControllerElementNew> elements =
                virtualController.getElements();
        for (VirtualControllerElementNew element : elements) {
            // Offers the point to every other RoundMenuButton so each can take over or drop this
            // button's press.
            if (element != this) {
                if (element instanceof RoundMenuButton) {
                    RoundMenuButton b = (RoundMenuButton) element;
                    b.checkMovement(x, y, this);
                }
            }
        }
    }

    private void init() {
        // Translucent alpha shared by the sector fill and the circle paint reset on release.
        defaultAlpha = 0x72;
        //初始化画笔，包括画扇形和字体的画笔
        mPaintArc = new Paint();
        mPaintArc.setColor(Color.BLACK);
        mPaintArc.setAlpha(defaultAlpha);
        mPaintArc.setStyle(Paint.Style.FILL);

        mPaintItemStr = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintItemStr.setColor(Color.WHITE);
        mPaintItemStr.setStrokeWidth(3.0f);
        mPaintItemStr.setTextAlign(Paint.Align.CENTER);
        //Path数组
        mArcPaths = new ArrayList<>();
        mPaintCicle = new Paint();
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void addDigitalButtonListener(DigitalButtonNew.DigitalButtonListener l) {
        listeners.add(l);
    }

    public void setEditListener(OnEditClickListener listener) {
        mOnEditClickListener = listener;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onElementDraw(Canvas canvas, int alpha) {
        canvas.drawColor(Color.TRANSPARENT);
        //画布平移
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // Longer text gets a smaller size argument: four or more characters use 14, three 17, two
        // 19, and shorter or null text 25.
        if (text != null && text.length() >= 4) {
            textPaint.setTextSize(getPercent(getWidth() / 2, (float) 14));
        }
        else if (text != null && text.length() >= 3) {
            textPaint.setTextSize(getPercent(getWidth() / 2, (float) 17));
        }
        else if (text != null && text.length() >= 2) {
            textPaint.setTextSize(getPercent(getWidth() / 2, (float) 19));
        }
        else {
            textPaint.setTextSize(getPercent(getWidth() / 2, (float) 25));
        }

        // The pie only appears while the center is held; sectors come before labels because
        // drawPanItem rebuilds the paths drawText reads.
        if (isPressCenterView) {
            if (mList.size() == 0) {
                return;
            }
            //遍历添加每个扇形
            drawPanItem(canvas);//绘制扇形
            //绘制字体
            drawText(canvas);
        }
        //绘制内界面状态
        drawInnerCircle(canvas, alpha);
    }

    private void drawInnerCircle(Canvas canvas, int alpha) {

        // Ids that isFromNetWork accepts are not loaded here, so their drawables stay null.
        Drawable normalBg = null;
        Drawable highlightBg = null;
        Drawable srcDrawable = null;
        // a failing check skips loading of all remaining drawables
        try {
            if (bgNId != null && bgNId.length() > 0) {
                if (!isFromNetWork(bgNId)) {
                    try {
                        normalBg = ResourceManager.getDrawable(bgNId);
                    } catch (Exception ignored) {
                    }
                }
            }

            if (bgHId != null && bgHId.length() > 0) {
                if (!isFromNetWork(bgHId)) {
                    try {
                        highlightBg = ResourceManager.getDrawable(bgHId);
                    } catch (Exception ignored) {
                    }
                }
            }

            // This lookup has no inner catch, so a failure lands in the outer one and srcDrawable
            // stays null.
            if (srcId != null && srcId.length() > 0) {
                if (!isFromNetWork(srcId))
                    srcDrawable = ResourceManager.getDrawable(srcId);
            }
        } catch (Exception ignored) {}

        // With no highlight drawable, the highlight state makes normalBg null and sends drawing to
        // the rectangle branch below.
        if (bShowHLBg) {
            normalBg = highlightBg;
        }
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();//获取与字体相关属性的值，自己画的时候需要自己计算

        if (normalBg != null) {
            normalBg.setAlpha(alpha);
            // The background spans from a quarter of the size left and up to a quarter right and
            // down of the center.
            normalBg.setBounds(-getWidth() / 4, -getHeight() / 4, getWidth() / 4, getHeight() / 4);
            normalBg.draw(canvas);
            // Text takes precedence; the source icon is drawn only when text is null or empty.
            if (text != null && text.length() > 0) {
                textPaint.setAlpha(alpha);
                // Shifting the baseline by half of top plus bottom centers the text vertically:
                // for top -20 and bottom 5 it lands at y 7.
                canvas.drawText(text, 0, -(fontMetrics.bottom + fontMetrics.top) / 2, textPaint);
            }
            else if (srcDrawable != null) {
                // Centers the icon at its intrinsic size, half on each side of the origin.
                int srcWidth = srcDrawable.getIntrinsicWidth() / 2;
                int srcHeight = srcDrawable.getIntrinsicHeight() / 2;
                srcDrawable.setBounds(-srcWidth, -srcHeight, srcWidth, srcHeight);
                srcDrawable.draw(canvas);
            }
        }
        else {
            // Without a background drawable, a rectangle inset by the current stroke width and the
            // text are drawn with the shared paint.
            canvas.drawRect(-getWidth() / 2 + paint.getStrokeWidth(), -getHeight() / 2 + paint.getStrokeWidth(),
                    getWidth() / 2 - paint.getStrokeWidth(),
                    getHeight() / 2 - paint.getStrokeWidth(), paint);

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth() / 2);
            paint.setAlpha(alpha);

            canvas.drawText(text, 0, -(fontMetrics.bottom + fontMetrics.top) / 2, paint);
        }
    }

    private void drawText(Canvas canvas) {
        //逐个绘制扇形区域上的文字
        for (int i = 0; i < mList.size(); i++) {
            // Paths come from the drawPanItem call just before, so index i matches entry i;
            // entries with empty names get no label.
            Path path = mArcPaths.get(i);
            if (!TextUtils.isEmpty(mList.get(i).name)) {
                canvas.drawTextOnPath(mList.get(i).name, path, 0, 0, mPaintItemStr);
            }
        }
    }

    private void drawPanItem(Canvas canvas) {
        //记录当前开始的角度
        float startAnger = 0;
        mArcPaths.clear();
        //遍历添加每个扇形
        for (int i = 1; i <= mList.size(); i++) {
            //设置当前点击的背景颜色
            if (currentSelectIndex + 1 == i) {
                mPaintArc.setColor(Color.BLUE);
            }
            else {
                mPaintArc.setColor(Color.BLACK);
            }
            mPaintArc.setAlpha(defaultAlpha);

            //将扇形的轮廓添加进path
            Path p = new Path();
            float itemAnger = mItemAnge;
            //最后一个将剩余的全添加
            if (i == mList.size()) {
                // The last sector absorbs the division remainder so the pie closes at 360: with 7
                // entries it spans 360 - 6 * 51 = 54 degrees.
                itemAnger = 360 - (mList.size() - 1) * mItemAnge;
            }
            p.addArc(rectFStr, startAnger, itemAnger);

            //记录path以便于刷新后校验点击区域
            mArcPaths.add(p);

            //绘制饼状图每个区域的扇形
            canvas.drawArc(rectFPan, startAnger, itemAnger, true, mPaintArc);

            //计算下次绘制的起始处
            startAnger = startAnger + mItemAnge;
        }
    }

    private class TimerLongClickTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own background thread, so listeners' onLongClick is called from
            // there rather than the UI thread.
            onLongClickCallback();
        }
    }

    private void onClickCallback() {
        // Each press notifies listeners and starts a new Timer that fires onLongClick after
        // timerLongClickTimeout unless onReleaseCallback cancels it first.
        for (DigitalButtonNew.DigitalButtonListener l : listeners) {
            l.onClick();
        }
        timerLongClick = new Timer();
        longClickTimerTask = new TimerLongClickTimerTask();
        timerLongClick.schedule(longClickTimerTask, timerLongClickTimeout);
    }

    private void onLongClickCallback() {
        for (DigitalButtonNew.DigitalButtonListener l : listeners) {
            l.onLongClick();
        }
    }

    private void onReleaseCallback() {
        for (DigitalButtonNew.DigitalButtonListener l : listeners) {
            l.onRelease();
        }
        // Cancelling here stops a pending long click when the press ends within the timeout.
        if (timerLongClick != null)
            timerLongClick.cancel();
        if (longClickTimerTask != null)
            longClickTimerTask.cancel();
    }

    /**
     * View position at down, compared on release to tell a move-mode tap from a drag.
     */
    private float actionX, actionY;
    private float downx,downY;
    @Override
    public boolean onElementTouchEvent(MotionEvent event) {
        final float x = this.getX();
        final float downX = event.getX();
        final float y = this.getY();
        final float downY = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // Secondary pointers are handled like the first finger, so each new pointer restarts
            // the press.
            case MotionEvent.ACTION_POINTER_DOWN:
                actionX = getX();
                actionY = getY();

                this.downx = event.getRawX();
                this.downY = event.getRawY();

                // Any press mirrored through checkMovement is forgotten on a fresh down.
                movingButton = null;
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);
                }
                //点击区域
                setPressed(true);
                // In edit mode no click is reported and the menu does not open; the touch only
                // drags or highlights the button.
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()){
                    onClickCallback();
                    // Distance from the view center, in the same view-local coordinates as centerX
                    // and centerY.
                    double rCenter = Math.sqrt(Math.pow(event.getX() - centerX, 2) + Math.pow(event.getY() - centerY, 2));
                    if (rCenter > innerRadius) {
                        // Returning false leaves the rest of the gesture unhandled here. The click
                        // callback and the long-click timer have already been started by this
                        // point, so the press is undone and released before returning.
                        setPressed(false);
                        onReleaseCallback();
                        return false;
                    } else {
                        isPressCenterView = true;
                    }
                }
                bShowHLBg = true;
                invalidate();
                break;
            // In move mode moves drag the view; otherwise they pick a sector.
            case MotionEvent.ACTION_MOVE:
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);

                } else {
                    //算此刻手指触摸的位置,与中心距离
                    double rCenter = Math.sqrt(Math.pow(event.getX() - centerX, 2) + Math.pow(event.getY() - centerY, 2));
                    // Coming back to the center keeps the earlier selection, so lifting there
                    // still reports the last sector chosen.
                    if (rCenter <= innerRadius) {// 在中心范围不做处理
                        return true;
                    }
                    // The index is only reported on release.
                    currentSelectIndex = caculateArea(event.getX(), event.getY());
                    bShowHLBg = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isAllowToMove()) {
                    // With under 5 pixels of view movement on both axes, for example 3 right and 2
                    // down, the touch counts as an edit click.
                    if (mOnEditClickListener != null && Math.abs(getX() - actionX) < LEAST_DISTANCE && Math.abs(getY() - actionY) < LEAST_DISTANCE)
                        mOnEditClickListener.onClick();
                }

                //手指抬起时setPress
                setPressed(false);
                bShowHLBg = false;

                // Release is reported only outside edit mode, matching the click sent on down.
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()){
                    onReleaseCallback();
                }
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);
                }
                //点击区域
                if (!isAllowToMove()) {
                    isPressCenterView = false;
                    mPaintCicle.setColor(Color.BLACK);
                    mPaintCicle.setAlpha(defaultAlpha);
                    invalidate();
                    // Stays -1 when the finger never left the center or the list is empty, so
                    // nothing is reported.
                    if (currentSelectIndex != -1) {
                        mOnRoundMenuUplistener.onTouchUp(currentSelectIndex);
                    }
                }
                currentSelectIndex = -1;
                break;
        }
        return true;
    }

    public int caculateArea(float x, float y) {
        // Screen y grows downward, so the angle runs clockwise from 3 o'clock like Canvas arcs. A
        // point straight above the center gives -π/2, angle 90, flipped to 270; with 4 entries of
        // 90 degrees that is sector 3.
        double radians = Math.atan2(y - centerY, x - centerX);
        int angle = (int) (180 * Math.abs(radians) / Math.PI);
        if (radians < 0) {
            angle = 360 - angle;
        }
        // The clamp folds the remainder into the last sector: with 7 entries at 51 degrees, 359
        // gives 7 and becomes 6. An empty list yields -1, the clamp bound.
        return Math.min((int) (angle / mItemAnge), mList.size() - 1);
    }
}
