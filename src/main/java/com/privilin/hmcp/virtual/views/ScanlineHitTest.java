/*
 * Precomputes, for each row of a bitmap, the span between its leftmost and rightmost pixels with
 * nonzero alpha, stored as fractions of the width. hitTest then checks whether a normalized touch
 * point lies inside the span of its row. calculateScanlines must run before hitTest; before that,
 * or after clear, hitTest returns false. Only the outer bounds of each row are kept, so
 * transparent gaps inside a row still count as hits.
 */
package com.privilin.hmcp.virtual.views;

import android.graphics.Bitmap;

import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描线命中测试算法
 * 用于检测虚拟键盘浮层图片的透明/非透明区域
 */
public class ScanlineHitTest {
    private static final String TAG = "ScanlineHitTest";

    /**
     * Also set after a null, recycled or zero-sized bitmap; scanlines is then empty, so every
     * hitTest returns false.
     */
    private boolean isCalculated = false;
    private List<float[]> scanlines; // 每个元素是 [startX, endX] 表示该行的非透明区域（相对值0-1）
    private int imageWidth;
    private int imageHeight;

    public ScanlineHitTest() {
    }

    /**
     * 计算Bitmap的扫描线数据
     *
     * @param bitmap 要计算的图片（非透明/透明值参考）
     */
    public void calculateScanlines(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils.w(TAG, "calculateScanlines: bitmap is null or recycled");
            scanlines = new ArrayList<>();
            isCalculated = true;
            return;
        }

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        if (imageWidth <= 0 || imageHeight <= 0) {
            LogUtils.w(TAG, "calculateScanlines: invalid bitmap size");
            scanlines = new ArrayList<>();
            isCalculated = true;
            return;
        }

        scanlines = new ArrayList<>(imageHeight);

        // 计算步长，根据图片大小调整精度
        int step = 1;
        // Example: a 300x120 image uses step 2, so rows 0, 2, 4 and onward are scanned and every
        // second column is sampled in each of them.
        if (imageWidth > 200 || imageHeight > 200) {
            // 大图片使用采样提高性能
            step = 2;
        }

        // 逐行扫描
        for (int y = 0; y < imageHeight; y += step) {
            float[] lineData = scanLine(bitmap, y, step);
            scanlines.add(lineData);

            // 如果使用了采样，需要复制数据到相邻的行
            if (step > 1 && y + step < imageHeight) {
                // The same array is appended again for each skipped row so that the list index
                // keeps matching the pixel row; those rows share one array instance.
                for (int i = 1; i < step; i++) {
                    scanlines.add(lineData);
                }
            }
        }

        isCalculated = true;
        LogUtils.d(TAG, "calculateScanlines: completed, width=" + imageWidth + ", height=" + imageHeight + ", step=" + step);
    }

    /**
     * 扫描单行像素
     *
     * @param bitmap 图片
     * @param y      当前扫描行
     * @param step   采样步长
     * @return float数组，[0]是起始X（相对值），[1]是结束X（相对值）；如果该行全透明，返回[-1, -1]
     */
    private float[] scanLine(Bitmap bitmap, int y, int step) {
        int startX = -1;
        int endX = -1;

        // 从左到右扫描，找到第一个非透明像素
        for (int x = 0; x < imageWidth; x += step) {
            if (isPixelNonTransparent(bitmap, x, y)) {
                startX = x;
                break;
            }
        }

        // 如果没找到非透明像素，返回 [-1, -1] 表示全透明
        if (startX == -1) {
            return new float[]{-1, -1};
        }

        // 从右到左扫描，找到最后一个非透明像素
        for (int x = imageWidth - 1; x >= startX; x -= step) {
            // The right-to-left pass stops at startX, since the left pass found nothing
            // non-transparent before it.
            if (isPixelNonTransparent(bitmap, x, y)) {
                endX = x;
                break;
            }
        }

        // 如果从右到左没找到，同样按全透明处理
        if (endX == -1) {
            return new float[]{-1, -1};
        }

        // 转换为相对值（0-1）
        float relativeStartX = (float) startX / imageWidth;
        // Dividing by the width means a span ending on the last column gives (width-1)/width, not
        // 1. For a width of 200, columns 50 and 149 become 0.25 and 0.745.
        float relativeEndX = (float) endX / imageWidth;
        return new float[]{relativeStartX, relativeEndX};
    }

    /**
     * 检查像素是否非透明
     *
     * @param bitmap 图片
     * @param x      X坐标
     * @param y      Y坐标
     * @return 如果像素不全透明返回true
     */
    private boolean isPixelNonTransparent(Bitmap bitmap, int x, int y) {
        if (x < 0 || x >= imageWidth || y < 0 || y >= imageHeight) {
            return false;
        }

        try {
            // Bitmap.getPixel returns a packed ARGB int, so shifting right by 24 and masking gives
            // the alpha byte.
            int pixel = bitmap.getPixel(x, y);
            // alpha 在高8位，值为0表示全透明，255表示全不透明
            int alpha = (pixel >> 24) & 0xFF;
            return alpha > 0; // 只要不是全透明就算非透明
        } catch (Exception e) {
            // A failed read is logged and treated as transparent.
            LogUtils.e(TAG, "isPixelNonTransparent error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 执行命中测试
     *
     * @param x_touch 触摸点X坐标（相对值0-1）
     * @param y_touch 触摸点Y坐标（相对值0-1）
     * @return 如果触摸点位于非透明区域返回true
     */
    public boolean hitTest(float x_touch, float y_touch) {
        if (!isCalculated || scanlines == null || scanlines.isEmpty()) {
            return false;
        }

        // 检查坐标是否在有效范围内
        if (x_touch < 0 || x_touch > 1 || y_touch < 0 || y_touch > 1) {
            // Both coordinates must already be normalized to the image; 0 and 1 themselves are
            // accepted.
            return false;
        }

        // 将相对坐标转换为行索引
        int lineIndex = (int) (y_touch * imageHeight);
        // Truncation picks the row. With a height of 100, y 0.355 gives row 35, while y of exactly
        // 1 gives 100, which this range check rejects.
        if (lineIndex < 0 || lineIndex >= scanlines.size()) {
            return false;
        }

        // 获取该行的扫描数据
        float[] lineData = scanlines.get(lineIndex);

        // 获取非透明区域的起始和结束X坐标
        float startX = lineData[0];

        float endX = lineData[1];

        // 如果起始X为-1，表示该行全透明
        if (startX < 0 || endX < 0) {
            return false;
        }

        LogUtils.w(TAG, "hitTest: normalizedX:"+x_touch+" -> firstX,lastX" + startX  + ", " + endX + "");

        // 判断触摸点是否在非透明区域内
        return x_touch >= startX && x_touch <= endX;
    }

    /**
     * 检查是否已进行计算
     *
     * @return 是否已计算
     */
    public boolean isCalculated() {
        return isCalculated;
    }

    /**
     * 清空计算数据
     */
    public void clear() {
        // After clearing, hitTest returns false until calculateScanlines runs again.
        scanlines = null;
        isCalculated = false;
        imageWidth = 0;
        imageHeight = 0;
    }
}
