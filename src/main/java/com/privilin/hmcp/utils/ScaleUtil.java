/*
 * Computes one scale factor for a set of rectangles, such as the key areas of a virtual keyboard,
 * from two limits. For each overlapping pair, it takes the gap between their leading edges on the
 * axis where the overlap is thinner, relative to the lagging rect's size, and keeps the smallest
 * such ratio. For each rect, it also takes the scale at which the rect reaches MIN_SIZE and keeps
 * the largest such value. The result is the larger of the two limits, so the minimum-size limit
 * wins over the overlap limit.
 */
package com.privilin.hmcp.utils;

import android.graphics.Rect;

import com.privilin.hmcp.Constants;

import java.util.List;

public class ScaleUtil {

    private static final String TAG = ScaleUtil.class.getSimpleName();

    public static final int MIN_SIZE = Constants.CONFIG_VIRTUAL_KEYBOARD_SCALE_MIN_SIZE;

    public static float calculateScaleFactor(List<Rect> rectList) {
        float fixScale = 0.0F;
        // A null list or one with fewer than two rects returns 1.0 without checking sizes.
        if (rectList == null || rectList.size() < 2) {
            return fixScale + 1.0F;
        }
        // Starting at 1.0 means that with no overlapping pairs the overlap limit stays 1.0.
        float scaleForIntersect = 1.0F;
        for (int currIndex = 0; currIndex < rectList.size(); currIndex++) {
            final int startIndex = currIndex + 1;
            for (int nextIndex = startIndex; nextIndex < rectList.size(); nextIndex++) {

                Rect currRect = rectList.get(currIndex);
                Rect nextRect = rectList.get(nextIndex);

                // Rect.intersects needs a non-empty overlap, so rects that only share an edge are
                // not treated as overlapping.
                boolean isIntersect = Rect.intersects(currRect, nextRect);
                if (isIntersect) {
                    //重叠区域
                    Rect croppedRect = new Rect();
                    croppedRect.set(Math.max(currRect.left, nextRect.left), Math.max(currRect.top, nextRect.top),
                            Math.min(currRect.right, nextRect.right), Math.min(currRect.bottom, nextRect.bottom));
                    //计算缩放比例
                    boolean isShouldFixForWidth = croppedRect.width() <= croppedRect.height();

                    float scale;
                    // For example, curr (0,0,100,100) and next (80,0,180,100) overlap in a region
                    // 20 wide and 100 tall, so widths are compared. After the swap, curr.left is
                    // 80 and next spans 0 to 100, so the scale is 80 / 100 = 0.8.
                    if (isShouldFixForWidth) {
                        // The swap puts the rect further right in currRect so the difference is
                        // not negative; it only changes the local variables, not the list.
                        if (currRect.left < nextRect.left) {
                            Rect tempRect = currRect;
                            currRect = nextRect;
                            nextRect = tempRect;
                        }
                        // Equal left edges give 0, which then becomes the overlap limit.
                        scale = (currRect.left - nextRect.left) / (float) nextRect.width();
                        if (scale < scaleForIntersect) {
                            scaleForIntersect = scale;
                        }
                    } else {
                        if (currRect.top < nextRect.top) {
                            Rect tempRect = currRect;
                            currRect = nextRect;
                            nextRect = tempRect;
                        }
                        // Same as the width case but along the vertical axis, using top edges and
                        // the lagging rect's height.
                        scale = (currRect.top - nextRect.top) / (float) nextRect.height();
                        if (scale < scaleForIntersect) {
                            scaleForIntersect = scale;
                        }
                    }
                }
            }
        }
        // Starting at 0 means the largest per-rect value found in the loop decides this limit.
        float minScaleForDimension = 0.0F;
        for (Rect rect : rectList) {
            int w = rect.width();
            int h = rect.height();

            // The scale at which this rect's larger side reaches MIN_SIZE, using whichever of
            // width or height gives the smaller scale. A rect with zero width and height gives
            // Infinity.
            float widthScale = MIN_SIZE / (float) w;
            float heightScale = MIN_SIZE / (float) h;
            float scale = Math.min(widthScale, heightScale);
            // For a 200x100 rect, the rect's scale is min(MIN_SIZE/200, MIN_SIZE/100) =
            // MIN_SIZE/200; the loop keeps the largest of these values across all rects.
            if (scale > minScaleForDimension) {
                minScaleForDimension = scale;
            }

        }
        LogUtils.i(TAG, "=preCheckScale=minScaleForDimension=" + minScaleForDimension);
        // For example, an overlap limit of 0.8 and a size limit of 0.3 give 0.8.
        fixScale = Math.max(scaleForIntersect, minScaleForDimension);
        return fixScale;

    }
}
