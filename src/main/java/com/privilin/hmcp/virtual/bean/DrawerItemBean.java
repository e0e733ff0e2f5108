/*
 * Holds the drawing state of one on-screen virtual control built from an HmVirtualViewBean: its
 * bitmaps, screen rectangle, labels and text paints. calcName derives the label and the joined key
 * string from the source, and updateTextSize then sizes both text paints from the item height and
 * width; updateTextSize returns early while name is null, so calcName has to run first. Static
 * frames are drawn with drawBitmap and drawText. When editing with animation enabled, startShake
 * runs two looping animators that keep writing currentAngle, currentX and currentY, which
 * drawBitmapAnim reads on every frame, and stopShake puts those values back to the unrotated item
 * center.
 */
package com.privilin.hmcp.virtual.bean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.BitmapRef;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;

import java.util.Locale;
import java.util.Random;

public class DrawerItemBean {
    /**
     * item原图。备份一份原图，主要用于移动和编辑时可以重置(成新图)
     */
    public BitmapRef itemDownBitmapRef = new BitmapRef();
    /**
     * item成新图，绘图用
     */
    public BitmapRef itemUpBitmapRef = new BitmapRef();
    /**
     * item中心图
     */
    public BitmapRef itemCenterBitmapRef = new BitmapRef();
    /**
     * item当前绘图（包含移动和编辑等）
     */
    public Bitmap itemCurrentBitmap;
    /**
     * x移动距离 相对左上角
     */
    public float itemOffset = 0;
    /**
     * y初始值 相对左上角
     */
    public float startOffset = 0;
    /**
     * y最终值 相对左上角
     */
    public float endOffset = 0;
    /**
     * 相对初始值偏移
     */
    public float relativeOffset = 0f;
    /**
     * item图左上角x坐标 相对屏幕
     */
    public int x;
    /**
     * item图左上角y坐标 相对屏幕
     */
    public int y;
    /**
     * 图中心点位置(旋转时)
     */
    public int centerX;
    public int centerY;
    /**
     * item图宽度
     */
    public int width;
    /**
     * item图高度
     */
    public int height;

    /**
     * Model this item is drawn from; getPosition, getName, getHideText and calcName all read it
     * directly, so it must be set before any of them is called.
     */
    public HmVirtualViewBean source;

    /**
     * Key names of the source joined with "+", built by calcName; for example keys Ctrl and A give
     * "Ctrl+A".
     */
    public String rawName;

    /**
     * Label drawn as the main text; calcName falls back to rawName when the source name is empty.
     */
    public String name;

    /**
     * True when calcName finds that the label alone does not show the bound keys, so a smaller
     * raw-key line is drawn under it (only while HmVirtualDeviceManager.showRawKey is also true).
     */
    public boolean needShowRawKey;

    /**
     * Optional paint; updateTextSize sizes it to height / ROCKER_CENTER_BITMAP_SCALE / 2 only when
     * it is non-null.
     */
    public Paint rockerCenterTextPaint;

    public Paint mTextPaint;
    public Paint mRawTextPaint;

    /**
     * Upward shift of the main label when the raw-key line is shown, set by updateTextSize to a
     * tenth of the height.
     */
    public int textShowRawOffsetY;

    public HmVirtualViewBean getSource() {
        return source;
    }

    public void setSource(HmVirtualViewBean source) {
        this.source = source;
    }

    public Bitmap getItemDownBitmap() {
        return itemDownBitmapRef.get();
    }

    public void setItemDownBitmap(Bitmap itemDownBitmap) {
        itemDownBitmapRef.setDefault(itemDownBitmap);
    }

    public Bitmap getItemUpBitmap() {
        return itemUpBitmapRef.get();
    }

    public void setItemUpBitmap(Bitmap itemUpBitmap) {
        itemUpBitmapRef.setDefault(itemUpBitmap);
    }

    public Bitmap getItemCurrentBitmap() {
        return itemCurrentBitmap;
    }

