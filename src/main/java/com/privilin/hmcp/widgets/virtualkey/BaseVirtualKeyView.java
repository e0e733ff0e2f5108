/*
 * Base for virtual key drawers. The constructor prepares a filled background paint and a centred
 * white 20sp text paint, and each subclass draws one key from a PointCoord onto a canvas.
 * setSurfaceSize should come before drawVirtualKey, because key positions are multiplied by the
 * stored surface size.
 */
package com.privilin.hmcp.widgets.virtualkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.privilin.hmcp.beans.PointCoord;

public abstract class BaseVirtualKeyView {

    protected Context context;
    protected Paint buttonPaint;  // 按钮背景画笔
    protected Paint textPaint;    // 文字画笔

    /**
     * surface尺寸，用于绘制按键时，根据surface尺寸和按键相对位置得到实际的绘制位置
     */
    protected float surfaceWidth;
    protected float surfaceHeight;

    // 默认按键尺寸
    protected final int DEFAULT_KEY_WIDTH = 54;
    protected final int DEFAULT_KEY_HEIGHT = 54;

    public BaseVirtualKeyView(Context context) {
        this.context = context;
        buttonPaint = new Paint();
        buttonPaint.setStyle(Paint.Style.FILL);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setColor(Color.parseColor("#3B4A59"));
        buttonPaint.setFilterBitmap(true);
        buttonPaint.setDither(true);
        textPaint = new Paint();
        int textSize = 20;
        textPaint.setColor(Color.WHITE);
        // The size is converted as sp with the context's display metrics, so the text follows the
        // user's font scale setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                textSize, context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER); // 文字居中对齐
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setFilterBitmap(true);
        textPaint.setDither(true);
    }

    /**
     * Subclasses call this to adjust paints before drawing, for example at the start of
     * drawVirtualKey.
     */
    protected abstract void setupPaint();

    /**
     * 绘制虚拟按键
     *
     * @param canvas      画布
     * @param coord       按键坐标
     * @param scaleX      横向缩放比例
     * @param scaleY      纵向缩放比例
     */
    public abstract void drawVirtualKey(Canvas canvas, PointCoord coord, float scaleX, float scaleY);

    /**
     * 设置surface尺寸
     */
    public void setSurfaceSize(float width, float height) {
        // Both values start at 0, so a key drawn before this call is centred on the canvas origin.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }
}
