/*
 * Draws a single dashed guide line across the whole screen, chosen by mDirection: a horizontal
 * line at mLandY across the screen width, or a vertical line at mPortraitX down the screen height.
 * Callers give the screen size in the constructor and then set the direction and position. The
 * setters only store values, so a change shows on the next draw.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/**
 * 绘制对齐线条
 */

public class HmVirtualAlignLineView extends View {
    public static final int LAND_DIRECTION = 0;
    public static final int PORTRAIT_DIRECTION = 1;
    private Paint mAlignPaint;
    /**
     * Defaults to 0, which is LAND_DIRECTION; any value other than the two constants draws
     * nothing.
     */
    private int mDirection;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mLandY;
    private int mPortraitX;


    public HmVirtualAlignLineView(Context context) {
        super(context);
    }

    public HmVirtualAlignLineView(Context context, int screenWidth, int screenHeight) {
        super(context);

        mAlignPaint = new Paint();
        mAlignPaint.setStrokeWidth(2F);
        mAlignPaint.setColor(0xA8FFE4);
        mAlignPaint.setStyle(Paint.Style.STROKE);
        // setColor replaces the alpha as well, so this call has to follow it to draw the line at
        // 153 of 255 opacity.
        mAlignPaint.setAlpha(153);
        // Dashes are 10 px drawn then 10 px skipped, starting at phase 0.
        mAlignPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        mAlignPaint.setAntiAlias(true);

        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    public void setDirection(int direction){
        mDirection = direction;
    }

    public void setLandY(int landY) {
        mLandY = landY;
    }

    public void setPortraitX(int portraitX) {
        mPortraitX = portraitX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDirection == LAND_DIRECTION){
            // 横屏
            drawLandLine(canvas, mLandY);
        } else if (mDirection == PORTRAIT_DIRECTION){
            // 竖屏
            drawPortraitLine(canvas, mPortraitX);
        }
    }

    /**
     * For example, mLandY 300 with a screen width of 1920 draws from (0,300) to (1920,300) in this
     * view's coordinates.
     */
    private void drawLandLine(Canvas canvas, int y){
        canvas.drawLine(0, y, mScreenWidth, y, mAlignPaint);
    }

    private void drawPortraitLine(Canvas canvas, int x){
        canvas.drawLine(x, 0, x, mScreenHeight, mAlignPaint);
    }
}
