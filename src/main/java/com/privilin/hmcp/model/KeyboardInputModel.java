/*
 * Turns Android key events into touch-style motion events for a key-mapping scheme, sending them
 * through a KeyboardInputModelListener and reading mappings from an EventMappingModel. Joypad keys
 * build a direction vector in keyboardX/keyboardY, and a KeyboardDirectionTimer, recreated on each
 * change, eases the touch point outward and feeds it back through onUpdatePoint into fX/fY, which
 * seed the next timer. Other keys are looked up by key code, with held fn keys kept in fnList and
 * combined with a later key as fnKeyCode * 1000 + keyCode. Sent events are cached through the
 * listener so their releases can be replayed. Both setters should be called first: while they are
 * null, lookups return null and sends report false.
 */
package com.privilin.hmcp.model;

import android.os.CountDownTimer;
import android.view.KeyEvent;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.listeners.KeyboardDirectionTimerListener;
import com.privilin.hmcp.listeners.KeyboardInputModelListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.MotionEventUtil;
import com.privilin.hmcp.utils.TrackBallUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class KeyboardInputModel implements KeyboardDirectionTimerListener {
	private static final String TAG = KeyboardInputModel.class.getSimpleName();

	private KeyboardInputModelListener listener;
	private EventMappingModel eventMappingModel;

	private KeyboardDirectionTimer keyboardTimer;
	/**
	 * Fn key codes currently held, in press order; combinations are tried from the last pressed
	 * back to the first.
	 */
	private ArrayList<Integer> fnList = new ArrayList<>();

	/**
	 * Direction of the held joypad keys, each axis in -1..1 while presses and releases pair up: x
	 * is -1 for A and +1 for D, y is -1 for W and +1 for S.
	 */
	private int keyboardX = 0;
	private int keyboardY = 0;
	/**
	 * Last point reported by the direction timer; zero on both axes means no offset yet, which
	 * selects the first formula in onTick.
	 */
	private float fX = 0;
	private float fY = 0;

	/**
	 * True until the first press of that key; a release seen while true is dropped, and only
	 * setKeyboardDirectionDefault sets the flag back.
	 */
	private boolean wIsDefault = true;
	private boolean aIsDefault = true;
	private boolean sIsDefault = true;
	private boolean dIsDefault = true;

	/**
	 * True while fnList holds at least one key.
	 */
	private boolean mFnDown = false;

	public KeyboardInputModel() {

	}

	public void setListener(KeyboardInputModelListener listener) {
		this.listener = listener;
	}

	public void setEventMappingModel(EventMappingModel eventMappingModel) {
		this.eventMappingModel = eventMappingModel;
	}

	/**
	 * Forgets held fn keys without sending any release.
	 */
	public void clearKeyDown() {
		fnList.clear();
		mFnDown = false;
	}

	/**
	 * Resets direction state only; keyboardTimer is not touched.
	 */
	public void setKeyboardDirectionDefault() {
		wIsDefault = true;
		aIsDefault = true;
		sIsDefault = true;
		dIsDefault = true;
		keyboardX = 0;
		keyboardY = 0;
		fX = 0;
		fY = 0;
	}

	/**
	 * @param actionType 1 for press, 2 for release
	 */
	public boolean processKeyboard(KeyEvent event, int actionType) {
		// Only the first event of a press (repeat count 0) is handled, and nothing runs when the
		// keyboard map is null or empty; a null mapping model does not stop processing. Returns
		// true for a handled joypad key, the send result for a plain key, and false otherwise,
		// including after fn combinations.
		if (event.getRepeatCount() == 0 && !KeyboardEventMapIsEmpty()) {
			int keyCode = event.getKeyCode();
			LogUtils.e("processKeyboard", keyCode +" : "+ actionType);
			int keyboardXPar = 0;
			int keyboardYPar = 0;
			PointCoord coord = getKeyboardDirection();
			// 虚拟方向盘按键
			if (KeyMapUtil.isJoyPadKey(event.getKeyCode())) {
				if (coord == null) {
					return false;
				}
				// Zero radii are replaced with defaults on the mapping object itself, so the
				// timer's offset on that axis is never flattened to zero.
				if (coord.rx == 0) {
					coord.rx = Constants.KEYBOARD_RX;
				}
				if (coord.ry == 0) {
					coord.ry = Constants.KEYBOARD_RY;
				}
				switch (keyCode) {
					case KeyEvent.KEYCODE_A:
						// a release without a preceding press is ignored
						if (aIsDefault && actionType == 2) {
							return false;
						}
						// With actionType 1 for press and 2 for release, -3 + 2a gives -1 on press
						// and +1 on release; D and S use 3 - 2a, giving +1 and -1. Pressing then
						// releasing A moves keyboardX from 0 to -1 and back to 0.
						keyboardXPar = keyboardXPar - 3 + actionType * 2;
						aIsDefault = false;
						break;
					case KeyEvent.KEYCODE_D:
						if (dIsDefault && actionType == 2) {
							return false;
						}
						keyboardXPar = keyboardXPar + 3 - actionType * 2;
						dIsDefault = false;
						break;
					case KeyEvent.KEYCODE_S:
						if (sIsDefault && actionType == 2) {
							return false;
						}
						keyboardYPar = keyboardYPar + 3 - actionType * 2;
						sIsDefault = false;
						break;
					case KeyEvent.KEYCODE_W:
						if (wIsDefault && actionType == 2) {
							return false;
						}
						keyboardYPar = keyboardYPar - 3 + actionType * 2;
						wIsDefault = false;
						break;
					default:
						break;
				}
				// Starting from rest, a press is sent at the pad centre before any movement.
				if (keyboardX == 0 && keyboardY == 0) {
					sendMotionEvent(1, convertFPoint(coord));
				}
				// The vector is updated in place and handed to the timer; e.g. with A held at
				// (-1,0), pressing W gives (-1,-1) and the timer restarts from the current fX/fY.
				startKeyboardDirectionTimer(coord, keyboardX += keyboardXPar, keyboardY += keyboardYPar);
				// Back at rest, the stored point is cleared so the next timer uses the first
				// formula, and a move then a release are sent at the pad centre.
				if (keyboardX == 0 && keyboardY == 0) {
					fX = 0;
					fY = 0;
					sendMotionEvent(3, convertFPoint(coord));
					sendMotionEvent(2, convertFPoint(coord));
				}
				return true;
			} else {
				// Only a press of the sight-bead key goes to the listener; its release continues
				// to the normal lookup.
				PointCoord sightBeadCoord = getSightBeadCoord();
				if (sightBeadCoord != null && keyCode == sightBeadCoord.keyCode && actionType == 1) {
					clickSightBeadButton();
					return false;
				}
				PointCoord eventCoord = getMappingKeyboardEvent(keyCode);
				// An unmapped key still continues while an fn key is held, since it may belong to
				// a combination, so eventCoord can be null below.
				if (eventCoord == null && !mFnDown) {
					LogUtils.d(TAG, "processKeyboard coord is null");
					return false;
				}
				// keyboard fn key 触发

				if (eventCoord != null && eventCoord.isFn) {
					if (actionType == 1){
						mFnDown=true;
						fnList.add(keyCode);
						LogUtils.e(TAG, "onKeyDown -----------add fn "+keyCode);
					}
					else{
						// A release of any held fn key removes it from the list and clears its
						// combinations.
						if (fnList.remove(Integer.valueOf(keyCode))) {
							cleanFnModeMapEvent(keyCode, true);
						}
						if (fnList.isEmpty())  mFnDown=false;
						LogUtils.e(TAG, "onKeyDown -----------remove fn "+keyCode);
					}
					return false;
				}
				LogUtils.e(TAG, "onKeyDown -----------actionType "+ actionType + " keyCode"+keyCode + " mFnDown"+mFnDown);
				// key down 处理
				if (actionType == 1) {
					if (!mFnDown) {
						return sendKeyboardEvent(actionType, eventCoord);
					}
					// Every held fn key whose combination is mapped fires, not only the last one;
					// e.g. fn 59 held and key 29 pressed looks up 59029.
					int i=fnList.size();
					boolean flag = false;
					while (i>0) {
						// fn combination codes are fnKeyCode * 1000 + keyCode
						int code=fnList.get(i-1)*1000+keyCode;
						PointCoord fnCoord=getMappingKeyboardEvent(code);
						if (fnCoord!=null) {
							// A combination with a point list goes out as a multi-point event and
							// does not set flag; all sends are skipped while a multi-point event
							// is running.
							if (fnCoord.pointList!=null&&fnCoord.pointList.size()>0 && !isMorePointRun())  {
								sendMorePointEvent(fnCoord,actionType);
							}
							else {
								if(!isMorePointRun()) {
									LogUtils.e(TAG, "onKeyDown -----------sendKeboardEvent actionType:" + actionType + " code :" + code);
									// Sent with the combination code so the listener caches it per
									// code rather than by position.
									sendKeyboardEvent(fnCoord, actionType, code);
									flag = true;
								}
							}
						}
						i--;
					}
					// With no combination sent, the plain mapping is used when the key has one.
					if (!flag && isMorePointRun()==false && eventCoord != null){
						return sendKeyboardEvent(actionType, eventCoord);
					}
				}
				// key up
				else {
					LogUtils.d(TAG, "up action type" + actionType);
					// A key release clears the cached combination events whose low three digits
					// match this key, also when its fn key was released first.
					if (!isMorePointRun()) {
						cleanFnModeMapEvent(keyCode, false);
					}
					// While fn is held the plain release is not sent; with no fn held, eventCoord
					// is non-null here because null was rejected above.
					if(!mFnDown) {
						return sendKeyboardEvent(actionType, eventCoord);
					}
				}
			}
		}
		return false;
	}

	/**
	 * 发送MotionEvent
	 *
	 * @param actionType 动作类型
	 * @param coord      坐标
	 * @return
	 */
	private boolean sendMotionEvent(int actionType, FPoint coord) {
		// Event text is built by MotionEventUtil; the result is false when no listener is set.
		String sendEventContent = MotionEventUtil.getSendMotionEventContent(actionType, coord);
		LogUtils.d(TAG, "==sendEventContent = " + sendEventContent);
		boolean success = false;
		if (listener != null) {
			success = listener.onEventSend(sendEventContent);
		}
		return success;
	}

	/**
	 * 发送Keyboard事件
	 *
	 * @param actionType
	 * @param coord
	 * @return
	 */
	private boolean sendKeyboardEvent(int actionType, PointCoord coord) {
		// keyboard event
		boolean success = sendMotionEvent(actionType, convertFPoint(coord));
		// Only a successful send is cached, with a null coord marking it as a plain key entry.
		if (success) {
			cacheModeMapEvent(actionType, coord.x, coord.y, null);
		}
		return success;
	}

	private boolean sendKeyboardEvent(PointCoord coord,int actionType, int keyCode) {
		// keyboard event
		boolean success = sendMotionEvent(actionType, convertFPoint(coord));
		if (success) {
			// Cached under the combination code instead of the position.
			cacheFnModeMapEvent(actionType, coord.x, coord.y, keyCode);
		}
		return success;
	}

	private boolean sendMorePointEvent(PointCoord coord,int actionType) {
		boolean success = false;
		if (listener != null) {

			success = listener.onSendMorePointEvent(coord,actionType);
		} else {
			LogUtils.i(TAG, "sendMorePointEvent fail");
		}
		return success;
	}

	/**
	 * Reports false without a listener, so combinations are not blocked.
	 */
	private boolean isMorePointRun() {
		boolean success = false;
		if (listener != null) {
			success = listener.onMorePointRun();
		} else {
			LogUtils.i(TAG, "isMorePointRun fail");
		}
		return success;
	}

	/**
	 * keyboardEventMap是否为空？
	 * 判断是否开启键鼠方案
	 *
	 * @return
	 */
	private boolean KeyboardEventMapIsEmpty() {
		// Returns false when the mapping model is null, letting processKeyboard go on with lookups
		// that return null.
		boolean isEmpty = false;
		if (eventMappingModel == null) {
			LogUtils.i(TAG, "KeyboardEventMapIsEmpty fail, eventMappingModel is null");
			return isEmpty;
		}
		ConcurrentHashMap<Integer, PointCoord> keyboardEventMap = eventMappingModel.getKeyboardEventMap();
		if (keyboardEventMap == null || keyboardEventMap.isEmpty()) {
			isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * 获取键盘方向盘坐标
	 *
	 * @return
	 */
	private PointCoord getKeyboardDirection() {
		PointCoord coord = null;
		if (eventMappingModel == null) {
			LogUtils.i(TAG, "getKeyboardDirection fail, eventMappingModel is null");
			return coord;
		}
		// 888 is the mapping key of the keyboard direction pad
		coord = eventMappingModel.getMappingKeyboardEvent(888);
		return coord;
	}

	/**
	 * 获取keycode映射点击事件
	 *
	 * @param keyCode 原始keycode
	 * @return
	 */
	private PointCoord getMappingKeyboardEvent(int keyCode) {
		PointCoord coord = null;
		if (eventMappingModel == null) {
			LogUtils.i(TAG, "getMappingKeyboardEvent fail, eventMappingModel is null");
			return coord;
		}
		coord = eventMappingModel.getMappingKeyboardEvent(keyCode);
		return coord;
	}

	/**
	 * 获取准星坐标
	 *
	 * @return
	 */
	private PointCoord getSightBeadCoord() {
		PointCoord coord = null;
		if (eventMappingModel == null) {
			LogUtils.i(TAG, "getSightBeadCoord fail, eventMappingModel is null");
			return coord;
		}
		ButtonMappingUtil buttonMappingUtil = eventMappingModel.getButtonMappingUtil();
		if (buttonMappingUtil == null) {
			LogUtils.i(TAG, "getSightBeadCoord fail, buttonMappingUtil is null");
			return coord;
		}
		// Read straight from the field and may be null.
		coord = buttonMappingUtil.mSightbBeadCoord;
		return coord;
	}

	/**
	 * 准星点击
	 */
	private void clickSightBeadButton() {
		if (listener != null) {
			listener.onSightBeadButtonClick();
		} else {
			LogUtils.i(TAG, "clickSightBeadButton fail");
		}
	}

	private FPoint convertFPoint(PointCoord pointCoord) {
		if (pointCoord == null) {
			return null;
		}
		return new FPoint(pointCoord.x, pointCoord.y);
	}

	private void cacheModeMapEvent(int actionType, float x, float y, PointCoord coord) {
		if (listener != null) {
			listener.onCacheModeMapEvent(actionType, x, y, coord);
		} else {
			LogUtils.i(TAG, "cacheModeMapEvent fail");
		}
	}

	private void cacheFnModeMapEvent(int actionType, float x, float y, int keyCode) {
		if (listener != null) {
			listener.onCacheModeMapEvent2(actionType, x, y, keyCode);
		} else {
			LogUtils.i(TAG, "cacheModeMapEvent2 fail");
		}
	}


	private void cleanFnModeMapEvent(int keyCode, boolean fnCanceled) {
		if (listener != null) {
			listener.onCleanFnModeMapEvent(keyCode, fnCanceled);
		} else {
			LogUtils.i(TAG, "cleanFnModeMapEvent fail");
		}
	}

	/**
	 * 创建或取消计时器
	 *
	 * @param coord
	 * @param keyboardX
	 * @param keyboardY
	 */
	private void startKeyboardDirectionTimer(PointCoord coord, int keyboardX, int keyboardY) {
		// Called on every joypad change. The first call always creates a timer; later calls cancel
		// and detach the old one, so its callbacks go nowhere, and start a new one only for a
		// nonzero vector. Each timer runs 250 ms with ticks every 50 ms; a zero vector makes its
		// ticks do nothing.
		if (keyboardTimer == null) {
			keyboardTimer = new KeyboardDirectionTimer(250, 50, coord, keyboardX, keyboardY, fX, fY);
			keyboardTimer.setListener(this);
			keyboardTimer.start();
		} else {
			keyboardTimer.cancel();
			keyboardTimer.setListener(null);
			keyboardTimer = null;
			if (keyboardX != 0 || keyboardY != 0) {
				keyboardTimer = new KeyboardDirectionTimer(250, 50, coord, keyboardX, keyboardY, fX, fY);
				keyboardTimer.setListener(this);
				keyboardTimer.start();
			}
		}
	}

	@Override
	public void onUpdatePoint(float x, float y) {
		// The latest point becomes the start point of the next timer.
		fX = x;
		fY = y;
	}

	@Override
	public void onEvent(int actionType, FPoint coord) {
		sendMotionEvent(actionType, coord);
	}

	class KeyboardDirectionTimer extends CountDownTimer {
		private PointCoord coord = null;
		private int keyboardX = 0;
		private int keyboardY = 0;
		private int tickCount = 0;
		private KeyboardDirectionTimerListener listener;
		/**
		 * These hold the start point, the previous fX/fY, not a radius.
		 */
		private float rx = 0;
		private float ry = 0;

		/**
		 * @param millisInFuture    The number of millis in the future from the call
		 *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
		 *                          is called.
		 * @param countDownInterval The interval along the way to receive
		 *                          {@link #onTick(long)} callbacks.
		 */
		public KeyboardDirectionTimer(long millisInFuture, long countDownInterval, PointCoord coord, int keyboardX, int keyboardY, float rx, float ry) {
			super(millisInFuture, countDownInterval);
			this.coord = coord;
			this.keyboardX = keyboardX;
			this.keyboardY = keyboardY;
			this.rx = rx;
			this.ry = ry;
			LogUtils.d(TAG, "==KeyboardDirectionTimer = " + rx + "   " + ry);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (keyboardX == 0 && keyboardY == 0) {
				return;
			}

			++tickCount;
			// PC鼠标偏移
			if (this.rx == 0 && this.ry == 0) {
				// The factor (0.05 + 0.03t)·t gives 0.08, 0.22, 0.42, 0.68 and 1.0 at ticks 1 to
				// 5, so the offset reaches one full radius at tick 5; e.g. coord.x 500, rx 100 and
				// keyboardX -1 give x 492, 478, 458, 432, 400.
				float x = coord.x + keyboardX * coord.rx * (0.05f + 0.03f * tickCount) * tickCount;
				float y = coord.y + keyboardY * coord.ry * (0.05f + 0.03f * tickCount) * tickCount;
				updatePoint(x, y);
			}
			// tv鼠标偏移
			else {
				// From a previous point, the same factor moves from (rx, ry) toward the target
				// from TrackBallUtil scaled by the pad radii, reaching it at factor 1.
				String[] coords = TrackBallUtil.getPCdistence(keyboardX, keyboardY);
				float x = rx + (coord.x + Float.parseFloat(coords[0]) * coord.rx - rx) * (0.05f + 0.03f * tickCount) * tickCount;
				float y = ry + (coord.y + Float.parseFloat(coords[1]) * coord.ry - ry) * (0.05f + 0.03f * tickCount) * tickCount;
				updatePoint(x, y);
			}
			// fX/fY are the outer fields just set through onUpdatePoint; with no listener they
			// keep their old values.
			sendMotionEvent(3, new FPoint(fX, fY));
		}

		@Override
		public void onFinish() {
			// One more step on finish, so tickCount goes one past the last interval tick.
			onTick(0);
		}

		public void setListener(KeyboardDirectionTimerListener listener) {
			this.listener = listener;
		}

		private void updatePoint(float x, float y) {
			if (listener != null) {
				listener.onUpdatePoint(x, y);
			}
		}

		protected void sendMotionEvent(int actionType, FPoint coord) {
			if (listener != null) {
				listener.onEvent(actionType, coord);
			}
		}
	}
}
