/*
 * Paces rendering to about one frame per 42 ms and keeps a pts-sorted map of per-frame info.
 * renderRelease counts frames against a rolling eight-frame window. queueInputBuffer, getFrameInfo
 * and removeFrameInfo share the map under its own lock, while the pacing fields are used without
 * it.
 */
package io.welvilio.vr;

import android.util.LongSparseArray;

public class RenderFpsDetector {


    private long mRenderStartMs;
    private int mRealRenderCount;

    private final LongSparseArray<Object> mFrameInfoQueue = new LongSparseArray<>();

    /**
     * 队列中是否存在此帧
     *
     * @param pts 帧的 pts
     * @return true 存在
     */
    public boolean isInQueue(long pts) {
        synchronized (mFrameInfoQueue) {
            int index = mFrameInfoQueue.indexOfKey(pts);
            return index >= 0;
        }
    }


    /**
     * @return true 可以进行 onVsyncPulse
     */
    public boolean renderRelease(long pts) {
        // Frame n of a window (n = 0..7) passes once more than n*42 ms have elapsed since the
        // window start; for example, n = 3 needs over 126 ms. A rejected frame leaves the count
        // unchanged, and at a window's first call 0 ms have elapsed, so that call passes only by
        // pts.
        long nowTimeMs = getNowTimeMs();
        if (mRenderStartMs == 0) {
            mRenderStartMs = nowTimeMs;
        }

        //已计数8帧后 重新计数
        if (mRealRenderCount >= 8) {
            mRenderStartMs = nowTimeMs;
            mRealRenderCount = 0;
        }


        //已渲染的帧数超过了按时间计算的约束 则不去渲染
        long tickInterval = nowTimeMs - mRenderStartMs;
        boolean isAfterSync = tickInterval > (mRealRenderCount * 42);
        //pts 小于 140ms 时不受约束直接渲染 其余帧间隔控制在约42ms
        boolean canRender = pts < 140L || isAfterSync;
        if (canRender) {
            mRealRenderCount++;
        }

        return canRender;
    }


    public Object getFrameInfo(long pts) {
        synchronized (mFrameInfoQueue) {
            return mFrameInfoQueue.get(pts);
        }
    }

    public Object removeFrameInfo(long pts) {
        synchronized (mFrameInfoQueue) {
            // LongSparseArray keeps keys sorted, so removing index 0 through the key's index drops
            // this frame and every earlier pts; an absent pts gives a negative index, removes
            // nothing and returns null.
            int index = mFrameInfoQueue.indexOfKey(pts);
            Object frameInfo = mFrameInfoQueue.get(pts);
            for (int i = 0; i <= index; i++) {
                mFrameInfoQueue.removeAt(0);
            }
            return frameInfo;
        }
    }


    /**
     * 加入队列
     *
     * @param pts       pts
     * @param frameInfo info
     */
    public void queueInputBuffer(long pts, Object frameInfo) {
        synchronized (mFrameInfoQueue) {
            mFrameInfoQueue.put(pts, frameInfo);
        }
    }


    public int cacheSize() {
        synchronized (mFrameInfoQueue) {
            return mFrameInfoQueue.size();
        }
    }

    /**
     * 清空所有缓存
     */
    public void clear() {
        synchronized (mFrameInfoQueue) {
            mFrameInfoQueue.clear();
        }
    }


    private long getNowTimeMs() {
        // nanoTime is monotonic, so intervals ignore wall-clock changes.
        return System.nanoTime() / 1000 / 1000;
    }

}
