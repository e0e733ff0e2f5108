/*
 * Tracks the left, center and right x edges and the top, center and bottom y edges of one virtual
 * view's rectangle, and owns six line views placed at those coordinates. The constructor and
 * updateAlignLinesView compute the same six values from x, y, width and height and push them into
 * the line views. While a view is dragged, drawAlignLines compares these values with the helper of
 * every other view in the list set by updateVirtualViewList, and draws a line wherever two values
 * lie within 1 pixel. Nothing is drawn unless isMovingState is true, the manager is in edit mode
 * and the cloud-keyboard edit config flag is off.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.graphics.Canvas;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class HmVirtualAlignLinesHelper {

    /**
     * Views to compare against. It starts empty and is replaced only by a non-empty list, so
     * drawing is skipped until one is supplied.
     */
    private List<HmBaseVirtualView> mHmBaseVirtualViewList = new ArrayList<>();
    /**
     * The view that owns this helper. It is skipped during comparison so a view never aligns with
     * its own edges.
     */
    private HmBaseVirtualView mMoveView;
    /**
     * Set and cleared by the owning view's touch handling. It gates drawing so lines appear only
     * during a drag.
     */
    public boolean isMovingState = false;

    //竖向对齐线
    private HmVirtualAlignLineView mPortraitLeftBaseline;
    private HmVirtualAlignLineView mPortraitCenterBaseline;
    private HmVirtualAlignLineView mPortraitRightBaseline;

    /**
     * Public so that other views' helpers can read these edges while comparing. The center is
     * truncated, e.g. x=10, width=25 gives 10 + 12.5 = 22.5, stored as 22.
     */
    public int minPortraitX;
    public int mCenterPortraitX;
    public int maxPortraitX;

    //横向对齐线
    private HmVirtualAlignLineView mLandTopBaseline;
    private HmVirtualAlignLineView mLandCenterBaseline;
    private HmVirtualAlignLineView mLandBottomBaseline;


    public int minLandY;
    public int mCenterLandY;
    public int maxLandY;

    public HmVirtualAlignLinesHelper(int x, int y, int width, int height,
                                     int horizontalLineWidth, int verticalLineHeight,
                                     Context ctx, HmBaseVirtualView moveView) {
        mMoveView = moveView;

        minPortraitX = x;
        mCenterPortraitX = (int) (x + width * 0.5f);
        maxPortraitX = x + width;

        minLandY = y;
        mCenterLandY = (int) (y + height * 0.5f);
        maxLandY = y + height;

        mPortraitLeftBaseline = new HmVirtualAlignLineView(ctx, horizontalLineWidth, verticalLineHeight);
        // Direction 1 is used for the three vertical lines positioned by x; the horizontal lines
        // below use 0 and are positioned by y.
        mPortraitLeftBaseline.setDirection(1);
        mPortraitLeftBaseline.setPortraitX(minPortraitX);

        mPortraitCenterBaseline = new HmVirtualAlignLineView(ctx, horizontalLineWidth, verticalLineHeight);
        mPortraitCenterBaseline.setDirection(1);
        mPortraitCenterBaseline.setPortraitX(mCenterPortraitX);

        mPortraitRightBaseline = new HmVirtualAlignLineView(ctx, horizontalLineWidth, verticalLineHeight);
        mPortraitRightBaseline.setDirection(1);
        mPortraitRightBaseline.setPortraitX(maxPortraitX);


        mLandTopBaseline = new HmVirtualAlignLineView(ctx, horizontalLineWidth, verticalLineHeight);
        mLandTopBaseline.setDirection(0);
        mLandTopBaseline.setLandY(minLandY);

        mLandCenterBaseline = new HmVirtualAlignLineView(ctx, horizontalLineWidth, verticalLineHeight);
        mLandCenterBaseline.setDirection(0);
        mLandCenterBaseline.setLandY(mCenterLandY);

        mLandBottomBaseline = new HmVirtualAlignLineView(ctx, horizontalLineWidth, verticalLineHeight);
        mLandBottomBaseline.setDirection(0);
        mLandBottomBaseline.setLandY(maxLandY);
    }

    /**
     * 根据按键位置与大小更新各对齐线的位置
     */
    public void updateAlignLinesView(int x, int y, int width, int height) {
        minPortraitX = x;
        mCenterPortraitX = (int) (x + width * 0.5f);
        maxPortraitX = x + width;

        minLandY = y;
        mCenterLandY = (int) (y + height * 0.5f);
        maxLandY = y + height;

        mPortraitLeftBaseline.setPortraitX(minPortraitX);
        mPortraitCenterBaseline.setPortraitX(mCenterPortraitX);
        mPortraitRightBaseline.setPortraitX(maxPortraitX);

        mLandTopBaseline.setLandY(minLandY);
        mLandCenterBaseline.setLandY(mCenterLandY);
        mLandBottomBaseline.setLandY(maxLandY);
    }

    /**
     * A null or empty list is ignored and the previous list is kept. Otherwise the caller's list
     * object itself is stored, so later changes to it are seen here.
     */
    public void updateVirtualViewList(List<HmBaseVirtualView> views) {
        if (views != null && views.size() > 0) {
            mHmBaseVirtualViewList = views;
        }
    }

    private boolean isNeedAlign(int value, int moveViewValue) {
        // Tolerance of one pixel, e.g. 100 against 101 aligns, 100 against 102 does not.
        return Math.abs(value - moveViewValue) <= 1;
    }

    public void drawAlignLines(Canvas canvas) {
        if (Constants.CONFIG_IS_CLOUD_COMPUTER_KEYBOARD_EDIT_MODE) return;

        // All of these conditions must hold before any comparison runs, so lines vanish as soon as
        // the drag ends.
        if (mHmBaseVirtualViewList == null || mHmBaseVirtualViewList.size() == 0
                || !HmVirtualDeviceManager.editMode || !isMovingState) {
            return;
        }

        drawBaseAlineLines(canvas);
    }

    public void drawBaseAlineLines(Canvas canvas) {

        // Each matching view triggers its own draw call, so the same line can be drawn several
        // times in one pass when several views line up.
        for (HmBaseVirtualView baseVirtualView : mHmBaseVirtualViewList) {
            if (baseVirtualView == mMoveView) {
                continue;
            }

            // The left edge matches another view's left edge or its right edge, so a line also
            // appears when the two views are placed edge to edge.
            if (isNeedAlign(minPortraitX, baseVirtualView.mHmVirtualAlignLinesHelper.minPortraitX)
                    || isNeedAlign(minPortraitX, baseVirtualView.mHmVirtualAlignLinesHelper.maxPortraitX)) {
                mPortraitLeftBaseline.draw(canvas);
            }

            // Centers are compared only with centers, never with edges.
            if (isNeedAlign(mCenterPortraitX, baseVirtualView.mHmVirtualAlignLinesHelper.mCenterPortraitX)) {
                mPortraitCenterBaseline.draw(canvas);
            }

            if (isNeedAlign(maxPortraitX, baseVirtualView.mHmVirtualAlignLinesHelper.maxPortraitX)
                    || isNeedAlign(maxPortraitX, baseVirtualView.mHmVirtualAlignLinesHelper.minPortraitX)) {
                mPortraitRightBaseline.draw(canvas);
            }

            //横向对齐线
            if (isNeedAlign(minLandY, baseVirtualView.mHmVirtualAlignLinesHelper.minLandY)
                    || isNeedAlign(minLandY, baseVirtualView.mHmVirtualAlignLinesHelper.maxLandY)) {
                mLandTopBaseline.draw(canvas);
            }

            if (isNeedAlign(mCenterLandY, baseVirtualView.mHmVirtualAlignLinesHelper.mCenterLandY)) {
                mLandCenterBaseline.draw(canvas);
            }

            if (isNeedAlign(maxLandY, baseVirtualView.mHmVirtualAlignLinesHelper.maxLandY)
                    || isNeedAlign(maxLandY, baseVirtualView.mHmVirtualAlignLinesHelper.minLandY)) {
                mLandBottomBaseline.draw(canvas);
            }
        }
    }
}
