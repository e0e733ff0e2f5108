/*
 * Shows a two-state on-screen toggle: it keeps a checked flag, picks one of two bitmaps for that
 * flag and draws it with its label on the shared canvas. Each state's bitmap comes from the
 * network loader's cache when its URL has one, otherwise from a local image chosen by MD5 or a
 * bundled resource, with a download listener registered for the URL. Touches toggle the state in
 * normal mode. While the global edit mode is on, touches instead drag the view or report a click.
 * Position, size, press state and pointer id are fields shared with the base view, and pointer ids
 * are also registered with the device manager.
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
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.listeners.HmVirtualViewListener;

public class HmVirtualCheckBox extends HmBaseVirtualView
{

	/**
	 * Set to true by initBitmap; draw paints the labels only while this is true.
	 */
	private boolean isNeedDrawText;
	private boolean isChecked;
	/**
	 * Stays 1 unless the bean supplies a non-null, non-negative value, and it is sent to the
	 * listener with every state change.
	 */
	private float   sensitivity = 1f;
	/**
	 * Index 0 is the fallback image for the checked state and index 1 the one for the unchecked
	 * state.
	 */
	private int[]   resIds;

	/**
	 * Each state's default bitmap is set in initCheckBoxBitmap, and draw reads both refs on every
	 * frame.
	 */
	private BitmapRef mCheckedBitmapRef   = new BitmapRef();
	private BitmapRef mUncheckedBitmapRef = new BitmapRef();

	public HmVirtualCheckBox(HmVirtualViewBean bean, Context context, HmVirtualViewListener viewListener, int id)
	{
		super(bean, context, viewListener, id);
		if (!isRight)
		{
			return;
		}
		isChecked = false;
		if (bean != null)
		{
			Float sens = bean.getSensitivity();
			LogUtils.i(TAG, "HmVirtualCheckBox init sens  = " + sens);
			if (sens != null && sens >= 0)
				sensitivity = sens;
			// Runs before initBitmap, so the listener is notified of the restored state before any
			// bitmap exists.
			setChecked(bean.sensitivityFnBtnChecked);
		}
		initBitmap();
	}

	@Override
	public void changeName(String name)
	{
		super.changeName(name);
		// Check box text changed— re-initialize bitmap so background keeps up to date.
		initBitmap();
	}

	private void initBitmap()
	{
		resIds = getCheckBoxBgID();
		isNeedDrawText = true;
		initCheckBoxBitmap();
	}

	private int[] getCheckBoxBgID()
	{
		return new int[]{R.mipmap.hm_vir_checkbox_checked, R.mipmap.hm_vir_checkbox_unchecked};
	}

	private void initCheckBoxBitmap()
	{
		String checkedMD5 = null;
		String unCheckedMD5 = null;
		String checkedUrl = null;
		String unCheckedUrl = null;
		if (viewBean != null)
		{
			checkedMD5 = viewBean.getPicSelectedMD5();
			unCheckedMD5 = viewBean.getPicUnselectedMD5();
			checkedUrl = viewBean.getPicSelectedUrl();
			unCheckedUrl = viewBean.getPicUnselectedUrl();
		}

		int w = width;
		int h = height;
		// With a scale of 0 the loaders are asked for a 1x1 bitmap rather than one at the view's
		// current size.
		if (viewBean != null && viewBean.getScale() == 0)
		{
			w = h = 1;
			LogUtils.i(TAG, "scale is 0, bitmap width = " + w + ", height = " + h);
		}

		// CHECKED state bitmap
		Bitmap checkedBp = null;
		if (!TextUtils.isEmpty(checkedUrl))
		{
			checkedBp = HmNetworkBitmapLoader.getInstance().getBitmapSync(checkedUrl, w, h);
		}
		if (checkedBp != null)
		{
			mCheckedBitmapRef.setDefault(checkedBp);
			LogUtils.d(TAG, "initCheckBoxBitmap: use cached network bitmap for CHECKED state, url=" + checkedUrl);
		}
		else
		{
			// Falls back to the local image when there is no URL or the network cache has nothing
			// for it.
			mCheckedBitmapRef.setDefault(HmVirtualDeviceUtils.getBitmap(mCtx, checkedMD5, resIds[0], w, h));
			if (!TextUtils.isEmpty(checkedUrl))
			{
				// Registered only when a URL exists, so a later download can be delivered into
				// this ref.
				registerDownloadListener(checkedUrl, w, h, mCheckedBitmapRef);
			}
		}

		// UNCHECKED state bitmap
		Bitmap uncheckedBp = null;
		if (!TextUtils.isEmpty(unCheckedUrl))
		{
			uncheckedBp = HmNetworkBitmapLoader.getInstance().getBitmapSync(unCheckedUrl, w, h);
		}
		if (uncheckedBp != null)
		{
			mUncheckedBitmapRef.setDefault(uncheckedBp);
			LogUtils.d(TAG, "initCheckBoxBitmap: use cached network bitmap for UNCHECKED state, url=" + unCheckedUrl);
		}
		else
		{
			mUncheckedBitmapRef.setDefault(HmVirtualDeviceUtils.getBitmap(mCtx, unCheckedMD5, resIds[1], w, h));
			if (!TextUtils.isEmpty(unCheckedUrl))
			{
				registerDownloadListener(unCheckedUrl, w, h, mUncheckedBitmapRef);
			}
		}
	}

	public void setChecked(boolean checked)
	{
		// Writes the state back into the bean so it is kept there, and notifies the listener on
		// every call, even when the value does not change.
		if (viewBean != null)
		{
			viewBean.sensitivityFnBtnChecked = checked;
		}
		isChecked = checked;
		if (viewListener != null)
		{
			viewListener.onCheckBoxStateChanged(isChecked, sensitivity);
		}
	}

	public boolean isChecked()
	{
		return isChecked;
	}

	public void toggle()
	{
		setChecked(!isChecked);
	}

	@Override
	protected Bitmap getCurrentDisplayBitmap()
	{
		return isChecked ? mCheckedBitmapRef.get() : mUncheckedBitmapRef.get();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// An event the base class consumes is reported as not handled here.
		if (super.onTouchEvent(event))
		{
			return false;
		}

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the first pointer that lands inside the view starts a press; other pointers
				// are ignored until that one is released.
				if (!isPressed && isPointInView(event.getX(event.getActionIndex()), event.getY(event.getActionIndex())))
				{
					if (HmVirtualDeviceManager.ableVibrator)
					{
						HmVirtualDeviceUtils.vibrator(mCtx);
					}
					downTime = SystemClock.uptimeMillis();
					downX = event.getX(event.getActionIndex());
					downY = event.getY(event.getActionIndex());
					nowPointID = event.getPointerId(event.getActionIndex());
					isPressed = true;
					HmVirtualDeviceManager.get().addPointID(nowPointID);

					if (HmVirtualDeviceManager.editMode)
					{
						// Stores the grab point inside the view so dragging keeps the finger at
						// the same spot: a finger at 120 with x at 100 gives an offset of 20.
						editModeTouchOffsetX = event.getX(event.getActionIndex()) - x;
						editModeTouchOffsetY = event.getY(event.getActionIndex()) - y;
						lastX = event.getX(event.getActionIndex());
						lastY = event.getY(event.getActionIndex());
						mHmVirtualAlignLinesHelper.isMovingState = true;
					}
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				mHmVirtualAlignLinesHelper.isMovingState = false;
				// Release is matched by pointer id, so lifting another finger does not end this
				// press; a cancel ends it whichever pointer it names.
				if (isPressed && (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getPointerId(event.getActionIndex()) == nowPointID))
				{
					isPressed = false;
					float upX = event.getX(event.getActionIndex());
					float upY = event.getY(event.getActionIndex());

					if (viewListener != null)
					{
						if (!HmVirtualDeviceManager.editMode)
						{
							// In normal mode any release of the pressing pointer toggles the
							// state, however far it moved. In edit mode a click needs a release
							// within INTERVAL and under 10 px on each axis, so a 12 px drift is
							// not a click.
							toggle();
						}
						else if (SystemClock.uptimeMillis() - downTime < INTERVAL && Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10)
						{
							viewListener.onClickListener(this);
						}
					}

					if (HmVirtualDeviceManager.editMode)
					{
						checkPosition();
						updateRect();
					}
					// Unregisters the pointer and resets the id to -1 so a later press starts
					// fresh.
					HmVirtualDeviceManager.get().removePointID(nowPointID);
					nowPointID = -1;
					return true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (viewListener != null && isPressed)
				{
					// Called on every move while pressed, in normal mode as well as in edit mode.
					viewListener.onViewEdit();

					if (Math.abs(event.getX() - lastX) > 10 || Math.abs(event.getY() - lastY) > 10)
					{
						viewListener.onBtnMoveEvent(this);
					}
				}

				if (isPressed && HmVirtualDeviceManager.editMode)
				{
					// Looks the pressing pointer up by its id, because its index can shift as
					// other fingers go down or up.
					for (int f = 0; f < event.getPointerCount(); f++)
					{
						if (event.getPointerId(f) == nowPointID)
						{
							// Subtracting the stored offset keeps the grab point fixed: a finger
							// at 150 with an offset of 20 places x at 130.
							x = (int) (event.getX(f) - editModeTouchOffsetX);
							y = (int) (event.getY(f) - editModeTouchOffsetY);
							lastX = event.getX(f);
							lastY = event.getY(f);

							updateRect();
							mHmVirtualAlignLinesHelper.updateAlignLinesView(x, y, width, height);
							mHmVirtualAlignLinesHelper.isMovingState = true;
							return true;
						}
					}
				}
				break;
		}
		return false;
	}

	@Override
	public void changeScale(float scale)
	{
		if (!isRight) return;
		super.changeScale(scale);
		// Bitmaps are rebuilt because their size depends on the new scale.
		initCheckBoxBitmap();
	}

	@Override
	public void notifyBaseScale()
	{
		if (!isRight) return;
		super.notifyBaseScale();
		initCheckBoxBitmap();
	}

	@Override
	public boolean draw(Canvas canvas)
	{
		// Returns false when the base class drew instead or a bitmap is missing. Otherwise it
		// returns true, even if an exception was caught and logged.
		if (super.draw(canvas))
		{
			return false;
		}

		Bitmap checkedBp = mCheckedBitmapRef.get();
		Bitmap unCheckedBp = mUncheckedBitmapRef.get();
		if (checkedBp == null || unCheckedBp == null)
		{
			return false;
		}

		try
		{
			// 编辑状态
			if (HmVirtualDeviceManager.editMode)
			{
				// 控件底图展示动画
				if (Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && !isEditMode)
				{
					bitmap = isChecked ? checkedBp : unCheckedBp;
					drawBitmapAnim(canvas);
				}
				else
				{
					canvas.drawBitmap(isChecked ? checkedBp : unCheckedBp, x, y, mBitmapPaint);
				}
				mHmVirtualAlignLinesHelper.drawAlignLines(canvas);
			}
			else
			{
				canvas.drawBitmap(isChecked ? checkedBp : unCheckedBp, x, y, mBitmapPaint);
			}

			boolean hideText = false;
			if (viewBean != null && viewBean.getHideText())
			{
				hideText = true;
			}

			if (!hideText && isNeedDrawText)
			{
				// ascent is negative, so the half-sum centres the text: with ascent -30 and
				// descent 8, dy is 11, and y 50 with height 100 gives a baseline of 111.
				int dy = (int) (Math.abs(mTextPaint.ascent() + mTextPaint.descent()) / 2);
				int baselineY = y + height / 2 + dy;

				// 展示原始按键代表的字符
				if (needShowRawKey && HmVirtualDeviceManager.showRawKey)
				{
					// The main label moves up by the offset, while the raw key text goes below it:
					// one text size and an eighth of the height lower.
					baselineY -= textShowRawOffsetY;
					// 编辑展示动画
					if (HmVirtualDeviceManager.editMode && Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && !isEditMode)
					{
						drawTextAnim(canvas, rawName, x + width / 2f, (baselineY + mTextPaint.getTextSize() / 2f) + height / 8f, mRawTextPaint, true);
					}
					else
					{
						canvas.drawText(rawName, x + width / 2f, (baselineY + mTextPaint.getTextSize() / 2f) + height / 8f, mRawTextPaint);
					}
				}

				// 编辑展示动画
				if (HmVirtualDeviceManager.editMode && Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION && !isEditMode)
				{
					drawTextAnim(canvas, name, x + width / 2f, baselineY, mTextPaint, false);
				}
				else
				{
					canvas.drawText(name, x + width / 2f, baselineY, mTextPaint);
				}
			}
		}
		catch (Exception e)
		{
			LogUtils.e(TAG, "drawCheckBoxError : " + e.getMessage());
		}
		return true;
	}

}
