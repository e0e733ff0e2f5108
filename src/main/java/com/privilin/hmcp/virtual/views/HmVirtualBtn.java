/*
 * A virtual button that picks pressed and unpressed bitmaps, draws them with a label, and turns
 * touches into button or mouse events for the listener, or into drag-to-move in edit mode.
 * initBitmap resolves local resource ids from name, source type and key type. initPressBitmap then
 * fills two bitmap holders, preferring cached network images and falling back to local or
 * MD5-addressed images while registering downloads. onTouchEvent follows one pointer through
 * nowPointID across down, move and up. In edit mode it moves x and y and feeds the align-lines
 * helper, which draw then renders; scale changes rebuild the bitmaps at the new size.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.BitmapRef;
import com.privilin.hmcp.virtual.HmNetworkBitmapLoader;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualLayoutBean;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.listeners.HmVirtualViewListener;

public class HmVirtualBtn extends HmBaseVirtualView {
    /**
     * Set only for key types 8 to 10. Such buttons forward pointer movement as mouse deltas
     * instead of key events.
     */
    private boolean isMouse;
    private BitmapRef mDownBitmapRef = new BitmapRef();
    private BitmapRef mUpBitmapRef = new BitmapRef();
    /**
     * Index 0 is the local pressed image and index 1 the local released image, used when no
     * network image is cached.
     */
    private int[] resIds;

    // 按键是否需要绘制文字
    private boolean isNeedDrawText;

    /**
     * Last pointer position for mouse deltas. It is reset to 0 on release and re-seeded on each
     * press.
     */
    private int mouseLastX;
    private int mouseLastY;

    public HmVirtualBtn(HmVirtualViewBean viewBean, Context ctx, HmVirtualViewListener viewListener, int screenOrientation) {
        super(viewBean, ctx, viewListener, screenOrientation);
        // Bitmaps are built only when isRight is set. Otherwise the refs stay empty, draw
        // returns false and a scale change does nothing.
        if (isRight) {
            initBitmap();
        }
    }

    @Override
    public void changeName(String name) {
        super.changeName(name);
        // Resource ids depend on the name, so they and the bitmaps are rebuilt; unlike the
        // constructor, this happens even when isRight is false.
        initBitmap();
    }

    private void initBitmap() {
        resIds = HmVirtualDeviceUtils.getBtnBgID(name, sourceType, viewBean.getKeyType());
        // Text is suppressed when the pressed icon is one of these four images.
        isNeedDrawText = resIds[0] != R.mipmap.hm_vir_xbox_start_down
                && resIds[0] != R.mipmap.hm_vir_xbox_select_down
                && resIds[0] != R.mipmap.hm_vir_mouse_wheel_top_down
                && resIds[0] != R.mipmap.hm_vir_mouse_wheel_bottom_down;
        // Key types 8 to 10 are mouse buttons here, while isMouseKeyType also counts 11 and 12. So
        // types 11 and 12 skip default backgrounds but still send key events.
        if (viewBean.getKeyType() >= 8 && viewBean.getKeyType() <= 10) {
            isMouse = true;
            isNeedDrawText = false;
        }

        initPressBitmap();
    }

    private void initPressBitmap() {
        //优先使用网络图标，获取不到时使用本地图标，并注册网络图标下载监听
        String MD_AND_URL_down = null, MD_AND_URL_up = null;
        String PNG_down = null, PNG_up = null;
        int keyType = -1;

        if (viewBean != null) {
            MD_AND_URL_down = viewBean.getPicSelectedMD5(); //按下图标MD5
            MD_AND_URL_up = viewBean.getPicUnselectedMD5(); //抬起图标MD5
            PNG_down = viewBean.getPicSelectedUrl();        //按下网络图标
            PNG_up = viewBean.getPicUnselectedUrl();
            keyType = viewBean.getKeyType();
        }
        //提取默认背景图标,只有自定义背景为空的情况下才会使用到默认背景，不对mouse进行默认背景处理
        if ((TextUtils.isEmpty(PNG_down) || TextUtils.isEmpty(PNG_up)) && !isMouseKeyType(keyType)) {
            HmVirtualLayoutBean hmVirtualLayoutBean = HmVirtualDeviceManager.get().getLayoutBean();
            if (hmVirtualLayoutBean != null) {
                HmVirtualLayoutBean.ConfigDTO configDTO = hmVirtualLayoutBean.getConfig();
                if (configDTO != null) {
                    if (TextUtils.isEmpty(MD_AND_URL_down) || TextUtils.isEmpty(MD_AND_URL_up)) {
                        PNG_down = configDTO.getPic_common_bg_selected_url();   //默认按键背景网络图标
                        PNG_up = configDTO.getPic_common_bg_unselected_url();
                    }
                }
            }
        }
        //提取默认背景的MD5，只有自定义背景为空的情况下才会使用到默认背景，不对mouse进行默认背景处理
        if ((TextUtils.isEmpty(MD_AND_URL_down) || TextUtils.isEmpty(MD_AND_URL_up)) && !isMouseKeyType(keyType)) {
            HmVirtualLayoutBean hmVirtualLayoutBean = HmVirtualDeviceManager.get().getLayoutBean();
            if (hmVirtualLayoutBean != null) {
                HmVirtualLayoutBean.ConfigDTO configDTO = hmVirtualLayoutBean.getConfig();
                if (configDTO != null) {
                    MD_AND_URL_down = configDTO.getPic_common_bg_selected_MD5();    //默认按键背景MD5
                    MD_AND_URL_up = configDTO.getPic_common_bg_unselected_MD5();
                }
            }
        }

        //按键的默认宽高
        int iconWidth = width;
        int iconHeight = height;
        //缩放为0时使用1x1的尺寸，避免生成尺寸为0的图标
        if (viewBean.getScale() == 0.0f) {
            iconWidth = 1;
            iconHeight = 1;
            LogUtils.i(TAG, "scale is 0, bitmap width = " + iconWidth + ", height = " + iconHeight);
        }

        //1. 按下状态图标
        Bitmap downBitmap_default = null;
        Bitmap downBitmap_network = null;

        //1.1 加载已缓存的网络图标
        if (!TextUtils.isEmpty(PNG_down)) {
            // Synchronous lookup at the target size; a null result is treated as no cached network
            // image.
            downBitmap_network = HmNetworkBitmapLoader.getInstance().getBitmapSync(PNG_down, iconWidth, iconHeight);
        }
        //1.2 有网络图标直接使用，无则取本地图标，同时开启网络下载监听
        if (downBitmap_network != null) {
            mDownBitmapRef.setDefault(downBitmap_network);
            LogUtils.d(TAG, "initPressBitmap: use cached network bitmap for DOWN state, url=" + PNG_down);
        } else {
            // Fallback built from the MD5 value and the local pressed resource at the same size.
            downBitmap_default = HmVirtualDeviceUtils.getBitmap(mCtx, MD_AND_URL_down, resIds[0], iconWidth, iconHeight);
            mDownBitmapRef.setDefault(downBitmap_default);
            if (!TextUtils.isEmpty(PNG_down)) {
                // Called only when a URL exists but no cached image was found. The holder and the
                // size are handed over for when the download arrives.
                registerDownloadListener(PNG_down, iconWidth, iconHeight, mDownBitmapRef);
            }
        }


        //2. 抬起状态图标
        Bitmap upBitmap_default = null;
        Bitmap upBitmap_network = null;

        //2.1 加载已缓存的网络图标
        if (!TextUtils.isEmpty(PNG_up)) {
            upBitmap_network = HmNetworkBitmapLoader.getInstance().getBitmapSync(PNG_up, iconWidth, iconHeight);
        }
        //2.2 有网络图标直接使用，无则取本地图标，同时开启网络下载监听
        if (upBitmap_network != null) {
            mUpBitmapRef.setDefault(upBitmap_network);
            LogUtils.d(TAG, "initPressBitmap: use cached network bitmap for UP state, url=" + PNG_up);
        } else {
            upBitmap_default = HmVirtualDeviceUtils.getBitmap(mCtx, MD_AND_URL_up, resIds[1], iconWidth, iconHeight);
            mUpBitmapRef.setDefault(upBitmap_default);
            if (!TextUtils.isEmpty(PNG_up)) {
                registerDownloadListener(PNG_up, iconWidth, iconHeight, mUpBitmapRef);
            }
        }
    }

    @Override
    protected Bitmap getCurrentDisplayBitmap() {
        // The base class asks for this to know which of the two holders is currently shown.
        if (isPressed) {
            return mDownBitmapRef.get();
        } else {
            return mUpBitmapRef.get();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the base class consumes the event, this method reports false and does no handling
        // of its own.
        if (super.onTouchEvent(event)) return false;

        int eventType = event.getActionMasked();
        int curX;
        int curY;
        switch (eventType) {
            //手指落到屏幕，触点产生
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first pointer landing inside the button starts a press; later pointers
                // are ignored while isPressed is true.
                if (!isPressed && isPointInView(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()))) {
                    if (HmVirtualDeviceManager.ableVibrator) {
                        HmVirtualDeviceUtils.vibrator(mCtx);
                    }
                    downTime = SystemClock.uptimeMillis();
                    downX = event.getX(event.getActionIndex());
                    downY = event.getY(event.getActionIndex());
                    nowPointID = event.getPointerId(event.getActionIndex());
                    isPressed = true;

                    // The pointer id is registered with the manager here and removed again on
                    // release.
                    HmVirtualDeviceManager.get().addPointID(nowPointID);
                    if (HmVirtualDeviceManager.editMode) {
                        // The finger's offset from the top-left corner keeps the button from
                        // jumping while dragged. E.g. touching at 130 with x=100 gives 30, and
                        // moving to 200 then sets x=170.
                        editModeTouchOffsetX = event.getX(event.getActionIndex()) - (float) x;
                        editModeTouchOffsetY = event.getY(event.getActionIndex()) - (float) y;
                        lastX = event.getX(event.getActionIndex());
                        lastY = event.getY(event.getActionIndex());
                        mHmVirtualAlignLinesHelper.isMovingState = true;
                    } else {
                        if (viewListener != null) {
                            if (isMouse) {
                                mouseLastX = (int) event.getX(event.getActionIndex());
                                mouseLastY = (int) event.getY(event.getActionIndex());
                                // A mouse press sends zero deltas; movement deltas follow in
                                // ACTION_MOVE.
                                viewListener.onMouseTouchEvent(MotionEvent.ACTION_DOWN, viewBean.getKeyType(), 0, 0, nowPointID);
                            } else {
                                viewListener.onBtnTouchEvent(MotionEvent.ACTION_DOWN, viewBean.getKeys(), sourceType, viewBean.getKeyType());
                            }
                        }
                    }
                    return true;
                }
                break;
            //手指离开屏幕，触点消失
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtils.i(TAG,"mUpBitmapRef width = " + (mUpBitmapRef.get() == null ? "null" : mUpBitmapRef.get().getWidth()) + ", height = " + (mUpBitmapRef.get() == null ? "null" : mUpBitmapRef.get().getHeight()));
                // Cleared on every release or cancel, including releases of other pointers.
                mHmVirtualAlignLinesHelper.isMovingState = false;
                // A cancel releases the button whatever pointer it names; an up releases it only
                // for the tracked pointer.
                if (isPressed && (eventType == MotionEvent.ACTION_CANCEL || event.getPointerId(event.getActionIndex()) == nowPointID)) {
                    isPressed = false;
                    float upX = event.getX(event.getActionIndex());
                    float upY = event.getY(event.getActionIndex());

                    if (viewListener != null) {
                        if (!HmVirtualDeviceManager.editMode) {
                            if (isMouse) {
                                mouseLastX = 0;
                                mouseLastY = 0;
                                viewListener.onMouseTouchEvent(MotionEvent.ACTION_UP, viewBean.getKeyType(), 0, 0, nowPointID);
                            } else {
                                viewListener.onBtnTouchEvent(MotionEvent.ACTION_UP, viewBean.getKeys(), sourceType, viewBean.getKeyType());
                            }
                        } else {
                            long time = SystemClock.uptimeMillis();
                            // In edit mode, a release within INTERVAL of the press and less than
                            // 10 pixels away on each axis counts as a click.
                            if ((time - downTime < INTERVAL) && Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                                viewListener.onClickListener(HmVirtualBtn.this);
                            }
                        }
                    }

                    if (HmVirtualDeviceManager.editMode) {
                        // After a drag, the position is checked and the hit rectangle is rebuilt
                        // from the final x and y.
                        checkPosition();
                        updateRect();
                    }

                    HmVirtualDeviceManager.get().removePointID(nowPointID);
                    // Resetting to -1 means no later pointer id can match until the next press.
                    nowPointID = -1;

                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (viewListener != null && isPressed) {
                    viewListener.onViewEdit();

                    // Uses the first pointer's position against lastX and lastY, which are
                    // refreshed only in edit mode; a difference over 10 pixels on either axis
                    // reports a move.
                    if (Math.abs(event.getX() - lastX) > 10 || Math.abs(event.getY() - lastY) > 10) {
                        viewListener.onBtnMoveEvent(HmVirtualBtn.this);
                    }
                }
                if (isPressed && (isMouse || HmVirtualDeviceManager.editMode)) {
                    // Only the tracked pointer moves the button or the mouse; other pointers in
                    // the event are ignored.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (event.getPointerId(i) == nowPointID) {
                            if (HmVirtualDeviceManager.editMode) {
                                x = (int) (event.getX(i) - editModeTouchOffsetX);
                                y = (int) (event.getY(i) - editModeTouchOffsetY);
                                lastX = event.getX(i);
                                lastY = event.getY(i);
                                updateRect();
                                // The helper's edges follow the new position so that alignment is
                                // judged against where the button is now.
                                mHmVirtualAlignLinesHelper.updateAlignLinesView(x, y, width, height);
                                mHmVirtualAlignLinesHelper.isMovingState = true;
                            } else if (viewListener != null) {
                                curX = (int) event.getX(i);
                                curY = (int) event.getY(i);
                                // Deltas are relative to the last position, e.g. moving from 50 to
                                // 57 sends 7, and 57 becomes the new base.
                                viewListener.onMouseTouchEvent(MotionEvent.ACTION_MOVE, viewBean.getKeyType(), curX - mouseLastX, curY - mouseLastY, nowPointID);
                                mouseLastX = curX;
                                mouseLastY = curY;

                            }
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void changeScale(float scale) {
        // Without isRight no bitmaps exist, so the scale is left unchanged.
        if (!isRight) return;
        super.changeScale(scale);
        initPressBitmap();
    }

    @Override
    public void notifyBaseScale() {
        if (!isRight) return;
        super.notifyBaseScale();
        // Bitmaps are rebuilt because their size follows the button's width and height.
        initPressBitmap();
    }

    @Override
    public boolean draw(Canvas canvas) {
        // When the base class reports true, this method reports false and draws nothing.
        if (super.draw(canvas)) return false;
        final Bitmap downBitmap = mDownBitmapRef.get();
        final Bitmap upBitmap = mUpBitmapRef.get();
        // Both images are needed because the choice between them changes with press and edit
        // state.
        if (downBitmap == null || upBitmap == null) return false;

        try {
            if (HmVirtualDeviceManager.editMode) {
                // With animation on and the button not selected for editing, the animated draw
                // uses this.bitmap, which in this branch is always the released image.
                if (Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && !isEditMode) {
                    this.bitmap = !isEditMode ? upBitmap : downBitmap;
                    drawBitmapAnim(canvas);
                } else {
                    // In edit mode a selected button shows the pressed image.
                    canvas.drawBitmap(!isEditMode ? upBitmap : downBitmap, x, y, mBitmapPaint);
                }
                //绘制对齐线
                mHmVirtualAlignLinesHelper.drawAlignLines(canvas);
            } else {
                canvas.drawBitmap(isPressed ? downBitmap : upBitmap, x, y, mBitmapPaint);
            }

            boolean isHideText = viewBean != null && viewBean.getHideText();
            if (!isHideText && isNeedDrawText) {
                //计算字体中心线
                int textY = y + height / 2 + (int) (Math.abs(mTextPaint.ascent() + mTextPaint.descent()) / 2);
                if (needShowRawKey && HmVirtualDeviceManager.showRawKey) {
                    // When the raw key is shown, the main label is lifted and the raw name is
                    // drawn below it, offset by half the text size plus an eighth of the height.
                    textY -= textShowRawOffsetY;
                    if (Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && HmVirtualDeviceManager.editMode && !isEditMode) {
                        drawTextAnim(canvas, rawName, x + width / 2f, textY + mTextPaint.getTextSize() / 2f + height / 8F, mRawTextPaint, true);
                    } else {
                        canvas.drawText(rawName, x + width / 2f, textY + mTextPaint.getTextSize() / 2f + (float) height / 8F, mRawTextPaint);
                    }
                }
                if (Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && HmVirtualDeviceManager.editMode && !isEditMode) {
                    drawTextAnim(canvas, name, x + width / 2f, textY, mTextPaint, false);
                } else {
                    // 按键名称
                    canvas.drawText(name, x + width / 2f, textY, mTextPaint);
                }
            }
        } catch (Exception e) {
            // Drawing errors are only logged, and the method still returns true.
            LogUtils.e(TAG, "drawBtnError : " + e.getMessage());
        }

        return true;
    }


    /**
     * 判断是否为 Mouse 按键类型
     *
     * @param keyType 按键类型，-1 表示无类型
     * @return true 表示是 Mouse 按键，不应使用默认背景
     */
    private boolean isMouseKeyType(int keyType) {
        // Key types 8 to 12 count as mouse types for background selection.
        return keyType == 8 ||
                keyType == 9 ||
                keyType == 10 ||
                keyType == 11 ||
                keyType == 12;
    }

}