    public void setItemCurrentBitmap(Bitmap itemCurrentBitmap) {
        this.itemCurrentBitmap = itemCurrentBitmap;
    }

    public float getItemOffset() {
        return itemOffset;
    }

    public void setItemOffset(float itemOffset) {
        this.itemOffset = itemOffset;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(float startOffset) {
        this.startOffset = startOffset;
    }

    public float getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(float endOffset) {
        this.endOffset = endOffset;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public HmVirtualViewBean.PositionDTO getPosition() {
        return source.getPosition();
    }

    /**
     * Returns an empty string rather than null, so drawText can rely on the isEmpty check.
     */
    public String getName() {
        if (source.getName() == null)
            return "";
        return source.getName();
    }

    public boolean getHideText() {
        return source.getHideText();
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    private static final String TAG = DrawerItemBean.class.getSimpleName();

    protected final int ROCKER_CENTER_BITMAP_SCALE = 5;

    public DrawerItemBean() {
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE); // 字体颜色
        mTextPaint.setAntiAlias(true);  // 抗锯齿
        mTextPaint.setTextAlign(Paint.Align.CENTER); // 设置文本对齐方式
        mRawTextPaint = new Paint();
        mRawTextPaint.setColor(Color.WHITE); // 字体颜色
        mRawTextPaint.setAntiAlias(true);  // 抗锯齿
        mRawTextPaint.setTextAlign(Paint.Align.CENTER); // 设置文本对齐方式
    }

    // 用于旋转和平移的矩阵
    protected Matrix matrix = new Matrix();
    protected Matrix centerIconMatrix = new Matrix();

    protected Random random;
    protected Canvas mCanvas;

    // 动画时长
    protected static final long ANIM_DURATION_ROTATE = 400;
    protected static final long ANIM_DURATION_MOVE = 400;

    // 当前旋转角度
    protected float currentAngle = 0.0f;

    // 最大旋转角度
    protected final static float MAX_ANGLE = 4.50f;

    // 当前移动的位置
    protected float currentX = 0.0f;
    protected float currentY = 0.0f;

    // 半径，用于确定圆的位置
    protected final float radius = 3.0f;

    protected ValueAnimator rotateAnim;
    protected ValueAnimator moveAnim;

    /**
     * Both progress arguments are fractions of one cycle (0 to 1), so a shake restarted on a new
     * item can continue in phase with the others.
     */
    public void startShake(float currentAngleProgress,float currentCircleProgress) {
        // 旋转动画
        rotateAnim = ValueAnimator.ofFloat(-MAX_ANGLE, MAX_ANGLE, -MAX_ANGLE);
        rotateAnim.setDuration(ANIM_DURATION_ROTATE);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());//内插器，匀速
        // setFrameDelay is static on ValueAnimator, so this 16 ms frame delay applies to every
        // animator in the process, not only this item.
        ValueAnimator.setFrameDelay(16);//16毫秒
        rotateAnim.addUpdateListener(animation -> {
            currentAngle = (float) animation.getAnimatedValue();
        });

        rotateAnim.start();
        // Seeks into the cycle; for example progress 0.5 gives 200 ms, the point where the angle
        // has swung from -4.5 to +4.5 degrees.
        rotateAnim.setCurrentPlayTime((long) (currentAngleProgress * ANIM_DURATION_ROTATE));//回播
        // 重复时把播放时间折回一个周期内
        rotateAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationRepeat(Animator animation) {
                long playTime = rotateAnim.getCurrentPlayTime();
                // Folds the accumulated play time back into one cycle, for example 1000 ms becomes
                // 1000 % 400 = 200 ms, keeping the same phase.
                rotateAnim.setCurrentPlayTime(playTime % ANIM_DURATION_ROTATE);
            }
        });
        rotateAnim.start();

