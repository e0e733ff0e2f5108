package com.privilin.hmcp.widgets.virtualkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.privilin.hmcp.beans.PointCoord;

/**
 * A plain key: a rounded button with its name in the middle.
 */
public class NormalVirtualKeyView extends BaseVirtualKeyView {

    public NormalVirtualKeyView(Context context) {
        super(context);
    }

    @Override
    protected void setupPaint() {
        buttonPaint.setAlpha(255);
        textPaint.setAlpha(255);
    }

    @Override
    public void drawVirtualKey(Canvas canvas, PointCoord coord, float scaleX, float scaleY) {
        setupPaint();
        // A key with no size gets the default size, written back into coord so later draws reuse
        // it.
        if (coord.w == 0 || coord.h == 0) {
            coord.w = dp2px(DEFAULT_KEY_WIDTH);
            coord.h = dp2px(DEFAULT_KEY_HEIGHT);
        }
        // coord.x and coord.y are fractions of the surface: x 0.5 on a 1920-wide surface at scale
        // 1 puts the center at 960.
        float centerX = coord.x * surfaceWidth * scaleX;
        float centerY = coord.y * surfaceHeight * scaleY;
        float halfW = coord.w * scaleX / 2;
        float halfH = coord.h * scaleY / 2;
        RectF rect = new RectF(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
        // Corner radius is half the shorter half-side: a 200x100 key gets radius 25.
        float radius = Math.min(halfW, halfH) / 2;
        canvas.drawRoundRect(rect, radius, radius, buttonPaint);
        if (coord.buttonName != null) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent plus descent centers the text
            // vertically on centerY.
            float baseline = centerY - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(String.valueOf(coord.buttonName), centerX, baseline, textPaint);
        }
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
