/*
 * Shows an animated image decoded as a Movie from a raw resource, scaled down to fit the measure
 * limits and centred in the view. While it plays, each onDraw picks the frame from the time
 * elapsed since mMovieStart and schedules the next redraw, which makes a self-sustaining loop. The
 * loop stops when the view is paused or hidden, and the visibility and screen callbacks start it
 * again.
 */
package com.privilin.hmcp.device.input.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import com.privilin.hmcp.business.ResourceManager;

public class GifView extends View {
    private static final int DEFAULT_MOVIE_VIEW_DURATION = 1000;

    private long mMovieStart = 0;
    private int mCurrentAnimationTime = 0;
    private Movie mMovie;
    private float mScale;
    private int mMeasureMovieWidth;
    private int mMeasureMovieHeight;
    private float mMeasureLeft;
    private float mMeasureTop;
    private boolean mVisible = true;
    /**
     * Starts paused, so the first frame stays until play() is called.
     */
    private boolean mIsPaused = true;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, int resource) {
        super(context);
        // -1 means no image: the view then measures to its suggested minimum and draws nothing.
        if (resource != -1) {
            mMovie = Movie.decodeStream(ResourceManager.getInstance().getResources().openRawResource(resource));
        }
    }

    public void play() {
        if (mIsPaused) {
            mIsPaused = false;
            // Shifts the start back by the time already shown, so playback resumes at the paused
            // frame instead of jumping.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
            invalidate();
        }
    }

    public void pause() {
        if (!mIsPaused) {
            mIsPaused = true;
            // One redraw shows the frozen frame; because the view is paused, onDraw schedules no
            // further redraws.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);

            float scaleW = 1.0f;
            float scaleH = 1.0f;
            int movieWidth = mMovie.width();
            int movieHeight = mMovie.height();
            // The image is only ever shrunk. For a 400x200 image with limits of 200x200, scaleW is
            // 2 and scaleH is 1, so mScale is 0.5 and the view measures 200x100, keeping the
            // aspect ratio.
            if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    scaleW = (float) movieWidth / maximumWidth;
                }
            }

            int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
            if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    scaleH = (float) movieHeight / maximumHeight;
                }
            }

            mScale = 1f / Math.max(scaleW, scaleH);
            mMeasureMovieWidth = (int) (movieWidth * mScale);
            mMeasureMovieHeight = (int) (movieHeight * mScale);

            setMeasuredDimension(mMeasureMovieWidth, mMeasureMovieHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Centres the image. A 300-wide view showing a 200-wide image gets a left offset of 50.
        mMeasureLeft = (getWidth() - mMeasureMovieWidth) / 2f;
        mMeasureTop = (getHeight() - mMeasureMovieHeight) / 2f;

        mVisible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            if (!mIsPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    public void invalidateView() {
        if (mVisible) {
            // From API 16, the redraw is tied to the next animation frame; it is skipped while the
            // view is hidden, which ends the loop.
            if (Build.VERSION.SDK_INT >= 16) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    public void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();
        // 如果第一帧，记录起始时间
        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        // 取出动画的时长
        int dur = mMovie.duration();

        // The fallback avoids a modulo by zero. With 2500 ms elapsed and a duration of 1000, the
        // frame time is 500.
        if (dur == 0) {
            dur = DEFAULT_MOVIE_VIEW_DURATION;
        }
        // 算出需要显示第几帧
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);
        canvas.save();
        canvas.scale(mScale, mScale);
        // The canvas is scaled, so the offsets are divided by mScale to land back in view pixels:
        // 50 / 0.5 draws at 100 scaled units, which is 50 px.
        mMovie.draw(canvas, mMeasureLeft / mScale, mMeasureTop / mScale);
        canvas.restore();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Redraws only change visible output when the view is playing or needs its paused frame
        // redrawn.
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }
}