        // 位置动画
        moveAnim = ValueAnimator.ofFloat(0, 1);
        moveAnim.setDuration(ANIM_DURATION_MOVE);
        moveAnim.setRepeatCount(ValueAnimator.INFINITE);
        moveAnim.setInterpolator(new LinearInterpolator());//内插器，匀速
        moveAnim.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            // One full circle per 400 ms cycle; t = 0.25 gives angle π/2, so currentX stays at the
            // item center x and currentY sits 3 px below the center y.
            float angle = (float) (2 * Math.PI * t);
            // 计算当前位置
            currentX = x + width / 2.0f + (float) (radius * Math.cos(angle));
            currentY = y + height / 2.0f + (float) (radius * Math.sin(angle));
        });
        moveAnim.setCurrentPlayTime((long) (currentCircleProgress * ANIM_DURATION_MOVE));//回播
        // 重复时把播放时间折回一个周期内
        moveAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationRepeat(Animator animation) {
                long playTime = moveAnim.getCurrentPlayTime();
                moveAnim.setCurrentPlayTime(playTime % ANIM_DURATION_MOVE);
            }
        });
        moveAnim.start();
    }

    public void stopShake() {
        currentAngle = 0;
        // Stops on the exact item center, so drawBitmapAnim draws the bitmap unrotated where
        // drawBitmap would put it.
        currentX = x + width / 2.0f;
        currentY = y + height / 2.0f;
        if (rotateAnim != null) rotateAnim.cancel();
        if (moveAnim != null) moveAnim.cancel();
    }

    /**
     * Draws the up bitmap and the optional center icon, both rotated by currentAngle about their
     * own centers and moved so those centers land on (currentX, currentY). Those fields are
     * written only by startShake's listener and stopShake, so one of them must have run for the
     * bitmap to appear on the item.
     */
    public void drawBitmapAnim(Canvas canvas, Paint cPaint) {
        Bitmap bitmap = itemUpBitmapRef.get();
        if (bitmap == null) return;
        if (matrix == null || canvas == null || cPaint == null) return;

        canvas.save();

        matrix.reset();
        float centerX = bitmap.getWidth() / 2.0f;
        float centerY = bitmap.getHeight() / 2.0f;


        // Rotation is applied before translation so it turns the bitmap about its own middle;
        // translating first would swing it around a point away from the item.
        matrix.postRotate(currentAngle, centerX, centerY);
        matrix.postTranslate(currentX - centerX, currentY - centerY);

        canvas.drawBitmap(bitmap, matrix, cPaint);


        Bitmap bitmapCenter = itemCenterBitmapRef.get();
        if (bitmapCenter != null) {
            centerIconMatrix.reset();
            float nCenterX = bitmapCenter.getWidth() / 2.0f;
            float nCenterY = bitmapCenter.getHeight() / 2.0f;

            centerIconMatrix.postRotate(currentAngle, nCenterX, nCenterY);
            // Uses the icon's own half size, so the icon center coincides with the main bitmap
            // center even when the sizes differ.
            centerIconMatrix.postTranslate(currentX - nCenterX, currentY - nCenterY);
            canvas.drawBitmap(bitmapCenter, centerIconMatrix, cPaint);
        }

        canvas.restore();
    }

    public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, Paint paint) {
        if (canvas == null || bitmap == null || paint == null) return;
        canvas.drawBitmap(bitmap, x, y, paint);
        Bitmap bitmapCenter = itemCenterBitmapRef.get();
        if (bitmapCenter != null) {
            int bitmapWidth = bitmapCenter.getWidth();
            int bitmapHeight = bitmapCenter.getHeight();
            // Centers the icon in the item rectangle using integer division; width 100 and icon
            // width 40 give an offset of 30.
            canvas.drawBitmap(bitmapCenter, x + (width - bitmapWidth) / 2, y + (height - bitmapHeight) / 2, paint);
            LogUtils.d(TAG, String.format(Locale.ENGLISH, "draw center pic bitmapWidth = %d, bitmapHeight = %d, centerX = %d, centerY = %d, width = %d, height = %d", bitmapWidth, bitmapHeight, x + (width - bitmapWidth) / 2, y + (height - bitmapHeight) / 2, width, height));
        }
    }

    public void drawTextAnim(Canvas canvas, String longText, float extraWidth, float extraHeight, Paint cPaint, Paint mRawTextPaint, boolean isRawTxt) {
        if (TextUtils.isEmpty(longText))
            return;
        if (cPaint == null || canvas == null)
            return;
        canvas.save();
        canvas.translate(extraWidth, extraHeight);
        canvas.setMatrix(matrix);
        // Calculate the x and y coordinates to draw the text
        float textX = itemCurrentBitmap.getWidth() / 2.0f;
        // ascent is negative and descent positive, so half their absolute sum moves the baseline
        // down to center the glyphs vertically; ascent -20 and descent 5 give an offset of 7.
        int textYOffset = (int) (Math.abs(mTextPaint.ascent() + mTextPaint.descent()) / 2.0f);
        int textY = textYOffset + height / 2;
        if (isRawTxt && needShowRawKey && HmVirtualDeviceManager.showRawKey) {
            // Raw-key line sits below the label: with height 120 and text size 30 the baseline is
            // textY - 12 + 15 + 15.
            canvas.drawText(longText, textX, textY - textShowRawOffsetY + mTextPaint.getTextSize() / 2 + height / 8.0f, mRawTextPaint);
        } else {
            // Draw the text
            canvas.drawText(longText, textX, needShowRawKey && HmVirtualDeviceManager.showRawKey ? textY - textShowRawOffsetY : textY, cPaint);
        }

        canvas.restore();
    }

    public void drawText(Canvas canvas, int x, int y, float alpha, boolean hideText) {
        String text = this.getName();
        // The source's hide flag suppresses both the label and the raw-key line, whereas the
        // hideText argument only chooses static over animated drawing.
        if (getHideText())
            return;
        if (text == null || text.isEmpty())
            return;
        int textYOffset = (int) (Math.abs(mTextPaint.ascent() + mTextPaint.descent()) / 2.0f);
        int textY = textYOffset + height / 2 + y;
        // When the raw key is shown, the main label moves up by textShowRawOffsetY and the raw
        // line is drawn below it.
        if (needShowRawKey && HmVirtualDeviceManager.showRawKey) {
            textY -= textShowRawOffsetY;
            // Static drawing is used outside edit mode, when edit animation is disabled in
            // Constants, or when hideText is true; otherwise drawTextAnim is used.
            if (!HmVirtualDeviceManager.editMode || !Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION || hideText) {
                drawTextWithAlpha(canvas, rawName, x + width / 2.0f, textY + mTextPaint.getTextSize() / 2 + height / 8.0f, mRawTextPaint, alpha);
            } else {
                drawTextAnim(canvas, rawName, x + width / 2.0f, textY + mTextPaint.getTextSize() / 2 + height / 8.0f, mTextPaint, mRawTextPaint, true);
            }
        }
        if (!HmVirtualDeviceManager.editMode || !Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION || hideText) {
            drawTextWithAlpha(canvas, text, x + width / 2, textY, mTextPaint, alpha);
        } else {
            drawTextAnim(canvas, name, x + y / 2.0f, textY, mTextPaint, mTextPaint, false);
        }
    }

    private void drawTextWithAlpha(Canvas canvas, String text, float x, float y, Paint paint, float alpha) {
        if (canvas == null || text == null || paint == null) {
            return;
        }

        // Scales the paint's current alpha rather than overwriting it and restores it afterwards,
        // so the value set by setTransparency survives on the shared paint.
        int originalAlpha = paint.getAlpha();
        paint.setAlpha((int) (originalAlpha * alpha));

        canvas.drawText(text, x, y, paint);

        paint.setAlpha(originalAlpha);
        LogUtils.d(TAG, String.format(Locale.ENGLISH, "Drawing text with alpha: %.2f, text: %s", alpha, text));
    }

    public void calcName() {
        name = source.getName();
        StringBuilder builder = new StringBuilder();
        // source.getKeys() is iterated here before the null checks below, so it must be non-null
        // when calcName is called.
        for (HmVirtualViewBean.KeysDTO keysDTO : source.getKeys()) {
            builder.append(keysDTO.getKey());
            builder.append("+");
        }
        // Drops the trailing "+"; with no keys the builder stays empty and rawName is "".
        if (builder.length() > 0) builder.delete(builder.length() - 1, builder.length());
        rawName = builder.toString();
        if (TextUtils.isEmpty(name)) {
            needShowRawKey = false;
            name = rawName;
        } else if (source.getKeys() != null && source.getKeys().size() > 1) {
            needShowRawKey = true;
        } else if (source.getKeys() != null && (source.getKeys().size() == 1) && !(name.equals(source.getKeys().get(0).getKey()))) {
            needShowRawKey = true;
        }
        LogUtils.i("DrawerItemBean", "needShowDraw=" + needShowRawKey + ";" + source.getName());
    }

    public void updateTextSize() {
        if (mTextPaint == null || mRawTextPaint == null) return;
        if (name == null) return;

        // Short labels (under 4 characters) get a larger size; with height 120 this is 30,
        // otherwise 25, before shrinking to fit the width.
        if (name.length() < 4) mTextPaint.setTextSize(1.0f * height / 4);
        else
            mTextPaint.setTextSize(1.0f * height / 4.8f);

        checkTextSize(name, getAvailableWidth(), mTextPaint);

        textShowRawOffsetY = (int) ((1.0f * height) / 10);
        // With height 120 the raw text size is 20 and textShowRawOffsetY is 12.
        mRawTextPaint.setTextSize(1.0f * height / 6);
        checkTextSize(rawName, getAvailableWidth(), mRawTextPaint);

        if (rockerCenterTextPaint != null)
            rockerCenterTextPaint.setTextSize(1.0f * height / ROCKER_CENTER_BITMAP_SCALE / 2);
    }

    public void setTransparency(float alpha) {
        if (mTextPaint != null) {
            mTextPaint.setAlpha((int) (255f * alpha));
        }
        if (mRawTextPaint != null) {
            // Raw text is kept at 80% of the label opacity; alpha 1 gives 255 for the label and
            // 204 for the raw text.
            mRawTextPaint.setAlpha((int) (255f * alpha * 0.8f));
        }
    }


    private void checkTextSize(String text, float availableWidth, Paint resultTextPaint) {
        if (needTextScale(text, availableWidth, resultTextPaint)) {
            resultTextPaint.setTextSize(calculateTextSize(text, availableWidth, resultTextPaint));
        }
    }

    protected float getAvailableWidth() {
        // Leaves 5% of the width free on each side, since the text is drawn centered.
        return width * 0.90f;
    }

    private boolean needTextScale(String text, float availableWidth, Paint textPaint) {
        return (text != null && !text.isEmpty() && textPaint.measureText(text) > availableWidth);
    }

    /**
     * The first step sets the size to availableWidth itself; if the text is still too wide, the
     * size is scaled by available over measured width. For example, with size 50 the text measures
     * 220 against 180, size 180 then measures about 792, and the result is 180 × 180 / 792 ≈ 40.9
     * when width grows linearly with size. The paint is left at the returned size.
     */
    protected float calculateTextSize(String text, float availableWidth, Paint resultTextPaint) {
        float maxSize = resultTextPaint.getTextSize();
        float tempSize;
        if (resultTextPaint.measureText(text) > availableWidth) {
            tempSize = maxSize * (availableWidth / maxSize);
            resultTextPaint.setTextSize(tempSize);
            if (resultTextPaint.measureText(text) > availableWidth) {
                tempSize = tempSize * (availableWidth / resultTextPaint.measureText(text));
                resultTextPaint.setTextSize(tempSize);
            }
        } else {
            tempSize = maxSize;
        }
        return tempSize;
    }
}
