/*
 * Draws a translucent dark disc that fills the view's smaller side, and over it a white stroked
 * arc whose sweep follows progress. While showProgress is false, onDraw draws nothing.
 * startAnimation drives progress from 0 to maxProgress with a ValueAnimator. Its listeners reset
 * progress and hide the view when the animation ends or is cancelled. Callers make the indicator
 * visible with setShowProgress(true), because the animation only changes progress and never shows
 * the view itself.
 */
package com.privilin.hmcp.widgets.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privilin.hmcp.utils.LogUtils;

public class CircularProgressIndicatorView extends View {
    private static final String TAG = CircularProgressIndicatorView.class.getSimpleName();
    private Paint progressPaint;
    private Paint backgroundPaint;
    /**
     * Read as a percentage. onDraw always divides it by 100, so with maxProgress at 100 a finished
     * animation sweeps a full 360 degrees.
     */
    private float progress = 0;
    /**
     * Overwritten with width/20 on every draw, so the initial 5 only matters before the first
     * onDraw.
     */
    private int progressWidth = 5;
    private ValueAnimator animator;
    private int maxProgress = 100;
    private boolean showProgress = false;

    public CircularProgressIndicatorView(Context context) {
        super(context);
        init();
    }

    public CircularProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.argb(77, 0, 0, 0)); // 设置背景颜色和透明度
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate(); // 重绘视图以更新显示状态
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showProgress) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Integer division: a 200px-wide view gets a 10px stroke. A view narrower than 20px gets
        // 0, which Paint draws as a one-pixel hairline.
        progressWidth = width/20;
        LogUtils.i(TAG,"==touchModeSlide===progressWidth=" + progressWidth);

        // The arc's radius is pulled in by one full stroke width, and the stroke is centred on the
        // path, so half a stroke of the disc stays visible outside the arc. For a 200x100 view:
        // min 100, half 50, minus 10 gives 40.
        float radius = Math.min(width, height) / 2.0f - progressWidth; // 减一个stroke width以适应视图边界
        float bgRadius = Math.min(width, height) / 2.0f; // 外层圆形背景铺满视图
        float x = width / 2.0f;
        float y = height / 2.0f;

        RectF rect = new RectF(x - radius, y - radius, x + radius, y + radius);
        // 绘制背景
        RectF bgRect = new RectF(x - bgRadius, y - bgRadius, x + bgRadius, y + bgRadius);
        canvas.drawOval(bgRect, backgroundPaint);

        // 进度百分比换算为圆弧扫过的角度
        float angle = progress/100 * 360;

        progressPaint.setStrokeWidth(progressWidth);
        LogUtils.i(TAG,"==touchModeSlide===sweepAngle=" + angle + " progress=" + progress);
        // Angles are measured clockwise from three o'clock, so -135 starts the arc at the upper
        // left and it grows clockwise. useCenter false draws only the rim, not a wedge.
        canvas.drawArc(rect, -135, angle, false, progressPaint);
    }

    /**
     * Any running animation is cancelled first; its cancel listener resets progress and hides the
     * view, and the previous visibility is restored before the new animator is created.
     */
    public  void startAnimation(long duration) {
        if (animator != null) {
             boolean wasShowing = showProgress;
             animator.cancel();
             setShowProgress(wasShowing);
        }
        // ofInt produces Integer values, which is why the update listener casts the animated value
        // to int. Progress therefore moves in whole steps.
        animator = ValueAnimator.ofInt(0, maxProgress);
        animator.setDuration(duration); // 设置动画时长
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LogUtils.i(TAG,"==touchModeSlide===animation.getAnimatedValue()=" + animation.getAnimatedValue());
                setProgress((int) animation.getAnimatedValue());
            }
        });

        // 设置动画结束/取消时的监听器
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setProgress(0);
                setShowProgress(false);
            }

            // ValueAnimator calls onAnimationEnd after onAnimationCancel as well, so a cancel runs
            // this reset twice.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setProgress(0);
                setShowProgress(false);
            }
        });

        animator.start();
    }

    /**
     * When no animator exists, this only zeroes progress and leaves showProgress as it was.
     * Otherwise cancel() runs the listeners, which also hide the view.
     */
    public void cancelAnimation() {
        LogUtils.i(TAG,"==touchModeSlide===animation.cancelAnimation()=");
        if (animator != null) {
            animator.cancel();
        }
        setProgress(0);
    }
}
