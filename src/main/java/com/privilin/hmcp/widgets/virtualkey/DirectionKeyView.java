/*
 * Draws the direction pad as one drawable background centred on the key's relative position and
 * scaled by scaleX and scaleY. The drawable is loaded once in the constructor through
 * ResourceManager. A key with a zero width or height gets a 138dp square before it is drawn.
 */
package com.privilin.hmcp.widgets.virtualkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.ResourceManager;

public class DirectionKeyView extends BaseVirtualKeyView {

    private Drawable background;

    public DirectionKeyView(Context context) {
        super(context);
        background = ResourceManager.getInstance().getResources().getDrawable(R.mipmap.privilin_orientation_key_bg);
    }

    @Override
    protected void setupPaint() {
        // 不需要设置画笔
    }

    @Override
    public void drawVirtualKey(Canvas canvas, PointCoord coord, float scaleX, float scaleY) {
        setupPaint();
        // A zero width or height writes 138dp into both fields of the passed coord, so the default
        // stays on that object for later draws.
        if (coord.w == 0 || coord.h == 0) {
            coord.w = dp2px(context, 138);
            coord.h = dp2px(context, 138);
        }
        if (background != null) {
            // The centre is the relative position times the surface size and scale, and the scaled
            // key size is halved on each side. Example: x 0.5, width 1000, scaleX 1 and w 138 give
            // left 431 and right 569.
            int left = (int) (coord.x * surfaceWidth * scaleX - coord.w * scaleX / 2);
            int top = (int) (coord.y * surfaceHeight * scaleY - coord.h * scaleY / 2);
            int right = (int) (coord.x * surfaceWidth * scaleX + coord.w * scaleX / 2);
            int bottom = (int) (coord.y * surfaceHeight * scaleY + coord.h * scaleY / 2);

            background.setBounds(left, top, right, bottom);
            background.draw(canvas);
        }
    }

    private int dp2px(Context context, float dp) {
        // Converts using ResourceManager's display metrics. The int cast drops the fractional
        // pixels.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, ResourceManager.getInstance().getResources().getDisplayMetrics());
    }
}
